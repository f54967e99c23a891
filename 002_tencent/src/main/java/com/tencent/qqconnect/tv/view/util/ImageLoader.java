/*
 * Loads bitmaps for display off the UI thread, checking an in-memory LRU cache, then a disk LRU
 * cache, then an HTTP download, with cache keys made from the MD5 hex of the source string.
 * getInstance builds the singleton lazily and then tries to open the disk cache, which, like its
 * path and flags, is static and shared across the process. loadImagesDefault and loadEmojis check
 * memory first and otherwise start an AsyncTask whose doInBackground walks memory, disk and
 * network, or decodes a local file. A download is written into a disk cache entry and then decoded
 * back from that entry at the requested size. The loadImages overloads instead hand the work to
 * UrlImageViewHelper with a 48-hour cache age.
 */
package com.tencent.qqconnect.tv.view.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.tencent.device.QLog;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

/**
 * 使用一个单例的ImageLoader去加载图片显示
 *    1. 从网络上获取图片，避免阻塞UI线程，使用ASyncTask
 *    2. 图片的压缩，两个原因，一个是如果显示一个较小的bitmap没有必要用原图去显示，另一个
 *       原因是为了避免oom。有可能会读取到一张比较大的图片，这样很有可能就会导致oom.
 *    3. bitmap的缓存，使用内存缓存，在内存缓存的基础线上使用磁盘缓存，避免二次利用时候带来的性能消耗。 
 */
public class ImageLoader {
	
	private static final String TAG = "ImageLoader";
	/**
	 * 使用LruCache做内存缓存
	 */
	private LruCache<String, Bitmap> mLruCache;
	private static ImageLoader mInstance;
	/**
	 * Holds the tasks started by loadImagesDefault; each task removes itself in onPostExecute, so
	 * the set tracks loads still pending.
	 */
	private Set<ImageAsyncTask> mTasks;
	private ImageResizer mImageResizer = new ImageResizer();
	
	/**
	 * 磁盘缓存目录路径
	 */
	public static String mDiskCachePath;
	/**
	 * 磁盘缓存大小
	 */
	private static final long DISK_CACHE_SIZE = 1024 * 1024 * 10;
	/**
	 * Buffer size used for both the input and the output stream when a download is copied into the
	 * disk cache.
	 */
	private static final int IO_BUFFER_SIZE = 8 * 1024;
	/**
	 * The disk cache is opened with one value per entry, so index 0 is the only slot each entry
	 * has.
	 */
	private static final int DISK_CACHE_INDEX = 0;
	private static DiskLruCache mDiskLruCache;
	private static File mDiskCacheDir;
	/**
	 * Gates both createDiskCacheIfNeed and the disk branch of getBitmapFromHttp; it becomes true
	 * on a successful open or when updateDiskLruCacheState sets it.
	 */
	private static boolean mIsDiskLruCacheCreated = false;
	private static boolean mIsDiskCacheCreated = false;
	/**
	 *   网络图片缓存过期时间，48小时
	 */
	private static long sImageCacheMs = 48*60*60*1000L;
	/**
	 * Points the disk cache at the receive-file directory plus "/diskcache"; it must run before
	 * the first getInstance, because createDiskCacheIfNeed builds mDiskCacheDir only once and
	 * later path changes do not move it.
	 */
	public static void updateDiskCachePath(Context context) {
		mDiskCachePath = CommonApplication.mReceiveFileMenuPath+"/diskcache";
		if (mDiskCachePath == null) {
			if (FileUtils.getInstance().isExternalStorageReadable()
					&& FileUtils.getInstance().isExternalStorageWritable()) {
				mDiskCachePath = context.getExternalCacheDir().getPath();
			} else {
				mDiskCachePath = context.getCacheDir().getPath();
			}
		}
	}
	
