/*
 * Adds an electricity consumer under the logged-in user. A provider spinner, drawn by
 * MyCustomAdapter with a name and an icon on each row, sits beside text fields for the consumer's
 * details. On OK, a validation chain stops at the first failure. If every check passes, a
 * form-encoded body is built from the selected provider label and the field texts, and
 * HttpAsyncTask posts it from a worker thread through POST while a progress dialog blocks the UI.
 * The reply's JSON "message" appears in an alert, after which every field and the spinner are
 * reset; onDestroy cancels the task and dismisses the dialog.
 */
package com.drabevan.enlifewallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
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

public class CreateEbilluserActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Provider picker; its selected label is sent as the operator value.
	 */
	private Spinner sp;
	/**
	 * Loaded once in onCreate from the login saved in MyPrefs; usr is sent as the username value.
	 */
	private String usr, pwd;
	private Button btnok, btncancel;
	private EditText consmno, consmno2, billnm, bill_addr, ct, mobile, email;
	/**
	 * Shared with HttpAsyncTask, which creates and shows it; onDestroy dismisses it through this
	 * field.
	 */
	private ProgressDialog pDialog;
	/**
	 * Holds the most recently started request so onDestroy can cancel it.
	 */
	private AsyncTask<String, Void, String> task;

	/**
	 * This order is the spinner order. Index 0 is where the spinner returns after a successful
	 * request, and MyCustomAdapter looks up labels by these same positions.
	 */
	String[] providers = { "Torrent", "Madhya Gujarat", "Paschim Gujarat", "Dakshin Gujarat",
			"Uttar Gujarat" , "pspcl"};

	@Override
	@SuppressLint("Recycle")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_ebill_user);
		sp = (Spinner) findViewById(R.id.provider);
		// The adapter receives the same array that getCustomView indexes, so row positions and
		// providers entries stay aligned.
		sp.setAdapter(new MyCustomAdapter(this,R.layout.row, providers));
		consmno = (EditText) findViewById(R.id.consumerno);
		consmno2 = (EditText) findViewById(R.id.consumerno2);
		billnm = (EditText) findViewById(R.id.billname);
		bill_addr = (EditText) findViewById(R.id.bill_adr);
		ct = (EditText) findViewById(R.id.city);
		mobile = (EditText) findViewById(R.id.mobileno);
		email = (EditText) findViewById(R.id.email);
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
	 * in MyPrefs; commit writes synchronously.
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
		// cancel(false) lets a running request finish, but onPostExecute is then skipped, so
		// nothing is shown or cleared on a destroyed screen.
		if (task != null) task.cancel(false);
		if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
	}

	/**
	 * The buttons are told apart by their visible label, so changing "OK" or "Cancel" in the
	 * layout stops them from being handled here.
	 */
	public void onClick(View view) {
		// get the button's text.
		Button b = (Button) view;
		String buttonText = b.getText().toString();
		if (buttonText.equals("OK")) {
			String emsg = "";
			String req_url = "";
			String param = "";

			String consumerno = consmno.getText().toString();
			String consumerno2 = consmno2.getText().toString();
			String billname = billnm.getText().toString();
			String bill_address = bill_addr.getText().toString();
			String city = ct.getText().toString();
			String mobileno = mobile.getText().toString();

			// The checks stop at the first failure, in field order. With consumer numbers "123"
			// and "124", the first check passes and the second sets "Provide Same Consumer no as
			// Above". Email is never checked, so it may be sent empty.
			if (consumerno.equals("")) {
				emsg = "Provide Consumer Number";
			} else if (!consumerno2.equals(consumerno)) {
				emsg = "Provide Same Consumer no as Above";
			} else if (billname.equals("")) {
				emsg = "Provide Bill Name";
			} else if (bill_address.equals("")) {
				emsg = "Provide Bill Address";
			} else if (city.equals("")) {
				emsg = "Provide City";
			} else if (mobileno.equals("")) {
				emsg = "Provide Mobile No";
			}

			// Any message set above skips the request and is shown as a toast instead.
			if (emsg == "") {
				String siteurl = getResources().getString(R.string.site_name);
				
				req_url = String.format("https://%s/Android/add-electricity-consumer.php",siteurl);

				// Values are read again from the views rather than from the locals above; both
				// hold the same text at this point. Each value is percent-encoded, so a city "New
				// Town" is sent as city=New%20Town.
				param = String
						.format("username=%s&operator=%s&consumer_no=%s&bill_name=%s&bill_address=%s&city=%s&mobileno=%s&email=%s&submit=Submit",
								Uri.encode(usr), Uri.encode(sp.getSelectedItem().toString()), Uri.encode(consmno
										.getText().toString()), Uri.encode(billnm.getText()
										.toString()), Uri.encode(bill_addr.getText()
										.toString()), Uri.encode(ct.getText().toString()),
								Uri.encode(mobile.getText().toString()), Uri.encode(email.getText()
										.toString()));
				task = new HttpAsyncTask(param).execute(req_url);
			} else {
				Toast.makeText(getBaseContext(), emsg, Toast.LENGTH_LONG)
						.show();
			}
		} else if (buttonText.equals("Cancel")) {
			onBackPressed();
		}
	}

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
	 * any step throws; an empty result fails JSON parsing in onPostExecute and shows the
	 * request_failed toast.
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
	 * readLine strips line breaks, so a multi-line body is returned as one joined line; JSON
	 * replies still parse.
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

			// Not cancelable, so the screen stays blocked until onPostExecute or onDestroy
			// dismisses it.
			pDialog = new ProgressDialog(CreateEbilluserActivity.this);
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
				// A non-JSON or empty body, or one without a "message" key, throws and shows the
				// toast instead of the alert.
				final JSONObject jsonobj = new JSONObject(result);
				r1 = jsonobj.getString("message");
			} catch (Exception e) {
				Toast.makeText(getBaseContext(), getResources().getString(R.string.request_failed), Toast.LENGTH_LONG).show();
				return;
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(CreateEbilluserActivity.this);
			alert.setTitle(getResources().getString(R.string.app_name));
			alert.setMessage(r1);
			alert.setPositiveButton("OK", null);
			alert.show();
			// The fields are cleared and the spinner is reset to index 0 only after a reply that
			// parsed; a failed request leaves the entries in place for another try.
			consmno.setText("");
			consmno2.setText("");
			billnm.setText("");
			bill_addr.setText("");
			ct.setText("");
			mobile.setText("");
			email.setText("");
			sp.setSelection(0);

		}

	}

	/**
	 * Draws the collapsed spinner and its drop-down list the same way, with the provider name next
	 * to an icon.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {
		public MyCustomAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {

			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			return getCustomView(position, convertView, parent);
		}

		/**
		 * Inflates a new row from R.layout.row on each call; convertView is not used. The label is
		 * providers[position]. The icon is chosen by comparing that entry with each known provider
		 * name, and an entry matching none of them keeps whatever image the row layout defines.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent) {

			View row = getLayoutInflater().inflate(R.layout.row, parent, false);

			TextView label = (TextView) row.findViewById(R.id.weekofday);
			label.setText(providers[position]);
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			// These reference comparisons match because providers is filled from the same string
			// literals used here.
			if (providers[position] == "Torrent") {
				icon.setImageResource(R.drawable.torrent);
			} else if (providers[position] == "Madhya Gujarat") {
				icon.setImageResource(R.drawable.mgvcl);
			} else if (providers[position] == "Paschim Gujarat") {
				icon.setImageResource(R.drawable.pgvcl);
			} else if (providers[position] == "Dakshin Gujarat") {
				icon.setImageResource(R.drawable.dgvcl);
			} else if (providers[position] == "Uttar Gujarat") {
				icon.setImageResource(R.drawable.ugvcl);
			} else if (providers[position] == "pspcl") {
				icon.setImageResource(R.drawable.pspcl);
			}

			return row;
		}
	}

}
