// Small replacement of the xUtils image loader, written for this project: loads a URL or file on a worker thread, with a memory cache.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(2);
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The last address asked for each view (main thread only), so a recycled row shows its own image. */
    private static final Map<ImageView, String> WANTED = new WeakHashMap<ImageView, String>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private int loadingImage, failedImage;

    /**
     * The context is ignored in this stub, so images are kept only in memory. xUtils BitmapUtils
     * also keeps a disk cache.
     */
    public BitmapUtils(Context context) {
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        failedImage = resId;
        return this;
    }

    /** Shows the image at uri (http(s) address, file:// or a file path) in view. */
    public void display(final ImageView view, final String uri) {
        WANTED.put(view, uri);
        Bitmap cached = uri == null ? null : CACHE.get(uri);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (TextUtils.isEmpty(uri)) {
            if (failedImage != 0) view.setImageResource(failedImage);
            return;
        }
        if (loadingImage != 0) view.setImageResource(loadingImage);
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                if (bitmap != null) CACHE.put(uri, bitmap);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!uri.equals(WANTED.get(view))) return;
                        if (bitmap != null) view.setImageBitmap(bitmap);
                        else if (failedImage != 0) view.setImageResource(failedImage);
                    }
                });
            }
        });
    }

    /** Reads and decodes the image, halving it until neither side passes 1024 pixels; null when it fails. */
    private static Bitmap load(String uri) {
        try {
            InputStream in;
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
                c.setConnectTimeout(15000);
                c.setReadTimeout(30000);
                in = c.getInputStream();
            } else {
                in = new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            in.close();
            byte[] data = out.toByteArray();
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, o);
            o.inSampleSize = 1;
            while (o.outWidth / o.inSampleSize > 1024 || o.outHeight / o.inSampleSize > 1024) o.inSampleSize *= 2;
            o.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, o);
        } catch (Exception e) {
            return null;
        }
    }
}
