package com.priviria.android.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Loads list thumbnails from the web through the app's image loader. The placeholder shows while
 * loading, on failure and when there is no url; a loaded picture is set only if the view's tag
 * still holds its url, because list rows are recycled.
 */
public class ThumbnailImageManager {

	private DisplayImageOptions mOptions;

	public ThumbnailImageManager(Activity activity) {
		// Base options shared by every call. RGB_565 uses half the memory of ARGB_8888 but drops
		// transparency.
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public void displayImage(String url, Activity ctx, ImageView iv, int placeholderResId) {
		// cloneFrom keeps the caching and bitmap config, then adds this call's placeholder.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cloneFrom(mOptions)
				.showImageOnLoading(placeholderResId)
				.showImageForEmptyUri(placeholderResId)
				.showImageOnFail(placeholderResId)
				.build();
		// A new request for the same view replaces the one still running for it.
		ImageLoader.getInstance().displayImage(url, new TaggedImageAware(iv, url), options);
	}

	private static class TaggedImageAware extends ImageViewAware {
		private final String mUrl;

		TaggedImageAware(ImageView imageView, String url) {
			super(imageView);
			mUrl = url;
		}

		@Override
		protected void setImageBitmapInto(Bitmap bitmap, View view) {
			// Callers must set the view's tag to the url. Otherwise, and always for a null url,
			// the loaded bitmap is dropped and the placeholder stays.
			if (mUrl != null && mUrl.equals(view.getTag())) {
				super.setImageBitmapInto(bitmap, view);
			}
		}
	}
}
