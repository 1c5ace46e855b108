/*
 * One cache table row: its id, category and stored JSON text.
 */
package com.business.updatev1;

public class CacheItem {
	public int id;
	public String category;
	public String json;
	
}
