/*
 * Checks that ScanStore stores one record with every field set and one with its nullable fields
 * null, then returns both with the newest first.
 */
package com.daldenix.sgdetector.data

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScanStoreTest {
    @Test
    fun keepsEveryFieldAndListsNewestFirst() {
        val store = ScanStore.get(RuntimeEnvironment.getApplication())
        val old = ScanRecord(0, 1_000, byteArrayOf(1, 2), true, true, "Frame X", 0.9, "Camera seen.", "https://x.test")
        val new = ScanRecord(0, 2_000, null, false, false, null, 0.25, "Nothing.", null)
        store.insert(old)
        store.insert(new)
        // The store returned by get may already hold rows from other tests, so only these two
        // timestamps are kept.
        val all = store.all().filter { it.timestamp == 1_000L || it.timestamp == 2_000L }
        assertEquals(listOf(new.asResult, old.asResult), all.map { it.asResult })
        // ByteArray equality goes by identity, so image bytes are checked apart from the results,
        // with assertArrayEquals.
        assertEquals(null, all[0].imageData)
        assertArrayEquals(old.imageData, all[1].imageData)
    }
}
