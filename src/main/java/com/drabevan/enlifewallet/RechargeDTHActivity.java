/*
 * Offers a DTH recharge form (provider, subscriber number and amount) and posts it, with the
 * stored login, to the Recharge endpoint on the host named by R.string.site_name. onCreate fills
 * the provider spinner through MyCustomAdapter, which draws each row as a label with an icon, and
 * it reads the credentials from MyPrefs. onClick validates and URL-encodes the form. HttpAsyncTask
 * then runs POST in the background and shows the "message" field of the JSON reply in a dialog.
 * The task and the progress dialog are fields so that onDestroy can cancel and dismiss them.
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
import android.view.LayoutInflater;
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

public class RechargeDTHActivity extends Activity implements View.OnClickListener  {

	private Spinner sp;
	private EditText amt, mob;
	private Button btnok, btncancel;
	  private ProgressDialog pDialog;
	  private String usr, pwd;
	  private AsyncTask<String, Void, String> task;
    /**
     * Both the spinner rows and the icon choice in getCustomView index this array, so any new
     * entry needs a matching drawable branch there. The selected label is sent unchanged as the
     * operator value.
     */
    String[] providers = {"Tata Sky", "Big TV (Reliance Digital)", "Videocon D2H", "Airtel Digital TV", 
    		"Dish TV", "Sun Direct" };
	@Override
	@SuppressWarnings("deprecation")
	@SuppressLint("Recycle")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_dth);
		
		sp = (Spinner)findViewById(R.id.provider);
		 
        // The adapter is built on R.layout.row, but getCustomView inflates that layout itself for
        // both the closed spinner and its drop-down list.
        sp.setAdapter(new MyCustomAdapter(this,R.layout.row, providers));
                
		mob = (EditText) findViewById(R.id.mobileno);
		amt = (EditText) findViewById(R.id.amount);
	
		btnok = (Button) findViewById(R.id.BTN_OK);
		btnok.setOnClickListener(this);
		btncancel = (Button) findViewById(R.id.BTN_CANCEL);
		btncancel.setOnClickListener(this);
		
		String MyPREFERENCES = "MyPrefs" ;
		SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
	    
		// Read once per onCreate and included in every request body.
		usr = sharedpreferences.getString("loginuser", null);
		pwd = sharedpreferences.getString("loginpwd", null);
	}

	@Override
	protected void onPause(){
		super.onPause();
		
		SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE); 
		SharedPreferences.Editor editor = prefs.edit();
		// Each time the screen is paused, this records the class name under lastActivity. commit
		// writes synchronously.
		editor.putString("lastActivity", this.getClass().getName() );
		editor.commit(); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(false) lets a running POST finish but prevents onPostExecute, so a late reply
		// does not touch the views of a destroyed activity. The dialog is dismissed to avoid
		// leaving its window attached.
		if (task != null) task.cancel(false);
		if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
	}
	
	@Override
	public void onClick(View view) {
		Button b = (Button)view;
		String buttonText = b.getText().toString();
		// Dispatch depends on the button's label text, not on its view id.
		if(buttonText.equals("OK")) {
			String emsg = "";
			String mobile = mob.getText().toString();
			String amount = amt.getText().toString();
			// The mobile number is checked before the amount, so with both empty only "Provide
			// Mobile Number" is shown.
			if (mobile.equals("")) {
				emsg = "Provide Mobile Number";
			} else if (amount.equals("")) {
				emsg = "Provide Amount";
			}
			if (emsg == "") {
				String siteurl = getResources().getString(R.string.site_name);
				// circle_id is always sent as "*", whichever operator is chosen. The other values
				// are percent-encoded, so a number typed as "98 76" is sent as 98%2076.
				String param = String.format("username=%s&password=%s&operator=%s&circle_id=*&mobileno=%s&amount=%s&submit=Submit", 
						Uri.encode(usr), Uri.encode(pwd), Uri.encode(sp.getSelectedItem().toString()), Uri.encode(mob.getText().toString()), Uri.encode(amt.getText().toString()));
				String req_url = String.format("https://%s/Android/Recharge.php", siteurl);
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
		     pDialog = new ProgressDialog(RechargeDTHActivity.this);
		     pDialog.setMessage("Please wait...");
		     // A non-cancelable dialog keeps the user from submitting again while the request is
		     // in flight.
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
		        // POST returns an empty string for a non-200 status or any exception. That string,
		        // or a reply without "message", fails here and shows request_failed while keeping
		        // the entered values.
		        JSONObject contentobj = new JSONObject(result);
		        
		        r1 = contentobj.getString("message");
		       } catch (Exception e) {
		        Toast.makeText(getBaseContext(), getResources().getString(R.string.request_failed), Toast.LENGTH_LONG).show();
		        return;
		       }

			   AlertDialog.Builder alert = new AlertDialog.Builder(RechargeDTHActivity.this);
			   alert.setTitle(getResources().getString(R.string.app_name));
			   alert.setMessage(r1);
			   alert.setPositiveButton("OK", null);
		       alert.show();
		   	
		   	   // The fields are cleared only after a reply has been parsed, and the provider
		   	   // returns to the first entry.
		   	   sp.setSelection(0);
		   	   mob.setText("");
			   amt.setText("");
		    }
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // No menu resource is inflated, so the action bar gets no items.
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
	 * Blocks on network I/O, which is why it is called from doInBackground. The whole form string
	 * is written as the UTF-8 request body, and the response is read only for HTTP 200; otherwise
	 * the result stays empty.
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

	/**
	 * Joins lines without separators because readLine drops line breaks, so a body split as
	 * "{\"message\":" and "\"ok\"}" still yields one parseable JSON string.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException{
	    BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
	    String line = "";
	    String result = "";
	    while((line = bufferedReader.readLine()) != null)
	        result += line;

	    inputStream.close();
	    return result;

	}

	public boolean isConnected(){
	    ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
	    // getActiveNetworkInfo returns null when no network is active, and this method treats that
	    // case as not connected.
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    if (networkInfo != null && networkInfo.isConnected())
	        return true;
	    else
	        return false;
	}
	
	  /**
	   * Supplies spinner rows that pair each provider label with an icon. Labels are read from the
	   * enclosing activity's providers array, indexed by position, rather than from the adapter's
	   * own item list.
	   */
	  public class MyCustomAdapter extends ArrayAdapter<String> {

	  public MyCustomAdapter(Context context, int textViewResourceId,   String[] objects) {
	   super(context, textViewResourceId, objects);

	   }

	  @Override
	  public View getDropDownView(int position, View convertView,   ViewGroup parent) {
	   return getCustomView(position, convertView, parent);
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	   return getCustomView(position, convertView, parent);
	  }

	  public View getCustomView(int position, View convertView, ViewGroup parent) {

	   // A new row is inflated on every call and convertView is not used. R.layout.row must
	   // contain the weekofday TextView and the icon ImageView.
	   LayoutInflater inflater = getLayoutInflater();
	   View row = inflater.inflate(R.layout.row, parent, false);
	   TextView label = (TextView) row.findViewById(R.id.weekofday);
	   label.setText(providers[position]);

	   ImageView icon = (ImageView) row.findViewById(R.id.icon);

	   // Picks the drawable from the label at this position. A label that matches no branch keeps
	   // whatever image the row layout already provides.
	   if (providers[position] == "Tata Sky"){
	    icon.setImageResource(R.drawable.tatasky_dth);
	   }  else if (providers[position] == "Big TV (Reliance Digital)"){
	    icon.setImageResource(R.drawable.bigtv_dth);
	   }  else if (providers[position] == "Videocon D2H"){
	    icon.setImageResource(R.drawable.videocon_dth);
	   }  else if (providers[position] == "Airtel Digital TV"){
	    icon.setImageResource(R.drawable.airtel_dth);
	   }  else if (providers[position] == "Dish TV"){
		    icon.setImageResource(R.drawable.dishtv_dth);
		   }  else if (providers[position] == "Sun Direct"){
			    icon.setImageResource(R.drawable.sun_dth);
			   } 

	   return row;
	  }

	 }
	 
}
