/*
 * Shows a list of events fetched from a web service, either the full list or the premium list, and
 * opens a detail screen when a row is tapped. Each load runs as a SearchAsync task: onPreExecute
 * shows a progress dialog, doInBackground calls fetchData, and onPostExecute parses the JSON array
 * into Event objects, binds them through EventBinding and dismisses the dialog. fetchData tries
 * the network first and stores a good response in LocalCache under one key, falling back to the
 * cached copy when offline or when the request fails. The ShowAll flag, set by the two buttons
 * before each task starts, picks which endpoint fetchData calls.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventListActivity extends BaseActivity {

	/**
	 * Rebuilt by every SearchAsync run; both EventBinding.getView and the row click handler index
	 * into this same list by position.
	 */
	private ArrayList<Event> items;
	private DisplayImageOptions options;
	private long CategoryID;
	/**
	 * Written on the UI thread by the buttons just before a task starts and read on the background
	 * thread inside fetchData.
	 */
	private boolean ShowAll = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_listing);
		activityContext = this;

		Bundle extras = getIntent().getExtras();
		CategoryID = extras.getLong("CategoryID");

		// Animation
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);

		// Image Loader Options
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(5)).build();

		Button btnIAmFeelingLucky = (Button) findViewById(R.id.btnIAmFeelingLucky);
		Button btnShowAll = (Button) findViewById(R.id.btnShowAll);
		// Only language IDs 1 and 2 relabel the buttons; any other ID keeps the text from the
		// layout.
		if (Utility.languageID == 1) {
			btnIAmFeelingLucky.setText(R.string.iamfeelinglucky);
			btnShowAll.setText(R.string.showall);
		} else if (Utility.languageID == 2) {
			btnIAmFeelingLucky.setText(R.string.iamfeelinglucky_ar);
			btnShowAll.setText(R.string.showall_ar);
		}

		btnIAmFeelingLucky.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag must be set before execute so that fetchData, running later on the
				// background thread, builds the premium URL.
				ShowAll = false;
				new SearchAsync().execute();
			}
		});
		btnShowAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowAll = true;
				new SearchAsync().execute();
			}
		});

		new AdNotificationAsync().execute();

		// The first load uses the default ShowAll of true, so the full list is requested.
		new SearchAsync().execute();
	}

	/**
	 * Called from doInBackground, so it blocks off the UI thread; it returns the network body, the
	 * cached body, or an empty string when neither is available.
	 */
	private String fetchData() {
		boolean IsLoadedFromInternet = true;
		// The date is built in the US locale as MM/dd/yyyy, and URLEncoder turns each slash into
		// %2F so it travels as one query value.
		String dt = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
		try {
			dt = URLEncoder.encode(dt, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		StringBuilder urlString = new StringBuilder();

		if (ShowAll) {
			urlString.append(Utility.baseURL + "services/General.asmx/GetEventList?StartDateTime=" + dt + "&ver=1");
		} else {
			urlString.append(Utility.baseURL + "services/General.asmx/GetPremiumEventList?StartDateTime=" + dt + "&ver=1");
		}

		Log.d("url", "::" + urlString.toString());
		if (isOnline()) {
			try {
				URL url = new URL(urlString.toString());
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.connect();
				int status = conn.getResponseCode();
				// Only 200 and 201 bodies are read; any other status leaves sb empty and sends the
				// method down the cache path.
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

		// Both modes share the key "events", so an offline load returns whichever list was last
		// fetched online, whatever ShowAll now holds.
		String CATEGORY = "events";

		if (IsLoadedFromInternet) {
			LocalCache localCache = new LocalCache(activityContext);
			localCache.open();
			int noOfRowsAffected = localCache.updateRecordByCategory(CATEGORY, sb.toString());
			// A count of zero or less is taken to mean no row exists for this key yet, so a record
			// is inserted instead.
			if (noOfRowsAffected <= 0) {
				localCache.createRecord(CATEGORY, sb.toString());
			}
			localCache.close();
		} else {
			LocalCache localCache = new LocalCache(activityContext);
			localCache.open();
			CacheItem cacheItem = localCache.getRecordByCategory(CATEGORY);
			// With no cached row sb stays empty, and the empty string later fails to parse as a
			// JSON array, giving an empty list.
			if (cacheItem != null) {
				sb = new StringBuilder();
				sb.append(cacheItem.json);
			}
			localCache.close();
		}

		return sb.toString();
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
		protected String doInBackground(String... vars) {
			return fetchData();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A JSONException stops the loop but keeps the events added before it; for example, a
			// bad third element leaves the first two on screen.
			items = new ArrayList<Event>();
			try {
				JSONArray jArr = new JSONArray(result);
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject jObj = jArr.getJSONObject(i);
					Event x = new Event();
					x.ID = jObj.getLong("ID");
					x.EventName = jObj.getString("sData01");
					x.EventDescription = jObj.getString("sData02");
					x.FacebookEventID = jObj.getString("sData03");
					x.EventDateTime = jObj.getString("sData04");
					x.IsPremium = jObj.getBoolean("bData01");
					items.add(x);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A new adapter and click listener replace the previous ones on every run.
			EventBinding adapter = new EventBinding(activityContext, android.R.layout.simple_expandable_list_item_1, android.R.id.text1, items);
			ListView lvItemList = (ListView) findViewById(R.id.lvItemList);
			lvItemList.setAdapter(adapter);
			lvItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(activityContext, EventDetailActivity.class);
					// The position matches items because the adapter was built from this same
					// list.
					intent.putExtra("EventID", items.get(position).ID);
					startActivity(intent);
				}
			});

			// Each task created its own dialog in onPreExecute, so this dismisses only that run's
			// dialog.
			progressDialog.dismiss();
		}
	}

	public class EventBinding extends ArrayAdapter<Event> {

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public EventBinding(Context context, int resource, int textViewResourceId, ArrayList<Event> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		/**
		 * Looks the drawable up by name at runtime; getIdentifier returns 0 when no such resource
		 * exists.
		 */
		private int altRowDrawable() {
			String uri = "drawable/gradient_bg_alt";
			int imageResource = getResources().getIdentifier(uri, null, getPackageName());
			return imageResource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and filled from the activity's items list.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.event_item, parent, false);

			TextView tvEventName = (TextView) v.findViewById(R.id.tvEventName);
			TextView tvEventDateTime = (TextView) v.findViewById(R.id.tvEventDateTime);

			tvEventName.setText(items.get(position).EventName);
			tvEventDateTime.setText(items.get(position).EventDateTime);

			// Odd positions (1, 3, 5...) get the alternate background, striping the list; even
			// rows keep the layout's background.
			if (position % 2 == 1) {
				v.setBackgroundResource(altRowDrawable());
			}

			return v;
		}
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by all instances and threads; each distinct URI
		 * fades in only on its first display in the process, and the list grows with each new URI.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 500 milliseconds.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
