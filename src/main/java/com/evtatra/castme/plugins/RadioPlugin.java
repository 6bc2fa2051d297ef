/*
 * Plugin entry named Radio. Its constructor also builds a table from namespace keys, mostly
 * starting with an underscore, to collector URLs.
 */
package com.evtatra.castme.plugins;

import android.content.Context;

import com.vicast.R;

import java.util.HashMap;

import okhttp3.OkHttpClient;

public class RadioPlugin extends Plugin {


    RadioPlugin(Context context, OkHttpClient httpClient) {

        super("Radio", "Radio", R.drawable.radio_icon);

        // mapping namespace with collector url with sub-section
        new HashMap<String, String>() {{
            put("_local", "http://rad.io/info/account/getmostwantedbroadcastlists?sizeoflists=25");
            // Most URLs contain a %s placeholder to be filled before a request; the _local entry
            // has none and is complete as it stands.
            put("_top", "http://rad.io/info/menu/broadcastsofcategory?category=%s");
            put("editorialreccomendationsembedded", "http://rad.io/info/broadcast/%s");
            put("_genre", "http://rad.io/info/menu/valuesofcategory?category=%s");
            put("_topic", "http://rad.io/info/menu/valuesofcategory?category=%s");
            put("_country", "http://rad.io/info/menu/valuesofcategory?category=%s");
            put("_city", "http://rad.io/info/menu/valuesofcategory?category=%s");
            put("_language", "http://rad.io/info/menu/valuesofcategory?category=%s");

        }};
    }

}
