// Stands in for Fast Android Networking's request error (com.androidnetworking.error.ANError), as
// called by Network_Services/Karam_Main_Request.
package com.androidnetworking.error;

public class ANError extends Exception {
    private final String body;
    private final String kind;

    public ANError(String message, String body, String kind) {
        super(message);
        this.body = body;
        this.kind = kind;
    }

    /** The body the server answered, or null when there was none. */
    public String getErrorBody() {
        return body;
    }

    /** "connectionError" when the server could not be reached or read, else the HTTP status. */
    public String getErrorDetail() {
        return kind;
    }
}
