// Stands in for Fast Android Networking's upload progress listener
// (com.androidnetworking.interfaces.UploadProgressListener), as called by
// Network_Services/Karam_Main_Request.
package com.androidnetworking.interfaces;

public interface UploadProgressListener {
    void onProgress(long bytesUploaded, long totalBytes);
}
