package com.priviria.android.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnails of local pictures, decoded off the UI thread and kept in a memory cache shared by
 * all instances.
 */
public class BitmapCache {

	public interface ImageCallback {
		void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	private static final int THUMB_SIZE = 256;

	/**
	 * The cap is an eighth of the heap or 16 MiB, whichever is smaller. A 64 MiB heap gives 8 MiB.
	 */
	private static final LruCache<String, Bitmap> sCache =
			new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 * 1024 * 1024)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// The size is counted in bytes so the cap limits memory, not the number of
					// entries.
					return value.getRowBytes() * value.getHeight();
				}
			};
	/**
	 * Two decoding threads are shared by all instances.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Shows the thumbnail of thumbPath, or of sourcePath when thumbPath is empty, through callback;
	 * params[0] of the callback is sourcePath. The view is cleared while the picture loads.
	 */
	public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
			final ImageCallback callback) {
		final String path;
		if (StringUtils.isNotBlank(thumbPath)) {
			path = thumbPath;
		} else if (StringUtils.isNotBlank(sourcePath)) {
			path = sourcePath;
		} else {
			// When both paths are blank nothing happens: the view and the callback are left
			// untouched.
			return;
		}

		Bitmap cached = sCache.get(path);
		if (cached != null) {
			deliver(iv, cached, sourcePath, callback);
			return;
		}

		// Clearing the view keeps a recycled view from showing its old picture while this one
		// decodes.
		iv.setImageBitmap(null);
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decodeThumbnail(path);
				if (bitmap != null) {
					// Failed decodes are not cached, so they are tried again on the next call.
					sCache.put(path, bitmap);
				}
				// Delivery goes back to the main thread. On failure the callback receives a null
				// bitmap.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						deliver(iv, bitmap, sourcePath, callback);
					}
				});
			}
		});
	}

	/**
	 * With a callback, the callback decides what to show. Without one, a null bitmap leaves the
	 * view cleared.
	 */
	private void deliver(ImageView iv, Bitmap bitmap, String sourcePath, ImageCallback callback) {
		if (callback != null) {
			callback.imageLoad(iv, bitmap, sourcePath);
		} else if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		}
	}

	/** Decodes the picture at the smallest power-of-two reduction whose sides stay at least THUMB_SIZE. */
	private static Bitmap decodeThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Files that cannot be decoded report no bounds and give null.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// For a 1000x800 picture the result is 2 (500x400), because 4 would give 250x200, below
		// 256.
		while (options.outWidth / (sampleSize * 2) >= THUMB_SIZE && options.outHeight / (sampleSize * 2) >= THUMB_SIZE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
