/* Stand-in for system_server's AudioService: its context and the systemReady() the bridge hooks. */
package com.android.server.audio;

import android.content.Context;

public class AudioService {
    private final Context mContext;

    public AudioService(Context context) {
        mContext = context;
    }

    public void systemReady() {
    }
}
