/*
 * Shows a grid of the pictures found in the system photo directory and lets the user choose some,
 * starting from a selection the caller passes in. onCreate reads that earlier selection and
 * decodes a placeholder bitmap. init then builds the grid adapter from the photo list and the
 * selection. Done returns the adapter's current selection as the "items" extra with RESULT_OK,
 * while Back closes without setting a result.
 */
package com.priviria.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.priviria.android.R;
import com.priviria.android.adapter.AlbumGridViewAdapter;
import com.priviria.android.global.CertPinning;
import com.priviria.android.utility.Bimp;
import com.priviria.android.utility.FileUtils;
import com.priviria.android.utility.ImageItem;

import java.util.ArrayList;

/**
 * This class is used to display album.
 *
 */
public class AlbumActivity extends Activity {
    private TextView back;
    private Intent intent;
    private Context mContext;
    /**
     * onCreate replaces this with the list from the "selecteditems" extra, so the empty list
     * exists only before that.
     */
    private ArrayList<String> selectedList = new ArrayList<String>();

    private GridView gridView;

    private ArrayList<String> dataList;

    private TextView tv;

    private TextView okButton;

    private AlbumGridViewAdapter gridImageAdapter;

    /**
     * Static, so every instance shares the decoded placeholder and each onCreate reassigns it.
     */
    public static Bitmap bitmap;
 
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_camera_album);
		CertPinning certPinning = new CertPinning(this);
		certPinning.execute(new String[] { "https://www.priviria.com.hk" });

		// getExtras() must be non-null and this extra must be an ArrayList<String>; a missing
		// extra leaves the list null.
		selectedList =  (ArrayList<String>) getIntent().getExtras().getSerializable("selecteditems");     
		
        mContext = this;
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.plugin_camera_no_pictures);
   
        init();
        initListener();
        isShowOkBt();
    }

    /** 
     * @Description: Initialization of objects.
     */
    private void init() {
    	// Collects the pictures in the system photo path; this list is what the grid displays.
    	dataList = FileUtils.getInst().findPicsInDir(FileUtils.getInst().getSystemPhotoPath());

        okButton = (TextView) findViewById(R.id.done);
        okButton.setOnClickListener(new DoneListener());

        back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(new BackListener());
        
        intent = getIntent();

        gridView = (GridView) findViewById(R.id.myGrid);

  
        gridImageAdapter = new AlbumGridViewAdapter(this, dataList, selectedList);  // previously selected items

        gridView.setAdapter(gridImageAdapter);
        tv = (TextView) findViewById(R.id.myText);
        // The text view takes the grid's place when the photo list is empty.
        gridView.setEmptyView(tv);
        
    }

  
    /**
     * Removes the item from the static Bimp.tempSelectBitmap list, returning true only if it was
     * there.
     */
    private boolean removeOneData(ImageItem imageItem)
    {
    	if (Bimp.tempSelectBitmap.contains(imageItem))
    	{
    		Bimp.tempSelectBitmap.remove(imageItem);
    		return true;
    	}
    	return false;
    }

  
    private class DoneListener implements View.OnClickListener
    {
    	//To return the result
		@Override
		public void onClick(View v) {
			Intent data = new Intent();
   	     	// The adapter is the only source of the returned selection.
   	     	data.putExtra("items", gridImageAdapter.getSelectedArray());
   	     	setResult(Activity.RESULT_OK, data);
   	     	finish();
		}
 
    }
 
    @Override
    protected void onRestart() {
        isShowOkBt();
        super.onRestart();
    }


    private void initListener() {

    }

    public void isShowOkBt() {

    }

    private class BackListener implements View.OnClickListener{
 
        @Override
        public void onClick(View v) {
            // Finishing without setResult gives the caller RESULT_CANCELED and no data.
            finish();
        }
    }
}
