/*
 * Backs a photo-picking grid of image path strings, where each cell shows a thumbnail and a toggle
 * that marks the path as selected. getView binds cells and loads thumbnails through BitmapCache
 * with the shared callback, which sets a bitmap only if the ImageView's tag still holds that path.
 * Taps go to ToggleClickListener, which adds or removes paths in selectedDataList, caps it at 10
 * and then reports to the optional OnItemClickListener. selectedDataList is the caller's list
 * object, kept by reference, so the caller sees each change, and getView reads it back to restore
 * toggle state on recycled cells.
 */
package com.priviria.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.priviria.android.R;
import com.priviria.android.utility.BitmapCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class AlbumGridViewAdapter extends BaseAdapter {
	final String TAG = getClass().getSimpleName();
	private Context mContext;
	private ArrayList<String> dataList;
	private ArrayList<String> selectedDataList;
	private DisplayMetrics dm;
	BitmapCache cache;
	
	LayoutInflater inflater;
	
	/**
	 * The context must be an Activity, because it is cast here to read the display metrics that
	 * dipToPx uses.
	 */
	public AlbumGridViewAdapter(Context c, ArrayList<String> dataList, ArrayList<String> selectedDataList) {
		mContext = c;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		cache = new BitmapCache();
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
		dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		options = new DisplayImageOptions.Builder()
		.cacheOnDisk(false)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		
		.build();
	}
	
	public ArrayList<String> getSelectedArray()
	{
		return selectedDataList;
	}
	
	
	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Runs when a load finishes; params[0] is compared with the view's tag so that a cell recycled
	 * to another path keeps its current image instead of a stale one.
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
					Log.e(TAG, "callback, bmp not match");
				}
			}else{
				Log.e(TAG, "callback, bmp null");
			}
		}
	};

	/**
	 * Each bind refreshes the image, the position tags and the toggle state, because a recycled
	 * cell still carries the values of the position it showed before.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		String path;
		if (convertView == null) 
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.plugin_camera_select_imageview, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
			holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
			holder.choosetoggle = (Button) convertView.findViewById(R.id.choosedbt);
			convertView.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		/**
		 * Placeholder entries ("camera_default") and positions outside the data show the no-pictures image.
		 */
		if ((dataList != null && dataList.size() > position ? dataList.get(position) : "camera_default" ).contains("camera_default")) 
		{
			// The tag is cleared so a late load for the cell's earlier path no longer matches.
			holder.imageView.setTag(null);
			holder.imageView.setImageResource(R.drawable.plugin_camera_no_pictures);
		} 
		else 
		{
			path = dataList.get(position);
			holder.imageView.setTag(path);
			cache.displayBmp(holder.imageView, null, path, callback);
			
		}
		// The position is stored on both views so that ToggleClickListener can look up the path
		// when the toggle is tapped.
		holder.toggleButton.setTag(position);
		holder.choosetoggle.setTag(position);
		// A new listener is attached on each bind so that it holds this cell's own choose button.
		holder.toggleButton.setOnClickListener(new ToggleClickListener(holder.choosetoggle));
		// The checked state comes from selectedDataList rather than from the recycled view, so
		// selections survive scrolling.
		if (selectedDataList.contains(dataList.get(position))) 
		{
			holder.toggleButton.setChecked(true);
			holder.choosetoggle.setVisibility(View.VISIBLE);
		} 
		else 
		{
			holder.toggleButton.setChecked(false);
			holder.choosetoggle.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView imageView;
		public ToggleButton toggleButton;
		public Button choosetoggle;
		public TextView textView;
	}
	
	
	public interface OnItemClickListener {
		public void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt);
	}

	private OnItemClickListener mOnItemClickListener;
	
	public void setOnItemClickListener(OnItemClickListener l) 
	{
		mOnItemClickListener = l;
	}
	
	/**
	 * Converts density-independent pixels to pixels, rounding half up: 10 dip at density 2.75
	 * gives 27.5 + 0.5 = 28.
	 */
	public int dipToPx(int dip) {
		return (int) (dip * dm.density + 0.5f);
	}

	DisplayImageOptions options;
	private class ToggleClickListener implements android.view.View.OnClickListener 
	{
		Button chooseBt;
		public ToggleClickListener(Button chooseBt) 
		{
			this.chooseBt = chooseBt;
		}
		
		/**
		 * By the time onClick runs the toggle has already flipped, so isChecked reports the new
		 * state the tap asked for.
		 */
		public void onClick(View view) 
		{
			Log.d("job", "toggleButton.click");
			if (view instanceof ToggleButton) 
			{
				ToggleButton toggleButton = (ToggleButton) view;
				int pos = (Integer) toggleButton.getTag();
				Log.d("job", "toggleButton.click111 pos="+pos);
				
				if(dataList!=null && pos<dataList.size()){
					if (toggleButton.isChecked()) 
					{
						// Example: with 10 paths already selected, an eleventh tap is undone here,
						// a toast is shown, and the listener is not called.
						if(selectedDataList.size() >= 10){
							toggleButton.setChecked(false);
							chooseBt.setVisibility(View.GONE);
							Toast.makeText(mContext, "已超過10張相片", 200).show();
							return;
						}
						Log.d("job", "toggleButton.isChecked() pos="+pos);
						chooseBt.setVisibility(View.VISIBLE);
						selectedDataList.add(dataList.get(pos));
					} else 
					{
						Log.d("job", "toggleButton.isNOTChecked() pos="+pos);
						// ArrayList.remove(Object) drops the first path string equal to this one.
						selectedDataList.remove(dataList.get(pos));
						chooseBt.setVisibility(View.GONE);
					}
					// The listener is told after the selection list has changed, and it receives
					// the toggle's final state.
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(toggleButton, pos, toggleButton.isChecked(), chooseBt);
					}
				}
			}
		}

	}

	
}
