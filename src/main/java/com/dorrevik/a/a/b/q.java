package com.dorrevik.a.a.b;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class q {
	/**
	 * Requests still loading, keyed by cache key; an entry leaves this map when its response or
	 * error arrives.
	 */
	private final HashMap<String, a> d = new HashMap<String, a>();
	/**
	 * Bound to the main looper so batched results reach listeners on the UI thread.
	 */
	private final Handler f = new Handler(Looper.getMainLooper());
	/**
	 * Delay in milliseconds before a batch of finished requests is delivered.
	 */
	private int b = 100;
	private Runnable g;
	/**
	 * Finished requests waiting for the batched delivery, keyed by cache key.
	 */
	private final HashMap<String, a> e = new HashMap<String, a>();
	private final RequestQueue requestQueue;
	private final b imageCache;

	private static final class a {
		private final Request<?> a;
		private Bitmap b;
		private VolleyError c;
		private final List<c> d = new ArrayList<c>();

		public a(Request<?> request, c container) {
			this.a = request;
			d.add(container);
		}

		public final void a(VolleyError error) {
			this.c = error;
		}

		public final VolleyError a() {
			return this.c;
		}

		public final void a(c container) {
			d.add(container);
		}

		/**
		 * Returns true only when the last container leaves, after which the request is
		 * cancelled and the caller must drop the entry.
		 */
		public final boolean b(c container) {
			d.remove(container);
			if (d.size() == 0) {
				this.a.cancel();
				return true;
			}
			return false;
		}
	}

	public final class c {
		private Bitmap b;
		private final d c;
		private final String d;
		private final String e;

		public c(Bitmap bitmap, String requestUrl, String cacheKey,
				d listener) {
			this.b = bitmap;
			this.e = requestUrl;
			this.d = cacheKey;
			this.c = listener;
		}

		/**
		 * Containers made for cache hits have no listener and are never registered, so there is
		 * nothing to detach.
		 */
		public final void a() {
			aa.a();
			if (this.c == null) {
				return;
			}
			a request = q.this.d.get(this.d);
			if (request != null) {
				if (request.b(this)) {
					q.this.d.remove(this.d);
				}
			} else {
				request = q.this.e.get(this.d);
				if (request != null) {
					request.b(this);
					// The return value is not used here; the entry is dropped once no container is
					// waiting.
					if (request.d.size() == 0) {
						q.this.e.remove(this.d);
					}
				}
			}
		}

		public final Bitmap b() {
			return this.b;
		}

		public final String c() {
			return this.e;
		}
	}

	public q(RequestQueue requestQueue, b imageCache) {
		this.g = null;
		this.requestQueue = requestQueue;
		this.imageCache = imageCache;
	}

	private static d a(ImageView view,
			int defaultImageResId, int errorImageResId) {
		return new d() {
			@Override
			public final void onErrorResponse(VolleyError error) {
				if (errorImageResId != 0) {
					view.setImageResource(errorImageResId);
				}
			}

			@Override
			public final void a(c response,
					boolean isImmediate) {
				if (response.b() != null) {
					view.setImageBitmap(response.b());
				} else {
					if (defaultImageResId != 0) {
						view.setImageResource(defaultImageResId);
					}
				}
			}
		};
	}

	private boolean a(String requestUrl, int maxWidth, int maxHeight) {
		return this.a(requestUrl, maxWidth, maxHeight,
				ImageView.ScaleType.CENTER_INSIDE);
	}

	private boolean a(String requestUrl, int maxWidth,
			int maxHeight, ImageView.ScaleType scaleType) {
		aa.a();
		String cacheKey = q.b(requestUrl, maxWidth, maxHeight, scaleType);
		return imageCache.a(cacheKey) != null;
	}

	private c a(String requestUrl,
			d imageListener) {
		return this.a(requestUrl, imageListener, 0, 0,
				ImageView.ScaleType.CENTER_INSIDE);
	}

	private c b(String requestUrl,
			d imageListener) {
		return this.a(requestUrl, imageListener, 0, 0,
				ImageView.ScaleType.CENTER_INSIDE);
	}

	public final c a(String requestUrl,
			d imageListener, int maxWidth, int maxHeigth,
			ImageView.ScaleType scaleType) {
		aa.a();
		String cacheKey = q.b(requestUrl, maxWidth,
				maxHeigth, scaleType);
		Bitmap cachedBitmap = imageCache.a(cacheKey);
		// A cache hit gets a container with no cache key and no listener, so calling a() on it
		// later does nothing.
		if (cachedBitmap != null) {
			c container = new c(cachedBitmap,
					requestUrl, null, null);
			imageListener.a(container, true);
			return container;
		} else {
			c imageContainer = new c(null,
					requestUrl, cacheKey, imageListener);
			// The listener is called at once with no bitmap, so the view can show its default
			// image while loading.
			imageListener.a(imageContainer, true);
			// Both maps are checked so that a request already finished but not yet delivered is
			// shared rather than sent again.
			a existingRequest = this.d.get(cacheKey);
			if (existingRequest == null) {
				existingRequest = this.e.get(cacheKey);
			}

			if (existingRequest != null) {
				existingRequest.a(imageContainer);
				return imageContainer;
			} else {
				Request<Bitmap> newRequest = a(requestUrl, maxWidth,
						maxHeigth, scaleType, cacheKey);
				requestQueue.add(newRequest);
				d.put(cacheKey, new a(newRequest,
						imageContainer));
				return imageContainer;
			}
		}
	}

	private Request<Bitmap> a(String requestUrl, int maxWidth,
			int maxHeigth, ImageView.ScaleType scaleType, final String cacheKey) {
		// RGB_565 decodes at two bytes per pixel, with no alpha channel.
		return new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
           @Override
           public final void onResponse(Bitmap response) {
              q.this.a(cacheKey, response);
           }
        }, maxWidth, maxHeigth, scaleType, Bitmap.Config.RGB_565, new Response.ErrorListener() {
           @Override
           public final void onErrorResponse(VolleyError response) {
              q.this.a(cacheKey, response);
           }
        });
	}

	private void a(int delay) {
		b = delay;
	}

	/**
	 * A null here means every container was detached first, so the result is dropped.
	 */
	protected final void a(String cacheKey, Bitmap bitmap) {
		a request = d.remove(cacheKey);
		if (request != null) {
			request.b = bitmap;
			a(cacheKey, request);
		}
	}

	protected final void a(String cacheKey, VolleyError error) {
		a request = d.remove(cacheKey);
		if (request != null) {
			request.a(error);
			a(cacheKey, request);
		}
	}

	// Collects finished requests and delivers them together after the delay.
	private void a(final String cacheKey,
			final a request) {
		// Only one delivery runnable is pending at a time; results arriving before it runs join
		// the same batch.
		e.put(cacheKey, request);
		if (g == null) {
			g = new Runnable() {
				@Override
				public final void run() {
					for (a batched : e.values()) {
						for (c container : batched.d) {
							// Containers without a listener are skipped.
							if (container.c != null) {
								if (batched.a() == null) {
									container.b = batched.b;
									container.c.a(container,
											false);
								} else {
									container.c.onErrorResponse(batched
											.a());
								}
							}
						}
					}
					e.clear();
					// Cleared so the next finished request schedules a new delivery.
					g = null;
				}
			};
			f.postDelayed(g, b);
		}
	}

	/**
	 * For example, "img.png" at 100x50 with CENTER_INSIDE gives "#W100#H50#S7img.png", so one URL
	 * at other sizes or scale types is cached separately.
	 */
	private static String b(final String requestUrl, int maxWidth,
			int maxHeight, ImageView.ScaleType scaleType) {
		return new StringBuilder(requestUrl.length() + 12).append("#W")
				.append(maxWidth).append("#H").append(maxHeight).append("#S")
				.append(scaleType.ordinal()).append(requestUrl).toString();
	}

	public interface d extends
			Response.ErrorListener {
		void a(c container, boolean isImmediate);
	}

	public interface b {
		Bitmap a(String cacheKey);

		void b();
	}
}
