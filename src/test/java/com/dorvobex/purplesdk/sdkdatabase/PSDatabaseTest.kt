/*
 * Checks, on an in-memory Room database, that deleting a connection row by raw SQL also removes
 * the EPG rows that carry its id. This shows the removal comes from the schema rather than from
 * any DAO.
 */
package com.dorvobex.purplesdk.sdkdatabase

import androidx.room.Room
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PSDatabaseTest {
    @Test
    fun deletingAConnectionRemovesItsEpgRows() {
        val database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), PSDatabase::class.java)
            .allowMainThreadQueries()
            .build()
        val db = database.openHelper.writableDatabase
        // Every non-null column gets a value; only uid, type and the login and playlist types
        // vary.
        db.execSQL(
            "INSERT INTO ConnectionInfoModel (uid, type, online, expireDate, lastLogin, isDefaultLoginProfile, isMainProfile, isSubProfile, parentProfileId, isDefaultSubLoginProfile, lastSubProfileLogin, isDeletedFromServer, loginType, playlistType) VALUES (?, ?, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ?, ?)",
            arrayOf<Any>(7L, "PORTAL", "XSTREAM", "XSTREAM")
        )
        db.execSQL(
            "INSERT INTO EPGModel (connectionId, epg_channel_id, programme_title, start_time, end_time) VALUES (?, ?, ?, ?, ?)",
            arrayOf<Any>(7L, "news.1", "Morning News", 1000L, 2000L)
        )

        db.execSQL("DELETE FROM ConnectionInfoModel WHERE uid = ?", arrayOf<Any>(7L))

        // The EPG row inserted for connection 7 must be gone.
        db.query("SELECT COUNT(*) FROM EPGModel").use { cursor ->
            cursor.moveToFirst()
            assertEquals(0, cursor.getInt(0))
        }
        database.close()
    }
}
