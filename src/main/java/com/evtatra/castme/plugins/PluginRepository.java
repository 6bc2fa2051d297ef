/*
 * Builds the plugin list at construction: the PopcornFlix, South Park and Radio plugins are added
 * in that order to a private list. Each gets the client from App.getHttpClient(), and the
 * analytics tracker passed in is kept in a field.
 */
package com.evtatra.castme.plugins;

import android.content.Context;
import android.os.Handler;

import com.evtatra.castme.App;
import com.evtatra.castme.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PluginRepository
{

	private final AnalyticsTracker analytics;
	private final List<Plugin> plugins;

	public PluginRepository(Context context, AnalyticsTracker analytics) {
		new Handler();
		new ArrayList<>();
		plugins = new ArrayList<>();
		new HashSet<>();
		this.analytics = analytics;

		context.getSharedPreferences("PluginRepository.PREFERENCES_NAME", Context.MODE_PRIVATE);

		plugins.add(new PopcornFlixPlugin(App.getHttpClient()));
		plugins.add(new SouthParkPlugin(context, App.getHttpClient()));
		plugins.add(new RadioPlugin(context, App.getHttpClient()));
	}

}
