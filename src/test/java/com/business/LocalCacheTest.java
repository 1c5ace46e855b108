/*
 * Exercises LocalCache directly against the app's SQLite file business.db: creating, reading by id
 * and by category, updating by id or by category, deleting, and what comes back for refused or
 * missing records. Each test opens the cache before use and closes it at the end.
 */
package com.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.business.updatev1.CacheItem;
import com.business.updatev1.LocalCache;

import org.junit.Test;

public class LocalCacheTest extends AppTestBase {

	@Test
	public void createReadUpdateAndDeleteRecordsInBusinessDb() {
		LocalCache cache = new LocalCache(app());
		cache.open();

		CacheItem jobs = cache.createRecord("jobs", "[1]");
		CacheItem events = cache.createRecord("events", "[2]");
		assertTrue(app().getDatabasePath("business.db").exists());
		assertEquals("[1]", cache.getRecordById(jobs.id).json);
		assertEquals(events.id, cache.getRecordByCategory("events").id);

		// Updates return the number of rows changed: 1 here, 0 for a category with no record.
		assertEquals(1, cache.updateRecord(jobs.id, "job1", "{}"));
		assertEquals("job1", cache.getRecordById(jobs.id).category);
		assertEquals(1, cache.updateRecordByCategory("events", "[3]"));
		assertEquals("[3]", cache.getRecordByCategory("events").json);
		assertEquals(0, cache.updateRecordByCategory("adverts", "[]"));

		cache.deleteRecord(jobs.id);
		// A deleted id still returns a CacheItem, with null json, rather than null.
		assertNull(cache.getRecordById(jobs.id).json);
		assertEquals(1, cache.getAllRecords().size());
		cache.deleteRecordsAll();
		assertEquals(0, cache.getAllRecords().size());
		cache.close();
	}

	@Test
	public void nullJsonIsRefusedAndMissesGiveABlankRecord() {
		LocalCache cache = new LocalCache(app());
		cache.open();

		// Null JSON is not stored: the returned item keeps id 0 and no jobs record exists
		// afterwards.
		CacheItem refused = cache.createRecord("jobs", null);

		assertEquals(0, refused.id);
		assertNull(cache.getRecordByCategory("jobs").category);
		// A missing id likewise gives a blank item with id 0.
		assertEquals(0, cache.getRecordById(42).id);
		cache.close();
	}
}
