package com.priviria.android.utility;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class ImageLoaderUtils {

	/** Shows a picture file through the app's image loader; null options use the loader's defaults. */
	public static void displayLocalImage(String localPath, ImageView imageView, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(localPath), imageView, options);
	}
}
