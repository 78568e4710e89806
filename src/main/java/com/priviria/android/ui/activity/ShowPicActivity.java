/*
 * Previews a set of locally stored photos and uploads them as a job application. onCreate reads
 * the job reference, applicant details and photo paths from the launching intent. While fewer than
 * ten photos are present it appends a literal "pic" entry that acts as an add-more tile, then
 * shows the first entry large. The horizontal strip, fed by ChoosePhotoListAdapter, picks which
 * photo is shown. Tapping the tile either opens AlbumActivity or returns the list to the caller,
 * depending on mIsFromAlbum. Every handler shares mPicItems, mIsAddCameraPic and mSelectPicNo and
 * keeps them in step, while uploadFiles posts the real paths as files and shows the server's
 * reply.
 */
package com.priviria.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviria.android.R;
import com.priviria.android.adapter.ChoosePhotoListAdapter;
import com.priviria.android.custom.HorizontalListView;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.Constant;
import com.priviria.android.utility.ImageLoaderUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowPicActivity extends BaseActivity
{

    ImageView mPicImageView;
    ImageView mDelPicImageView;
    /**
     * Photo file paths in display order. While mIsAddCameraPic is true, the last entry is the
     * "pic" placeholder for the add tile, so the real photos number size()-1.
     */
    ArrayList<String> mPicItems = new ArrayList<String>();
    /**
     * Set each time the "pic" placeholder is appended and cleared each time it is removed, so size
     * checks elsewhere can discount the tile.
     */
    Boolean mIsAddCameraPic = false;
    /**
     * Index in mPicItems of the photo shown in mPicImageView, or -1 when nothing is selected.
     */
    int mSelectPicNo = -1;
    HorizontalListView mLvPhoto;
    private ChoosePhotoListAdapter mChoosePhotoListAdapter;
    /**
     * Strip height in pixels: screen width divided by 4.33. A 1080-pixel-wide screen gives
     * (int)(1080/4.33) = 249.
     */
    int mListviewheight;

    private String mJobRef = "";

    /**
     * Read from the "isfromalbum" extra. It decides whether the add tile opens AlbumActivity or
     * hands the list back to the caller, and it relabels the retake button "Cancel".
     */
    Boolean mIsFromAlbum;

    String mFirstname;
    String mLastname;
    String mEmail;
    String mPromote_jm;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showpic);

        mEmail=null;
        double iscreenW=mGblApp.getScreenWidth();
        mListviewheight=(int)(iscreenW/4.33);

        Bundle bundle = getIntent().getExtras();
        mJobRef = bundle.getString("jobref");
        mFirstname=bundle.getString("firstname");
        mLastname = bundle.getString("lastname");
        mEmail = bundle.getString("email");
        mPromote_jm = bundle.getString("promote_jm");

        Log.d("job", "ShowPicActivity mJobRef=" + mJobRef);
        mPicImageView = (ImageView)findViewById(R.id.pic_imageview);




        // A missing "picitems" extra leaves mPicItems null: the strip then has no cells, and the
        // delete and send handlers check for null before they call size() on it.
        mPicItems =(ArrayList<String>)bundle.getSerializable("picitems");
        mIsFromAlbum = bundle.getBoolean("isfromalbum");


        if(mPicItems==null)
        {
            Log.d("job","28 mPicItems is null");
        }
        else
        {
            Log.d("job","pitems length="+mPicItems.size());
            // Ten photos is the cap: at ten or more no tile is appended, so the strip offers no
            // way to add another. For example, nine paths become ten entries with "pic" last.
            if(mPicItems.size()<10)
            {
                mPicItems.add("pic");
                mIsAddCameraPic=true;
            }
            ImageLoaderUtils.displayLocalImage(mPicItems.get(0), mPicImageView, null);
            mSelectPicNo=0;
        }
        // Must run after mPicItems is settled, because the adapter is built from the list as it
        // stands here.
        initView();
    }

    @Override
    public void onResume()
    {
        // A CertPinning task is started against the service host on every resume, before the base
        // class resume runs.
        CertPinning pinning = new CertPinning(this);
        pinning.execute(new String[]{"https://www.careerboard.example"});

        super.onResume();

        // Puts the tile back if it was removed, for example when AlbumActivity was opened and no
        // result came back. onActivityResult runs before onResume, so after a successful album
        // pick the flag is already set and nothing is added twice.
        if(mPicItems!=null && mPicItems.size()<10 && mIsAddCameraPic==false)
        {
            mPicItems.add("pic");
            mIsAddCameraPic=true;
        }
    }

    private void initView()
    {

        mDelPicImageView = (ImageView)findViewById(R.id.del_imageview);
        mDelPicImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mPicItems == null || mPicItems.size() == 0)
                    return;

                // -1 means no photo is selected, so there is nothing to delete.
                if(mSelectPicNo<0)
                    return;

                // After the selected entry is removed, the tile is re-added if it was missing.
                // This means the check below can treat the last entry as the tile.
                mPicItems.remove(mSelectPicNo);
                if(mIsAddCameraPic==false)
                {
                    mIsAddCameraPic=true;
                    mPicItems.add("pic");
                }

                // More than one entry means at least one real photo remains beside the tile, so
                // the first one is selected. Otherwise only the tile is left, and the large view
                // is cleared.
                if(mPicItems.size()>1) {
                    ImageLoaderUtils.displayLocalImage(mPicItems.get(0), mPicImageView, null);
                    mSelectPicNo=0;
                }
                else
                {
                    mPicImageView.setImageBitmap(null);
                    mSelectPicNo=-1;
                }
                // Hands the changed list and selection to the adapter so the strip redraws.
                mChoosePhotoListAdapter.setData(mPicItems,mSelectPicNo);
            }
        });

        mLvPhoto = (HorizontalListView)findViewById(R.id.lv_photo);
        // The strip only accepts its computed height once it has been laid out. The listener
        // removes itself so the height is applied on the first layout pass only.
        mLvPhoto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams params = mLvPhoto.getLayoutParams();
                params.height=mListviewheight;
                mLvPhoto.setLayoutParams(params);

                ViewTreeObserver obs = mLvPhoto.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
            }
        });


        mChoosePhotoListAdapter =new ChoosePhotoListAdapter(this,mPicItems,mIsFromAlbum,mListviewheight);
        mLvPhoto.setAdapter(mChoosePhotoListAdapter);
        mLvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Log.d("job","item on click position="+i);

                // A tap on the last position while the tile is present is the add action. Any
                // other position selects that photo.
                if (mIsAddCameraPic && i == (mPicItems.size() - 1)) {

                    if (mIsFromAlbum)
                    {
                        // The album route clears the selection and strips the tile, so
                        // AlbumActivity receives only real paths as "selecteditems".
                        // onActivityResult or onResume restores the tile afterwards.
                        mSelectPicNo=-1;
                        mIsAddCameraPic=false;
                        mPicItems.remove(mPicItems.size()-1);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("selecteditems", mPicItems);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);

                        intent.setClass(ShowPicActivity.this, AlbumActivity.class);
                        // This request code is the one onActivityResult checks before taking the
                        // "items" result.
                        ShowPicActivity.this.startActivityForResult(intent, Constant.ACTIVITY_REQUESTCODE_ALBUM);
                        ShowPicActivity.this.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
                    }
                    else {
                        mSelectPicNo=-1;
                        mIsAddCameraPic=false;
                        // Returns the real paths with SHOWPIC_RESULT_MORE. The tile entry must not
                        // reach the caller.
                        mPicItems.remove(mPicItems.size()-1);
                        Intent selectIntent = new Intent();
                        selectIntent.putExtra("items", mPicItems);
                        ShowPicActivity.this.setResult(Constant.SHOWPIC_RESULT_MORE, selectIntent);
                        ShowPicActivity.this.finish();
                    }
                }
                else
                {
                    //choose poto item position =i
                    ImageLoaderUtils.displayLocalImage(mPicItems.get(i), mPicImageView, null);
                    // updatePos only moves the strip's highlight; the list itself is not replaced.
                    mSelectPicNo=i;
                    mChoosePhotoListAdapter.updatePos(mSelectPicNo);
                }
            }
        });


        TextView writetextview=(TextView)findViewById(R.id.retake_textview);
        if(mIsFromAlbum) {
            writetextview.setText("Cancel");
        }
        writetextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                // In album mode the button only finishes, so the caller gets the default
                // RESULT_CANCELED. Otherwise SHOWPIC_RESULT_RETAKE asks the caller to retake the
                // photo.
                if(mIsFromAlbum)
                {

                }
                else
                {
                    ShowPicActivity.this.setResult(Constant.SHOWPIC_RESULT_RETAKE, intent);
                }
                ShowPicActivity.this.finish();
            }
        });

        TextView sendTextView= (TextView)findViewById(R.id.send_textview);
        sendTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // With the tile present, a size of 1 or less means no real photo is left to send.
                if (mPicItems == null || mPicItems.size() <= 1) {
                    return;
                }

                uploadFiles();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("job", "main requestcode=" + requestCode + " resultCode="+resultCode);

        //从相册选取照片返回
        if (requestCode == Constant.ACTIVITY_REQUESTCODE_ALBUM && resultCode==RESULT_OK) {

            // The album's selection replaces the whole list, which arrives without a tile.
            mPicItems = (ArrayList<String>) data.getSerializableExtra("items");

            // Applies the same ten-photo cap as onCreate before re-adding the tile. The flag set
            // here stops onResume from adding a second one.
            if(mPicItems!=null && mPicItems.size()<10 && mIsAddCameraPic==false)
            {
                mPicItems.add("pic");
                mIsAddCameraPic=true;
            }

            // If the album returned no photos, mSelectPicNo keeps the -1 set when the album was
            // opened.
            if(mPicItems.size()>1) {
                ImageLoaderUtils.displayLocalImage(mPicItems.get(0), mPicImageView, null);
                mSelectPicNo=0;
            }
            mChoosePhotoListAdapter.setData(mPicItems,mSelectPicNo);

        }
    }
    public void uploadFiles()
    {
        RequestParams params = new RequestParams();
        try
        {
            // Only real photos are counted. For example, three photos plus the tile give size 4
            // and nSize 3, so the keys are image0 to image2.
            int nSize=mPicItems.size();
            if(mIsAddCameraPic)
            {
                nSize-=1;
            }

            for(int i=0; i<nSize; i++)
            {
                // Takes the text after the last '/'. A path with no '/' yields the whole string,
                // because lastIndexOf returns -1 and -1+1 is 0.
                String filename = mPicItems.get(i).substring(mPicItems.get(i).lastIndexOf('/')+1);
                if (filename == null)
                {
                    Log.d("job","file==null");
                    return;
                }
                Log.d("job","i="+i+" pic file="+mPicItems.get(i)+"  filename="+filename);
                // Each file goes under its own key ("image0", "image1", ...): loopj keeps one file
                // per key. File existence is checked here, and a missing file throws
                // FileNotFoundException, which tells the user and sends nothing.
                params.put("image" + i, new File(mPicItems.get(i)));
            }
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
            showTipsDialog(this, "File Not Found");
            return;
        }

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(String response)
            {
                setLoadingBarVisibility(View.GONE);
                Log.d("job", "onSuccess  =" + response);

                try {
                    JSONObject jsonResult = new JSONObject(response);
                    int status = jsonResult.getInt("Status");
                    String bodyMsg = jsonResult.getString("Body");

                    final AlertDialog errorDialog = new AlertDialog.Builder(ShowPicActivity.this).create();
                    errorDialog.setTitle("Prompt");

                    errorDialog.setMessage(bodyMsg);

                    errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // only closes the dialog
                        }
                    });
                    errorDialog.show();

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                setLoadingBarVisibility(View.GONE);
                Log.d("job", "onFailure  =" + content);
                showTipsDialog(ShowPicActivity.this, "Apply job failed.");
            }

        };

        // By default the upload is made as the logged-in user through the token. A non-empty
        // mEmail switches to the email endpoint, which carries the URL-encoded name and email
        // fields instead of a token.
        String uploadUrl="https://www.careerboard.example/api/jobs/apply/" + mJobRef + "/camera?token=" + mGblApp.getCurrentUser().getToken();
        if(mEmail!=null && mEmail.length()>0) {
            uploadUrl = String.format("https://www.careerboard.example/api/jobs/apply/%s/email/camera?firstname=%s&lastname=%s&email=%s&promote_jm=%s",
                    mJobRef, URLEncoder.encode(mFirstname), URLEncoder.encode(mLastname), URLEncoder.encode(mEmail), mPromote_jm);
        }
        Log.d("job","mJobRef="+mJobRef);
        setLoadingBarVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        // 120000 ms lets a multi-file post run for up to two minutes before it times out.
        client.setTimeout(120000);
        // Because RequestParams holds File values, loopj sends the body as multipart form data.
        client.post(uploadUrl, params, handler);
    }

}
