/*
 * Base screen for the app's activities. It restarts itself when the shared language setting
 * changes, and it handles the action-bar menu: back, language switch, about, search and home. It
 * also runs a rotating advert strip in a WebView. A subclass starts the strip by executing
 * AdNotificationAsync: fetchData reads the advert list from the web service, or from the local
 * cache under the "adverts" key if the request fails, and onPostExecute parses it, shuffles it and
 * hands it to setNotificationMessage, which shows one advert and starts a thread that posts the
 * next every three seconds. Subclasses must assign activityContext before the menu or the advert
 * task is used.
 */
package com.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.business.updatev1.CacheItem;
import com.business.updatev1.LocalCache;
import com.business.util.AdNotification;
import com.business.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity {
    /**
     * Must be assigned by the subclass before use. Menu toasts, the search dialog, the cache and
     * the advert view lookup all go through it, and setNotificationMessage casts it to Activity.
     */
    protected Context activityContext;
    /**
     * Created on whichever thread calls setNotificationMessage, so every rotation step posted
     * through it runs on that thread.
     */
    private Handler handler;
    private ArrayList<AdNotification> notifications;
    /**
     * Position of the next advert to show. It is changed only in setNotificationMessage and in the
     * posted runnables, all of which run on the handler's thread.
     */
    private int index = 0;
    /**
     * Holds only the thread from the most recent setNotificationMessage call, and that is the one
     * onDestroy interrupts.
     */
    private Thread notificationThread;
    
    /**
     * Captured when the activity object is created, then compared with the shared value in
     * onResume.
     */
    protected long languageIDOnActivity = Utility.languageID;
    protected WebView wvNotifications;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    
    public void onResume()
    {
    	super.onResume();
    	
    	// A language picked on another screen changes Utility.languageID. A mismatch here
    	// relaunches this screen with the same intent, so the new instance captures the new value
    	// and loads its content in that language.
    	if (languageIDOnActivity != Utility.languageID)
    	{
    		finish();
    		startActivity(getIntent());
    	}
    }
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
		// The home tap arrives in onOptionsItemSelected as android.R.id.home.
		getActionBar().setHomeButtonEnabled(true);
	}
	
	protected void onDestroy() {
		// Ends the advert rotation, so a finished screen's thread stops posting to its views.
		if (notificationThread != null) {
			notificationThread.interrupt();
		}
		super.onDestroy();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Stays true for every item handled here. Only unhandled items take the superclass result.
		boolean returnResult = true;
        switch (item.getItemId()) {
	        case R.id.mnuBack:
	            finish();
	            break;
	        case R.id.mnuEnglish:
	        	// Content is loaded from the service per language, so switching is allowed only
	        	// with a network. The screen then relaunches through the same intent.
	        	if (isOnline())
	        	{
	        		Utility.languageID = 1;
	        		finish();
	        		startActivity(getIntent());
	        	}
	        	else
	        	{
	        		Toast.makeText(activityContext, "Option can only be used online.", Toast.LENGTH_SHORT).show();
	        	}
	            break;
	        case R.id.mnuArabic:
	        	if (isOnline())
	        	{
	        		Utility.languageID = 2;
	        		finish();
	        		startActivity(getIntent());
	        	}
	        	else
	        	{
	        		Toast.makeText(activityContext, "Option can only be used online.", Toast.LENGTH_SHORT).show();
	        	}
	            break;
	        case R.id.mnuAbout:
	        	Intent intent = new Intent(activityContext, AboutActivity.class);
	    		startActivity(intent);
	            break;
	        case R.id.mnuSearch:
	        	if (isOnline())
	        	{
		        	AlertDialog dlg = Utility.openAlertDialog(activityContext);
		        	dlg.show();
	        	} 
	        	else
	        	{
	        		Toast.makeText(activityContext, "Search cannot be performed in Offline mode.", Toast.LENGTH_SHORT).show();
	        	}
	            break;
	        case android.R.id.home:
	        	// return to the category list
	        	Intent newIntent = new Intent(this, CategoryActivity.class);
	        	// CLEAR_TOP finishes the activities above an existing CategoryActivity in the
	        	// task, so going back does not return to this screen.
	        	newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	startActivity(newIntent);
	            break;
	            
	      	default:
	      		returnResult = super.onOptionsItemSelected(item);
        }
        return returnResult;

	}    

	protected void randomizeNotificationMessage()
	{
		// With the fixed seed of 1, the permutation depends only on the list size, so the same
		// list always comes out in the same order.
		Collections.shuffle(notifications, new Random(1));
	}
	
	protected void setNotificationMessage() {

		// This local lookup shadows the wvNotifications field, which this method does not set. The
		// cast requires activityContext to be an Activity whose layout contains this view.
		WebView wvNotifications = (WebView)(((Activity)activityContext).findViewById(R.id.wvNotifications));
		
		// With no adverts, for example after a failed parse, the strip is hidden and no thread is
		// started.
		if (!notifications.isEmpty())
		{
			//handler with Looper
			handler = new Handler();
	
			//background thread which will take care of changing the data
			//independent of the main Activity's Thread
	     	Runnable runnable = new Runnable(){
	        	public void run() {
	        		// Every 3000 ms this posts one rotation step through the handler, until
	        		// onDestroy interrupts the thread. The handler was created on the main thread
	        		// in onPostExecute, so the WebView is only touched there.
	        		while (true)
	        		{
		        		try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							return;
						}
		        		//called post whenever there is a new/updated data for UI components
		        		handler.post(new Runnable(){
		        			@Override
		        			public void run() {
		        				// Item 0 is loaded directly before the thread starts and index
		        				// then set to 1, so with 3 items the ticks show 1, 2, then wrap to
		        				// 0, 1, 2.
		        				if (index < notifications.size())
		        				{
		        					wvNotifications.loadData(notifications.get(index).AdNotificationText, "text/html; charset=UTF-8", null);
		        					index++;
		        				}
		        				else
		        				{
		        					index = 0;
		        					wvNotifications.loadData(notifications.get(index).AdNotificationText, "text/html; charset=UTF-8", null);
		        					index++;
		        				}
		        			}
		        		});
	        		}
	        	}
	     	};
	     	
	     	 // Shows the first advert at once, so the strip is not blank during the first 3000 ms
	     	 // sleep.
	     	 wvNotifications.loadData(notifications.get(0).AdNotificationText, "text/html; charset=UTF-8", null);
	     	 index = 1;
	 		
	     	notificationThread = new Thread(runnable);
	     	notificationThread.start();
		}
		else
		{
			wvNotifications.setVisibility(View.GONE);
		}
	}
	
	private String fetchData()
	{
		// Cleared on any status other than 200 or 201, or on any exception. That switches the
		// method from storing the response to reading the cached copy.
		boolean IsLoadedFromInternet = true;
		StringBuilder sb = new StringBuilder();
		final String CATEGORY = "adverts";
		
		StringBuilder urlString = new StringBuilder();
		// No connectivity check comes first. A failed connection ends in the IOException branch
		// and the cached copy is used.
		urlString.append(Utility.baseURL+"services/General.asmx/GetAdNotificationList?LanguageID="+Utility.languageID+"&ver=1");
		
		Log.d("url", "::"+urlString.toString());
		
		try {
            URL url = new URL(urlString.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            int status = conn.getResponseCode();

            switch (status) {
            case 200:
            case 201:
                // Lines are rejoined with "\n". onPostExecute parses the result as a JSON array.
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line+"\n");
                }
                br.close();
                break;
            default:
                IsLoadedFromInternet = false;
                break;
            }
		} catch (MalformedURLException e) {
            e.printStackTrace();
            IsLoadedFromInternet = false; 
        } catch (IOException e) {
            e.printStackTrace();
            IsLoadedFromInternet = false;
        }
		
		// updates local cache per category
		if (IsLoadedFromInternet)
		{
			LocalCache ds = new LocalCache(activityContext);		
			ds.open(); 
			
			// The row is inserted only when the update changed no rows, so a fresh response
			// replaces the stored one.
			int noOfRowsAffected = ds.updateRecordByCategory(CATEGORY, sb.toString());
			
			if (noOfRowsAffected <= 0)
			{
				ds.createRecord(CATEGORY, sb.toString());
			}
			ds.close();
		}
		else
		{
			LocalCache ds = new LocalCache(activityContext);		
			ds.open(); 
			CacheItem i = ds.getRecordByCategory(CATEGORY);
			// With no cached record, sb keeps whatever was read before the failure, possibly
			// nothing, and that is what gets returned.
			if (i!=null)
			{
				sb = new StringBuilder();
				sb.append(i.json);
			}
			ds.close();
		}
		
		return sb.toString();
	}
	
	public boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // A network that is still connecting also counts as online.
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * doInBackground runs fetchData off the main thread. onPostExecute, on the main thread, builds
	 * the list and starts the rotation.
	 */
	protected class AdNotificationAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
                super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... vars) {
        	return fetchData();
        }

        @Override
        protected void onPostExecute(String result) {
                super.onPostExecute(result);
                
				// Replaced on each run. The rotation reads this field, not a copy.
				notifications = new ArrayList<AdNotification>();
				
				try {
					JSONArray jArr = new JSONArray(result);
				    for (int i = 0; i < jArr.length(); i++) {
				    	// A missing or wrongly typed key throws and ends the loop, keeping the
				    	// items already added.
				    	JSONObject jObj = jArr.getJSONObject(i);
				    	AdNotification x = new AdNotification();
				    	
			    	    x.ID = jObj.getLong("ID");
			    	    x.AdNotificationText = jObj.getString("sData01");
			    	    x.TimeInSeconds = jObj.getLong("lData01");
			    	    x.IsActive = jObj.getBoolean("bData01");
				    	
				    	notifications.add(x);
				    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The shuffle must happen before setNotificationMessage, which shows item 0
				// straight away.
				randomizeNotificationMessage();
				setNotificationMessage();
        }
	}
	
 }
