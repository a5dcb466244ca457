/*
 * A singleton image loader for ImageViews. loadBitmap serves a bitmap from a soft-reference cache
 * keyed by URL, or shows the placeholder and queues a download on a five-thread pool. Each
 * download posts its bitmap back through a Handler, which sets it only if the view is still mapped
 * to the same URL, so a reused view does not show an older image. Both maps are synchronized
 * because pool threads write the cache while callers read it.
 */
package com.melvoza.manager;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import app.util.HttpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum BitmapManager {
    INSTANCE;
    /**
     * Null until setPlaceholder is called. Until then, views get a null bitmap while loading or
     * after a failed download.
     */
    private Bitmap placeholder;

    /**
     * Weak keys let views be collected. The last URL requested for a view is the one that counts.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(
            new WeakHashMap<ImageView, String>());
    /**
     * Soft references let the VM reclaim bitmaps under memory pressure. A reclaimed entry is then
     * downloaded again.
     */
    private final Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(
            new HashMap<String, SoftReference<Bitmap>>());
    private final ExecutorService pool = Executors.newFixedThreadPool(5);

    public final Bitmap downloadBitmap(String url) {
        try {
            // Follows the server.url setting (HttpUtil.serverUrl). openStream is what getContent gives on Android; on
            // the JVM under Robolectric getContent answers images with an AWT image source.
            final InputStream in = new URL(HttpUtil.serverUrl(url)).openStream();
            final Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            // A stream that does not decode is not cached, so the next request for that URL tries
            // again.
            if (bitmap == null) {
                return null;
            }
            Bitmap compressBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
            // The key is the url as passed in, not the serverUrl result, which matches the lookup
            // in loadBitmap.
            cache.put(url, new SoftReference<Bitmap>(compressBitmap));
            return compressBitmap;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("bitap", "null");
        return null;
    }

    public Bitmap getBitmapFromCache(String url) {
        // A key whose bitmap was reclaimed is still present, so this returns null and the caller
        // downloads it again.
        if (cache.containsKey(url)) {
            return cache.get(url).get();
        }
        return null;
    }

    public void loadBitmap(final String url, final ImageView imageView) {
        // Recorded before the cache check, so that a download still pending for this view under
        // another URL is ignored when it lands.
        imageViews.put(imageView, url);
        Bitmap bitmap = getBitmapFromCache(url);

        if (bitmap != null) {
            Log.d(null, "Item loaded from cache: " + url);
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageBitmap(placeholder);
            queueJob(url, imageView);
        }
    }

    /**
     * The Handler sets the image only if imageViews maps the view to this URL, so a direct caller
     * must record that first, as loadBitmap does. The Handler binds to the calling thread's
     * looper, so that thread needs one.
     */
    @SuppressLint("HandlerLeak")
    public void queueJob(final String url, final ImageView imageView) {
        // 只在该视图仍对应此地址时才设置图片
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String tag = imageViews.get(imageView);
                if (tag != null && tag.equals(url)) {
                    if (msg.obj != null) {
                        imageView.setImageBitmap((Bitmap) msg.obj);
                    } else {
                        // A failed download arrives as a null obj and puts the placeholder back.
                        imageView.setImageBitmap(placeholder);
                        Log.d(null, "fail " + url);
                    }
                }
            }
        };

        pool.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = downloadBitmap(url);
                Message message = Message.obtain();
                message.obj = bmp;
                Log.d("domn", "Item downloaded:");

                handler.sendMessage(message);
            }
        });
    }

    /**
     * Returns a new one-element array holding INSTANCE on each call.
     */
    public static BitmapManager[] getInstances() {
        return new BitmapManager[]{INSTANCE};
    }

    public void setPlaceholder(Bitmap bmp) {
        placeholder = bmp;
    }
}
