// Stands in for Fast Android Networking's text response listener
// (com.androidnetworking.interfaces.StringRequestListener), as called by
// Network_Services/Karam_Main_Request.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError error);
}
