/*
 * Public-field holder for one ad notification; it has no logic.
 */
package com.business.util;

public class AdNotification {
	public boolean IsActive;
	public String AdNotificationText;
	public long TimeInSeconds;
	public long ID;
}
