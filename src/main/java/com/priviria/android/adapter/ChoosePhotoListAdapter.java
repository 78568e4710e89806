/*
 * Backs a list of photo paths shown as square thumbnails, with a highlight border on the current
 * picture. A "pic" entry is drawn as an add icon, in album or camera style depending on
 * mIsFromAlbum. Blank or null paths get a default image, and other paths load through BitmapCache,
 * whose callback sets the bitmap only if the ImageView's tag still equals the path. updatePos and
 * setData change mCurPicPos and notify observers, so the border moves to the new position.
 */
package com.priviria.android.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.priviria.android.R;
import com.priviria.android.utility.BitmapCache;
import com.priviria.android.utility.StringUtils;

import java.util.ArrayList;

public class ChoosePhotoListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> mList;
	private Boolean mIsFromAlbum;
	int mListviewheight;
	/**
	 * -1 matches no position, so no border shows until a position is set.
	 */
	private int mCurPicPos = -1;
	BitmapCache cache;
	
	public ChoosePhotoListAdapter(Activity activity,  ArrayList<String> list, Boolean isFromAlbum, int listviewheight) {
		mList = list;
		mInflater = LayoutInflater.from(activity);
		mIsFromAlbum = isFromAlbum;
		mListviewheight = listviewheight;
		cache = new BitmapCache();
	}
	
	public void updatePos(int pos){
		mCurPicPos = pos;
		notifyDataSetChanged();
	}
	
	public void setData(ArrayList<String> list, int curPos) {
		this.mList = list;
		mCurPicPos = curPos;
		notifyDataSetChanged();
	}
	
    /**
     * A null list counts as empty.
     */
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }
	
    /**
     * Returns the position itself rather than the path.
     */
    public Object getItem(int position) {
        return position;
    }
	    
    public long getItemId(int position) {
        return position;
    }
	
    public static class ViewHolder
	{
		public ImageView mBlurBoderImageView;
		public FrameLayout layout;
		public ImageView mImageView;
	}
    
    /**
     * Compares params[0] with the tag, so a cell rebound to another path ignores a late load.
     */
    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() 
	{
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) 
		{
			if(imageView!= null && bitmap!=null){
				String url = (String)params[0];
				if(url!=null && url.equals(imageView.getTag())){
					imageView.setImageBitmap(bitmap);
				} else{
					Log.e("job", "callback, bmp not match");
				}
			}else{
				Log.e("job", "callback, bmp null");
			}

		}
	};

    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	ViewHolder holder;
		View view;
		if (convertView != null && convertView.getTag() instanceof ViewHolder)
		{
			holder = (ViewHolder)convertView.getTag();
			view = convertView;
		}
		else
		{
			view = mInflater.inflate(R.layout.adapter_photo_list_item, null);
			holder = new ViewHolder();
			holder.layout =  (FrameLayout) view.findViewById(R.id.flayout);
			holder.mImageView = (ImageView) view.findViewById(R.id.iv_photo);
			holder.mBlurBoderImageView = (ImageView) view.findViewById(R.id.iv_blue);
			
			// Each newly inflated cell's frame is made square with side mListviewheight; recycled
			// cells keep the size set here.
			ViewGroup.LayoutParams lp = holder.layout.getLayoutParams();
			lp.width = lp.height = mListviewheight;
			holder.layout.setLayoutParams(lp);
			
			Log.d("job", "lp.widht="+lp.width+" h="+lp.height+" mListviewheight="+mListviewheight);
			view.setTag(holder);
		}
		
		String path = mList.get(position);
		
		// The tag is cleared first so a late load for the cell's earlier path no longer matches.
		holder.mImageView.setTag(null);
		// A "pic" entry and blank paths keep the null tag, so no pending load can overwrite their
		// icon.
		if (path != null && path.equals("pic")) {
			if (mIsFromAlbum) {
				holder.mImageView.setImageResource(R.drawable.ico_add);
			} else {
				holder.mImageView.setImageResource(R.drawable.ico_add_carmera);
			}
		} else if(StringUtils.isNotBlank(path)) {
			holder.mImageView.setTag(path);
			cache.displayBmp(holder.mImageView, null, path, callback);
		}else{
			holder.mImageView.setImageResource(R.drawable.default_img);
		}
		
		// Example: after updatePos(2), only the cell at position 2 shows the border; every other
		// cell is set invisible, because a recycled cell may still be showing it.
		if (position == mCurPicPos) {
			holder.mBlurBoderImageView.setVisibility(View.VISIBLE);
		} else {
			holder.mBlurBoderImageView.setVisibility(View.INVISIBLE);
		}
		
        return view;
    }
}
