/*
 * Lays out the app's per-version working folder on disk and builds the paths of the log, logo,
 * temp and tag files inside it. prepare builds the folder path from the data directory and the app
 * version, then creates the folder and its log, logo and tmp subfolders where missing. Every
 * getter builds its path from the folder set in prepare, so prepare must be called first.
 */
package com.lanbera.android.dianshi.misc;

import android.content.Context;

import com.lanbera.android.common.AndroidUtils;
import com.lanbera.util.Utils;

import java.io.File;

public class RunTimeInfo {
	
	Context _context;
	public AndroidUtils.ScreenLayoutType CurrentScreenLayoutType;
	public String DeviceIdentifier = "Android";
	
	public RunTimeInfo(Context context) {
		_context = context;
	}
	
	private String _workingFolder;
	
	/**
	 * Each folder is created only if absent, so repeated calls leave existing folders as they are.
	 * With data directory D and version V, the folder becomes D/V and holds D/V/log, D/V/logo and
	 * D/V/tmp.
	 */
	public void prepare() {
		_workingFolder = new StringBuilder()
			.append(AndroidUtils.getDataDir(_context))
			.append(File.separator)
			.append(AndroidUtils.getAppVersion(_context))
			.toString();
		
		if ( !Utils.fileOrFolderExists(_workingFolder)) {
			Utils.createFolder(_workingFolder);
		}
		
		if ( !Utils.fileOrFolderExists(
			new StringBuilder(_workingFolder).append(File.separator).append("log").toString())) {
			Utils.createFolder(new StringBuilder(_workingFolder).append(File.separator).append("log").toString());
		}
		
		if ( !Utils.fileOrFolderExists(
			new StringBuilder(_workingFolder).append(File.separator).append("logo").toString())) {
			Utils.createFolder(new StringBuilder(_workingFolder).append(File.separator).append("logo").toString());
		}
		
		if ( !Utils.fileOrFolderExists(
				new StringBuilder(_workingFolder).append(File.separator).append("tmp").toString())) {
			Utils.createFolder(new StringBuilder(_workingFolder).append(File.separator).append("tmp").toString());
		}
	}
	
	public String getWorkingFolder() {
		return _workingFolder;
	}
	
	/**
	 * Before prepare runs, the folder is null and String.valueOf turns it into the text "null", so
	 * this and the other path getters return paths starting with "null" instead of failing.
	 */
	public String getLogoFolderName() {
		return new StringBuilder(String.valueOf(_workingFolder))
			.append(File.separator)
			.append("logo")
			.toString();
	}
	
	public String getTempZipFileFullName() {
		return new StringBuilder(String.valueOf(_workingFolder))
			.append(File.separator)
			.append("tmp")
			.append(File.separator)
			.append("log.zip")
			.toString();
	}
	
	public String getNativeLogFileFullName() {
		return new StringBuilder(String.valueOf(_workingFolder))
			.append(File.separator)
			.append("log")
			.append(File.separator)
			.append("instatv_native.log")
			.toString();
	}
	
	public String getLogFileFullName() {
		return new StringBuilder(String.valueOf(_workingFolder))
			.append(File.separator)
			.append("log")
			.append(File.separator)
			.append("primary.log.txt")
			.toString();
	}
	
	/**
	 * The crash and reset tag files sit directly in the working folder, not in a subfolder.
	 */
	public String getCrashTagFileFullName() {
		return new StringBuilder(String.valueOf(_workingFolder))
			.append(File.separator)
			.append("crash.tag")
			.toString();
	}
	
	public String getResetTagFileFullName() {
		return new StringBuilder(String.valueOf(_workingFolder))
			.append(File.separator)
			.append("reset.tag")
			.toString();
	}
}
