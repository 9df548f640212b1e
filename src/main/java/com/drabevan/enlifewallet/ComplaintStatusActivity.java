/*
 * Lets a logged-in user look up a complaint by recharge ID and shows the server's reply. onCreate
 * wires the two buttons and loads the saved login from the MyPrefs preferences. Pressing OK checks
 * the ID, builds a form-encoded body and starts HttpAsyncTask, whose worker thread calls POST
 * while a progress dialog covers the screen. onPostExecute puts the "message" field of the JSON
 * reply into an alert, and onDestroy cancels the task and dismisses the dialog so neither outlives
 * the screen.
 */
package com.drabevan.enlifewallet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ComplaintStatusActivity extends ActionBarActivity implements
		View.OnClickListener {
	/**
	 * Filled once in onCreate from the login saved in MyPrefs; they are null when no login was
	 * stored.
	 */
	private String usr, pwd;
	private Button btnok, btncancel;
	private EditText rec_id ;
	/**
	 * Shared with HttpAsyncTask: the task creates and shows it, and onDestroy uses this field to
	 * dismiss it if it is still showing.
	 */
	private ProgressDialog pDialog;
	/**
	 * Holds the most recently started request so onDestroy can cancel it.
	 */
	private AsyncTask<String, Void, String> task;

	@Override
	@SuppressLint("Recycle")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaint_status);
		rec_id = (EditText) findViewById(R.id.rec_id);
		btnok = (Button) findViewById(R.id.BTN_OK);
		btnok.setOnClickListener(this);
		btncancel = (Button) findViewById(R.id.BTN_CANCEL);
		btncancel.setOnClickListener(this);
		final String MyPREFERENCES = "MyPrefs";
		SharedPreferences sharedpreferences = getSharedPreferences(
				MyPREFERENCES, Context.MODE_PRIVATE);
		usr = sharedpreferences.getString("loginuser", null);
		pwd = sharedpreferences.getString("loginpwd", null);
	}

	/**
	 * Each time this screen leaves the foreground, it records its class name under "lastActivity"
	 * in the same MyPrefs file; commit writes synchronously before returning.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		SharedPreferences prefs = getSharedPreferences("MyPrefs",
				MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lastActivity", getClass().getName());
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(false) lets a running request finish, but AsyncTask then skips onPostExecute, so
		// no alert or toast is shown for a destroyed screen.
		if (task != null) task.cancel(false);
		if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
	}

	/**
	 * The buttons are told apart by their visible label, so changing the text "OK" or "Cancel" in
	 * the layout stops them from being handled here.
	 */
	public void onClick(View view) {
		// get the button's text.
		Button b = (Button) view;
		String buttonText = b.getText().toString();
		if (buttonText.equals("OK")) {
			String emsg = "";
			String req_url = "";
			String param = "";

			if (rec_id.getText().toString().equals("")) {
				emsg = "Provide Recharge ID";
			}
			// Only an empty ID sets emsg; otherwise the request is sent. Each value is
			// percent-encoded, so a recharge ID "12 3" goes out as rec_id=12%203, and an "&"
			// inside a value cannot split a field.
			if (emsg == "") {
				param = String.format(
						"username=%s&password=%s&rec_id=%s&submit=Submit", Uri.encode(usr), Uri.encode(pwd),Uri.encode(rec_id.getText().toString()));
				String siteurl = getResources().getString(R.string.site_name);
				// The host comes from the site_name string resource, and the request always uses
				// HTTPS.
				req_url = String.format("https://%s/Android/ComplaintStatus.php", siteurl);
				task = new HttpAsyncTask(param).execute(req_url);
			} else {
				Toast.makeText(getBaseContext(), emsg, Toast.LENGTH_LONG)
						.show();
			}
		} else if (buttonText.equals("Cancel")) {
			onBackPressed();
		}
	}

	/**
	 * Returns true without adding items, so this screen adds no menu entries.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs on the worker thread. It returns the response body, or "" when the status is not 200 or
	 * any step throws; onPostExecute then fails to parse "" as JSON and shows the request_failed
	 * toast.
	 */
	public String POST(final String url, final String query) {
		InputStream inputStream = null;
		String result = "";
		try {
			URL urlObj = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) urlObj
					.openConnection();

			/**
			 * First Create the datastream to be send as POST
			 */
			byte[] outputBytes = query.getBytes("UTF-8");

			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.connect();

			/**
			 * Now, we are ready to write the datastream onto the connection
			 * channel.
			 */
			OutputStream os = urlConnection.getOutputStream();
			os.write(outputBytes);
			os.close();

			/**
			 * Done writing stream. Now, receive the new stream from server.
			 * First check if we got expected response code.
			 */
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				/**
				 * Get the response message in string format.
				 */
				inputStream = new BufferedInputStream(
						urlConnection.getInputStream());
				result = convertInputStreamToString(inputStream);
			}
		} catch (Exception e) {

		}

		return result;

	}

	/**
	 * readLine drops line breaks, so a body sent as the two lines {"message": and "ok"} comes back
	 * joined into one line, which is still valid JSON.
	 */
	private static String convertInputStreamToString(final InputStream inputStream) throws IOException {
		final BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String result = "";
		String construct = "";
		while (null != (construct = bufferedReader.readLine())) {
			result += construct;
		}
		inputStream.close();
		return result;
	}

	public boolean isConnected() {
		final ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		String query;

		public HttpAsyncTask(final String query) {
			this.query = query;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Stored in the activity's field rather than a local so onDestroy can reach it. It is
			// not cancelable, so the user waits for the reply.
			pDialog = new ProgressDialog(ComplaintStatusActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(final String... urls) {
			return POST(urls[0], query);
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {

			if (pDialog.isShowing())
				pDialog.dismiss();

			String r1 = "";
			try {
				// An empty or non-JSON body, or a reply without a "message" key, throws and lands
				// in the catch below.
				final JSONObject jsonobj = new JSONObject(result);
				r1 = jsonobj.getString("message");
			} catch (Exception e) {
				Toast.makeText(getBaseContext(), getResources().getString(R.string.request_failed), Toast.LENGTH_LONG).show();
				return;
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(ComplaintStatusActivity.this);
			alert.setTitle(getResources().getString(R.string.app_name));
			alert.setMessage(r1);
			alert.setPositiveButton("OK", null);
			alert.show();
			// The ID is cleared only after a reply that parsed; after a failure it stays so the
			// user can try again.
			rec_id.setText("");

		}

	}

}
