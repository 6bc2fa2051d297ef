// Stand-in for Google Play services' Cast framework, which needs Google Play services (absent here).
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteDiscoveryRequest;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Publishes the one stand-in receiver route to the MediaRouter (the part Google Play services
 * plays on a device). The route answers every cast control category the options or a discovery
 * request name. Selecting it starts a cast session; unselecting it ends the session.
 */
final class ReceiverRouteProvider extends MediaRouteProvider {

    static final String ROUTE_ID = "stand-in-cast-receiver";
    static final String ROUTE_NAME = "Cast receiver";

    private final SessionManager sessionManager;
    private final Set<String> categories = new LinkedHashSet<>();

    ReceiverRouteProvider(Context context, SessionManager sessionManager, String category) {
        super(context);
        this.sessionManager = sessionManager;
        categories.add(category);
        publish();
    }

    @Override
    public void onDiscoveryRequestChanged(MediaRouteDiscoveryRequest request) {
        if (request == null) {
            return;
        }
        boolean added = false;
        for (String category : request.getSelector().getControlCategories()) {
            if (CastMediaControlIntent.isCastCategory(category)) {
                added |= categories.add(category);
            }
        }
        if (added) {
            publish();
        }
    }

    private void publish() {
        IntentFilter filter = new IntentFilter();
        for (String category : categories) {
            filter.addCategory(category);
        }
        MediaRouteDescriptor route = new MediaRouteDescriptor.Builder(ROUTE_ID, ROUTE_NAME)
                .setDescription("Stand-in Cast receiver")
                .addControlFilter(filter)
                .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                .setDeviceType(MediaRouter.RouteInfo.DEVICE_TYPE_TV)
                .setVolumeHandling(MediaRouter.RouteInfo.PLAYBACK_VOLUME_FIXED)
                .setEnabled(true)
                .build();
        setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(route).build());
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        if (!ROUTE_ID.equals(routeId)) {
            return null;
        }
        return new RouteController() {
            @Override
            public void onSelect() {
                sessionManager.startSession(new CastDevice(ROUTE_ID, ROUTE_NAME));
            }

            @Override
            public void onUnselect(int reason) {
                sessionManager.endSession();
            }
        };
    }
}
