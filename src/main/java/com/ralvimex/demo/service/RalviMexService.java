/*
 * A bound Android service that lets a client drive an AVL scan and update engine through Messenger
 * messages and sends the engine's callbacks back to that client. The client binds and gets the
 * binder of a Messenger that wraps MyHandler. It then sends integer command codes, and
 * handleMessage turns each code into an engine call, passing the handler itself as listener or
 * callback. Engine callbacks build messages with the same code constants and send them to the
 * client's reply Messenger, which is captured from a SCANSTART message. While an update runs, a
 * background thread polls the engine's progress each second until UpdateEnd sets the shared stop
 * flag.
 */
package com.ralvimex.demo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.avl.engine.AVLEngine;
import com.avl.engine.AVLScanListener;
import com.avl.engine.AVLUpdateCallback;
import com.avl.engine.AVLUpdateCheckCallBack;
import com.ralvimex.demo.utils.LogUtil;

public class RalviMexService extends Service{



	/**
	 * Wraps MyHandler, and its binder is what onBind returns, so every client command arrives at
	 * that handler.
	 */
	private Messenger mMessenger;
	/**
	 * The client's reply Messenger, assigned only when a SCANSTART message arrives; every callback
	 * and the progress thread send through it.
	 */
	private Messenger cMessenger;

	/**
	 * The same codes travel both ways, but handleMessage maps incoming codes to engine actions
	 * regardless of their names; for example, SCANCOUNT starts a fast scan and SCANFINISHED starts
	 * an update.
	 */
	public static final int SCANSTART = 0;
	public static final int SCANCOUNT = 1;
	public static final int SCANSINGLEING = 2;
	public static final int SCANSINGLEEND = 3;
	public static final int SCANSTOP = 4;
	public static final int SCANFINISHED = 5;
	public static final int UPDATECHECKSTART = 6;
	public static final int UPDATECHECKEND = 7;
	public static final int UPDATESTART = 8;
	public static final int UPDATEEND = 9;
	public static final int UPDATEPROGRESS = 10;
	public static final int ONCRASH = -1;
	
