/*
 * Public-field holder for one business listing, read and written directly, with no logic or
 * validation.
 */
package com.business.util;

public class Business {
	public long ID;
	public long CategoryID;
	public long OrderIndex;
	public String BusinessName;	
	public String BusinessLogo;
	public String BusinessDescription;
	public String BusinessInfo;				
	public String BusinessURL;
	public String BusinessCover;
	public String BusinessCoverVideoURL;
	public boolean BusinessUseCoverVideo;
	public String Address;
	public String BusinessEmail;
	public String ContactNo;
	public String BackgroundColor;
	public double Latitude;
	public double Longitude;
	public boolean Recommended;
	/**
	 * Held as text, not as a number.
	 */
	public String Ratings;
	
}
