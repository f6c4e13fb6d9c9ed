/*
 * Sends one POST request to the skin web service on a background thread and delivers the parsed
 * JSON reply, or null, to a WebServiceReceiver. The URL is the server string resource, then
 * "WebService/", then the function name, and the added parameters are sent as a UTF-8 form body.
 * The receiver must also be a Context, because the constructor reads the server address through
 * it. Callers compare the reply's "number" with the status constants below.
 */
package com.ixvoria.download.skinEditor;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ixvoria.display.manager.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class WebServiceConnector extends AsyncTask<Void, Void, JSONObject> {

	static final String WebServiceURL = "WebService/";

	/**
	 * These codes are compared with the "number" field that the server returns inside "result",
	 * not with the HTTP status.
	 */
	static final int SUCCESS = 200;
	static final int ERROR_USER = 401;
	static final int ERROR_SERVER = 418;

	enum Parameters {user, password, skinid, token};
	enum Functions {connect, list, download, token};

	private ArrayList<BasicNameValuePair> mParameters;

	private WebServiceReceiver mReceiver;
	private ProgressDialog mProgressDialog;
	private Functions mFunction;
	private String mServer;

	WebServiceConnector(WebServiceReceiver receiver, Functions function, ProgressDialog progressDialog) {

		mProgressDialog = progressDialog;
		mParameters = new ArrayList<BasicNameValuePair>();
		mReceiver = receiver;
		mFunction = function;
		mServer = ((Context) receiver).getString(R.string.skineditor_server);
	}

	public void setFunction(Functions function) {
		mFunction = function;
	}

	void addParameter(Parameters name, String value) {
		mParameters.add(new BasicNameValuePair(name.name(), value));
	}

	///:::::: ActionThread

	@Override
	protected void onPreExecute() {
		try {
			if(mFunction == null)
				throw new Exception("No function specified to the webService");
		} catch (Exception e) {
			return;
		}
		super.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(Void... params) {

		Thread.currentThread().setName("AsyncTask_WebServiceConnector");
		JSONObject result;
		try
		{
			HttpPost httpPost=new HttpPost();
			// The enum name becomes the last path segment, so Functions.list posts to the server
			// string followed by "WebService/list".
			httpPost.setURI(new URI(mServer + WebServiceURL + mFunction));
			HttpClient httpclient = new DefaultHttpClient();
			try {

			// With no parameters the request is sent without a body.
			if(mParameters.size() > 0)
				httpPost.setEntity(new UrlEncodedFormEntity(mParameters, "UTF-8"));
			HttpResponse response=httpclient.execute(httpPost);
			// Wrap a BufferedReader around the InputStream
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));

			// Read response into a buffered stream
			StringBuilder sc = new StringBuilder();
		    String line = null;
			try {
				while ((line = rd.readLine()) != null) {
					sc.append(line).append("\n");
				}
			} finally {
				rd.close();
			}
			result = new JSONObject(sc.toString());
			} finally {
				// The client's connection manager is shut down even when reading or parsing fails,
				// so each task releases its own connections.
				httpclient.getConnectionManager().shutdown();
			}

		} catch (Exception e) {
			// Any failure, including a reply that is not valid JSON, is reported to the receiver
			// as null.
			return null;
		}
		return( result );
	}

	@Override
	protected void onPostExecute(JSONObject server_message)
	{
		// Only a dialog that is still showing is cancelled; the callback then runs on the UI
		// thread.
		if( mProgressDialog != null && mProgressDialog.isShowing() )
			mProgressDialog.cancel();

		mReceiver.onReceiveData(mFunction, server_message);
		super.onPostExecute(server_message);
	}
}
