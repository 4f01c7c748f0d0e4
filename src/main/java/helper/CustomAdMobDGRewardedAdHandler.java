/*
 * Loads and shows one full-screen rewarded ad at a time through the Google Mobile Ads SDK,
 * forwarding each stage to a single static listener. getInstance returns a lazily created shared
 * handler. initializeRewardedHandler stores the context and starts the first load, and every later
 * reload uses that same context. The loaded ad lives in a static field where null means nothing is
 * ready. A successful load fills it; a load failure, dismissal or failed show clears it, and only
 * dismissal starts a fresh load.
 */
package helper;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class CustomAdMobDGRewardedAdHandler {
    // AdMob's published test unit for rewarded ads.
    private static final String REWARDED_AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";
    private Context context;
    /**
     * Static and shared by all callers; non-null only between a successful load and the ad's
     * dismissal or failure to show.
     */
    public static RewardedAd rewardedAd;
    public static CustomAdMobDGRewardedAdHandler customAdMobDGRewardedAdHandler = null;
    public static CustomAdMobDGRewardedAdListener customAdMobDGRewardedAdListener = null;

    public static CustomAdMobDGRewardedAdHandler getInstance() {
        if (customAdMobDGRewardedAdHandler == null)
            customAdMobDGRewardedAdHandler = new CustomAdMobDGRewardedAdHandler();
        return customAdMobDGRewardedAdHandler;
    }

    public void initializeRewardedHandler(Context context) {
        this.context = context;
        createAndLoadRewardedAd();
    }

    public boolean isAdLoaded() {
        return rewardedAd != null;
    }

    public void createAndLoadRewardedAd() {
        RewardedAd.load(context, REWARDED_AD_UNIT_ID, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                rewardedAd = ad;
                // Both load callbacks skip the listener when none is registered.
                if (customAdMobDGRewardedAdListener != null)
                    customAdMobDGRewardedAdListener.onRewardedAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                rewardedAd = null;
                if (customAdMobDGRewardedAdListener != null)
                    customAdMobDGRewardedAdListener.onRewardedAdFailedToLoad(loadAdError);
            }
        });
    }

    /**
     * Shows the loaded ad once; a new one is loaded when it closes.
     */
    public void showRewardedDGAd(Activity activity) {
        // Does nothing when no ad is loaded. The show callbacks below call the listener without a
        // null check, so it has to be set before this runs.
        if (!isAdLoaded())
            return;
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                customAdMobDGRewardedAdListener.onRewardedAdOpened();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                rewardedAd = null;
                customAdMobDGRewardedAdListener.onRewardedAdClosed();
                createAndLoadRewardedAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                rewardedAd = null;
                customAdMobDGRewardedAdListener.onRewardedAdFailedToShow(adError);
            }
        });
        // The reward reaches the listener through onUserEarnedReward, separately from the close
        // callback.
        rewardedAd.show(activity, rewardItem -> customAdMobDGRewardedAdListener.onUserEarnedReward(rewardItem));
    }

    public interface CustomAdMobDGRewardedAdListener {
        void onRewardedAdOpened();

        void onRewardedAdClosed();

        void onUserEarnedReward(RewardItem reward);

        void onRewardedAdFailedToShow(AdError adError);

        void onRewardedAdFailedToLoad(LoadAdError adError);

        void onRewardedAdLoaded();
    }

}
