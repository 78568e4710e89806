/*
 * Shows the signed-in user's employment history as a list, fetched as JSON from the career portal,
 * and opens the detail screen to add or edit an entry. onCreate runs init() before
 * downloadData(true), so the adapter and list view exist before any reply arrives. A touch
 * listener added in onResume sends each tap to onItemClickListener and each sideways fling to
 * getSwipeItem, which shows or hides a row's delete area. deleteCell removes an entry on the
 * server and then from mItems. The list is fetched again whenever the detail screen returns
 * RESULT_OK for request code 1004.
 */
package com.priviria.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.priviria.android.R;
import com.priviria.android.adapter.EHListAdapter;
import com.priviria.android.global.CertChecking;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.Constant;
import com.priviria.android.global.GlobalApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmploymentHistoryListActivity extends BaseActivity {
    ImageView mAddImageView;
    ListView  mListView;
    EHListAdapter mAdapter;
    /**
     * Pixel thresholds for the fling test, set from the screen density in init() and read by
     * MyGestureDetector.onFling.
     */
    private int REL_SWIPE_MAX_OFF_PATH;
    private int REL_SWIPE_MIN_DISTANCE;
    private int REL_SWIPE_THRESHOLD_VELOCITY;

    /**
     * One map per row in list order, keyed by the JSON field names; downloadData replaces it on
     * each reply with Status 0, and deleteCell removes from it by position.
     */
    ArrayList<HashMap<String,String>> mItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pinning check is started before the layout is set and again in onResume, so it runs
        // each time the screen comes back to the front.
        CertPinning checks = new CertPinning(this);
        checks.execute("https://www.careerportal.example");
        setContentView(R.layout.activity_employmenthistorylist);

        mTitle = "Employment History";
        mIsShowLoginIcon = false;
        initTitlebar();

        init();
        // True shows the loading bar for this first request; the automatic retries pass false.
        downloadData(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        GlobalApp.tracker.send(new HitBuilders.EventBuilder()
                .setCategory("View")
                .setLabel(" EmploymentHistoryListActivity")
                .build());
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        CertPinning checks = new CertPinning(this);
        checks.execute("https://www.careerportal.example");
        super.onResume();

        // A new detector and listener are made on every resume and replace the previous listener
        // on the list view.
        final GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());
        View.OnTouchListener gestureListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
        mListView.setOnTouchListener(gestureListener);
    }

    /**
     * Turns raw touches on the list into row actions: a tap opens the row, and a mostly horizontal
     * fling that starts and ends on the same row shows or hides that row's delete area.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * Row under the finger at the start of the current gesture, or -1 when the touch began
         * outside any row; onFling compares against it.
         */
        private int temp_position = -1;
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // pointToPosition gives -1 when no row is under the point, and myOnItemClick drops
            // negative positions.
            int position =  mListView.pointToPosition((int)event.getX(), (int)event.getY());
            myOnItemClick(position);
            return true;
        }
        @Override
        public boolean onDown(MotionEvent event) {
            temp_position = mListView.pointToPosition((int)event.getX(), (int)event.getY());
            return super.onDown(event);
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // A fling that drifts vertically by more than REL_SWIPE_MAX_OFF_PATH counts as
            // scrolling, not a swipe.
            if (Math.abs(e1.getY() - e2.getY())> REL_SWIPE_MAX_OFF_PATH )
                return false;
            // A finger moving right to left far and fast enough is a left swipe, which shows the
            // delete area (isRight false).
            if (e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
                // The row is found from the start x and the end y of the fling.
                int position =  mListView.pointToPosition((int)e1.getX(), (int)e2.getY());
                // The swipe counts only when it ends on the same row that onDown recorded, so a
                // fling across rows does nothing.
                if (position >= 0 && temp_position == position){
                    getSwipeItem(false, position);
                }
            }
            else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
                int position =  mListView.pointToPosition((int)e1.getX(), (int)e2.getY());
                if (position >= 0 && temp_position == position){
                    getSwipeItem(true, position);
                }
            }
            // Returning false leaves the fling unconsumed in every case.
            return false;
        }
    }

    private void init() {
        // Swipe thresholds scaled to the screen density
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Each threshold is given for a 160 dpi screen and scaled, rounded to the nearest pixel:
        // at densityDpi 320 the minimum distance is 120×2 = 240 px, the allowed vertical drift 500
        // px and the velocity 400.
        REL_SWIPE_MIN_DISTANCE = (int)(dm.densityDpi*120.0f/160.0f + 0.5);
        REL_SWIPE_MAX_OFF_PATH = (int)(dm.densityDpi*250.0f/160.0f + 0.5);
        REL_SWIPE_THRESHOLD_VELOCITY = (int)(dm.densityDpi*200.0f/160.0f + 0.5);

        mAddImageView = (ImageView)findViewById(R.id.titlebar_add_imageview);
        mAddImageView.setVisibility(View.VISIBLE);
        mAddImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                // "isadd" true tells the detail screen to make a new entry; onItemClickListener
                // sends false along with the row data.
                data.putBoolean("isadd", true);

                Intent intent = new Intent();
                intent.putExtras(data);

                intent.setClass(EmploymentHistoryListActivity.this, EmploymentHistoryDetailActivity.class);
                // Request code 1004 is the one onActivityResult checks before reloading the list.
                startActivityForResult(intent, 1004);
                overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });

        mListView = (ListView)findViewById(R.id.ehlist_listview);
        mAdapter = new EHListAdapter(EmploymentHistoryListActivity.this);
        mListView.setAdapter(mAdapter);



    }

    private void myOnItemClick(int position) {
        if (position < 0) {
            return;
        }
        onItemClickListener(mAdapter, position);
    }
    public void onItemClickListener(EHListAdapter adapter, int position) {
        // Converts an adapter position to a child index among the views on screen: with the first
        // visible position 5, no header and position 7, the index is 2. Rows that are not shown
        // are ignored.
        int index = position - (mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount());
        if (index < 0 || index >= mListView.getChildCount()) {
            Log.w("hlj", "Unable to get view for desired position, because it's not being displayed on screen.");
            return;
        }
        Bundle data = new Bundle();
        data.putBoolean("isadd", false);
        // The row map is looked up by the adapter position, not by the on-screen index computed
        // above.
        data.putSerializable("item", mItems.get(position));

        Intent intent = new Intent();
        intent.putExtras(data);

        intent.setClass(EmploymentHistoryListActivity.this, EmploymentHistoryDetailActivity.class);
        startActivityForResult(intent, 1004);
        overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
    }
    public void getSwipeItem(boolean isRight, int position) {
        // Same position-to-child conversion as in onItemClickListener, because only views on
        // screen carry a holder.
        int selectedItem = position - (mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount());
        if (selectedItem < 0 || selectedItem >= mListView.getChildCount()) {
            Log.w("hlj", "Unable to get view for desired position, because it's not being displayed on screen.");
            return;
        }
        Log.w("job", "swipe isright=" + isRight + " row=" + selectedItem);
        // The child's tag is cast to EHListAdapter.ViewHolder, so every row view the adapter makes
        // must carry one.
        EHListAdapter.ViewHolder holder = (EHListAdapter.ViewHolder)mListView.getChildAt(selectedItem).getTag();
        if (isRight == false) {
            holder.mDeleteFrameLayout.setVisibility(View.VISIBLE);
        } else {
            // A right swipe only hides a delete area that is already showing; otherwise nothing
            // changes.
            if (holder.mDeleteFrameLayout.getVisibility() == View.VISIBLE) {
                holder.mDeleteFrameLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void deleteCell(final int pos) {
        // The entry's "Id" and the current user's token go into the delete URL, and the request is
        // sent as a GET.
        String urlString = String.format("https://www.careerportal.example/api/users/delete/employment/%s?token=%s",
                mItems.get(pos).get("Id"), mGblApp.getCurrentUser().getToken());
        setLoadingBarVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TIME_OUT);
        client.get(urlString, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                setLoadingBarVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showTipsDialog(EmploymentHistoryListActivity.this, "Network Error");
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObj = new JSONObject(content);
                    int statusCode = jsonObj.getInt("Status");
                    // Any non-zero Status shows the server's Body text, closes this screen and
                    // opens the login screen; mItems is left unchanged.
                    if (statusCode != 0) {
                        String body = jsonObj.getString("Body");
                        showTipsDialog(EmploymentHistoryListActivity.this, body);
                        Intent intent = new Intent(EmploymentHistoryListActivity.this, LoginActivity.class);
                        finish();
                        startActivity(intent);
                        return;
                    }

                    // The row is removed locally only after the server answers with Status 0, and
                    // the adapter is given the updated list.
                    mItems.remove(pos);
                    mAdapter.setData(mItems);
                    mAdapter.notifyDataSetChanged();

                } catch (org.json.JSONException ex) {
                    Log.d("eastweek", "jsonexception=" + ex);
                    ex.printStackTrace();
                }
            }
        });
    }

    private void downloadData(final Boolean showIndicator) {
        String urlString = String.format("https://www.careerportal.example/api/users/view/employment?token=%s", mGblApp.getCurrentUser().getToken());
        // A certificate check is started on the same URL, alongside the request below.
        final CertChecking checks = new CertChecking();
        checks.execute(urlString);

        // The loading bar is shown only on the first request, so retries with showIndicator false
        // leave it alone.
        if (showIndicator == true) {
            setLoadingBarVisibility(View.VISIBLE);
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TIME_OUT);
        client.get(urlString, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                if (showIndicator) {
                    setLoadingBarVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {

                // Retry silently; report the error once on the fifth failure in a row
                mDownloadFailCount++;
                // mDownloadFailCount is reset only by a reply with Status 0. Failures 1 to 4 start
                // another request, the 5th shows the dialog, and any later failure stops without a
                // dialog or a retry, including failures of later reloads.
                if (mDownloadFailCount >= 5) {
                    if (mDownloadFailCount == 5) {
                        showTipsDialog(EmploymentHistoryListActivity.this, "Network Error");
                    }
                    return;
                }

                // The retry passes false, so its onFinish does not touch the loading bar.
                downloadData(false);

            }

            @Override
            public void onSuccess(String content) {
                HashMap<String,String>  item;
                try {
                    JSONObject jsonObj = new JSONObject(content);
                    int statusCode = jsonObj.getInt("Status");
                    // A non-zero Status counts as a failure and starts a retry; the list shown is
                    // kept until a reply with Status 0 arrives.
                    if (statusCode != 0) {
                        mDownloadFailCount++;
                        if (mDownloadFailCount >= 5) {
                            if (mDownloadFailCount == 5) {
                                showTipsDialog(EmploymentHistoryListActivity.this, "Network Error");
                            }
                            return;
                        }
                        downloadData(false);
                        return;
                    }
                    mDownloadFailCount = 0;
                    // A fresh list is built, so entries deleted on the server disappear and none
                    // are shown twice.
                    mItems = new ArrayList<HashMap<String,String>>();

                    JSONArray bodyList= jsonObj.getJSONArray("Body");
                    for (int i = 0 ; i < bodyList.length() ; i++){
                        JSONObject resultItem = (JSONObject) bodyList.opt(i);
                        item = new HashMap<String,String>();
                        item.put( "Company", resultItem.getString("Company"));
                        item.put( "From", resultItem.getString("From"));
                        // "To" is optional here, while every other field must be present: a
                        // missing one makes getString throw, which ends the loop.
                        if (resultItem.has("To")) {
                            item.put( "To", resultItem.getString("To"));
                        }
                        item.put( "Title", resultItem.getString("Title"));
                        item.put( "Now", resultItem.getString("Now"));
                        item.put( "Industry", resultItem.getString("Industry"));
                        item.put( "JobNature", resultItem.getString("JobNature"));
                        item.put( "Duty", resultItem.getString("Duty"));
                        item.put( "Id", resultItem.getString("Id"));

                        mItems.add(item);
                    }

                } catch (org.json.JSONException ex) {
                    Log.d("eastweek", "jsonexception=" + ex);
                    ex.printStackTrace();
                }

                mAdapter.setData(mItems);
                mAdapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case 1004:
                if (resultCode == RESULT_OK){
                    // Only a RESULT_OK from the detail screen reloads the list, with the loading
                    // bar shown.
                    downloadData(true);
                }
                break;
        }
    }

}
