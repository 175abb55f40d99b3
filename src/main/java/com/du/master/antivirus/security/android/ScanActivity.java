/*
 * Runs an antivirus scan screen that starts two scans at once, with this activity as the listener
 * for both. One is a cache scan through CacheManager, reported through the OnActionListener
 * callbacks. The other is an engine fast scan through AVLEngine, reported through the
 * AVLScanListener callbacks. Per-app engine callbacks drive the counters and the circular meter,
 * while the cache callbacks supply the cache size, the saved status and the app list. The two
 * completion paths meet at jumpToResultsActivity, guarded by scanIsRunning, engineScanFinished and
 * whether the interstitial ad has loaded. The activity also binds RalviMexService and relays its
 * Messenger replies to whichever listeners were registered through the setter methods.
 */
package com.du.master.antivirus.security.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avl.engine.AVLEngine;
import com.avl.engine.AVLScanListener;
import com.avl.engine.AVLUpdateCallback;
import com.avl.engine.AVLUpdateCheckCallBack;
import com.db.circularcounter.CircularCounter;
import com.du.master.antivirus.security.android.adapter.AppsListItem;
import com.du.master.antivirus.security.android.helper.CacheManager;
import com.du.master.antivirus.security.android.metrics.MetricsUtility;
import com.du.master.antivirus.security.android.preferences.AppPrefs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ralvimex.demo.service.RalviMexService;
import com.ralvimex.demo.widget.UpdateProgressCallBack;

import java.util.ArrayList;

/**
 * Receives both scans' callbacks itself; the engine's are registered in onCreate through
 * FastScan(this, this), and the cache manager's in initAppsScan.
 */
public class ScanActivity extends Activity implements CacheManager.OnActionListener,AVLScanListener {
	// Constants
		public static String EXTRA_BLACK_APPS_LIST = "AV_BLACK_APPS_LIST";
		/**
		 * Long extra holding the cache size in bytes from the cache scan; EXTRA_BLACK_APPS_LIST
		 * carries only the apps whose getIsBlackListedApp() is true.
		 */
		public static String EXTRA_APPS_CACHE = "AV_APPS_CACHE";
	/**
	 * Request codes sent to RalviMexService as Message.what through request().
	 */
	public static final int FAST_SCAN = 1;
	public static final int DEEP_SCAN = 2;
	public static final int STOP_SCAN = 3;
	public static final int CHECK_UPDATE = 4;
	public static final int UPDATE = 5;
	/**
	 * KILL is sent from onDestroy just before unbinding.
	 */
	public static final int KILL = 6;

	// Engine
	AVLUpdateCallback mAVLUpdateCallback;
	/**
	 * Targets for mMessengerB's dispatch; each is assigned only through its setter below and may
	 * stay null, in which case the matching message is only logged.
	 */
	AVLScanListener mAVLScanListener;
	AVLUpdateCheckCallBack mAVLUpdateCheckCallBack;
	UpdateProgressCallBack mUpdateProgressCallBack;
	
	// Engine related Data
	private CacheManager cacheManager = null;
	private ArrayList<AppsListItem> appsList = new ArrayList<AppsListItem>();
	/**
	 * Cache size in bytes saved by onScanCompleted, so that ScanFinished and onAdClosed can later
	 * open the results with it.
	 */
	private long mCacheCount;
	
	/**
	 * True from onScanStarted until onScanCompleted; it stops a second cache scan from starting
	 * and tells ScanFinished whether the cache scan is still going.
	 */
	private boolean scanIsRunning = false;
	// The results open once both the cache scan and the engine scan have ended.
	private boolean engineScanFinished = false;

	// Design
	private CircularCounter meter;
	private LinearLayout mainLayout;
	private String[] colors;
	private ImageView ivStatus;
	private TextView tvStatus, tvStatusDesc, tvScannedOf, tvCacheTotal, tvScanElement, tvThreats;

	private AppPrefs preferences;

	// AdMob
	
