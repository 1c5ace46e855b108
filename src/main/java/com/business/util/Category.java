/*
 * Public-field holder for one category record; it holds no logic.
 */
package com.business.util;

public class Category {
	public long ID;
	public long OrderIndex;
	public String CategoryName;
	public String CategoryDescription;
	public String CategoryImage;
	public boolean HasSubCategories;
	public boolean Recommended;
	
}
