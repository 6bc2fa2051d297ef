package com.evtatra.castme.util;

import android.content.Context;

import j.b.a.g;
import j.b.a.h;

public final class DiskCachingGlideModule implements j.b.a.p.a
{
	@Override
	public void a(Context paramContext, h paramBuilder)
	{
		// 50 * 1024 * 1024 = 52,428,800 bytes (50 MiB) is the size passed along with the context.
		paramBuilder.b(new j.b.a.n.i.n.f(paramContext, 50 * 1024 * 1024));
	}

	@Override
	public void b(Context paramContext, g paramBuilder)
	{
	}
}
