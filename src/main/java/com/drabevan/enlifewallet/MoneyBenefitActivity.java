/*
 * Collects a mobile number and beneficiary bank details, and sends them to the server as
 * form-encoded HTTPS POSTs. When the mobile field loses focus, a GetRemitter task sends the stored
 * login and the number, then shows the returned "fullname" in uinfo. The OK button validates the
 * fields, then an HttpAsyncTask sends them. A "message" of "OTP" in the reply opens
 * MoneyBenefitOTPActivity, and any other message is shown in an alert. Both tasks share the
 * pDialog and task fields and the POST helper, which returns an empty string on any failure that
 * the JSON parsing then reports as a failed request.
 */
package com.drabevan.enlifewallet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MoneyBenefitActivity extends ActionBarActivity implements
View.OnClickListener  {
	private EditText mob;
	private TextView uinfo;
	private EditText bfirstname,blastname;
	private EditText baccount,bifsc;
	private Button btnok, btncancel;
	private ProgressDialog pDialog;
	/**
	 * Holds the most recently started request so onDestroy can cancel it; starting another request
	 * overwrites the reference without cancelling the earlier one.
	 */
	private AsyncTask<String, Void, String> task;
	/**
	 * Login credentials read from the "MyPrefs" store in onCreate and sent with every request;
	 * null when the keys are absent.
	 */
	private String usr,pwd;
	
	@SuppressLint("Recycle")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.money_benefit);
		
		mob=(EditText)findViewById(R.id.mobileno);
		mob.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on every loss of focus, whether or not the number changed or is empty, so
				// each blur issues a new lookup.
				if(!hasFocus) {
					String siteurl=getResources().getString(R.string.site_name);
					// Each value goes through Uri.encode, so an '&' or '=' typed by the user
					// cannot split or add form fields.
					String param=String.format("username=%s&password=%s&mobileno=%s&submit=Submit",
							Uri.encode(usr),Uri.encode(pwd),Uri.encode(mob.getText().toString()));
					String req_url=String.format("https://%s/Android/GetMoneyReg.php", siteurl);
					task = new GetRemitter(param).execute(req_url); 
				}
			}
		});
		uinfo=(TextView)findViewById(R.id.userinfo);
		bfirstname=(EditText)findViewById(R.id.bfirstname);
		blastname=(EditText)findViewById(R.id.blastname);
		baccount=(EditText)findViewById(R.id.ben_account);
		bifsc=(EditText)findViewById(R.id.ben_ifsc);
		
		btnok=(Button)findViewById(R.id.BTN_OK);
        btnok.setOnClickListener(this);
        btncancel=(Button)findViewById(R.id.BTN_CANCEL);
        btncancel.setOnClickListener(this);
        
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
		// Records this screen as lastActivity each time it is left; commit writes synchronously
		// before onPause returns.
		editor.putString("lastActivity", this.getClass().getName());
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(false) lets a running POST finish but stops onPostExecute from running, so no
		// result reaches the views of a destroyed activity.
		if (task != null) task.cancel(false);
		if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
	}
	@Override
	public void onClick(View view) {
		final Button b=(Button)view;
		final String buttonText=b.getText().toString();
		// Buttons are told apart by their label text, so the labels "OK" and "Cancel" in the
		// layout must match these strings exactly.
		if(buttonText.equals("OK")) {
			Pattern p;
			Matcher m;
			String emsg="";
			final String mobileno=mob.getText().toString();
			final String ben_account=baccount.getText().toString();
			final String bfname=bfirstname.getText().toString();
			final String blname=blastname.getText().toString();
			final String ben_ifsc=bifsc.getText().toString();
			
			// Ten digits starting with 7, 8 or 9: "9876543210" matches, while "6876543210" (wrong
			// first digit) and "987654321" (nine digits) fail.
			final String uex="^[789]\\d{9}$";
	  		p = Pattern.compile(uex);
			m = p.matcher(mobileno);
			
			// Checks run in this order and only the first failure is reported, so an empty number
			// reports "Provide Registered Mobile Number" and never the format message.
			if(mobileno.equals("")) emsg="Provide Registered Mobile Number";
			else if(!m.matches()) emsg="Enter Valid Mobile Number";
			else if(bfname.equals("")) emsg="Provide First Name";
			else if(blname.equals("")) emsg="Provide Last Name";
			else if(ben_account.equals("")) emsg="Provide Bank Account";
			else if(ben_ifsc.equals("")) emsg="Provide Bank IFSC";
			 
			// The request is sent only when no check set a message; otherwise the message is shown
			// as a toast and nothing is sent.
			if(emsg=="" ) {
				String siteurl=getResources().getString(R.string.site_name);
				String param=String.format("username=%s&password=%s&mobileno=%s&bfirstname=%s&blastname=%s&ben_account=%s&ben_ifsc=%s&submit=Submit",
						Uri.encode(usr),Uri.encode(pwd),Uri.encode(mob.getText().toString()),Uri.encode(bfirstname.getText().toString()),Uri.encode(blastname.getText().toString()),
						Uri.encode(baccount.getText().toString()),Uri.encode(bifsc.getText().toString()));
				String req_url=String.format("https://%s/Android/add-money-benefit.php", siteurl);
				task = new HttpAsyncTask(param).execute(req_url); 
			}
			else 
				Toast.makeText(getBaseContext(),emsg, Toast.LENGTH_LONG).show();
		}
		else if(buttonText.equals("Cancel"))
			onBackPressed();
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
	 * Called from doInBackground. Writes the query as a UTF-8 body and reads the reply only for
	 * HTTP 200. Returns "" for any other status or any exception, so callers see every failure as
	 * an empty string.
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
	 * Joins lines with no separator, so "{\n\"a\":1\n}" becomes {"a":1}. That suits JSON but drops
	 * line breaks inside values. Decodes with the platform default charset.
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
	 * Returns true only when an active network exists and reports itself connected.
	 */
	public boolean isConnected(){
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;	
	}
	private class GetRemitter extends AsyncTask<String, Void, String> {
		String query;
		public GetRemitter(String q) {
		    this.query=q;
		}
		protected void onPreExecute() {
			super.onPreExecute();
			// Each task creates a fresh dialog in the shared pDialog field, replacing the
			// reference to any dialog an earlier task left showing.
			pDialog = new ProgressDialog(MoneyBenefitActivity.this);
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
				// An empty string from POST fails to parse, so network errors and non-200 replies
				// land in the catch. A reply without "fullname" does too.
				JSONObject jObject  = new JSONObject(result);
				r1 = jObject.getString("fullname");
			} 
			catch (Exception e) {
				r1=getResources().getString(R.string.request_failed);
			}

			uinfo.setText(r1);
		}
	}
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		String query;
		public HttpAsyncTask(String q) {
		    this.query=q;
		}
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MoneyBenefitActivity.this);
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
			String spaisa_ben_id="";
			// parsing data
			try {
				JSONObject jObject  = new JSONObject(result);
				r1 = jObject.getString("message");
				// optString yields "" when dmt_ben_id is missing, so an "OTP" reply without it
				// still opens the OTP screen with an empty id.
				spaisa_ben_id = jObject.optString("dmt_ben_id");
			} 
			catch (Exception e) {
				Toast.makeText(getBaseContext(), getResources().getString(R.string.request_failed), Toast.LENGTH_LONG).show();
				// Returning early skips the field clearing below, so the user can correct and
				// resend without retyping.
				return;
			}
			
			if(r1.equals("OTP")) {
				Intent i = new Intent(MoneyBenefitActivity.this,MoneyBenefitOTPActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("spaisa_ben_id", spaisa_ben_id);
				// The number is read before the fields are cleared at the end of this method. The
				// next screen receives it, not the cleared value.
				bundle.putString("mobileno", mob.getText().toString());
				i.putExtras(bundle);
				startActivity(i);
			}
			else {
				// build alert dialog
				final AlertDialog.Builder alert = new AlertDialog.Builder(MoneyBenefitActivity.this);
				alert.setTitle(getResources().getString(R.string.app_name));
				alert.setMessage(r1);
				alert.setPositiveButton("OK", null);
				alert.show();
			}
			// Runs after both the OTP and the alert branches, so any parsed reply resets the form.
			mob.setText("");
			bfirstname.setText("");
			blastname.setText("");
			baccount.setText("");
			bifsc.setText("");
		}
	}
}
