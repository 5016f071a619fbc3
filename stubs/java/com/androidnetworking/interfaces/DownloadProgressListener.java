// Stands in for Fast Android Networking's download progress listener
// (com.androidnetworking.interfaces.DownloadProgressListener), as called by
// Network_Services/Karam_Main_Request.
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
