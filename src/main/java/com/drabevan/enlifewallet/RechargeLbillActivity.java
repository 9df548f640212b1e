/*
 * Provides an electricity bill payment screen: the user picks an operator from a spinner with
 * icons, fills in a consumer number, an amount and up to three extra values, and submits them to a
 * server. Choosing an operator POSTs to getfields.php, and the reply decides which of three extra
 * input rows appear and how they are labelled. "Check Outstanding" asks the server for the amount
 * due and writes it into the amount field, and "OK" validates the form, posts the payment, shows
 * the server's message and clears the form. All three requests go through POST on AsyncTask
 * background threads and are handled back on the UI thread, and they share the credentials read in
 * onCreate plus the single pDialog and task fields.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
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

/**
 * Listens for both button clicks and spinner selections, so onClick and onItemSelected both
 * receive events from views wired up in onCreate.
 */
public class RechargeLbillActivity extends Activity implements View.OnClickListener,Spinner.OnItemSelectedListener {

	private boolean spenable=false;
	private Spinner sp;
	private Button btnok, btncancel,checkbal2;
	private EditText mob,amt,val1,val2,val3;
	private String usr,pwd;
	private ProgressDialog pDialog;
	/**
	 * Holds only the most recently started request; starting another one replaces the reference,
	 * so onDestroy can cancel only the latest task.
	 */
	private AsyncTask<String, Void, String> task;
	private TableRow t1,t2,t3;
	/**
	 * Position of the last operator whose fields were fetched; it is never reset when the form is
	 * cleared, so picking that same operator again after a payment sends no new getfields request
	 * and leaves the rows as they were.
	 */
	private int lastpos = 0;
	/**
	 * Index 0 is a placeholder that onClick and onItemSelected both treat as "nothing chosen"; the
	 * text of the selected entry is sent to the server as the operator value, so entries must
	 * match what the server expects.
	 */
	String[] providers = {
            "Select Operator","Uttar Gujarat","Torrent","Madhya Gujarat","Paschim Gujarat","Dakshin Gujarat",
            "Ajmer Vidyut Vitran Nigam - Rajasthan","BESCOM - Bengaluru","BEST Undertaking - Mumbai",
            "BSES Rajdhani - Delhi","BSES Yamuna - Delhi","CESC - West Bengal","CSEB - Chhattisgarh","India Power",
            "Jaipur Vidyut Vitran Nigam - Rajasthan","Jamshedpur Utilities & Services (JUSCO)",
            "Jodhpur Vidyut Vitran Nigam - Rajasthan","Madhya Kshetra Vitaran - Madhya Pradesh","MSEDC - Maharastra",
            "Noida Power","Paschim Kshetra Vitaran - Madhya Pradesh","Reliance Energy - Mumbai",
            "Southern Power - Andhra Pradesh","Southern Power - Telangana","Tamil Nadu Electricity Board",
            "Tata Power - Delhi","North Bihar Power","South Bihar Power","Assam Power Distribution - RAPDR",
            "Assam Power Distribution - NON RAPDR","Bharatpur Electricity","Bikaner Electricity",
            "Chamundeshwari - CESCOM","Daman and Diu Electricity","Dakshin Haryana Bijli",
            "DNH Power Distribution","Eastern Power Distribution - Andhra Pradesh","Gulbarga Electricity Supply",
            "Hubli Electricity - HESCOM","Jharkhand Bijli Vitran - JBVNL","Kota Electricity Distribution",
            "Meghalaya Power Distribution","North Delhi - Tata Power","Odisha Discoms","Punjab State Power - PSPCL",
            "Rajasthan Vidyut Vitran","SNDL Nagpur","Tripura State Electricity","TP Ajmer Distribution",
            "Uttar Haryana Bijli","Uttarakhand Power Corporation","UPPCL - Urban","UPPCL - Rural",
            "West Bengal State Electricity"        
    };

