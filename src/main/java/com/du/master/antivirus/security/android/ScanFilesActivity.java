/*
 * Drives a scan screen in a fixed order: onCreate initialises the engine, binds the service, sets
 * up ads and views, then scanFiles starts a fast scan with the activity itself as listener. The
 * engine's callbacks at the bottom update the text views, and ScanFinished, ScanStop and onCrash
 * stop the progress wheel and clear scanIsRunning. That flag stops a second scan from starting
 * while one is in progress. The service connection fills mMessenger asynchronously, so request
 * only reaches the service after onServiceConnected. Messages coming back are routed by their what
 * code to the four listener fields, which the setters and scanFiles replace.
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
import com.du.master.antivirus.security.android.adapter.AppsListItem;
import com.du.master.antivirus.security.android.helper.ProgressWheel;
import com.du.master.antivirus.security.android.metrics.MetricsUtility;
import com.du.master.antivirus.security.android.preferences.AppPrefs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ralvimex.demo.service.RalviMexService;
import com.ralvimex.demo.utils.LogUtil;
import com.ralvimex.demo.widget.UpdateProgressCallBack;

import java.util.ArrayList;

/**
 * Screen that starts a fast scan through AVLEngine as soon as it opens and shows its progress. It
 * also binds RalviMexService and passes that service's status messages, received on mMessengerB, to
 * whichever listeners are registered.
 */
public class ScanFilesActivity extends Activity implements AVLScanListener{
	/**
	 * Target of scan messages arriving from the service; scanFiles points it at this activity, so
	 * service scan events then reach the same callbacks as the engine's.
	 */
	AVLScanListener mAVLScanListener;
	AVLUpdateCheckCallBack mAVLUpdateCheckCallBack;
	AVLUpdateCallback mAVLUpdateCallback;
	UpdateProgressCallBack mUpdateProgressCallBack;
	ScanActivity mScanActivity;
	/**
	 * False while the service is connected and true after it disconnects; it starts false before
	 * any connection.
	 */
	boolean isStop;
	/**
	 * Time of the last touch in milliseconds, handed to the metrics on pause; it stays 0 if the
	 * user never interacted.
	 */
	long userInteractionTime = 0L;
	
	/**
	 * Request codes for request(); onDestroy sends KILL, and the others are codes a caller can
	 * pass in the same way.
	 */
	public static final int KILL = 6;
	public static final int STOP_SCAN = 3;
	public static final int CHECK_UPDATE = 4;
	Messenger mMessenger;
	public static final int UPDATE = 5;
	public static final int FAST_SCAN = 1;
	public static final int DEEP_SCAN = 2;
	
	public static String EXTRA_BLACK_APPS_LIST = "AV_BLACK_APPS_LIST";
	public static String EXTRA_APPS_CACHE = "AV_APPS_CACHE";
	
	private TextView tvStatusDesc;
	private LinearLayout mainLayout;
	private ImageView ivStatus;
	private TextView tvStatus;
	private ProgressWheel progressWheel;
	private ArrayList<AppsListItem> appsList;
	private TextView tvScanElement;
	private TextView tvScannedOf;
	private TextView tvThreats;
	/**
	 * True from scanFiles until the engine reports finish, stop or crash; both scan triggers check
	 * it first.
	 */
	private boolean  scanIsRunning;
	private AppPrefs preferences;
	/**
	 * Only the constructor zeroes it, so it keeps counting across every scan run by the same
	 * activity instance.
	 */
	private int appcounter;//协助实现进度
	private InterstitialAd interstitialAds;
	