	/**
	 * Stop flag for the progress thread. UpdateStart clears it and UpdateEnd sets it, on another
	 * thread than the one that reads it.
	 */
	volatile boolean  isbreak;
	/**
	 * The progress polling thread; it is reused while alive and replaced once terminated.
	 */
	Thread progress;
	@Override
	public void onCreate() {
		super.onCreate();
		// The no-argument Handler binds to the looper of the thread running onCreate, so client
		// commands are handled on that thread.
		mMessenger = new Messenger(new MyHandler());
	}
	public class MyHandler extends Handler implements AVLScanListener,
			AVLUpdateCheckCallBack, AVLUpdateCallback {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCANSTART:
				// Stores the sender's reply Messenger; no engine call is made for this code.
				cMessenger = msg.replyTo;
				
				break;

			case SCANSINGLEEND:
				LogUtil.log("Stop Scanning");
				// Engine calls take the service as their Context, and scan calls also take this
				// handler as the listener that receives results.
				AVLEngine.StopScan(RalviMexService.this);
				break;
			case SCANSINGLEING:
				LogUtil.log("Full scan");
				AVLEngine.DeepScan(RalviMexService.this, this);
				break;
			case SCANCOUNT:
				LogUtil.log("Quick Scan");
				AVLEngine.FastScan(RalviMexService.this, this);
				break;
		
			case SCANFINISHED:
				LogUtil.log("Update");
				AVLEngine.Update(this);
				break;
			case SCANSTOP:
				LogUtil.log("Check for updates");
				AVLEngine.CheckUpdate(this);
				break;
			case UPDATECHECKSTART:
				// An UPDATECHECKSTART message from the client ends the whole process.
				System.exit(0);
				break;
			default:
				break;
			}
			
		}

		@Override
		public void ScanStart() {
			LogUtil.log("ScanStart");
			// obtainMessage only supplies a pooled Message; sending it through cMessenger delivers
			// it to the client.
			Message m = this.obtainMessage();
			m.what = SCANSTART;
			try {
				cMessenger.send(m);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void ScanCount(int count) {
			LogUtil.log("ScanCount");
			Message m = this.obtainMessage();
			m.what = SCANCOUNT;
			// Counts travel in arg1, while string payloads in the callbacks below travel in a
			// Bundle set as obj.
			m.arg1 = count;
			try {
				cMessenger.send(m);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Left empty, so file-and-name events from this callback are not forwarded to the client.
		 */
		@Override
		public void ScanSingleIngEX(String filename, String virname) {
			
		}

		@Override
		public void ScanSingleIng(String filename) {
			LogUtil.log("ScanSingleIng"+filename);
			Message m = this.obtainMessage();
			m.what = SCANSINGLEING;
			Bundle bundle = new Bundle();
			bundle.putString("ScanSingleIng", filename);
			m.obj = bundle;
			try {
				cMessenger.send(m);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void ScanSingleEnd(int nvirusnum, String strpath, String strname) {
			LogUtil.log("ScanSingleEnd");
			Message m = this.obtainMessage();
			m.what = SCANSINGLEEND;
			Bundle bundle = new Bundle();
			bundle.putString("ScanSingleEnd_1", strpath);
			bundle.putString("ScanSingleEnd_2", strname);
			// These Bundle keys are what the client must read: _1 holds the path, _2 the name and
			// _num the nvirusnum value.
			bundle.putInt("ScanSingleEnd_num", nvirusnum);
			m.obj = bundle;
			try {
				cMessenger.send(m);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void ScanFinished() {
			LogUtil.log("ScanFinished");
			Message m = this.obtainMessage();
			m.what = SCANFINISHED;
			try {
				cMessenger.send(m);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void ScanStop() {
			LogUtil.log("ScanStop");
			Message m = this.obtainMessage();
			m.what = SCANSTOP;
			try {
				cMessenger.send(m);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public void onCrash() {
			Message m = this.obtainMessage();
			m.what = ONCRASH;
			try {
				cMessenger.send(m);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// After notifying the client, the service kills its own process.
			System.exit(0);
		}

		@Override
		public void UpdateCheckEnd(String newVersion) {
			LogUtil.log("UpdateCheckEnd");
			Message m = this.obtainMessage();
			m.what = UPDATECHECKEND;
			Bundle bundle = new Bundle();
			bundle.putString("UpdateCheckEnd", newVersion);
			m.obj = bundle;
			try {
				cMessenger.send(m);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void UpdateCheckStart() {
			LogUtil.log("UpdateCheckStart");
			Message m = this.obtainMessage();
			m.what = UPDATECHECKSTART;
			try {
				cMessenger.send(m);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void UpdateEnd(int result) {
			LogUtil.log("UpdateCheckStart");
			// The polling loop sees this at its next check, so one more progress message may still
			// follow.
			isbreak = true;
			Message m = this.obtainMessage();
			m.what = UPDATEEND;
			Bundle bundle = new Bundle();
			bundle.putInt("UpdateEnd", result);
			m.obj = bundle;
			try {
				cMessenger.send(m);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	

		@Override
		public void UpdateStart() {
			// Cleared before getUpdateProgress runs, so the new polling loop does not exit at
			// once.
			isbreak = false;
			LogUtil.log("UpdateCheckStart");
			Message m = this.obtainMessage();
			m.what = UPDATESTART;
			try {
				cMessenger.send(m);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			getUpdateProgress();
			
		}

	}
	@Override
	public IBinder onBind(Intent intent) {
		// Clients reach the service only through this Messenger binder.
		return mMessenger.getBinder();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	// Reports the engine's update progress to the client every second until the update ends.
	public void getUpdateProgress(){
		// A Java thread cannot be restarted, so a terminated one is replaced with a new instance.
		if(progress == null || progress.getState() == Thread.State.TERMINATED){
			progress = new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Any interrupt or failed send ends the loop, and progress reports then stop
					// for the rest of this update.
					try {
						while (!isbreak) {
							// Sleeping first means the first report arrives about one second after
							// the update starts.
							Thread.sleep(1000);
							Message m = new Message();
							m.what = UPDATEPROGRESS;
							m.arg1 = AVLEngine.GetUpdateProgress();
							cMessenger.send(m);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}); 
		}
		// Skipping a live thread avoids starting it twice, which would throw
		// IllegalThreadStateException.
		if(!progress.isAlive())
			progress.start();
		
	}
}
