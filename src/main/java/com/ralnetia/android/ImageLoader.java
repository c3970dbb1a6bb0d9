package com.ralnetia.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows cover pictures in list rows. The placeholder shows at once; the picture is then loaded
 * from its URL off the main thread and kept in a cache, so a redraw shows it straight away.
 */
public class ImageLoader {
	
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler;
	
	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}
	
	public void DisplayImage(final String url, final ImageView imageView) {
		// Remembers which picture this view waits for, as rows can be rebuilt before it arrives
		imageView.setTag(url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.cover_unknown);
		if (url == null || url.length() == 0) {
			return;
		}
		executor.submit(new Runnable() {
			public void run() {
				final Bitmap loaded = loadBitmap(url);
				if (loaded == null) {
					return;
				}
				cache.put(url, loaded);
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}
	
	private Bitmap loadBitmap(String url) {
		try {
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			Log.e("Error: ", "COVER NOT LOADED: " + url);
			return null;
		}
	}
}