	/**
	 * Wires up views and listeners and loads the stored login before any request can be made,
	 * because every request built later formats usr (and the OK request also pwd) into its body.
	 */
	@SuppressLint("Recycle")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_lbill);
		
		sp = (Spinner) findViewById(R.id.provider);			
	    // The adapter draws labels from the providers field itself, so this array and the
	    // adapter's list must stay the same object.
	    sp.setAdapter(new MyCustomAdapter(this,R.layout.row, providers));	
	    sp.setOnItemSelectedListener(this);
	    
		mob=(EditText) findViewById(R.id.mobileno);	
		amt=(EditText) findViewById(R.id.amount);
		val1=(EditText) findViewById(R.id.value1);
		val2=(EditText) findViewById(R.id.value2);
		val3=(EditText) findViewById(R.id.value3);
		
		btnok=(Button) findViewById(R.id.BTN_OK);
		btnok.setOnClickListener(this);
		
		checkbal2=(Button) findViewById(R.id.checkbal2);
		checkbal2.setOnClickListener(this);
		
		btncancel=(Button) findViewById(R.id.BTN_CANCEL);
		btncancel.setOnClickListener(this);
		
		String MyPREFERENCES = "MyPrefs" ;
        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);	     
	    // getString returns null when the key is absent, and that null then reaches Uri.encode
	    // when a request is built.
	    usr=sharedpreferences.getString("loginuser", null);
	    pwd=sharedpreferences.getString("loginpwd", null);
	    
	    t1=(TableRow) findViewById(R.id.row1);
	    t2=(TableRow) findViewById(R.id.row2);
	    t3=(TableRow) findViewById(R.id.row3);
	    
	    // INVISIBLE rather than GONE keeps the rows' space in the layout, so revealing them later
	    // does not shift the other views.
	    t1.setVisibility(View.INVISIBLE);
	    t2.setVisibility(View.INVISIBLE);
	    t3.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Fires when the spinner first lays out with position 0 and on every later pick; only a real
	 * operator that differs from lastpos triggers a fields request.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	    if (pos != 0 && lastpos != pos) {
	    	String siteurl =getResources().getString(R.string.site_name);
    		// Uri.encode percent-escapes each value, so an operator name such as "Jamshedpur
    		// Utilities & Services (JUSCO)" cannot break the & separated body.
    		String param = String.format("username=%s&password=%s&operator=%s&submit=Submit",Uri.encode(usr),Uri.encode(pwd),Uri.encode(sp.getSelectedItem().toString()));
    		String req_url=String.format("https://%s/Android/getfields.php",siteurl);
    		task = new GetFields(param).execute(req_url);
	    	// Recorded right after launching, before the reply arrives, so a quick reselect of the
	    	// same operator does not start a second request.
	    	lastpos=pos;
	    }
	    spenable = true;
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Records this class name under "lastActivity" in the same preferences file each time the
	 * screen is paused; commit writes synchronously before returning.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE); 
	    SharedPreferences.Editor editor = prefs.edit(); 
	    editor.putString("lastActivity", this.getClass().getName()); 
	    editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(false) does not interrupt a POST already in progress, but it stops onPostExecute
		// from running, so a finished task will not touch views of the destroyed activity.
		if (task != null) task.cancel(false);
		// Dismissing here avoids leaving a dialog window attached to an activity that no longer
		// exists.
		if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
	}

	/**
	 * Dispatches on the button's visible text, not its id, so the labels in the layout must stay
	 * exactly "OK", "Check Outstanding" and "Cancel" or the click does nothing.
	 */
	@Override 
	public void onClick(View v) {
	    Button b = (Button)v;
	    String buttonText = b.getText().toString();
	    if(buttonText.equals("OK")) {
	    	String emsg=""; 
	    	String mobile=mob.getText().toString();
	    	String amount=amt.getText().toString();
	    	 
	    	// Checks run in order and only the first failure is reported; for example, with an
	    	// operator chosen and an empty number, emsg becomes "Provide Recharge Number" and
	    	// amount is not examined.
	    	if (sp.getSelectedItemPosition() == 0) {
	    		emsg="Select Operator";
	    	}
	    	else if (mobile.equals("")) {
	    		emsg="Provide Recharge Number";
	    	}
	    	else if (amount.equals("")) {
	    		emsg="Provide Amount";
	    	}
	    	
	    	// emsg keeps the very same empty literal it was initialised with when no check fails,
	    	// so this reference comparison is true only in that case.
	    	if (emsg=="") {
	    		String siteurl =getResources().getString(R.string.site_name);
	    		// circle_id is always the fixed value "*", and the three extra values are sent
	    		// even when their rows are hidden, in which case they are usually empty strings.
	    		String param = String.format("username=%s&password=%s&operator=%s&circle_id=*&mobileno=%s&amount=%s&value1=%s&value2=%s&value3=%s&submit=Submit",Uri.encode(usr),Uri.encode(pwd),Uri.encode(sp.getSelectedItem().toString()),Uri.encode(mob.getText().toString()),Uri.encode(amt.getText().toString()),Uri.encode(val1.getText().toString()),Uri.encode(val2.getText().toString()),Uri.encode(val3.getText().toString()));
	    		String req_url=String.format("https://%s/Android/RechargeNew.php",siteurl);
	    		task = new HttpAsyncTask(param).execute(req_url);
	    	} 
	    	else {
	    		Toast.makeText(getBaseContext(), emsg,Toast.LENGTH_LONG).show();
	    	}
	    	    	
	    } else if (buttonText.equals("Check Outstanding")) {
    		String siteurl =getResources().getString(R.string.site_name);
    		// No validation runs for this button, and only the username is sent; with the
    		// placeholder still selected, the operator value sent is "Select Operator".
    		String param = String.format("username=%s&operator=%s&mobileno=%s&value1=%s&value2=%s&value3=%s&submit=Submit",Uri.encode(usr),Uri.encode(sp.getSelectedItem().toString()),Uri.encode(mob.getText().toString()),Uri.encode(val1.getText().toString()),Uri.encode(val2.getText().toString()),Uri.encode(val3.getText().toString()));
    		String req_url=String.format("https://%s/Android/check-outstanding.php",siteurl);
    		task = new CheckOutstanding(param).execute(req_url);
    		
	    } else if (buttonText.equals("Cancel")) {
	    	// Behaves like the system back key, which by default finishes this activity.
	    	onBackPressed();
	    }
	}

	/**
	 * Returns true without inflating anything, so the options menu has no items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Consumes the settings item without doing anything; all other items fall through to the
		// default handling.
		if (id == R.id.action_settings) {
			return true;
		}

    	return super.onOptionsItemSelected(item);
	}
		
	// POSTs the query to the given URL and returns the response body, or "" on failure
	public String POST(String url,String data) {
    	// Runs on a background thread from the tasks' doInBackground; every exception, including a
    	// malformed URL or a network failure, is swallowed and leaves result as "".
    	InputStream inputStream = null;
    	String result = "";
    	
    	try {
    		URL obj = new URL(url);
    		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
    		// The body is encoded as UTF-8 bytes before writing, so non-ASCII characters left
    		// after Uri.encode still reach the server intact.
    		byte[] outputInBytes = data.getBytes("UTF-8");
        	con.setRequestMethod("POST");
        	con.setDoOutput(true);
        	// The body is written after connect and the stream closed before the response code is
        	// read, because getResponseCode waits for the request to be complete.
        	con.connect();
        	OutputStream os = con.getOutputStream();
            os.write( outputInBytes );    
            os.close();

            // at this point, 200 means success and you can respond based on it
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
            	// Any status other than 200 leaves result empty, and each caller's JSON parse of
            	// "" then throws and shows request_failed.
            	inputStream = new BufferedInputStream(con.getInputStream());
                // convert response to string
                result = convertInputStreamToString(inputStream);
            	}
    		} catch (Exception e) {
    		}
        return result; 
    }
	
	/**
	 * Joins lines with no separator because readLine strips line endings, so a multi-line JSON
	 * reply still parses but newlines inside it are lost.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;
        // Closing the stream is skipped if readLine throws, and POST's catch then discards the
        // exception.
        inputStream.close();
        return result;
    }
	
	// Check Internet connection
		public boolean isConnected(){
	        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	        // getActiveNetworkInfo returns null when there is no default network, which the null
	        // test turns into false.
	        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	        if (networkInfo != null && networkInfo.isConnected()) 
	            return true;
	        else
	            return false; 
		}
	
	/**
	 * Sends the payment request; the result string goes straight into onPostExecute, where "" or
	 * any reply lacking a "message" key ends as the request_failed toast.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
    	
    	String query=""; //POST Query
    	
    	public HttpAsyncTask(String param) {
    		// just save parameters for later
    		query=param;
    	}
    	
    	@Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared pDialog field, so whichever task started last owns the dialog
            // that every onPostExecute checks and dismisses.
            pDialog = new ProgressDialog(RechargeLbillActivity.this);
            pDialog.setMessage("Please wait...");
            // Not cancelable, so the user cannot close the wait dialog with back while the POST is
            // running.
            pDialog.setCancelable(false);
            pDialog.show();
        }
     
    	@Override
    	protected String doInBackground(String... urls) {
    	    //Fetch data from internet
    	    return POST(urls[0],query);
    	}
    	
    	// onPostExecute displays the results of the AsyncTask.
    	@Override
    	protected void onPostExecute(String result) {
        	//Convert to JSON and print data to screen
        	if (pDialog.isShowing())
                pDialog.dismiss();
        	
        	String r1="";
	    	try {
	    		JSONObject jObject = new JSONObject(result);
	    		// getString throws when "message" is missing, sending control to the catch so the
	    		// form is not cleared.
	    		r1 = jObject.getString("message");
	    	} catch (Exception e) {
	    		Toast.makeText(getBaseContext(), getResources().getString(R.string.request_failed), Toast.LENGTH_LONG).show();
	    		return;
        	}
	    	
	    	AlertDialog.Builder alert = new AlertDialog.Builder(RechargeLbillActivity.this);
	    	alert.setTitle(getResources().getString(R.string.app_name));
	    	alert.setMessage(r1);
			alert.setPositiveButton("OK",null);
			alert.show();	
			
			// Resetting to position 0 calls onItemSelected, which skips the fields request for the
			// placeholder; the extra rows stay in whatever state they were.
			sp.setSelection(0);
	    	mob.setText("");
	    	amt.setText("");
	    	val1.setText("");
	    	val2.setText("");
	    	val3.setText("");
    	}
	}
	
	/**
	 * Fetches the labels for the extra inputs the chosen operator needs; a reply like
	 * {"field1":"Account No","field2":"","field3":""} shows only the first row labelled "Account
	 * No".
	 */
	private class GetFields extends AsyncTask<String, Void, String> {
    	
    	String query=""; //POST Query
    	
    	public GetFields(String param) {
    		// just save parameters for later
    		query=param;
    	}
    	
    	@Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(RechargeLbillActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }
     
    	@Override
    	protected String doInBackground(String... urls) {
    	    //Fetch data from internet
    	    return POST(urls[0],query);
    	}
    	
    	// onPostExecute shows the extra input rows the operator needs.
    	@Override
    	protected void onPostExecute(String result) {
        	if (pDialog.isShowing())
                pDialog.dismiss();
        	
	    	try {
	    		// All three keys must be present, since a missing one makes getString throw and
	    		// every row is hidden in the catch.
	    		JSONObject jObject = new JSONObject(result);
	    		
	    		String field1 = jObject.getString("field1");
	    		String field2 = jObject.getString("field2");
	    		String field3 = jObject.getString("field3");
	    		
	    		// A non-empty label both reveals the row and sets its text; an empty label hides
	    		// it while keeping its space, and any text already typed into the hidden field is
	    		// kept and still sent.
	    		if (!field1.equals("")) {
	    			t1.setVisibility(View.VISIBLE);
	    			TextView tt1=(TextView) findViewById(R.id.field1);
	    		    tt1.setText(field1);
	    		} else {
	    			t1.setVisibility(View.INVISIBLE);
	    		}
	    		
	    		if (!field2.equals("")) {
	    			t2.setVisibility(View.VISIBLE);
	    			TextView tt2=(TextView) findViewById(R.id.field2);
	    		    tt2.setText(field2);
	    		} else {
	    			t2.setVisibility(View.INVISIBLE);
	    		}
	    		
	    		if (!field3.equals("")) {
	    			t3.setVisibility(View.VISIBLE);
	    			TextView tt3=(TextView) findViewById(R.id.field3);
	    		    tt3.setText(field3);
	    		} else {
	    			t3.setVisibility(View.INVISIBLE);
	    		}
	    		
	    		
	    	} catch (Exception e) {
	    		// Hiding every row on any failure means an unreachable server or bad reply leaves
	    		// only the basic number and amount inputs.
	    		t1.setVisibility(View.INVISIBLE);
	    		t2.setVisibility(View.INVISIBLE);
	    		t3.setVisibility(View.INVISIBLE);
	    		Toast.makeText(getBaseContext(), getResources().getString(R.string.request_failed), Toast.LENGTH_LONG).show();
        	}
	    	
    	}
	}
    
    /**
     * Asks the server for the amount due on the entered number and writes it into the amount
     * field, ready for "OK".
     */
    private class CheckOutstanding extends AsyncTask<String, Void, String> {
    	
    	String query=""; //POST Query
    	
    	public CheckOutstanding(String param) {
    		// just save parameters for later
    		query=param;
    	}
    	
    	@Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(RechargeLbillActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }
     
    	@Override
    	protected String doInBackground(String... urls) {
    	    //Fetch data from internet
    	    return POST(urls[0],query);
    	}
    	
    	// onPostExecute fills in the outstanding amount.
    	@Override
    	protected void onPostExecute(String result) {
        	if (pDialog.isShowing())
                pDialog.dismiss();
	    	try {
	    		JSONObject jObject = new JSONObject(result);
	    		// Both "error" and "outstanding" must be present; if either is missing getString
	    		// throws and only the request_failed toast appears.
	    		String errormsg = jObject.getString("error");
	    		String outstanding = jObject.getString("outstanding");
	    		// The amount field is overwritten before the error is checked, so a reply with a
	    		// non-empty error still replaces the amount with its outstanding value.
	    		amt.setText(outstanding);
	    		if (!errormsg.equals("")) {
	    			Toast.makeText(getBaseContext(), errormsg,Toast.LENGTH_LONG).show();
	    		    
	    		}
	    	} catch (Exception e) {
	    		Toast.makeText(getBaseContext(), getResources().getString(R.string.request_failed), Toast.LENGTH_LONG).show();
        	}
	    	
    	}
	}
    
    /**
     * Shows each operator with an icon in both the closed spinner and its drop-down list, using
     * the same row layout for both.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {
    	

    	public MyCustomAdapter(Context context, int textViewResourceId,String[] objects) {
    		super(context, textViewResourceId, objects);
    	}

    	@Override
    	public View getDropDownView(int position, View convertView,ViewGroup parent) {
    		return getCustomView(position, convertView, parent);
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		return getCustomView(position, convertView, parent);
    	}


    	/**
    	 * Inflates a new row on every call and does not reuse convertView, so each scroll or
    	 * redraw builds fresh views.
    	 */
    	public View getCustomView(int position, View convertView, ViewGroup parent) {	
     		LayoutInflater inflater = getLayoutInflater();
     		View row = inflater.inflate(R.layout.row, parent, false);
    		   
    		TextView label=(TextView)row.findViewById(R.id.weekofday);
    		// Reads from the outer providers field rather than the adapter's own list, which works
    		// only because both refer to the same array.
    		label.setText(providers[position]);
    		
    		ImageView icon=(ImageView)row.findViewById(R.id.icon);
    		
    		// Compares by reference, which matches here because the array entries and these
    		// literals are the same compile-time constants; a name not found in the chain leaves
    		// the icon the layout sets.
    		if (providers[position]=="Select Operator") {
    			icon.setImageResource(R.drawable.electricity);
    		} else if (providers[position]=="Uttar Gujarat") {
    			icon.setImageResource(R.drawable.ugvcl);
    		} else if (providers[position]=="Torrent") {
    			icon.setImageResource(R.drawable.torrent);
    		} else if (providers[position]=="Madhya Gujarat") {
    			icon.setImageResource(R.drawable.mgvcl);
    		} else if (providers[position]=="Paschim Gujarat") {
    			icon.setImageResource(R.drawable.pgvcl);
    		} else if (providers[position]=="Dakshin Gujarat") {
    			icon.setImageResource(R.drawable.dgvcl);
    		} else if (providers[position]=="Ajmer Vidyut Vitran Nigam - Rajasthan") {
    			icon.setImageResource(R.drawable.a106);
    		} else if (providers[position]=="BESCOM - Bengaluru") {
    			icon.setImageResource(R.drawable.a107);
    		} else if (providers[position]=="BEST Undertaking - Mumbai") {
    			icon.setImageResource(R.drawable.a108);
    		} else if (providers[position]=="BSES Rajdhani - Delhi") {
    			icon.setImageResource(R.drawable.a109);
    		} else if (providers[position]=="BSES Yamuna - Delhi") {
    			icon.setImageResource(R.drawable.a110);
    		} else if (providers[position]=="CESC - West Bengal") {
    			icon.setImageResource(R.drawable.a111);
    		} else if (providers[position]=="CSEB - Chhattisgarh") {
    			icon.setImageResource(R.drawable.a112);
    		} else if (providers[position]=="India Power") {
    			icon.setImageResource(R.drawable.a113);
    		} else if (providers[position]=="Jaipur Vidyut Vitran Nigam - Rajasthan") {
    			icon.setImageResource(R.drawable.a114);
    		} else if (providers[position]=="Jamshedpur Utilities & Services (JUSCO)") {
    			icon.setImageResource(R.drawable.a115);
    		} else if (providers[position]=="Jodhpur Vidyut Vitran Nigam - Rajasthan") {
    			icon.setImageResource(R.drawable.a116);
    		} else if (providers[position]=="Madhya Kshetra Vitaran - Madhya Pradesh") {
    			icon.setImageResource(R.drawable.a117);
    		} else if (providers[position]=="MSEDC - Maharastra") {
    			icon.setImageResource(R.drawable.a118);
    		} else if (providers[position]=="Noida Power") {
    			icon.setImageResource(R.drawable.a119);
    		} else if (providers[position]=="Paschim Kshetra Vitaran - Madhya Pradesh") {
    			icon.setImageResource(R.drawable.a120);
    		} else if (providers[position]=="Reliance Energy - Mumbai") {
    			icon.setImageResource(R.drawable.a121);
    		} else if (providers[position]=="Southern Power - Andhra Pradesh") {
    			icon.setImageResource(R.drawable.a122);
    		} else if (providers[position]=="Southern Power - Telangana") {
    			icon.setImageResource(R.drawable.a123);
    		} else if (providers[position]=="Tamil Nadu Electricity Board") {
    			icon.setImageResource(R.drawable.a124);
    		} else if (providers[position]=="Tata Power - Delhi") {
    			icon.setImageResource(R.drawable.a125);
    		} else if (providers[position]=="North Bihar Power") {
    			icon.setImageResource(R.drawable.a136);
    		} else if (providers[position]=="Assam Power Distribution - RAPDR") {
    			icon.setImageResource(R.drawable.a137);
    		} else if (providers[position]=="Assam Power Distribution - NON RAPDR") {
    			icon.setImageResource(R.drawable.a138);
    		} else if (providers[position]=="Bharatpur Electricity") {
    			icon.setImageResource(R.drawable.a139);
    		} else if (providers[position]=="Bikaner Electricity") {
    			icon.setImageResource(R.drawable.a140);
    		} else if (providers[position]=="Chamundeshwari - CESCOM") {
    			icon.setImageResource(R.drawable.a141);
    		} else if (providers[position]=="Daman and Diu Electricity") {
    			icon.setImageResource(R.drawable.a142);
    		} else if (providers[position]=="Dakshin Haryana Bijli") {
    			icon.setImageResource(R.drawable.a143);
    		} else if (providers[position]=="DNH Power Distribution") {
    			icon.setImageResource(R.drawable.a144);
    		} else if (providers[position]=="Eastern Power Distribution - Andhra Pradesh") {
    			icon.setImageResource(R.drawable.a145);
    		} else if (providers[position]=="Gulbarga Electricity Supply") {
    			icon.setImageResource(R.drawable.a146);
    		} else if (providers[position]=="Hubli Electricity - HESCOM") {
    			icon.setImageResource(R.drawable.a147);
    		} else if (providers[position]=="Jharkhand Bijli Vitran - JBVNL") {
    			icon.setImageResource(R.drawable.a148);
    		} else if (providers[position]=="Kota Electricity Distribution") {
    			icon.setImageResource(R.drawable.a149);
    		} else if (providers[position]=="Meghalaya Power Distribution") {
    			icon.setImageResource(R.drawable.a150);
    		} else if (providers[position]=="North Delhi - Tata Power") {
    			icon.setImageResource(R.drawable.a151);
    		} else if (providers[position]=="Odisha Discoms") {
    			icon.setImageResource(R.drawable.a152);
    		} else if (providers[position]=="Punjab State Power - PSPCL") {
    			icon.setImageResource(R.drawable.pspcl);
    		} else if (providers[position]=="Rajasthan Vidyut Vitran") {
    			icon.setImageResource(R.drawable.a154);
    		} else if (providers[position]=="SNDL Nagpur") {
    			icon.setImageResource(R.drawable.a155);
    		} else if (providers[position]=="Tripura State Electricity") {
    			icon.setImageResource(R.drawable.a156);
    		} else if (providers[position]=="TP Ajmer Distribution") {
    			icon.setImageResource(R.drawable.a157);
    		} else if (providers[position]=="Uttar Haryana Bijli") {
    			icon.setImageResource(R.drawable.a158);
    		} else if (providers[position]=="Uttarakhand Power Corporation") {
    			icon.setImageResource(R.drawable.a159);
    		} else if (providers[position]=="UPPCL - Urban") {
    			icon.setImageResource(R.drawable.a160);
    		} else if (providers[position]=="UPPCL - Rural") {
    			icon.setImageResource(R.drawable.a161);
    		} else if (providers[position]=="West Bengal State Electricity") {
    			icon.setImageResource(R.drawable.a162);
    		} else if (providers[position]=="South Bihar Power") {
    			icon.setImageResource(R.drawable.a169);
    		}
     		
     		return row;
    	}
    }
}
