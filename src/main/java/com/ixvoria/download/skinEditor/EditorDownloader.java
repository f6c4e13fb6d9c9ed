/*
 * Fetches one skin archive by id from the skin web service, writes it as the skin's name plus .zip
 * in the user skins folder, and applies it. downloadSkin blocks on network and file I/O on the
 * calling thread. It then posts one Runnable to the UI thread that hides the progress bar and
 * either shows a success toast and applies the skin or shows the server error toast.
 */
package com.ixvoria.download.skinEditor;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixvoria.display.manager.R;
import com.ixvoria.display.prefs.SkinPrefsFragment;
import com.ixvoria.download.skinEditor.WebServiceConnector.Functions;
import com.ixvoria.download.skinEditor.WebServiceConnector.Parameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Downloads one of the user's skins from the skin web service into the user skins folder (the one
 * SkinPrefsFragment lists) and applies it. Runs on the caller's (background) thread.
 */
class EditorDownloader {

	static void downloadSkin(final Activity activity, String token, long skinId, final String name, final ProgressBar progressBar) {
		boolean downloaded = false;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			// The URL joins the server base from resources, the service path and the download
			// function name. The token and skin id are sent as a UTF-8 form body.
			HttpPost httpPost = new HttpPost(new URI(activity.getString(R.string.skineditor_server)
					+ WebServiceConnector.WebServiceURL + Functions.download));
			ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
			parameters.add(new BasicNameValuePair(Parameters.token.name(), token));
			parameters.add(new BasicNameValuePair(Parameters.skinid.name(), String.valueOf(skinId)));
			httpPost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			// Any other status, or a reply with no body, leaves downloaded false and writes no
			// file.
			if (response.getStatusLine().getStatusCode() == WebServiceConnector.SUCCESS && entity != null) {
				File folder = new File(SkinPrefsFragment.getSkinUserFolderName());
				folder.mkdirs();
				long total = entity.getContentLength();
				// An unknown length (-1) would give a zero or negative maximum, so 1 is used
				// instead.
				progressBar.setMax(total > 0 ? (int) total : 1);
				InputStream in = entity.getContent();
				File zip = new File(folder, name + ".zip");
				FileOutputStream out = new FileOutputStream(zip);
				boolean complete = false;
				try {
					byte[] buffer = new byte[4096];
					int read, done = 0;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
						done += read;
						progressBar.setProgress(done);
					}
					// With no known length, any end of stream counts as complete; otherwise the
					// byte count must equal it.
					complete = total < 0 || done == total;
				} finally {
					// A partial file is deleted so a truncated archive is not left for applySkin
					// or the skins list.
					if (!complete) zip.delete();
					out.close();
					in.close();
				}
				downloaded = complete;
			}
		} catch (Exception e) {
			// Any failure, including a bad URI or an I/O error, leaves downloaded false and ends
			// in the error toast.
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike so the client's connections are released.
			client.getConnectionManager().shutdown();
		}
		// Copied into a final local so the anonymous Runnable can read it.
		final boolean result = downloaded;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
				if (result) {
					Toast.makeText(activity, activity.getString(R.string.skin_downloaded, name), Toast.LENGTH_SHORT).show();
					SkinPrefsFragment.applySkin(activity, name);
				} else {
					Toast.makeText(activity, R.string.server_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
