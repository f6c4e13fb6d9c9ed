/*
 * Logs the app into the skin web service and opens EditorList once it holds a valid token. On
 * start it checks a saved token with the server; if there is no token it logs in with the saved
 * user and password, and if those are missing too it shows the login form. A rejected token also
 * leads to a fresh login with the saved credentials. Replies to both the token and connect
 * requests come back through onReceiveData, which passes them to the matching handler. Any failure
 * ends on the form with an error dialog. The form saves what the user types before sending it, and
 * the password is sent as a lowercase hex SHA-1 digest.
 */
package com.ixvoria.download.skinEditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoria.display.manager.R;
import com.ixvoria.display.prefs.SkinPrefsFragment;
import com.ixvoria.download.skinEditor.WebServiceConnector.Functions;
import com.ixvoria.download.skinEditor.WebServiceConnector.Parameters;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The aim of this activity is to authenticate the Manager with the Skin Web Service
 *
 */
public class EditorLogin extends Activity implements WebServiceReceiver
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String token = SkinPrefsFragment.getString(getApplicationContext(), Parameters.token.name());
		String user = SkinPrefsFragment.getString(getApplicationContext(), Parameters.user.name());
		String password = SkinPrefsFragment.getString(getApplicationContext(), Parameters.password.name());

		// A saved token is tried first; the saved user and password are used only when no token is
		// saved.
		if(token == null || token.isEmpty()) {
			if(	user == null || password == null
				|| user.isEmpty() || password.isEmpty() )
				initForm();
			else
				startConnectionProcess(user, password);
		} else
			checkToken(token);
	}

	private static String convertToHex(byte[] data) {
	    StringBuilder buf = new StringBuilder();
	    for (byte b : data) {
	        // Takes the high nibble first, then the low one, so byte 0xA3 becomes "a3". The mask
	        // removes the sign bits that a negative byte brings when it is widened to int.
	        int halfbyte = (b >>> 4) & 0x0F;
	        int two_halfs = 0;
	        do {
	            buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
	            halfbyte = b & 0x0F;
	        } while (two_halfs++ < 1);
	    }
	    return buf.toString();
	}

	private static String SHA1(String text)
	        throws NoSuchAlgorithmException, UnsupportedEncodingException  {
	    MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
	    byte[] textBytes = text.getBytes("iso-8859-1");
	    // ISO-8859-1 maps each char to one byte, so text.length() equals the byte count for text
	    // in that charset.
	    sha1.update(textBytes, 0, text.length());
	    byte[] sha1hash = sha1.digest();
	    return convertToHex(sha1hash);
	}

	//::::::::::: DISPLAY LOGIN FORM

	private void initForm() {
		setContentView(R.layout.login_layout);

		// Fields are filled in again from the saved preferences, so reopening the form after a
		// failed attempt keeps whatever is still saved.
		String user = SkinPrefsFragment.getString(getApplicationContext(), Parameters.user.name());
		String password = SkinPrefsFragment.getString(getApplicationContext(), Parameters.password.name());
		EditText e =  (EditText) findViewById(R.id.userlogin);
		if(user != null && !user.isEmpty() && e != null)
			e.setText(user);
		EditText p =  (EditText) findViewById(R.id.userpassword);
		if(password != null && !password.isEmpty() && p != null)
			p.setText(password);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		Button launchBrowser = (Button) findViewById(R.id.launchSkinEditor);
		launchBrowser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				// Opens the web skin editor in a browser and ends this activity.
				i.setData(Uri.parse(getString(R.string.skineditor_link)));
				startActivity(i);

				finish();
			}
		});

		Button cancel = (Button) findViewById(R.id.cancelButton);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		Button login = (Button) findViewById(R.id.loginButton);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				checkForConnection();
			}
		});
		p.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE)
					checkForConnection();
				// Returning false lets the default Done handling of the keyboard run as well.
				return false;
			}
		});
	}

	/**
	 * Check if the username and password are not empty
	 */
	private void checkForConnection() {
		EditText loginText = (EditText)findViewById(R.id.userlogin);
		String login = loginText.getText().toString();
		int passwordId = R.id.userpassword;
		EditText passwordText = (EditText)findViewById(passwordId);
		String password = passwordText.getText().toString();
		// getText().toString() does not return null here, so in practice only empty fields stop
		// the login.
		if(login == null || password == null || login.isEmpty() || password.isEmpty()) {
			AlertDialog ad = new AlertDialog.Builder(this).setMessage(R.string.check_login).
					setTitle(R.string.error_login).setPositiveButton(android.R.string.ok, null).create();
			ad.show();
			initForm();
			return;
		} else {

			// The credentials are saved as typed, before hashing; startConnectionProcess hashes
			// the password each time it sends it.
			SkinPrefsFragment.setString(getApplicationContext(), Parameters.user.name(),login);
			SkinPrefsFragment.setString(getApplicationContext(), Parameters.password.name(),password);
			startConnectionProcess(login, password);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * get a token describing the last connection
	 * @param token may be expired or not
	 */
	private void checkToken(String token) {
		setContentView(R.layout.connection);

		WebServiceConnector wsc = new WebServiceConnector(this, Functions.token, null);
		wsc.addParameter(Parameters.token, token);
		wsc.execute();
	}

	private void onReceiveTokenResult(JSONObject connectionResult) throws JSONException {
		final JSONObject result = connectionResult.getJSONObject("result");
		int resultCode = Integer.valueOf(result.getString("number"));

		if(resultCode == WebServiceConnector.SUCCESS)
			launchList();
		else
			startConnectionProcess(
					SkinPrefsFragment.getString(getApplicationContext(), Parameters.user.name()),
					SkinPrefsFragment.getString(getApplicationContext(), Parameters.password.name()));
	}

	/**
	 * Call web service to send a connection request with username and password.
	 * If the connection failed it return a message from the server and user is prompted
	 */
	private void startConnectionProcess( String login, String password ) {

		setContentView(R.layout.connection);

		WebServiceConnector wsc = new WebServiceConnector(this, Functions.connect, null);
		try {
			// Only the SHA-1 hex digest of the password goes to the server.
			password = SHA1(password);
			wsc.addParameter(Parameters.user, login);
			wsc.addParameter(Parameters.password, password);
			wsc.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onReceiveConnectionResult(JSONObject connectionResult) throws JSONException {

		final JSONObject result = connectionResult.getJSONObject("result");

		int resultCode = Integer.valueOf(result.getString("number"));
		// The "content" object is read before the switch, so a reply without it throws and ends in
		// the server error dialog in onReceiveData.
		JSONObject resultContent = result.getJSONObject("content");

		switch(resultCode) {

		case WebServiceConnector.SUCCESS:
			String token = resultContent.getString("token");
			// Saving the token lets EditorList, and later starts of this activity, skip the login.
			SkinPrefsFragment.setString(getApplicationContext(), Parameters.token.name(), token);
			launchList();
			break;

		case WebServiceConnector.ERROR_USER:
			AlertDialog ad = new AlertDialog.Builder(this).setMessage(R.string.check_login).
			setTitle(R.string.error_login).setPositiveButton(android.R.string.ok, null).create();
			ad.show();
			// The rejected credentials are cleared so the next start of this activity shows the
			// form instead of retrying them.
			SkinPrefsFragment.setString(getApplicationContext(), Parameters.user.name(),"");
			SkinPrefsFragment.setString(getApplicationContext(), Parameters.password.name(),"");
			initForm();
			break;

		case WebServiceConnector.ERROR_SERVER:
			AlertDialog ad2 = new AlertDialog.Builder(this).setMessage(R.string.server_error).
					setTitle(R.string.error_login).setPositiveButton(android.R.string.ok, null).create();
				ad2.show();
				initForm();
			break;
		}
	}

	/**
	 * Server result : open the list activity or not
	 */
	@Override
	public void onReceiveData(Functions function, JSONObject connectionResult) {

		//CONNECTION FAILED (no usable message from the server)
		if(connectionResult == null || !connectionResult.has("result")) {

			AlertDialog ad = new AlertDialog.Builder(this).setMessage(R.string.server_error).
				setTitle(R.string.error_login).setPositiveButton(android.R.string.ok, null).create();
			ad.show();
			initForm();
			return;
		}

		//CONNECTION RETURNS A JSON MESSAGE COMING FROM THE SERVER
		try {
			// The function that started the request picks the handler, since both replies share
			// this callback.
			if(function.equals(Functions.connect))
				onReceiveConnectionResult(connectionResult);
			else if(function.equals(Functions.token))
				onReceiveTokenResult(connectionResult);

		} catch (JSONException e) {
			e.printStackTrace();
			AlertDialog ad = new AlertDialog.Builder(this).setMessage(R.string.server_error).
				setTitle(R.string.error_login).setPositiveButton(android.R.string.ok, null).create();
			ad.show();
			initForm();
		}
	}

	private void launchList() {
		Intent intent = new Intent(getApplicationContext(), EditorList.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		// Finishing here means Back from the list does not return to the login screen.
		finish();
	}
}
