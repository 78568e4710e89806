/*
 * Collects an email and password and sends them to the login endpoint. On a token reply it fills
 * and saves the shared current user, then downloads the personal details before finishing with
 * RESULT_OK. downloadPersonalData is static, so MainActivity can also call it after an auto login
 * to fill the same user fields. Its callback runs only after the details have been parsed. Both
 * requests start a CertChecking task and use KeyPinStore's socket factory.
 */
package com.priviria.android.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.priviria.android.R;
import com.priviria.android.bean.UserBean;
import com.priviria.android.global.CertChecking;
import com.priviria.android.global.Constant;
import com.priviria.android.global.GlobalApp;
import com.priviria.android.global.KeyPinStore;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the member in with email and password; on success the user is stored, with the auto-login
 * choice, and the screen finishes with RESULT_OK.
 */
public class LoginActivity extends BaseActivity {
	EditText mEmailEditText;
	EditText mPasswordEditText;
	CheckBox mAutoLoginCheckBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		mIsShowLoginIcon = false;
		mTitle = "Login";
		initTitlebar();

		mEmailEditText = (EditText) findViewById(R.id.login_email_edittext);
		// The stored user's email and auto-login choice pre-fill the form.
		mEmailEditText.setText(mGblApp.getCurrentUser().getEmail());
		mPasswordEditText = (EditText) findViewById(R.id.login_password_edittext);
		mAutoLoginCheckBox = (CheckBox) findViewById(R.id.login_autologin_checkbox);
		mAutoLoginCheckBox.setChecked(mGblApp.getCurrentUser().isAutoLogin());

		Button loginBtn = (Button) findViewById(R.id.login_button);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginHandle();
			}
		});
	}

	private void loginHandle() {
		// Both fields are trimmed, so input made only of spaces counts as empty and is rejected
		// below.
		final String email = mEmailEditText.getText().toString().trim();
		final String password = mPasswordEditText.getText().toString().trim();

		if (email.length() == 0) {
			showTipsDialog(this, "Please enter email ");
			return;
		}
		if (password.length() == 0) {
			showTipsDialog(this, "Please enter password ");
			return;
		}

		// Here the bar is hidden again only on a refusal or a network failure; on success,
		// downloadPersonalData's onFinish hides it.
		setLoadingBarVisibility(View.VISIBLE);

		// the request GlobalApp.login makes
		String url = String.format(Constant.PAGE_URL + "/api/users/login?email=%s&password=%s", Uri.encode(email), Uri.encode(password));

		// check ssl pinning
		new CertChecking().execute(url);

		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(KeyPinStore.getHttpSocketFactory());
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// the body is the token, or the refusal
				if (response.contains("Invalid")) {
					// The refusal text is shown to the member as-is, and the stored user is left
					// untouched.
					setLoadingBarVisibility(View.GONE);
					showTipsDialog(LoginActivity.this, response);
					return;
				}

				// The shared current user is updated in place and saved. The password is kept
				// because MainActivity reads it back for an auto login.
				UserBean user = mGblApp.getCurrentUser();
				user.setLogined(true);
				user.setToken(response);
				user.setEmail(email);
				user.setPassword(password);
				user.setAutoLogin(mAutoLoginCheckBox.isChecked());
				mGblApp.setUser(user, true);

				// The screen finishes only after the details parse. If that download fails,
				// returns a non-zero Status or is not JSON, the member stays on this screen.
				downloadPersonalData(LoginActivity.this, new Runnable() {
					@Override
					public void run() {
						setResult(RESULT_OK);
						finish();
						overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
					}
				});
			}

			@Override
			public void onFailure(Throwable throwable, String s) {
				Log.d("job", "login fail ref=" + s);

				setLoadingBarVisibility(View.GONE);
				showTipsDialog(LoginActivity.this, "Network Error");
			}
		});
	}

	/**
	 * Fills the logged-in user's first name, last name and tel from the personal details, then
	 * runs done (when given).
	 */
	static void downloadPersonalData(final BaseActivity activity, final Runnable done) {
		// This is the same object the login has just filled, so the fields set below land in the
		// shared state.
		final UserBean user = ((GlobalApp) activity.getApplication()).getCurrentUser();
		String url = "https://www.careers-portal.example/api/users/view/personal?token=" + user.getToken();

		// check ssl pinning
		new CertChecking().execute(url);

		// onFinish below hides the bar after both success and failure.
		activity.setLoadingBarVisibility(View.VISIBLE);

		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(KeyPinStore.getHttpSocketFactory());
		client.setTimeout(Constant.TIME_OUT);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A non-zero Status means Body carries an error text instead of the details,
					// and done is then not run.
					if (jsonObject.getInt("Status") != 0) {
						activity.showTipsDialog(activity, jsonObject.getString("Body"));
						return;
					}

					JSONObject body = jsonObject.getJSONObject("Body");
					// optString yields an empty string for a missing field. An empty first name
					// makes MainActivity's userLogined request the details again.
					user.setFirstname(body.optString("FirstName"));
					user.setLastname(body.optString("LastName"));
					user.setTel(body.optString("Tel"));
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}

				// A null done, as MainActivity passes, only fills the fields.
				if (done != null)
					done.run();
			}

			@Override
			public void onFailure(Throwable throwable, String s) {
				Log.d("job", "download fail ref=" + s);

				activity.showTipsDialog(activity, "Network Error");
			}

			@Override
			public void onFinish() {
				activity.setLoadingBarVisibility(View.GONE);
			}
		});
	}
}