	/**
	 * Runs before onCreate, so the flag and counter are in a known state when onCreate tests
	 * scanIsRunning.
	 */
	public ScanFilesActivity() {
		scanIsRunning = false;
		appcounter = 0;
		appsList = new ArrayList<>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		//Init AVLEngine
		AVLEngine.Init(this);
		Log.d("AVL", "Avl Engine Init");
		//Start and bind service RalviMexService
		Intent intent = new Intent(this,RalviMexService.class);
		// Binding is asynchronous; mMessenger stays null until onServiceConnected runs later on
		// the main thread.
		bindService(intent,mServiceConnection,BIND_AUTO_CREATE);

		Log.d("AVL", "ScanFilesActivity");
		
		MetricsUtility.onCreateMetrics(this);
		setContentView(R.layout.activity_scanfiles);
		// Must be set before initLayout, which reads and may rewrite the stored status.
		preferences = AppPrefs.getInstance(this);

		initBannerAds();
		initInterstitialAds();
		// initLayout must run before scanFiles, which writes to tvScannedOf and spins
		// progressWheel.
		initLayout();
		
		// A new instance has scanIsRunning false, so opening the screen starts a scan at once.
		if (!scanIsRunning) {
			scanFiles();
		}
	}
    
    /**
     * Sends through mMessenger, so nothing is sent before the service is connected.
     */
    public void request(int what){
    	mServiceConnection.request(what);
    	Log.d("AVL", "Send request");
    }
    
    /**
     * Each setter replaces the single stored listener of its kind; a later call drops the earlier
     * listener.
     */
    public void setScanListener(AVLScanListener listener){
    	this.mAVLScanListener = listener;
    	Log.d("AVL", "setScanListener");
    }
    
    public void setCheckUpdateListener(AVLUpdateCheckCallBack listener){
    	this.mAVLUpdateCheckCallBack=listener;
    	Log.d("AVL", "Set CheckUpdateListener");
    }
    
    public void setUpdateListener(AVLUpdateCallback listener){
    	this.mAVLUpdateCallback=listener;
    	Log.d("AVL", "SetUpdateListener");
    }
    
    public void setUpdateProgressListener(UpdateProgressCallBack listener){
    	this.mUpdateProgressCallBack = listener;
    	Log.d("AVL", "setUpdateProgressListener");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // KILL is sent before unbinding, while mMessenger still reaches the service, if it connected.
        request(KILL);
        unbindService(mServiceConnection);
        Log.d("AVL", "onDestroy mServiceConnection");
    }
    
