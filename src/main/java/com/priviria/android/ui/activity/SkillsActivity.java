/*
 * Shows and edits the signed-in user's skill fields: spoken and written languages, computer
 * skills, English and Chinese typing, shorthand, audio typing and others. onCreate builds the
 * title bar and the form, and downloadData then fetches the stored values. Each EditText whose key
 * appears in the response Body is filled in. saveHandle reads every field back and sends the
 * non-empty ones as URL-encoded query parameters. A reply with Status 0 shows a confirmation whose
 * OK button closes the screen. Both requests carry the current user's token from mGblApp, and both
 * hide the loading bar in onFinish.
 */
package com.priviria.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.priviria.android.R;
import com.priviria.android.global.CertChecking;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.GlobalApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SkillsActivity extends BaseActivity
{

    EditText mSpokenLanguageEditText;
    EditText mWrittenLanguageEditText;
    EditText mComputerSkillEditText;
    EditText mTypeEnglishEditText;
    EditText mTypeChineseEditText;
    EditText mshorthandEditText;
    EditText mAutotypingEditText;
    EditText mOtherEditText;

    /**
     * Trimmed value of each field as last loaded or read from the form. saveHandle overwrites all
     * of them from the EditTexts before it builds the URL.
     */
    String mSpokenLanguageValue;
    String mWrittenLanguageValue;
    String mComputerSkillValue;
    String mTypeEnglishValue;
    String mTypeChineseValue;
    String mshorthandValue;
    String mAutotypingValue;
    String mOtherValue;


    HashMap<String, String> mItemHashMap;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A CertPinning task against the service host is started before the layout is set.
        CertPinning pinning = new CertPinning(this);
        pinning.execute(new String[]{"https://www.careerboard.example"});
        setContentView(R.layout.activity_skills);

        // initTitlebar reads mTitle and mIsShowTitlePic, so both must be set before it is called.
        mTitle = "Skills and Others";
        mIsShowTitlePic = false;
        initTitlebar();
        // init must come before downloadData, because the download's success handler writes into
        // the EditTexts that init looks up.
        init();
        downloadData();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Sends a "View" event labelled SkillsActivity to the analytics tracker each time the
        // screen starts.
        GlobalApp.tracker.send(new HitBuilders.EventBuilder().setCategory("View").setLabel("SkillsActivity").build());
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    private void init()
    {
        mSpokenLanguageEditText=(EditText)findViewById(R.id.skill_spokenlanguage_edittext);
        mWrittenLanguageEditText=(EditText)findViewById(R.id.skill_writtenlanguage_edittext);
        mComputerSkillEditText=(EditText)findViewById(R.id.skill_computerskills_edittext);
        mTypeEnglishEditText=(EditText)findViewById(R.id.skill_typeenglish_edittext);
        mTypeChineseEditText=(EditText)findViewById(R.id.skill_typechinese_edittext);
        mshorthandEditText=(EditText)findViewById(R.id.skill_shorthand_edittext);
        mAutotypingEditText=(EditText)findViewById(R.id.skill_autotyping_edittext);
        mOtherEditText=(EditText)findViewById(R.id.skill_other_edittext);

        Button saveButton=(Button)findViewById(R.id.skill_save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHandle();
            }
        });
    }

    private void downloadData()
    {
        String api = String.format("https://www.careerboard.example/api/users/view/skills?token=%s", mGblApp.getCurrentUser().getToken());

        // A CertChecking task is started on the same URL alongside the download.
        CertChecking checking = new CertChecking();
        checking.execute(new String[]{api});

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler()
        {
            @Override
            public void onFinish() {
                setLoadingBarVisibility(View.GONE);
            }


            @Override
            public void onFailure(Throwable error, String content) {
                Log.d("hlj", "download fail ref=" + content);
                // Failures one to four each call downloadData again. The fifth shows "Network
                // Error" and sends the user to LoginActivity. The == 5 check keeps any later
                // failure from showing the dialog a second time.
                mDownloadFailCount++;
                if (mDownloadFailCount >= 5)
                {
                    if (mDownloadFailCount == 5)
                        showTipsDialog(SkillsActivity.this, "Network Error");
                    Intent intent = new Intent(SkillsActivity.this, LoginActivity.class);
                    finish();
                    startActivity(intent);
                }
                else
                {
                    Log.d("hlj","re download  search information");
                    downloadData();
                }
            }

            @Override
            public void onSuccess(String content)
            {
                // A null body is treated like a network failure.
                if(content==null)
                {
                    showTipsDialog(SkillsActivity.this,"Network Error");
                    return ;
                }
                String message=null;

                try
                {
                    JSONObject jsonObject = new JSONObject(content);
                    int status = jsonObject.getInt("Status");
                    // A non-zero Status means Body holds a message string rather than the skills
                    // object.
                    if(status!=0) {
                        message=jsonObject.getString("Body");
                        showTipsDialog(SkillsActivity.this,message);
                        return;
                    }

                    // A key missing from Body leaves its field and EditText unchanged. A
                    // JSONException stops filling at the failing key: fields already set keep
                    // their values, and only a stack trace is printed.
                    JSONObject bodyObject = jsonObject.getJSONObject("Body");
                    if(bodyObject.has("Spoken"))
                    {
                        mSpokenLanguageValue=bodyObject.getString("Spoken").trim();
                        mSpokenLanguageEditText.setText(mSpokenLanguageValue);
                    }

                    if(bodyObject.has("Written"))
                    {
                        mWrittenLanguageValue=bodyObject.getString("Written").trim();
                        mWrittenLanguageEditText.setText(mWrittenLanguageValue);
                    }

                    if(bodyObject.has("Computer"))
                    {
                        mComputerSkillValue=bodyObject.getString("Computer").trim();
                        mComputerSkillEditText.setText(mComputerSkillValue);
                    }

                    if(bodyObject.has("EngType"))
                    {
                        mTypeEnglishValue=bodyObject.getString("EngType").trim();
                        mTypeEnglishEditText.setText(mTypeEnglishValue);
                    }

                    if(bodyObject.has("ChiType"))
                    {
                        mTypeChineseValue=bodyObject.getString("ChiType").trim();
                        mTypeChineseEditText.setText(mTypeChineseValue);
                    }

                    if(bodyObject.has("Shorthand"))
                    {
                        mshorthandValue=bodyObject.getString("Shorthand").trim();
                        mshorthandEditText.setText(mshorthandValue);
                    }

                    if(bodyObject.has("AudioType"))
                    {
                        mAutotypingValue=bodyObject.getString("AudioType").trim();
                        mAutotypingEditText.setText(mAutotypingValue);
                    }

                    if(bodyObject.has("Others"))
                    {
                        mOtherValue=bodyObject.getString("Others").trim();
                        mOtherEditText.setText(mOtherValue);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        };

        // The loading bar is shown before each request, including every retry, and onFinish hides
        // it on both success and failure.
        setLoadingBarVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(api, handler);
    }

    private void saveHandle()
    {
        // A parameter is added only for a non-empty trimmed field, so a cleared field is left out
        // of the request rather than sent empty. For example, spoken "English" and others "Chess"
        // add only &spoken=English&others=Chess.
        String savedSkillsUrl="https://www.careerboard.example/api/users/update/skills?token="+mGblApp.getCurrentUser().getToken();
        mSpokenLanguageValue=mSpokenLanguageEditText.getText().toString().trim();
        if(mSpokenLanguageValue.length()>0)
        {
            savedSkillsUrl+="&spoken="+URLEncoder.encode(mSpokenLanguageValue);
        }

        mWrittenLanguageValue=mWrittenLanguageEditText.getText().toString().trim();
        if(mWrittenLanguageValue.length()>0)
        {
            savedSkillsUrl+="&written="+URLEncoder.encode(mWrittenLanguageValue);
        }

        mComputerSkillValue=mComputerSkillEditText.getText().toString().trim();
        if(mComputerSkillValue.length()>0)
        {
            savedSkillsUrl+="&computer="+URLEncoder.encode(mComputerSkillValue);
        }

        mTypeEnglishValue=mTypeEnglishEditText.getText().toString().trim();
        if(mTypeEnglishValue.length()>0)
        {
            savedSkillsUrl+="&engtype="+URLEncoder.encode(mTypeEnglishValue);
        }

        mTypeChineseValue=mTypeChineseEditText.getText().toString().trim();
        if(mTypeChineseValue.length()>0)
        {
            savedSkillsUrl+="&chitype="+URLEncoder.encode(mTypeChineseValue);
        }

        mshorthandValue=mshorthandEditText.getText().toString().trim();
        if(mshorthandValue.length()>0)
        {
            savedSkillsUrl+="&shorthand="+URLEncoder.encode(mshorthandValue);
        }

        mAutotypingValue=mAutotypingEditText.getText().toString().trim();
        if(mAutotypingValue.length()>0)
        {
            savedSkillsUrl+="&audiotype="+URLEncoder.encode(mAutotypingValue);
        }

        mOtherValue=mOtherEditText.getText().toString().trim();
        if(mOtherValue.length()>0)
        {
            savedSkillsUrl+="&others="+URLEncoder.encode(mOtherValue);
        }

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler()
        {
            @Override
            public void onFinish() {
                setLoadingBarVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d("job", "download fail ref=" + content);
                showTipsDialog(SkillsActivity.this, "Save failed.");
            }

            @Override
            public void onSuccess(String response)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("Status");
                    // A non-zero Status shows the server's Body message and keeps the screen open
                    // for another try.
                    if(status!=0) {
                        String message=jsonObject.getString("Body");
                        showTipsDialog(SkillsActivity.this,message);
                        return;
                    }
                    final AlertDialog savedDialog = new android.app.AlertDialog.Builder(SkillsActivity.this).create();
                    savedDialog.setTitle("Prompt");
                    savedDialog.setMessage("Skills info saved.");
                    savedDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // OK closes the screen with a right-slide transition.
                            finish();
                            SkillsActivity.this.overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
                        }
                    });
                    savedDialog.show();

                }catch (JSONException e){
                    // A reply that is not valid JSON is reported as "Save failed."
                    e.printStackTrace();
                    showTipsDialog(SkillsActivity.this, "Save failed.");
                }
            }
        };

        setLoadingBarVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        // The update is sent as a GET, with all values carried in the query string.
        client.get(savedSkillsUrl, handler);

    }

}
