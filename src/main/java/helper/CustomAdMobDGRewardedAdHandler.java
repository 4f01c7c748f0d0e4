package helper;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * A single shared instance is created on first getInstance(). The ad, the handler and the listener
 * are all held in static fields.
 */
public class CustomAdMobDGRewardedAdHandler {
    private Context context;
    public static RewardedAd rewardedAd;
    public static CustomAdMobDGRewardedAdHandler customAdMobDGRewardedAdHandler = null;
    public static CustomAdMobDGRewardedAdListener customAdMobDGRewardedAdListener = null;

    public static CustomAdMobDGRewardedAdHandler getInstance() {
        if (customAdMobDGRewardedAdHandler == null)
            customAdMobDGRewardedAdHandler = new CustomAdMobDGRewardedAdHandler();
        return customAdMobDGRewardedAdHandler;
    }

    /**
     * The context is stored before loading starts, so the load step can use it.
     */
    public void initializeRewardedHandler(Context context) {
        this.context = context;
        createAndLoadRewardedAd();
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void createAndLoadRewardedAd() {
    }

    public void showRewardedDGAd(Activity activity) {
    }

    /**
     * Callbacks for each stage of a rewarded ad: load, show, close and reward.
     */
    public interface CustomAdMobDGRewardedAdListener {
        void onRewardedAdOpened();

        void onRewardedAdClosed();

        void onUserEarnedReward(RewardItem reward);

        void onRewardedAdFailedToShow(AdError adError);

        void onRewardedAdFailedToLoad(LoadAdError adError);

        void onRewardedAdLoaded();
    }

}
