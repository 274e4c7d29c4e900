/*
 * Imports an XMLTV stream for the active connection in three stages. First it runs the DAO's EPG
 * update statement and deletes the connection's EPGModelDescription rows in one transaction. Then
 * it pull-parses the document, buffering descriptions and flushing them with their derived
 * EPGModel rows every 5000 programmes. Last, it records the total in a RefreshDataModel of type
 * EPG. Any exception is printed and reported as callback.onError through launchOnMain. Because the
 * first stage commits before parsing starts, a failure partway through leaves only the batches
 * already saved.
 */
package io.nn.neun

import android.util.Xml
import androidx.room.CoroutinesRoom
import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.RefreshDataModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import org.xmlpull.v1.XmlPullParser
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Callable

/**
 * Replaces the EPG of the current connection with the programmes of an XMLTV document: each
 * <programme start stop channel> with its <title> and <desc> becomes an EPGModel and an
 * EPGModelDescription row (times in epoch milliseconds), saved in batches of 5000.
 */
class EpgSyncTask(
    private val session: AppSession,
    private val xmltv: InputStream,
    private val callback: ErrorCallback
) {
    suspend fun run() {
        try {
            // uid is read once, so every row and the refresh record belong to the connection that
            // was active when run started.
            val uid = session.connectionManager.activeConnection.uid
            val dao = session.database.liveChannelDao() as LiveChannelDaoImpl
            // Passing true runs the Callable inside a transaction, so the update and the delete
            // commit or roll back together.
            CoroutinesRoom.execute(dao.database, true, Callable {
                val statement = dao.updateEpgStatement.acquire()
                statement.bindLong(1, uid)
                try {
                    statement.executeUpdateDelete()
                } finally {
                    dao.updateEpgStatement.release(statement)
                }
                // compileStatement gives a new statement on each run, and use closes it even if
                // the delete throws.
                dao.database.compileStatement("DELETE FROM EPGModelDescription WHERE connectionId = ?").use {
                    it.bindLong(1, uid)
                    it.executeUpdateDelete()
                }
            })

            val programmes = ArrayList<EPGModel>()
            val descriptions = ArrayList<EPGModelDescription>()
            var count = 0
            val parser = Xml.newPullParser()
            parser.setInput(xmltv, null)
            // The date is formatted in the device's time zone, while xmltvTime parses in UTC; for
            // example, 23:30 UTC on a device at UTC+2 falls on the next calendar day.
            val day = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            // Holds the latest <programme> row, so later title and desc tags fill in that row;
            // title and desc tags before the first programme are ignored.
            var programme: EPGModelDescription? = null
            loop@ while (true) {
                when (parser.next()) {
                    XmlPullParser.END_DOCUMENT -> break@loop
                    XmlPullParser.START_TAG -> when (parser.name) {
                        "programme" -> {
                            // A missing or malformed start makes xmltvTime throw, and the catch
                            // below then aborts the whole import.
                            val start = xmltvTime(parser.getAttributeValue(null, "start"))
                            programme = EPGModelDescription(
                                connectionId = uid,
                                epg_channel_id = parser.getAttributeValue(null, "channel"),
                                programme_date = day.format(Date(start)),
                                start_time = start,
                                end_time = xmltvTime(parser.getAttributeValue(null, "stop"))
                            )
                            // The row is added to the list at once and filled in later by its
                            // title and desc tags, which works because the list holds this same
                            // object.
                            descriptions.add(programme)
                        }
                        "title" -> programme?.programme_title = parser.nextText()
                        "desc" -> programme?.programme_desc = parser.nextText()
                    }
                    // Flushing only at a </programme> keeps each programme's title and desc in the
                    // same batch as its row; the end tag of the 5000th programme triggers the
                    // first save.
                    XmlPullParser.END_TAG -> if (parser.name == "programme" && descriptions.size >= 5000) {
                        count += save(dao, programmes, descriptions)
                        // save clears programmes itself; descriptions is cleared here, after save
                        // has returned its size.
                        descriptions.clear()
                    }
                }
            }
            // Saves what is left; for example, 12345 programmes give batches of 5000, 5000 and
            // 2345, and a count of 12345.
            count += save(dao, programmes, descriptions)

            val refreshModel = RefreshDataModel()
            refreshModel.connectionId = uid
            refreshModel.streamType = PSStreamType.EPG
            // The count is the number of programmes saved, which is 0 for a document that has
            // none.
            refreshModel.count = count
            session.database.refreshDataDao().insert(refreshModel)

            launchOnMain { callback.onSuccess() }
        } catch (e: Exception) {
            e.printStackTrace()
            launchOnMain { callback.onError("Failed to refresh the EPG") }
        }
    }

    private suspend fun save(dao: LiveChannelDaoImpl, programmes: ArrayList<EPGModel>, descriptions: ArrayList<EPGModelDescription>): Int {
        // Each description becomes an EPGModel with the same connection, channel, title and times
        // but without the description text, appended to programmes.
        descriptions.mapTo(programmes) {
            EPGModel(connectionId = it.connectionId, epg_channel_id = it.epg_channel_id, programme_title = it.programme_title, start_time = it.start_time, end_time = it.end_time)
        }
        // Both inserts share one transaction, so a batch is stored whole or not at all.
        CoroutinesRoom.execute(dao.database, true, Callable {
            dao.insertionAdapterOfEpg.insert(programmes)
            dao.insertionAdapterOfEpgDescription.insert(descriptions)
        })
        // programmes is emptied for the next batch; descriptions is left to the caller, so its
        // size can be returned first.
        programmes.clear()
        return descriptions.size
    }

    private companion object {
        /** XMLTV's "yyyyMMddHHmmss +hhmm"; without an offset the time is UTC. */
        fun xmltvTime(value: String?): Long {
            val text = value?.trim().orEmpty()
            // The length picks the pattern: a 20-character stamp such as "…120000 +0100" uses its
            // offset, so one hour is subtracted to get UTC, and a bare 14-digit stamp is read as
            // UTC.
            val format = if (text.length > 14) "yyyyMMddHHmmss Z" else "yyyyMMddHHmmss"
            // When the text has a Z offset, the parsed offset overrides the UTC zone.
            // parse(String) throws ParseException on text it can't read, and that exception
            // reaches the catch in run.
            return SimpleDateFormat(format, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(text)!!.time
        }
    }
}
