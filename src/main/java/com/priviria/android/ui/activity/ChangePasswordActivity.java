/*
 * Change password screen that checks three password fields locally and then sends the change to
 * the server. Each field must be non-empty after trimming, and the confirmation must match the new
 * password. The request passes the token, old password and new password as query parameters. A
 * nonzero Status shows the server's message and keeps the screen open; otherwise a dialog whose OK
 * button closes the screen.
 */
package com.priviria.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.priviria.android.R;
import com.priviria.android.global.CertChecking;
import com.priviria.android.global.KeyPinStore;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {
    EditText mOldPw;
    EditText mNewPw;
    EditText mConfirmNewPw;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);

        // These fields are set before initTitlebar, which reads them; the login label stays hidden
        // on this screen.
        mIsShowLoginIcon = false;
        mTitle = "Change Password";
        initTitlebar();

        init();
    }

    private void init() {
        mOldPw = (EditText)findViewById(R.id.cp_oldpassword_edittext);
        mNewPw = (EditText)findViewById(R.id.cp_newpassword_edittext);
        mConfirmNewPw = (EditText)findViewById(R.id.cp_confirmpassword_edittext);

        Button saveBtn = (Button)findViewById(R.id.cp_save_button);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input made only of spaces counts as empty. The match check below
                // also compares the trimmed values, so "abc " and "abc" are treated as equal.
                String oldpw = mOldPw.getText().toString().trim();
                String newpw = mNewPw.getText().toString().trim();
                String confirmpw = mConfirmNewPw.getText().toString().trim();

                if(oldpw == null || oldpw.length() == 0) {
                    showTipsDialog(ChangePasswordActivity.this, "Please enter old password ");
                    return;
                }
                if(newpw == null || newpw.length() == 0) {
                    showTipsDialog(ChangePasswordActivity.this, "Please enter new password ");
                    return;
                }
                if(confirmpw == null || confirmpw.length() == 0) {
                    showTipsDialog(ChangePasswordActivity.this, "Please enter confirm password ");
                    return;
                }

                if(confirmpw.equals(newpw) == false) {
                    showTipsDialog(ChangePasswordActivity.this, "Passwords not match.");
                    return;
                }

                setLoadingBarVisibility(View.VISIBLE);

                // Each value is URL-encoded with URLEncoder, so a password such as "a b&c" is sent
                // as "a+b%26c" and cannot break the query string.
                String urlString = String.format("https://www.careerboard.example/api/users/update/password?token=%s&oldpassword=%s&newpassword=%s", URLEncoder.encode(mGblApp.getCurrentUser().getToken()), URLEncoder.encode(oldpw), URLEncoder.encode(newpw));

                // check ssl pinning
                CertChecking certChecking = new CertChecking();
                certChecking.execute(urlString);

                AsyncHttpClient client = new AsyncHttpClient();
                client.setSSLSocketFactory(KeyPinStore.getHttpSocketFactory());
                client.get(urlString, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        String msg = null;

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            int status = jsonObject.getInt("Status");
                            msg = jsonObject.getString("Body");

                            // A nonzero Status shows the server's Body and returns, leaving the
                            // user on the screen to try again.
                            if(status != 0) {
                                // show message
                                showTipsDialog(ChangePasswordActivity.this, msg);

                                return;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // show message
                        AlertDialog alertDialog = new AlertDialog.Builder(ChangePasswordActivity.this).create();
                        alertDialog.setTitle("Prompt");
                        alertDialog.setMessage(msg);
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        finish();
                                        overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
                                    }
                                });
                        alertDialog.show();
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        Log.d("job", "download fail ref=" + s);

                        showTipsDialog(ChangePasswordActivity.this, "Apply job failed.");

                    }

                    // Runs after both success and failure, so the loading dialog shown before the
                    // request is always dismissed.
                    @Override
                    public void onFinish() {
                        setLoadingBarVisibility(View.GONE);
                    }

                });
            }
        });
    }
}
