// Stands in for Fast Android Networking's download listener
// (com.androidnetworking.interfaces.DownloadListener), as called by Network_Services/Karam_Main_Request.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError error);
}
