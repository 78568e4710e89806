/*
 * Shows a list of items downloaded as JSON, each opening its link through an ACTION_VIEW intent
 * when tapped, with an ad banner below. onActivityCreated sets up the list click handler, starts
 * the download, then attaches the banner. The download callback fills mItems, gives it to the
 * adapter and only then attaches the adapter to the list, so the click handler can read mItems at
 * the same position the list shows.
 */
package com.priviria.android.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.priviria.android.R;
import com.priviria.android.adapter.WhatHotAdapter;
import com.priviria.android.bean.WhatHotBean;
import com.priviria.android.global.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhatshotFragment extends BaseFragment {
    /**
     * Endpoint fetched by downloadData; its JSON reply is read for "Status" and a "Body" array.
     */
    public static final String WHATHOT_DOWNLOAD_URL = "https://www.careerboard.example/api/events";
    ListView mListView;
    WhatHotAdapter mAdapter;
    List<WhatHotBean> mItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_whathot, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initListView();
        downloadData();

        adView = new PublisherAdView(mMainActivity);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
        adView.setAdSizes(AdSize.SMART_BANNER);

        LinearLayout layout = (LinearLayout) mContainerView.findViewById(R.id.adbannercontainer);
        layout.addView(adView);

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

        adView.loadAd(adRequest);
    }

    private PublisherAdView adView;

    @Override
    public void onDestroy() {
        // adView is only made in onActivityCreated, so it can still be null here.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();

    }

    private void initListView() {
        mListView = (ListView) mContainerView.findViewById(R.id.whathot_listview);
        mAdapter = new WhatHotAdapter(mMainActivity);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions map straight into mItems because that same list was given to the
                // adapter.
                WhatHotBean item = mItems.get(i);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink()));
                startActivity(intent);
                mMainActivity.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });
    }

    private void downloadData() {

        // A new client is made on each call, so each retry builds its own.
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds: 40 seconds.
        client.setTimeout(Constant.TIME_OUT);

        client.get(WHATHOT_DOWNLOAD_URL, new AsyncHttpResponseHandler() {

            @Override
            public void onFinish() {
                // Completed the request (either success or failure)
            }

            @Override
            public void onSuccess(String responseString) {

                // A fresh list for every reply, so a retry never adds to earlier results.
                mItems = new ArrayList<>();

                JSONObject json;
                try {

                    json = new JSONObject(responseString);
                    int status = json.getInt("Status");
                    // Any non-zero Status counts as a failure: the inherited counter rises and the
                    // request is sent again until the counter reaches 5. If it starts at 0, the
                    // fifth failed reply ends the retries. The early return leaves the list as it
                    // was.
                    if (status != 0) {
                        Log.d("job", "download fail ref=" + responseString);
                        mDownloadFailCount++;
                        if (mDownloadFailCount >= 5) {
                            return;
                        }

                        Log.d("hlj", "re download  search information");

                        downloadData();

                        return;
                    }
                    JSONArray body = json.getJSONArray("Body");

                    // Each Body element must hold Title, Image, Date and Link strings. A missing
                    // key throws, but items parsed before it are still shown, because the adapter
                    // is set after the catch.
                    for (int i = 0; i < body.length(); i++) {
                        JSONObject jo_inside = (JSONObject) body.opt(i);
                        WhatHotBean bean = new WhatHotBean();
                        bean.setTitle(jo_inside.getString("Title"));
                        bean.setImage(jo_inside.getString("Image"));
                        bean.setDate(jo_inside.getString("Date"));
                        bean.setLink(jo_inside.getString("Link"));
                        mItems.add(bean);
                    }

                } catch (JSONException e) {
                    Log.d("eastweek", "jsonexception=" + e);
                    e.printStackTrace();
                }

                mAdapter.setData(mItems);
                mListView.setAdapter(mAdapter);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Response failed
            }
        });

    }
}
