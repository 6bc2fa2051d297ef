/*
 * Plugin entry named SouthPark whose namespace is the spaced form "South Park", with its own icon
 * resource.
 */
package com.evtatra.castme.plugins;

import android.content.Context;

import com.vicast.R;

import okhttp3.OkHttpClient;

public class SouthParkPlugin extends Plugin {


    SouthParkPlugin(Context context, OkHttpClient okHttpClient) {
        super("SouthPark", "South Park", R.drawable.south_park_icon);

    }

}
