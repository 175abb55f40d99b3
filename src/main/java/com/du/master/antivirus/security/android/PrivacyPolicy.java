/*
 * Shows the privacy policy by loading a fixed web page into the layout's WebView. It first reports
 * creation to MetricsUtility and sends one Google Analytics screen view.
 */
package com.du.master.antivirus.security.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.du.master.antivirus.security.android.metrics.MetricsUtility;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PrivacyPolicy extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        MetricsUtility.onCreateMetrics(this);
        setContentView(R.layout.activity_privacy);
        
        configureAnalytics();
        
        WebView mWebView=(WebView) findViewById(R.id.webview);
        // The page is loaded again each time onCreate runs.
        mWebView.loadUrl("http://policy-site.example/privacy/");
	}
	
    /**
     * Sends an app-view hit with a new tracker; it reports the same screen name as MainActivity.
     */
    private void configureAnalytics() {
   	 GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        Tracker t = analytics.newTracker(getString(R.string.analytics_tracking_id));
        t.setScreenName("Main screen");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
