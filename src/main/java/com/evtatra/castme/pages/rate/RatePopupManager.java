/*
 * Decides when to show the rate popup and acts on the user's answer. A cast counter and a "shown"
 * flag are stored in private SharedPreferences. countCast increments the counter. maybeShowPopup
 * shows the dialog only once the counter reaches 25, the flag is unset, it has not been shown in
 * this process, and the activity is not finishing. A rating or a rejection sets the flag for good.
 * Ratings above three open the store listing, and lower ones show a thank-you toast.
 */
package com.evtatra.castme.pages.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evtatra.castme.App;

public enum RatePopupManager {
    /**
     * The single instance is built on first access, so App.getInstance() must already return the
     * application by then.
     */
    Instance;

    private final static int TOTAL_VIDEOS_PLAYED_REQUIRED_VALUE = 25;

    private final SharedPreferences preferences;

    /**
     * Held in memory only. It stops a second popup in the same process while the first is still
     * unanswered, because the stored flag is written only after a rating or rejection.
     */
    private boolean popupShown;

    RatePopupManager() {
        this.preferences = App.getInstance().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
    }

    private int getCounter() {
        // Returns 0 if the counter was never written. countCast() adds to it.
        return preferences.getInt(".CURRENT_COUNTER_KEY", 0);
    }

    /**
     * Counts one cast media item towards the popup.
     */
    public void countCast() {
        preferences.edit().putInt(".CURRENT_COUNTER_KEY", getCounter() + 1).apply();
    }

    private void markShown() {
        this.preferences.edit().putBoolean(".RATE_POPUP_DIALOG_SHOWN_KEY", true).apply();
    }

    private void showPopup(final AppCompatActivity activity) {
        RateAppPopupFragment popup = new RateAppPopupFragment();
        popup.setRateListener(new RateAppPopupFragment.RateResultListener() {
            @Override
            public void onRated(StarsBarView.Rating rating) {
                // Four or five stars open the store. Three or fewer only show the toast.
                if (rating.getStars() > 3) {
                    final String appPackageName = activity.getPackageName();
                    // The market: scheme targets an installed store app. If no activity handles
                    // it, the web URL for the same package is opened instead.
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                } else {
                    Toast.makeText(activity, "Thank you for your feedback", Toast.LENGTH_LONG).show();
                }
                // Logged for every rating, whichever branch ran above.
                App.getAnalyticsTracker().logAppRate(rating.getStars());
                // Any rating, high or low, stops the popup from appearing again.
                markShown();
            }

            @Override
            public void onDismissed() {
                markShown();
            }
        });
        popup.show(activity.getSupportFragmentManager(), RateAppPopupFragment.TAG);
    }

    public void maybeShowPopup(AppCompatActivity activity) {
        boolean wasShown = preferences.getBoolean(".RATE_POPUP_DIALOG_SHOWN_KEY", false);
        // For example, a counter of 24 gives false and 25 gives true.
        boolean isWatchLimitReached = this.getCounter() >= TOTAL_VIDEOS_PLAYED_REQUIRED_VALUE;

        // All four conditions must hold. A finishing activity is skipped because the dialog is
        // shown through its fragment manager.
        if (!wasShown && isWatchLimitReached && !popupShown && !activity.isFinishing()) {
            showPopup(activity);
            // Set only after a popup is shown, so later calls in this process return without
            // showing another.
            popupShown = true;
        }
    }
}
