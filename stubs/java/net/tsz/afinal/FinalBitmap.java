// Stand-in for afinal (net.tsz.afinal): loads images through the downloader off the main thread, keeps them in a memory LRU, shows them with the displayer on the main looper.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;
import net.tsz.afinal.bitmap.download.Downloader;
import net.tsz.afinal.bitmap.download.SimpleDownloader;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {

	private SimpleDisplayer displayer = new SimpleDisplayer();
	private Downloader downloader = new SimpleDownloader();
	private final BitmapDisplayConfig config = new BitmapDisplayConfig();
	/**
	 * Bitmaps live only in this memory cache, unlike afinal, which also keeps a disk cache.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The latest load of each view (touched on the main thread only); an older load finishing later is dropped. */
	private final Map<View, Object> currentLoads = new WeakHashMap<>();
	private final ExecutorService pool = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "FinalBitmap");
		t.setDaemon(true);
		return t;
	});

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void configDisplayer(SimpleDisplayer displayer) {
		this.displayer = displayer;
	}

	public void configDownlader(Downloader downloader) {
		this.downloader = downloader;
	}

	public Bitmap getBitmapFromCache(String key) {
		return key == null ? null : cache.get(key);
	}

	public void display(final View imageView, final String uri) {
		Bitmap cached = getBitmapFromCache(uri);
		if (cached != null) {
			currentLoads.remove(imageView);
			displayer.loadCompletedisplay(imageView, cached, config);
			return;
		}
		final Object load = new Object();
		currentLoads.put(imageView, load);
		pool.execute(() -> {
			byte[] data = downloader.download(uri);
			Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null) {
				cache.put(uri, bitmap);
			}
			new Handler(Looper.getMainLooper()).post(() -> {
				if (currentLoads.get(imageView) != load) {
					return;
				}
				currentLoads.remove(imageView);
				if (bitmap != null) {
					displayer.loadCompletedisplay(imageView, bitmap, config);
				} else {
					displayer.loadFailDisplay(imageView, null);
				}
			});
		});
	}
}