	private InterstitialAd interstitialAds;
	Messenger mMessenger;
	 MyServiceConnection mServiceConnection = new MyServiceConnection();
	 /**
	  * Set true by onServiceDisconnected and back to false on each new connection.
	  */
	 boolean isStop;
	 /**
	  * Engine scan counters: appcounter counts ScanSingleIng calls, totalappcounter holds the
	  * total from ScanCount, and riskyapps counts ScanSingleEnd results with a nonzero danger
	  * level. This class never resets them, so they start from zero once per activity instance.
	  */
	 private int appcounter=0;
	 private int totalappcounter=0;
	 private int riskyapps=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AVLEngine.Init(this);
		Log.d("AVL","Avl Engine Init");
		// Binding is asynchronous: mMessenger stays null until onServiceConnected runs, so any
		// request made before then is dropped without an error.
		bindService(new Intent(this,RalviMexService.class),mServiceConnection, BIND_AUTO_CREATE);
		Log.d("AVL","ScanActivity");
		Log.d("AVL","Request a FAST SCAN");
		// The engine reports straight to this activity's AVLScanListener methods, not through the
		// service's Messenger.
		AVLEngine.FastScan(this, this);
		// Metrics
		MetricsUtility.onCreateMetrics(this);

		// Set content view
		setContentView(R.layout.activity_scan);

		// Get an instance for managing the preferences
		preferences = AppPrefs.getInstance(this);

		// Initialize ads
		initBannerAds();
		initInterstitialAds();

		// Initialize the content of the activity
		initLayout();

