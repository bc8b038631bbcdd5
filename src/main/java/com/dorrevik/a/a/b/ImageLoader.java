/*
 * Loads bitmaps through a Volley request queue, merges callers that ask for the same URL, size and
 * scale type into one request, and delivers the results in batches on the main thread. A caller
 * calls get(), which checks the ImageCache, hands back a container at once, and either joins a
 * pending entry or queues a new ImageRequest. When the request finishes, onGetImageSuccess or
 * onGetImageError moves the entry from inFlightRequests to batchedResponses. A delayed runnable
 * then calls every container's listener. A container's cancelRequest removes it from whichever map
 * holds its key.
 */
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

public final class ImageLoader {
	/**
	 * Requests that have been queued but have not answered yet, keyed by the string from
	 * getCacheKey; an entry leaves when it answers or when its last container cancels.
	 */
	private final HashMap<String, BatchedImageRequest> inFlightRequests = new HashMap<String, BatchedImageRequest>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * How long a finished request waits so that others finishing soon after go out in the same
	 * pass; only setBatchedResponseDelay changes it.
	 */
	private int batchResponseDelayMs = 100;
	/**
	 * Non-null only while a delivery pass is posted, so at most one pass is pending at a time.
	 */
	private Runnable deliveryRunnable;
	/**
	 * Answered requests waiting for the posted pass, keyed like inFlightRequests; the pass empties
	 * the map.
	 */
	private final HashMap<String, BatchedImageRequest> batchedResponses = new HashMap<String, BatchedImageRequest>();
	private final RequestQueue requestQueue;
	private final ImageCache imageCache;

	/**
	 * One network request shared by every container with the same cache key, plus the bitmap or
	 * error it ended with.
	 */
	private static final class BatchedImageRequest {
		private final Request<?> request;
		private Bitmap responseBitmap;
		private VolleyError error;
		private final List<ImageContainer> containers = new ArrayList<ImageContainer>();

		public BatchedImageRequest(Request<?> request, ImageContainer container) {
			this.request = request;
			containers.add(container);
		}

		public final void setError(VolleyError error) {
			this.error = error;
		}

		public final VolleyError getError() {
			return this.error;
		}

		public final void addContainer(ImageContainer container) {
			containers.add(container);
		}

		/**
		 * Returns true only when the last container leaves, after which the request is
		 * cancelled and the caller must drop the entry.
		 */
		public final boolean removeContainerAndCancelIfNecessary(ImageContainer container) {
			containers.remove(container);
			if (containers.size() == 0) {
				this.request.cancel();
				return true;
			}
			return false;
		}
	}

	/**
	 * One caller's handle on a load: the bitmap (null until delivered), the listener to call, and
	 * the key that finds its shared entry.
	 */
	public final class ImageContainer {
		private Bitmap bitmap;
		private final ImageListener listener;
		private final String cacheKey;
		private final String requestUrl;

		public ImageContainer(Bitmap bitmap, String requestUrl, String cacheKey,
				ImageListener listener) {
			this.bitmap = bitmap;
			this.requestUrl = requestUrl;
			this.cacheKey = cacheKey;
			this.listener = listener;
		}

		public final void cancelRequest() {
			aa.a();
			if (this.listener == null) {
				return;
			}
			// Looks in the pending map first and then in the waiting-for-delivery map. In the
			// second case the request has already answered, so dropping the container only keeps
			// the pass from calling this listener.
			BatchedImageRequest request = ImageLoader.this.inFlightRequests.get(this.cacheKey);
			if (request != null) {
				if (request.removeContainerAndCancelIfNecessary(this)) {
					ImageLoader.this.inFlightRequests.remove(this.cacheKey);
				}
			} else {
				request = ImageLoader.this.batchedResponses.get(this.cacheKey);
				if (request != null) {
					request.removeContainerAndCancelIfNecessary(this);
					if (request.containers.size() == 0) {
						ImageLoader.this.batchedResponses.remove(this.cacheKey);
					}
				}
			}
		}

		public final Bitmap getBitmap() {
			return this.bitmap;
		}

		public final String getRequestUrl() {
			return this.requestUrl;
		}
	}

	public ImageLoader(RequestQueue requestQueue, ImageCache imageCache) {
		this.deliveryRunnable = null;
		this.requestQueue = requestQueue;
		this.imageCache = imageCache;
	}

	/**
	 * Zero for either resource id means none: the view is left as it is for that case. The default
	 * image covers the immediate callback from get() on a cache miss, whose bitmap is null.
	 */
	private static ImageListener getImageListener(ImageView view,
			int defaultImageResId, int errorImageResId) {
		return new ImageListener() {
			@Override
			public final void onErrorResponse(VolleyError error) {
				if (errorImageResId != 0) {
					view.setImageResource(errorImageResId);
				}
			}

			@Override
			public final void onResponse(ImageContainer response,
					boolean isImmediate) {
				if (response.getBitmap() != null) {
					view.setImageBitmap(response.getBitmap());
				} else {
					if (defaultImageResId != 0) {
						view.setImageResource(defaultImageResId);
					}
				}
			}
		};
	}

	private boolean isCached(String requestUrl, int maxWidth, int maxHeight) {
		return this.isCached(requestUrl, maxWidth, maxHeight,
				ImageView.ScaleType.CENTER_INSIDE);
	}

