/*
 * Builds, drops, opens and checks a Room database of nineteen entity tables when the open helper
 * calls in. Each method gets the same SupportSQLiteDatabase and either runs SQL on it or reads its
 * table layout back. The only state shared between calls is the PSDatabase_Impl reference, through
 * which dropAllTables(), onCreate() and onOpen() reach registered callbacks after their own SQL.
 * onOpen() depends on its order: the connection is attached and foreign keys are on before any
 * open callback runs. onValidateSchema() rebuilds an expected TableInfo for each table and stops
 * at the first table that differs.
 */
package io.nn.neun;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.dorvobex.purplesdk.sdkdatabase.PSDatabase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

/**
 * Open-helper callback for PSDatabase_Impl. It creates the nineteen entity tables, drops them,
 * runs the database's registered create, drop and open callbacks, and checks that each table on
 * disk still has the expected layout. The CREATE statements in createAllTables(), the DROP list in dropAllTables() and the
 * column maps in onValidateSchema() describe the same nineteen tables. A column or table changed in one of them
 * has to be changed in the other two, or onValidateSchema() reports a mismatch.
 */
public final class DatabaseSchemaCallback extends RoomOpenHelper.Delegate {
    /**
     * Never reassigned after construction. createAllTables(), onPreMigrate(), onPostMigrate() and
     * onValidateSchema() never touch it. dropAllTables(), onCreate() and onOpen() pass it to
     * static accessors on PSDatabase_Impl to reach the callbacks and to hand over the opened
     * connection. The constructor does not check it for null.
     */
    public final PSDatabase_Impl database;
    /**
     * The create, drop and open callback lists used in dropAllTables(), onCreate() and onOpen() are read from this
     * database instance on every call, never copied. Entries added to it after construction are
     * still seen.
     */
    public DatabaseSchemaCallback(PSDatabase_Impl database) {
        // RoomOpenHelper.Delegate keeps this argument as its version. No method in this class
        // reads the number back, and none of the SQL below records it.
        super(25);
        this.database = database;
    }