		// Scan packages
		if (!scanIsRunning) {
			initAppsScan();
		}
	}

	/**
	 * Time of the last touch or key event in milliseconds, handed to the pause metrics; it stays 0
	 * if the user never interacted.
	 */
	long userInteractionTime=0L;
	@Override
    public void onUserInteraction() {
        userInteractionTime=System.currentTimeMillis();
        super.onUserInteraction();
    }
	/**
	 * Thin wrapper so callers can pass one of the request codes above; sending fails quietly while
	 * the service is not connected.
	 */
	public void request(int what){
		mServiceConnection.request(what);
		Log.d("AVL","mServiceConnection request "+ what);
	}
	
	public void setScanListener(AVLScanListener listener){
		mAVLScanListener = listener;
		Log.d("AVL","mAVLScanListener");
	}
	
	public void setCheckUpdateListener(AVLUpdateCheckCallBack listener){
		mAVLUpdateCheckCallBack=listener;
		Log.d("AVL","mAVLUpdateCheckCallBack");
	}
	
	public void setUpdateListener(AVLUpdateCallback listener){
		
		mAVLUpdateCallback=listener;
		Log.d("AVL","mAVLUpdateCallback");
	}
	
	public void setUpdateProgressListener(UpdateProgressCallBack listener){
		
		mUpdateProgressCallBack=listener;
		Log.d("AVL","mUpdateProgressCallBack");
	}
	 
	class MyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d("AVL","Service Disconnect");
			isStop=true;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Log.d("AVL","Service connection");
			isStop=false;
			// Wraps the service's binder so later requests reuse the same Messenger until the next
			// connection replaces it.
			mMessenger = new Messenger(binder);
			Message m = Message.obtain();
			// The first message on every new connection, sent before any request code. It hands
			// mMessengerB to the service as the channel for sending status back.
			m.what = RalviMexService.SCANSTART;
			m.replyTo = mMessengerB;
			try {
				mMessenger.send(m);
				Log.d("AVL","mMessenger"+ m);
				
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.d("AVL","mMessenger catch");
			}
		}

		public void request(int what) {
			Log.d("AVL","request ");
			// The service may not be connected yet
			if (mMessenger == null) {
				return;
			}
			Message m = Message.obtain();
			m.what = what;
			try {
				mMessenger.send(m);
				Log.d("AVL","mMessenger "+ m);
				
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.d("AVL","mMessenger catch");
			}
		}
		
	}

	/**
	 * Message process from RalviMexService
	 */
	public Messenger mMessengerB = new Messenger(new Handler() { 

		// Runs on the thread that created the activity, the main thread, so listener calls made
		// here may touch views. The Bundle keys must match the service's names exactly. With no
		// listener set, a message is only logged.
		public void handleMessage(Message msg) {
			Log.d("AVL","MSG:Process returns information:"+msg.what);
			Bundle b;
			switch (msg.what) {
			case RalviMexService.SCANSTART:
				if (mAVLScanListener != null) {
					mAVLScanListener.ScanStart();
				
				}
				Log.d("AVL","mAVLScanListener.ScanStart");
				break;
			case RalviMexService.SCANCOUNT:
				if (mAVLScanListener != null) {
					mAVLScanListener.ScanCount(msg.arg1);
					
				}
				Log.d("AVL","mAVLScanListener.ScanCount(msg.arg1) "+msg.arg1);
				break;
			case RalviMexService.SCANSINGLEING:
				if (mAVLScanListener != null) {
					// The Bundle is read only inside the listener check, so these messages need
					// obj set only when a listener is registered.
					b = (Bundle) msg.obj;
					String s = b.getString("ScanSingleIng");
					mAVLScanListener.ScanSingleIng(s);
					
					
					Log.d("AVL","mAVLScanListener.ScanSingleIng(s) "+s);
				}
				break;
			case RalviMexService.SCANSINGLEEND:
				if (mAVLScanListener != null) {
					b = (Bundle) msg.obj;
					String s1 = b.getString("ScanSingleEnd_1");
					String s2 = b.getString("ScanSingleEnd_2");
					// getInt returns 0 when the key is absent, which this activity's ScanSingleEnd
					// treats as not risky.
					int num = b.getInt("ScanSingleEnd_num");
					mAVLScanListener.ScanSingleEnd(num, s1, s2);
					Log.d("AVL","mAVLScanListener.ScanSingleEnd(num, s1, s2) "+s1 + s2);
				}
				break;
			case RalviMexService.SCANSTOP:
				if (mAVLScanListener != null) {
					mAVLScanListener.ScanStop();    
				}
				Log.d("AVL","mAVLScanListener.ScanStop()");
				break;
			case RalviMexService.SCANFINISHED:
				if (mAVLScanListener != null) {
					mAVLScanListener.ScanFinished();    
				}
				Log.d("AVL","mAVLScanListener.ScanFinished()");
				break;
			case RalviMexService.UPDATECHECKSTART:
				if (mAVLUpdateCheckCallBack!= null) {
					mAVLUpdateCheckCallBack.UpdateCheckStart();     
				}
				Log.d("AVL","mAVLUpdateCheckCallBack.UpdateCheckStart()");
				break;
			case RalviMexService.UPDATECHECKEND:
				if (mAVLUpdateCheckCallBack!= null) {
					b = (Bundle) msg.obj;
					String s1 = b.getString("UpdateCheckEnd");
					mAVLUpdateCheckCallBack.UpdateCheckEnd(s1);       
					Log.d("AVL","mAVLUpdateCheckCallBack.UpdateCheckEnd(s1) "+s1);
				}
				break;
			case RalviMexService.UPDATESTART:
				if (mAVLUpdateCallback!= null) {
					mAVLUpdateCallback.UpdateStart();        
				}
				Log.d("AVL","mAVLUpdateCallback.UpdateStart()");
				break;
			case RalviMexService.UPDATEEND:
				if (mAVLUpdateCallback!= null) {
					b = (Bundle) msg.obj;
					int s1 = b.getInt("UpdateEnd");
					mAVLUpdateCallback.UpdateEnd(s1);          
					Log.d("AVL","mAVLUpdateCallback.UpdateEnd(s1) "+s1);
				}
				break;
			case RalviMexService.UPDATEPROGRESS:
				if (mUpdateProgressCallBack!= null) {
					mUpdateProgressCallBack.Progress(msg.arg1);          
				}
				Log.d("AVL","mUpdateProgressCallBack.Progress(msg.arg1) "+msg.arg1);
				break;
			case RalviMexService.ONCRASH:
				if (mAVLScanListener!= null) {
					mAVLScanListener.onCrash();        
				}
				Log.d("AVL","mAVLScanListener.onCrash");
				break;
			default:
				break;
			}
		}
	});
	
	/**
	 * killservice
	 */
	public void onDestroy() {
		super.onDestroy();
		 // KILL must go out before unbinding because it travels through mMessenger; if the service
		 // never connected, it is dropped.
		 request(KILL);
		unbindService(mServiceConnection);
		Log.d("AVL","unbindService(mServiceConnection)");
	}

	@Override
	public void onPause() {
		super.onPause();
		// metrics
		MetricsUtility.onPauseMetrics(this, this.userInteractionTime);
	}

	@Override
	public void onResume() {
		super.onResume();
		// metrics
		MetricsUtility.onResumeMetrics(this);
	}

	@Override
	public void onBackPressed() {
		// Metrics
		MetricsUtility.onBackPressedMetrics(this);

		// Call onBackPressed.
		super.onBackPressed();
	}
	
	/**
	 * Loads the banner ad
	 */
	private void initBannerAds() {
	    //adMobView
	    AdView adMobView = (AdView)findViewById(R.id.scan_adView);
	    
	    //adMobView - AdRequest
	    AdRequest adMobRequest
	    = new AdRequest.Builder()
	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    .addTestDevice("BF1AAC523B45F7616AE099865B369F85")
	    .build();

	    // The listener is attached after loadAd; it only records metrics when the banner sends the
	    // user out of the app.
	    adMobView.loadAd(adMobRequest);
	    
	    //adMobView - Listener
	    adMobView.setAdListener(new AdListener(){
	     public void onAdLeftApplication(){
	    	MetricsUtility.onLeftAplicationBannerAd(ScanActivity.this);
	     }
	    });
	}
	
	/**
	 * Initalize the layout
	 */
	private void initLayout() {

		mainLayout = (LinearLayout) findViewById(R.id.scan_layout);

		ivStatus = (ImageView) findViewById(R.id.iv_status);

		tvStatus = (TextView) findViewById(R.id.tv_status_title);
		tvStatusDesc = (TextView) findViewById(R.id.tv_status_desc);

		// Status
		if ((preferences.getLongTimeSinceScan() && !"STATUS_ERROR".equals(preferences.getStatus()))) {
			// If a long time has passed since the last scan, and also the
			// device is not infected, the status changes to warning
			preferences.setStatus("STATUS_WARNING");
		}
		// Drawn after the possible downgrade above, so an old OK result shows as a warning, while
		// STATUS_ERROR is kept.
		changeStatusLayout();

		// Initialize the counter
		colors = getResources().getStringArray(R.array.colors);
		// The colors array must hold at least four entries: three ring colors followed by the
		// background color.
		meter = (CircularCounter) findViewById(R.id.meter);
		meter.setFirstWidth(getResources().getDimension(R.dimen.first)).setFirstColor(Color.parseColor(colors[0]));
		meter.setSecondWidth(getResources().getDimension(R.dimen.second)).setSecondColor(Color.parseColor(colors[1]));
		meter.setThirdWidth(getResources().getDimension(R.dimen.third)).setThirdColor(Color.parseColor(colors[2]));
		meter.setBackgroundColor(Color.parseColor(colors[3]));

		meter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap restarts only the cache scan; the engine scan and its counters are not
				// touched here.
				if (!scanIsRunning) {
					initAppsScan();
				}
			}
		});

		tvScanElement = (TextView) findViewById(R.id.tv_scanelement);
		tvScannedOf = (TextView) findViewById(R.id.tv_appsscannedof);
		tvCacheTotal = (TextView) findViewById(R.id.tv_appscachetotal);
		tvThreats = (TextView) findViewById(R.id.tv_threats);

		tvScanElement.setText("");
		tvScannedOf.setText("-- / --");
		tvCacheTotal.setText("--");
		tvThreats.setText("");
	}

	private void initAppsScan() {

		// Get the action listener for the cache manager
		cacheManager = CacheManager.getInstance(getPackageManager(), this);
		// The listener is set before scanCache so the start, progress and completion callbacks
		// reach this activity.
		cacheManager.setOnActionListener(this);

		// Scan apps
		cacheManager.scanCache();
	}

	private void resetProgressWheel() {
		meter.setValues(0, 0, 0);
	}

	private void updateProgressWheel(int currentProgress, int total) {
		// Example: 3 of 12 gives 0.25, rounded to 25, so the rings get 25, 50 and 75. Before the
		// total is known the rings stay at 0.
		float perc = total == 0 ? 0 : (float) currentProgress / total;
		int progressInPercent = Math.round(perc * 100);
		meter.setValues(progressInPercent, progressInPercent * 2, progressInPercent * 3);
	}

	private void changeStatusLayout() {
		String st = preferences.getStatus();
		mainLayout.setBackgroundColor(Color.TRANSPARENT);

		Resources res = getResources();

		// Any status other than OK or WARNING, including STATUS_ERROR, falls through to the threat
		// layout.
		if (st.equals("STATUS_OK")) {
			mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_normal));
			ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_ok));
			tvStatus.setText(res.getString(R.string.status_ok));
			tvStatusDesc.setText(res.getString(R.string.no_threats_found));
		} else if (st.equals("STATUS_WARNING")) {
			mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_warning));
			ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_warning));
			tvStatus.setText(res.getString(R.string.status_warning));
			// When the warning is neither a first run nor a long gap since the last scan, the
			// description keeps its previous text.
			if (preferences.getFirstRun()) {
				tvStatusDesc.setText(res.getString(R.string.never_scanned));
			} else if (preferences.getLongTimeSinceScan()) {
				tvStatusDesc.setText(res.getString(R.string.long_time_since_last_scan));
			}
		} else {
			mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_error));
			ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_threat));
			tvStatus.setText(res.getString(R.string.status_threat));
			tvStatusDesc.setText(res.getString(R.string.status_threats_found));
		}
	}

	private void jumpToResultsActivity(long cacheCount) {
		// Metrics purpose
		MetricsUtility.setActivityJump(true, this);

		Intent intent = new Intent().setClass(getBaseContext(), ScanResultsActivity.class);

		// Prepare starting intent for Scan Result Activity
		ArrayList<AppsListItem> blackApps = new ArrayList<AppsListItem>();
		// Only blacklisted apps are forwarded: for example, 40 apps with 2 blacklisted send a list
		// of 2.
		for (int i = 0; i < appsList.size(); i++) {
			AppsListItem app = appsList.get(i);
			if (app.getIsBlackListedApp()) {
				blackApps.add(app);
			}
		}

		// Start results activity
		intent.putParcelableArrayListExtra(EXTRA_BLACK_APPS_LIST, blackApps);
		intent.putExtra(EXTRA_APPS_CACHE, cacheCount);
		startActivity(intent);
		// finish() removes the scan screen, so Back from the results does not return here.
		finish();
	}

	/**
	 * Interstitial Ads - Init for post-scan
	 */
	private void initInterstitialAds() {
	    interstitialAds = new InterstitialAd(this);
	    interstitialAds.setAdUnitId(getString(R.string.admob_interstitial_id));
	    
	    // AdRequest
	    AdRequest adRequest;	    
	    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
	    
	    // AdRequest - Device setup
        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
	    adRequestBuilder.addTestDevice("BF1AAC523B45F7616AE099865B369F85");
	    
	    // AdRequest - build
	    adRequest = adRequestBuilder.build();

	    // Load Ad
		MetricsUtility.onLoadInterstitialAd(this);
	    // Loading starts at creation so the ad may be ready by the time the engine scan ends.
	    interstitialAds.loadAd(adRequest);
	    
	    // Listen for any Interstitial Ad closing events
	    interstitialAds.setAdListener(new AdListener() {
	      public void onAdLoaded() {
	    	  
	      }
	        
		  // When ScanFinished showed the ad, closing it is the path to the results, which open
		  // with whatever mCacheCount holds at that moment.
		  public void onAdClosed() {
			  MetricsUtility.onCloseInterstitialAd(ScanActivity.this);
			  jumpToResultsActivity(mCacheCount);
		  }
			
		  public void onAdLeftApplication() {
			  MetricsUtility.onLeftAplicationInterstitialAd(ScanActivity.this);
		  }
	    });
	}
	
	@Override
	public void onScanStarted(int appsCount) {
		// The scan is now running
		scanIsRunning = true;
	}

	@Override
	public void onScanProgressUpdated(int current, int max, String currentPackageName, long cacheCount,
			int detectedThreats) {
		
		// The wheel follows the engine's counters, not the current and max values the cache scan
		// passes in.
		updateProgressWheel(appcounter, totalappcounter);

		// Integer division by 1,048,576 truncates: 15,728,640 bytes shows 15 MB and turns orange,
		// while 10,485,759 bytes shows 9 MB.
		int cacheUsedInMb = (int) (cacheCount / (1024 * 1024));
		tvCacheTotal.setText(Integer.toString(cacheUsedInMb) + " MB");
		if (cacheUsedInMb > 10) {
			tvCacheTotal.setTextColor(getResources().getColor(R.color.textorangecolor));
		}

		if (detectedThreats > 0) {
			tvThreats.setTextColor(getResources().getColor(R.color.textlightredcolor));
			tvThreats.setText(Integer.toString(detectedThreats));
		}
	}

	@Override
	public void onScanCompleted(ArrayList<AppsListItem> appsList, long cacheCount, int detectedThreats) {
		// Replaces the list with the cache scan's result, which jumpToResultsActivity later
		// filters for blacklisted apps.
		this.appsList = appsList;
		tvScanElement.setText("");
		
		// Save results
		mCacheCount = cacheCount;
		
		// Status has to be updated in preferences
		if (detectedThreats > 0) {
			// The saved status follows the cache scan's threat count; engine findings counted in
			// riskyapps do not change it.
			preferences.setStatus("STATUS_ERROR");
		} else {
			preferences.setStatus("STATUS_OK");
		}
		preferences.setScanTime(System.currentTimeMillis());
		
		// Scan is done
		scanIsRunning = false;
		// Results open here only if the engine finished first and no ad is waiting; otherwise
		// ScanFinished or onAdClosed opens them.
		if (engineScanFinished && !interstitialAds.isLoaded()) {
			jumpToResultsActivity(cacheCount);
		}
	}

	@Override
	public void onCleanStarted() {
		Log.d("AVL","onCleanStarted" )	;
	}

	@Override
	public void onCleanCompleted(long cacheSize) {
		Toast.makeText(this,
				getString(R.string.cache_cleaned) + " (" + Formatter.formatShortFileSize(this, cacheSize) + ")",
				Toast.LENGTH_LONG).show();
		Log.d("AVL"," onCleanCompleted");
	}

	@Override
	public void ScanCount(int count) {
		// Pairs the apps counted so far with the new total, for example 0 / 57 when it arrives
		// before any app is scanned.
		tvScannedOf.setText( appcounter+" / "+count);
		totalappcounter=count;
		Log.d("AVL","ScanCount");
		
	}

	@Override
	public void ScanFinished() {
		
		// Show the interstitial ad if loaded
		
		Log.d("AVL","ScanFinished")	;
		engineScanFinished = true;
		// A loaded ad is shown first and the results open when it closes; otherwise they open now
		// only if the cache scan is done, and if it is not, onScanCompleted opens them.
		if(interstitialAds.isLoaded()){
			interstitialAds.show();
			MetricsUtility.onShowInterstitialAd(System.currentTimeMillis(),this);
		} else if (!scanIsRunning) {
			jumpToResultsActivity(mCacheCount);
		}
	}
	

	@Override
	public void ScanSingleEnd(int dangerLevel, String name, String virusName) {
		Log.d("AVL","ScanSingleEnd");
		// Any nonzero level counts as risky; the new count appears on screen at the next
		// ScanSingleIng call.
		if(dangerLevel!=0)
			riskyapps++;
	}

	@Override
	public void ScanSingleIng(String name) {
		// The app is counted when its scan begins, so 3 / 12 means the third of twelve apps is in
		// progress and the meter shows 25.
		appcounter++;
		tvScanElement.setText(name);
		tvScannedOf.setText( appcounter+" / "+totalappcounter);
		
		if (riskyapps > 0) {
			tvThreats.setTextColor(getResources().getColor(R.color.textlightredcolor));
			tvThreats.setText(Integer.toString(riskyapps));
		}
		
		updateProgressWheel(appcounter, totalappcounter);
		
		Log.d("AVL","ScanSingleIng Scanning apps");		
	}
	
	@Override
	public void ScanSingleIngEX(String name, String virusName) {
		Log.d("AVL","ScanSingleIngEX")	;
		
	}
	@Override
	public void ScanStart() {
		// Status text only; the counters and the meter are left as they are.
		tvScanElement.setText("Scanning starts");
		Log.d("AVL","ScanStart")	;
		
	}
	@Override
	public void ScanStop() {
		tvScanElement.setText( "Scanning stops");
		Log.d("AVL","ScanStop")	;
		
	}
	@Override
	public void onCrash() {
		Toast.makeText(this, "Scan abnormal\uff0cPlease re-scan",Toast.LENGTH_SHORT).show();
		Log.d("AVL","onCrash");
		
	}

}