	/**
	 * Runs on every getInstance and does nothing once the flag is set. If free space is too small
	 * or open throws, the flag stays false and the next getInstance tries again.
	 */
	private static void createDiskCacheIfNeed() {
	    if (!mIsDiskLruCacheCreated) {
	        if (mDiskCachePath == null) {
	            // 已设置过路径则不重新赋值
	        	mDiskCachePath = CommonApplication.mReceiveFileMenuPath+"/diskcache";
	        }
        	if(mDiskCacheDir == null){
        		mDiskCacheDir = new File(mDiskCachePath);
        	}
        	if (!mDiskCacheDir.exists()) {
        		mDiskCacheDir.mkdirs();
        	}
        	// The threshold is 10 × 1024 × 1024 = 10,485,760 bytes; with less usable space the
        	// disk cache is not opened and downloads fall back to getBitmapFromURL.
        	if (getUsableSpace(mDiskCacheDir) > DISK_CACHE_SIZE) {
        		try {
        			// App version 1, one value per entry, and at most DISK_CACHE_SIZE bytes on
        			// disk.
        			mDiskLruCache = DiskLruCache.open(mDiskCacheDir, 1, 1, DISK_CACHE_SIZE);
        			mIsDiskLruCacheCreated = true;
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
	    }
	}
	
	/**
	 * Setting false makes the next getInstance open a new DiskLruCache and replace mDiskLruCache.
	 */
	public static void updateDiskLruCacheState(boolean isCacheExist) {
		mIsDiskLruCacheCreated = isCacheExist;
	}
	
	public static ImageLoader getInstance() {
		if (mInstance == null) {
			synchronized (ImageLoader.class) {
				if (mInstance == null) {
					mInstance = new ImageLoader();
				}
			}
		}
		// The disk cache check runs outside the lock on every call, not only when the instance is
		// first built.
		createDiskCacheIfNeed();
		return mInstance;
	}
	
	private ImageLoader() {
		// 根据机器分配给程序的最大可用内存分配给LruCache
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// The cache budget is a quarter of the heap limit, measured in bytes because sizeOf
		// reports getByteCount; a 256 MB limit gives 64 MB of bitmaps.
		int cacheSize = maxMemory/4;
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// For example, a 100×100 ARGB_8888 bitmap counts as 40,000 bytes against the
				// budget.
				return value.getByteCount();
			}
		};
		
		mTasks = new HashSet<ImageAsyncTask>();
	}
	
	/**
	 * 向内存缓存里添加bitmap
	 * @param key
	 * @param bitmap
	 */
	private void addBitmapFromMemCache(String key, Bitmap bitmap) {
		// Null bitmaps are dropped, and an entry is not replaced while the lookup finds one.
		if (bitmap != null && getBitmapFromMemCache(key) == null) {
			mLruCache.put(key, bitmap);
		}
	}
	
	/**
	 * 从内存缓存里得到已经经过缩放了的bitmap
	 * @param key
	 * @return
	 */
	private Bitmap getBitmapFromMemCache(String key) {
		// Callers pass the raw source string; the MD5 hex form is the same key format the disk
		// cache uses.
		key = hashKeyFormUrl(key);
		return mLruCache.get(key);
	}

	/**
	 * 根据requiredWidth和requiredHeight计算options中的inSampleSize
	 * @param options
	 * @param requiredWidth
	 * @param requiredHeight
	 * @return
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int requiredWidth, int requiredHeight) {
		// Needs options filled by a bounds-only decode. Scaling happens only when both sides
		// exceed the request: 1920×1080 into 400×300 gives rounded ratios 5 and 4, so 5; 1920×200
		// into 400×300 keeps 1.
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
		// 如果图片尺寸超过View的尺寸，那么才需要缩小，否则直接显示原图片
		if (width > requiredWidth && height > requiredHeight) {
			int widthRadio = Math.round((float)width / (float)requiredWidth);
			int heightRadio = Math.round((float)height / (float)requiredHeight);
			inSampleSize = Math.max(widthRadio, heightRadio);
		}
		return inSampleSize;
	}
	
	/**
	 * 得到展示图片的ImageView的大小
	 * @param imageView
	 * @return
	 */
	private ImageSize getImageViewWidth(ImageView imageView) {
		// Each side falls through four sources: the laid-out size (skipped for WRAP_CONTENT), then
		// the layout parameter, then the view's max size read by reflection, then the screen size.
		// MATCH_PARENT and WRAP_CONTENT are negative, so they fail the > 0 test and fall through.
		ImageSize imageSize = new ImageSize();
		DisplayMetrics displayMetrics = imageView.getContext().getResources().getDisplayMetrics();
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		int width = params.width == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : imageView.getWidth();
		if(width <= 0) {
			width = params.width;
		}
		if (width <= 0) {
			// Returns 0 when the field is missing or the max is unset, which moves the chain on to
			// the screen width.
			width = getImageViewFieldValue(imageView, "mMaxWidth");
		}
		if (width <= 0) {
			width = displayMetrics.widthPixels;
		}
		
		int height = params.height == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : imageView.getHeight();
		if(height <= 0) {
			height = params.height;
		}
		if (height <= 0) {
			height = getImageViewFieldValue(imageView , "mMaxHeight");
		}
		if (height <= 0) {
			height = displayMetrics.heightPixels;
		}
		imageSize.width = width;
		imageSize.height = height;
		return imageSize;
	}
	
