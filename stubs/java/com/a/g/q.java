// Stands in for the networking library's upload progress listener (obfuscated as com.a.g.q), as
// called by Network_Services/Karam_Main_Request.
package com.a.g;

public interface q {
    void b(long bytesUploaded, long totalBytes);
}
