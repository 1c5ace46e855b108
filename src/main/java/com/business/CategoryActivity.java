/*
 * Shows a grid of categories, or the subcategories of the category whose ID arrives as the
 * "CategoryID" extra, loaded from the server with a local cache as fallback. onCreate reads the ID
 * and an optional message, sets up image options and analytics, then starts SearchAsync. Its
 * background step calls fetchData, which does a GET, stores the body under "category<ID>" in
 * LocalCache, or reads the cached body when the request can't be made or fails. onPostExecute
 * parses the JSON array into the shared items field, binds it through CategoryBinding, and sends
 * clicks either to another CategoryActivity or to a listing activity.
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
import com.business.util.Category;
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

public class CategoryActivity extends BaseActivity {
	DisplayImageOptions options;
	private ArrayList<Category> items;
	/**
	 * Zero selects the top-level category list; any other value is sent as the parent whose
	 * subcategories are fetched, and it is also part of the cache key.
	 */
	private long CategoryID = 0;
	private GoogleAnalytics m_GaInstance;
	private Tracker m_GaTracker;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listing);
        
        activityContext = this;
        
        //Get Category ID
        if(this.getIntent().hasExtra("CategoryID")) {
			// hasExtra has already confirmed the extra exists, so getExtras() returns a bundle on
			// this branch.
			CategoryID = this.getIntent().getExtras().getLong("CategoryID");
        } else {
        	CategoryID = 0;
        }
        
        //-Fade in, out when switching activities
    	this.overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
    	
        // Used by every row's image load in CategoryBinding: stub, empty and error drawables cover
        // loading, missing name and failure, images are cached in memory and on disc, and corners
        // are rounded with radius 5.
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
        
        //Show popup message
		TextView tvMessage = (TextView) findViewById(R.id.tvMessage);
        if (this.getIntent().getExtras() != null) {
	        String message = this.getIntent().getExtras().getString("Message");
	        // The message is written into tvMessage, but that view is hidden just below, so the
	        // dialog is what the user sees; with no extras or an empty message the view is
	        // cleared.
	        if(message != null && !message.isEmpty()) {
	        	tvMessage.setText(message);
	        	Utility.openMessageDialog(this, "Notification", message);
	        } else {
	        	tvMessage.setText("");
	        }
        } else {
            tvMessage.setText("");
    	}
        tvMessage.setVisibility(View.GONE);
        
    	//Google Analytics
		Resources res = getResources();

		// Instantiate the Analytics
		m_GaInstance = GoogleAnalytics.getInstance(this);

		// Set the tracker global
		m_GaTracker = m_GaInstance.getTracker(res.getString(R.string.ua));
		// As the default tracker, it can be reached through the GoogleAnalytics instance as well
		// as through this field.
		m_GaInstance.setDefaultTracker(m_GaTracker);
		
	    m_GaTracker.send(MapBuilder
	    		.createEvent("UX", "appstart", null, null)
	    		.set("&sc", "start")
	    		.build()
	    		);
	    
	    //Register GCM Service
	    Utility.registerGCMService(activityContext);

	    //Start running the query to get data
	    new SearchAsync().execute();
    }
	
	/**
	 * Returns the JSON text of a 200 or 201 response after saving it to the cache. When offline,
	 * on any other status or on an exception, it returns the text cached under the same key if a
	 * record exists.
	 */
	private String fetchData() {
		boolean IsLoadedFromInternet = true;
		StringBuilder sb = new StringBuilder();
		StringBuilder urlString = new StringBuilder();

		// For example, ID 0 requests GetCategories, while ID 12 requests GetSubCategories with
		// "&CategoryID=12".
		if(CategoryID == 0) {
			urlString.append(Utility.baseURL + "services/General.asmx/GetCategories?LanguageID="
				+ Utility.languageID
				+ "&ver=1");
		} else {
			urlString.append(Utility.baseURL + "services/General.asmx/GetSubCategories?LanguageID="
					+ Utility.languageID
					+ "&CategoryID=" + CategoryID
					+ "&ver=1");
		}

		Log.d("url", "::" + urlString.toString());
		if(isOnline()) {
			try {
			    URL url = new URL(urlString.toString());
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.connect();
				int status = conn.getResponseCode();

				// Only 200 and 201 read the body; any other status counts as a failed load and
				// leads to the cache branch.
				switch (status) {
				case 200:
				case 201:
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
					String line;
					while ((line = br.readLine()) != null) {
						sb.append(line + "\n");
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
		} else {
			IsLoadedFromInternet = false;
		}
		
		// Key example: the top level uses "category0" and subcategory 12 uses "category12", so
		// each list is cached on its own.
		String CATEGORY = "category" + String.valueOf(CategoryID);
		//Store data to cache
		if(IsLoadedFromInternet) {
			LocalCache ds = new LocalCache(activityContext);
			ds.open();
			// Update first and insert only when no row changed, so a key keeps one record that
			// each successful load overwrites.
			int noOfRowsAffected = ds.updateRecordByCategory(CATEGORY, sb.toString());
			if( noOfRowsAffected <= 0) {
				ds.createRecord(CATEGORY, sb.toString());
			}
			ds.close();
		} else {
			//Load data from cache
			LocalCache ds = new LocalCache(activityContext);
			ds.open();
			CacheItem i = ds.getRecordByCategory(CATEGORY);
			// With no cached record, sb is returned as it stands.
			if(i != null) {
				sb = new StringBuilder();
				sb.append(i.json);
			}
			ds.close();
		}
		return sb.toString();
	}
	
	/* THINGS USED FOR DOWNLOADING IMAGES AND VIEWING */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the set of URIs that have already faded in is shared by every listener
		 * instance and kept for the life of the process; the synchronized wrapper guards
		 * concurrent access.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// An image fades in over 500 ms only the first time its URI completes; later loads
				// of that URI show at once. A null bitmap isn't recorded, so a later successful
				// load can still fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	/* END THINGS USED FOR DOWNLOADING IMAGES AND VIEWING */
	
	public class CategoryBinding extends ArrayAdapter<Category> {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public CategoryBinding(Context context, int layout,
				int textViewResourceId, ArrayList<Category> objects) {
			super(context, layout, textViewResourceId, objects);
		}

		/**
		 * Looks the drawable up by name at runtime; getIdentifier returns 0 if no such resource
		 * exists.
		 */
		private int altRowDrawable() {
			String uri = "drawable/gradient_bg_alt";
			int imageResource = getResources()
					.getIdentifier(uri, null, getPackageName());
			return imageResource;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) CategoryActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.category_item, parent, false);
			
			ImageView imgCategoryImage = (ImageView) v.findViewById(R.id.imgCategoryImage);
			TextView tvCategoryName = (TextView) v.findViewById(R.id.tvCategoryName);
			
			// Reads the activity's items field, which is the same list handed to this adapter's
			// constructor.
			tvCategoryName.setText(items.get(position).CategoryName);
			String CategoryImage = items.get(position).CategoryImage;
			// The image URL is baseURL + "Resources/Images/" + the file name parsed from
			// "sData01".
			imageLoader.displayImage(Utility.baseURL + "Resources/Images/" + CategoryImage, imgCategoryImage, options, animateFirstListener);
			// Odd positions (1, 3, 5, …) get the alternate background; even rows keep the layout's
			// own.
			if(position % 2 == 1) {
				v.setBackgroundResource(altRowDrawable());
			}
			
			return v;
		}
	}
	
	private class SearchAsync extends AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(activityContext);
			progressDialog.setMessage("Loading...");
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return fetchData();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Rebuilt on every load; the click listener below reads this field, so grid positions
			// index into this list.
			items = new ArrayList<Category>();
			
			try {
				// An empty or non-array result throws JSONException, which is caught. items then
				// holds only the entries added before the failure, possibly none, so the grid may
				// be empty.
				JSONArray jArr = new JSONArray(result);
				for (int i=0; i < jArr.length(); i++)
				{
				    JSONObject jObj = jArr.getJSONObject(i);
				    Category x = new Category();
				    
				    // The service returns generic columns; the names below map them onto Category
				    // fields.
				    x.ID = jObj.getLong("ID");
				    x.CategoryImage = jObj.getString("sData01");
				    x.CategoryName = jObj.getString("sData02");
				    x.CategoryDescription = jObj.getString("sData03");
				    x.Recommended = jObj.getBoolean("bData01");
				    x.HasSubCategories = jObj.getBoolean("bData02");
				    
				    items.add(x);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
	    	CategoryBinding adapter = new CategoryBinding(activityContext, android.R.layout.simple_expandable_list_item_1, android.R.id.text1 , items);
			GridView glItemList = (GridView) findViewById(R.id.glItemList);
			glItemList.setAdapter(adapter);
	    	glItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    		@Override
	    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    			// An item with subcategories opens another CategoryActivity, which then loads
	    			// GetSubCategories for its ID. Otherwise ID 5 opens EventListActivity, ID 6
	    			// opens JobListActivity and any other ID opens BusinessListActivity, each with
	    			// the ID as "CategoryID".
	    			if(items.get(position).HasSubCategories) {
	    				Intent intent = new Intent(activityContext, CategoryActivity.class);
	    				intent.putExtra("CategoryID", items.get(position).ID);
		    			startActivity(intent);
	    			} else {
	    				if(items.get(position).ID == 5) {
	    					Intent intent = new Intent(activityContext, EventListActivity.class);
		    				intent.putExtra("CategoryID", items.get(position).ID);
			    			startActivity(intent);
	    				} else if(items.get(position).ID == 6) {
	    					Intent intent = new Intent(activityContext, JobListActivity.class);
		    				intent.putExtra("CategoryID", items.get(position).ID);
			    			startActivity(intent);
	    				} else {
	    					Intent intent = new Intent(activityContext, BusinessListActivity.class);
		    				intent.putExtra("CategoryID", items.get(position).ID);
			    			startActivity(intent);
	    				}
	    			}
	    		}
	    	});

	    	// Closes the dialog created in onPreExecute of this same task, after the grid is
	    	// bound.
	    	progressDialog.dismiss();
		}
	}
}
