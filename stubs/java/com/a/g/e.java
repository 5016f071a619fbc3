// Stands in for the networking library's download progress listener (obfuscated as com.a.g.e), as
// called by Network_Services/Karam_Main_Request.
package com.a.g;

public interface e {
    void b(long bytesDownloaded, long totalBytes);
}
