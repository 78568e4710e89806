/*
 * Gives Drive-reading screens one GoogleApiClient with the Drive file scope, and this activity
 * receives its connection callbacks. Subclasses call connect themselves. onPause disconnects, so a
 * screen must connect again after it resumes. A failed connection either shows Play services'
 * error dialog or launches the resolution flow with request code 103.
 */
package com.priviria.android.ui.activity;

import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

/**
 * Base of screens that read Google Drive: builds the client in onCreate and leaves connecting to
 * the subclass; the connection ends when the screen pauses.
 */
public class BaseGoogleDriveActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	// the subclass's REQUEST_CODE_RESOLUTION
	private static final int REQUEST_CODE_RESOLUTION = 103;

	/**
	 * Null until onCreate builds it; subclasses share it directly and other code reaches it
	 * through getGoogleApiClient.
	 */
	protected GoogleApiClient mGoogleApiClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Drive.API)
				.addScope(Drive.SCOPE_FILE)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
	}

	@Override
	public void onPause() {
		mGoogleApiClient.disconnect();
		super.onPause();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i("job", "GoogleApiClient connected");
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.i("job", "GoogleApiClient connection suspended");
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i("job", "GoogleApiClient connection failed: " + result);

		// Without a resolution the user can only read the error, and the dialog is shown with
		// request code 0.
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
			return;
		}

		try {
			// The outcome of the resolution activity arrives in onActivityResult under
			// REQUEST_CODE_RESOLUTION.
			result.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);
		} catch (IntentSender.SendIntentException e) {
			Log.e("job", "Exception while starting resolution activity", e);
		}
	}

	public GoogleApiClient getGoogleApiClient() {
		return mGoogleApiClient;
	}

	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
}
