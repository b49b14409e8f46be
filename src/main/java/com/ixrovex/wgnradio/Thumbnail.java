package com.ixrovex.wgnradio;

import android.graphics.Bitmap;

/**
 * One image of the in-memory cache, used when there is no SD card; the bitmap is only valid
 * once downloaded is true.
 */
public class Thumbnail {
	private String url;
	private boolean downloaded;
	private Bitmap bitmap;

	//getters
	public String getUrl(){
		return url;
	}
	public boolean getDownloaded(){
		return downloaded;
	}
	public Bitmap getBitmap(){
		return bitmap;
	}

	//setters
	public void setUrl(String url){
		this.url = url;
	}
	public void setDownloaded(boolean downloaded){
		this.downloaded = downloaded;
	}
	/**
	 * Setting the bitmap leaves downloaded as it was; callers set that flag themselves.
	 */
	public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
	}
}
