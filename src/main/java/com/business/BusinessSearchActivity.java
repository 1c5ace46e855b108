/*
 * Shows, in the same grid layout as the category list, the businesses that match a search text
 * passed in the launching intent. onCreate stores the text and starts SearchAsync, whose
 * background step calls fetchData to URL-encode the text and call the search service. Its UI step
 * then parses the JSON into items, binds the adapter and wires taps to BusinessDetailActivity.
 * Unlike the category list, no cache is read or written, so any failure yields an empty grid.
 */
package com.business;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import com.business.util.Business;
import com.business.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessSearchActivity extends BaseActivity {
	/**
	 * Holds the raw text from the intent until fetchData replaces it with its URL-encoded form.
	 */
	private String search;
    private ArrayList<Business> items;
	
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listing);
	    activityContext = this;
	    
	    // Needs a string extra named "Search" in the launching intent.
	    search = this.getIntent().getExtras().getString("Search");
	    
	    overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
	    
		// Set before SearchAsync starts, so getView finds it assigned; loading, empty-URI and
		// failure each show their own placeholder.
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
	}
	
	private class SearchAsync extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;

        @Override 
        protected void onPreExecute(){
            super.onPreExecute();
            // Shown on the UI thread while fetchData runs and dismissed only after the adapter is
            // bound.
            progressDialog = new ProgressDialog(activityContext);
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(true);
            progressDialog.show(); 
        };
        
		@Override
		protected String doInBackground(String... params) {
			// The HTTP request runs here, off the main thread.
			return fetchData();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
    		// A fresh list each time; on a JSONException the entries parsed before the failure
    		// stay, and an empty response throws at once, giving an empty grid.
    		items = new ArrayList<Business>();
    		try {
    			JSONArray jArr = new JSONArray(result);
    			for(int i=0; i < jArr.length(); i++){
    				JSONObject jObj = jArr.getJSONObject(i);
    				Business x = new Business();
    				
    				// Reads the service's generic keys into named fields; any missing or mistyped
    				// key throws and stops the loop at that element.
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
    		
    		// Rows come from the overridden getView, so the built-in layout ids here only satisfy
    		// the constructor.
    		BusinessBinding adapter = new BusinessBinding(activityContext, android.R.layout.simple_expandable_list_item_1, android.R.id.text1, items);

            GridView glItemList = (GridView) findViewById(R.id.glItemList);
            glItemList.setAdapter(adapter);
            
            glItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
                    Intent intent = new Intent(activityContext, BusinessDetailActivity.class);
                    // The grid position is also the index in items, as the adapter wraps the same
                    // list.
                    intent.putExtra("BusinessID", items.get(position).ID);
                    startActivity(intent);
				}
            });
            
            progressDialog.dismiss();
		}
	}
	
	private String fetchData(){
		try{
			// Overwrites the field, so a second call would encode the already encoded text again;
			// for example, "coffee shop" becomes "coffee+shop".
			search = URLEncoder.encode(search, "utf-8");
		}catch(UnsupportedEncodingException ex){
			ex.printStackTrace();
		}
		
		StringBuilder sb = new StringBuilder();
	    BufferedReader reader = null;
	    StringBuilder urlString = new StringBuilder();
		
	    // The encoded text is placed directly in the query string between LanguageID and ver.
	    urlString.append(Utility.baseURL + "services/General.asmx/GetBusinessSearch?LanguageID=" + Utility.languageID + "&Search=" + search + "&ver=1");
	    Log.d("url", "::" + urlString.toString());
	    
	    try {
	        URL url = new URL(urlString.toString()); // the same Uri which user types into browser
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setRequestMethod("GET"); // get the page of interest, not just headers
	        conn.connect();
	        int status = conn.getResponseCode();
	        // Only 200 and 201 read the body; other statuses and the caught exceptions leave sb as
	        // it is, often empty.
	        switch (status) {
	            case 200:
	            case 201:
	                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
	                String line;
	                while ((line = reader.readLine()) != null) {
	                    // Lines are joined with newlines, which the JSON parser ignores.
	                    sb.append(line + "\n");
	                }
	                reader.close();
	                break;
	        }
	    } catch (MalformedURLException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return sb.toString();
	}
	
	public class BusinessBinding extends ArrayAdapter<Business> {
		/**
		 * Shares the static displayedImages list with every other instance of this listener class.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		
		public BusinessBinding(Context context, int resource,
				int textViewResourceId, ArrayList<Business> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		private int altRowDrawable(){
		      String uri = "drawable/gradient_bg_alt";
		      // Resolved by name each time; 0 when the drawable is not found.
		      int imageResource = getResources().getIdentifier(uri, null, getPackageName());
			  return imageResource;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// Inflates a fresh row on every call without reusing convertView.
			View v = inflater.inflate(R.layout.business_item, parent, false);

			ImageView imgBusinessLogo = (ImageView) v.findViewById(R.id.imgBusinessLogo);
			TextView tvBusinessTitle = (TextView) v.findViewById(R.id.tvBusinessTitle);
			
			String BusinessLogo = items.get(position).BusinessLogo;
			String BusinessName = items.get(position).BusinessName;
			
			tvBusinessTitle.setText(BusinessName);
			// Builds the logo URL from the base URL and image folder, with fade-in on first
			// display.
			imageLoader.displayImage(Utility.baseURL + "Resources/Images/" + BusinessLogo, imgBusinessLogo, options, animateFirstListener);
			// Alternate background on odd positions only.
			if(position % 2 == 1){
				v.setBackgroundResource(altRowDrawable());
			}

			return v;
		}
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Process-wide record of URIs already faded in; synchronized because it is shared by every
		 * listener instance.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The 500 ms fade runs only on the first successful load of each URI; a null
					// bitmap is skipped and not recorded.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
