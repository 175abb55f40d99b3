/*
 * Holds one installed app's data for a list: name, package, version, cache and app sizes, system
 * and blacklist flags, and an icon. It is Parcelable so it can travel in an Intent or Bundle. The
 * parcel carries every field except the icon. An item rebuilt from a parcel therefore has a null
 * icon until setApplicationIcon is called.
 */
package com.du.master.antivirus.security.android.adapter;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class AppsListItem implements Parcelable{
	

	private Drawable mIcon;
    private long mAppSize;
    private long mCacheSize;
    private String mApplicationName;
    private String mPackageName;
    private String mApplicationVersion;
    private boolean mSystemApp;
    private boolean mBlackListed;

	
	/**
	 * Note the argument order: cacheSize comes before appSize. The icon always starts null and is
	 * set separately.
	 */
	public AppsListItem(String packageName, String applicationName, long cacheSize, long appSize, String versionName, boolean systemApp, boolean blackListed) {
        mCacheSize = cacheSize;
        mAppSize = appSize;
        mPackageName = packageName;
        mApplicationName = applicationName;
        mApplicationVersion = versionName;
        mIcon = null;
        mSystemApp = systemApp;
        mBlackListed = blackListed;
    }
 
    /**
     * Reads must follow writeToParcel exactly: two longs (cache size, then app size), three
     * strings, two bytes. A change to one method needs the same change in the other.
     */
    public AppsListItem(Parcel data)
    {
    	mCacheSize = data.readLong();
    	mAppSize = data.readLong();
    	mPackageName = data.readString();
        mApplicationName = data.readString();
        mApplicationVersion = data.readString();
        // Booleans travel as one byte, 1 or 0, and any non-zero byte reads back as true.
        mSystemApp = data.readByte() != 0;
        mBlackListed = data.readByte() != 0;
    }
	
    @Override
    public int describeContents() {
       // No file descriptors are written to the parcel, so no content flags are reported.
       return 0;
    }
    
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mCacheSize);
		dest.writeLong(mAppSize);
		dest.writeString(mPackageName);
		dest.writeString(mApplicationName);
		dest.writeString(mApplicationVersion);
        dest.writeByte((byte) (mSystemApp ? 1 : 0));
        dest.writeByte((byte) (mBlackListed ? 1 : 0));
	}
	
	
	// used to regenerate your object. All Parcelables must have a CREATOR that implements these two methods
    public static final Parcelable.Creator<AppsListItem> CREATOR = new Parcelable.Creator<AppsListItem>() {
        @Override
		public AppsListItem createFromParcel(Parcel source) {
            return new AppsListItem(source);
        }
        @Override
		public AppsListItem[] newArray(int size) {
            return  new AppsListItem[size];
        }
    };
 
	public void setApplicationIcon(Drawable icon){
		mIcon = icon;
	}
	
	public Drawable getApplicationIcon(){
		return mIcon;
	}
	
	public String getApplicationName(){
		return mApplicationName;
	}
	
	public long getCacheSize(){
		return mCacheSize;
	}
	
	public long getAppSize(){
		return mAppSize;
	}
	
	public String getPackageName(){
		return mPackageName;
	}
	
	public String getApplicationVersion(){
		return mApplicationVersion;
	}

	public boolean getIsSystemApp(){
		return mSystemApp;
	}
	
	public boolean getIsBlackListedApp(){
		return mBlackListed;
	}
}
