/*
 * Confirms a beneficiary with the OTP the server asked for in MoneyBenefitActivity. The
 * beneficiary id and mobile number come from the launching intent's extras, and the credentials
 * come from the "MyPrefs" store. Confirm sends them with the entered OTP through HttpAsyncTask and
 * shows the server's "message" in an alert. After a parsed reply, mobileno is cleared, so the
 * validation refuses a second Confirm until the screen is opened again. POST returns an empty
 * string on any failure, which the parser reports as a failed request.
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

public class MoneyBenefitOTPActivity extends ActionBarActivity implements
View.OnClickListener  {
	private EditText otp;
	private Button btnok;
	private ProgressDialog pDialog;
	private AsyncTask<String, Void, String> task;
	private String usr,pwd;
	private String spaisa_ben_id="";
	/**
	 * Also serves as a one-shot flag: it is emptied after a parsed reply, and an empty value
	 * blocks further submissions.
	 */
	private String mobileno="";
	
	@SuppressLint("Recycle")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.money_benefit_otp);
		
		// Expects the launching intent to carry extras. Without them, getExtras returns null and
		// the next line throws.
		final Bundle bundle = getIntent().getExtras();
		spaisa_ben_id = bundle.getString("spaisa_ben_id");
		mobileno = bundle.getString("mobileno");
		
		otp=(EditText)findViewById(R.id.otpno);
		
		btnok=(Button)findViewById(R.id.BTN_OK);
        btnok.setOnClickListener(this);
        
        final String MyPREFERENCES = "MyPrefs" ;
		SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

		usr=sharedpreferences.getString("loginuser", null);
		pwd=sharedpreferences.getString("loginpwd", null);
	}
	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences prefs = getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lastActivity", this.getClass().getName());
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null) task.cancel(false);
		if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
	}
	@Override
	public void onClick(View view) {
		final Button b=(Button)view;
		final String buttonText=b.getText().toString();
		// Only the button labelled "Confirm" is handled; clicks on any other label do nothing.
		if(buttonText.equals("Confirm")) {
			String emsg="";
			if(otp.getText().toString().equals("")) emsg="Provide OTP No";
			else if(mobileno.equals("")) emsg="You can not Resubmit OTP";
			 
			if(emsg=="" ) {
				String siteurl=getResources().getString(R.string.site_name);
				String param=String.format("username=%s&password=%s&mobileno=%s&spaisa_ben_id=%s&otp_no=%s&submit=Submit",
						Uri.encode(usr),Uri.encode(pwd),Uri.encode(mobileno),Uri.encode(spaisa_ben_id),Uri.encode(otp.getText().toString()));
				String req_url=String.format("https://%s/Android/money-benefit-otp.php", siteurl);
				task = new HttpAsyncTask(param).execute(req_url); 
			}
			else 
				Toast.makeText(getBaseContext(),emsg, Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings)
			return true;
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Same contract as the sender screen: UTF-8 body, reply read only on HTTP 200, and "" returned
	 * for any other status or exception.
	 */
	public String POST(String url,String query) {
		String result = "";
		InputStream inputStream = null;
		try {
			URL urlObj= new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
			byte[] outputBytes = query.getBytes("UTF-8");
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.connect();
			OutputStream os = urlConnection.getOutputStream();
			os.write(outputBytes);
			os.close();

			int responseCode=urlConnection.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				inputStream = new BufferedInputStream(urlConnection.getInputStream());

				result = convertInputStreamToString(inputStream);
			}
		}
		catch (Exception e) {
		}
		return result;
	}

	/**
	 * Concatenates lines without separators, using the platform default charset, and closes the
	 * stream when done.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException {
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public boolean isConnected(){
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;	
	}
	
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		String query;
		public HttpAsyncTask(String q) {
		    this.query=q;
		}
		protected void onPreExecute() {
			super.onPreExecute();
			// A new dialog goes into the shared field each time a task starts. onDestroy dismisses
			// whichever one the field holds then.
			pDialog = new ProgressDialog(MoneyBenefitOTPActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... urls) {
			return POST(urls[0],query);
		}
		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			if (pDialog.isShowing())
				pDialog.dismiss();
			String r1="";
			// parsing data
			try {
				// An empty result from POST, or a reply without "message", throws here and is
				// reported as request_failed.
				JSONObject jObject  = new JSONObject(result);
				r1 = jObject.getString("message");
			} 
			catch (Exception e) {
				Toast.makeText(getBaseContext(), getResources().getString(R.string.request_failed), Toast.LENGTH_LONG).show();
				// Returning here keeps mobileno, so after a failed or unparsable reply the user
				// may confirm again.
				return;
			}
		
			// build alert dialog
			final AlertDialog.Builder alert = new AlertDialog.Builder(MoneyBenefitOTPActivity.this);
			alert.setTitle(getResources().getString(R.string.site_name));
			alert.setMessage(r1);
			alert.setPositiveButton("OK", null);
			alert.show();
			otp.setText("");
			// Clearing this makes the check in onClick reject any later Confirm with "You can not
			// Resubmit OTP".
			mobileno="";
		}
	}
}
