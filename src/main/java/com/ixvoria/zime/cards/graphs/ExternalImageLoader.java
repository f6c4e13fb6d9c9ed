/*
 * Downloads an image from a URL on a background thread and shows it in an ImageView, using a
 * drawable resource instead when the download or decoding fails.
 */
package com.ixvoria.zime.cards.graphs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ExternalImageLoader extends AsyncTask<Void, Void, Bitmap> {
	private final URL mURL;
	private final ImageView mImageView;
	private final int mDefaultImageResource;

	public ExternalImageLoader(ImageView iv, String url, int defaultImageResource) throws MalformedURLException{
		// The URL is parsed here, so a malformed address throws to the caller before the task ever
		// runs.
		mURL = new URL(url);
		mImageView = iv;
		mDefaultImageResource = defaultImageResource;
	}

	@Override
	protected void onPostExecute(Bitmap bm) {
		// A null bitmap comes either from an IOException or from data BitmapFactory could not
		// decode, and both cases fall back to the default resource.
		if(bm != null) {
			mImageView.setImageBitmap(bm);
		}
		else {
			mImageView.setImageResource(mDefaultImageResource);
		}

		super.onPostExecute(bm);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {

		InputStream in = null;
		try {
			in = mURL.openStream();
			Bitmap bm = BitmapFactory.decodeStream(in);
			return bm;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed on success and on failure alike. A failure to close is only
			// logged and does not change the result.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
