/*
 * Discovers Cast routes on the media router and exposes each as a ChromecastController.
 * startDiscovery registers an active-scan callback, and every route add, change or removal calls
 * refreshRoutes, which rebuilds the whole controller list from the router's current routes and
 * then notifies listeners. The listening flag makes repeated start or stop calls no-ops. The route
 * list stays empty until the first router callback.
 */
package com.evtatra.castme.cast.session;

import android.content.Context;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.evtatra.castme.cast.media.ChromecastController;
import com.evtatra.castme.common.Preconditions;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CastRouteManager {

    public interface RouteListener {
        public void onRoutesChanged();
    }

    private final MediaRouteSelector selector;

    private final MediaRouter router;

    private final MediaRouter.Callback discoveryCallback;

    private final List<RouteListener> listeners = new ArrayList<>();

    private final List<CastController> routes = new ArrayList<>();

    private final Context context;

    private boolean listening;

    /**
     * A Context is required to use the media router
     */
    public CastRouteManager(Context context) {

        discoveryCallback = new MediaRouter.Callback() {

            @Override
            public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
                refreshRoutes();
            }

            @Override
            public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
                refreshRoutes();
            }

            @Override
            public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
                refreshRoutes();
            }
        };

        MediaRouteSelector.Builder builder = new MediaRouteSelector.Builder();
        // Only routes that support the Cast application with this id match the selector used for
        // both discovery and filtering.
        builder.addControlCategory(CastMediaControlIntent.categoryForCast("CAST_APP_ID"));

        selector = builder.build();

        this.context = context;

        router = MediaRouter.getInstance(context);
    }

    /**
     * Keeps only routes that pass the isDefaultOrBluetooth() and isEnabled() checks and also match the selector. Returns a
     * new list and leaves the input unchanged.
     */
    private List<MediaRouter.RouteInfo> filterCastRoutes(List<MediaRouter.RouteInfo> routes) {

        List<MediaRouter.RouteInfo> filteredRoutes = new ArrayList<>();

        for (MediaRouter.RouteInfo route : routes) {
            if (!route.isDefaultOrBluetooth() && route.isEnabled()
                    && route.matchesSelector(selector)) {
                filteredRoutes.add(route);
            }
        }

        return filteredRoutes;
    }

    /**
     * Filters a copy of the router's route list, and each call builds new controllers, so
     * controllers from an earlier refresh are not reused and any connection or listeners they hold
     * stay with the old objects.
     */
    private List<CastController> fetchRoutes() {
        List<MediaRouter.RouteInfo> routes = filterCastRoutes(new ArrayList<>(router
                .getRoutes()));

        List<CastController> castRoutes = new ArrayList<>();

        for (MediaRouter.RouteInfo route : routes) {
            castRoutes.add(new ChromecastController(context, route));
        }

        return castRoutes;
    }

    /**
     * The list is fully replaced before listeners hear of it, so a listener calling getRoutes sees
     * the new set.
     */
    private void refreshRoutes() {
        routes.clear();
        routes.addAll(fetchRoutes());
        for (RouteListener listener : listeners) {
            listener.onRoutesChanged();
        }
    }

    public void addListener(RouteListener listener) {
        Preconditions.checkNotNull(listener);
        listeners.add(listener);
    }

    /**
     * Returns a read-only view of the live list, so it reflects later refreshes and cannot be
     * changed by callers.
     */
    public List<CastController> getRoutes() {
        return Collections.unmodifiableList(routes);
    }

    public boolean hasRoutes() {
        return !routes.isEmpty();
    }

    /**
     * Removes the first matching registration only.
     */
    public void removeListener(RouteListener listener) {
        listeners.remove(listener);
    }

    public void startDiscovery() {
        if (listening) {
            return;
        }
        listening = true;
        // An active scan is requested so routes are searched for actively while this callback
        // stays registered.
        router.addCallback(selector, discoveryCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
    }

    public void stopDiscovery() {
        if (!listening) {
            return;
        }
        // Clearing the flag first lets startDiscovery register the callback again later.
        listening = false;
        router.removeCallback(discoveryCallback);
    }

}
