/*
 * Screen showing the current magazine issue. It downloads the issue's date, number and cover image
 * URL from the magazine endpoint and fills in the views. Failed downloads retry through a counter
 * shared with BaseActivity. A network icon opens NetworkActivity. A banner ad is created in init
 * and paused, resumed and destroyed alongside the activity.
 */
package com.priviria.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.priviria.android.R;
import com.priviria.android.global.CertChecking;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.image.SmartImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends BaseActivity {
    TextView mVolTextView;
    TextView mDateTextView;
    SmartImageView mImageView;

    private PublisherAdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        // These flags are set before initTitlebar: the logo stays in place of the text title, and
        // the login label is available.
        mIsShowLoginIcon = true;
        mIsShowTitlePic = true;
        initTitlebar();

        init();
    }

    private void init() {
        mVolTextView = (TextView)findViewById(R.id.coupon_vol_textview);
        mDateTextView = (TextView)findViewById(R.id.coupon_date_textview);
        mImageView = (SmartImageView)findViewById(R.id.coupon_cover_imageview);

        ImageView netImageView = (ImageView)findViewById(R.id.coupon_network_imageview);
        netImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CouponActivity.this, NetworkActivity.class);
                // The request code 100 is not handled by BaseActivity.onActivityResult, so any
                // result from NetworkActivity is ignored.
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });

        downloadData(true);

        // Create an ad.
        adView = new PublisherAdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSizes(AdSize.SMART_BANNER);
        LinearLayout layout = (LinearLayout) findViewById(R.id.adbannercontainer);
        layout.addView(adView);

        // Start loading the ad in the background.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        adView.pause();
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        // check ssl pinning
        CertPinning certPinning = new CertPinning(this);
        certPinning.execute("https://www.careerboard.example");

        super.onResume();
        adView.resume();
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    /**
     * A nonzero Status and a network failure both increment mDownloadFailCount and retry. The
     * fifth failure stops, so there are at most five requests: the first one plus four retries.
     * The counter is never reset, so retries also stop for later calls. A Status retry passes
     * showIndicator through, while a network retry passes false.
     */
    private void downloadData(final Boolean showIndicator) {
        // check ssl pinning
        CertChecking certChecking = new CertChecking();
        certChecking.execute("https://www.careerboard.example/api/magazine");

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TIME_OUT);
        client.get("https://www.careerboard.example/api/magazine", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("Status");
                    if(status != 0) {
                        Log.d("job", "download fail ref=" + response);

                        mDownloadFailCount++;
                        if(mDownloadFailCount >= 5)
                            return;

                        Log.d("job", "re download  search information");
                        downloadData(showIndicator);

                        return;
                    }

                    // Body is an object whose Date and Issue strings go straight into the text
                    // views. Cover is a URL that SmartImageView loads on its own. A missing key
                    // throws JSONException, which is only logged, and that case is not retried.
                    JSONObject info = jsonObject.getJSONObject("Body");
                    mDateTextView.setText(info.getString("Date"));
                    mVolTextView.setText(info.getString("Issue"));

                    mImageView.setImageUrl(info.getString("Cover"));

                } catch (JSONException e) {
                    Log.d("eastweek", "jsonexception=" + e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                mDownloadFailCount++;
                if(mDownloadFailCount >= 5)
                    return;

                downloadData(false);
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
