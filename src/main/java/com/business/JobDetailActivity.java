/*
 * Shows the details of one job, identified by the JobID extra, with an email row that opens a mail
 * chooser. onCreate starts a SearchAsync task whose background step calls fetchData; fetchData
 * requests the job from the web service and caches the response under a per-job key, falling back
 * to that cache when offline or when the request fails. onPostExecute parses the JSON object into
 * a Job, localizes the section titles, and fills the views, or shows a toast and closes the screen
 * when nothing could be parsed.
 */
package com.business;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.business.updatev1.CacheItem;
import com.business.updatev1.LocalCache;
import com.business.util.Job;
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

public class JobDetailActivity extends BaseActivity {

	private long JobID;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_details);
		activityContext = this;

		Bundle extras = getIntent().getExtras();
		// Read once here; fetchData uses it both in the request URL and in the cache key.
		JobID = extras.getLong("JobID");

		// Animation
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);

		// Image Loader Options
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();

		new SearchAsync().execute();
	}

	private String fetchData() {
		boolean IsLoadedFromInternet = true;
		StringBuilder sb = new StringBuilder();
		StringBuilder urlString = new StringBuilder();

		// The ID is appended as a decimal number; for JobID 42 the query becomes
		// GetJob?JobID=42&ver=1.
		urlString.append(Utility.baseURL + "services/General.asmx/GetJob?JobID=" + JobID + "&ver=1");

		Log.d("url", "::" + urlString.toString());
		if (isOnline()) {
			try {
				URL url = new URL(urlString.toString());
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.connect();
				int status = conn.getResponseCode();
				// Only 200 and 201 bodies are read; any other status leaves sb empty and falls
				// back to the cache.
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

		// Per-job key, for example "job42", so each job's response is cached separately.
		String CATEGORY = "job" + String.valueOf(JobID);

		if (IsLoadedFromInternet) {
			LocalCache localCache = new LocalCache(activityContext);
			localCache.open();
			int noOfRowsAffected = localCache.updateRecordByCategory(CATEGORY, sb.toString());
			// A count of zero or less is taken to mean no row exists for this key, so one is
			// inserted instead.
			if (noOfRowsAffected <= 0) {
				localCache.createRecord(CATEGORY, sb.toString());
			}
			localCache.close();
		} else {
			LocalCache localCache = new LocalCache(activityContext);
			localCache.open();
			CacheItem cacheItem = localCache.getRecordByCategory(CATEGORY);
			// With no cached row the method returns an empty string, which fails to parse and
			// leaves x null in onPostExecute.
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
		/**
		 * Stays null unless parsing gets past its first step; the email click listener reads it
		 * when tapped.
		 */
		private Job x = null;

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

			try {
				JSONObject jObj = new JSONObject(result);
				// x is assigned before the keys are read, so a JSON error on a later key leaves x
				// non-null with the remaining fields unset, and those unset values are then shown.
				x = new Job();
				x.ID = jObj.getLong("ID");
				x.JobTitle = jObj.getString("sData01");
				x.JobDescription = jObj.getString("sData02");
				x.Address = jObj.getString("sData03");
				x.Email = jObj.getString("sData04");
				x.ContactNo = jObj.getString("sData05");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			TextView tvAddressTitle = (TextView) findViewById(R.id.tvAddressTitle);
			TextView tvContactNoTitle = (TextView) findViewById(R.id.tvContactNoTitle);
			TextView tvEmailTitle = (TextView) findViewById(R.id.tvEmailTitle);

			// Only language IDs 1 and 2 set the titles. Any other ID keeps the layout's text.
			if (Utility.languageID == 1) {
				tvAddressTitle.setText(R.string.address);
				tvEmailTitle.setText(R.string.email);
				tvContactNoTitle.setText(R.string.contact);
			} else if (Utility.languageID == 2) {
				tvAddressTitle.setText(R.string.address_ar);
				tvEmailTitle.setText(R.string.email_ar);
				tvContactNoTitle.setText(R.string.contact_ar);
			}

			if (x != null) {
				TextView tvJobTitle = (TextView) findViewById(R.id.tvJobTitle);
				TextView tvJobDescription = (TextView) findViewById(R.id.tvJobDescription);
				TextView tvAddress = (TextView) findViewById(R.id.tvAddress);
				TextView tvEmail = (TextView) findViewById(R.id.tvEmail);
				TextView tvContactNo = (TextView) findViewById(R.id.tvContactNo);

				tvJobTitle.setText(x.JobTitle);
				tvJobDescription.setText(x.JobDescription);
				// Lets a long description scroll inside its own TextView.
				tvJobDescription.setMovementMethod(new ScrollingMovementMethod());
				tvAddress.setText(x.Address);
				// The email row is clickable only when an address is present; otherwise its text
				// is cleared and any listener is removed.
				if (x.Email != null && !x.Email.isEmpty()) {
					tvEmail.setText(x.Email);
					tvEmail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// ACTION_SENDTO with a mailto URI limits the chooser to email apps and
							// fills in the recipient and subject.
							Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", x.Email, null));
							emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Apply For Job");
							startActivity(Intent.createChooser(emailIntent, "Send email..."));
						}
					});
				} else {
					tvEmail.setText("");
					tvEmail.setOnClickListener(null);
				}
				tvContactNo.setText(x.ContactNo);
			} else {
				// finish closes the screen, and the dismiss below still runs afterwards.
				Toast.makeText(activityContext, "Cannot load Details", Toast.LENGTH_SHORT).show();
				finish();
			}

			progressDialog.dismiss();
		}
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so each image URI fades in only on its first display across all
		 * instances in the process.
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
}
