/*
 * Dialog fragment that lists the available cast routes from CastRouteManager, sorted by name
 * without regard to case. The routes list is shared with the adapter and refilled by a route
 * listener that is registered only between onStart and onStop. A tap on a row gives that route to
 * the optional OnRouteSelectedListener and closes the dialog. Call order matters: onCreate fetches
 * the router, onCreateView builds the adapter, and onStart registers the listener and fills the
 * list at once.
 */
package com.evtatra.castme.pages.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evtatra.castme.App;
import com.evtatra.castme.cast.session.CastController;
import com.evtatra.castme.cast.session.CastRouteManager;
import com.vicast.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RouteChooserDialog extends DialogFragment {
    /**
     * The adapter is built over this same list, so clearing and refilling it changes what the list
     * view shows once notifyDataSetChanged is called.
     */
    private final List<CastController> routes = new ArrayList<>();
    private OnRouteSelectedListener listener;
    private RouteAdapter adapter;
    private CastRouteManager router;
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The listener is optional. Without one, a tap only closes the dialog.
            if (listener != null)
                listener.onRouteSelected(routes.get(i));

            dismiss();
        }
    };
    private final CastRouteManager.RouteListener routerCallback = new CastRouteManager.RouteListener() {
        @Override
        public void onRoutesChanged() {
            // Copies the router's routes into this list and sorts the copy, leaving the router's
            // own collection in its order.
            routes.clear();
            routes.addAll(router.getRoutes());
            // For example, "living room", "Bedroom", "attic" sort to attic, Bedroom, living room.
            Collections.sort(routes, RouteNameComparator.BY_NAME);
            // Uses adapter, so this callback must not run before onCreateView has created it.
            adapter.notifyDataSetChanged();
        }
    };

    public void setOnRouteSelectedListener(OnRouteSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        router = App.getCastRouteManager();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Replaces the dialog window's animations with the platform's default animation style.
        dialog.getWindow().setWindowAnimations(android.R.style.Animation);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mr_chooser_dialog,
                container, false);

        // Created here, after onCreate has set router and before onStart first calls the route
        // callback.
        adapter = new RouteAdapter(getContext(), routes);

        ListView mediaRoutes = view.findViewById(R.id.mr_chooser_list);
        mediaRoutes.setAdapter(adapter);
        mediaRoutes.setOnItemClickListener(itemClickListener);
        // The android.R.id.empty view is shown in place of the list while routes is empty.
        mediaRoutes.setEmptyView(view.findViewById(android.R.id.empty));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        router.addListener(routerCallback);
        // Called once by hand so the list shows the current routes immediately rather than waiting
        // for a change.
        routerCallback.onRoutesChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        // No updates arrive while the dialog is stopped. The next onStart registers again and
        // refreshes.
        router.removeListener(routerCallback);
    }

    public interface OnRouteSelectedListener {
        void onRouteSelected(CastController route);
    }

    private static class RouteNameComparator implements Comparator<CastController> {
        /**
         * Stateless, so one shared instance serves every sort.
         */
        private static final RouteNameComparator BY_NAME = new RouteNameComparator();

        @Override
        public int compare(CastController lhs, CastController rhs) {
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    }

    private static class RouteAdapter extends ArrayAdapter<CastController> {
        private final LayoutInflater inflater;

        private RouteAdapter(Context context, List<CastController> routes) {
            // Resource id 0 is passed because getView inflates its own row layout.
            super(context, 0, routes);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every field below is set on each call.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.mr_chooser_list_item,
                        parent, false);

            CastController route = getItem(position);

            TextView titleView = convertView.findViewById(R.id.mr_chooser_route_name);
            TextView subtitleView = convertView.findViewById(R.id.mr_chooser_route_desc);

            titleView.setText(route.getName());
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            // The subtitle is hidden and cleared on every row, including recycled ones.
            subtitleView.setVisibility(View.GONE);
            subtitleView.setText("");

            ImageView iconView = convertView.findViewById(R.id.mr_chooser_route_icon);
            // The icon view is optional in the row layout, so it is set only if present.
            if (iconView != null)
                iconView.setImageResource(R.drawable.ic_tv_black_24dp);

            return convertView;
        }
    }
}
