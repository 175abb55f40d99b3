/*
 * Shows the device protection status stored in AppPrefs and opens the scan, file scan and privacy
 * screens. onCreate draws the screen once through initLayout and changeStatusLayout, and
 * initLayout may first rewrite the stored status to a warning. onResume then calls
 * refreshStatusLayout, which compares the stored status with layoutStatus and redraws only if it
 * changed. MetricsUtility is told of create, resume and pause, and gets the last user-interaction
 * time on pause. Before each screen switch it is flagged through setActivityJump. Each onCreate
 * also sends one Google Analytics screen view.
 */
package com.du.master.antivirus.security.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.du.master.antivirus.security.android.metrics.MetricsUtility;
import com.du.master.antivirus.security.android.preferences.AppPrefs;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/*
 * Main activity.
 */
public class MainActivity extends Activity {
	
	private LinearLayout mainLayout;
	private ImageView ivStatus, ivButtonStatus;
	private TextView tvStatus, tvStatusDesc;
	/**
	 * Status string the views currently show; refreshStatusLayout compares the stored status
	 * against it to decide whether a redraw is needed.
	 */
	private String layoutStatus;
    private AppPrefs preferences;
    private Animation zoomInOut;
    private ImageView ivMenu;
    private ImageView ivScanBtn;

    /**
     * Wall-clock milliseconds of the latest touch or key event, or 0 if none has happened since
     * creation; handed to MetricsUtility on pause.
     */
    long userInteractionTime = 0;
    /**
     * Stops repeated taps on the check button from starting ScanActivity more than once; onResume
     * clears it.
     */
    private boolean isScanClicked;

    @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    MetricsUtility.onCreateMetrics(this);
	    setContentView(R.layout.activity_main);
	    // preferences must be set before initLayout, which reads and writes the stored status and
	    // first-run flag.
	    preferences = AppPrefs.getInstance(this);
	    // Overwritten by changeStatusLayout during initLayout with the status actually drawn.
	    layoutStatus = "STATUS_OK";
	    isScanClicked = false;
	    initLayout();
	    initButtons();

