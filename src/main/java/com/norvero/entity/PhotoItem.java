/*
 * Holds one image source, either a local File or a URL string, and turns it into a Uri; a null
 * source marks the item as not a photo. Each constructor sets only one of the two sources. getUri
 * and getSmallUri prefer the file, and for a URL getSmallUri asks for a 300x300 variant.
 */
package com.norvero.entity;

import android.net.Uri;

import com.norvero.Log.CTLog;

import java.io.File;

public class PhotoItem {
	private String url;
	private boolean isPhoto = true;
	private File file;
	
	public PhotoItem(File file, boolean isPhoto) {
		if(file == null) {
			this.isPhoto = false;
		} else {
			this.isPhoto = true;
			this.file = file;
		}
	}
	
	public PhotoItem(String url) {
		if(url == null) {
			isPhoto = false;
		} else {
			this.isPhoto = true;
			this.url = url;
		}
	}
	
	public File getFile(){
		return file;
	}
	
	public String getUrl(){
		return url;
	}
	
	public Uri getUri() {
		return file != null ? Uri.fromFile(file) : (url != null ? Uri.parse(url) : null);
	}
	
	public String getSmallUrl(int width, int height){
		int index = url.lastIndexOf(".");
		// Inserts the size before the last dot, so "a/p.jpg" with 300 and 300 becomes
		// "a/p=300x300.jpg".
		String s = url.substring(0, index) + String.format("=%sx%s", width, height) + url.substring(index);
		CTLog.debug("url : " + url);
		CTLog.debug("smallUrl : " + s);
		return s;
	}
	
	public Uri getSmallUri() {
		return file != null ? Uri.fromFile(file) : (url != null ? Uri.parse(getSmallUrl(300, 300)) : null);
	}
	
	public boolean isPhoto() {
		return isPhoto;
	}
}
