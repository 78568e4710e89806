/*
 * Opens a URL in the background through KeyPinStore's SSL socket factory and returns "1" when the
 * response stream opens, "0" otherwise. A plain IOException only yields "0". An SSLException or
 * any other exception finishes the passed-in activity, moves its task back and kills the process.
 */
package com.priviria.android.global;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public class CertPinning extends AsyncTask<String, Void, Object> {
	private Activity mActivity;
	private Context mContext;

	public CertPinning(Activity activity) {
		this.mActivity = activity;
		this.mContext = this.mActivity.getApplicationContext();
		
	}

	@Override
	protected String doInBackground(String... urls) {
		try 
		{
		    KeyPinStore keyPinStore = KeyPinStore.getInstance();
			HttpsURLConnection connection =(HttpsURLConnection) new URL(urls[0]).openConnection();
			connection.setSSLSocketFactory(keyPinStore.getContext().getSocketFactory());
			// Opening the stream forces the connection and TLS handshake. The body is never read.
			connection.getInputStream();
			Log.d("cert", "good reponses");
			return "1";
		} catch (Exception e) {
			Log.d("cert", "error reponses");
			// only a failed pin check ends the app, not an ordinary network failure
			if (e instanceof IOException && !(e instanceof SSLException)) return "0";
			// The activity is finished before the process is killed.
			this.mActivity.finish();
			this.mActivity.moveTaskToBack(true);
			android.os.Process.killProcess(android.os.Process.myPid());
			e.printStackTrace();
			return "0";
		}
	}
}
