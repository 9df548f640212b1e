/*
 * Runs the login round trip. A tap on OK checks that both fields are filled, then a background
 * task posts them form-encoded to Login.php on the configured site and parses the JSON reply on
 * the main thread. A reply carrying usertype_id stores the credentials and four reply fields in
 * MyPrefs, opens HomeActivity and closes this screen. Any other reply, or none, shows its message
 * or the request_failed text in an alert. The task and the progress dialog are kept in fields so
 * onDestroy can stop both.
 */
package com.drabevan.enlifewallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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

/** The app's start: logs the retailer in and keeps in MyPrefs what the other screens read. */
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText uname, upwd;
	private ProgressDialog pDialog;
	private AsyncTask<String, Void, String> task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		uname = (EditText) findViewById(R.id.username);
		upwd = (EditText) findViewById(R.id.password);
		((Button) findViewById(R.id.BTN_OK)).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(false) does not stop a request in flight, but a cancelled AsyncTask skips
		// onPostExecute, so no alert or new screen follows a destroyed activity.
		if (task != null) task.cancel(false);
		if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
	}

	@Override
	public void onClick(View view) {
		String emsg = "";
		if (uname.getText().toString().equals("")) {
			emsg = "Provide Username";
		} else if (upwd.getText().toString().equals("")) {
			emsg = "Provide Password";
		}
		if (emsg == "") {
			String siteurl = getResources().getString(R.string.site_name);
			// Uri.encode keeps & and + inside values from splitting the form: the password ag&nt+1
			// is sent as ag%26nt%2B1.
			String param = String.format("username=%s&password=%s&submit=Submit", Uri.encode(uname.getText().toString()), Uri.encode(upwd.getText().toString()));
			String req_url = String.format("https://%s/Android/Login.php", siteurl);
			task = new HttpAsyncTask(param).execute(req_url);
		} else {
			Toast.makeText(getBaseContext(), emsg, Toast.LENGTH_LONG).show();
		}
	}

	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		String query;

		public HttpAsyncTask(String query) {
			this.query = query;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			return POST(urls[0], query);
		}

		// onPostExecute keeps the login and opens HomeActivity, or shows why it was refused.
		@Override
		protected void onPostExecute(String result) {
			if (pDialog.isShowing())
				pDialog.dismiss();
			String r1 = "";
			try {
				// POST returns an empty string on any failure or non-200 status, which JSONObject
				// rejects, so that path also ends in the catch with the request_failed text.
				JSONObject jObject = new JSONObject(result);
				r1 = jObject.getString("message");
				// Only the presence of usertype_id marks success; a refusal still carries a
				// message, which the alert below shows. If any of the four keys is missing,
				// getString throws before commit, so nothing is stored.
				if (jObject.has("usertype_id")) {
					SharedPreferences sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putString("loginuser", uname.getText().toString());
					editor.putString("loginpwd", upwd.getText().toString());
					for (String key : new String[] { "usertype_id", "myservices", "utypes", "banks" })
						editor.putString(key, jObject.getString(key));
					// commit writes synchronously, so HomeActivity sees these values when it
					// starts.
					editor.commit();
					startActivity(new Intent(LoginActivity.this, HomeActivity.class));
					// Finishing removes the login screen from the back stack.
					finish();
					return;
				}
			} catch (Exception e) {
				r1 = getResources().getString(R.string.request_failed);
			}
			AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
			alert.setTitle(getResources().getString(R.string.app_name));
			alert.setMessage(r1);
			alert.setPositiveButton("OK", null);
			alert.show();
		}
	}

	public String POST(String url, String query) {
		String result = "";
		try {
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
			byte[] outputBytes = query.getBytes("UTF-8");
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.connect();
			OutputStream os = urlConnection.getOutputStream();
			os.write(outputBytes);
			os.close();
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				result = convertInputStreamToString(new BufferedInputStream(urlConnection.getInputStream()));
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Lines are joined with no separator, which does no harm to a JSON reply.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;
		inputStream.close();
		return result;
	}
}
