package app;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.FirebaseApp;

import helper.CustomAdMobDGRewardedAdHandler;

/**
 * The Application. It holds the purchase state (restored at start from the IS_ADS_FREE_VERSION
 * pref, which the purchase flow writes) and shows the banner and interstitial ads, which
 * purchasers never get.
 */
public class AppDGController extends Application {

    public static final String IS_ADS_FREE_VERSION = "isAdsFreeVersion";

    // Google's test ad units.
    private static final String BANNER_DG_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";
    private static final String INTERSTITIAL_DG_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Screens count clicks here and show an interstitial on every adShowInterval-th one.
     */
    public static int adsClickCounter = 0;
    public static int adShowInterval = AppDGConfig.INTERSTITIAL_AD_ON_BOTTOM_TABS_CLICKS_LIMIT;
    public static boolean isIsShowingInterstitialAd = false;
    /**
     * Set when a location was saved from the camera screen, so the home screen opens Saved.
     */
    public static boolean goToSaved = false;

    private static AppDGController appDGController;
    private static DataDGSavingPrefs dataDGSavingPrefs;
    private static boolean isInAppPurchased = false;

    @Override
    public void onCreate() {
        super.onCreate();
        appDGController = this;
        dataDGSavingPrefs = new DataDGSavingPrefs();
        isInAppPurchased = dataDGSavingPrefs.getBooleanPrefValue(this, IS_ADS_FREE_VERSION);
        FirebaseApp.initializeApp(this);
        MobileAds.initialize(this);
        CustomAdMobDGRewardedAdHandler.getInstance().initializeRewardedHandler(this);
    }

    public static AppDGController getInstance() {
        return appDGController;
    }

    public static DataDGSavingPrefs getDataDGSavingPrefs() {
        return dataDGSavingPrefs;
    }

    public static boolean isIsInAppPurchased() {
        return isInAppPurchased;
    }

    public static void setIsInAppPurchased(boolean isPurchased) {
        isInAppPurchased = isPurchased;
    }

    /**
     * Puts an anchored adaptive banner, as wide as the screen, into the container.
     */
    public static AdView createAndGetAdaptiveAd(Activity activity, FrameLayout adContainer) {
        if (isInAppPurchased) {
            return null;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        int widthDp = (int) (activity.getResources().getDisplayMetrics().widthPixels / density);
        AdView adView = new AdView(activity);
        adView.setAdUnitId(BANNER_DG_AD_UNIT_ID);
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, widthDp));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * Puts a medium rectangle banner into the container (the exit dialog).
     */
    public static void loadBigBanner(FrameLayout adContainer) {
        if (isInAppPurchased) {
            return;
        }
        AdView adView = new AdView(adContainer.getContext());
        adView.setAdUnitId(BANNER_DG_AD_UNIT_ID);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows a loader while an interstitial loads, then the ad. The callback (may be null) hears
     * the dismissal, or onAdFailedToShowFullScreenContent when no ad could be loaded or shown;
     * isIsShowingInterstitialAd is cleared in both cases.
     */
    public static void showInterstitialAdWithLoader(Activity activity, FullScreenContentCallback callback) {
        if (isInAppPurchased) {
            return;
        }
        isIsShowingInterstitialAd = true;
        ProgressDialog loaderDG = ProgressDialog.show(activity, null, "Loading ad...", true, false);
        FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                isIsShowingInterstitialAd = false;
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                isIsShowingInterstitialAd = false;
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(adError);
                }
            }
        };
        InterstitialAd.load(activity, INTERSTITIAL_DG_AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                dismissDGLoader(activity, loaderDG);
                interstitialAd.setFullScreenContentCallback(contentCallback);
                interstitialAd.show(activity);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                dismissDGLoader(activity, loaderDG);
                contentCallback.onAdFailedToShowFullScreenContent(loadAdError);
            }
        });
    }

    private static void dismissDGLoader(Activity activity, ProgressDialog loaderDG) {
        if (!activity.isDestroyed() && loaderDG.isShowing()) {
            loaderDG.dismiss();
        }
    }
}
