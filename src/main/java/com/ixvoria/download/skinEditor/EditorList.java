/*
 * Shows the skins that the skin web service holds for the saved login token, and sends the user to
 * EditorLogin when no token is saved or the server rejects it. Creating the activity or tapping
 * refresh puts up a loading screen and starts a list request. The reply arrives in onReceiveData,
 * which rebuilds the list from the JSON content, clears the token and switches to login, or shows
 * a server error screen. Parsed skins are kept in mSkins and handed to SkinAdapter to draw each
 * row.
 */
package com.ixvoria.download.skinEditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoria.display.manager.R;
import com.ixvoria.display.prefs.SkinPrefsFragment;
import com.ixvoria.download.skinEditor.WebServiceConnector.Functions;
import com.ixvoria.download.skinEditor.WebServiceConnector.Parameters;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditorList extends Activity implements WebServiceReceiver
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// This replaces the list layout set just above, either with the connection screen or by
		// finishing into the login activity.
		requestSkinsList();
	}

	/**
	 * ActionBar with the refresh menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.refresh_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		if(item.getItemId() == R.id.menu_refresh) {
			requestSkinsList();
		}
		return super.onOptionsItemSelected(item);
	}

	///::::: LIST MANAGEMENT

	/**
	 * Call web service to get a list of skins
	 */
	private void requestSkinsList() {

		String token = SkinPrefsFragment.getString(getApplicationContext(), Parameters.token.name());
		// With no token there is nothing to send, so the login screen takes over and this activity
		// ends.
		if(token == null || token.isEmpty()) {
			launchLoginActivity();
			return;
		}

		setContentView(R.layout.connection);
		TextView loadingText = (TextView) findViewById(R.id.loadingText);
		loadingText.setText(getResources().getString(R.string.loading_skins));

		// A new connector is built for each request, because an AsyncTask can be executed only
		// once.
		WebServiceConnector wsc = new WebServiceConnector(this, Functions.list, null);
		wsc.addParameter(Parameters.token, token);
		wsc.execute();
	}

	/**
	 * Server result : fill or not the skin list
	 */
	@Override
	public void onReceiveData(Functions function, JSONObject result) {

		if(result == null) {
			setContentView(R.layout.connection);
			findViewById(R.id.progressBar1).setVisibility(View.GONE);
			findViewById(R.id.no_connection_icon).setVisibility(View.VISIBLE);
			TextView loadingText = (TextView) findViewById(R.id.loadingText);

			loadingText.setText(getResources().getString(R.string.server_error));
			return;
		}

		try {
			result = result.getJSONObject("result");

			// The server sends the status as a string inside "result", for example
			// {"result":{"number":"200","content":[...]}}, which gives code 200.
			int resultCode = Integer.valueOf(result.getString("number"));
			if(resultCode == WebServiceConnector.SUCCESS) {
				fillList(result.getJSONArray("content"));

			} else if(resultCode == WebServiceConnector.ERROR_USER) { // reset token

				// Clearing the token makes EditorLogin skip the token check and log in again with
				// the saved user and password, or show the form if none are saved.
				SkinPrefsFragment.setString(getApplicationContext(), Parameters.token.name(),"");
				launchLoginActivity();
			} else {
				// Any other status code is shown as the same error screen used for a missing
				// reply.
				onReceiveData(function, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onReceiveData(function, null);
		}
	}

	private void launchLoginActivity() {
		Intent intent = new Intent(getApplicationContext(), EditorLogin.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);

		// The transition is disabled so that swapping between this activity and the login activity
		// does not animate.
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Fill the skin listview
	 * @param skins json array
	 * @throws JSONException
	 */
	private void fillList(JSONArray skins) throws JSONException {

		mSkins = new ArrayList<Skin>();
		for (int i = 0; i < skins.length(); i++) {

			JSONObject skin = skins.getJSONObject(i);
			long id = Long.valueOf(skin.getString("id"));
			// The server gives "modified" in seconds as a string; Skin turns it into milliseconds,
			// so "60" becomes 60000.
			long modified = Long.valueOf(skin.getString("modified"));
			String name = skin.getString("name");
			mSkins.add(new Skin(id, name,modified));
		}

		// ADAPTER
		String token = SkinPrefsFragment.getString(getApplicationContext(), Parameters.token.name());
		SkinAdapter skinAdapter = new SkinAdapter(this, R.layout.skin_item, mSkins, token);

		// LIST
		setContentView(R.layout.list_layout);
		ListView list = (ListView) findViewById(android.R.id.list);
		list.addHeaderView(getLayoutInflater().inflate(R.layout.notice, null));
		list.setAdapter(skinAdapter);
	}

	////////:::::::::::::::: SKIN OBJECT

	class Skin {

		private long mId;
		private String mName;
		private long mModification;

		public Skin( long id, String name, long modification ) {
			mId = id;
			mName = name;
			mModification = modification * 1000; // seconds => milliseconds
		}

		public long getId() {
			return mId;
		}

		public String getName() {
			return mName;
		}

		public long getModification() {
			return mModification;
		}
	}

	/**
	 * This is the same list instance the adapter reads, and each successful reply replaces it.
	 */
	private ArrayList<Skin> mSkins;
}
