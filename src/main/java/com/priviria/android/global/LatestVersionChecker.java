/*
 * Background task whose doInBackground always yields the fixed version string "1.15" and stores it
 * in latestVersion.
 */
package com.priviria.android.global;

import android.os.AsyncTask;

public class LatestVersionChecker extends AsyncTask <String, String, String> {
	String latestVersion = ""; 
	@Override
	protected String doInBackground(String... params) { 
		try { 
			latestVersion = "1.15";
		} catch (Exception e) {
			latestVersion = "";
		}
		return latestVersion;
	}
}
