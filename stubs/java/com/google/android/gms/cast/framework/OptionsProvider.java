// Stand-in for Google Play services' Cast framework, which needs Google Play services (absent here).
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

/** Named in the manifest meta-data CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY. */
public interface OptionsProvider {

    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
