/*
 * Defines the Room write statements for live channels and EPG data. Three insertion adapters map
 * an entity's properties onto the numbered placeholders of an INSERT OR REPLACE. Three shared
 * statements delete or update rows by connectionId. In each adapter, the column list in
 * createQuery and the bind calls must keep the same order, because placeholder n receives the nth
 * column. The shared statements hold only SQL: callers acquire one, bind its arguments in
 * placeholder order, execute it and release it.
 */
package io.nn.neun

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel

/** Inserts or replaces a channel; a uid of 0 lets SQLite assign a new one. */
class LiveChannelInsertAdapter(database: RoomDatabase) : EntityInsertionAdapter<LiveChannelModel>(database) {
    /**
     * With OR REPLACE, a nonzero uid that is already stored makes SQLite delete the old row and
     * insert this one, so the row is replaced rather than merged. The list has 29 columns, and the
     * VALUES list has 29 placeholders to match.
     */
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `LiveChannelModel` (`uid`,`connectionId`,`num`,`channel_count_per_group`,`default_category_index`,`countryCode`,`category_id`,`category_name`,`name`,`stream_type`,`stream_id`,`stream_icon`,`epg_channel_id`,`userAgent`,`added`,`custom_sid`,`direct_source`,`tv_archive`,`tv_archive_id`,`tv_archive_duration`,`is_adult`,`parental_control`,`favourite`,`set_as_default`,`hidden`,`archive`,`channel_archive`,`linkM3u8`,`linkTS`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    /**
     * uid goes in as it is at index 1, because the 0 case is handled in SQL by nullif. Indexes 4
     * and 5 widen Int counts to Long. Indexes 21 to 27 are the flag columns, all written through
     * bindFlag.
     */
    override fun bind(statement: SupportSQLiteStatement, entity: LiveChannelModel) {
        statement.bindLong(1, entity.uid)
        statement.bindLong(2, entity.connectionId)
        statement.bindLong(3, entity.num)
        statement.bindLong(4, entity.channel_count_per_group.toLong())
        statement.bindLong(5, entity.default_category_index.toLong())
        statement.bindText(6, entity.countryCode)
        statement.bindText(7, entity.category_id)
        statement.bindText(8, entity.category_name)
        statement.bindText(9, entity.name)
        statement.bindText(10, entity.stream_type)
        statement.bindText(11, entity.stream_id)
        statement.bindText(12, entity.stream_icon)
        statement.bindText(13, entity.epg_channel_id)
        statement.bindText(14, entity.userAgent)
        statement.bindText(15, entity.added)
        statement.bindText(16, entity.custom_sid)
        statement.bindText(17, entity.direct_source)
        statement.bindText(18, entity.tv_archive)
        statement.bindText(19, entity.tv_archive_id)
        statement.bindText(20, entity.tv_archive_duration)
        statement.bindFlag(21, entity.is_adult)
        statement.bindFlag(22, entity.parental_control)
        statement.bindFlag(23, entity.favourite)
        statement.bindFlag(24, entity.set_as_default)
        statement.bindFlag(25, entity.hidden)
        statement.bindFlag(26, entity.archive)
        statement.bindFlag(27, entity.channel_archive)
        statement.bindText(28, entity.linkM3u8)
        statement.bindText(29, entity.linkTS)
    }
}

/**
 * Inserts or replaces one programme of an EPG channel. As in LiveChannelInsertAdapter, a uid of 0
 * lets SQLite choose the key.
 */
class EpgInsertAdapter(database: RoomDatabase) : EntityInsertionAdapter<EPGModel>(database) {
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `EPGModel` (`uid`,`connectionId`,`epg_channel_id`,`programme_title`,`start_time`,`end_time`) VALUES (nullif(?, 0),?,?,?,?,?)"

    /**
     * start_time and end_time are bound as Long at 5 and 6, so the createQuery order of start then
     * end must be kept.
     */
    override fun bind(statement: SupportSQLiteStatement, entity: EPGModel) {
        statement.bindLong(1, entity.uid)
        statement.bindLong(2, entity.connectionId)
        statement.bindText(3, entity.epg_channel_id)
        statement.bindText(4, entity.programme_title)
        statement.bindLong(5, entity.start_time)
        statement.bindLong(6, entity.end_time)
    }
}

/**
 * Inserts or replaces one programme together with its date and description. Its column order
 * differs from EPGModel's: here the times come before the title.
 */
class EpgDescriptionInsertAdapter(database: RoomDatabase) : EntityInsertionAdapter<EPGModelDescription>(database) {
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `EPGModelDescription` (`uid`,`connectionId`,`epg_channel_id`,`programme_date`,`start_time`,`end_time`,`programme_title`,`programme_desc`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

    /**
     * Binding follows this adapter's own column list, not EPGModel's, so the title goes at 7 and
     * the description at 8.
     */
    override fun bind(statement: SupportSQLiteStatement, entity: EPGModelDescription) {
        statement.bindLong(1, entity.uid)
        statement.bindLong(2, entity.connectionId)
        statement.bindText(3, entity.epg_channel_id)
        statement.bindText(4, entity.programme_date)
        statement.bindLong(5, entity.start_time)
        statement.bindLong(6, entity.end_time)
        statement.bindText(7, entity.programme_title)
        statement.bindText(8, entity.programme_desc)
    }
}

/** Removes every channel of one connection. */
class DeleteChannelStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
    /**
     * The connectionId is bound at 1. When the connection has no channels, the delete removes
     * nothing and raises no error.
     */
    override fun createQuery(): String = "DELETE FROM LiveChannelModel WHERE connectionId = ?"
}

/** Sets the hidden flag of every channel in one category of a connection. */
class UpdateCategoryStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
    /**
     * Placeholders in order are the hidden value, then connectionId, then category_id. Rows of
     * other connections that share the category_id are left untouched.
     */
    override fun createQuery(): String = "UPDATE LiveChannelModel SET hidden = ? WHERE connectionId = ? AND category_id = ?"
}

/** Removes the EPG programmes of one connection. */
class UpdateEpgStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
    /**
     * Only EPGModel rows are removed; the connection's EPGModelDescription rows remain.
     */
    override fun createQuery(): String = "DELETE FROM EPGModel WHERE connectionId = ?"
}
