// Stand-in for Google Play services' Cast framework, which needs Google Play services (absent here).
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;

/**
 * Reads the CastOptions from the OptionsProvider named in the manifest and publishes the stand-in
 * receiver route to the MediaRouter. Use it on the main thread.
 */
public class CastContext {

    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext instance;

    private final Context context;
    private final CastOptions castOptions;
    private final SessionManager sessionManager;
    private final MediaRouteSelector mergedSelector;
    private final ReceiverRouteProvider routeProvider;

    private CastContext(Context context, CastOptions castOptions) {
        this.context = context;
        this.castOptions = castOptions;
        String category = CastMediaControlIntent.categoryForCast(castOptions.getReceiverApplicationId());
        mergedSelector = new MediaRouteSelector.Builder().addControlCategory(category).build();
        sessionManager = new SessionManager(context);
        routeProvider = new ReceiverRouteProvider(context, sessionManager, category);
        MediaRouter.getInstance(context).addProvider(routeProvider);
    }

    /** One instance per Application; a new Application (as in a new test) gets a new one. */
    public static synchronized CastContext getSharedInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance != null && instance.context == app) {
            return instance;
        }
        if (instance != null) {
            instance.sessionManager.endSession();
            MediaRouter.getInstance(app).removeProvider(instance.routeProvider);
        }
        instance = new CastContext(app, readOptions(app));
        return instance;
    }

    private static CastOptions readOptions(Context app) {
        try {
            Bundle metaData = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String name = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
            if (name == null) {
                throw new IllegalStateException("The manifest has no <meta-data android:name=\""
                        + OPTIONS_PROVIDER_CLASS_NAME_KEY + "\">");
            }
            OptionsProvider provider = (OptionsProvider) Class.forName(name)
                    .getDeclaredConstructor().newInstance();
            return provider.getCastOptions(app);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Failed to initialize CastContext", e);
        }
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /** Routes that can run the receiver application of the options. */
    public MediaRouteSelector getMergedSelector() {
        return mergedSelector;
    }
}
