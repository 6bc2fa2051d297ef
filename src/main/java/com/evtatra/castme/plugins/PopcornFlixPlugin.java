/*
 * Plugin entry that uses PopcornFlix as both its name and namespace, with its own icon resource.
 */
package com.evtatra.castme.plugins;

import com.vicast.R;

import okhttp3.OkHttpClient;

public class PopcornFlixPlugin extends Plugin {


    PopcornFlixPlugin(OkHttpClient okHttpClient) {
        super("PopcornFlix", "PopcornFlix", R.drawable.popcornflix_icon);


    }


}
