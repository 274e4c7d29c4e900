/*
 * Checks LiveChannelDao queries directly against an in-memory PSDatabase, without the SDK or Koin.
 * A connection with uid 7 is stored, and two channels are saved for it with only News marked
 * favourite. One EPG row matching News's epg_channel_id is inserted through LiveChannelDaoImpl's
 * insertionAdapterOfEpg. The assertions then read counts, favourites with their EPG, and the
 * favourite names ChannelNameRepository gives for the same database.
 */
package io.nn.neun

import androidx.room.Room
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LiveChannelDaoImplTest {
    @Test
    fun savedChannelsAreCountedAndFavouritesCarryTheirEpg() = runBlocking {
        // Robolectric runs the test on the main thread, where Room refuses queries unless
        // allowMainThreadQueries is set.
        val database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), PSDatabase::class.java)
            .allowMainThreadQueries()
            .build()
        database.connectionInfoDao().insertConnection(ConnectionInfoModel(uid = 7))
        val dao = database.liveChannelDao()
        dao.saveAllChannels(
            listOf(
                LiveChannelModel(connectionId = 7, num = 1, name = "News", epg_channel_id = "news.1", tv_archive = "1", favourite = true),
                LiveChannelModel(connectionId = 7, num = 2, name = "Sport", epg_channel_id = "sport.1", tv_archive = "0"),
            )
        )
        (database.liveChannelDao() as LiveChannelDaoImpl).insertionAdapterOfEpg.insert(EPGModel(connectionId = 7, epg_channel_id = "news.1", programme_title = "Morning", start_time = 1, end_time = 2))

        // "%" is the LIKE pattern matching any name; with both flags false, both saved channels
        // are counted.
        assertEquals(2L, dao.countChannels(7, "%", false, false))
        // Setting the last flag narrows the count to 1. News is both the only favourite and the
        // only channel with tv_archive "1".
        assertEquals(1L, dao.countChannels(7, "%", false, true))
        val favourites = dao.getFavouriteChannels(7, "%", "DEFAULT", false)
        assertEquals(listOf("News"), favourites.map { it.liveChannelModel?.name })
        // The favourite's epg_list holds the single row whose epg_channel_id is news.1.
        assertEquals(listOf("Morning"), favourites.single().epg_list?.map { it.programme_title })
        assertEquals(listOf("News"), ChannelNameRepository(database).getFavouriteNames(7, PSStreamType.LIVE, false))
        database.close()
    }
}
