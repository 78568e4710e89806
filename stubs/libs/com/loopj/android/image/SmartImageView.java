// Stand-in for loopj's SmartImageView: an ImageView whose setImageUrl downloads the image off the UI thread
// (HttpURLConnection) and shows it on the UI thread; only the latest URL set is shown.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

public class SmartImageView extends ImageView {
    private volatile String url;

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub downloads the image again on every call with no cache, unlike loopj's
     * SmartImageView, which caches fetched images.
     */
    public void setImageUrl(final String url) {
        this.url = url;
        final Handler main = new Handler(Looper.getMainLooper());
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && Objects.equals(url, SmartImageView.this.url)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }, "SmartImageView");
        loader.setDaemon(true);
        loader.start();
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException | RuntimeException e) {
            Log.w("SmartImageView", "cannot load " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
