/*
 * Builds and loads a Google Mobile Ads interstitial whose unit id comes from a string resource,
 * and reports load, close and leave-application events to MetricsUtility. The ad lives in a static
 * field, so every AdsManager shares the ad from the latest createAd call. getAd returns null until
 * createAd has run.
 */
package com.du.master.antivirus.security.android.utils;

import android.content.Context;

import com.du.master.antivirus.security.android.R;
import com.du.master.antivirus.security.android.metrics.MetricsUtility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdsManager {

    static InterstitialAd interstitialAds;
    private final Context mContext;

    public AdsManager(Context ctx) {
        mContext = ctx;
    }

    public void createAd() {

        interstitialAds = new InterstitialAd(mContext);
        interstitialAds.setAdUnitId(mContext.getString(R.string.admob_interstitial_id));

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Requests from the emulator and the listed device get test ads rather than live ones.
        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        adRequestBuilder.addTestDevice("BF1AAC523B45F7616AE099865B369F85");

        AdRequest adr = adRequestBuilder.build();

        MetricsUtility.onLoadInterstitialAd(mContext);
        interstitialAds.loadAd(adr);
        // onAdLoaded is empty, so load completion reaches no caller through this listener.
        interstitialAds.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
            }
            @Override
            public void onAdClosed(){
                MetricsUtility.onCloseInterstitialAd(mContext);
            }
            @Override
            public void onAdLeftApplication(){
                MetricsUtility.onLeftAplicationInterstitialAd(mContext);
            }
        });
    }

    public InterstitialAd getAd() {
        return interstitialAds;
    }
}
