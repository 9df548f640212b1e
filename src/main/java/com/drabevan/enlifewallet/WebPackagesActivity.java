/*
 * Lets the user pick one of five web packages in a spinner, post that choice to the server and see
 * the server's reply message in a dialog. onCreate fills the spinner from wpackages, wires both
 * buttons to onClick and makes the links in eight text views tappable. On "Search", onClick starts
 * HttpAsyncTask, which calls POST off the UI thread; its onPostExecute reads the "message" field
 * of the JSON reply. On "Cancel", onClick goes back. The task and progress dialog are kept in
 * fields so onDestroy can stop and close them.
 */
package com.drabevan.enlifewallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

public class WebPackagesActivity extends Activity implements View.OnClickListener {

	/**
	 * The selection is read twice: once to build the request, and again to title the reply dialog.
	 */
	Spinner wpack;
	
	private ProgressDialog pDialog;
	/**
	 * Each Search click replaces this with the newest task, and only that one is cancelled in
	 * onDestroy.
	 */
	private AsyncTask<String, Void, String> task;
	
	/**
	 * The array order is the spinner order. Each label is posted as it stands, so renaming one
	 * changes the value the server receives.
	 */
	String wpackages[] = new String[] {"Basic - Static", "Standard - Dynamic", "Advanced - Dynamic", 
			"Ecommerce - Dynamic", "Website Support"};
    
    private Button btnok, btncancel;
    