    /**
     * Creates every entity table and then the single room_master_table row. Each statement uses IF
     * NOT EXISTS, so running this over a schema that already exists leaves those tables and their
     * rows as they are. It does not bring an older layout up to date; onValidateSchema() is what detects that.
     */
    @Override
    public final void createAllTables(SupportSQLiteDatabase db) {
        // This table has 29 columns, matching HashMap(29) in onValidateSchema(). With
        // AUTOINCREMENT, SQLite gives each new uid a value above the highest one ever issued for
        // this table, tracked in sqlite_sequence, so a uid freed by a delete is not reused.
        // connectionId is NOT NULL but has no FOREIGN KEY, so deleting a ConnectionInfoModel row
        // leaves these rows in place.
        db.execSQL("CREATE TABLE IF NOT EXISTS `LiveChannelModel` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `connectionId` INTEGER NOT NULL, `num` INTEGER NOT NULL, `channel_count_per_group` INTEGER NOT NULL, `default_category_index` INTEGER NOT NULL, `countryCode` TEXT, `category_id` TEXT, `category_name` TEXT, `name` TEXT, `stream_type` TEXT, `stream_id` TEXT, `stream_icon` TEXT, `epg_channel_id` TEXT, `userAgent` TEXT, `added` TEXT, `custom_sid` TEXT, `direct_source` TEXT, `tv_archive` TEXT, `tv_archive_id` TEXT, `tv_archive_duration` TEXT, `is_adult` INTEGER NOT NULL, `parental_control` INTEGER NOT NULL, `favourite` INTEGER NOT NULL, `set_as_default` INTEGER NOT NULL, `hidden` INTEGER NOT NULL, `archive` INTEGER NOT NULL, `channel_archive` INTEGER NOT NULL, `linkM3u8` TEXT, `linkTS` TEXT)");
        // This table has 28 columns. The first five repeat the LiveChannelModel layout, and like
        // that table it declares no foreign key, so the database does not tie its rows to
        // ConnectionInfoModel. TEXT columns such as year and rating accept any string.
        // onValidateSchema() compares declared types and constraints only, never stored values.
        db.execSQL("CREATE TABLE IF NOT EXISTS `VodModel` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `connectionId` INTEGER NOT NULL, `num` INTEGER NOT NULL, `channel_count_per_group` INTEGER NOT NULL, `default_category_index` INTEGER NOT NULL, `category_id` TEXT, `category_name` TEXT, `stream_type` TEXT, `stream_id` TEXT, `name` TEXT, `stream_icon` TEXT, `year` TEXT, `rating` TEXT, `rating_5based` TEXT, `added` TEXT, `custom_sid` TEXT, `container_extension` TEXT, `direct_source` TEXT, `userAgent` TEXT, `is_adult` INTEGER NOT NULL, `parental_control` INTEGER NOT NULL, `favourite` INTEGER NOT NULL, `hidden` INTEGER NOT NULL, `archive` INTEGER NOT NULL, `tmdb_id` TEXT, `tmdb_logo` TEXT, `tmdb_backdrop` TEXT, `genre` TEXT)");
        // With 31 columns, this is the widest of the three catalogue tables. It has
        // parental_control, favourite, hidden and archive but no is_adult, unlike LiveChannelModel
        // and VodModel. A query copied from those tables that names is_adult fails here with a
        // no-such-column error.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SeriesModel` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `connectionId` INTEGER NOT NULL, `num` INTEGER NOT NULL, `channel_count_per_group` INTEGER NOT NULL, `default_category_index` INTEGER NOT NULL, `category_id` TEXT, `category_name` TEXT, `name` TEXT, `series_id` TEXT, `stream_type` TEXT, `plot` TEXT, `cast` TEXT, `director` TEXT, `genre` TEXT, `releaseDate` TEXT, `last_modified` TEXT, `year` TEXT, `rating` TEXT, `rating_5based` TEXT, `backdrop` TEXT, `youtube_trailer` TEXT, `episode_run_time` TEXT, `cover` TEXT, `userAgent` TEXT, `parental_control` INTEGER NOT NULL, `favourite` INTEGER NOT NULL, `hidden` INTEGER NOT NULL, `archive` INTEGER NOT NULL, `tmdb_id` TEXT, `tmdb_logo` TEXT, `tmdb_backdrop` TEXT)");
        // This is the parent of four tables: XstreamUserInfoModel, EPGModel, EPGModelDescription
        // and HistoryModel all reference its uid. Of its 39 columns, only createdDate and
        // lastLoginDate have DEFAULT 0, so an INSERT that omits them stores 0. An INSERT that
        // omits type, expireDate, loginType or any other NOT NULL column except uid fails with a
        // NOT NULL constraint error, because those columns have no default.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ConnectionInfoModel` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistName` TEXT, `type` TEXT NOT NULL, `online` INTEGER NOT NULL, `domainUrl` TEXT, `epgUrl` TEXT, `vodUrl` TEXT, `username` TEXT, `password` TEXT, `epgMode` TEXT, `createdDate` INTEGER NOT NULL DEFAULT 0, `lastLoginDate` INTEGER NOT NULL DEFAULT 0, `expireDate` INTEGER NOT NULL, `epgOffset` TEXT, `group_channel_numbering` TEXT, `lastLogin` INTEGER NOT NULL, `userAgent` TEXT, `resolveBeforeDomain` TEXT, `codeLoginData` TEXT, `codeModeToken` TEXT, `isDefaultLoginProfile` INTEGER NOT NULL, `isMainProfile` INTEGER NOT NULL, `isSubProfile` INTEGER NOT NULL, `parentProfileId` INTEGER NOT NULL, `subProfileId` TEXT, `subProfileName` TEXT, `isDefaultSubLoginProfile` INTEGER NOT NULL, `lastSubProfileLogin` INTEGER NOT NULL, `subProfileIcName` TEXT, `deletedFromLocal` TEXT, `isDeletedFromServer` INTEGER NOT NULL, `loginType` TEXT NOT NULL, `playlistType` TEXT NOT NULL, `loginCode` TEXT, `playlistId` TEXT, `profileColor` TEXT, `userId` TEXT, `userPlaylistType` TEXT, `resellerCode` TEXT)");
        // Unlike every other AUTOINCREMENT table, uid and connectionId here carry no NOT NULL.
        // SQLite does not check a foreign key whose child value is NULL, so a row with a NULL
        // connectionId is accepted and never cascaded. The matching entries in onValidateSchema() carry false for
        // both columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `XstreamUserInfoModel` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `connectionId` INTEGER, `username` TEXT, `password` TEXT, `account_status` TEXT, `expiry_date` TEXT, `set_is_trial` TEXT, `active_connection` TEXT, `created_at` TEXT, `max_connection` TEXT, `timezone` TEXT, `port` TEXT, `https_port` TEXT, `server_protocol` TEXT, `rtmp_port` TEXT, `timestamp_now` TEXT, `time_now` TEXT, `url` TEXT, FOREIGN KEY(`connectionId`) REFERENCES `ConnectionInfoModel`(`uid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // With foreign keys on, an insert whose connectionId matches no ConnectionInfoModel uid
        // fails. The column is NOT NULL, so the NULL route open to XstreamUserInfoModel is closed
        // here. Deleting connection 7 deletes every EPGModel row with connectionId 7. Under ON
        // UPDATE NO ACTION, changing uid 7 to 8 while such rows exist fails instead of rewriting
        // them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `EPGModel` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `connectionId` INTEGER NOT NULL, `epg_channel_id` TEXT, `programme_title` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, FOREIGN KEY(`connectionId`) REFERENCES `ConnectionInfoModel`(`uid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // This table has the same foreign key and cascade as EPGModel, with 8 columns instead of
        // 6: programme_date and programme_desc are added. Both tables declare start_time and
        // end_time as NOT NULL INTEGER, so no row can be stored without both times, though nothing
        // here checks that the start comes before the end.
        db.execSQL("CREATE TABLE IF NOT EXISTS `EPGModelDescription` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `connectionId` INTEGER NOT NULL, `epg_channel_id` TEXT, `programme_date` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `programme_title` TEXT, `programme_desc` TEXT, FOREIGN KEY(`connectionId`) REFERENCES `ConnectionInfoModel`(`uid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // This table has 13 columns, and stream_type is its only NOT NULL TEXT column, so every
        // history row needs one. The timing and length columns are nullable TEXT. When foreign
        // keys are on, the cascade from ConnectionInfoModel deletes a connection's history along
        // with the connection.
        db.execSQL("CREATE TABLE IF NOT EXISTS `HistoryModel` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `connectionId` INTEGER NOT NULL, `stream_type` TEXT NOT NULL, `stream_id` TEXT, `series_id` TEXT, `play_name` TEXT, `first_watch_at` TEXT, `last_watch_at` TEXT, `total_length` TEXT, `current_length` TEXT, `playing_url` TEXT, `player_type` TEXT, `category_id` TEXT, FOREIGN KEY(`connectionId`) REFERENCES `ConnectionInfoModel`(`uid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // This is the only table here with a BLOB column, byteArray, which onValidateSchema()
        // expects with the type string "BLOB". It has no connectionId column at all, so its rows
        // belong to no connection.
        db.execSQL("CREATE TABLE IF NOT EXISTS `AppDesignModel` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT, `media_type` TEXT, `urls` TEXT, `byteArray` BLOB)");
        // Of the six columns, count is the only one that may be NULL. connectionId is NOT NULL but
        // has no foreign key, so a row can name a connection uid that does not exist, and it is
        // not removed when that connection is deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `RefreshDataModel` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `connectionId` INTEGER NOT NULL, `stream_type` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `count` INTEGER)");
        // Column names differ from LiveChannelModel for the same kind of data: connection_id,
        // user_agent and channelarchive versus connectionId, userAgent and channel_archive. The
        // check in onValidateSchema() compares names exactly, so these spellings have to stay as written. There
        // is no foreign key, and status is NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `LiveChannelModelForSc` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channelUid` INTEGER NOT NULL, `connection_id` INTEGER NOT NULL, `category_id` TEXT, `channel_count_per_group` INTEGER NOT NULL, `category_name` TEXT, `num` INTEGER NOT NULL, `name` TEXT, `stream_type` TEXT, `stream_id` TEXT, `stream_icon` TEXT, `epg_channel_id` TEXT, `user_agent` TEXT, `added` TEXT, `custom_sid` TEXT, `tv_archive` TEXT, `direct_source` TEXT, `tv_archive_duration` TEXT, `parental_control` INTEGER NOT NULL, `favourite` INTEGER NOT NULL, `default_category_index` INTEGER NOT NULL, `set_as_default` INTEGER NOT NULL, `archive` INTEGER NOT NULL, `channelarchive` INTEGER NOT NULL, `programme_title` TEXT, `programme_desc` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `status` TEXT NOT NULL)");
        // This table has 15 columns. categoryIndex and countryIndex are NOT NULL integers while
        // categoryId is nullable TEXT, so a category row can lack an id but never either index.
        // streamType is the only NOT NULL TEXT column, and no foreign key links the table to
        // ConnectionInfoModel.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CategoryModel` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `connectionId` INTEGER NOT NULL, `categoryIndex` INTEGER NOT NULL, `categoryId` TEXT, `countryIndex` INTEGER NOT NULL, `categoryName` TEXT, `streamType` TEXT NOT NULL, `countryName` TEXT, `countryCode` TEXT, `categoryImage` TEXT, `countryNameByCatId` TEXT, `countryCodeByCatId` TEXT, `parental_control` INTEGER NOT NULL, `isCatchupCategory` INTEGER NOT NULL, `hidden` INTEGER NOT NULL)");
        // Spellings are mixed here: connection_id in snake case, startTime and endTime in camel
        // case, pkgname and recordpath all lower case. onValidateSchema() uses the same spellings,
        // so renaming a column in only one of the two places makes the check fail. The table has
        // 11 columns and no foreign key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `RecordingScheduleModel` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `connection_id` INTEGER NOT NULL, `showName` TEXT, `channelName` TEXT, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `status` TEXT, `url` TEXT, `pkgname` TEXT, `recordpath` TEXT, `servicenumber` TEXT)");
        // There is no uid column; the primary key is the TEXT column user_id. SQLite lets a
        // non-INTEGER primary key hold NULL unless NOT NULL is declared, so the NOT NULL here is
        // what keeps every row reachable by user_id. A plain INSERT that reuses an existing
        // user_id fails on the primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CloudPurpleUserModel` (`token` TEXT, `user_id` TEXT NOT NULL, `customer_id` TEXT, `user_type` INTEGER NOT NULL, `first_name` TEXT, `last_name` TEXT, `email` TEXT, `profile_picture` TEXT, `phone_no` TEXT, `credits` INTEGER NOT NULL, `unlimited_credits` INTEGER NOT NULL, `is_unlimited_credit` INTEGER NOT NULL, `credit_expire_date` TEXT, `trial_expire` TEXT, `last_login` TEXT, `status` INTEGER NOT NULL, `is_verified` INTEGER NOT NULL, `is_multi_dns` INTEGER NOT NULL, `added_by` TEXT, `created_at` TEXT, `updated_at` TEXT, `deleted_at` TEXT, PRIMARY KEY(`user_id`))");
        // The key is the TEXT column _id, which is NOT NULL for the same reason as user_id in
        // CloudPurpleUserModel. All six favorite_ and history_ columns are NOT NULL INTEGER, so
        // every profile row needs a value in each. The table has 17 columns and no foreign key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `MediaMUserProfileModel` (`_id` TEXT NOT NULL, `activate_profile` INTEGER NOT NULL, `last_used` TEXT, `parental_pin` TEXT, `pin` TEXT, `playlist_id` TEXT, `profile_id` TEXT, `profile_image` TEXT, `profile_name` TEXT, `user_id` TEXT, `deviceId` TEXT, `favorite_live_tv` INTEGER NOT NULL, `favorite_movie` INTEGER NOT NULL, `favorite_show` INTEGER NOT NULL, `history_live_tv` INTEGER NOT NULL, `history_movie` INTEGER NOT NULL, `history_show` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        // This table has 10 columns keyed by _id. episode and season are TEXT here, while
        // UserDataManageModel declares columns of the same names as nullable INTEGER. Values
        // copied between the two tables are stored under each column's own affinity.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CloudMediaFavouriteModel` (`_id` TEXT NOT NULL, `content_id` TEXT, `content_type` TEXT, `content_url` TEXT, `episode` TEXT, `favorite_id` TEXT, `imdb` TEXT, `profile_id` TEXT, `season` TEXT, `tmdb` TEXT, PRIMARY KEY(`_id`))");
        // Here hide and lock are nullable INTEGER, while UserDataManageModel declares its hide and
        // lock NOT NULL. A row copied from here with a NULL hide or lock is rejected there. The
        // table has 10 columns keyed by _id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ParentalHiddenControlModel` (`_id` TEXT NOT NULL, `category_id` TEXT, `category_title` TEXT, `content_id` TEXT, `content_type` TEXT, `content_url` TEXT, `control_id` TEXT, `hide` INTEGER, `lock` INTEGER, `profile_id` TEXT, PRIMARY KEY(`_id`))");
        // This table has 19 columns and an AUTOINCREMENT uid. favourite, hide, lock and archive
        // are NOT NULL; episode, season and connectionId may be NULL. connectionId has no foreign
        // key, so its values are not checked against ConnectionInfoModel.
        db.execSQL("CREATE TABLE IF NOT EXISTS `UserDataManageModel` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contentId` TEXT, `contentType` TEXT, `contentUrl` TEXT, `episode` INTEGER, `favouriteId` TEXT, `imdbId` TEXT, `season` INTEGER, `tmdbId` TEXT, `favourite` INTEGER NOT NULL, `categoryId` TEXT, `categoryTitle` TEXT, `controlId` TEXT, `hide` INTEGER NOT NULL, `lock` INTEGER NOT NULL, `archive` INTEGER NOT NULL, `profileId` TEXT, `playlistId` TEXT, `connectionId` INTEGER)");
        // This table has 8 columns. connectionId is nullable and is not a foreign key, so subtitle
        // rows survive the deletion of any connection and may carry no connection at all.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SubtitleModel` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `connectionId` INTEGER, `contentId` TEXT, `imdbId` TEXT, `subtitleId` TEXT, `languageName` TEXT, `subFileName` TEXT, `downloadedPath` TEXT)");
        // This table sits outside the nineteen entity tables and holds a single row keyed by id.
        // Its name is written without backquotes, unlike the entity tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE removes any existing row with the same id before inserting. Running
        // createAllTables() again therefore leaves exactly one row holding the literal written
        // here, instead of failing on the primary key. Nothing in this class reads the value back.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '51f5ca2e0842a331cdc0881350f12ec5')");
    }

    /**
     * Drops every entity table and then runs the registered drop callbacks. room_master_table is
     * not dropped here; createAllTables() replaces its row on the next run.
     */
    @Override
    public final void dropAllTables(SupportSQLiteDatabase db) {
        // Tables are dropped in creation order, so ConnectionInfoModel goes before its four child
        // tables. With foreign keys on, SQLite deletes a table's rows before dropping it, and
        // every child key is ON DELETE CASCADE, so the child rows are deleted rather than raising
        // a constraint error. IF EXISTS keeps a missing table from throwing, so this also runs on
        // a partly built schema.
        db.execSQL("DROP TABLE IF EXISTS `LiveChannelModel`");
        db.execSQL("DROP TABLE IF EXISTS `VodModel`");
        db.execSQL("DROP TABLE IF EXISTS `SeriesModel`");
        db.execSQL("DROP TABLE IF EXISTS `ConnectionInfoModel`");
        db.execSQL("DROP TABLE IF EXISTS `XstreamUserInfoModel`");
        db.execSQL("DROP TABLE IF EXISTS `EPGModel`");
        db.execSQL("DROP TABLE IF EXISTS `EPGModelDescription`");
        db.execSQL("DROP TABLE IF EXISTS `HistoryModel`");
        db.execSQL("DROP TABLE IF EXISTS `AppDesignModel`");
        db.execSQL("DROP TABLE IF EXISTS `RefreshDataModel`");
        db.execSQL("DROP TABLE IF EXISTS `LiveChannelModelForSc`");
        db.execSQL("DROP TABLE IF EXISTS `CategoryModel`");
        db.execSQL("DROP TABLE IF EXISTS `RecordingScheduleModel`");
        db.execSQL("DROP TABLE IF EXISTS `CloudPurpleUserModel`");
        db.execSQL("DROP TABLE IF EXISTS `MediaMUserProfileModel`");
        db.execSQL("DROP TABLE IF EXISTS `CloudMediaFavouriteModel`");
        db.execSQL("DROP TABLE IF EXISTS `ParentalHiddenControlModel`");
        db.execSQL("DROP TABLE IF EXISTS `UserDataManageModel`");
        // This is the last of the nineteen. A table left out of this list survives the drop. A
        // later createAllTables() then skips it because of IF NOT EXISTS, so its old layout stays
        // and onValidateSchema() reports it.
        db.execSQL("DROP TABLE IF EXISTS `SubtitleModel`");
        // The null check on the collection is the only guard. When it is null, the tables are
        // still dropped and no callback runs. Callbacks run only after all nineteen DROP
        // statements, so each one sees the database without its entity tables.
        if (PSDatabase_Impl.getDropCallbacks(this.database) != null) {
            // The count is taken once, before the loop. An entry added while the callbacks run is
            // not reached. Each entry is fetched again by index, so the list has to keep at least
            // this many entries until the loop ends.
            int size = PSDatabase_Impl.getDropCallbackList(this.database).size();
            // The indexes run from 0 to size - 1 in turn. With two callbacks, index 0 and then
            // index 1 each receive onDestructiveMigration(db) with the same db. A callback that
            // throws ends the loop, and the callbacks after it do not run.
            for (int i = 0; i < size; i++) {
                ((RoomDatabase.Callback) PSDatabase_Impl.getDropCallbackEntries(this.database).get(i)).onDestructiveMigration(db);
            }
        }
    }

    /**
     * Runs only the registered create callbacks, in list order. It makes no schema changes itself;
     * the tables come from createAllTables().
     */
    @Override
    public final void onCreate(SupportSQLiteDatabase db) {
        // Same guard and fixed-size loop as in dropAllTables(). With no callback collection, nothing runs.
        if (PSDatabase_Impl.getCreateCallbacks(this.database) != null) {
            // With an empty list the loop body never runs, so onCreate() then does nothing at all.
            int size = PSDatabase_Impl.getCreateCallbackList(this.database).size();
            // Entries run in index order, and each receives onCreate(db) with the same db. An
            // exception from one skips the rest and passes to the caller.
            for (int i = 0; i < size; i++) {
                ((RoomDatabase.Callback) PSDatabase_Impl.getCreateCallbackEntries(this.database).get(i)).onCreate(db);
            }
        }
    }

    /**
     * The steps run in a fixed order: attach the connection, turn on foreign keys, call
     * prepareOpenedDatabase(), then run the open callbacks. Moving the callbacks earlier would let
     * them run while foreign keys are still off on this connection.
     */
    @Override
    public final void onOpen(SupportSQLiteDatabase db) {
        PSDatabase_Impl.attachDatabase(this.database, db);
        // SQLite keeps foreign_keys per connection and starts it OFF, so it must be set on every
        // open rather than once at creation. Without it the ON DELETE CASCADE clauses in createAllTables() do
        // nothing, and child rows outlive their connection.
        db.execSQL("PRAGMA foreign_keys = ON");
        PSDatabase_Impl.prepareOpenedDatabase(this.database, db);
        // Open callbacks run last, in list order. The size is read once, as in dropAllTables().
        if (PSDatabase_Impl.getOpenCallbacks(this.database) != null) {
            // A null collection skips the loop and an empty one runs zero times. Either way the
            // connection has already been attached and foreign keys turned on.
            int size = PSDatabase_Impl.getOpenCallbackList(this.database).size();
            // Each callback's onOpen(db) runs after prepareOpenedDatabase(), with foreign keys on,
            // in list order from index 0.
            for (int i = 0; i < size; i++) {
                ((RoomDatabase.Callback) PSDatabase_Impl.getOpenCallbackEntries(this.database).get(i)).onOpen(db);
            }
        }
    }

    /**
     * The body is empty, so nothing is prepared before migrations run; a migration works on the
     * schema exactly as it finds it.
     */
    @Override
    public final void onPreMigrate(SupportSQLiteDatabase db) {
    }

    @Override
    public final void onPostMigrate(SupportSQLiteDatabase db) {
        // DBUtil.dropFtsSyncTriggers removes Room's full-text sync triggers from db once
        // migrations are done. None of the statements in createAllTables() creates an FTS table or
        // a trigger; this is the only step after migrations.
        DBUtil.dropFtsSyncTriggers(db);
    }

    // Compares each expected table layout with the one found in the database.
    @Override
    public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Tables are checked one at a time in the order they are created in createAllTables(). The first
        // mismatch returns at once, so later tables are not checked and only one table's
        // difference is reported. Each HashMap capacity equals that table's column count. It is
        // only a sizing hint: HashMap(29) rounds up to 32 buckets with a resize threshold of 24,
        // so the 29 puts below cause one resize, and a wrong count changes nothing but
        // performance.
        HashMap<String, TableInfo.Column> liveChannelColumns = new HashMap<>(29);
        // Across all maps, the third argument is true exactly for columns declared NOT NULL in
        // createAllTables(). The fourth is 1 only for the primary-key column and 0 elsewhere. Changing a
        // constraint in createAllTables() without changing the entry here makes this check fail.
        liveChannelColumns.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        // Each column's name appears twice: as the map key and inside the Column. The comparison
        // matches entries by key, so renaming a column means changing both, or the check fails.
        liveChannelColumns.put("connectionId", new TableInfo.Column("connectionId", "INTEGER", true, 0, null, 1));
        liveChannelColumns.put("num", new TableInfo.Column("num", "INTEGER", true, 0, null, 1));
        liveChannelColumns.put("channel_count_per_group", new TableInfo.Column("channel_count_per_group", "INTEGER", true, 0, null, 1));
        liveChannelColumns.put("default_category_index", new TableInfo.Column("default_category_index", "INTEGER", true, 0, null, 1));
        liveChannelColumns.put("countryCode", new TableInfo.Column("countryCode", "TEXT", false, 0, null, 1));
        liveChannelColumns.put("category_id", new TableInfo.Column("category_id", "TEXT", false, 0, null, 1));
        liveChannelColumns.put("category_name", new TableInfo.Column("category_name", "TEXT", false, 0, null, 1));
        liveChannelColumns.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        liveChannelColumns.put("stream_type", new TableInfo.Column("stream_type", "TEXT", false, 0, null, 1));
        liveChannelColumns.put("stream_id", new TableInfo.Column("stream_id", "TEXT", false, 0, null, 1));
        liveChannelColumns.put("stream_icon", new TableInfo.Column("stream_icon", "TEXT", false, 0, null, 1));
        liveChannelColumns.put("epg_channel_id", new TableInfo.Column("epg_channel_id", "TEXT", false, 0, null, 1));
        liveChannelColumns.put("userAgent", new TableInfo.Column("userAgent", "TEXT", false, 0, null, 1));
        liveChannelColumns.put("added", new TableInfo.Column("added", "TEXT", false, 0, null, 1));
        liveChannelColumns.put("custom_sid", new TableInfo.Column("custom_sid", "TEXT", false, 0, null, 1));
        liveChannelColumns.put("direct_source", new TableInfo.Column("direct_source", "TEXT", false, 0, null, 1));
        liveChannelColumns.put("tv_archive", new TableInfo.Column("tv_archive", "TEXT", false, 0, null, 1));
        liveChannelColumns.put("tv_archive_id", new TableInfo.Column("tv_archive_id", "TEXT", false, 0, null, 1));
        liveChannelColumns.put("tv_archive_duration", new TableInfo.Column("tv_archive_duration", "TEXT", false, 0, null, 1));
        liveChannelColumns.put("is_adult", new TableInfo.Column("is_adult", "INTEGER", true, 0, null, 1));
        liveChannelColumns.put("parental_control", new TableInfo.Column("parental_control", "INTEGER", true, 0, null, 1));
        liveChannelColumns.put("favourite", new TableInfo.Column("favourite", "INTEGER", true, 0, null, 1));
        liveChannelColumns.put("set_as_default", new TableInfo.Column("set_as_default", "INTEGER", true, 0, null, 1));
        liveChannelColumns.put("hidden", new TableInfo.Column("hidden", "INTEGER", true, 0, null, 1));
        liveChannelColumns.put("archive", new TableInfo.Column("archive", "INTEGER", true, 0, null, 1));
        liveChannelColumns.put("channel_archive", new TableInfo.Column("channel_archive", "INTEGER", true, 0, null, 1));
        liveChannelColumns.put("linkM3u8", new TableInfo.Column("linkM3u8", "TEXT", false, 0, null, 1));
        // This is the last LiveChannelModel entry; the map now holds 29 entries for the table's 29
        // columns. Whole column maps are compared, so a column that exists on disk but is missing
        // here also fails the check, not only a missing expected key.
        liveChannelColumns.put("linkTS", new TableInfo.Column("linkTS", "TEXT", false, 0, null, 1));
        // Empty sets mean this table is expected to have no foreign keys and no indexes. Adding
        // either in createAllTables() also requires an entry here.
        HashSet<TableInfo.ForeignKey> liveChannelForeignKeys = new HashSet<>(0);
        HashSet<TableInfo.Index> liveChannelIndices = new HashSet<>(0);
        // TableInfo equality compares the table name, the full column map, the foreign keys and
        // the indices. Columns sit in a map keyed by name, so reordering the columns in a CREATE
        // TABLE without changing anything else does not fail this check.
        TableInfo liveChannelExpected = new TableInfo("LiveChannelModel", liveChannelColumns, liveChannelForeignKeys, liveChannelIndices);
        TableInfo liveChannelFound = TableInfo.read(db, "LiveChannelModel");
        if (!liveChannelExpected.equals(liveChannelFound)) {
            // The failure message names the entity, then prints both layouts through TableInfo's
            // toString, expected first and found second, so the two can be compared line by line.
            // The false result is returned to the caller, and no later table is read.
            return new RoomOpenHelper.ValidationResult(false, "LiveChannelModel(com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel).\n Expected:\n" + liveChannelExpected + "\n Found:\n" + liveChannelFound);
        }
        // HashMap(28) rounds up to 32 buckets with a threshold of 24, so its 28 puts cause one
        // resize, as the 29 for LiveChannelModel do. VodModel is checked only if LiveChannelModel
        // matched.
        HashMap<String, TableInfo.Column> vodColumns = new HashMap<>(28);
        vodColumns.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        vodColumns.put("connectionId", new TableInfo.Column("connectionId", "INTEGER", true, 0, null, 1));
        vodColumns.put("num", new TableInfo.Column("num", "INTEGER", true, 0, null, 1));
        vodColumns.put("channel_count_per_group", new TableInfo.Column("channel_count_per_group", "INTEGER", true, 0, null, 1));
        vodColumns.put("default_category_index", new TableInfo.Column("default_category_index", "INTEGER", true, 0, null, 1));
        vodColumns.put("category_id", new TableInfo.Column("category_id", "TEXT", false, 0, null, 1));
        vodColumns.put("category_name", new TableInfo.Column("category_name", "TEXT", false, 0, null, 1));
        vodColumns.put("stream_type", new TableInfo.Column("stream_type", "TEXT", false, 0, null, 1));
        vodColumns.put("stream_id", new TableInfo.Column("stream_id", "TEXT", false, 0, null, 1));
        vodColumns.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        vodColumns.put("stream_icon", new TableInfo.Column("stream_icon", "TEXT", false, 0, null, 1));
        vodColumns.put("year", new TableInfo.Column("year", "TEXT", false, 0, null, 1));
        vodColumns.put("rating", new TableInfo.Column("rating", "TEXT", false, 0, null, 1));
        vodColumns.put("rating_5based", new TableInfo.Column("rating_5based", "TEXT", false, 0, null, 1));
        vodColumns.put("added", new TableInfo.Column("added", "TEXT", false, 0, null, 1));
        vodColumns.put("custom_sid", new TableInfo.Column("custom_sid", "TEXT", false, 0, null, 1));
        vodColumns.put("container_extension", new TableInfo.Column("container_extension", "TEXT", false, 0, null, 1));
        vodColumns.put("direct_source", new TableInfo.Column("direct_source", "TEXT", false, 0, null, 1));
        vodColumns.put("userAgent", new TableInfo.Column("userAgent", "TEXT", false, 0, null, 1));
        vodColumns.put("is_adult", new TableInfo.Column("is_adult", "INTEGER", true, 0, null, 1));
        vodColumns.put("parental_control", new TableInfo.Column("parental_control", "INTEGER", true, 0, null, 1));
        vodColumns.put("favourite", new TableInfo.Column("favourite", "INTEGER", true, 0, null, 1));
        vodColumns.put("hidden", new TableInfo.Column("hidden", "INTEGER", true, 0, null, 1));
        vodColumns.put("archive", new TableInfo.Column("archive", "INTEGER", true, 0, null, 1));
        vodColumns.put("tmdb_id", new TableInfo.Column("tmdb_id", "TEXT", false, 0, null, 1));
        vodColumns.put("tmdb_logo", new TableInfo.Column("tmdb_logo", "TEXT", false, 0, null, 1));
        vodColumns.put("tmdb_backdrop", new TableInfo.Column("tmdb_backdrop", "TEXT", false, 0, null, 1));
        vodColumns.put("genre", new TableInfo.Column("genre", "TEXT", false, 0, null, 1));
        HashSet<TableInfo.ForeignKey> vodForeignKeys = new HashSet<>(0);
        HashSet<TableInfo.Index> vodIndices = new HashSet<>(0);
        TableInfo vodExpected = new TableInfo("VodModel", vodColumns, vodForeignKeys, vodIndices);
        TableInfo vodFound = TableInfo.read(db, "VodModel");
        if (!vodExpected.equals(vodFound)) {
            return new RoomOpenHelper.ValidationResult(false, "VodModel(com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel).\n Expected:\n" + vodExpected + "\n Found:\n" + vodFound);
        }
        // HashMap(31) also rounds up to 32 buckets with a threshold of 24, so it resizes once.
        // There is no is_adult entry, which matches the SeriesModel CREATE TABLE; adding one here
        // alone would fail the check.
        HashMap<String, TableInfo.Column> seriesColumns = new HashMap<>(31);
        seriesColumns.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        seriesColumns.put("connectionId", new TableInfo.Column("connectionId", "INTEGER", true, 0, null, 1));
        seriesColumns.put("num", new TableInfo.Column("num", "INTEGER", true, 0, null, 1));
        seriesColumns.put("channel_count_per_group", new TableInfo.Column("channel_count_per_group", "INTEGER", true, 0, null, 1));
        seriesColumns.put("default_category_index", new TableInfo.Column("default_category_index", "INTEGER", true, 0, null, 1));
        seriesColumns.put("category_id", new TableInfo.Column("category_id", "TEXT", false, 0, null, 1));
        seriesColumns.put("category_name", new TableInfo.Column("category_name", "TEXT", false, 0, null, 1));
        seriesColumns.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        seriesColumns.put("series_id", new TableInfo.Column("series_id", "TEXT", false, 0, null, 1));
        seriesColumns.put("stream_type", new TableInfo.Column("stream_type", "TEXT", false, 0, null, 1));
        seriesColumns.put("plot", new TableInfo.Column("plot", "TEXT", false, 0, null, 1));
        seriesColumns.put("cast", new TableInfo.Column("cast", "TEXT", false, 0, null, 1));
        seriesColumns.put("director", new TableInfo.Column("director", "TEXT", false, 0, null, 1));
        seriesColumns.put("genre", new TableInfo.Column("genre", "TEXT", false, 0, null, 1));
        seriesColumns.put("releaseDate", new TableInfo.Column("releaseDate", "TEXT", false, 0, null, 1));
        seriesColumns.put("last_modified", new TableInfo.Column("last_modified", "TEXT", false, 0, null, 1));
        seriesColumns.put("year", new TableInfo.Column("year", "TEXT", false, 0, null, 1));
        seriesColumns.put("rating", new TableInfo.Column("rating", "TEXT", false, 0, null, 1));
        seriesColumns.put("rating_5based", new TableInfo.Column("rating_5based", "TEXT", false, 0, null, 1));
        seriesColumns.put("backdrop", new TableInfo.Column("backdrop", "TEXT", false, 0, null, 1));
        seriesColumns.put("youtube_trailer", new TableInfo.Column("youtube_trailer", "TEXT", false, 0, null, 1));
        seriesColumns.put("episode_run_time", new TableInfo.Column("episode_run_time", "TEXT", false, 0, null, 1));
        seriesColumns.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, 1));
        seriesColumns.put("userAgent", new TableInfo.Column("userAgent", "TEXT", false, 0, null, 1));
        seriesColumns.put("parental_control", new TableInfo.Column("parental_control", "INTEGER", true, 0, null, 1));
        seriesColumns.put("favourite", new TableInfo.Column("favourite", "INTEGER", true, 0, null, 1));
        seriesColumns.put("hidden", new TableInfo.Column("hidden", "INTEGER", true, 0, null, 1));
        seriesColumns.put("archive", new TableInfo.Column("archive", "INTEGER", true, 0, null, 1));
        seriesColumns.put("tmdb_id", new TableInfo.Column("tmdb_id", "TEXT", false, 0, null, 1));
        seriesColumns.put("tmdb_logo", new TableInfo.Column("tmdb_logo", "TEXT", false, 0, null, 1));
        seriesColumns.put("tmdb_backdrop", new TableInfo.Column("tmdb_backdrop", "TEXT", false, 0, null, 1));
        HashSet<TableInfo.ForeignKey> seriesForeignKeys = new HashSet<>(0);
        HashSet<TableInfo.Index> seriesIndices = new HashSet<>(0);
        TableInfo seriesExpected = new TableInfo("SeriesModel", seriesColumns, seriesForeignKeys, seriesIndices);
        TableInfo seriesFound = TableInfo.read(db, "SeriesModel");
        if (!seriesExpected.equals(seriesFound)) {
            return new RoomOpenHelper.ValidationResult(false, "SeriesModel(com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel).\n Expected:\n" + seriesExpected + "\n Found:\n" + seriesFound);
        }
        // HashMap(39) rounds up to 64 buckets with a threshold of 48, so these 39 puts never
        // resize. Only three TEXT entries in this map carry true: type, loginType and
        // playlistType. Every other TEXT entry is false.
        HashMap<String, TableInfo.Column> connectionInfoColumns = new HashMap<>(39);
        connectionInfoColumns.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        connectionInfoColumns.put("playlistName", new TableInfo.Column("playlistName", "TEXT", false, 0, null, 1));
        connectionInfoColumns.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        connectionInfoColumns.put("online", new TableInfo.Column("online", "INTEGER", true, 0, null, 1));
        connectionInfoColumns.put("domainUrl", new TableInfo.Column("domainUrl", "TEXT", false, 0, null, 1));
        connectionInfoColumns.put("epgUrl", new TableInfo.Column("epgUrl", "TEXT", false, 0, null, 1));
        connectionInfoColumns.put("vodUrl", new TableInfo.Column("vodUrl", "TEXT", false, 0, null, 1));
        connectionInfoColumns.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, 1));
        connectionInfoColumns.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, 1));
        connectionInfoColumns.put("epgMode", new TableInfo.Column("epgMode", "TEXT", false, 0, null, 1));
        // The fifth argument is the text "0" only for createdDate and lastLoginDate, mirroring
        // their DEFAULT 0 in createAllTables(). Every other column passes null and has no default.
        connectionInfoColumns.put("createdDate", new TableInfo.Column("createdDate", "INTEGER", true, 0, "0", 1));
        connectionInfoColumns.put("lastLoginDate", new TableInfo.Column("lastLoginDate", "INTEGER", true, 0, "0", 1));
        connectionInfoColumns.put("expireDate", new TableInfo.Column("expireDate", "INTEGER", true, 0, null, 1));
        connectionInfoColumns.put("epgOffset", new TableInfo.Column("epgOffset", "TEXT", false, 0, null, 1));
        connectionInfoColumns.put("group_channel_numbering", new TableInfo.Column("group_channel_numbering", "TEXT", false, 0, null, 1));
        connectionInfoColumns.put("lastLogin", new TableInfo.Column("lastLogin", "INTEGER", true, 0, null, 1));
        connectionInfoColumns.put("userAgent", new TableInfo.Column("userAgent", "TEXT", false, 0, null, 1));
        connectionInfoColumns.put("resolveBeforeDomain", new TableInfo.Column("resolveBeforeDomain", "TEXT", false, 0, null, 1));
        connectionInfoColumns.put("codeLoginData", new TableInfo.Column("codeLoginData", "TEXT", false, 0, null, 1));
        connectionInfoColumns.put("codeModeToken", new TableInfo.Column("codeModeToken", "TEXT", false, 0, null, 1));
        connectionInfoColumns.put("isDefaultLoginProfile", new TableInfo.Column("isDefaultLoginProfile", "INTEGER", true, 0, null, 1));
        connectionInfoColumns.put("isMainProfile", new TableInfo.Column("isMainProfile", "INTEGER", true, 0, null, 1));
        connectionInfoColumns.put("isSubProfile", new TableInfo.Column("isSubProfile", "INTEGER", true, 0, null, 1));
        connectionInfoColumns.put("parentProfileId", new TableInfo.Column("parentProfileId", "INTEGER", true, 0, null, 1));
        connectionInfoColumns.put("subProfileId", new TableInfo.Column("subProfileId", "TEXT", false, 0, null, 1));
        connectionInfoColumns.put("subProfileName", new TableInfo.Column("subProfileName", "TEXT", false, 0, null, 1));
        connectionInfoColumns.put("isDefaultSubLoginProfile", new TableInfo.Column("isDefaultSubLoginProfile", "INTEGER", true, 0, null, 1));
        connectionInfoColumns.put("lastSubProfileLogin", new TableInfo.Column("lastSubProfileLogin", "INTEGER", true, 0, null, 1));
        connectionInfoColumns.put("subProfileIcName", new TableInfo.Column("subProfileIcName", "TEXT", false, 0, null, 1));
        connectionInfoColumns.put("deletedFromLocal", new TableInfo.Column("deletedFromLocal", "TEXT", false, 0, null, 1));
        connectionInfoColumns.put("isDeletedFromServer", new TableInfo.Column("isDeletedFromServer", "INTEGER", true, 0, null, 1));
        connectionInfoColumns.put("loginType", new TableInfo.Column("loginType", "TEXT", true, 0, null, 1));
        connectionInfoColumns.put("playlistType", new TableInfo.Column("playlistType", "TEXT", true, 0, null, 1));
        connectionInfoColumns.put("loginCode", new TableInfo.Column("loginCode", "TEXT", false, 0, null, 1));
        connectionInfoColumns.put("playlistId", new TableInfo.Column("playlistId", "TEXT", false, 0, null, 1));
        connectionInfoColumns.put("profileColor", new TableInfo.Column("profileColor", "TEXT", false, 0, null, 1));
        connectionInfoColumns.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, 1));
        connectionInfoColumns.put("userPlaylistType", new TableInfo.Column("userPlaylistType", "TEXT", false, 0, null, 1));
        connectionInfoColumns.put("resellerCode", new TableInfo.Column("resellerCode", "TEXT", false, 0, null, 1));
        HashSet<TableInfo.ForeignKey> connectionInfoForeignKeys = new HashSet<>(0);
        HashSet<TableInfo.Index> connectionInfoIndices = new HashSet<>(0);
        TableInfo connectionInfoExpected = new TableInfo("ConnectionInfoModel", connectionInfoColumns, connectionInfoForeignKeys, connectionInfoIndices);
        TableInfo connectionInfoFound = TableInfo.read(db, "ConnectionInfoModel");
        if (!connectionInfoExpected.equals(connectionInfoFound)) {
            return new RoomOpenHelper.ValidationResult(false, "ConnectionInfoModel(com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel).\n Expected:\n" + connectionInfoExpected + "\n Found:\n" + connectionInfoFound);
        }
        // HashMap(18) gets 32 buckets with a threshold of 24, so no resize. This is the first
        // table checked whose expected foreign-key set is not empty.
        HashMap<String, TableInfo.Column> xstreamUserInfoColumns = new HashMap<>(18);
        xstreamUserInfoColumns.put("uid", new TableInfo.Column("uid", "INTEGER", false, 1, null, 1));
        xstreamUserInfoColumns.put("connectionId", new TableInfo.Column("connectionId", "INTEGER", false, 0, null, 1));
        xstreamUserInfoColumns.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, 1));
        xstreamUserInfoColumns.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, 1));
        xstreamUserInfoColumns.put("account_status", new TableInfo.Column("account_status", "TEXT", false, 0, null, 1));
        xstreamUserInfoColumns.put("expiry_date", new TableInfo.Column("expiry_date", "TEXT", false, 0, null, 1));
        xstreamUserInfoColumns.put("set_is_trial", new TableInfo.Column("set_is_trial", "TEXT", false, 0, null, 1));
        xstreamUserInfoColumns.put("active_connection", new TableInfo.Column("active_connection", "TEXT", false, 0, null, 1));
        xstreamUserInfoColumns.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, 1));
        xstreamUserInfoColumns.put("max_connection", new TableInfo.Column("max_connection", "TEXT", false, 0, null, 1));
        xstreamUserInfoColumns.put("timezone", new TableInfo.Column("timezone", "TEXT", false, 0, null, 1));
        xstreamUserInfoColumns.put("port", new TableInfo.Column("port", "TEXT", false, 0, null, 1));
        xstreamUserInfoColumns.put("https_port", new TableInfo.Column("https_port", "TEXT", false, 0, null, 1));
        xstreamUserInfoColumns.put("server_protocol", new TableInfo.Column("server_protocol", "TEXT", false, 0, null, 1));
        xstreamUserInfoColumns.put("rtmp_port", new TableInfo.Column("rtmp_port", "TEXT", false, 0, null, 1));
        xstreamUserInfoColumns.put("timestamp_now", new TableInfo.Column("timestamp_now", "TEXT", false, 0, null, 1));
        xstreamUserInfoColumns.put("time_now", new TableInfo.Column("time_now", "TEXT", false, 0, null, 1));
        xstreamUserInfoColumns.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        // The set is sized for the single key it receives. A ForeignKey is compared on all five of
        // its values, so changing the child column, the parent column or either action in
        // createAllTables() without changing this entry fails the check.
        HashSet<TableInfo.ForeignKey> xstreamUserInfoForeignKeys = new HashSet<>(1);
        // The arguments follow the FOREIGN KEY clause in createAllTables(): referenced table, then the ON DELETE
        // action "CASCADE", then the ON UPDATE action "NO ACTION", then child columns and parent
        // columns. Swapping the two action strings no longer matches the stored table.
        xstreamUserInfoForeignKeys.add(new TableInfo.ForeignKey("ConnectionInfoModel", "CASCADE", "NO ACTION", Arrays.asList("connectionId"), Arrays.asList("uid")));
        HashSet<TableInfo.Index> xstreamUserInfoIndices = new HashSet<>(0);
        TableInfo xstreamUserInfoExpected = new TableInfo("XstreamUserInfoModel", xstreamUserInfoColumns, xstreamUserInfoForeignKeys, xstreamUserInfoIndices);
        TableInfo xstreamUserInfoFound = TableInfo.read(db, "XstreamUserInfoModel");
        if (!xstreamUserInfoExpected.equals(xstreamUserInfoFound)) {
            return new RoomOpenHelper.ValidationResult(false, "XstreamUserInfoModel(com.dorvobex.purplesdk.sdkmodels.entity_models.XstreamUserInfoModel).\n Expected:\n" + xstreamUserInfoExpected + "\n Found:\n" + xstreamUserInfoFound);
        }
        // HashMap(6) gets 8 buckets with a threshold of 6. A resize starts only when a seventh
        // entry is added, so these six puts never resize.
        HashMap<String, TableInfo.Column> epgColumns = new HashMap<>(6);
        epgColumns.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        epgColumns.put("connectionId", new TableInfo.Column("connectionId", "INTEGER", true, 0, null, 1));
        epgColumns.put("epg_channel_id", new TableInfo.Column("epg_channel_id", "TEXT", false, 0, null, 1));
        epgColumns.put("programme_title", new TableInfo.Column("programme_title", "TEXT", false, 0, null, 1));
        epgColumns.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, 1));
        epgColumns.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0, null, 1));
        HashSet<TableInfo.ForeignKey> epgForeignKeys = new HashSet<>(1);
        // This is the same ForeignKey value as for XstreamUserInfoModel, but here connectionId
        // carries true in the column map, so the two expected layouts differ in their column
        // flags, not in the key.
        epgForeignKeys.add(new TableInfo.ForeignKey("ConnectionInfoModel", "CASCADE", "NO ACTION", Arrays.asList("connectionId"), Arrays.asList("uid")));
        HashSet<TableInfo.Index> epgIndices = new HashSet<>(0);
        TableInfo epgExpected = new TableInfo("EPGModel", epgColumns, epgForeignKeys, epgIndices);
        TableInfo epgFound = TableInfo.read(db, "EPGModel");
        if (!epgExpected.equals(epgFound)) {
            return new RoomOpenHelper.ValidationResult(false, "EPGModel(com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModel).\n Expected:\n" + epgExpected + "\n Found:\n" + epgFound);
        }
        // HashMap(8) gets 8 buckets with a threshold of 6, so the seventh put triggers one resize
        // to 16 buckets.
        HashMap<String, TableInfo.Column> epgDescriptionColumns = new HashMap<>(8);
        epgDescriptionColumns.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        epgDescriptionColumns.put("connectionId", new TableInfo.Column("connectionId", "INTEGER", true, 0, null, 1));
        epgDescriptionColumns.put("epg_channel_id", new TableInfo.Column("epg_channel_id", "TEXT", false, 0, null, 1));
        epgDescriptionColumns.put("programme_date", new TableInfo.Column("programme_date", "TEXT", false, 0, null, 1));
        epgDescriptionColumns.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, 1));
        epgDescriptionColumns.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0, null, 1));
        epgDescriptionColumns.put("programme_title", new TableInfo.Column("programme_title", "TEXT", false, 0, null, 1));
        epgDescriptionColumns.put("programme_desc", new TableInfo.Column("programme_desc", "TEXT", false, 0, null, 1));
        HashSet<TableInfo.ForeignKey> epgDescriptionForeignKeys = new HashSet<>(1);
        epgDescriptionForeignKeys.add(new TableInfo.ForeignKey("ConnectionInfoModel", "CASCADE", "NO ACTION", Arrays.asList("connectionId"), Arrays.asList("uid")));
        HashSet<TableInfo.Index> epgDescriptionIndices = new HashSet<>(0);
        TableInfo epgDescriptionExpected = new TableInfo("EPGModelDescription", epgDescriptionColumns, epgDescriptionForeignKeys, epgDescriptionIndices);
        TableInfo epgDescriptionFound = TableInfo.read(db, "EPGModelDescription");
        if (!epgDescriptionExpected.equals(epgDescriptionFound)) {
            return new RoomOpenHelper.ValidationResult(false, "EPGModelDescription(com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription).\n Expected:\n" + epgDescriptionExpected + "\n Found:\n" + epgDescriptionFound);
        }
        // HashMap(13) gets 16 buckets with a threshold of 12, so the thirteenth put resizes once.
        // The stream_type entry below carries true, matching its NOT NULL in the HistoryModel
        // CREATE TABLE.
        HashMap<String, TableInfo.Column> historyColumns = new HashMap<>(13);
        historyColumns.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        historyColumns.put("connectionId", new TableInfo.Column("connectionId", "INTEGER", true, 0, null, 1));
        historyColumns.put("stream_type", new TableInfo.Column("stream_type", "TEXT", true, 0, null, 1));
        historyColumns.put("stream_id", new TableInfo.Column("stream_id", "TEXT", false, 0, null, 1));
        historyColumns.put("series_id", new TableInfo.Column("series_id", "TEXT", false, 0, null, 1));
        historyColumns.put("play_name", new TableInfo.Column("play_name", "TEXT", false, 0, null, 1));
        historyColumns.put("first_watch_at", new TableInfo.Column("first_watch_at", "TEXT", false, 0, null, 1));
        historyColumns.put("last_watch_at", new TableInfo.Column("last_watch_at", "TEXT", false, 0, null, 1));
        historyColumns.put("total_length", new TableInfo.Column("total_length", "TEXT", false, 0, null, 1));
        historyColumns.put("current_length", new TableInfo.Column("current_length", "TEXT", false, 0, null, 1));
        historyColumns.put("playing_url", new TableInfo.Column("playing_url", "TEXT", false, 0, null, 1));
        historyColumns.put("player_type", new TableInfo.Column("player_type", "TEXT", false, 0, null, 1));
        historyColumns.put("category_id", new TableInfo.Column("category_id", "TEXT", false, 0, null, 1));
        HashSet<TableInfo.ForeignKey> historyForeignKeys = new HashSet<>(1);
        // With this key in the set, the table found must list exactly one foreign key. A second
        // FOREIGN KEY clause on HistoryModel would make the found set larger and fail the check.
        historyForeignKeys.add(new TableInfo.ForeignKey("ConnectionInfoModel", "CASCADE", "NO ACTION", Arrays.asList("connectionId"), Arrays.asList("uid")));
        HashSet<TableInfo.Index> historyIndices = new HashSet<>(0);
        TableInfo historyExpected = new TableInfo("HistoryModel", historyColumns, historyForeignKeys, historyIndices);
        TableInfo historyFound = TableInfo.read(db, "HistoryModel");
        if (!historyExpected.equals(historyFound)) {
            return new RoomOpenHelper.ValidationResult(false, "HistoryModel(com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel).\n Expected:\n" + historyExpected + "\n Found:\n" + historyFound);
        }
        // HashMap(5) rounds to 8 buckets with a threshold of 6, so there is no resize. The
        // byteArray entry's "BLOB" matches its declaration in createAllTables().
        HashMap<String, TableInfo.Column> appDesignColumns = new HashMap<>(5);
        appDesignColumns.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        appDesignColumns.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        appDesignColumns.put("media_type", new TableInfo.Column("media_type", "TEXT", false, 0, null, 1));
        appDesignColumns.put("urls", new TableInfo.Column("urls", "TEXT", false, 0, null, 1));
        appDesignColumns.put("byteArray", new TableInfo.Column("byteArray", "BLOB", false, 0, null, 1));
        HashSet<TableInfo.ForeignKey> appDesignForeignKeys = new HashSet<>(0);
        HashSet<TableInfo.Index> appDesignIndices = new HashSet<>(0);
        TableInfo appDesignExpected = new TableInfo("AppDesignModel", appDesignColumns, appDesignForeignKeys, appDesignIndices);
        TableInfo appDesignFound = TableInfo.read(db, "AppDesignModel");
        if (!appDesignExpected.equals(appDesignFound)) {
            return new RoomOpenHelper.ValidationResult(false, "AppDesignModel(com.dorvobex.purplesdk.sdkmodels.entity_models.AppDesignModel).\n Expected:\n" + appDesignExpected + "\n Found:\n" + appDesignFound);
        }
        // Six columns, as in EPGModel, so there is no resize. count is the only entry with false,
        // matching the table's one nullable column.
        HashMap<String, TableInfo.Column> refreshDataColumns = new HashMap<>(6);
        refreshDataColumns.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        refreshDataColumns.put("connectionId", new TableInfo.Column("connectionId", "INTEGER", true, 0, null, 1));
        refreshDataColumns.put("stream_type", new TableInfo.Column("stream_type", "TEXT", true, 0, null, 1));
        refreshDataColumns.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, 1));
        refreshDataColumns.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, 1));
        refreshDataColumns.put("count", new TableInfo.Column("count", "INTEGER", false, 0, null, 1));
        HashSet<TableInfo.ForeignKey> refreshDataForeignKeys = new HashSet<>(0);
        HashSet<TableInfo.Index> refreshDataIndices = new HashSet<>(0);
        TableInfo refreshDataExpected = new TableInfo("RefreshDataModel", refreshDataColumns, refreshDataForeignKeys, refreshDataIndices);
        TableInfo refreshDataFound = TableInfo.read(db, "RefreshDataModel");
        if (!refreshDataExpected.equals(refreshDataFound)) {
            return new RoomOpenHelper.ValidationResult(false, "RefreshDataModel(com.dorvobex.purplesdk.sdkmodels.entity_models.RefreshDataModel).\n Expected:\n" + refreshDataExpected + "\n Found:\n" + refreshDataFound);
        }
        // HashMap(29) behaves as it does for LiveChannelModel: 32 buckets and one resize. The
        // entries follow this table's own CREATE TABLE order, though order plays no part in the
        // comparison.
        HashMap<String, TableInfo.Column> liveChannelForScColumns = new HashMap<>(29);
        liveChannelForScColumns.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        liveChannelForScColumns.put("channelUid", new TableInfo.Column("channelUid", "INTEGER", true, 0, null, 1));
        liveChannelForScColumns.put("connection_id", new TableInfo.Column("connection_id", "INTEGER", true, 0, null, 1));
        liveChannelForScColumns.put("category_id", new TableInfo.Column("category_id", "TEXT", false, 0, null, 1));
        liveChannelForScColumns.put("channel_count_per_group", new TableInfo.Column("channel_count_per_group", "INTEGER", true, 0, null, 1));
        liveChannelForScColumns.put("category_name", new TableInfo.Column("category_name", "TEXT", false, 0, null, 1));
        liveChannelForScColumns.put("num", new TableInfo.Column("num", "INTEGER", true, 0, null, 1));
        liveChannelForScColumns.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        liveChannelForScColumns.put("stream_type", new TableInfo.Column("stream_type", "TEXT", false, 0, null, 1));
        liveChannelForScColumns.put("stream_id", new TableInfo.Column("stream_id", "TEXT", false, 0, null, 1));
        liveChannelForScColumns.put("stream_icon", new TableInfo.Column("stream_icon", "TEXT", false, 0, null, 1));
        liveChannelForScColumns.put("epg_channel_id", new TableInfo.Column("epg_channel_id", "TEXT", false, 0, null, 1));
        liveChannelForScColumns.put("user_agent", new TableInfo.Column("user_agent", "TEXT", false, 0, null, 1));
        liveChannelForScColumns.put("added", new TableInfo.Column("added", "TEXT", false, 0, null, 1));
        liveChannelForScColumns.put("custom_sid", new TableInfo.Column("custom_sid", "TEXT", false, 0, null, 1));
        liveChannelForScColumns.put("tv_archive", new TableInfo.Column("tv_archive", "TEXT", false, 0, null, 1));
        liveChannelForScColumns.put("direct_source", new TableInfo.Column("direct_source", "TEXT", false, 0, null, 1));
        liveChannelForScColumns.put("tv_archive_duration", new TableInfo.Column("tv_archive_duration", "TEXT", false, 0, null, 1));
        liveChannelForScColumns.put("parental_control", new TableInfo.Column("parental_control", "INTEGER", true, 0, null, 1));
        liveChannelForScColumns.put("favourite", new TableInfo.Column("favourite", "INTEGER", true, 0, null, 1));
        liveChannelForScColumns.put("default_category_index", new TableInfo.Column("default_category_index", "INTEGER", true, 0, null, 1));
        liveChannelForScColumns.put("set_as_default", new TableInfo.Column("set_as_default", "INTEGER", true, 0, null, 1));
        liveChannelForScColumns.put("archive", new TableInfo.Column("archive", "INTEGER", true, 0, null, 1));
        liveChannelForScColumns.put("channelarchive", new TableInfo.Column("channelarchive", "INTEGER", true, 0, null, 1));
        liveChannelForScColumns.put("programme_title", new TableInfo.Column("programme_title", "TEXT", false, 0, null, 1));
        liveChannelForScColumns.put("programme_desc", new TableInfo.Column("programme_desc", "TEXT", false, 0, null, 1));
        liveChannelForScColumns.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, 1));
        liveChannelForScColumns.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0, null, 1));
        // status is the only NOT NULL TEXT column in this table. The entry has to keep true to
        // match createAllTables().
        liveChannelForScColumns.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, 1));
        HashSet<TableInfo.ForeignKey> liveChannelForScForeignKeys = new HashSet<>(0);
        HashSet<TableInfo.Index> liveChannelForScIndices = new HashSet<>(0);
        TableInfo liveChannelForScExpected = new TableInfo("LiveChannelModelForSc", liveChannelForScColumns, liveChannelForScForeignKeys, liveChannelForScIndices);
        TableInfo liveChannelForScFound = TableInfo.read(db, "LiveChannelModelForSc");
        if (!liveChannelForScExpected.equals(liveChannelForScFound)) {
            return new RoomOpenHelper.ValidationResult(false, "LiveChannelModelForSc(com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModelForSc).\n Expected:\n" + liveChannelForScExpected + "\n Found:\n" + liveChannelForScFound);
        }
        // HashMap(15) gets 16 buckets with a threshold of 12, with one resize at the thirteenth
        // put. streamType is the only TEXT entry with true.
        HashMap<String, TableInfo.Column> categoryColumns = new HashMap<>(15);
        categoryColumns.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        categoryColumns.put("connectionId", new TableInfo.Column("connectionId", "INTEGER", true, 0, null, 1));
        categoryColumns.put("categoryIndex", new TableInfo.Column("categoryIndex", "INTEGER", true, 0, null, 1));
        categoryColumns.put("categoryId", new TableInfo.Column("categoryId", "TEXT", false, 0, null, 1));
        categoryColumns.put("countryIndex", new TableInfo.Column("countryIndex", "INTEGER", true, 0, null, 1));
        categoryColumns.put("categoryName", new TableInfo.Column("categoryName", "TEXT", false, 0, null, 1));
        categoryColumns.put("streamType", new TableInfo.Column("streamType", "TEXT", true, 0, null, 1));
        categoryColumns.put("countryName", new TableInfo.Column("countryName", "TEXT", false, 0, null, 1));
        categoryColumns.put("countryCode", new TableInfo.Column("countryCode", "TEXT", false, 0, null, 1));
        categoryColumns.put("categoryImage", new TableInfo.Column("categoryImage", "TEXT", false, 0, null, 1));
        categoryColumns.put("countryNameByCatId", new TableInfo.Column("countryNameByCatId", "TEXT", false, 0, null, 1));
        categoryColumns.put("countryCodeByCatId", new TableInfo.Column("countryCodeByCatId", "TEXT", false, 0, null, 1));
        categoryColumns.put("parental_control", new TableInfo.Column("parental_control", "INTEGER", true, 0, null, 1));
        categoryColumns.put("isCatchupCategory", new TableInfo.Column("isCatchupCategory", "INTEGER", true, 0, null, 1));
        categoryColumns.put("hidden", new TableInfo.Column("hidden", "INTEGER", true, 0, null, 1));
        HashSet<TableInfo.ForeignKey> categoryForeignKeys = new HashSet<>(0);
        HashSet<TableInfo.Index> categoryIndices = new HashSet<>(0);
        TableInfo categoryExpected = new TableInfo("CategoryModel", categoryColumns, categoryForeignKeys, categoryIndices);
        TableInfo categoryFound = TableInfo.read(db, "CategoryModel");
        if (!categoryExpected.equals(categoryFound)) {
            return new RoomOpenHelper.ValidationResult(false, "CategoryModel(com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel).\n Expected:\n" + categoryExpected + "\n Found:\n" + categoryFound);
        }
        // HashMap(11) gets 16 buckets with a threshold of 12, so no resize. connection_id carries
        // true, and the foreign-key set below stays empty, matching a NOT NULL column with no
        // FOREIGN KEY clause.
        HashMap<String, TableInfo.Column> recordingScheduleColumns = new HashMap<>(11);
        recordingScheduleColumns.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        recordingScheduleColumns.put("connection_id", new TableInfo.Column("connection_id", "INTEGER", true, 0, null, 1));
        recordingScheduleColumns.put("showName", new TableInfo.Column("showName", "TEXT", false, 0, null, 1));
        recordingScheduleColumns.put("channelName", new TableInfo.Column("channelName", "TEXT", false, 0, null, 1));
        recordingScheduleColumns.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0, null, 1));
        recordingScheduleColumns.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0, null, 1));
        recordingScheduleColumns.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
        recordingScheduleColumns.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        recordingScheduleColumns.put("pkgname", new TableInfo.Column("pkgname", "TEXT", false, 0, null, 1));
        recordingScheduleColumns.put("recordpath", new TableInfo.Column("recordpath", "TEXT", false, 0, null, 1));
        recordingScheduleColumns.put("servicenumber", new TableInfo.Column("servicenumber", "TEXT", false, 0, null, 1));
        HashSet<TableInfo.ForeignKey> recordingScheduleForeignKeys = new HashSet<>(0);
        HashSet<TableInfo.Index> recordingScheduleIndices = new HashSet<>(0);
        TableInfo recordingScheduleExpected = new TableInfo("RecordingScheduleModel", recordingScheduleColumns, recordingScheduleForeignKeys, recordingScheduleIndices);
        TableInfo recordingScheduleFound = TableInfo.read(db, "RecordingScheduleModel");
        if (!recordingScheduleExpected.equals(recordingScheduleFound)) {
            return new RoomOpenHelper.ValidationResult(false, "RecordingScheduleModel(com.dorvobex.purplesdk.sdkmodels.entity_models.RecordingScheduleModel).\n Expected:\n" + recordingScheduleExpected + "\n Found:\n" + recordingScheduleFound);
        }
        // HashMap(22) gets 32 buckets with a threshold of 24, so no resize. There is no uid entry;
        // user_id is the key column.
        HashMap<String, TableInfo.Column> cloudPurpleUserColumns = new HashMap<>(22);
        cloudPurpleUserColumns.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, 1));
        // The fourth argument is the column's position inside the primary key, not its place in
        // the table, so user_id gets 1 although it is the second column declared. A composite key
        // would number its columns 1, 2 and so on.
        cloudPurpleUserColumns.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, 1));
        cloudPurpleUserColumns.put("customer_id", new TableInfo.Column("customer_id", "TEXT", false, 0, null, 1));
        cloudPurpleUserColumns.put("user_type", new TableInfo.Column("user_type", "INTEGER", true, 0, null, 1));
        cloudPurpleUserColumns.put("first_name", new TableInfo.Column("first_name", "TEXT", false, 0, null, 1));
        cloudPurpleUserColumns.put("last_name", new TableInfo.Column("last_name", "TEXT", false, 0, null, 1));
        cloudPurpleUserColumns.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, 1));
        cloudPurpleUserColumns.put("profile_picture", new TableInfo.Column("profile_picture", "TEXT", false, 0, null, 1));
        cloudPurpleUserColumns.put("phone_no", new TableInfo.Column("phone_no", "TEXT", false, 0, null, 1));
        cloudPurpleUserColumns.put("credits", new TableInfo.Column("credits", "INTEGER", true, 0, null, 1));
        cloudPurpleUserColumns.put("unlimited_credits", new TableInfo.Column("unlimited_credits", "INTEGER", true, 0, null, 1));
        cloudPurpleUserColumns.put("is_unlimited_credit", new TableInfo.Column("is_unlimited_credit", "INTEGER", true, 0, null, 1));
        cloudPurpleUserColumns.put("credit_expire_date", new TableInfo.Column("credit_expire_date", "TEXT", false, 0, null, 1));
        cloudPurpleUserColumns.put("trial_expire", new TableInfo.Column("trial_expire", "TEXT", false, 0, null, 1));
        cloudPurpleUserColumns.put("last_login", new TableInfo.Column("last_login", "TEXT", false, 0, null, 1));
        cloudPurpleUserColumns.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        cloudPurpleUserColumns.put("is_verified", new TableInfo.Column("is_verified", "INTEGER", true, 0, null, 1));
        cloudPurpleUserColumns.put("is_multi_dns", new TableInfo.Column("is_multi_dns", "INTEGER", true, 0, null, 1));
        cloudPurpleUserColumns.put("added_by", new TableInfo.Column("added_by", "TEXT", false, 0, null, 1));
        cloudPurpleUserColumns.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, 1));
        cloudPurpleUserColumns.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0, null, 1));
        cloudPurpleUserColumns.put("deleted_at", new TableInfo.Column("deleted_at", "TEXT", false, 0, null, 1));
        HashSet<TableInfo.ForeignKey> cloudPurpleUserForeignKeys = new HashSet<>(0);
        HashSet<TableInfo.Index> cloudPurpleUserIndices = new HashSet<>(0);
        TableInfo cloudPurpleUserExpected = new TableInfo("CloudPurpleUserModel", cloudPurpleUserColumns, cloudPurpleUserForeignKeys, cloudPurpleUserIndices);
        TableInfo cloudPurpleUserFound = TableInfo.read(db, "CloudPurpleUserModel");
        if (!cloudPurpleUserExpected.equals(cloudPurpleUserFound)) {
            return new RoomOpenHelper.ValidationResult(false, "CloudPurpleUserModel(com.dorvobex.purplesdk.sdkmodels.entity_models.CloudPurpleUserModel).\n Expected:\n" + cloudPurpleUserExpected + "\n Found:\n" + cloudPurpleUserFound);
        }
        // HashMap(17) gets 32 buckets with a threshold of 24. _id is the primary key at position
        // 1, and all six favorite_ and history_ entries carry true.
        HashMap<String, TableInfo.Column> mediaUserProfileColumns = new HashMap<>(17);
        mediaUserProfileColumns.put("_id", new TableInfo.Column("_id", "TEXT", true, 1, null, 1));
        mediaUserProfileColumns.put("activate_profile", new TableInfo.Column("activate_profile", "INTEGER", true, 0, null, 1));
        mediaUserProfileColumns.put("last_used", new TableInfo.Column("last_used", "TEXT", false, 0, null, 1));
        mediaUserProfileColumns.put("parental_pin", new TableInfo.Column("parental_pin", "TEXT", false, 0, null, 1));
        mediaUserProfileColumns.put("pin", new TableInfo.Column("pin", "TEXT", false, 0, null, 1));
        mediaUserProfileColumns.put("playlist_id", new TableInfo.Column("playlist_id", "TEXT", false, 0, null, 1));
        mediaUserProfileColumns.put("profile_id", new TableInfo.Column("profile_id", "TEXT", false, 0, null, 1));
        mediaUserProfileColumns.put("profile_image", new TableInfo.Column("profile_image", "TEXT", false, 0, null, 1));
        mediaUserProfileColumns.put("profile_name", new TableInfo.Column("profile_name", "TEXT", false, 0, null, 1));
        mediaUserProfileColumns.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, 1));
        mediaUserProfileColumns.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, 1));
        mediaUserProfileColumns.put("favorite_live_tv", new TableInfo.Column("favorite_live_tv", "INTEGER", true, 0, null, 1));
        mediaUserProfileColumns.put("favorite_movie", new TableInfo.Column("favorite_movie", "INTEGER", true, 0, null, 1));
        mediaUserProfileColumns.put("favorite_show", new TableInfo.Column("favorite_show", "INTEGER", true, 0, null, 1));
        mediaUserProfileColumns.put("history_live_tv", new TableInfo.Column("history_live_tv", "INTEGER", true, 0, null, 1));
        mediaUserProfileColumns.put("history_movie", new TableInfo.Column("history_movie", "INTEGER", true, 0, null, 1));
        mediaUserProfileColumns.put("history_show", new TableInfo.Column("history_show", "INTEGER", true, 0, null, 1));
        HashSet<TableInfo.ForeignKey> mediaUserProfileForeignKeys = new HashSet<>(0);
        HashSet<TableInfo.Index> mediaUserProfileIndices = new HashSet<>(0);
        TableInfo mediaUserProfileExpected = new TableInfo("MediaMUserProfileModel", mediaUserProfileColumns, mediaUserProfileForeignKeys, mediaUserProfileIndices);
        TableInfo mediaUserProfileFound = TableInfo.read(db, "MediaMUserProfileModel");
        if (!mediaUserProfileExpected.equals(mediaUserProfileFound)) {
            return new RoomOpenHelper.ValidationResult(false, "MediaMUserProfileModel(com.dorvobex.purplesdk.sdkmodels.entity_models.MediaMUserProfileModel).\n Expected:\n" + mediaUserProfileExpected + "\n Found:\n" + mediaUserProfileFound);
        }
        // HashMap(10) gets 16 buckets with a threshold of 12. episode and season are expected as
        // "TEXT" here, while the UserDataManageModel map expects columns of the same names as
        // "INTEGER"; each matches its own CREATE TABLE.
        HashMap<String, TableInfo.Column> cloudMediaFavouriteColumns = new HashMap<>(10);
        cloudMediaFavouriteColumns.put("_id", new TableInfo.Column("_id", "TEXT", true, 1, null, 1));
        cloudMediaFavouriteColumns.put("content_id", new TableInfo.Column("content_id", "TEXT", false, 0, null, 1));
        cloudMediaFavouriteColumns.put("content_type", new TableInfo.Column("content_type", "TEXT", false, 0, null, 1));
        cloudMediaFavouriteColumns.put("content_url", new TableInfo.Column("content_url", "TEXT", false, 0, null, 1));
        cloudMediaFavouriteColumns.put("episode", new TableInfo.Column("episode", "TEXT", false, 0, null, 1));
        cloudMediaFavouriteColumns.put("favorite_id", new TableInfo.Column("favorite_id", "TEXT", false, 0, null, 1));
        cloudMediaFavouriteColumns.put("imdb", new TableInfo.Column("imdb", "TEXT", false, 0, null, 1));
        cloudMediaFavouriteColumns.put("profile_id", new TableInfo.Column("profile_id", "TEXT", false, 0, null, 1));
        cloudMediaFavouriteColumns.put("season", new TableInfo.Column("season", "TEXT", false, 0, null, 1));
        cloudMediaFavouriteColumns.put("tmdb", new TableInfo.Column("tmdb", "TEXT", false, 0, null, 1));
        HashSet<TableInfo.ForeignKey> cloudMediaFavouriteForeignKeys = new HashSet<>(0);
        HashSet<TableInfo.Index> cloudMediaFavouriteIndices = new HashSet<>(0);
        TableInfo cloudMediaFavouriteExpected = new TableInfo("CloudMediaFavouriteModel", cloudMediaFavouriteColumns, cloudMediaFavouriteForeignKeys, cloudMediaFavouriteIndices);
        TableInfo cloudMediaFavouriteFound = TableInfo.read(db, "CloudMediaFavouriteModel");
        if (!cloudMediaFavouriteExpected.equals(cloudMediaFavouriteFound)) {
            return new RoomOpenHelper.ValidationResult(false, "CloudMediaFavouriteModel(com.dorvobex.purplesdk.sdkmodels.entity_models.CloudMediaFavouriteModel).\n Expected:\n" + cloudMediaFavouriteExpected + "\n Found:\n" + cloudMediaFavouriteFound);
        }
        HashMap<String, TableInfo.Column> parentalHiddenControlColumns = new HashMap<>(10);
        parentalHiddenControlColumns.put("_id", new TableInfo.Column("_id", "TEXT", true, 1, null, 1));
        parentalHiddenControlColumns.put("category_id", new TableInfo.Column("category_id", "TEXT", false, 0, null, 1));
        parentalHiddenControlColumns.put("category_title", new TableInfo.Column("category_title", "TEXT", false, 0, null, 1));
        parentalHiddenControlColumns.put("content_id", new TableInfo.Column("content_id", "TEXT", false, 0, null, 1));
        parentalHiddenControlColumns.put("content_type", new TableInfo.Column("content_type", "TEXT", false, 0, null, 1));
        parentalHiddenControlColumns.put("content_url", new TableInfo.Column("content_url", "TEXT", false, 0, null, 1));
        parentalHiddenControlColumns.put("control_id", new TableInfo.Column("control_id", "TEXT", false, 0, null, 1));
        // hide and lock carry false here but true in the UserDataManageModel map. Each entry
        // mirrors its own table, so changing one table's declaration means changing only that
        // table's entries.
        parentalHiddenControlColumns.put("hide", new TableInfo.Column("hide", "INTEGER", false, 0, null, 1));
        parentalHiddenControlColumns.put("lock", new TableInfo.Column("lock", "INTEGER", false, 0, null, 1));
        parentalHiddenControlColumns.put("profile_id", new TableInfo.Column("profile_id", "TEXT", false, 0, null, 1));
        HashSet<TableInfo.ForeignKey> parentalHiddenControlForeignKeys = new HashSet<>(0);
        HashSet<TableInfo.Index> parentalHiddenControlIndices = new HashSet<>(0);
        TableInfo parentalHiddenControlExpected = new TableInfo("ParentalHiddenControlModel", parentalHiddenControlColumns, parentalHiddenControlForeignKeys, parentalHiddenControlIndices);
        TableInfo parentalHiddenControlFound = TableInfo.read(db, "ParentalHiddenControlModel");
        if (!parentalHiddenControlExpected.equals(parentalHiddenControlFound)) {
            return new RoomOpenHelper.ValidationResult(false, "ParentalHiddenControlModel(com.dorvobex.purplesdk.sdkmodels.entity_models.ParentalHiddenControlModel).\n Expected:\n" + parentalHiddenControlExpected + "\n Found:\n" + parentalHiddenControlFound);
        }
        // HashMap(19) gets 32 buckets with a threshold of 24, so no resize. Besides uid, four
        // INTEGER entries carry true: favourite, hide, lock and archive. episode, season and
        // connectionId are INTEGER with false.
        HashMap<String, TableInfo.Column> userDataManageColumns = new HashMap<>(19);
        userDataManageColumns.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        userDataManageColumns.put("contentId", new TableInfo.Column("contentId", "TEXT", false, 0, null, 1));
        userDataManageColumns.put("contentType", new TableInfo.Column("contentType", "TEXT", false, 0, null, 1));
        userDataManageColumns.put("contentUrl", new TableInfo.Column("contentUrl", "TEXT", false, 0, null, 1));
        userDataManageColumns.put("episode", new TableInfo.Column("episode", "INTEGER", false, 0, null, 1));
        userDataManageColumns.put("favouriteId", new TableInfo.Column("favouriteId", "TEXT", false, 0, null, 1));
        userDataManageColumns.put("imdbId", new TableInfo.Column("imdbId", "TEXT", false, 0, null, 1));
        userDataManageColumns.put("season", new TableInfo.Column("season", "INTEGER", false, 0, null, 1));
        userDataManageColumns.put("tmdbId", new TableInfo.Column("tmdbId", "TEXT", false, 0, null, 1));
        userDataManageColumns.put("favourite", new TableInfo.Column("favourite", "INTEGER", true, 0, null, 1));
        userDataManageColumns.put("categoryId", new TableInfo.Column("categoryId", "TEXT", false, 0, null, 1));
        userDataManageColumns.put("categoryTitle", new TableInfo.Column("categoryTitle", "TEXT", false, 0, null, 1));
        userDataManageColumns.put("controlId", new TableInfo.Column("controlId", "TEXT", false, 0, null, 1));
        userDataManageColumns.put("hide", new TableInfo.Column("hide", "INTEGER", true, 0, null, 1));
        userDataManageColumns.put("lock", new TableInfo.Column("lock", "INTEGER", true, 0, null, 1));
        userDataManageColumns.put("archive", new TableInfo.Column("archive", "INTEGER", true, 0, null, 1));
        userDataManageColumns.put("profileId", new TableInfo.Column("profileId", "TEXT", false, 0, null, 1));
        userDataManageColumns.put("playlistId", new TableInfo.Column("playlistId", "TEXT", false, 0, null, 1));
        // connectionId is nullable here, and the empty foreign-key set below means SQLite never
        // checks its values against ConnectionInfoModel.
        userDataManageColumns.put("connectionId", new TableInfo.Column("connectionId", "INTEGER", false, 0, null, 1));
        HashSet<TableInfo.ForeignKey> userDataManageForeignKeys = new HashSet<>(0);
        HashSet<TableInfo.Index> userDataManageIndices = new HashSet<>(0);
        TableInfo userDataManageExpected = new TableInfo("UserDataManageModel", userDataManageColumns, userDataManageForeignKeys, userDataManageIndices);
        TableInfo userDataManageFound = TableInfo.read(db, "UserDataManageModel");
        if (!userDataManageExpected.equals(userDataManageFound)) {
            return new RoomOpenHelper.ValidationResult(false, "UserDataManageModel(com.dorvobex.purplesdk.sdkmodels.entity_models.UserDataManageModel).\n Expected:\n" + userDataManageExpected + "\n Found:\n" + userDataManageFound);
        }
        // HashMap(8), as for EPGModelDescription, gets 8 buckets with a threshold of 6, with one
        // resize at the seventh put. SubtitleModel is the last table checked.
        HashMap<String, TableInfo.Column> subtitleColumns = new HashMap<>(8);
        subtitleColumns.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        subtitleColumns.put("connectionId", new TableInfo.Column("connectionId", "INTEGER", false, 0, null, 1));
        subtitleColumns.put("contentId", new TableInfo.Column("contentId", "TEXT", false, 0, null, 1));
        subtitleColumns.put("imdbId", new TableInfo.Column("imdbId", "TEXT", false, 0, null, 1));
        subtitleColumns.put("subtitleId", new TableInfo.Column("subtitleId", "TEXT", false, 0, null, 1));
        subtitleColumns.put("languageName", new TableInfo.Column("languageName", "TEXT", false, 0, null, 1));
        subtitleColumns.put("subFileName", new TableInfo.Column("subFileName", "TEXT", false, 0, null, 1));
        subtitleColumns.put("downloadedPath", new TableInfo.Column("downloadedPath", "TEXT", false, 0, null, 1));
        HashSet<TableInfo.ForeignKey> subtitleForeignKeys = new HashSet<>(0);
        HashSet<TableInfo.Index> subtitleIndices = new HashSet<>(0);
        TableInfo subtitleExpected = new TableInfo("SubtitleModel", subtitleColumns, subtitleForeignKeys, subtitleIndices);
        TableInfo subtitleFound = TableInfo.read(db, "SubtitleModel");
        // A mismatch here is reported only when all eighteen earlier tables matched.
        if (!subtitleExpected.equals(subtitleFound)) {
            return new RoomOpenHelper.ValidationResult(false, "SubtitleModel(com.dorvobex.purplesdk.sdkmodels.entity_models.SubtitleModel).\n Expected:\n" + subtitleExpected + "\n Found:\n" + subtitleFound);
        }
        // This line is reached only when all nineteen tables matched. The success result carries
        // null as its message, so any caller that reads the message has to handle null.
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}
