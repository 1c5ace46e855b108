/*
 * Shows a list of jobs fetched from a web service. onCreate builds image display options and
 * starts two tasks, one of them SearchAsync; SearchAsync's background step calls fetchData, which
 * downloads a JSON job list for today's date, stores it under the "jobs" category in LocalCache,
 * and falls back to that cached copy when offline or when the request fails. onPostExecute parses
 * the JSON into the shared items field, binds it through JobBinding, and opens JobDetailActivity
 * with the tapped job's ID. The progress dialog is created in onPreExecute and dismissed only
 * after binding.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

public class JobListActivity extends BaseActivity
{
	private ArrayList<Job> items;
	private long CategoryID;
	private boolean ShowAll=true;
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_listing);
        activityContext=this;
        // The launching intent must carry extras with a "CategoryID" long; the value is stored
        // here but does not appear in the request URL.
        CategoryID=getIntent().getExtras().getLong("CategoryID");
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
        // Images get corners rounded with radius 5, stub drawables for loading, empty URI and
        // failure, and caching in memory and on disc.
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
	private DisplayImageOptions options;
	/**
	 * Fades an image in for 500 ms only the first time its URI finishes loading; later loads of
	 * the same URI show at once.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener 
	{
		/**
		 * Static and synchronized, so every listener instance shares one record of shown URIs; the
		 * list only grows.
		 */
		static final List<String> displayedImages =  Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if (loadedImage != null) 
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) 
				{
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	/**
	 * Returns the raw response text, or the cached text when the download fails, or an empty
	 * string when neither exists.
	 */
	private String fetchData()
	{
		boolean IsLoadedFromInternet=true;
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		String dt = df.format(new Date());
		try
		{
			// Encoding turns the slashes of the MM/dd/yyyy date into %2F so the date stays a
			// single query value.
			dt=URLEncoder.encode(dt, "utf-8");
		} catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		StringBuilder urlString=new StringBuilder();
		urlString.append(Utility.baseURL).append("services/General.asmx/GetJobList?Now=").append(dt).append("&ver=1");
		
		Log.d("url","::"+urlString.toString());
		if(isOnline())
		{
			try
			{
				URL url = new URL(urlString.toString());
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.connect();
				int status = conn.getResponseCode();
				switch (status)
				{
					// Only 200 and 201 read the body, one newline added per line; any other status
					// counts as a failed download.
					case 200:
					case 201:
						BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
						String line;
						while ((line = br.readLine()) != null) {
								sb.append(line+"\n");
						}
						br.close();
						break;
					default:
						IsLoadedFromInternet=false;
						break;
				}
			} catch (MalformedURLException e)
			{
				e.printStackTrace();
				IsLoadedFromInternet=false;
			} catch (IOException e) {
				e.printStackTrace();
				IsLoadedFromInternet=false;
			}
		}
		else IsLoadedFromInternet=false;
		String CATEGORY="jobs";
	   	// Tries an update first and inserts a new "jobs" record only when no row was changed, so
	   	// one cached copy is kept.
	   	if(IsLoadedFromInternet)
	   	{
			LocalCache ds = new LocalCache(activityContext);
			ds.open();
			int noOfRowsAffected=ds.updateRecordByCategory(CATEGORY, sb.toString());
			if(noOfRowsAffected<=0)
				ds.createRecord(CATEGORY, sb.toString());
			ds.close();
	   	}
	   	else
	   	{
	   		// Download failed: fall back to the cached copy, if any
	   		LocalCache ds = new LocalCache(activityContext);
			ds.open();
			// With no cached record, sb is returned as built, which onPostExecute cannot parse,
			// leaving an empty list.
			CacheItem i=ds.getRecordByCategory(CATEGORY);
			if(i!=null)
			{
				sb=new StringBuilder();
				sb.append(i.json);
			}
			ds.close();
	   	}
		
		return sb.toString();
	}
	private ProgressDialog progressDialog;
	public class JobBinding extends ArrayAdapter<Job>
	{
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		public JobBinding(Context context, int resource, int textViewResourceId, ArrayList<Job> objects) {
			super(context, resource, textViewResourceId, objects);
		}
		/**
		 * Looks up gradient_bg_alt by name in the app package on every call.
		 */
		private int altRowDrawable()
		{
			String uri = "drawable/gradient_bg_alt";
			int imageResource = getResources().getIdentifier(uri, null, getPackageName());
			return imageResource;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row view is inflated on each call, so convertView is not reused.
			View v = inflater.inflate(R.layout.job_item, parent, false);
			
			TextView tvTitle=(TextView)v.findViewById(R.id.tvJobTitle);
			
			tvTitle.setText(items.get(position).JobTitle);
			
			// Odd positions (1, 3, 5…) get the alternate background; even rows keep the layout's
			// own.
			if (position % 2 == 1)
				v.setBackgroundResource(altRowDrawable());
			return v;
		}
	}
	private class SearchAsync extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = new ProgressDialog(activityContext);
			progressDialog.setMessage("Loading...");
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}
		@Override
		protected String doInBackground(String... vars)
		{
			return fetchData();
		}
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// items is replaced before parsing; if a JSONException occurs part way, the jobs
			// parsed before it stay in the list.
			items=new ArrayList<Job>();
			try
			{
				JSONArray jArr=new JSONArray(result);
				for(int i=0;i<jArr.length();i++)
				{
					JSONObject jObj=jArr.getJSONObject(i);
					Job x=new Job();
					x.ID=jObj.getLong("ID");
					// The server's sData01 and sData02 fields carry the title and description.
					x.JobTitle=jObj.getString("sData01");
					x.JobDescription=jObj.getString("sData02");
					items.add(x);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
    		// The layout and text view ids only satisfy the ArrayAdapter constructor; getView
    		// inflates job_item itself.
    		JobBinding adapter = new JobBinding(activityContext, android.R.layout.simple_expandable_list_item_1,
    				android.R.id.text1, items);
    		ListView lvItemList=(ListView)JobListActivity.this.findViewById(R.id.lvItemList);
    		lvItemList.setAdapter(adapter);
    		lvItemList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    		{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					Intent intent = new Intent(activityContext,JobDetailActivity.class);
					// The tapped row's position indexes items, whose ID goes to the detail screen
					// as "JobID".
					intent.putExtra("JobID", items.get(position).ID);
				    startActivity(intent);
				}
			});
			// Runs even when parsing failed, so the dialog never stays open after the task ends.
			progressDialog.dismiss();
		}
	}
}
