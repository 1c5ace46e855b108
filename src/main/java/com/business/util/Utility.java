/*
 * Static helpers shared by screens: a mutable language setting, a base address, two dialog
 * builders, and calls that register or unregister the app for C2DM push messages by starting the
 * system service with intents. openAlertDialog reads languageID when the dialog is built to pick
 * its string resources. Its search button starts BusinessSearchActivity with the typed text in the
 * "Search" extra.
 */
package com.business.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.business.BusinessSearchActivity;
import com.business.R;

public class Utility {
	
	/**
	 * Mutable and shared by every caller. In openAlertDialog, 1 selects the plain string resources
	 * and 2 selects the _ar ones.
	 */
	public static long languageID = 1;
	
	/**
	 * Mutable static, so reassigning it changes the value for every later reader.
	 */
	public static String baseURL = "http://admin.directory.example/";
	
	/**
	 * Builds and shows the dialog at once. A null listener on the button still dismisses the
	 * dialog when it is tapped.
	 */
	public static void openMessageDialog(Activity activityContext, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton("OK", null);
        AlertDialog alert = builder.create();
        alert.show();
	}
	/**
	 * Returns the dialog without showing it, so the caller must call show(). activityContext must
	 * be an Activity, because the search handler casts it to start the next screen. A languageID
	 * other than 1 or 2 gives a dialog with no title and no buttons.
	 */
	public static AlertDialog openAlertDialog(final Context activityContext) {
		

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activityContext);
        LayoutInflater inflater = (LayoutInflater)activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        alertDialogBuilder.setView(inflater.inflate(R.layout.dialog_search, null));
        
        if (languageID == 1){
        	alertDialogBuilder.setTitle(activityContext.getString(R.string.search));
            alertDialogBuilder.setPositiveButton(activityContext.getString(R.string.search), new DialogInterface.OnClickListener() { 
    	    	 public void onClick(DialogInterface dialog, int id) { 
    	    		 
    	    		 AlertDialog alertDialog = (AlertDialog)dialog;  
    	    		 // The search field is found in the view the dialog is actually showing, which
    	    		 // is the one set at the end of this method.
    	    		 EditText etSearch = (EditText) alertDialog.findViewById(R.id.etSearch);    	    		   		
    	    		 String search = etSearch.getText().toString();
    	    		 Intent i = new Intent(activityContext, BusinessSearchActivity.class);			
    	             i.putExtra("Search", search);
    	             ((Activity) activityContext).startActivity(i);
    	    		 
    	         } 
    	    	}); 
            
    	    // The empty handler does nothing more; the dialog still closes when the button is
    	    // tapped.
    	    alertDialogBuilder.setNegativeButton(activityContext.getString(R.string.cancel), new DialogInterface.OnClickListener() { 
   	    	 public void onClick(DialogInterface dialog, int id) { 
   	    		 
   	         } 
   	    	}); 

        }
        else if (languageID == 2){
        	alertDialogBuilder.setTitle(activityContext.getString(R.string.search_ar));
            alertDialogBuilder.setPositiveButton(activityContext.getString(R.string.search_ar), new DialogInterface.OnClickListener() { 
    	    	 public void onClick(DialogInterface dialog, int id) { 
    	    		 
    	    		 AlertDialog alertDialog = (AlertDialog)dialog;  
    	    		 EditText etSearch = (EditText) alertDialog.findViewById(R.id.etSearch);    	    		   		
    	    		 String search = etSearch.getText().toString();
    	    		 Intent i = new Intent(activityContext, BusinessSearchActivity.class);			
    	             i.putExtra("Search", search);
    	             ((Activity) activityContext).startActivity(i);
    	    		 
    	         } 
    	    	}); 
            
    	    // The empty handler does nothing more; the dialog still closes when the button is
    	    // tapped.
    	    alertDialogBuilder.setNegativeButton(activityContext.getString(R.string.cancel_ar), new DialogInterface.OnClickListener() { 
   	    	 public void onClick(DialogInterface dialog, int id) { 
   	    		 
   	         } 
   	    	}); 
        	
        }

	    View dialogView = inflater.inflate(R.layout.dialog_search, null);

	    // This later setView replaces the view set earlier, so the dialog shows this fresh
	    // instance of the layout.
	    alertDialogBuilder.setView(dialogView); 
	    	    
	    AlertDialog alertDialog = alertDialogBuilder.create();
	    
	    return alertDialog;
       
	}


	/**
	 * Asks the C2DM service to register this app. The "app" extra is a PendingIntent the service
	 * uses to identify the calling package. The result comes back later as a broadcast, not as a
	 * return value.
	 */
	public static void registerGCMService(Context appContext) {
		Intent registrationIntent = new Intent(
				"com.google.android.c2dm.intent.REGISTER");
		registrationIntent.setPackage("com.google.android.gsf");
		registrationIntent.putExtra(
				"app",
				PendingIntent.getBroadcast(appContext, 0, new Intent(), 0)); 
		registrationIntent.putExtra("sender", "YOUR_GCM_SENDER_ID"); // project id from
														// google api project
		appContext.startService(registrationIntent);
	}
	
	/**
	 * Sends the matching unregister request, again identifying the app through the PendingIntent
	 * in the "app" extra.
	 */
	public static void unregisterGCMService(Context appContext) {
		Intent unregIntent = new Intent(
				"com.google.android.c2dm.intent.UNREGISTER");
		unregIntent.putExtra(
				"app",
				PendingIntent.getBroadcast(appContext, 0, new Intent(), 0));
		appContext.startService(unregIntent);
	}
}
