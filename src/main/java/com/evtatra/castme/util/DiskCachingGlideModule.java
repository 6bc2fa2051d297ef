/*
 * Sets image loading to keep its disk cache in the app's internal cache directory, capped at 50
 * MiB (50 * 1024 * 1024 bytes).
 */
package com.evtatra.castme.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

public final class DiskCachingGlideModule implements com.bumptech.glide.module.GlideModule
{
	@Override
	public void applyOptions(Context context, GlideBuilder builder)
	{
		builder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context, 50 * 1024 * 1024));
	}

	@Override
	public void registerComponents(Context context, Glide glide)
	{
	}
}
