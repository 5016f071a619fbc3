// Stands in for the networking library's request priority (obfuscated as com.a.b.g), as called by
// Network_Services/Karam_Main_Request.
package com.a.b;

public enum g {
    HIGH
}