	/**
	 * Returns null when the disk cache is not open, when there is no entry for the hashed key, or
	 * when decoding fails; IOExceptions are printed and also yield null. Decoding goes through the
	 * file descriptor so the resizer can sample the image down to the request.
	 */
	private Bitmap getBitmapFromDiskCache(String url, int reqWidth,int reqHeight) {
		if(mDiskLruCache == null){
			QLog.e("load", 4, "mDiskLruCache为空");
			return null;
		}
		Bitmap bitmap = null;
		String key = hashKeyFormUrl(url);
		try {
			DiskLruCache.Snapshot snapShot = mDiskLruCache.get(key);
			if (snapShot != null) {
				// getFD is only available on FileInputStream, so the snapshot stream is cast to
				// it.
				FileInputStream fileInputStream = (FileInputStream) snapShot.getInputStream(DISK_CACHE_INDEX);
				try {
					FileDescriptor fileDescriptor = fileInputStream.getFD();
					bitmap = mImageResizer.decodeSampledBitmapFromFileDescriptor(fileDescriptor, reqWidth, reqHeight);
				} finally {
					fileInputStream.close();
				}
				if (bitmap != null) {
					addBitmapFromMemCache(key, bitmap);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
		
	}
	
	
	
	/**
	 * When the disk cache is ready, the URL is streamed into an editor for its hashed key, which
	 * is committed on success or aborted on failure, and then read back through
	 * getBitmapFromDiskCache so the result comes out sampled. A null editor skips the write.
	 */
	private Bitmap getBitmapFromHttp(String url, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		if (mIsDiskLruCacheCreated) {
			if(mDiskLruCache == null){
				QLog.e("load", 4, "mDiskLruCache为空 getBitmapFromHttp");
			}
			else{
				DiskLruCache.Editor editor = null;
				String key = hashKeyFormUrl(url);
				try {
					editor = mDiskLruCache.edit(key);
					if (editor != null) {
						OutputStream outputStream = editor.newOutputStream(DISK_CACHE_INDEX);
						if (downloadUrlToStream(url, outputStream)) {
							editor.commit();
						} else {
							editor.abort();
							// The buffered wrapper is never created when the download fails before
							// a 200 response, so the editor stream is closed here instead.
							outputStream.close();
						}
						mDiskLruCache.flush();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				bitmap = getBitmapFromDiskCache(url, reqWidth, reqHeight);
			}
		}
        // Reached when the disk cache is off, the write was skipped, or the decode failed; this
        // path decodes at full size with no sampling.
        if (bitmap == null) {
        	bitmap = getBitmapFromURL(url);
        }
		return bitmap;
	}
	
	/**
	 * Sends a GET request, decodes the full image from a 200 response, and caches a mutable copy
	 * in memory while returning the original. A 302 recurses on the Location header, other status
	 * codes give null, and any exception gives null.
	 */
	public Bitmap getBitmapFromURL(String urlString) {
		Bitmap bitmap = null;
		HttpURLConnection urlConnection = null;
		InputStream is = null;
		try {
			URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();  
            urlConnection.setRequestMethod("GET");  
            urlConnection.setDoInput(true);  
            if (urlConnection.getResponseCode() == 200) {
            	is = new BufferedInputStream(urlConnection.getInputStream());
				bitmap = BitmapFactory.decodeStream(is);
				String key = "";
				// Bitmaps whose getConfig is null cannot be copied with a config, so they are
				// returned but not cached.
				if(bitmap != null && bitmap.getConfig() != null){
					key = hashKeyFormUrl(urlString);
				    Bitmap.Config b_config = bitmap.getConfig();
					Bitmap copy = bitmap.copy(b_config, true);
					addBitmapFromMemCache(key, copy);
				}
			}else if(urlConnection.getResponseCode() == 302){
				// 重定向时按新地址重新加载
				String  newurl = urlConnection.getHeaderField("Location"); 
				// The early return still runs the finally block, which disconnects this connection
				// before the redirected one is used.
				bitmap = getBitmapFromURL(newurl);
				return bitmap;
			}
			urlConnection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch(NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return bitmap;
	}
	
	/**
	 * Decodes a local file in two passes: first bounds only, to choose inSampleSize for the
	 * requested size, then the real decode. A missing file leaves both decodes null and nothing is
	 * cached.
	 */
	private Bitmap getBitmapFromResource(String pathName, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
		if (bitmap != null) {
			String key = hashKeyFormUrl(pathName);
			addBitmapFromMemCache(key, bitmap);
		}
		return bitmap;
	}
	
	/**
	 * Follows any chain of 302 responses by opening a new connection for each Location, then
	 * copies a 200 body into the given stream. Returns true only for a 200 with no IOException.
	 */
	private boolean downloadUrlToStream(String urlString, OutputStream outputStream) {
		HttpURLConnection urlConnection = null;
		BufferedOutputStream out = null;
		BufferedInputStream in = null;
		try {
			URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			
			// 跟随重定向
			while(true){
				if(urlConnection.getResponseCode() == 302){
					String  newurl = urlConnection.getHeaderField("Location"); 
					URL urlNew = new URL(newurl);
					urlConnection.disconnect();
					urlConnection = (HttpURLConnection) urlNew.openConnection();
				}else{
					break;
				}
			}
				
			if (urlConnection.getResponseCode() == 200) {
				in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);
				out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);
				int value;
				while((value=in.read())!=-1){  
                 out.write(value);  
                }  
             
			} else {
				return false;
			}
		} catch (IOException e) {
			Log.e(TAG, "downloadBitmap failed."+ e);
			return false;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			// Closing the buffered output flushes the last buffered bytes into the editor stream
			// before the caller commits.
			MyUtils.close(out);
			MyUtils.close(in);
		}
		return true;
	}
	
	
	/**
	 * 抽象外部接口，让外面来决定显示哪一张图片
	 * @param urlResource
	 * @param mContext
	 * @param callback
	 */
	public void loadImages(final String urlResource, Context mContext, final IImageLoadCallback callback) {
		// Does nothing without a context. The callback receives whatever bitmap UrlImageViewHelper
		// delivers for a cache entry up to 48 hours old.
		if(mContext != null){
			
			UrlImageViewHelper.loadUrlDrawable(mContext, urlResource,sImageCacheMs,new UrlImageViewCallback(){
				@Override
				public void onLoaded(ImageView imageView, Bitmap loadedBitmap,  String url, boolean loadedFromCache) {
					if(callback != null){
						callback.onComplete(loadedBitmap);
					}
				}  
			});
		}
		
	}
	
	/**
	 * 抽象外部接口，让外面来决定显示哪一张图片
	 * @param urlResource
	 * @param imageView
	 * @param defaultBm
	 */
	public void loadImagesDefault(String urlResource, ImageView imageView, Bitmap defaultBm) {
			
		// The view is tagged with the source string so that a task finishing after the view was
		// bound to another source is ignored in onPostExecute. A memory hit is shown at once,
		// without starting a task.
		if (imageView != null && urlResource != null) {
			imageView.setTag(urlResource);
			Bitmap cacheBm = getBitmapFromMemCache(urlResource);
			if (cacheBm == null) {
				boolean isNetworkLoading = isNetworkLoading(urlResource);
				ImageAsyncTask imageAsyncTask = new ImageAsyncTask(urlResource, imageView, isNetworkLoading, defaultBm);
				imageAsyncTask.execute(urlResource);
				mTasks.add(imageAsyncTask);
			}
			else {
				imageView.setImageBitmap(cacheBm);
			}
		}
		
	}
	
	
	/**
	 * 拓展外部接口，让外面来决定显示哪一张图片
	 * @param emojId
	 * @param callback
	 */
	public void loadEmojis(String emojId, IImageLoadCallback callback ) {
		// Emojis are decoded for a fixed 64×64 request. On a memory hit the callback runs right
		// away on the caller's thread; otherwise it runs later from onPostExecute.
		if(emojId != null){
			Bitmap bitmap = getBitmapFromMemCache(emojId);
			if(bitmap  == null){
			    boolean isNetworkLoading = isNetworkLoading(emojId);
			    EmojiAsyncTask emajAsync = new EmojiAsyncTask(emojId, 64, callback);
			    emajAsync.execute(emojId);
			}
			else
			{
			  callback.onComplete(bitmap);
			}
		}	
	}
	
	/**
	 * 抽象外部接口，让外面来决定显示哪一张图片
	 * @param urlResource
	 * @param imageView
	 * 缓存过期时间为48小时
	 */
	public void loadImages(String urlResource, ImageView imageView){					
		if (imageView != null  ) {
			// Passing 0 as the resource means no placeholder is shown while loading.
			UrlImageViewHelper.setUrlDrawable(imageView, urlResource,0,sImageCacheMs);
		}
	}	
	/**
	 * 抽象外部接口，让外面来决定显示哪一张图片
	 * @param urlResource
	 * @param imageView
	 * @param resid
	 * 缓存过期时间为48小时
	 */
	public void loadImages(String urlResource, ImageView imageView, int resid){					
		if (imageView != null  ) {
			UrlImageViewHelper.setUrlDrawable(imageView, urlResource,resid,sImageCacheMs);
		}
	}
	
	/**
	 * 根据传进来的参数判断是加载网络图片还是加载本地图片
	 * @param uri
	 * @return 如果是网络图片，则返回true，否则返回false
	 */
	private boolean isNetworkLoading(String uri) {
		if (uri == null) {
			return false;
		}
		return uri.startsWith("http://") || uri.startsWith("https://");
	}
	
	/**
	 * Changes the view only on a memory hit and leaves it as it is otherwise.
	 */
	private void showImageFromCache(String urlResource, ImageView imageView) {
		Bitmap bitmap = getBitmapFromMemCache(urlResource);
		if (bitmap != null && imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * 取消全部加载任务
	 */
	private void cancelAllTasks() {
		// cancel(false) does not interrupt a doInBackground that is already running; it only marks
		// the task cancelled.
		if (mTasks != null) {
			for (ImageAsyncTask imageAsyncTask : mTasks) {
				imageAsyncTask.cancel(false);
			}
		}
	}
	
	private class ImageSize {
		int width;
		int height;
	}
	
	/**
	 * Runs the same memory, disk and network chain as ImageAsyncTask's network branch, but without
	 * a URL check, so every key is fetched as a network source at mImgSize on each side.
	 */
	private class EmojiAsyncTask extends AsyncTask<String, Void, Bitmap> {

		private String mKey;
		private int mImgSize;
		private IImageLoadCallback mCB;
		public EmojiAsyncTask(String key, int imgsize, IImageLoadCallback cb) {
			mKey = key;
			mImgSize = imgsize;
			mCB = cb;
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			
			String key = params[0];
			int reqWidth = mImgSize;
			int reqHeight = mImgSize;

			Bitmap bitmap = getBitmapFromMemCache(key);
			if (bitmap != null) {
				QLog.w(TAG, 4, "从内存缓存拿成功");
			}
			else {
				// 从磁盘缓存中拿
				bitmap = getBitmapFromDiskCache(key, reqWidth, reqHeight);
				if (bitmap != null) {
					QLog.w(TAG, 4, "从磁盘缓存拿成功");
				}
				else {
					
					bitmap = getBitmapFromHttp(key, reqWidth, reqHeight);
	   				if (bitmap != null) {
	   					QLog.w(TAG, 4, "从网上download成功");
	   				}
				}
			}
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			QLog.w(TAG, 2, "onPostExecute ");
			// With a null callback the result is dropped.
			if(mCB!=null)
			mCB.onComplete(bitmap);
		}
		
	}
	/**
	 *  加载图片到ImageView的异步任务
	 */
	private class ImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
		
		/**
		 * A weak reference, so a pending task does not keep a discarded view alive.
		 */
		private WeakReference<ImageView> mImageView;
		private String mKey;
		private boolean mIsNetworkLoading;
		private Bitmap mDefaultBitmap;
		
		public ImageAsyncTask(String key, ImageView imageView, boolean isNetworkLoading, Bitmap defaultBm) {
			mImageView = new WeakReference<ImageView>(imageView);
			mKey = key;
			mIsNetworkLoading = isNetworkLoading;
			mDefaultBitmap = defaultBm;
		}

		/**
		 * 加载图片时在后台做的事情。
		 * 从网络上加载图片要做的事情如下：
		 *   1. 先从内存缓存中获取图片，若内存缓存中有，则直接返回。若内存缓存中没有，则去下面第2步
		 *   2. 在磁盘缓存中获取图片，若磁盘缓存中有，则直接返回。若磁盘缓存中没有，则去下面第3步
		 *   3. 从网络上下载图片，然后先保存在磁盘缓存中，然后再从磁盘缓存中返回。
		 * 本地图片则直接从文件解码。
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			
			String key = params[0];
			// If the view was collected before the task ran, nothing is loaded.
			ImageView imageView = mImageView.get();
			if (imageView == null) {
				return null;
			}
			ImageSize imageSize = getImageViewWidth(imageView);
			int reqWidth = imageSize.width;
			int reqHeight = imageSize.height;
			
			Bitmap bitmap = null;
			if (mIsNetworkLoading) {
				// 从内存缓存中拿
				bitmap = getBitmapFromMemCache(key);
				if (bitmap != null) {
					QLog.w(TAG, 4, "从内存缓存拿成功");
				}
				else {
					// 从磁盘缓存中拿
					bitmap = getBitmapFromDiskCache(key, reqWidth, reqHeight);
					if (bitmap != null) {
						QLog.w(TAG, 4, "从磁盘缓存拿成功");
					}
					else {
						
						bitmap = getBitmapFromHttp(key, reqWidth, reqHeight);
		   				if (bitmap != null) {
		   					QLog.w(TAG, 4, "从网上download成功");
		   				}
					}
				}
				
			}
			else {
				QLog.w(TAG, 4, "从本地获取图片");
				bitmap = getBitmapFromResource(key, reqWidth, reqHeight);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			ImageView imageView = mImageView.get();
			
			QLog.w(TAG, 2, "onPostExecute ImageView "+imageView);
			// The result is shown only if the view still carries this task's source string. The
			// default bitmap is used only when loading produced nothing.
			if (imageView != null && imageView.getTag().equals(mKey)) {
				if (bitmap != null) {
					QLog.w(TAG, 2, "onPostExecute setImageBitmap bmp no null");
					imageView.setImageBitmap(bitmap);
				}
				else {
					if (mDefaultBitmap != null) {
					    imageView.setImageBitmap(mDefaultBitmap);
					}
				}
			}
			mTasks.remove(this);
		}
		
	}
	
	/**
	 * 从硬盘上得到空余存储空间数
	 * @param path
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static long getUsableSpace(File path) {
		long ableSpace = 0;
		
		// From API 9 File.getUsableSpace is used. Older versions multiply block size by available
		// blocks as longs, because 4096 × 1,000,000 = 4,096,000,000 would overflow an int.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			ableSpace = path.getUsableSpace();
		}
		else {
			StatFs stats = new StatFs(path.getPath());
			ableSpace = (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
		}
		return ableSpace;
	}
	
	/**
	 * 加入了分辨率这一分量是因为有可能同一个URL地址导致了不同分辨率的图片，那么他们应该各自是不同的key
	 * @param url
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	@SuppressWarnings("unused")
	private String createKeyWithResolution(String url, int reqWidth, int reqHeight) {
		// Appends width and height to the hash with no separator; 400×300 gives the hash followed
		// by "400300".
		url = hashKeyFormUrl(url);
		url = url + reqWidth + reqHeight;
		return url;
	}
	
	/**
	 * 将url转为MD5值作为缓存key，无MD5时退回hashCode
	 * @param url
	 * @return
	 */
	private String hashKeyFormUrl(String url) {
		String cacheKey;
		try {
			// Hashes the string's default-charset bytes into 32 lowercase hex characters. If MD5
			// is unavailable, the decimal hashCode is used instead.
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(url.getBytes());
			cacheKey = bytesToHexString(mDigest.digest());
		}catch(NoSuchAlgorithmException e) {
			cacheKey = String.valueOf(url.hashCode());
		}
		return cacheKey;
	}
	private String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for(int i=0; i< bytes.length; i++){
				String hex = Integer.toHexString(0xFF & bytes[i]);
				// Pads single-digit bytes so each one takes two characters; 0x0A gives "a", stored
				// as "0a".
				if(hex.length()==1){
					sb.append('0');
				}
			sb.append(hex);
		}
		return sb.toString();
	}
	
	/**
	 * EmojiAsyncTask passes its result through unchanged, so onComplete can receive null when
	 * every source fails.
	 */
	public interface IImageLoadCallback{
		public void onComplete(Bitmap drawable);
	}

	/**
	 * Reads a private int field declared on ImageView. Returns 0 on any exception, and also when
	 * the value is not positive or equals Integer.MAX_VALUE.
	 */
	private static int getImageViewFieldValue(Object object, String fieldName) {  
	    int value = 0;  
	    try {  
	        Field field = ImageView.class.getDeclaredField(fieldName);  
	        field.setAccessible(true);  
	        int fieldValue = (Integer) field.get(object);  
	        if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {  
	            value = fieldValue;  
	  
	            Log.e("TAG", value + "");  
	        }  
	    } catch (Exception e) {  
	    }  
	    return value;  
	} 
}
