/*
 * Stores JSON strings in a local SQLite table, one row per category, through
 * LocalCacheSQLiteHelper. The database handle exists only after open(), and every other method
 * uses it, so open() must come first and close() last. Each read runs a query, moves to the first
 * row and builds a CacheItem with cursorToRecord. When no row matches, callers get an empty item
 * rather than null. Lookups by category use bound arguments, while lookups by id build their where
 * clause by joining strings.
 */
package com.business.updatev1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

     public class LocalCache {
		 
		          // Database fields
		          private SQLiteDatabase database;
		          private LocalCacheSQLiteHelper dbHelper;
		          /**
		           * The order matters: cursorToRecord reads these columns by position, 0 for id, 1
		           * for category and 2 for JSON.
		           */
		          private String[] allColumns = { LocalCacheSQLiteHelper.ID, 
		        	                        LocalCacheSQLiteHelper.CATEGORY,
		        	                        LocalCacheSQLiteHelper.JSON_DATA};
		          
		          
		          public LocalCache(Context context){
		             dbHelper = new LocalCacheSQLiteHelper(context);
		          }
		          
		          /**
		           * On first use the helper creates the table, or drops and rebuilds it when
		           * DB_VER has changed.
		           */
		          public void open() throws SQLException {
		              database = dbHelper.getWritableDatabase();
		          }
		          
		          /**
		           * Closes the helper's database; the field still points at it, so call open()
		           * again before any further calls.
		           */
		          public void close() {
		              dbHelper.close();
		          }
		          
		          /**
		           * The id is the primary key, so at most one row matches. If none does, the
		           * result has id 0 and null category and JSON.
		           */
		          public CacheItem getRecordById(int id){
		        	  Cursor cursor = database.query(
		        	                  LocalCacheSQLiteHelper.DATA_TABLE, 
		        	                  allColumns,
		        	                  LocalCacheSQLiteHelper.ID + " = '" + id + "'",
		        	                  null, null, null, null);
		        	  
		              cursor.moveToFirst();
		              
		              CacheItem record = cursorToRecord(cursor);
		              
		              cursor.close();
		              
		              return record;
		          }
		          
		          /**
		           * Reads whichever row the cursor is on, so callers must move the cursor first.
		           */
		          private CacheItem cursorToRecord(Cursor cursor) {
		        	  
		        	  CacheItem record = new CacheItem();
		        	  
		        	  // An empty result skips the reads, which would fail on a cursor with no row,
		        	  // and leaves the default field values.
		        	  if (cursor.getCount() > 0) {
		        	    try{
		        	      record.id = cursor.getInt(0);
		        	      record.category = cursor.getString(1);
		        	      record.json = cursor.getString(2);
		        	    }catch(Exception ex){
		        	      // A failed read is only printed; the item keeps any fields already set,
		        	      // for example an id with a null category.
		        	      ex.printStackTrace();
		        	    }
		        	  }
		        	  
		        	  return record;
		          }
		          
		          /**
		           * Inserts a row and reads it back, so the result carries the id SQLite assigned.
		           */
		          public CacheItem createRecord(String category, String json) {
		  	        ContentValues values = new ContentValues();
		  	        values.put(LocalCacheSQLiteHelper.CATEGORY, category);
		  	        values.put(LocalCacheSQLiteHelper.JSON_DATA, json);
		  	        
		  	    	// insert returns -1 on error. Both columns are NOT NULL, so a null category or
		  	    	// JSON gives -1, and the query below then finds no row and returns an empty
		  	    	// item.
		  	    	long insertId = database.insert(LocalCacheSQLiteHelper.DATA_TABLE, null,
		  	            values);
		  	        
		  	    	Cursor cursor = database.query(LocalCacheSQLiteHelper.DATA_TABLE,
		  	        allColumns, LocalCacheSQLiteHelper.ID + " = " + insertId, null,
		  	        null, null, null);
		  	    	
		  	        cursor.moveToFirst();
		  	        
		  	        CacheItem newRecord = cursorToRecord(cursor);
		  	        
		  	        cursor.close();
		  	        
		  	        return newRecord;
		  	      }
		          
		          /**
		           * Replaces both category and JSON of the row with this id and returns how many
		           * rows changed: 1, or 0 when the id is unknown. It never inserts.
		           */
		          public int updateRecord(int id, String category, String json){
		        	  ContentValues values = new ContentValues();
		        	  values.put(LocalCacheSQLiteHelper.CATEGORY, category);
		        	  values.put(LocalCacheSQLiteHelper.JSON_DATA, json);
		        	  
		        	  int noOfRowsAffected = database.update(LocalCacheSQLiteHelper.DATA_TABLE, 
		                                                    values, 
		                                                    LocalCacheSQLiteHelper.ID + "='" + id + "'",
		                                                    null);
		              
		              return noOfRowsAffected;
		          }

		          /**
		           * Autoincrement ids start at 1, so this condition matches every row inserted
		           * through createRecord.
		           */
		          public void deleteRecordsAll(){
		        	  database.delete(LocalCacheSQLiteHelper.DATA_TABLE, 
		                              LocalCacheSQLiteHelper.ID + " > '0'", 
		                              null);
		          }
		          /**
		           * Deleting an id that does not exist changes nothing and reports nothing.
		           */
		          public void deleteRecord(int id) {
		              
		              database.delete(LocalCacheSQLiteHelper.DATA_TABLE, 
		                              LocalCacheSQLiteHelper.ID + " = '" + id + "'", 
		                              null);
		          }
		          
		          /**
		           * Returns every row in the order the query yields, since no ordering is given.
		           * An empty table gives an empty list.
		           */
		          public ArrayList<CacheItem> getAllRecords() {
		              ArrayList<CacheItem> sList = new ArrayList<CacheItem>();
		        	  
		              Cursor cursor = database.query(
		        	                  LocalCacheSQLiteHelper.DATA_TABLE, 
		        	                  allColumns, null, null, null, null, null);
		        	  
		              cursor.moveToFirst();
		              
		              // On an empty result moveToFirst leaves the cursor after the last row, so
		              // the loop body never runs.
		              while (!cursor.isAfterLast()) {
		                  CacheItem record = cursorToRecord(cursor);
		                  sList.add(record);
		                  cursor.moveToNext();
		              }
		              
		              cursor.close();
		              
		              return sList;
		          }
		          
		          /**
		           * Only the first matching row is returned. Without an ORDER BY, which row comes
		           * first is not fixed when several rows share a category.
		           */
		          public CacheItem getRecordByCategory(String category){
		        	  Cursor cursor = database.query(
		        	                  LocalCacheSQLiteHelper.DATA_TABLE, 
		        	                  allColumns,
		        	                  LocalCacheSQLiteHelper.CATEGORY + " = ?",
		        	                  new String[] { category }, null, null, null);
		        	  
		        	  cursor.moveToFirst();
		        	  
		        	  CacheItem newRecord = cursorToRecord(cursor);
		        	  
		        	  cursor.close();
		        	  
		        	  return newRecord;
		          }
		          
		          /**
		           * Changes only the JSON of every row with this category. The return value of 0
		           * means no such row exists, and nothing is inserted in that case, so callers
		           * must use createRecord for new categories.
		           */
		          public int updateRecordByCategory(String category, String json){
		        	  ContentValues values = new ContentValues();
		        	  values.put(LocalCacheSQLiteHelper.JSON_DATA, json);
		        	        	  
		        	  int noOfRowsAffected = database.update(LocalCacheSQLiteHelper.DATA_TABLE, 
		                                                    values, 
		                                                    LocalCacheSQLiteHelper.CATEGORY + "=?",
		                                                    new String[] { category });
		              
		              return noOfRowsAffected;
		          }
		          
		          
	}
