/*
 * Shows one business, chosen by the BusinessID extra: its name, contact details, rating, logo, a
 * cover image or YouTube video, a map marker and a share action. onCreate builds the image display
 * options, sends an analytics event and starts SearchAsync. The task's doInBackground calls
 * fetchData, which downloads the business JSON when a network is available and stores it in the
 * local cache under a per-business key, or otherwise reads that cached copy. onPostExecute parses
 * the JSON into a Business and fills the views, calling initMap before placeMarker when
 * coordinates are present. When the result is not a JSON object it shows a toast and closes the
 * screen instead.
 */
package com.business;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.business.updatev1.CacheItem;
import com.business.updatev1.LocalCache;
import com.business.util.Business;
import com.business.util.Utility;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.youtube.player.YouTubePlayerFragment;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class BusinessDetailActivity extends DetailsWithYoutubeBaseActivity {
	
	/**
	 * Read once from the intent extras. It selects both the service record and the cache key.
	 */
	private long BusinessID;
	private DisplayImageOptions options;
	private DisplayImageOptions optionsDP;
	/**
	 * A single listener instance. Its fade-in record is a static list shared by all instances of
	 * the listener class.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private GoogleAnalytics m_GaInstance;
	private Tracker m_GaTracker;
	
	// Open Streets Stuff
	private IMapController mapController;
	private ResourceProxy mResourceProxy;
	private ItemizedOverlay<OverlayItem> mMyLocationOverlay;
	private MapView mapView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_details);
		
		activityContext = this;
        // getLong gives 0 when the key is missing, but getExtras must not return null, so this
        // screen has to be started with extras.
        BusinessID = this.getIntent().getExtras().getLong("BusinessID");
        
        // Applies the enter and leave animations to the transition into this screen.
        overridePendingTransition( R.anim.animation_enter, R.anim.animation_leave);
        
		// Used for the cover image. RoundedBitmapDisplayer(0) draws square corners, and the image
		// is cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();
		
		// Used for the logo. It has the same placeholders and caching as the cover options, but
		// 5-pixel rounded corners.
		optionsDP = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(5))
				.build();
		
        // Passed to the marker overlay built in placeMarker.
        mResourceProxy = new DefaultResourceProxyImpl(activityContext);
        mapView = (MapView) findViewById(R.id.mapView);

        Resources res = getResources();
        
        // Get the Google Analytics instance.
        m_GaInstance = GoogleAnalytics.getInstance(this);

        // Get a tracker.
        m_GaTracker = m_GaInstance.getTracker(res.getString(R.string.ua));
        
        // The tracker id comes from the R.string.ua resource, and this tracker becomes the default
        // for the whole analytics instance.
        m_GaInstance.setDefaultTracker(m_GaTracker);
        
        // The "&sc" value "start" asks Google Analytics to begin a new session with this event.
        // The event is sent on every onCreate, including the relaunch after a language change.
        m_GaTracker.send(MapBuilder.createEvent("UX", "appstart", null, null).set("&sc", "start").build());
		
		// The task reads BusinessID and activityContext, which are set above, so this call has to
		// come after them.
		new SearchAsync().execute();
	}
	
	private void initMap(double Latitude, double Longitude)
	{
		mapView = (MapView)findViewById(R.id.mapView);
		// Uses MAPNIK tiles with built-in and pinch zoom, at zoom level 15 centred on the
		// business.
		mapView.setTileSource(TileSourceFactory.MAPNIK);
        mapView.setClickable(true);
        mapView.setBuiltInZoomControls(true);
        mapView.setMultiTouchControls(true);
        // mapController is assigned only here and placeMarker uses it, so initMap must run before
        // placeMarker.
        mapController = mapView.getController();
        mapController.setZoom(15);
        GeoPoint pt = new GeoPoint(Latitude, Longitude);
        mapController.setCenter(pt);
	}
	
	private void placeMarker(double Latitude, double Longitude, String Title, String Description)
	{
		GeoPoint pt = new GeoPoint(Latitude, Longitude);
		ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
        items.add(new OverlayItem(Title, Description, pt));
        // A tap returns true to mark the event as handled. A long press shows the same toast but
        // returns false, leaving the event to other listeners.
        mMyLocationOverlay = new ItemizedIconOverlay<OverlayItem>(items, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                @Override public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                        Toast.makeText(activityContext, "Item '" + item.getTitle(), Toast.LENGTH_LONG).show();
                        return true;
                }
                @Override public boolean onItemLongPress(final int index, final OverlayItem item) {
                        Toast.makeText(activityContext, "Item '" + item.getTitle(), Toast.LENGTH_LONG).show();
                        return false;
                }
        }, mResourceProxy);
        mapController.setCenter(pt);
        // Overlays are appended, so each call adds another marker layer. invalidate then redraws
        // the map.
        mapView.getOverlays().add(mMyLocationOverlay);
        mapView.invalidate();
	}
	
	protected void setVideoURL(String YouTubeVideoURL)
	{
		// videoURL and myYouTubePlayerFragment are inherited fields. initialize is given this
		// activity as its callback.
		videoURL = YouTubeVideoURL;
		myYouTubePlayerFragment = (YouTubePlayerFragment) getFragmentManager()
        		.findFragmentById(R.id.youtubeplayerfragment);
        
		myYouTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY", this);
	}
	
	private String fetchData()
	{
		boolean IsLoadedFromInternet = true;
		StringBuilder sb = new StringBuilder();
		// One cache row per business: for example, BusinessID 42 gives the key "business42".
		final String CATEGORY = "business" + String.valueOf(BusinessID);
				
		StringBuilder urlString = new StringBuilder();
		urlString.append(Utility.baseURL+"services/General.asmx/GetBusiness?LanguageID="+Utility.languageID+"&BusinessID="+BusinessID+"&ver=1");
		
		Log.d("url", "::"+urlString.toString());
		// Unlike the advert fetch, no connection is attempted while offline, and the cached copy
		// is read directly.
		if (this.isOnline())
		{
			try {
	            URL url = new URL(urlString.toString());
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	            conn.setRequestMethod("GET");
	            conn.connect();
	            int status = conn.getResponseCode();
	
	            switch (status) {
	            // Only 200 and 201 responses are read and cached. Any other status falls back to
	            // the cache.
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
			
		}
		else
		{
			IsLoadedFromInternet = false;
		}
		
		// updates local cache per Business
		if (IsLoadedFromInternet)
		{
			LocalCache ds = new LocalCache(activityContext);		
			ds.open(); 
			
			// The row is inserted only when the update changed no rows, so the fresh response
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
			// Returns null when this business was never cached. In that case sb keeps any partial
			// read, and that is what onPostExecute receives.
			CacheItem i = ds.getRecordByCategory(CATEGORY);
			if (i!=null)
			{
				sb = new StringBuilder();
				sb.append(i.json);
			}
			ds.close();
		}
		
		return sb.toString();
	}
	
	private class SearchAsync extends AsyncTask<String, Void, String> 
	{
		/**
		 * Stays null unless the result parses as a JSON object. That decides between filling the
		 * screen and closing it.
		 */
		private Business x = null;
		private ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
                super.onPreExecute();
                // An indeterminate dialog covers the load. It is dismissed at the end of
                // onPostExecute in both branches.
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
				// x is created before the fields are read. A missing key further down throws after
				// x exists and leaves a Business with only the earlier fields set.
				x = new Business();
				
				x.ID = jObj.getLong("ID");
		    	// Keys are the service's generic columns: for example, sData01 is the logo file,
		    	// sData02 the name, dData01 and dData02 the coordinates, and bData03 chooses the
		    	// video over the cover image.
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
		    	
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
	    	if (x!=null)
	    	{
			    	// Ratings arrives as a string and is parsed here: for example, "3.5" gives 3.5
			    	// stars. A value of 0 hides the bar further down.
			    	float ratings = Float.valueOf(x.Ratings);
		    	
			    	LinearLayout llyoutubeVideo = (LinearLayout)findViewById(R.id.llyoutubeVideo);
			    	TextView tvBusinessName = (TextView)findViewById(R.id.tvBusinessName);
					TextView tvBusinessAddress = (TextView)findViewById(R.id.tvBusinessAddress);
					TextView tvBusinessContactNo = (TextView)findViewById(R.id.tvBusinessContactNo);
					TextView tvBusinessWebsite = (TextView)findViewById(R.id.tvBusinessWebsite);
					TextView tvBusinessEmail = (TextView)findViewById(R.id.tvBusinessEmail);
					TextView tvBusinessDescription = (TextView)findViewById(R.id.tvBusinessDescription);
					ImageView imgBusinessLogo = (ImageView)findViewById(R.id.imgBusinessLogo);
					ImageView imgBusinessCover = (ImageView)findViewById(R.id.imgBusinessCover);
					RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		
					// The bar only displays the rating. It takes no focus, and its touch listener
					// consumes every touch so the user cannot change it.
					ratingBar.setFocusable(false);
					ratingBar.setOnTouchListener(new View.OnTouchListener() {
					    @Override
					    public boolean onTouch(View v, MotionEvent event) {
					        return true;
					    }
					});
					
					tvBusinessName.setText(x.BusinessName);
					tvBusinessAddress.setText(x.Address);
					tvBusinessContactNo.setText(x.ContactNo);
					tvBusinessDescription.setText(x.BusinessDescription);
						tvBusinessWebsite.setText(x.BusinessURL);
					tvBusinessEmail.setText(x.BusinessEmail);
					
					tvBusinessWebsite.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) {
							String url = x.BusinessURL;
							
							if (!url.startsWith("https://") && !url.startsWith("http://")){
							    url = "http://" + url;
							}
							
							Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(openUrlIntent);
							
						}
					});
					
					if (ratings==0)
					{
						 ratingBar.setVisibility(View.GONE);
					}
					else
					{
					     ratingBar.setRating(ratings);
					}
		
					// Image URLs are the service base, then "Resources/Images/", then the stored
					// file name. The logo uses the rounded options.
					imageLoader.displayImage(Utility.baseURL+"Resources/Images/"+x.BusinessLogo, imgBusinessLogo, optionsDP, animateFirstListener);
					// Exactly one of the cover image and the video panel is shown.
					if (x.BusinessUseCoverVideo)
					{
						setVideoURL(x.BusinessCoverVideoURL);
						imgBusinessCover.setVisibility(View.GONE);
						llyoutubeVideo.setVisibility(View.VISIBLE);
					}
					else
					{
						imageLoader.displayImage(Utility.baseURL+"Resources/Images/"+x.BusinessCover, imgBusinessCover, options, animateFirstListener);
						imgBusinessCover.setVisibility(View.VISIBLE);
						llyoutubeVideo.setVisibility(View.GONE);
					}
					
					// The map is set up only when both coordinates are set. A 0 means no position,
					// while negative values are south or west of zero and are mapped.
					if ((x.Latitude != 0) && (x.Longitude != 0))
					{
						initMap(x.Latitude, x.Longitude);
						placeMarker(x.Latitude, x.Longitude, x.BusinessName + " "  + x.Address, x.Address);
					}		
					
					// The share text is an HTML anchor that links BusinessURL with the business
					// name. It is sent as plain text, with the name as the subject.
					ImageView imgShare = (ImageView)findViewById(R.id.imgShare);
					imgShare.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
							sharingIntent.setType("text/plain");
							sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, x.BusinessName);
							sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "<a href='"+x.BusinessURL+"'>"+x.BusinessName+"</a>");
							startActivity(Intent.createChooser(sharingIntent, "Share using"));
						} 
					
					 }); 
	    	}
	    	else
	    	{
	    		// Reached only when the result was not a JSON object, and the screen then closes.
	    		Toast.makeText(activityContext, "Cannot load Details", Toast.LENGTH_SHORT).show();
	    		finish();
	    	}
			
			progressDialog.dismiss();
		}

    }
	
	/**
	 * Fades each image in over 500 ms the first time its URI is displayed. Later displays of the
	 * same URI, from any instance of this class, appear without the animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the record lasts for the life of the process and grows by one entry per
		 * distinct URI. The synchronized wrapper locks each contains and add call on its own.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap is neither animated nor recorded.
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
