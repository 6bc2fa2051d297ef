/*
 * Expanded Cast controller screen. On creation it binds custom controllers to two of its button
 * slots, closed captions and settings, so they receive session and media callbacks. Its options
 * menu adds a Cast button that uses the connected-state icon.
 */
package com.evtatra.castme.cast;

import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.vicast.R;

public class ExpandedControlsActivity extends ExpandedControllerActivity {

    private void setUpClosedCaptionsButton() {
        // Slot 0 becomes the captions button. The controller sets the button's icon itself.
        ImageView button = getButtonImageViewAt(0);
        ClosedCaptionsController ccController =
                new ClosedCaptionsController(button, this);

        UIMediaController uiMediaController = getUIMediaController();
        // Binding makes the UIMediaController deliver session and media status callbacks to the
        // controller.
        uiMediaController.bindViewToUIController(button, ccController);
    }

    private void setUpSettingsButton() {
        // Slot 3 becomes the settings button.
        ImageView button = getButtonImageViewAt(3);
        SettingsButtonController settingsController =
                new SettingsButtonController(button, this);

        UIMediaController uiMediaController = getUIMediaController();
        uiMediaController.bindViewToUIController(button, settingsController);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpClosedCaptionsButton();
        setUpSettingsButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.expanded_controller, menu);
        // The action view of the media route menu item is assumed to be a MediaRouteButton; the
        // cast fails otherwise.
        MediaRouteButton mediaRouteButton = (MediaRouteButton) CastButtonFactory.setUpMediaRouteButton(
                getApplicationContext(), menu, R.id.media_route_menu_item).getActionView();
        // Replaces the route button's remote indicator with the white cast-connected icon.
        mediaRouteButton.setRemoteIndicatorDrawable(getResources().getDrawable(
                R.drawable.quantum_ic_cast_connected_white_24));
        return true;
    }

}
