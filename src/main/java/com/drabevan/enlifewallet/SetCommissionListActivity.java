/*
 * Fetches one package's commission and surcharge rates from the server and shows them as a table.
 * onCreate builds the request from the site name, the "loginuser" value saved in "MyPrefs" and the
 * "package_name" intent extra, then starts GetRates. GetRates posts that query off the UI thread
 * and parses the reply as a JSON array into rateList: a header row first, then one map per rate.
 * Its onPostExecute binds rateList to the list through a SimpleAdapter. The task and progress
 * dialog are kept in fields so onDestroy can cancel and close them.
 */
package com.drabevan.enlifewallet;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetCommissionListActivity extends ListActivity {
  /**
   * Created in onPreExecute and dismissed in onPostExecute or onDestroy; it is null until the
   * first task starts.
   */
  private ProgressDialog pDialog;
  /**
   * Kept so onDestroy can cancel a request that is still running when the screen closes.
   */
  private AsyncTask<Void, Void, Void> task;
  
  /**
   * Set in onCreate to the base address; doInBackground then appends the query string to it.
   */
  private static String url = "";
  
  JSONArray rates = null;
  /**
   * These keys are shared by the header row, every data row and the adapter's from array. The data
   * rows use the same strings as literals, so a key change must be made in all three places.
   */
  private static final String OPERATOR_NAME = "operator_name";
  private static final String SERVICE_NAME = "service_name";
  private static final String COMMISSION = "commission";
  private static final String COMMISSION_FAPI = "commision_fapi";
  private static final String SURCHARGE = "sr_charge";
  private static final String SURCHARGE_FAPI = "sr_charge_fapi";
  /**
   * Filled on the background thread and read on the UI thread only after doInBackground returns,
   * an order AsyncTask guarantees. The first entry is always the header row.
   */
  ArrayList<HashMap<String, String>> rateList;
  
  private String usr, packages, option1;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.setcommissionlist);
    
    // Build the request url from the site name
	final String siteurl = getResources().getString(R.string.site_name);
	url = String.format("https://%s/Android/SetCommissionList.php",siteurl);
	
    final String MyPREFERENCES = "MyPrefs" ;
    SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
    // getString returns null here when "loginuser" was never saved.
    usr = sharedpreferences.getString("loginuser", null);
    
	Bundle extras = getIntent().getExtras(); 
    packages = extras.getString("package_name");
      
    rateList = new ArrayList<HashMap<String, String>>();

    ListView lv = getListView();

    // Listview on item: no action
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	@Override
		public void onItemClick(AdapterView<?> parent, View view,
		int position, long id) {
		}
    });

    // Both values are percent-encoded. For example, user "a b" and package "p&q" give
    // "username=a%20b&package_name=p%26q".
    final String param = String.format("username=%s&package_name=%s", Uri.encode(usr), Uri.encode(packages));
    // Calling async task to get json
    task = new GetRates(param).execute();  
  }
  
  @Override
  protected void onPause() {
	  super.onPause();
	    // Records this class name under "lastActivity" each time the screen leaves the foreground;
	    // commit writes synchronously before returning.
	    SharedPreferences dlvSharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
		SharedPreferences.Editor myPreferencesEditor = dlvSharedPreferences.edit();
		myPreferencesEditor.putString("lastActivity", this.getClass().getName());
		myPreferencesEditor.commit();  
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // With cancel(false), doInBackground runs to its end, but AsyncTask then skips onPostExecute,
    // so no adapter is set on a destroyed screen.
    if (task != null) task.cancel(false);
    if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
  }

  /**
   * Async task class to get json by making HTTP call
   * */
  private class GetRates extends AsyncTask<Void, Void, Void> {
    String query;

    
    public GetRates(String query) {
		this.query = query;
	}
    
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Showing progress dialog
      pDialog = new ProgressDialog(SetCommissionListActivity.this);
      pDialog.setMessage("Please wait...");
      // Not cancelable, so the dialog stays until onPostExecute or onDestroy dismisses it.
      pDialog.setCancelable(false);
      pDialog.show();

    }

    @Override
    protected Void doInBackground(Void... arg0) {
      String jsonStr = "";
		try {
				url = url + "?" + query;
				
				//create url object
		        URL obj = new URL(url);
		        
		        HttpURLConnection httpcon = ((HttpURLConnection) obj.openConnection());
		        byte[] outputBytes = query.getBytes("UTF-8");
		        httpcon.setRequestMethod("POST");
		        httpcon.setDoOutput(true);
		        httpcon.connect();
		        // The same query bytes are also written as the POST body, so the parameters reach
		        // the server both in the URL and in the body.
		        OutputStream os = httpcon.getOutputStream();
		        os.write(outputBytes);
		        os.close();
		                 
		        //input stream
		        int statusCode = httpcon.getResponseCode();
		        // Only a 200 reply is read. Any other status, or an exception caught below, leaves
		        // jsonStr as "".
		        if(statusCode == HttpURLConnection.HTTP_OK){
		            InputStream stream = new BufferedInputStream(httpcon.getInputStream());
		            jsonStr = convertInputStreamToString(stream);
		        }
		        
			} catch (Exception e) {
			}
      
      Log.d("Response: ", "> " + jsonStr);
      
      if (jsonStr != null) {
        // An empty or non-array reply makes the JSONArray constructor throw. The catch then leaves
        // rateList empty, and onPostExecute shows the failure toast.
        try {
          // Getting JSON Array node
          rates = new JSONArray(jsonStr);
          
          //create table columns
          HashMap<String, String> labelRow = new HashMap<String, String>();
          
          // adding each child node to HashMap key => value
          labelRow.put(OPERATOR_NAME, "Operator");
          // The header row uses the same keys as the data rows, so the adapter draws it with the
          // item layout as the table's first line.
          labelRow.put(SERVICE_NAME, "Service");
          labelRow.put(COMMISSION, "Lapu Comm.");
          labelRow.put(COMMISSION_FAPI, "Fast Comm.");
          labelRow.put(SURCHARGE, "Lapu Surcharge");
          labelRow.put(SURCHARGE_FAPI, "Fast Surcharge");

          // adding the label row to rate list
          rateList.add(labelRow);
          
          
          //ListView table items
          // looping through All rates
          for (int i = 0; i < rates.length(); i++) {
            // getJSONObject throws if an element is not an object, and getString throws if a key
            // is missing; numeric values come back as text. A throw ends the loop but keeps the
            // rows already added. For example, with three objects where the second lacks
            // "sr_charge", rateList holds the header and the first rate.
            JSONObject c = rates.getJSONObject(i);
            String operator_name = c.getString("operator_name");
            String service_name = c.getString("service_name");
            String commission = c.getString("commission");
            String commission_fapi = c.getString("commision_fapi");
            String surcharge = c.getString("sr_charge");
            String surcharge_fapi = c.getString("sr_charge_fapi");
                        
            
            // tmp hash map for single rate
            HashMap<String, String> rate = new HashMap<String, String>();

            // adding each child node to HashMap key => value
            rate.put("operator_name", operator_name);
            rate.put("service_name", service_name);
            rate.put("commission", commission);
            rate.put("commision_fapi", commission_fapi);
            rate.put("sr_charge", surcharge);
            rate.put("sr_charge_fapi", surcharge_fapi);

            // adding rate to rate list
            rateList.add(rate);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

      } else {
        Log.e("ServiceHandler", "Couldn't get any data from the url");
      }

      // Results are passed through rateList rather than the return value.
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      // Runs on the UI thread after doInBackground has finished filling rateList.
      super.onPostExecute(result);
      // Dismiss the progress dialog
      if (pDialog.isShowing())
        pDialog.dismiss();
      // Not even the label row: the reply was not a list.
      if (rateList.isEmpty())
        Toast.makeText(getBaseContext(), getResources().getString(R.string.request_failed), Toast.LENGTH_LONG).show();
      /**
       * Updating parsed JSON data into ListView
       * */
      ListAdapter adapter = new SimpleAdapter(SetCommissionListActivity.this, rateList,
          R.layout.setcommissionlistitem, new String[] { "operator_name",
        		  "service_name", "commission", "commision_fapi", "sr_charge", "sr_charge_fapi" }, new int[] {
          R.id.operator,  R.id.service, R.id.commission, R.id.commission_fapi, R.id.surcharge, R.id.surcharge_fapi });

      // The adapter is set even when rateList is empty, leaving the list blank under the toast.
      // Each key in the from array fills the view at the same index, so "sr_charge" goes to
      // R.id.surcharge.
      setListAdapter(adapter);
      
    }
 	  
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return true;
  }
  
  public boolean onOptionsItemSelected(MenuItem item) {
    // R.id.action_settings is consumed with no action; any other item goes to the framework's
    // default handling.
    int id = item.getItemId();
    if (id == R.id.action_settings) {
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  /**
   * readLine drops line terminators, so a reply sent as "[\n{...}\n]" is returned as "[{...}]".
   * Closing inputStream also closes the response stream it wraps.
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
  
}
