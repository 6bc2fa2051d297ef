/*
 * Binds MainActivity's views from its inflated layout in the ButterKnife style. Each required view
 * is looked up by id and, where a type is given, cast; a missing view fails with the quoted field
 * or method description. The grant-permissions button is wired to the activity's click handler.
 */
package com.evtatra.castme.pages;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vicast.R;

public class MainActivity_ViewBinding implements Unbinder
{


    /**
     * Assigns straight into the target's fields, so they must be visible to this class in the same
     * package.
     */
    public MainActivity_ViewBinding(final MainActivity target, View source)
    {
        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        target.toolbarView = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarView'", Toolbar.class);
        target.fragmentsContainer = Utils.findRequiredViewAsType(source, R.id.fragments_container, "field 'fragmentsContainer'", FrameLayout.class);
        // Kept as a plain View, with no cast.
        target.noPermissionsView = Utils.findRequiredView(source, R.id.no_permissions_view, "field 'noPermissionsView'");
        View view;
        view = Utils.findRequiredView(source, R.id.grant_permissions, "method 'onGrantPermissionsClick'");
        // The button is kept only in this field.
        grantPermissionsButton = view;
        // Clicks that arrive before the debounce resets are ignored, so one burst of taps calls
        // onGrantPermissionsClick once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onGrantPermissionsClick();
            }
        });
    }


    private View grantPermissionsButton;

    /**
     * Leaves the target's fields and the click listener as they are.
     */
    @Override
    public void unbind()
    {
    }
}