    MyServiceConnection mServiceConnection=new MyServiceConnection();
    /**
     * Receives the bind result and keeps the messenger that request() sends through.
     */
    class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.log("Service Disconnect");
            Log.d("AVL", "Service Disconnect");
            isStop = true;
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            LogUtil.log("Service connection");
            Log.d("AVL", "onService connection");
            isStop = false;
            // Wraps the service binder; every later request goes through this messenger.
            mMessenger = new Messenger(binder);
            // A SCANSTART message with replyTo set hands mMessengerB to the service. Without it
            // the service has no channel for sending status back.
            Message message = Message.obtain();
            message.what = RalviMexService.SCANSTART;
            message.replyTo = mMessengerB;
            try { 
                mMessenger.send(message);
                Log.d("AVL", "onService connection: Send messager");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        /**
         * The message carries only the what code, with no arguments or reply channel; a
         * RemoteException is printed and not passed to the caller.
         */
        public void request(int what){
            if (mMessenger == null) {
                return;
            }
            Message message = Message.obtain();
            message.what = what;
            try {
                mMessenger.send(message);
                Log.d("AVL", "Request mMessenger");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    
    
    //Receives the service's status messages and forwards them to the callbacks
    public Messenger mMessengerB=new Messenger(new Handler(){
        // The Handler is created during field initialisation on the main thread, so these listener
        // calls run there and may touch views.
        @Override
        public void handleMessage(Message msg) {
        	Log.d("AVL", "mMessengerB handleMessage: "+msg.what);
            LogUtil.log("MSG:Process returns information:" + msg.what);
            // Cases SCANSINGLEING, SCANSINGLEEND, UPDATECHECKEND and UPDATEEND cast msg.obj to a
            // Bundle and read the keys shown, but only when the matching listener is set.
            switch (msg.what) {
            // Codes missing from this switch are only logged.
            case RalviMexService.ONCRASH:
            	if(mAVLScanListener!=null){
                	mAVLScanListener.onCrash();
                }
            	Log.d("AVL", "RalviMex.ONCRASH");
                break;
            case RalviMexService.SCANSTART:
            	if(mAVLScanListener!=null){
            		mAVLScanListener.ScanStart();
            	}
            	Log.d("AVL", "RalviMex.SCANSTART");
            	break;
            case RalviMexService.SCANCOUNT:
            	if(mAVLScanListener!=null){
            		// arg1 holds the item count, passed unchanged to the listener.
            		mAVLScanListener.ScanCount(msg.arg1);
            	}
            	Log.d("AVL", "RalviMex.OSCANCOUNT"+msg.arg1);
            	break;
            case RalviMexService.SCANSINGLEING:
            	if(mAVLScanListener!=null){
            		String singleing = ((Bundle)msg.obj).getString("ScanSingleIng");
            		mAVLScanListener.ScanSingleIng(singleing);
            		Log.d("AVL", "RalviMex.SCANSINGLEING"+singleing);
            	}
            	break;
            case RalviMexService.SCANSINGLEEND:
            	if(mAVLScanListener!=null){
            		Bundle bd = (Bundle) msg.obj;
                	String name=bd.getString("ScanSingleEnd_1");
                	String aveName=bd.getString("ScanSingleEnd_2");
                	int type=bd.getInt("ScanSingleEnd_num");
            			// The listener receives the danger number first, then the item name and
            			// the virus name from the Bundle.
            			mAVLScanListener.ScanSingleEnd(type,name, aveName);
            			Log.d("AVL", "RalviMex.SCANSINGLEEND"+name+aveName);
            	}
            	break;
            case RalviMexService.SCANSTOP:
            	if(mAVLScanListener!=null){
            		mAVLScanListener.ScanStop();
            	}
            	Log.d("AVL", "RalviMex.SCANSTOP");
            	break;
            case RalviMexService.SCANFINISHED:
            	if(mAVLScanListener!=null){
            		mAVLScanListener.ScanFinished();
            	}
            	Log.d("AVL", "RalviMex.SCANFINISHED");
            	break;
            	
            	//Update
            case RalviMexService.UPDATECHECKSTART:
            	if(mAVLUpdateCheckCallBack!=null){
            		mAVLUpdateCheckCallBack.UpdateCheckStart();
            	}
            	Log.d("AVL", "RalviMex.UPDATECHECKSTART");
            	break;
            case RalviMexService.UPDATECHECKEND:
            	if(mAVLUpdateCheckCallBack!=null){
            		String end=((Bundle)msg.obj).getString("UpdateCheckEnd");
            		mAVLUpdateCheckCallBack.UpdateCheckEnd(end);
            		Log.d("AVL", "RalviMex.UPDATECHECKEND"+end);
            	}
            	break;
            case RalviMexService.UPDATESTART:
            	if(mAVLUpdateCallback!=null){
            		mAVLUpdateCallback.UpdateStart();
            	}
            	Log.d("AVL", "RalviMex.UPDATESTART");
            	break;
            case RalviMexService.UPDATEEND:
            	if(mAVLUpdateCallback!=null){
            		int end=((Bundle)msg.obj).getInt("UpdateEnd");
            		mAVLUpdateCallback.UpdateEnd(end);
            		Log.d("AVL", "RalviMex.UPDATEEND"+end);
            	}
            	break;
            	
            case RalviMexService.UPDATEPROGRESS:
            	if(mUpdateProgressCallBack!=null){
            		// arg1 holds the update progress value.
            		mUpdateProgressCallBack.Progress(msg.arg1);
            	}
            	Log.d("AVL", "RalviMex.ONCRASH");
            	break;
            }
        }
    });
    
    
    
    
    
    @Override
	public void onUserInteraction() {
		// Stores a wall-clock timestamp on every touch, key or trackball event.
		userInteractionTime = System.currentTimeMillis();
		super.onUserInteraction();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Reports the pause together with the last interaction time recorded above.
		MetricsUtility.onPauseMetrics(this, userInteractionTime);
	}

	@Override
	public void onResume() {
		super.onResume();
		MetricsUtility.onResumeMetrics(this);
	}
	
	@Override
	public void onBackPressed() {
		MetricsUtility.onBackPressedMetrics(this);
		super.onBackPressed();
	}
	
	private void initBannerAds() {
		AdView adView = (AdView) findViewById(R.id.scan_adView);

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);

		adView.setAdListener(new AdListener() {
			public void onAdLeftApplication() {
				MetricsUtility.onLeftAplicationBannerAd(ScanFilesActivity.this);
			}
		});
	}

	
	
	private void initLayout() {
		mainLayout = (LinearLayout) findViewById(R.id.scan_layout);
		
		ivStatus = (ImageView) findViewById(R.id.iv_status);
		tvStatus = (TextView) findViewById(R.id.tv_status_title);
		tvStatusDesc = (TextView) findViewById(R.id.tv_status_desc);

		// A long gap since the last scan downgrades the status to warning, but an error status is
		// kept, so a screen showing threats stays red.
		if (preferences.getLongTimeSinceScan() && !"STATUS_ERROR".equals(preferences.getStatus())) {
			preferences.setStatus("STATUS_WARNING");
		}

		// Applied after the possible status change above, so the screen reflects the downgraded
		// status.
		changeStatusLayout();

		progressWheel = (ProgressWheel) findViewById(R.id.pw_spinner);
		progressWheel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap while a scan runs does nothing; after finish, stop or crash it starts a
				// new scan.
				if (!scanIsRunning) {
					scanFiles();
				}
			}
		});

