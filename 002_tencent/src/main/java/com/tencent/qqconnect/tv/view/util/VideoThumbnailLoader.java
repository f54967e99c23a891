/*
 * One shared instance serves every caller. display looks up a key built from the path and size; on
 * a hit it answers at once, and otherwise it queues the work on a single background thread, so
 * thumbnails are made one after another in request order. The worker extracts a frame, caches any
 * non-null result and posts the listener call to the main looper.
 */
package com.tencent.qqconnect.tv.view.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a frame of a local video as a thumbnail of the asked size on a worker thread, keeps it
 * in a memory cache, and hands it to the listener on the main thread (null if the video gives
 * no frame).
 */
public class VideoThumbnailLoader {

    public interface VideoThumbnailListener {
        void onThumbnailLoadComplete(String filePath, Bitmap bitmap);
    }

    private static VideoThumbnailLoader sInstance;

    /**
     * The budget is 8 MB of bitmap bytes, since sizeOf reports each bitmap's byte count; a 320x180
     * ARGB_8888 thumbnail counts 230400 bytes, so about 36 fit.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized VideoThumbnailLoader getInstance() {
        if (sInstance == null) {
            sInstance = new VideoThumbnailLoader();
        }
        return sInstance;
    }

    public void display(final String videoPath, final int width, final int height, final VideoThumbnailListener listener) {
        // The size is part of the key, so one video asked at two sizes is cached twice.
        final String key = videoPath + "_" + width + "x" + height;
        Bitmap cached = mCache.get(key);
        if (cached != null) {
            // A cache hit calls the listener on the caller's thread right away, not through the
            // main handler.
            listener.onThumbnailLoadComplete(videoPath, cached);
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadThumbnail(videoPath, width, height);
                if (bitmap != null) {
                    // Failures are not cached, so a later call for the same key tries again.
                    mCache.put(key, bitmap);
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onThumbnailLoadComplete(videoPath, bitmap);
                    }
                });
            }
        });
    }

    private Bitmap loadThumbnail(String videoPath, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime();
            // Without a positive size the full frame is returned unscaled.
            if (frame == null || width <= 0 || height <= 0) {
                return frame;
            }
            // extractThumbnail centre-crops to the asked size, and OPTIONS_RECYCLE_INPUT recycles
            // the full frame afterwards.
            return ThumbnailUtils.extractThumbnail(frame, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                // An exception from release is swallowed so the frame or null is still returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
