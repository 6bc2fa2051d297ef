/*
 * Shows interstitial and rewarded video ads and enforces a cooldown for each. The constructor only
 * wires up the ad objects, so loadAllAds must run before either ready check can pass. Each close
 * callback loads the next ad of that kind. The interstitial cooldown is kept in memory. The time
 * of the last reward is stored in private shared preferences, so it survives new instances and app
 * restarts. hasRecentReward reports whether a reward was earned within the last two hours.
 */
package com.evtatra.castme.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Handles loading and displaying the interstitial and rewarded video ads. <p>
 * Note that it is not thread safe.
 */
public class AdsManager {

    private static final String TAG = "AdsManager";

    /**
     * Key and file name under which the time of the last reward is stored, in epoch milliseconds.
     */
    private static final String PREFERENCE_REWARD_TIME = "PREFERENCE_REWARD_TIME";
    private static final String PREFERENCES_NAME = "AdsManager.PREFERENCES_NAME";
    private static final String REWARD_ID = "YOUR_REWARDED_AD_UNIT_ID";
    private static final String INTERSTITIAL_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    /**
     * 5 * 60 * 1000 = 300,000 ms, so five minutes between interstitials.
     */
    private static final long INTERSTITIAL_COOLDOWN_IN_MS = 5 * 60 * 1000;
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms, so two hours for which a reward counts as recent.
     */
    private static final long REWARD_COOLDOWN_IN_MS = 2 * 60 * 60 * 1000;
    private final SharedPreferences prefs;
    private final RewardedVideoAd rewardedVideoAd;
    private final InterstitialAd interstitialAd;

    /**
     * Starts at 0, so the first interstitial of each instance is never held back by the cooldown.
     * The value is not persisted, so a new instance starts over.
     */
    private long lastInterstitialShownTime;

    public AdsManager(Context context) {
        // The ad objects and preferences are built from the application context, so they hold no
        // reference to the Activity that was passed in.
        Context applicationContext = context.getApplicationContext();

        prefs = applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        interstitialAd = new InterstitialAd(applicationContext);
        interstitialAd.setAdUnitId(INTERSTITIAL_ID);

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(applicationContext);
        // rewardListener is a field initializer, so it is already assigned when this constructor
        // body runs, even though it is declared further down.
        rewardedVideoAd.setRewardedVideoAdListener(rewardListener);
    }

    private void loadInterstitial() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();

        interstitialAd.loadAd(adRequest);
    }

    private void loadRewardedVideo() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();

        rewardedVideoAd.loadAd(REWARD_ID, adRequest);
    }

    private final RewardedVideoAdListener rewardListener = new RewardedVideoAdListener() {

        @Override public void onRewarded(RewardItem rewardItem) {
            Log.d(TAG, "onRewarded");

            // Records the moment the reward was granted. hasRecentReward measures its two-hour
            // window from this time.
            saveRewardTime(System.currentTimeMillis());
        }

        @Override public void onRewardedVideoAdClosed() {
            Log.d(TAG, "onRewardedVideoAdClosed");
            // Loads the next rewarded video as soon as the current one closes, so
            // isRewardedVideoReady can become true again.
            loadRewardedVideo();
        }

        @Override public void onRewardedVideoAdFailedToLoad(int error) {
            Log.d(TAG, "onRewardedVideoAdFailedToLoad");
        }

        @Override public void onRewardedVideoAdLeftApplication() {
            Log.d(TAG, "onRewardedVideoAdLeftApplication");
        }

        @Override public void onRewardedVideoAdLoaded() {
            Log.d(TAG, "onRewardedVideoAdLoaded");
        }

        @Override public void onRewardedVideoAdOpened() {
            Log.d(TAG, "onRewardedVideoAdOpened");
        }

        @Override public void onRewardedVideoStarted() {
            Log.d(TAG, "onRewardedVideoStarted");
        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    };

    private void saveRewardTime(long rewardTime) {
        prefs.edit()
                .putLong(PREFERENCE_REWARD_TIME, rewardTime)
                .apply();
    }

    /**
     * Returns `true` if an interstitial is loaded and the cooldown since the last one has passed.
     */
    public boolean isInterstitialReady() {
        // Both must hold. For example, shown at t=1,000,000 and checked at t=1,200,000 gives
        // 200,000, which is not greater than 300,000, so the result is false even when an ad is
        // loaded.
        return interstitialAd.isLoaded()
                && (System.currentTimeMillis() - lastInterstitialShownTime) > INTERSTITIAL_COOLDOWN_IN_MS;
    }

    public boolean hasRecentReward() {
        long currentTime = System.currentTimeMillis();
        // Defaults to 0 when no reward has been stored. currentTime minus 0 is then far beyond two
        // hours, so the result is false.
        long lastRewardTime = prefs.getLong(PREFERENCE_REWARD_TIME, 0);

        // Rewarded at t=0 and checked at t=7,000,000 gives true. Checked at t=7,200,000 or later
        // gives false.
        return (currentTime - lastRewardTime) < REWARD_COOLDOWN_IN_MS;
    }

    public boolean isRewardedVideoReady() {
        return rewardedVideoAd.isLoaded();
    }

    /**
     * The only place the first load of each ad starts. Later loads come from the close callbacks.
     */
    public void loadAllAds() {
        loadInterstitial();
        loadRewardedVideo();
    }

    /**
     * Shows the interstitial ad. The listener will receive the close event. <p>
     *
     * @throws IllegalStateException If the interstitial is not ready.
     */
    public void showInterstitial(final AdListener listener) {
        if (!isInterstitialReady()) {
            throw new IllegalStateException("The interstitial is not ready.");
        }

        // Replaces any earlier listener on each show, so only the caller of this show gets the
        // close event.
        interstitialAd.setAdListener(new AdListener() {
            @Override public void onAdClosed() {
                // Clear the AdListener from interstitialAd so the listener doesn't receive any
                // unexpected events.
                interstitialAd.setAdListener(null);
                loadInterstitial();
                listener.onAdClosed();
            }
        });
        interstitialAd.show();
        // The cooldown is measured from the moment show was called, not from when the ad closes.
        lastInterstitialShownTime = System.currentTimeMillis();
    }

    /**
     * Shows the rewarded video ad.
     *
     * @throws IllegalStateException If the rewarded video is not ready.
     */
    public void showRewardedVideo() {
        // Only checks that the ad is loaded. Unlike the interstitial, there is no cooldown here.
        if (!isRewardedVideoReady()) {
            throw new IllegalStateException("The rewarded ad is not ready.");
        }

        rewardedVideoAd.show();
    }
}
