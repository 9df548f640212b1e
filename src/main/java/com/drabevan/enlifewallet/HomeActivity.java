/*
 * Builds the home screen of the wallet app as a grid of menu tiles and opens the screen for the
 * tile the user taps. Which tiles appear depends on the stored user type and the comma-separated
 * service codes saved in the "MyPrefs" preferences. prepareList() fills two parallel lists, labels
 * and icon ids, that the grid adapter shows. The click listener walks the same conditions in the
 * same order to turn a grid position back into a target screen. The Exit tile posts a logout
 * request on a background task, then clears the stored login and ends the process.
 */
package com.drabevan.enlifewallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class HomeActivity extends Activity {
	/**
	 * Created in HttpAsyncTask.onPreExecute and dismissed either when the logout request returns
	 * or in onDestroy, so both places check it before use.
	 */
	private ProgressDialog pDialog;
	/**
	 * Kept so onDestroy can cancel a logout request that is still running; only the Exit tile
	 * assigns it.
	 */
	private AsyncTask<String, Void, String> task;
    /**
     * Login name and password read once in onCreate from preferences; the Exit tile sends both,
     * URL-encoded, in the logout request body.
     */
    private String usr;
    private String pwd;
	// Labels of the grid menu items
	private  ArrayList<String> listLabel;
	// Drawable ids of the grid menu item icons
	private ArrayList<Integer> listIcon;
	private GridView gridView;

	// Object of GridviewAdapter class to provide views to GridView
	private GridviewAdapter mAdapter;
	
	
	/** Called when the activity is first created. */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.homegrid);
        // Must run before the adapter is built, because it creates the label and icon lists the
        // adapter receives.
        prepareList();
        
        String MyPREFERENCES = "MyPrefs" ;
        // The preferences must already hold "usertype_id" and "myservices"; if either is missing,
        // prepareList() fails on null, and a non-numeric user type makes Integer.parseInt throw
        // NumberFormatException.
        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
 	    usr = sharedpreferences.getString("loginuser", null);
        pwd = sharedpreferences.getString("loginpwd", null);
        String appname = getResources().getString(R.string.app_name);
	    // A missing login name is concatenated as the text "null" in the title.
	    setTitle(appname + " - "+  usr);
        //Creating Adapter using custom layout 

		mAdapter = new GridviewAdapter(HomeActivity.this, listLabel, listIcon);
		gridView = (GridView) findViewById(R.id.gridView1);
		// Setting the grid view adapter
		gridView.setAdapter(mAdapter);

		// gridview item onclick listener to open the selected screen;
		// positions follow the same conditions as prepareList()
		gridView.setOnItemClickListener(new OnItemClickListener() {
			// Maps a tapped position to a screen by replaying the conditions of prepareList() in
			// the same order, counting one slot for each tile that would be shown. Adding,
			// removing or reordering a tile in only one of the two methods shifts every later
			// position onto the wrong screen.
			public void onItemClick(final AdapterView<?> parent,
	                final View view, final int position, final long id) {
	        	// Starts below zero so the first shown tile, after its increment, has index 0.
	        	int i=-1;
	        	String MyPREFERENCES = "MyPrefs" ;
	            SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
	     	    String usertype_id = sharedpreferences.getString("usertype_id", null);
        	    String myservices = sharedpreferences.getString("myservices", null);
        	    // Service codes are compared as whole tokens, so "1" does not match "11"; a token
        	    // with a space around it, such as " 1", matches neither.
        	    String[] myss = myservices.split(",");
	        	
	        	//Recharge
	        	if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("1")){
	        		// Each block advances i only when its tile is shown, so i always equals that
	        		// tile's position in listLabel.
	        		i=i+1;
		        	if(position == i){
		        		Intent intent = new Intent(HomeActivity.this, RechargeMobileActivity.class);
						startActivity(intent);
		        	}
	        	}
	        	
	        	//Special Recharge
        		if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("1")){
	        		i=i+1;
		        	if(position == i){
		        		Intent intent = new Intent(HomeActivity.this, RechargeSTVActivity.class);
						startActivity(intent);
		        	}
	        	}
        		
        		
        		//DTH
	        	if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("2")){
	        		i=i+1;
		        	if(position==i){
		        		Intent intent = new Intent(HomeActivity.this, RechargeDTHActivity.class);
						startActivity(intent);
		        	}
	        	}
	        	
	        	//PostPaid
	        	if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("3")){
	        		i=i+1;
		        	if(position==i){
		        		Intent intent = new Intent(HomeActivity.this, RechargePostpaidActivity.class);
						startActivity(intent);
		        	}
	        	}
	        	
	        	//LBill
		        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("11")){
		        	i=i+1;
		        	if(position==i){
		        		Intent intent = new Intent(HomeActivity.this, RechargeLbillActivity.class);
		        		startActivity(intent);
		        	}
		        }
		        
		        //Insurance
		        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("8")){
		        	i=i+1;
		        	if(position==i){
		        		Intent intent = new Intent(HomeActivity.this, RechargeInsuranceActivity.class);
						startActivity(intent);
		        	}
		        }
		        
		        //Gas
		        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("9")){
		        	i=i+1;
		        	if(position==i){
		        		Intent intent = new Intent(HomeActivity.this, RechargeGasActivity.class);
						startActivity(intent);
		        	}
		        }
	        	
	        	//Money Transfer 10
	        	if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("10")){
	        		i=i+1;
		        	if(position==i){
		        		Intent intent = new Intent(HomeActivity.this, MoneyTransferMain.class);
						startActivity(intent);
		        	}
	        	}
	        	
	        	//Lightbill Register
	        	if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("6")){
	        		i=i+1;
		        	if(position==i){
		        		Intent intent = new Intent(HomeActivity.this, CreateEbilluserActivity.class);
						startActivity(intent);
		        	}
	        	}
	        	
	        	//LightbillPay
	        	if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("6")){
	        		i=i+1;
		        	if(position==i){
		        		Intent intent = new Intent(HomeActivity.this, RechargeEbillActivity.class);
						startActivity(intent);
		        	}
	        	}
	        	
	        	//Bulksms
	        	if(Arrays.asList(myss).contains("5")){
	        		// The Bulk SMS pair takes two consecutive slots, the send screen first and
	        		// then the report list, matching the two labels added together in
	        		// prepareList().
	        		i=i+1;
	        		if(position==i){
		        		Intent intent = new Intent(HomeActivity.this, SendBulkSMSActivity.class);
		        		startActivity(intent);
	        		}
	        		// Example: with user type 2 and services "1,5", all ten blocks above are
	        		// skipped, so Bulk SMS is position 0 and this report tile is position 1.
	        		i=i+1;
	        		if(position==i){
		        		Intent intent = new Intent(HomeActivity.this, BulkSMSListActivity.class);
		        		startActivity(intent);
	        		}
	        	}
	        	
	        	//Payment Request
	        		i=i+1;
	        		// Payment Request and Balance Enquiry are counted for every user; in the
	        		// example above they land at positions 2 and 3.
	        		if(position==i){
		        		Intent intent = new Intent(HomeActivity.this, PaymentRequestActivity.class);
		        		startActivity(intent);
	        		}
	        	
	        	//Balance Enquiry
	        	i=i+1;
	        	if(position==i){
	        		Intent intent = new Intent(HomeActivity.this, BalanceCheckActivity.class);
	        		startActivity(intent);
	        	}
	        	
	        	//Payment Transfer
	        	if(Integer.parseInt(usertype_id)!=2 && Integer.parseInt(usertype_id)!=5){
		        	// Shown for every user type except 2 and 5, the same rule as the "Payment
		        	// Transfer" label.
		        	i=i+1;
		        	if(position==i){
		        		Intent intent = new Intent(HomeActivity.this, CreditTransferActivity.class);
						startActivity(intent);
		        	}
	        	}
	        	
	        	//Revert Payment
	        	if(Integer.parseInt(usertype_id)==1){
	        		// Only user type 1 gets this tile, so for other types every later position is
	        		// one lower.
	        		i=i+1;
	        		if(position==i){
		        		Intent intent = new Intent(HomeActivity.this, DebitTransferActivity.class);
						startActivity(intent);
	        		}
	        	}
	        	
	        	//Last 10
	        	if(Arrays.asList(myss).contains("1")){
	        		// With code "1" present, six tiles follow one another here; in the type 2,
	        		// "1,5" example they take positions 4 through 9.
	        		i=i+1;
		        	if(position==i){
		        		Intent intent = new Intent(HomeActivity.this, RechargeListActivity.class);
		        		startActivity(intent);
		        	}
		        	
		        	//Recharge History
		        	i=i+1;
		        	if(position==i){
		        		Intent intent = new Intent(HomeActivity.this, SearchHistoryActivity.class);
		        		startActivity(intent);
		        	}
		        	
		        	//Create Complaint
		        	i=i+1;
		        	if(position==i){
		        		Intent intent = new Intent(HomeActivity.this, ComplaintActivity.class);
		        		startActivity(intent);
		        	}
		        	
		        	//Complaint Status
		        	i=i+1;
		        	if(position==i){
		        		Intent intent = new Intent(HomeActivity.this, ComplaintStatusActivity.class);
		        		startActivity(intent);
		        	}
		        	
		        	//Last Disputes
		        	i=i+1;
		        	if(position==i){
		        		Intent intent = new Intent(HomeActivity.this, ComplaintListActivity.class);
		        		startActivity(intent);
		        	}
		        	
		        	//Search Recharge
		        	i=i+1;
		        	if(position==i){
		        		Intent intent = new Intent(HomeActivity.this, SearchMobileActivity.class);
		        		startActivity(intent);
		        	}
	        	}
	        	
	        	//Create User
	        	if(Integer.parseInt(usertype_id)!=2 && Integer.parseInt(usertype_id)!=5){
	        		i=i+1;
		        	if(position==i){
		        		Intent intent = new Intent(HomeActivity.this, CreateUserActivity.class);
		        		startActivity(intent);
		        	}
	        	}
	        	
	        	//Credit List
	        	i=i+1;
	        	if(position==i){
	        		Intent intent = new Intent(HomeActivity.this, CreditList.class);
	        		startActivity(intent);
	        	}
	        	
	        	//Debit List
	        	i=i+1;
	        	if(position==i){
	        		Intent intent = new Intent(HomeActivity.this, DebitList.class);
	        		startActivity(intent);
	        	}
	        	
	        	
	        	// Three package and commission tiles share one condition and always appear or
	        	// disappear as a group.
	        	if(Integer.parseInt(usertype_id)!=2 && Integer.parseInt(usertype_id)!=5){
	        		//Create Package
		        	i=i+1;
		        	if(position==i){
		        		Intent intent = new Intent(HomeActivity.this, CreatePackageActivity.class);
		        		startActivity(intent);
		        	}
		        	//Search Package
		        	i=i+1;
		        	if(position==i){
		        		Intent intent = new Intent(HomeActivity.this, SearchPackageActivity.class);
		        		startActivity(intent);
		        	}
		        	//Set Commission
		        	i=i+1;
		        	if(position==i){
		        		Intent intent = new Intent(HomeActivity.this, SetCommissionActivity.class);
		        		startActivity(intent);
		        	}
	        	}
	        	
	        	// Code "7" adds two website tiles, each guarded by its own copy of the same
	        	// condition, matching the two separate label checks.
	        	if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("7")){
	        		//Web Packages
	        		i=i+1;
	        		if(position==i){
	        			Intent intent = new Intent(HomeActivity.this, WebPackagesActivity.class);
	        			startActivity(intent); 
	        		}
	        	}
	        	
	        	if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("7")){
	        		//Order Website
	        		i=i+1;
	        		if(position==i){
	        			Intent intent = new Intent(HomeActivity.this, RechargeWebsiteActivity.class);
	        			startActivity(intent); 
	        		}
	        	}
	        	
	        	
	        	//Commission Slabe
	        	i=i+1;
	        	// Grouped with the label "My Commission" and the commisionicon drawable in
	        	// prepareList(); the four tiles from here to Exit appear for every user.
	        	if(position==i){
	        		Intent intent = new Intent(HomeActivity.this, CommissionSlabeActivity.class);
	        		startActivity(intent);
	        	}
	        	
	        	//Change Password
	        	i=i+1;
	        	if(position==i){
	        		Intent intent = new Intent(HomeActivity.this, ChangePasswordActivity.class);
	        		startActivity(intent);
	        	}
	        	
	        	//about us
	        	i=i+1;
	        	if(position==i){
	        		Intent intent = new Intent(HomeActivity.this, AboutActivity.class);
	        		startActivity(intent);
	        	}
	        	
	        	//Exit
	        	i=i+1;
	        	// Exit is always the last slot; in the type 2, "1,5" example it is position 15,
	        	// one less than the 16 labels.
	        	if(position==i){
		    			// The logout address is built from the site_name string resource and
		    			// always uses HTTPS.
		    			String siteurl = getResources().getString(R.string.site_name);
		    			String req_url = String.format("https://%s/Android/LogOut.php",siteurl);
		    			String param = String.format("username=%s&password=%s&submit=%s",Uri.encode(usr), Uri.encode(pwd), "Submit");
		    			// The task opens the progress dialog, posts the form body off the main
		    			// thread, and closes the app when it returns.
		    			task = new HttpAsyncTask(param).execute(req_url);
	        	}
	        	
	        }
	    });
	}

	 /**
	  * Returns true only when there is an active network and it reports itself connected; no
	  * active network gives false.
	  */
	 public boolean isConnected(){
	        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
	        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	        if (networkInfo != null && networkInfo.isConnected())
	            return true;
	        else
	            return false;   
	}
	 
	 @Override
	protected void onPause() {
	    super.onPause();
	    SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
	    // Records this class's full name under "lastActivity" every time the screen leaves the
	    // foreground.
	    editor.putString("lastActivity", getClass().getName());	    
	    // commit() writes synchronously, so the value is stored before onPause returns.
	    editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(false) lets a running request finish in the background but stops onPostExecute
		// from running, so a destroyed activity does not clear the login or exit.
		if (task != null) task.cancel(false);
		// Dismissing here keeps a showing dialog from outliving the activity window.
		if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
	}
	 	
	/**
	 * Returns true without adding any items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action; other ids go to the default handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds listLabel and listIcon in lockstep: each condition that adds a label has a matching
	 * condition below that adds an icon at the same index. Example: user type 1 with services
	 * "1,2" gives Recharge, Special Recharge, DTH, Payment Request, Balance Enquiry, Payment
	 * Transfer and Revert Payment at positions 0 to 6.
	 */
	@SuppressLint("DefaultLocale")
	public void prepareList(){
		String MyPREFERENCES = "MyPrefs" ;
		String myservices;
	    SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
	    String usertype_id = sharedpreferences.getString("usertype_id", null);
	    myservices = sharedpreferences.getString("myservices", null);
	    // Yields one token per comma; an empty string gives a single empty token, which matches no
	    // service code.
	    String[] myss = myservices.split(","); 
	    
	    // A new list is created on each call, so calling this again rebuilds the menu from the
	    // current preferences rather than appending to it.
	    listLabel = new ArrayList<>();
	    if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("1"))
        	listLabel.add("Recharge");

        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("1"))
        	listLabel.add("Special Recharge");
        
        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("2"))
        	listLabel.add("DTH");

        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("3"))
        	listLabel.add("Postpaid Bills");
        
        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("11"))
        	listLabel.add("Light Bill");
        
        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("8"))
        	listLabel.add("Insurance");

        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("9"))
        	listLabel.add("Gas");
        
        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("10"))
    	listLabel.add("Money Transfer");
        
        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("6"))
        	listLabel.add("Lightbill Register");
        
        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("6"))
        	listLabel.add("Light Bill Pay");
        
        // Bulk SMS depends only on code "5" and ignores the user type, unlike the service tiles
        // above it.
        if(Arrays.asList(myss).contains("5")){
        	listLabel.add("Bulk SMS");
        	listLabel.add("Bulk SMS Report");
        }
        
        listLabel.add("Payment Request");
        
        listLabel.add("Balance Enquiry");
        
        if(Integer.parseInt(usertype_id)!=2 && Integer.parseInt(usertype_id)!=5)
        	listLabel.add("Payment Transfer");
        
        if(Integer.parseInt(usertype_id)==1)
        	listLabel.add("Revert Payment");
        
        // The six history and complaint tiles depend only on code "1", so user type 2 sees them
        // even though its Recharge tiles are hidden.
        if(Arrays.asList(myss).contains("1")){
        	listLabel.add("Last 10 Transaction");
        	listLabel.add("Recharge History");
        	listLabel.add("Complaint");
        	listLabel.add("Complaint Status");
        	listLabel.add("Last 10 Dispute");
        	listLabel.add("Search Recharge");
        }     
        
        if(Integer.parseInt(usertype_id)!=2 && Integer.parseInt(usertype_id)!=5)
        	listLabel.add("Create User");
        
        listLabel.add("Credit List");
        
        listLabel.add("Debit List");

        if(Integer.parseInt(usertype_id)!=2 && Integer.parseInt(usertype_id)!=5){
        	listLabel.add("Create Package");
        	listLabel.add("Search Package");
        	listLabel.add("Set Commission");
        }        
        
        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("7"))
        	listLabel.add("Web Packages");
        
        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("7"))
        	listLabel.add("Order Website");
        
        // Opens the commission slab screen when tapped; the label text and the listener's block
        // name differ.
        listLabel.add("My Commission");
        
        listLabel.add("Change Password");
        
        listLabel.add("About Us");
        
        listLabel.add("Exit");
        
        // Icons must be added in exactly the label order above, because the adapter pairs
        // listLabel and listIcon by index.
        listIcon = new ArrayList<>();
        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("1"))
        	listIcon.add(R.drawable.recharge);
        
        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("1"))
        	listIcon.add(R.drawable.specialrecharge);
        
        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("2"))
        	listIcon.add(R.drawable.dth);
        
        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("3"))
        	listIcon.add(R.drawable.iconpostpaid);
        
        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("11"))
        	listIcon.add(R.drawable.electricity);
        
        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("8"))
        	listIcon.add(R.drawable.insurance);
        
        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("9"))
        	listIcon.add(R.drawable.gas);
        
        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("10"))
    	listIcon.add(R.drawable.sendmoney);
        
        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("6"))
        	listIcon.add(R.drawable.electricity);
        
        // Both light bill tiles for code "6" use the electricity icon, as does the code "11" Light
        // Bill tile.
        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("6"))
        	listIcon.add(R.drawable.electricity);
        
        if(Arrays.asList(myss).contains("5")){
        	listIcon.add(R.drawable.bulksms2);
        	listIcon.add(R.drawable.bulksms);
        }
        
        listIcon.add(R.drawable.rechargeinquiry);
        
        listIcon.add(R.drawable.balanceinquiry);
        
        if(Integer.parseInt(usertype_id)!=2 && Integer.parseInt(usertype_id)!=5)
        	listIcon.add(R.drawable.paymenttransfer);
        
        if(Integer.parseInt(usertype_id)==1)
        	listIcon.add(R.drawable.paymentrevart);
        
        if(Arrays.asList(myss).contains("1")){
        	listIcon.add(R.drawable.lasttentransaction);
        	listIcon.add(R.drawable.recharge);
        	listIcon.add(R.drawable.complaint);
        	listIcon.add(R.drawable.complaintstatus);
        	listIcon.add(R.drawable.lasttentransaction);
        	listIcon.add(R.drawable.searchmobileno);
        }
        
        if(Integer.parseInt(usertype_id)!=2 && Integer.parseInt(usertype_id)!=5)
        	listIcon.add(R.drawable.createuser);
        
        listIcon.add(R.drawable.creditlist);
        
        listIcon.add(R.drawable.debitlist);
        
        if(Integer.parseInt(usertype_id)!=2 && Integer.parseInt(usertype_id)!=5){
        	listIcon.add(R.drawable.createpackage);
        	listIcon.add(R.drawable.package2);
        	listIcon.add(R.drawable.setcommission);
        }
        
        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("7"))
        	listIcon.add(R.drawable.website);
        
        if(Integer.parseInt(usertype_id)!=2 && Arrays.asList(myss).contains("7"))
        	listIcon.add(R.drawable.website);
        
        listIcon.add(R.drawable.commisionicon);
        
        listIcon.add(R.drawable.forgotpassword);
        
        // The About Us tile uses the small logo as its icon.
        listIcon.add(R.drawable.logo_small);
        
        listIcon.add(R.drawable.exit);
	}

	/**
	 * Runs the logout POST; the form body comes in through the constructor and the URL through
	 * execute().
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		String query;
		public HttpAsyncTask(String query) {
			this.query =query;
		}
		
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user cannot dismiss the dialog while the logout is in flight.
            pDialog = new ProgressDialog(HomeActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }
		
        @Override
        protected String doInBackground(String... urls) {
            // Only the first URL passed to execute() is used.
            return POST(urls[0], query);
        }
        
        @Override
        protected void onPostExecute(String result) {
        	// Runs on the main thread; the server's reply is not checked, so an empty result from
        	// a failed request also logs out.
        	if (pDialog.isShowing()) 
    			pDialog.dismiss();
        	    String MyPREFERENCES = "MyPrefs" ;
        	    SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        	    SharedPreferences.Editor editor = sharedpreferences.edit();
        	    // Blanks the stored login name rather than removing the key; the stored password
        	    // is left as it is.
        	    editor.putString("loginuser", "");
        	    editor.commit();
        		finish();
        		// Ends the whole process after finish(), so no other activity in the task stays
        		// alive.
        		System.exit(0);
			
		}
    }
    
    /**
     * Sends query as the request body of an HTTP POST and returns the response text for status 200
     * only. Any other status returns an empty string. Any exception, including a bad URL or a
     * network failure, is caught and also gives an empty string.
     */
    public String POST(String url, String query){
        InputStream inputStream = null;
        String result = "";
        try {
       
            URL urlObj = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
            // The body is encoded as UTF-8 bytes; the caller must pass an already URL-encoded form
            // string.
            byte[] outputBytes = query.getBytes("UTF-8");
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            // setRequestMethod and setDoOutput must come before connect(), since the connection
            // cannot be reconfigured once it is open.
            urlConnection.connect();
            OutputStream os = urlConnection.getOutputStream();
            os.write(outputBytes);
            os.close();
            // getResponseCode() waits for the server's reply after the body has been written and
            // closed.
            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                // receive response as inputStream
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                result = convertInputStreamToString(inputStream);
            }
       
        } catch (Exception e) {
        }
        
       
        // The result stays empty unless the whole response was read, because it is only assigned
        // after convertInputStreamToString returns.
        return result;
    }
    
    /**
     * Reads the stream line by line with the platform default charset and joins the lines without
     * separators, so "a\nb" becomes "ab".
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        // readLine() strips each line terminator and returns null at end of stream, which ends the
        // loop.
        while ((line = bufferedReader.readLine()) != null)
            result += line;
 
        // Closes the stream passed in, so callers must not read from it afterwards.
        inputStream.close();
        return result;
         
    }
}