		tvScanElement = (TextView) findViewById(R.id.tv_scanelement);
		tvScannedOf = (TextView) findViewById(R.id.tv_appsscannedof);
		tvThreats = (TextView) findViewById(R.id.tv_threats);


		// Clears the scan texts so no result from an earlier run is shown before callbacks arrive.
		tvScanElement.setText("");
		tvScannedOf.setText("");
		tvThreats.setText("");
		
		
	}

	
	/**
	 * AvlOutput stays 0 here, and counter counts scanFiles calls: a second scan shows "FastScan: 0
	 * counter2".
	 */
	int AvlOutput=0;
	int counter=0;
	private void scanFiles(){
		scanIsRunning = true;
		// Makes this activity the scan listener both for the engine call below and for scan
		// messages routed through mMessengerB.
		mAVLScanListener = this;
		
		// The scan runs on the engine side; progress returns through the AVLScanListener methods
		// of this class.
		AVLEngine.FastScan(this, mAVLScanListener);
		Log.d("AVL", "Start ScanStart");
		counter++;
		
		Log.d("AVL", "FastScan: " + AvlOutput+" counter"+counter);
		// This text is temporary: the first ScanCount or ScanSingleIng callback overwrites it.
		tvScannedOf.setText("FastScan: " +  AvlOutput+" counter"+counter);
		
		// The wheel spins until ScanFinished, ScanStop or onCrash stops it.
		progressWheel.spin();
	}

	
	
	
	/**
	 * Maps the stored status to background, icon and texts: "STATUS_OK", "STATUS_WARNING", and any
	 * other string treated as threats found.
	 */
	private void changeStatusLayout() {
		String st = preferences.getStatus();
		mainLayout.setBackgroundColor(Color.TRANSPARENT);
		Resources res = getResources();
		if (st.equals("STATUS_OK")) {
			mainLayout.setBackgroundDrawable(res
					.getDrawable(R.drawable.bg_normal));
	
			ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_ok));
			tvStatus.setText(res.getString(R.string.status_ok));
			tvStatusDesc.setText(res.getString(R.string.no_threats_found));
		} else if (st.equals("STATUS_WARNING")) {
			mainLayout.setBackgroundDrawable(res
					.getDrawable(R.drawable.bg_warning));
			
			
			ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_warning));
			tvStatus.setText(res.getString(R.string.status_warning));
			// First run takes priority over the long-gap text; if neither holds, the description
			// keeps its previous text.
			if (preferences.getFirstRun()) {
				tvStatusDesc.setText(res.getString(R.string.never_scanned));
			} else if(preferences.getLongTimeSinceScan()){
				tvStatusDesc.setText(res.getString(R.string.long_time_since_last_scan));
			}
		} else {
			mainLayout.setBackgroundDrawable(res
					.getDrawable(R.drawable.bg_error));
			ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_threat));
			tvStatus.setText(res.getString(R.string.status_threat));
			tvStatusDesc.setText(res.getString(R.string.status_threats_found));
			
		}
	}

	private void initInterstitialAds() {
		interstitialAds = new InterstitialAd(this);
		// The ad unit id comes from string resources.
		interstitialAds.setAdUnitId(getString(R.string.admob_interstitial_id));
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		// Emulator and the listed device receive test ads instead of live ones.
		adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		adRequestBuilder.addTestDevice("BF1AAC523B45F7616AE099865B369F85");
		AdRequest adr = adRequestBuilder.build();

		// The load is recorded in metrics before the request is sent.
		MetricsUtility.onLoadInterstitialAd(this);
		interstitialAds.loadAd(adr);

		interstitialAds.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdClosed() {
				MetricsUtility.onCloseInterstitialAd(ScanFilesActivity.this);
			}

			@Override
			public void onAdLeftApplication() {
				MetricsUtility.onLeftAplicationInterstitialAd(ScanFilesActivity.this);
			}
		});
	}
	

	//RalviMex_SDK callback method
	@Override
	public void ScanCount(int count) {
		Log.d("AVL", "ScanCount");
		// count is the total to scan. With appcounter 3 and count 40 the text reads "3 / 40".
		tvScannedOf.setText(String.valueOf(appcounter) + " / "+count);
	}
	
	@Override
	public void ScanFinished() {
		Log.d("AVL", "ScanFinished");
		// Clearing the flag lets a wheel tap start another scan.
		tvScanElement.setText("Scan end");	
		scanIsRunning = false;
		progressWheel.stopSpinning();
	}
	@Override
	public void ScanSingleEnd(int dangerLevel, String name, String virusName) {
		Log.d("AVL", "ScanCount");
		// Shows the item just finished; danger level and virus name are not displayed.
		tvScanElement.setText(name+"：The scan is complete");
	}
	@Override
	public void ScanSingleIng(String name) {
		Log.d("AVL", "ScanSingleIng");
		// Shares tvScannedOf with ScanCount, so the view shows whichever callback came last.
		tvScannedOf.setText("Scanning Apps："+name);
	}
	@Override
	public void ScanSingleIngEX(String name, String virusName) {
		Log.d("AVL", "ScanSingleIngEX");
		// One increment per item reported here; ScanCount reads the running total for its "x /
		// total" text.
		appcounter++;
	}
	@Override
	public void ScanStart() {
		Log.d("AVL", "ScanStart");
		tvScanElement.setText("Scanning starts");
	}
	@Override
	public void ScanStop() {
		Log.d("AVL", "ScanStop");
		tvScanElement.setText("Scanning stops");
		// A stopped scan ends the same way as a finished one, so the wheel becomes tappable again.
		scanIsRunning = false;
		progressWheel.stopSpinning();
	}
	@Override
	public void onCrash() {
		Log.d("AVL", "onCrash");
		// Tells the user the scan failed and asks for a new scan, which a tap on the wheel starts.
		Toast.makeText(this, "Scan abnormal，Please re-scan", Toast.LENGTH_SHORT).show();
		scanIsRunning = false;
		progressWheel.stopSpinning();
	}
}
