/*
 * Shows the businesses of one category in a grid, loaded from the web service and backed by a
 * local cache. onCreate reads the category id, builds the image options and starts SearchAsync,
 * whose background step calls fetchData and whose UI step parses the JSON into items and binds a
 * BusinessBinding adapter to the grid. fetchData refreshes the cache row for the category after a
 * good download, or reads that row back when offline or when the request fails. Tapping a cell
 * opens BusinessDetailActivity with that business's ID.
 */
package com.business;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.business.updatev1.CacheItem;
import com.business.updatev1.LocalCache;
import com.business.util.Business;
import com.business.util.Utility;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessListActivity extends BaseActivity {
	/**
	 * Set once in onCreate from the launching intent, then used both in the request URL and in the
	 * cache key.
	 */
	private long CategoryID;
    /**
     * Replaced by each onPostExecute; the adapter and the click listener both index this same
     * list, so positions in the grid match indexes here.
     */
    private ArrayList<Business> items;
	
	private DisplayImageOptions options;
	
	private Tracker m_GaTracker;
	private GoogleAnalytics m_GaInstance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listing);
	    activityContext = this;
	    
	    // Needs a long extra named "CategoryID" in the launching intent.
	    CategoryID = this.getIntent().getExtras().getLong("CategoryID");

	    overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
	    
		// Assigned before the tasks start, so options is set by the time getView runs; the rounded
		// displayer uses a corner radius of 5.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(5))
		.build();

		new AdNotificationAsync().execute();
		new SearchAsync().execute();
		
	    //----------------------- Google Analytics
	    Resources res = getResources();
	    m_GaInstance = GoogleAnalytics.getInstance(this);
		m_GaTracker = m_GaInstance.getTracker(res.getString(R.string.ua));
		m_GaInstance.setDefaultTracker(m_GaTracker);
		// Sends a UX/appstart event; the "&sc" parameter set to "start" marks the start of a
		// session.
		m_GaTracker.send(MapBuilder.createEvent("UX", "appstart", null, null).set("&sc", "start").build());		
	}
	
	private class SearchAsync extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;

        @Override 
        protected void onPreExecute(){
            super.onPreExecute();
            // Created on the UI thread before the fetch and dismissed at the end of onPostExecute,
            // once the grid is bound.
            progressDialog = new ProgressDialog(activityContext);
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(true);
            progressDialog.show(); 
        };
        
		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread, so the network request and the cache reads and writes in
			// fetchData stay off the UI.
			return fetchData();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
    		// When a JSONException stops the loop, the grid still shows the entries parsed before
    		// the bad one; an empty result string throws at once and leaves an empty grid.
    		items = new ArrayList<Business>();
    		try {
    			JSONArray jArr = new JSONArray(result);
    			for(int i=0; i < jArr.length(); i++){
    				JSONObject jObj = jArr.getJSONObject(i);
    				Business x = new Business();
    				
    				// Each getX call throws if its key is missing or has the wrong type, which
    				// ends parsing at that element.
    				x.ID = jObj.getLong("ID");
    				x.CategoryID = jObj.getLong("lData01");
    				x.BusinessLogo = jObj.getString("sData01");
    				x.BusinessName = jObj.getString("sData02");
    				x.BusinessDescription = jObj.getString("sData03");
    				x.Ratings = jObj.getString("sData04");
    				x.Address = jObj.getString("sData05");
    				x.ContactNo = jObj.getString("sData06");
    				x.Latitude = jObj.getDouble("dData01");
    				x.Longitude = jObj.getDouble("dData02");
    				x.Recommended = jObj.getBoolean("bData01");
    				x.OrderIndex = jObj.getLong("lData02");
    				x.BusinessCover = jObj.getString("sData07");
    				x.BusinessInfo = jObj.getString("sData08");
    				x.BusinessCoverVideoURL = jObj.getString("sData09");
    				x.BackgroundColor = jObj.getString("sData10");
    				x.BusinessURL = jObj.getString("sData11");
    				x.BusinessEmail = jObj.getString("sData12");
    				x.BusinessUseCoverVideo = jObj.getBoolean("bData03");
    				
                    items.add(x);
    			}
    			
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		
    		// getView is overridden and inflates its own row layout, so the layout and text view
    		// ids passed here are never used to build rows.
    		BusinessBinding adapter = new BusinessBinding(activityContext, android.R.layout.simple_expandable_list_item_1, android.R.id.text1, items);

            GridView glItemList = (GridView) findViewById(R.id.glItemList);
            glItemList.setAdapter(adapter);
            
            glItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
                    Intent intent = new Intent(activityContext, BusinessDetailActivity.class);
                    // Position indexes items directly, since the adapter wraps this same list.
                    intent.putExtra("BusinessID", items.get(position).ID);
                    startActivity(intent);
				}
            });
            
            progressDialog.dismiss();
		}
	}
	
	/**
	 * Returns the response body after a successful download, otherwise the cached JSON for this
	 * category, otherwise whatever sb holds.
	 */
	private String fetchData(){
		boolean IsLoadedFromInternet = true;
		
		StringBuilder sb = new StringBuilder();
	    BufferedReader reader = null;
	    StringBuilder urlString = new StringBuilder();
		
	    // For CategoryID 7 the query ends in "&CategoryID=7&ver=1".
	    urlString.append(Utility.baseURL + "services/General.asmx/GetBusinessList?LanguageID=" + Utility.languageID + "&CategoryID=" + CategoryID + "&ver=1");
	    Log.d("url", "::" + urlString.toString());
	    
	    if(isOnline()){
		    try {
		        URL url = new URL(urlString.toString()); // the same Uri which user types into browser
		        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		        conn.setRequestMethod("GET"); // get the page of interest, not just headers
		        conn.connect();
		        int status = conn.getResponseCode();
		        // Only 200 and 201 count as success; any other status falls through to the cache
		        // lookup.
		        switch (status) {
		            case 200:
		            case 201:
		                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		                String line;
		                while ((line = reader.readLine()) != null) {
		                    // A newline is added after each line; JSONArray treats it as
		                    // whitespace.
		                    sb.append(line + "\n");
		                }
		                reader.close();
		                break;
		            default:
		            	IsLoadedFromInternet = false;
		            	break;
		        }
		    } catch (MalformedURLException e) {
		    	IsLoadedFromInternet = false;
		        e.printStackTrace();
		    } catch (IOException e) {
		    	IsLoadedFromInternet = false;
		        e.printStackTrace();
		    }
	    }else{
	    	IsLoadedFromInternet = false;
	    }
	    
	    // One cache row per category, for example "category7" for CategoryID 7.
	    String CATEGORY = "category" + String.valueOf(CategoryID);
	    if(IsLoadedFromInternet){
	    	//-------------------------------------------------------insert or update cache
	    	LocalCache ds = new LocalCache(activityContext);
			ds.open();
			
	    	// Works as an upsert: update the existing row first, and create one only when no row
	    	// was changed.
	    	int noOfRowsAffected = ds.updateRecordByCategory(CATEGORY, sb.toString());
			if (noOfRowsAffected <= 0) {
				ds.createRecord(CATEGORY, sb.toString());
			}
			
			ds.close();
	    	//-------------------------------------------------------insert or update cache

	    }else{
	    	//-------------------------------------------------------fetch from cache
	    	LocalCache ds = new LocalCache(activityContext);
			ds.open();
			
			// Null when this category has never been cached; sb is then returned unchanged.
			CacheItem i = ds.getRecordByCategory(CATEGORY);
			if(i != null){
				sb = new StringBuilder();
				sb.append(i.json);
			}
			
			ds.close();
	    	//-------------------------------------------------------fetch from cache
	    }
	    

	    return sb.toString();
	}
	
	public class BusinessBinding extends ArrayAdapter<Business> {
		/**
		 * Each adapter has its own listener, but they all share the static displayedImages list.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		
		public BusinessBinding(Context context, int resource,
				int textViewResourceId, ArrayList<Business> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		/**
		 * Looks the drawable up by name at run time; getIdentifier returns 0 when no such resource
		 * exists.
		 */
		private int altRowDrawable(){
		      String uri = "drawable/gradient_bg_alt";
		      int imageResource = getResources().getIdentifier(uri, null, getPackageName());
			  return imageResource;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.business_item, parent, false);

			ImageView imgBusinessLogo = (ImageView) v.findViewById(R.id.imgBusinessLogo);
			TextView tvBusinessTitle = (TextView) v.findViewById(R.id.tvBusinessTitle);
			
			String BusinessLogo = items.get(position).BusinessLogo;
			String BusinessName = items.get(position).BusinessName;
			
			tvBusinessTitle.setText(BusinessName);
			// The logo value is a file name appended to the server's image folder.
			imageLoader.displayImage(Utility.baseURL + "Resources/Images/" + BusinessLogo, imgBusinessLogo, options, animateFirstListener);
			// Odd positions (1, 3, 5, …) get the alternate background, which gives the grid its
			// alternating rows.
			if(position % 2 == 1){
				v.setBackgroundResource(altRowDrawable());
			}

			return v;
		}
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it outlives each adapter and grows by one entry per distinct
		 * image URI for the life of the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Only the first completed load of a URI fades in over 500 ms; later loads of
					// the same URI, such as when a row is rebuilt while scrolling, appear without
					// animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
