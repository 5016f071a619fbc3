// Stands in for the networking library's download listener (obfuscated as com.a.g.d), as called by
// Network_Services/Karam_Main_Request.
package com.a.g;

import com.a.d.a_2;

public interface d {
    void Bn();

    void e(a_2 error);
}
