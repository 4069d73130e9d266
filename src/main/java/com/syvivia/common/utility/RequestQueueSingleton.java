/*
 * Lazily creates one Volley RequestQueue for the process, behind a single lazily created holder.
 */
package com.syvivia.common.utility;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for the whole app.
 */
public class RequestQueueSingleton {
    private static RequestQueueSingleton instance;
    private RequestQueue requestQueue;

    /**
     * Synchronized so concurrent first calls still share one holder.
     */
    public static synchronized RequestQueueSingleton getInstance(Context context) {
        if (instance == null)
            instance = new RequestQueueSingleton();
        return instance;
    }

    public synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }
}
