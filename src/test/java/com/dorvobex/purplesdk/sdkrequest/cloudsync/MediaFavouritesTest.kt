/*
 * Checks that a media profile's cloud favourites and parental categories are copied into local
 * tables and into the favourite column of connection 1's live, VOD and series rows. setUp seeds
 * those rows, makes connection 1 current, signs in as the stub's family user and stores its token.
 * Each test then drives a PurpleSDK builder through answer, or polls the database with await. It
 * reads the tables back with raw SQL.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync

import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.cloudsync.mediamanagement.BulkFavouriteRequest
import com.dorvobex.purplesdk.sdkmodels.cloudsync.mediamanagement.MediaFavouriteModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdknums.PSContentType
import com.dorvobex.purplesdk.sdkrequest.requests.SdkTestEnvironment
import io.nn.neun.PSData
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner

/**
 * A profile's cloud favourites and parental controls, mirrored in the local tables and in the
 * favourite marks of the current connection's streams.
 */
@RunWith(RobolectricTestRunner::class)
class MediaFavouritesTest {
    private lateinit var env: SdkTestEnvironment

    @Before
    fun setUp() {
        env = SdkTestEnvironment()
        env.useCloud()
        // Makes uid 1 the current connection, matching the connectionId of every seeded row, so
        // that syncing the current connection touches these rows.
        KoinJavaComponent.get<PSData>(PSData::class.java).info = ConnectionInfoModel(uid = 1)
        runBlocking {
            env.database.liveChannelDao().saveAllChannels(listOf(live("1001", "News One"), live("1002", "Sports")))
            // VOD 2002 starts with a local favourite mark that p1's cloud list does not hold, so a
            // sync has to clear it.
            env.database.vodDao().insertAll(listOf(VodModel(connectionId = 1, stream_id = "2001", name = "The Long Chase"), VodModel(connectionId = 1, stream_id = "2002", name = "Other", favourite = true)))
            env.database.seriesDao().insertSeries(listOf(SeriesModel(connectionId = 1, series_id = "3001", name = "Harbour Town")))
        }
        // answer blocks until the login is answered, so the media token is stored before any test
        // body runs. json() throws if the login failed, because the payload then stays null.
        val login = env.answer { o ->
            PurpleSDK.loginMMUser().setUserName("family").setPassword("family123")
                .onSuccessResponse(o::success).onErrorResponse(o::failure).execute()
        }
        PurpleSDK.savePurpleMediaAccessToken(login.json().getString("token"))
    }

    @After
    fun tearDown() = env.close()

    private fun live(id: String, name: String) = LiveChannelModel(connectionId = 1, stream_id = id, name = name)

    /** The favourite mark of a stream of connection 1. */
    private fun marked(table: String, idColumn: String, id: String): Boolean =
        env.database.query("SELECT favourite FROM $table WHERE connectionId = ? AND $idColumn = ?", arrayOf<Any?>(1, id)).use {
            it.moveToFirst() && it.getInt(0) == 1
        }

    /**
     * The result of moveToFirst is ignored because a COUNT(*) query always yields exactly one row,
     * holding 0 when nothing matches.
     */
    private fun count(sql: String, vararg args: Any?): Int = env.database.query(sql, args).use { it.moveToFirst(); it.getInt(0) }

    /**
     * A null profileId is passed through unchanged, so the builder's own check decides that case.
     */
    private fun getAll(profileId: String?) = env.answer { o ->
        PurpleSDK.getAllFavToCloudMMUser().setRequiredParams(profileId, true)
            .onSuccessResponse(o::success).onErrorResponse(o::failure).execute()
    }

    /**
     * In the stub, profile p1 holds two favourites: live 1001 and VOD 2001. Listing them must
     * store both rows locally and set those two marks.
     */
    @Test
    fun listSyncsTheLocalTablesAndMarks() {
        val all = getAll("p1")
        assertEquals(15, all.code)
        assertEquals(2, (all.payload as List<*>).size)
        assertEquals(2, count("SELECT COUNT(*) FROM CloudMediaFavouriteModel WHERE profile_id = ?", "p1"))
        assertEquals(true, marked("LiveChannelModel", "stream_id", "1001"))
        assertEquals(true, marked("VodModel", "stream_id", "2001"))
        // A local mark the cloud does not hold is cleared.
        assertEquals(false, marked("VodModel", "stream_id", "2002"))

        // A null profile id fails with error code 6, the same code the builders' presence checks
        // give. The unknown profile p3 comes back with the stub's message.
        assertEquals(6, getAll(null).error!!.errorCode)
        assertEquals("Profile not found", getAll("p3").error!!.message)
    }

