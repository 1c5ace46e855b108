/*
 * Public-field holder for one event record; it has no logic.
 */
package com.business.util;

public class Event {
	public long ID;
	public String EventName;
	public String EventDescription;
	public String EventDateTime;
	public String FacebookEventID;
	public boolean IsPremium;
	
}