	    configureAnalytics();

    }

    @Override
    public void onUserInteraction() {
        userInteractionTime = System.currentTimeMillis();
        super.onUserInteraction();
    }

    @Override
	public void onPause() {
	    super.onPause();
	    MetricsUtility.onPauseMetrics(this, userInteractionTime);
    }
    
    @Override
	public void onResume() {
	    super.onResume();
	    // Re-arms the check button after this screen comes back into view, for example on return
	    // from ScanActivity.
	    isScanClicked = false;
	    MetricsUtility.onResumeMetrics(this);

	    // Redraws only if the stored status changed while this screen was paused.
	    refreshStatusLayout();
    }
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		MenuInflater inflater = getMenuInflater();
		// The menu resource is kept under layout; the iv_menu icon in initButtons opens this same
		// menu.
		inflater.inflate(R.layout.menu, menu);			
		return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean ret = true;
		// Both handled items flag the jump to MetricsUtility before starting the next screen and
		// return true; any other item goes to the superclass, and its result is returned.
		switch (item.getItemId()) {
		case R.id.menu_scansdcard:
			MetricsUtility.setActivityJump(true, this);
			Intent nextScreen = new Intent(this, ScanFilesActivity.class);
			startActivity(nextScreen);
			break;
		case R.id.menu_privacy:
            MetricsUtility.setActivityJump(true, this);
            nextScreen = new Intent(this, PrivacyPolicy.class);
			startActivity(nextScreen);
		    break;
		default:
			ret = super.onOptionsItemSelected(item);
		}		
		return ret;
    }
        
    private void initLayout() {
    	mainLayout = (LinearLayout) findViewById(R.id.main_layout);
    	ivStatus = (ImageView) findViewById(R.id.iv_status);
    	tvStatus = (TextView) findViewById(R.id.tv_status_title);
    	tvStatusDesc = (TextView) findViewById(R.id.tv_status_desc);
    	ivButtonStatus = (ImageView) findViewById(R.id.img_check);

        // A first run always starts as a warning, which changeStatusLayout shows with the
        // never_scanned text.
        if(preferences.getFirstRun()) {
            preferences.setStatus("STATUS_WARNING");
        }
    	
    	// A stale scan turns OK into a warning but never hides a stored error. For example, a
    	// stored STATUS_ERROR with a long time since the scan stays STATUS_ERROR.
    	if(preferences.getLongTimeSinceScan() && !"STATUS_ERROR".equals(preferences.getStatus()))
    		preferences.setStatus("STATUS_WARNING");
    	
    	changeStatusLayout();
    	// Cleared only after drawing, so the first launch shows never_scanned.
    	preferences.setFirstRun(false);
    }
    
	/**
	 * Draws the views for the stored status and records in layoutStatus which branch ran. Any
	 * value other than STATUS_OK or STATUS_WARNING is drawn and recorded as STATUS_ERROR.
	 */
	private void changeStatusLayout() {
		String st = preferences.getStatus();
		mainLayout.setBackgroundColor(Color.TRANSPARENT);
		Resources res = getResources();
		if(st.equals("STATUS_OK")) {
			mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_normal));
			ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_ok));
			ivButtonStatus.setImageDrawable(res.getDrawable(R.drawable.btn_check_hw_selector));
			tvStatus.setText(res.getString(R.string.status_ok));
			tvStatusDesc.setText(res.getString(R.string.no_threats_found));
			layoutStatus = "STATUS_OK";
		} else if(st.equals("STATUS_WARNING")) {
			mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_warning));
			ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_warning));
			ivButtonStatus.setImageDrawable(res.getDrawable(R.drawable.btn_check_hw_selector_warning));
			tvStatus.setText(res.getString(R.string.status_warning));
            // The first-run text wins over the stale-scan text; if neither flag holds, the
            // description keeps the text it already had.
            if(preferences.getFirstRun()) {
                tvStatusDesc.setText(res.getString(R.string.never_scanned));
            } else if (preferences.getLongTimeSinceScan()) {
			    tvStatusDesc.setText(res.getString(R.string.long_time_since_last_scan));
			}
			layoutStatus = "STATUS_WARNING";
		} else {
			mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_error));
			ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_threat));
			ivButtonStatus.setImageDrawable(res.getDrawable(R.drawable.btn_check_hw_selector_error));
			tvStatus.setText(res.getString(R.string.status_threat));
			tvStatusDesc.setText(res.getString(R.string.status_threats_found));
			layoutStatus = "STATUS_ERROR";
		}
	}
	
	/**
	 * Redraws only when the stored status differs from layoutStatus, and records it there. It uses
	 * the same three branches as changeStatusLayout.
	 */
	private void refreshStatusLayout() {
		String st = preferences.getStatus();
		if(!layoutStatus.equals(st)) {
			mainLayout.setBackgroundColor(Color.TRANSPARENT);
			Resources res = getResources();
			if(st.equals("STATUS_OK")) {
				mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_normal));
				ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_ok));
				ivButtonStatus.setImageDrawable(res.getDrawable(R.drawable.btn_check_hw_selector));
				tvStatus.setText(res.getString(R.string.status_ok));
				tvStatusDesc.setText(res.getString(R.string.no_threats_found));
			} else if(st.equals("STATUS_WARNING")) {
				mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_warning));
				ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_warning));
				ivButtonStatus.setImageDrawable(res.getDrawable(R.drawable.btn_check_hw_selector_warning));
				tvStatus.setText(res.getString(R.string.status_warning));
                if(preferences.getFirstRun()) {
                    tvStatusDesc.setText(res.getString(R.string.never_scanned));
                } else if (preferences.getLongTimeSinceScan()) {
                    tvStatusDesc.setText(res.getString(R.string.long_time_since_last_scan));
                }
			} else {
				mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_error));
				ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_threat));
				ivButtonStatus.setImageDrawable(res.getDrawable(R.drawable.btn_check_hw_selector_error));
				tvStatus.setText(res.getString(R.string.status_threat));
				tvStatusDesc.setText(res.getString(R.string.status_threats_found));
			}
			// Stores the raw stored value, while changeStatusLayout records STATUS_ERROR for any
			// unrecognized status.
			layoutStatus = st;
		}
	}
	
    private void initButtons() {
        LinearLayout btnCheckDevice = (LinearLayout) findViewById(R.id.btn_check_device);
        btnCheckDevice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before starting ScanActivity, so a second tap before onResume does nothing.
                if(!isScanClicked) {
                    isScanClicked = true;
                    MetricsUtility.setActivityJump(true, MainActivity.this);
                    Intent nextScreen = new Intent(MainActivity.this, ScanActivity.class);
                    startActivity(nextScreen);
                }
            }
        });


        // Same view as ivButtonStatus, so the scale animation runs on the image whose drawable the
        // status methods swap.
        ivScanBtn = (ImageView) findViewById(R.id.img_check);
        zoomInOut = AnimationUtils.loadAnimation(this, R.anim.scale_up_down);
        ivScanBtn.startAnimation(zoomInOut);

        ivMenu = (ImageView) findViewById(R.id.iv_menu);
        ivMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the options menu built in onCreateOptionsMenu, so both handlers in
                // onOptionsItemSelected are reachable from this icon.
                openOptionsMenu();
            }
        });



    }
    
    /**
     * Creates a new tracker for the configured id on each call and sends one app-view hit named
     * Main screen.
     */
    private void configureAnalytics() {
   	 GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        Tracker t = analytics.newTracker(getString(R.string.analytics_tracking_id));
        t.setScreenName("Main screen");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

}
