// Stand-in for xUtils 2 (com.lidroid.xutils): loads images through the downloader off the main thread, keeps them in a memory LRU, shows them on the main looper.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.BitmapGlobalConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.download.DefaultDownloader;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

	private final Context context;
	private final BitmapGlobalConfig globalConfig;
	private final BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
	private DefaultDownloader downloader = new DefaultDownloader();
	private int loadFailedImage;
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The latest load of each view (touched on the main thread only); an older load finishing later is dropped. */
	private final Map<View, BitmapLoadTask<?>> currentTasks = new WeakHashMap<>();
	private final ExecutorService pool = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "BitmapUtils");
		t.setDaemon(true);
		return t;
	});

	public BitmapUtils(Context context) {
		this.context = context;
		globalConfig = BitmapGlobalConfig.getInstance(context, null);
	}

	/** Ignored: this stand-in keeps no disk cache. */
	public void configDiskCacheEnabled(boolean enabled) {
	}

	/** Ignored: the memory cache is always on. */
	public void configMemoryCacheEnabled(boolean enabled) {
	}

	public void configDefaultConnectTimeout(int timeout) {
		globalConfig.setDefaultConnectTimeout(timeout);
	}

	public void configDownloader(DefaultDownloader downloader) {
		this.downloader = downloader;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public Bitmap getBitmapFromMemCache(String uri, BitmapDisplayConfig config) {
		return uri == null ? null : memoryCache.get(uri);
	}

	public void display(View container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
		if (callBack == null) {
			callBack = new BitmapLoadCallBack<T>() {
				@Override
				public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
					setBitmap(container, bitmap);
				}

				@Override
				public void onLoadFailed(T container, String uri, Drawable drawable) {
					setDrawable(container, drawable);
				}
			};
		}
		// a new load replaces any earlier one still running for this view
		currentTasks.remove(container);
		Bitmap cached = getBitmapFromMemCache(uri, displayConfig);
		if (uri == null || uri.isEmpty()) {
			callBack.onLoadFailed(container, uri, loadFailedDrawable());
		} else if (cached != null) {
			callBack.onLoadCompleted(container, uri, cached, displayConfig, BitmapLoadFrom.MEMORY_CACHE);
		} else {
			// A view whose earlier load is still running gets a second download here, even for the
			// same uri, and the earlier one still runs and fills the cache, with only its display
			// dropped. xUtils instead cancels the earlier task, or keeps it when the uri is the
			// same.
			BitmapLoadTask<T> task = new BitmapLoadTask<>(container, uri, callBack);
			currentTasks.put(container, task);
			pool.execute(task);
		}
	}

	private Drawable loadFailedDrawable() {
		return loadFailedImage == 0 ? null : context.getDrawable(loadFailedImage);
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public class BitmapLoadTask<T extends View> implements Runnable {

		private final T container;
		private final String uri;
		private final BitmapLoadCallBack<T> callBack;

		BitmapLoadTask(T container, String uri, BitmapLoadCallBack<T> callBack) {
			this.container = container;
			this.uri = uri;
			this.callBack = callBack;
		}

		@Override
		public void run() {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap bitmap = null;
			if (downloader.downloadToStream(uri, out, this) > 0 && out.size() > 0) {
				// Decoded at full size. xUtils samples the image down to the display config's
				// maximum size while decoding.
				bitmap = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
			}
			if (bitmap != null) {
				memoryCache.put(uri, bitmap);
			}
			final Bitmap result = bitmap;
			post(() -> {
				if (currentTasks.get(container) != this) {
					return;
				}
				currentTasks.remove(container);
				if (result != null) {
					callBack.onLoadCompleted(container, uri, result, displayConfig, BitmapLoadFrom.URI);
				} else {
					callBack.onLoadFailed(container, uri, loadFailedDrawable());
				}
			});
		}

		/** Called by the downloader while it reads; reports to onLoading on the main looper. */
		public void updateProgress(final long total, final long current) {
			post(() -> {
				if (currentTasks.get(container) == this) {
					callBack.onLoading(container, uri, displayConfig, total, current);
				}
			});
		}
	}
}
