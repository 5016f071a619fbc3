// Stands in for the networking library's request error (obfuscated as com.a.d.a_2), as called by
// Network_Services/Karam_Main_Request.
package com.a.d;

public class a_2 extends Exception {
    private final String body;
    private final String kind;

    public a_2(String message, String body, String kind) {
        super(message);
        this.body = body;
        this.kind = kind;
    }

    /** The body the server answered, or null when there was none. */
    public String Bj() {
        return body;
    }

    /** "connectionError" when the server could not be reached or read, else the HTTP status. */
    public String Bl() {
        return kind;
    }
}
