package com.baidu.location;

import android.content.Context;

/** Stand-in for the Baidu location SDK: the app only creates its geofence client. */
public class GeofenceClient {
    public GeofenceClient(Context context) {
    }
}