	@SuppressLint("Recycle")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_packages);	
		 
		
		//web package spinner
		wpack = (Spinner) findViewById(R.id.wpack);

		//web packages
	    ArrayAdapter<String> st = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,wpackages);    
	    // The open drop-down rows use select_dialog_item, while the closed spinner uses
	    // simple_spinner_item.
	    st.setDropDownViewResource(android.R.layout.select_dialog_item);
	    wpack.setAdapter(st);
	    
	    //onclicklistener
	    btnok = (Button) findViewById(R.id.BTN_OK);
	    btnok.setOnClickListener(this);
	    
	    btncancel = (Button) findViewById(R.id.BTN_CANCEL);
	    btncancel.setOnClickListener(this);
	    
	    //MAKE CLICKABLE WEBLINKS
	    TextView web1 = (TextView) findViewById(R.id.website1);
        // LinkMovementMethod makes taps on link spans in the text open them; without it, links are
        // drawn but taps on them do nothing.
        web1.setClickable(true);
        web1.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView web2 = (TextView) findViewById(R.id.website2);
        web2.setClickable(true);
        web2.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView web3 = (TextView) findViewById(R.id.website3);
        web3.setClickable(true);
        web3.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView web4 = (TextView) findViewById(R.id.website4);
        web4.setClickable(true);
        web4.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView web5 = (TextView) findViewById(R.id.website5);
        web5.setClickable(true);
        web5.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView web6 = (TextView) findViewById(R.id.website6);
        web6.setClickable(true);
        web6.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView web7 = (TextView) findViewById(R.id.website7);
        web7.setClickable(true);
        web7.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView web8 = (TextView) findViewById(R.id.website8);
        web8.setClickable(true);
        web8.setMovementMethod(LinkMovementMethod.getInstance());
		    
	}
	
	 
	@Override
	  protected void onPause() {
		  super.onPause();
		    // Records this class name under "lastActivity" in "MyPrefs"; commit writes
		    // synchronously.
		    SharedPreferences dlvSharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
			SharedPreferences.Editor myPreferencesEditor = dlvSharedPreferences.edit();
			myPreferencesEditor.putString("lastActivity", this.getClass().getName());
			myPreferencesEditor.commit();  
	  }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A request still running then shows nothing on this closed screen.
		if (task != null) task.cancel(false);
		if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
	}
		  
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// R.id.action_settings is consumed with no action; any other item falls through to the
		// default handling.
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View e) {
	  
	  // The cast works because only the two Buttons register this listener. The branch is chosen
	  // by the button's visible text, so changing a label in the layout changes which branch runs.
	  Button b = (Button)e;
      String buttonText = b.getText().toString();
            
      //perform search
	    if (buttonText.equals("Search")){  
	           	final String siteurl = getResources().getString(R.string.site_name);
	           	// The label goes into the body unencoded; choosing "Website Support" gives
	           	// "packages=Website Support&submit=Submit".
	           	final String param = String.format("packages=%s&submit=Submit", wpack.getSelectedItem().toString());
	           	final String req_url = String.format("https://%s/Android/GetWebPackages.php",siteurl);
	           	
	           	//call async task
	    	    task = new HttpAsyncTask(param).execute(req_url);  
	     }else if(buttonText.equals("Cancel")){
	    	 //go back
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
		 // Showing progress dialog
		 pDialog = new ProgressDialog(WebPackagesActivity.this);
		 pDialog.setMessage("Please wait...");
		 // Not cancelable, so the dialog stays until onPostExecute or onDestroy dismisses it.
		 pDialog.setCancelable(false);
		 pDialog.show();
		}
	    
		@Override
	    protected String doInBackground(String... urls) {
	          // Runs on a worker thread and returns "" on any failure, which onPostExecute then
	          // treats as an error.
	          return POST(urls[0], query); 
	    }
	    
	    // display the returned message in an alert dialog
	    @Override
	    protected void onPostExecute(String result) {
	    	
	     	//dismiss the progress dialog
	        if (pDialog.isShowing())
	        pDialog.dismiss();
	         
	        //read message from json data 
	        String r1 = "";
	        // An empty result, invalid JSON or a missing "message" key shows a failure toast instead.
	        try {
	 	        // For example, a reply of {"message":"..."} shows that text, while "" makes this
	 	        // constructor throw and leads to the toast.
	 	        JSONObject jsonObject = new JSONObject(result);
	 	        r1 = jsonObject.getString("message");
		    } catch (Exception e) { 
		    	Toast.makeText(getBaseContext(), getResources().getString(R.string.request_failed), Toast.LENGTH_LONG).show();
		    	return;
		    }	
		        
		    AlertDialog.Builder alert = new AlertDialog.Builder(WebPackagesActivity.this);
			// The title is read when the reply arrives, so it shows the spinner's choice at that
			// moment.
			alert.setTitle(wpack.getSelectedItem().toString());
			alert.setMessage(r1);
			// A null listener means OK just closes the dialog.
			alert.setPositiveButton("OK", null);
			alert.show(); 
	    }
	    
	}

	public String POST(String url, String query){
       
	  	// Stays "" unless a 200 reply is read, and it is never null.
	  	String result = "";
	  	
	  	try {
	            
	           //create URL Object
	           URL obj = new URL(url);
	           
	           HttpURLConnection httpcon = ((HttpURLConnection) obj.openConnection());
	           byte[] outputBytes = query.getBytes("UTF-8");
	           httpcon.setRequestMethod("POST");
	           httpcon.setDoOutput(true);
	           httpcon.connect();
	           // The body is the query string as UTF-8 bytes, written after connect and closed
	           // before the status is read.
	           OutputStream os = httpcon.getOutputStream();
	           os.write(outputBytes);
	           os.close();
	           	                 
	           int statusCode = httpcon.getResponseCode();
	           // A non-200 status leaves result as "", the same as a thrown exception.
	           if(statusCode == HttpURLConnection.HTTP_OK){
	               InputStream stream = new BufferedInputStream(httpcon.getInputStream());
	               result = convertInputStreamToString(stream);
	           }
	              
	       } catch (Exception e) { 
	    	   //return empty string on error
	       }
       
	      return result;
	}
	    
	/**
	 * readLine strips line terminators, so multi-line replies are joined into one line before JSON
	 * parsing.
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
	    
	/**
	 * Returns false when there is no active network, because getActiveNetworkInfo then returns
	 * null, or when that network is not connected.
	 */
	public boolean isConnected(){
	    ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    return networkInfo != null && networkInfo.isConnected();
	}
	
}
