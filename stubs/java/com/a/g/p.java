// Stands in for the networking library's text response listener (obfuscated as com.a.g.p), as
// called by Network_Services/Karam_Main_Request.
package com.a.g;

import com.a.d.a_2;

public interface p {
    void onResponse(String response);

    void e(a_2 error);
}