	private boolean isCached(String requestUrl, int maxWidth,
			int maxHeight, ImageView.ScaleType scaleType) {
		aa.a();
		String cacheKey = ImageLoader.getCacheKey(requestUrl, maxWidth, maxHeight, scaleType);
		return imageCache.getBitmap(cacheKey) != null;
	}

	private ImageContainer get(String requestUrl,
			ImageListener imageListener) {
		return this.get(requestUrl, imageListener, 0, 0,
				ImageView.ScaleType.CENTER_INSIDE);
	}

	public final ImageContainer get(String requestUrl,
			ImageListener imageListener, int maxWidth, int maxHeight,
			ImageView.ScaleType scaleType) {
		aa.a();
		String cacheKey = ImageLoader.getCacheKey(requestUrl, maxWidth,
				maxHeight, scaleType);
		Bitmap cachedBitmap = imageCache.getBitmap(cacheKey);
		// A cache hit gets a container with no cache key and no listener, so calling
		// cancelRequest() on it later does nothing.
		if (cachedBitmap != null) {
			ImageContainer container = new ImageContainer(cachedBitmap,
					requestUrl, null, null);
			imageListener.onResponse(container, true);
			return container;
		} else {
			ImageContainer imageContainer = new ImageContainer(null,
					requestUrl, cacheKey, imageListener);
			// On a miss the listener is called at once with a null bitmap, before any network
			// work, so a placeholder can be shown; the real result comes later with isImmediate
			// false.
			imageListener.onResponse(imageContainer, true);
			BatchedImageRequest existingRequest = this.inFlightRequests.get(cacheKey);
			// A key whose request has answered but whose pass has not yet run still takes new
			// containers, and they receive that same result.
			if (existingRequest == null) {
				existingRequest = this.batchedResponses.get(cacheKey);
			}

			if (existingRequest != null) {
				existingRequest.addContainer(imageContainer);
				return imageContainer;
			} else {
				Request<Bitmap> newRequest = makeImageRequest(requestUrl, maxWidth,
						maxHeight, scaleType, cacheKey);
				requestQueue.add(newRequest);
				inFlightRequests.put(cacheKey, new BatchedImageRequest(newRequest,
						imageContainer));
				return imageContainer;
			}
		}
	}

	private Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth,
			int maxHeight, ImageView.ScaleType scaleType, final String cacheKey) {
		return new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
           @Override
           public final void onResponse(Bitmap response) {
              ImageLoader.this.onGetImageSuccess(cacheKey, response);
           }
        }, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, new Response.ErrorListener() {
           @Override
           public final void onErrorResponse(VolleyError response) {
              ImageLoader.this.onGetImageError(cacheKey, response);
           }
        });
	}

	private void setBatchedResponseDelay(int delay) {
		batchResponseDelayMs = delay;
	}

	protected final void onGetImageSuccess(String cacheKey, Bitmap bitmap) {
		// Removing the entry means a later answer for this key finds nothing; a key whose
		// containers all cancelled has no entry, so its bitmap is dropped here.
		BatchedImageRequest request = inFlightRequests.remove(cacheKey);
		if (request != null) {
			request.responseBitmap = bitmap;
			batchResponse(cacheKey, request);
		}
	}

	protected final void onGetImageError(String cacheKey, VolleyError error) {
		BatchedImageRequest request = inFlightRequests.remove(cacheKey);
		if (request != null) {
			request.setError(error);
			batchResponse(cacheKey, request);
		}
	}

	// Collects finished requests and delivers them together after the delay.
	private void batchResponse(final String cacheKey,
			final BatchedImageRequest request) {
		batchedResponses.put(cacheKey, request);
		// Only the first request to finish in a window posts the pass. With the 100 ms default,
		// requests finishing at 0 ms and 40 ms both go out in the pass at about 100 ms.
		if (deliveryRunnable == null) {
			deliveryRunnable = new Runnable() {
				@Override
				public final void run() {
					for (BatchedImageRequest batched : batchedResponses.values()) {
						for (ImageContainer container : batched.containers) {
							if (container.listener != null) {
								// The bitmap is stored on the container before the listener runs,
								// so getBitmap() inside onResponse returns it.
								if (batched.getError() == null) {
									container.bitmap = batched.responseBitmap;
									container.listener.onResponse(container,
											false);
								} else {
									container.listener.onErrorResponse(batched
											.getError());
								}
							}
						}
					}
					// Clearing the map and the runnable lets the next finished request post a new
					// pass.
					batchedResponses.clear();
					deliveryRunnable = null;
				}
			};
			handler.postDelayed(deliveryRunnable, batchResponseDelayMs);
		}
	}

	private static String getCacheKey(final String requestUrl, int maxWidth,
			int maxHeight, ImageView.ScaleType scaleType) {
		// For "img.png" with 100, 50 and CENTER_INSIDE (ordinal 7) this gives
		// "#W100#H50#S7img.png". The same URL at another size or scale type gets its own key,
		// request and cache entry.
		return new StringBuilder(requestUrl.length() + 12).append("#W")
				.append(maxWidth).append("#H").append(maxHeight).append("#S")
				.append(scaleType.ordinal()).append(requestUrl).toString();
	}

	public interface ImageListener extends
			Response.ErrorListener {
		void onResponse(ImageContainer container, boolean isImmediate);
	}

	public interface ImageCache {
		Bitmap getBitmap(String cacheKey);

		void b();
	}
}
