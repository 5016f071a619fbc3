// Stands in for Fast Android Networking's request priority (com.androidnetworking.common.Priority),
// as called by Network_Services/Karam_Main_Request.
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
