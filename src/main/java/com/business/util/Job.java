/*
 * Public-field holder for one job listing; it has no logic.
 */
package com.business.util;

public class Job {
	public long ID;
	public String JobTitle;
	public String JobDescription;
	public String Address;
	public String Email;
	public String ContactNo;

	
}
