/*
 * Runs one HTTPS GET in the background through the socket factory of KeyPinStore's SSL context and
 * reads up to 16 numbers from the reply into a byte array. When the request fails with anything
 * other than a plain, non-TLS IOException, it kills the process. The result, either the array or
 * the caught exception, is only logged in onPostExecute.
 */
package com.priviria.android.global;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public class CertChecking extends AsyncTask<String, Void, Object> {

	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected Object doInBackground(String... urls) {
		try {
			KeyPinStore keyPinStore = KeyPinStore.getInstance();
			HttpsURLConnection urlConnection =(HttpsURLConnection) new URL(urls[0]).openConnection();
			// The connection uses this factory for its TLS handshake, so a server the context does
			// not accept fails in getInputStream.
			urlConnection.setSSLSocketFactory(keyPinStore.getContext().getSocketFactory());
			InputStream in = urlConnection.getInputStream();
			
			StreamTokenizer st = new StreamTokenizer (in);
			byte[] b= new byte [16];
			int i=0;
			// Collect up to 16 numeric tokens from the response, skipping any other tokens
			while (i < b.length) {
	            int ttype = st.nextToken();
	            if (ttype == StreamTokenizer.TT_EOF) {
	                return b;
	            }
	            if (ttype == StreamTokenizer.TT_NUMBER) {
	                // The double is cut to an int and then to its low 8 bits, so 300 becomes 44.
	                // At EOF, slots never filled stay 0.
	                b[i++] = (byte) st.nval;
	            }
	        }
			return b;
		} catch (Exception e) {
			Log.e("cert error", e.toString());
			// only a failed pin check ends the app, not an ordinary network failure
			if (e instanceof IOException && !(e instanceof SSLException)) return e;
			// An SSLException or any exception that is not an IOException reaches here.
			android.os.Process.killProcess(android.os.Process.myPid());
			return e;
		}
	}

	
	@Override
	protected void onPostExecute(Object result){
		Log.d("getlog", "hello check cert "+result);
   }
	
	
	protected void ExitWithSecret(byte byteencrypt[])
		{
	    }

}
