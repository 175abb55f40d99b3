/*
 * Shows the splash screen, starts loading an interstitial ad and registers the daily virus
 * definitions alarm if none exists, then opens MainActivity. Two timers race the ad listener. At 5
 * s the ad is allowed to show: it is shown at once if already loaded, otherwise onAdLoaded shows
 * it when it arrives. At 12 s the activity moves on unless an ad is loaded, in which case closing
 * the ad moves on. A failed load moves on at once.
 */
package com.du.master.antivirus.security.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.du.master.antivirus.security.android.av.receivers.Wake_RecurringVDDownload;
import com.du.master.antivirus.security.android.metrics.MetricsUtility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashScreenActivity extends FragmentActivity {
	
	
	private TextView tv_tittletop;
	private TextView tv_tittlebottom;
	private TextView tv_descriptionbottom;
	private InterstitialAd interstitialAds;
	/**
	 * Set only by the 5 s timer, so onAdLoaded never shows the ad during the first 5 seconds.
	 */
	private boolean interstitialAdEnable = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	// Must run before the timers are posted, because both runnables call
    	// interstitialAds.isLoaded() and would fail on a null field.
    	initInterstitialAds();
    	
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_splash);

		//set texts
		tv_tittletop = (TextView)findViewById(R.id.tv_app_title_top);
		tv_tittlebottom = (TextView)findViewById(R.id.tv_app_title_bottom);
		tv_descriptionbottom = (TextView)findViewById(R.id.tv_splash_description);
		
		// Set Font
		Typeface rwBoldFont = Typeface.createFromAsset(getAssets(), "fonts/rockwell_bold.ttf");
		tv_tittletop.setTypeface(rwBoldFont, Typeface.BOLD);
		tv_tittlebottom.setTypeface(rwBoldFont, Typeface.NORMAL);
		
		Typeface rwRegularFont = Typeface.createFromAsset(this.getAssets(), "fonts/rockwell_regular.ttf");
		tv_descriptionbottom.setTypeface(rwRegularFont, Typeface.NORMAL);
		
		MetricsUtility.createMetrics(this);

		// The daily virus definitions update is scheduled once; the alarm then repeats by itself.
		Intent wake = new Intent(this, Wake_RecurringVDDownload.class);
		// FLAG_NO_CREATE returns null when no matching broadcast PendingIntent is registered, so
		// an alarm is only created then. The first fire is one day from now, and the timing is
		// inexact.
		if (PendingIntent.getBroadcast(this, 0, wake, PendingIntent.FLAG_NO_CREATE) == null) {
			((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY,
					PendingIntent.getBroadcast(this, 0, wake, 0));
		}
		
		// Example: an ad loaded at 3 s is shown at 5 s. One loaded at 8 s is shown by onAdLoaded
		// right away. If none is loaded by 12 s, nextScreen runs.
		adMinimumDelay();
		goNext();
      
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    }

    private void goNext(){
    	new Handler().postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			// When an ad is loaded at 12 s, leaving is left to onAdClosed instead.
    			if(!interstitialAds.isLoaded()){
    				nextScreen();
    			}
    		}
    	}, 12000); 
    }
    private void adMinimumDelay(){
    	new Handler().postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			interstitialAdEnable = true;
    			if(interstitialAds.isLoaded()){
    				interstitialAds.show();
    			}
    		 }
    	}, 5000); 
    }
    
    // Calls main activity, once: the 12 s timer, a closed ad and a failed load can all get here
    private void nextScreen(){
    	// finish() below makes isFinishing() true, so any later caller returns here.
    	if (isFinishing()) {
    		return;
    	}
    	MetricsUtility.setActivityJump(true, SplashScreenActivity.this);
    	Intent i = new Intent(this, MainActivity.class);
    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(i);
    	overridePendingTransition(R.anim.slide_in_left, R.anim.push_left_out);
    	finish();
    	
    }
    
    private void initInterstitialAds(){
    	interstitialAds = new InterstitialAd(this);
    	interstitialAds.setAdUnitId(getString(R.string.admob_interstitial_id));
    	AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
    	AdRequest adr = adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("BF1AAC523B45F7616AE099865B369F85").build();
    	MetricsUtility.onLoadInterstitialAd(this);
    	interstitialAds.loadAd(adr);
    	interstitialAds.setAdListener(new AdListener() {
    		@Override
    		public void onAdLoaded() {
    			//Interstitial ad will show only once the minimum delay has passed
    			if(interstitialAdEnable){
    				//Show Interstitial
    				interstitialAds.show();
    				
    			}
    		}
    		@Override
    		public void onAdClosed(){
    			//Ad was closed by user therefore we're going to jump to the Main Activity
    			MetricsUtility.onCloseInterstitialAd(SplashScreenActivity.this);
    			nextScreen();
    		}
    		@Override
    		public void onAdFailedToLoad(int errorCode) {
    			super.onAdFailedToLoad(errorCode);
    			// Goes on without waiting for the 5 s or 12 s timers.
    			nextScreen();
    		}
    		@Override
    		public void onAdLeftApplication(){
    			MetricsUtility.onLeftAplicationInterstitialAd(SplashScreenActivity.this);
    		
    		}
    	});
    	
    }
}
