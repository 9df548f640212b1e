/*
 * Collects a payment request (method, bank account, reference number, amount, message and
 * recipient) and posts it, together with the stored login, to the PaymentRequest endpoint on the
 * host named by R.string.site_name. onCreate reads the credentials and a comma-separated bank list
 * from the MyPrefs preferences and fills three spinners. onClick validates the form, builds a
 * URL-encoded body and starts HttpAsyncTask. That task's background step calls POST, and its
 * result step parses the JSON reply and resets the form. The progress dialog and the running task
 * are kept as activity fields so that onDestroy can dismiss and cancel them.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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

public class PaymentRequestActivity extends ActionBarActivity implements View.OnClickListener  {

	private EditText  amount, refno, message;
	private Spinner pmethod, bankac, requestto;
	private Button btnok, btncancel;
	/**
	 * HttpAsyncTask.onPreExecute creates this and onPostExecute or onDestroy closes it, so it
	 * stays null until the first submit.
	 */
	private ProgressDialog pDialog;
	/**
	 * Holds the most recently started request. A second submit replaces the reference, and
	 * onDestroy cancels only the task it still holds.
	 */
	private AsyncTask<String, Void, String> task;
	/**
	 * Read once in onCreate and sent in every request body.
	 */
	private String usr, pwd;
	@Override
	@SuppressLint("Recycle")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_request);
		
		String MyPREFERENCES = "MyPrefs" ;
		SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
	    
		usr = sharedpreferences.getString("loginuser", null);
		pwd = sharedpreferences.getString("loginpwd", null);
		String banks = sharedpreferences.getString("banks", null);
		
		// Each comma-separated entry becomes one bank-account choice, so "A1,B2" yields two
		// spinner rows. The chosen text is sent unchanged as bank_account.
		String[] bankacs = banks.split(",");
		String[] pmethods = { "online transfer",  "neft / rtgs",  "imps" };
		String[] requesttos = { "Parent",  "Admin" };
		
	    pmethod = (Spinner) findViewById(R.id.pmethod);
	       
	    ArrayAdapter<String> arpaymethod = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, pmethods);
	    arpaymethod.setDropDownViewResource(android.R.layout.select_dialog_item);
	    pmethod.setAdapter(arpaymethod);

	    bankac = (Spinner) findViewById(R.id.bankac);
	       
	    ArrayAdapter<String> arbankac = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bankacs);
	    arbankac.setDropDownViewResource(android.R.layout.select_dialog_item);
	    bankac.setAdapter(arbankac);

	    requestto = (Spinner) findViewById(R.id.requestto);
		
	    ArrayAdapter<String> arrequestto = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, requesttos);
	    arrequestto.setDropDownViewResource(android.R.layout.select_dialog_item);
	    requestto.setAdapter(arrequestto);

	    amount = (EditText) findViewById(R.id.amount);
	    message = (EditText) findViewById(R.id.message);
	    refno = (EditText) findViewById(R.id.ref_no);
	    
		btnok = (Button) findViewById(R.id.BTN_OK);
		btnok.setOnClickListener(this);
		btncancel = (Button) findViewById(R.id.BTN_CANCEL);
		btncancel.setOnClickListener(this);
	}

	@Override
	protected void onPause(){
		super.onPause();
		
		SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE); 
		SharedPreferences.Editor editor = prefs.edit();
		// Each time the screen is paused, this stores the class's fully qualified name under
		// lastActivity. commit writes synchronously, before onPause returns.
		editor.putString("lastActivity", this.getClass().getName() );
		editor.commit(); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(false) does not interrupt a running POST, but it stops onPostExecute from
		// running, so a late result never touches the views of a destroyed activity. Dismissing
		// the dialog avoids leaving its window attached.
		if (task != null) task.cancel(false);
		if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
	}
	
	@Override
	public void onClick(View view) {
		Button b = (Button)view;
		String buttonText = b.getText().toString();
		// Buttons are told apart by their label text, so changing the "OK" or "Cancel" text in the
		// layout changes which branch runs.
		if(buttonText.equals("OK")) {
			String emsg = "";
			String amt = amount.getText().toString();
			String ref = refno.getText().toString();
			// Only the first missing field is reported: with both fields empty, the toast says
			// "Provide Amount". The message field may be left empty.
			if (amt.equals("")) {
				emsg = "Provide Amount";
			} else if (ref.equals("")) {
				emsg = "Provide Reference Number";
			}
			if (emsg == "") {
				String siteurl = getResources().getString(R.string.site_name);
				// Every value is percent-encoded with Uri.encode, so an amount of "1 000" is sent
				// as amount=1%20000, and an ampersand typed into the message cannot split the
				// form.
				String param = String.format("username=%s&password=%s&payment_method=%s&bank_account=%s&ref_no=%s&amount=%s&message=%s&request_to=%s&submit=Submit", 
						Uri.encode(usr), Uri.encode(pwd), Uri.encode(pmethod.getSelectedItem().toString()), Uri.encode(bankac.getSelectedItem().toString()), 
						Uri.encode(refno.getText().toString()), Uri.encode(amount.getText().toString()), Uri.encode(message.getText().toString()),
						Uri.encode(requestto.getSelectedItem().toString()));
				String req_url = String.format("https://%s/Android/PaymentRequest.php", siteurl);
				task = new HttpAsyncTask(param).execute(req_url);
			} else {
				Toast.makeText(getBaseContext(), emsg, Toast.LENGTH_LONG).show();
			}
		} else if(buttonText.equals("Cancel")) {
			onBackPressed();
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
	     pDialog = new ProgressDialog(PaymentRequestActivity.this);
	     pDialog.setMessage("Please wait...");
	     // Because the dialog is not cancelable, the user cannot dismiss it and resubmit while the
	     // request runs.
	     pDialog.setCancelable(false);
	     pDialog.show();
	    }
	    @Override
	    protected String doInBackground(String... urls) {
	     return POST(urls[0], this.query);
	    }
	    // onPostExecute displays the results of the AsyncTask.
	    @Override
	    protected void onPostExecute(String result) {
	     if ( pDialog.isShowing() ) {
	      pDialog.dismiss();
	     }
	     String r1 = "";
		   try {
	        // An empty result from POST fails to parse here, and so does a reply that lacks
	        // "message". Both cases show the request_failed toast and leave the form filled in.
	        JSONObject contentobj = new JSONObject(result);
	        
	        r1 = contentobj.getString("message");
	       } catch (Exception e) {
	        Toast.makeText(getBaseContext(), getResources().getString(R.string.request_failed), Toast.LENGTH_LONG).show();
	        return;
	       }

		   AlertDialog.Builder alert = new AlertDialog.Builder(PaymentRequestActivity.this);
		   alert.setTitle(getResources().getString(R.string.app_name));
		   alert.setMessage(r1);
		   alert.setPositiveButton("OK", null);
	       alert.show();
	   	
	       // The form is reset only after a message has been parsed, leaving every field ready for
	       // a new request.
	       pmethod.setSelection(0);
	   	   bankac.setSelection(0);
	   	   requestto.setSelection(0);
	   	   refno.setText("");
		   amount.setText("");
 		   message.setText("");
	    }
	}

	@Override
	   public boolean onCreateOptionsMenu(Menu menu) {
	       // Returns true without inflating any menu resource, so no items are added.
	       return true;
	   }

	   @Override
	   public boolean onOptionsItemSelected(MenuItem item) {
	       int id = item.getItemId();

	       //noinspection SimplifiableIfStatement
	       if (id == R.id.action_settings) {
	           return true;
	       }

	       return super.onOptionsItemSelected(item);
	   }

	   /**
	    * Runs on the background thread. It returns the response body for HTTP 200, and an empty
	    * string for any other status or any exception, which onPostExecute treats as failure.
	    */
	   public String POST(String url, String postparam){
	       InputStream inputStream = null;
	       String result = "";
	       try {
	           URL urlobj = new URL(url);
	           HttpURLConnection urlConnection = (HttpURLConnection) urlobj.openConnection();
	           byte[] outputBytes = postparam.getBytes("UTF-8");
	           urlConnection.setRequestMethod("POST");
	           urlConnection.setDoOutput(true);
	           urlConnection.connect();
	           OutputStream os = urlConnection.getOutputStream();
	           os.write(outputBytes);
	           os.close();
	           int iresponse = urlConnection.getResponseCode();
	           if (iresponse == HttpURLConnection.HTTP_OK) {
	               inputStream = new BufferedInputStream(urlConnection.getInputStream());
	               result = convertInputStreamToString(inputStream);
	           }
	       } catch (Exception e) {
	       }

	       return result;
	   }

   private static String convertInputStreamToString(InputStream inputStream) throws IOException {
       BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
       String line = "";
       String result = "";
       // readLine strips line breaks, so a body split as "{\"message\":" and "\"ok\"}" becomes
       // "{\"message\":\"ok\"}", and JSON parsing is unaffected.
       while ((line = bufferedReader.readLine()) != null){
           result += line;
       }
       inputStream.close();
       return result;
   }

   public boolean isConnected(){
       // Returns true only when an active network exists and reports itself connected.
       ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
       NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
         if (networkInfo != null && networkInfo.isConnected())
             return true;
         else
             return false;
   }
}
