/*
 * Shows one event's name, date and time, and description, chosen by the "EventID" extra. onCreate
 * reads the ID and starts SearchAsync, whose background step calls fetchData: a GET to GetEvent
 * whose body is cached under "event<ID>" on success, with the cached copy used when offline or
 * when the request fails. onPostExecute parses the body as a single JSON object into an Event,
 * fills the three text views and closes the progress dialog.
 */
package com.business;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.business.updatev1.CacheItem;
import com.business.updatev1.LocalCache;
import com.business.util.Event;
import com.business.util.Utility;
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
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailActivity extends BaseActivity {
	private DisplayImageOptions options;
	private long EventID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.event_details);

	    activityContext = this;
	    
	    //Get the event to show
		EventID = this.getIntent().getExtras().getLong("EventID");

	    //-Fade in, out when switching activities
		this.overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave); 
		
	    options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(0))
			.build();

	    //Start running the query to get data
	    new SearchAsync().execute();
	}
	
	/**
	 * Returns the body of a 200 or 201 response after saving it. When offline, on another status
	 * or on an exception, it returns the text cached for this event if a record exists.
	 */
	private String fetchData() {
		boolean IsLoadedFromInternet = true;
		StringBuilder sb = new StringBuilder();
		StringBuilder urlString = new StringBuilder();

		// For example, EventID 42 gives ".../GetEvent?EventID=42&ver=1".
		urlString.append(Utility.baseURL + "services/General.asmx/GetEvent?EventID="
			+ EventID
			+ "&ver=1");

		Log.d("url", "::" + urlString.toString());
		if(isOnline()) {
			try {
			    URL url = new URL(urlString.toString());
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.connect();
				int status = conn.getResponseCode();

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
		
		// For EventID 42 the key is "event42"; the prefix keeps these keys distinct from the
		// "category" keys.
		String CATEGORY = "event" + String.valueOf(EventID);
		//Store data to cache
		if(IsLoadedFromInternet) {
			LocalCache ds = new LocalCache(activityContext);
			ds.open();
			// Update first and insert only when no row changed, so each event keeps a single
			// cached record.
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
		 * Static, so URIs already faded in are shared by every instance of this listener for the
		 * life of the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	
	/* END THINGS USED FOR DOWNLOADING IMAGES AND VIEWING */
	
	private class SearchAsync extends AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog;
		/**
		 * Built once per task. If parsing throws partway, the fields set before the exception keep
		 * their parsed values, and the rest keep whatever a new Event holds.
		 */
		private Event x = new Event();
		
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
			
			try {
				// Unlike the category list, this response is one JSON object rather than an array.
				// An empty or malformed result is caught below.
				JSONObject jObj = new JSONObject(result);
			    x.ID = jObj.getLong("ID");
			    x.EventName = jObj.getString("sData01");
			    x.EventDescription = jObj.getString("sData02");
			    x.FacebookEventID = jObj.getString("sData03");
			    x.EventDateTime = jObj.getString("sData04");
			    x.IsPremium = jObj.getBoolean("bData01");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
	    	 
			TextView tvEventName = (TextView) findViewById(R.id.tvEventName);
			TextView tvEventDateTime = (TextView) findViewById(R.id.tvEventDateTime);
			TextView tvEventDescription = (TextView) findViewById(R.id.tvEventDescription);
			// Lets a long description scroll inside its TextView instead of being cut off.
			tvEventDescription.setMovementMethod(new ScrollingMovementMethod());
			
			tvEventName.setText(x.EventName);
			tvEventDateTime.setText(x.EventDateTime);
			tvEventDescription.setText(x.EventDescription);
			
	    	progressDialog.dismiss();
		}
	}
}
