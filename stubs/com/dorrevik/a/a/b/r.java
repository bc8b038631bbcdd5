// Stand-in for the channel SDK's own copy of Volley, which can't be had: an image request, handed
// on to the real Volley's ImageRequest.
package com.dorrevik.a.a.b;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageRequest;
import com.dorrevik.a.a.p;
import com.dorrevik.a.a.w;

public class r extends p<Bitmap> {
	public r(String url, com.dorrevik.a.a.r.b<Bitmap> listener, int maxWidth, int maxHeight,
			ImageView.ScaleType scaleType, Bitmap.Config config, com.dorrevik.a.a.r.a errorListener) {
		super(new ImageRequest(url, listener::a, maxWidth, maxHeight, scaleType, config,
				error -> errorListener.a(new w(error))));
	}
}