    /**
     * Adds live 1002 for p1 and expects its mark. It then deletes that favourite by the
     * favorite_id the add stored locally, and checks that the mark, the row and the extra list
     * entry are gone.
     */
    @Test
    fun addAndDeleteAFavourite() {
        val added = env.answer { o ->
            PurpleSDK.addFavToCloudMMUser().setRequiredParams("p1", PSContentType.LIVE_TV, "1002", "live/1002.ts", "Sports")
                .onSuccessResponse(o::success).onErrorResponse(o::failure).execute()
        }
        assertEquals(13, added.code)
        // The mark is polled rather than asserted straight after answer, so the test still holds
        // if the local write lands after the success callback.
        env.await { marked("LiveChannelModel", "stream_id", "1002") }
        // The favorite_id is read from the local row, which also proves that the add stored the
        // new favourite locally.
        val favoriteId = env.database.query("SELECT favorite_id FROM CloudMediaFavouriteModel WHERE content_id = ?", arrayOf<Any?>("1002"))
            .use { it.moveToFirst(); it.getString(0) }

        val deleted = env.answer { o ->
            PurpleSDK.deleteFavToCloudMMUser().setRequiredParams(favoriteId, PSContentType.LIVE_TV, "1002", false, "Sports")
                .onSuccessResponse(o::success).onErrorResponse(o::failure).execute()
        }
        assertEquals(14, deleted.code)
        assertEquals(favoriteId, JSONObject(deleted.payload as String).getString("favorite_id"))
        assertEquals(false, marked("LiveChannelModel", "stream_id", "1002"))
        assertEquals(0, count("SELECT COUNT(*) FROM CloudMediaFavouriteModel WHERE favorite_id = ?", favoriteId))
        // After the delete, p1 is back to the two favourites it held before the add.
        assertEquals(2, (getAll("p1").payload as List<*>).size)
    }

    @Test
    fun bulkAddAndBulkDelete() {
        // The show entry has an empty URL. It still has to mark series 3001, whose id column is
        // series_id rather than stream_id.
        val bulk = BulkFavouriteRequest("p2", arrayListOf(BulkFavouriteRequest.Favourite("movie", "2002", "movie/2002.mp4"), BulkFavouriteRequest.Favourite("show", "3001", "")))
        val added = env.answer { o ->
            PurpleSDK.addBulkFavToCloudMMUser().setRequiredParams(bulk).onSuccessResponse(o::success).onErrorResponse(o::failure).execute()
        }
        assertEquals(13, added.code)
        assertEquals(true, marked("SeriesModel", "series_id", "3001"))
        assertEquals(2, count("SELECT COUNT(*) FROM CloudMediaFavouriteModel WHERE profile_id = ?", "p2"))

        val ids = (getAll("p2").payload as List<*>).map { (it as MediaFavouriteModel).favorite_id!! }
        // Only the error callback is wired here, so answer cannot be used: its Outcome would never
        // become done on success.
        val failed = Outcome()
        PurpleSDK.deleteBulkFavToCloudMMUser().setRequiredParams(ids, "p2").onErrorResponse(failed::failure).execute()
        // A bulk delete reports only failures; the list shows it done.
        env.await { (getAll("p2").payload as List<*>).isEmpty() }
        assertEquals(null, failed.error)
    }

    /**
     * Adds category 30, named Horror, for p2 with both flags true, then lists p2's categories. The
     * local table must hold the added row and mirror the full list.
     */
    @Test
    fun parentalControls() {
        val added = env.answer { o ->
            PurpleSDK.addParentalControlCategoryToCloudMM()
                .setRequiredParams("p2", PSContentType.MOVIE, "", "", "30", "Horror", true, true)
                .onSuccessResponse(o::success).onErrorResponse(o::failure).execute()
        }
        assertEquals(22, added.code)
        // Both boolean arguments were true, so the stored row must have lock and hide both set to
        // 1.
        assertEquals(1, count("SELECT COUNT(*) FROM ParentalHiddenControlModel WHERE category_id = ? AND lock = 1 AND hide = 1", "30"))

        val all = env.answer { o ->
            PurpleSDK.getAllParentalControlCategoryToCloudMM().setRequiredParams("p2", true)
                .onSuccessResponse(o::success).onErrorResponse(o::failure).execute()
        }
        assertEquals(23, all.code)
        assertEquals(2, (all.payload as List<*>).size)
        // The local table ends with as many rows for p2 as the list returned.
        assertEquals(2, count("SELECT COUNT(*) FROM ParentalHiddenControlModel WHERE profile_id = ?", "p2"))
    }
}
