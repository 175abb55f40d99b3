/*
 * Scans external storage in the background. doInBackground checks that storage is mounted. A
 * DirectoryWalker subclass then walks the tree under the storage root, asks FileScan.isBlackListed
 * about each file and collects the flagged ones. One shared ScanFProgress object is updated and
 * published after each file. The Result carries a success flag, a message, the flagged files and
 * the number of files visited.
 */
package com.du.master.antivirus.security.android.av.services;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.du.master.antivirus.security.android.utils.FileScan;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.DirectoryWalker;

public class ScanFilesTask extends AsyncTask<String, ScanFilesTask.ScanFProgress, ScanFilesTask.Result>{
	
	public static class ScanFProgress
	{
		public String fileName;
		public int filesCount;
		public int threatsFound;
		
		public ScanFProgress(String fileName, int filesCount, int threatsFound)
		{
			this.fileName = fileName;
			this.filesCount = filesCount;
			this.threatsFound = threatsFound;
		}
	}
	public static class Result {
		  public final boolean success;
		  public final String message;
		  public final List<File> files;
		  public final int filesCount;
		  
		  public Result(boolean success, String message, List<File> files, int count) {
		    this.success = success;
		    this.message = message;
		    this.files = files;
		    this.filesCount = count;
		  }
	}
	    
	
	private final Context mContext;
	/**
	 * This one instance is changed and published for every file. A value read on the UI thread may
	 * therefore already show later files.
	 */
	private ScanFProgress progress;
	
	public ScanFilesTask(Context context) {
	    mContext = context;
	    progress = new ScanFProgress("", 0, 0);
	}
		
	@Override
	protected Result doInBackground(String... params) {
		progress.filesCount = 0;
		progress.threatsFound = 0;
		
		Log.d("FILESCAN", "SCAN STARTED");
		List<File> files = null;
		boolean success = false;
		String message;
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			// Preset so that an exception in the try leaves success false, files null and the
			// message "Scan error".
			message = "Scan error";
			try
			{
				FileScaner scaner = new FileScaner();
				File root = Environment.getExternalStorageDirectory();
				files = scaner.getBlacklisted(root);
				
				success = true;
				message = "ok";
			}
			catch(Exception ex)
			{
				
			}
		}
		else
		{
			success = false;
			message = "External storage not available";
		}

		// files is null when storage is not mounted or the scan threw.
		return new Result(success, message, files, progress.filesCount);
	}

	public class FileScaner extends DirectoryWalker<File>
	{
		public FileScaner()
		{
			
		}
		
		public List<File> getBlacklisted(File startDirectory)
		{
			List<File> results = new ArrayList<File>();
			try {
				// An IOException is caught here, so a partial list is returned and doInBackground
				// still reports success.
				walk(startDirectory, results);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return results;
		}
		
		@Override
		protected void handleFile(File file, int depth,
                Collection<File> results)
        {
		    Log.d("FILESCAN", "file scanned: " + file.toString());
		    if(FileScan.isBlackListed(mContext, file))
		    {
		    	results.add(file);
		    	// Counts the same files that are added to results.
		    	progress.threatsFound++;
		    }
		    try {
				// Adds 15 ms per file; for example, 1,000 files add 15 s. An interrupt is
				// swallowed and the scan goes on.
				Thread.sleep(15);
			} catch (InterruptedException e) {
			}

		    progress.filesCount++;
	    	progress.fileName = file.toString();
	    	publishProgress(progress);
        }
	}
	
	@Override
	protected void onProgressUpdate(ScanFProgress... values) {
	}

	protected void onPostExecute(Long result) {

	}
}
