package com.velmelix.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs on background threads and keeps them in a memory cache. A failed load
 * gives null (or leaves the default image); it never throws. Results are delivered on the main
 * thread.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    /** Image variants: the largest side, in pixels, that a displayed image is decoded to. */
    public static final Integer SMALL_IMAGE_VAR = 120;
    public static final Integer NORMAL_IMAGE_VAR = 400;

    public interface OnFetchCompleteListener {
        void onFetchComplete(Bitmap result);
    }

    private static ImageLoader instance;

    private final LruCache<String, Bitmap> memoryCache;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The URL each ImageView should show now, so a recycled list row drops stale results. */
    private final Map<ImageView, String> imageViews =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    private ImageLoader() {
        // An eighth of the heap, counted in kilobytes.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public void DisplayImage(String url, ImageView imageView, Integer imageVar) {
        DisplayImage(url, imageView, imageVar, 0);
    }

    /**
     * Shows the cached image at once; otherwise shows defaultResId (0 keeps the current image)
     * until the download finishes.
     */
    public void DisplayImage(final String url, final ImageView imageView, final Integer imageVar,
                             int defaultResId) {
        imageViews.put(imageView, url == null ? "" : url);
        Bitmap cached = TextUtils.isEmpty(url) ? null : memoryCache.get(cacheKey(url, imageVar));
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (defaultResId != 0) {
            imageView.setImageResource(defaultResId);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url, imageVar, 1);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && url.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Downloads the full-size image and hands it, or null on failure, to the listener.
     */
    public void LoadBitmap(final String url, final OnFetchCompleteListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url, null, 1);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFetchComplete(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Fetches an image on the calling thread, from the cache when it has it. imageVar limits the
     * largest side (null keeps the full size); sampleSize is the least down-sampling factor.
     * Returns null when the URL cannot be read or decoded.
     */
    public Bitmap getBitmap(String url, Integer imageVar, int sampleSize) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String key = cacheKey(url, imageVar);
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            byte[] data = download(url);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int scale = Math.max(1, sampleSize);
            if (imageVar != null) {
                while (Math.max(options.outWidth, options.outHeight) / (scale * 2) >= imageVar) {
                    scale *= 2;
                }
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception | OutOfMemoryError e) {
            Log.w(TAG, "Cannot load " + url + ": " + e);
            return null;
        }
        if (bitmap != null) {
            memoryCache.put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * Scales the bitmap to cover width x height and cuts off what overflows, keeping the centre.
     * A null bitmap gives null.
     */
    public static Bitmap getCroppedBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int srcWidth = Math.round(width / scale);
        int srcHeight = Math.round(height / scale);
        int left = (bitmap.getWidth() - srcWidth) / 2;
        int top = (bitmap.getHeight() - srcHeight) / 2;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, new Rect(left, top, left + srcWidth, top + srcHeight),
                new Rect(0, 0, width, height), null);
        return result;
    }

    private static String cacheKey(String url, Integer imageVar) {
        return imageVar == null ? url : url + "#" + imageVar;
    }

    private static byte[] download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setInstanceFollowRedirects(true);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
