/*
 * Builds one row for each skin in EditorList: the name, the last-edited date, a wallpaper
 * thumbnail and a download button. Each getView call starts a background thread that fetches the
 * skin's wallpaper image from the server and sends the bitmap back to the UI thread. The image's
 * tag records which skin the row shows, so that a late image is dropped. Tapping download hides
 * the button, shows the row's progress bar and passes the token, skin id, name and bar to
 * EditorDownloader.downloadSkin on another thread.
 */
package com.ixvoria.download.skinEditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvoria.display.manager.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

class SkinAdapter  extends ArrayAdapter<EditorList.Skin>
{
	/**
	 * This path sits between the server base URL and the skin name. For "Blue Sky" the image URL
	 * ends in content/skins/created-skins/Blue%20Sky/wallpaper.jpg.
	 */
	private static final String SKIN_WALLPAPER = "content/skins/created-skins/";

	private int mResourceId;
	private ArrayList<EditorList.Skin> mSkins;
	private Activity mActivity;
	private String mToken;

	SkinAdapter( Activity context, int resource, ArrayList<EditorList.Skin> skins, String token) {
		super(context.getApplicationContext(), resource, skins);
		mResourceId = resource;
		mActivity = context;
		mSkins = skins;
		mToken = token;
	}

    /**
     * Rows may be recycled, so every field is reset here for the skin at this position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	Context context = mActivity.getApplicationContext();
    	if(convertView == null) {

        	LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(mResourceId, null);
        }

		final ImageView image = (ImageView) convertView.findViewById(R.id.skinImage);
		TextView skinName = (TextView) convertView.findViewById(R.id.skinName);
		TextView skinDate = (TextView) convertView.findViewById(R.id.skinDate);
		final EditorList.Skin skin = mSkins.get(position);

		skinName.setText(skin.getName());
		// Clearing the image first stops a recycled row from showing the previous skin's wallpaper
		// while the new one loads.
		image.setImageBitmap(null);
		image.setTag(skin);
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					URL url = new URL( mActivity.getString(R.string.skineditor_server) + SKIN_WALLPAPER + skin.getName().replaceAll(" ", "%20") + "/wallpaper.jpg" );
					URLConnection conn;
					conn = url.openConnection();
					InputStream in = conn.getInputStream();
					final Bitmap bmp;
					try {
						bmp = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The bitmap is set only if the row still shows this skin; a recycled
							// row has a different tag by the time a late download finishes.
							if (image.getTag() == skin) {
								image.setImageBitmap(bmp);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.setName("SkinAdapter.getView.wallpaper");
		t.start();

		DateFormat formatter = DateFormat.getDateInstance();
		skinDate.setText( mActivity.getResources().getString(R.string.edited_last) + formatter.format(new Date(skin.getModification())) );

		final ProgressBar progressBar = (ProgressBar)convertView.findViewById(R.id.downloadProgress);

		final Button button = (Button) convertView.findViewById(R.id.downloadSkin);
		Button downloadSkin = (Button) convertView.findViewById(R.id.downloadSkin);
		downloadSkin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						if(mActivity != null) {
							mActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									button.setVisibility(View.GONE);
									progressBar.setVisibility(View.VISIBLE);
								}
							});
							// This runs on the worker thread, after only the visibility change has
							// been posted to the UI thread.
							EditorDownloader.downloadSkin(mActivity, mToken, skin.getId(), skin.getName(), progressBar);
						}
					}
				});
				t.setName("SkinAdapter.getView.wallpaper.downloadSkin");
				t.start();
			}
		});

        return convertView;
    }
}
