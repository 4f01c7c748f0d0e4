// Stand-in for Google Mobile Ads' MobileAds (the SDK is not available here): nothing to start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
