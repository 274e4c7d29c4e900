/*
 * Gives Room its open helper, invalidation tracker and DAOs for PSDatabase. The open helper is a
 * RoomOpenHelper that checks a fixed identity hash and passes schema work to
 * DatabaseSchemaCallback. All nineteen tables are registered with the invalidation tracker. Each
 * DAO comes from a double-checked lazy getter. Room calls createOpenHelper and
 * createInvalidationTracker while it initializes the database, before any getter runs.
 * clearAllTables empties every table in one transaction and then compacts the file.
 */
package com.dorvobex.purplesdk.sdkdatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import io.nn.neun.ApiRequestDao;
import io.nn.neun.ApiRequestDaoImpl;
import io.nn.neun.ArchiveDao;
import io.nn.neun.ArchiveDaoImpl;
import io.nn.neun.CategoryDao;
import io.nn.neun.CategoryDaoImpl;
import io.nn.neun.CloudMediaFavouriteDao;
import io.nn.neun.CloudMediaFavouriteDaoImpl;
import io.nn.neun.CloudPurpleUserDao;
import io.nn.neun.CloudPurpleUserDaoImpl;
import io.nn.neun.ConnectionInfoDao;
import io.nn.neun.ConnectionInfoDaoImpl;
import io.nn.neun.DatabaseSchemaCallback;
import io.nn.neun.FavouriteDao;
import io.nn.neun.FavouriteDaoImpl;
import io.nn.neun.HistoryDao;
import io.nn.neun.HistoryDaoImpl;
import io.nn.neun.LiveChannelDao;
import io.nn.neun.LiveChannelDaoImpl;
import io.nn.neun.MediaMUserProfileDao;
import io.nn.neun.MediaMUserProfileDaoImpl;
import io.nn.neun.ParentalControlDao;
import io.nn.neun.ParentalControlDaoImpl;
import io.nn.neun.ParentalHiddenControlDao;
import io.nn.neun.ParentalHiddenControlDaoImpl;
import io.nn.neun.RecordingScheduleDao;
import io.nn.neun.RecordingScheduleDaoImpl;
import io.nn.neun.RefreshDataDao;
import io.nn.neun.RefreshDataDaoImpl;
import io.nn.neun.SeriesDao;
import io.nn.neun.SeriesDaoImpl;
import io.nn.neun.SubtitleDao;
import io.nn.neun.SubtitleDaoImpl;
import io.nn.neun.VodDao;
import io.nn.neun.VodDaoImpl;
import io.nn.neun.XstreamUserInfoDao;
import io.nn.neun.XstreamUserInfoDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hand-written implementation of PSDatabase in the form Room's generator would give it. Room finds
 * it by name when PSDatabase is built. Table creation, dropping and the layout check live in
 * DatabaseSchemaCallback; the static helpers below give that callback access to the protected
 * fields of RoomDatabase. Each DAO is created on first use and then kept.
 */
public final class PSDatabase_Impl extends PSDatabase {
    /**
     * These fields are volatile, so a DAO published under the lock by one thread is seen fully
     * built by threads that read it without the lock.
     */
    private volatile LiveChannelDao liveChannelDao;
    private volatile VodDao vodDao;
    private volatile SeriesDao seriesDao;
    private volatile CategoryDao categoryDao;
    private volatile ConnectionInfoDao connectionInfoDao;
    private volatile FavouriteDao favouriteDao;
    private volatile ArchiveDao archiveDao;
    private volatile ParentalControlDao parentalControlDao;
    private volatile RefreshDataDao refreshDataDao;
    private volatile CloudMediaFavouriteDao cloudMediaFavouriteDao;
    private volatile CloudPurpleUserDao cloudPurpleUserDao;
    private volatile MediaMUserProfileDao mediaMUserProfileDao;
    private volatile ParentalHiddenControlDao parentalHiddenControlDao;
    private volatile RecordingScheduleDao recordingScheduleDao;
    private volatile SubtitleDao subtitleDao;
    private volatile HistoryDao historyDao;
    private volatile XstreamUserInfoDao xstreamUserInfoDao;
    private volatile ApiRequestDao apiRequestDao;

    public PSDatabase_Impl() {
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The same hash is passed as both the identity hash and the legacy hash. On open,
        // RoomOpenHelper compares it with the hash stored in the file and throws if the stored
        // hash differs from both, so any change to the schema must change this value too.
        SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(config, new DatabaseSchemaCallback(this), "51f5ca2e0842a331cdc0881350f12ec5", "51f5ca2e0842a331cdc0881350f12ec5");
        // config.name is the builder's file name, purple_sdk.db as the Koin module builds it.
        SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(openCallback).build();
        // The factory comes from the builder, which uses the framework SQLite helper unless
        // another factory was set.
        return config.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so both maps start empty.
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // Each name must equal its entity's table name. Changes to a table missing from this list
        // never reach its observers.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "LiveChannelModel", "VodModel", "SeriesModel", "ConnectionInfoModel", "XstreamUserInfoModel", "EPGModel", "EPGModelDescription", "HistoryModel", "AppDesignModel", "RefreshDataModel", "LiveChannelModelForSc", "CategoryModel", "RecordingScheduleModel", "CloudPurpleUserModel", "MediaMUserProfileModel", "CloudMediaFavouriteModel", "ParentalHiddenControlModel", "UserDataManageModel", "SubtitleModel");
    }

    /**
     * Empties all nineteen tables in one transaction. Foreign keys are checked only at commit, so
     * the order of the deletes does not matter.
     */
    @Override
    public void clearAllTables() {
        // This returns at once instead of throwing when the builder allowed main-thread queries,
        // as the Koin module does.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            db.execSQL("DELETE FROM `LiveChannelModel`");
            db.execSQL("DELETE FROM `VodModel`");
            db.execSQL("DELETE FROM `SeriesModel`");
            db.execSQL("DELETE FROM `ConnectionInfoModel`");
            db.execSQL("DELETE FROM `XstreamUserInfoModel`");
            db.execSQL("DELETE FROM `EPGModel`");
            db.execSQL("DELETE FROM `EPGModelDescription`");
            db.execSQL("DELETE FROM `HistoryModel`");
            db.execSQL("DELETE FROM `AppDesignModel`");
            db.execSQL("DELETE FROM `RefreshDataModel`");
            db.execSQL("DELETE FROM `LiveChannelModelForSc`");
            db.execSQL("DELETE FROM `CategoryModel`");
            db.execSQL("DELETE FROM `RecordingScheduleModel`");
            db.execSQL("DELETE FROM `CloudPurpleUserModel`");
            db.execSQL("DELETE FROM `MediaMUserProfileModel`");
            db.execSQL("DELETE FROM `CloudMediaFavouriteModel`");
            db.execSQL("DELETE FROM `ParentalHiddenControlModel`");
            db.execSQL("DELETE FROM `UserDataManageModel`");
            db.execSQL("DELETE FROM `SubtitleModel`");
            // If any delete throws, this line is skipped and endTransaction rolls back every
            // delete.
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when this call sits inside
            // an outer transaction that the endTransaction above did not finish.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Empty, so no type converter has to be supplied through the builder.
        return new HashMap<>();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // Empty, so Room adds no automatic migration steps between schema versions.
        return new ArrayList<>();
    }

    @Override
    public LiveChannelDao liveChannelDao() {
        // Once the DAO exists, the fast path reads the volatile field without locking.
        if (liveChannelDao != null) {
            return liveChannelDao;
        }
        // Locking and checking again means that two racing first calls create only one
        // LiveChannelDaoImpl.
        synchronized (this) {
            if (liveChannelDao == null) {
                liveChannelDao = new LiveChannelDaoImpl(this);
            }
            return liveChannelDao;
        }
    }

    @Override
    public VodDao vodDao() {
        // Same pattern as liveChannelDao. Every getter locks the database object, so first calls
        // to different DAOs run one at a time.
        if (vodDao != null) {
            return vodDao;
        }
        synchronized (this) {
            if (vodDao == null) {
                vodDao = new VodDaoImpl(this);
            }
            return vodDao;
        }
    }

    @Override
    public SeriesDao seriesDao() {
        // One SeriesDaoImpl per database, bound to this instance.
        if (seriesDao != null) {
            return seriesDao;
        }
        synchronized (this) {
            if (seriesDao == null) {
                seriesDao = new SeriesDaoImpl(this);
            }
            return seriesDao;
        }
    }

    @Override
    public CategoryDao categoryDao() {
        // Later calls return the same CategoryDaoImpl without taking the lock.
        if (categoryDao != null) {
            return categoryDao;
        }
        synchronized (this) {
            if (categoryDao == null) {
                categoryDao = new CategoryDaoImpl(this);
            }
            return categoryDao;
        }
    }

    @Override
    public ConnectionInfoDao connectionInfoDao() {
        // Created once with this database and handed to every later caller.
        if (connectionInfoDao != null) {
            return connectionInfoDao;
        }
        synchronized (this) {
            if (connectionInfoDao == null) {
                connectionInfoDao = new ConnectionInfoDaoImpl(this);
            }
            return connectionInfoDao;
        }
    }

    @Override
    public FavouriteDao favouriteDao() {
        // Same lazy creation: the first caller builds FavouriteDaoImpl under the shared lock.
        if (favouriteDao != null) {
            return favouriteDao;
        }
        synchronized (this) {
            if (favouriteDao == null) {
                favouriteDao = new FavouriteDaoImpl(this);
            }
            return favouriteDao;
        }
    }

    @Override
    public ArchiveDao archiveDao() {
        if (archiveDao != null) {
            return archiveDao;
        }
        synchronized (this) {
            if (archiveDao == null) {
                archiveDao = new ArchiveDaoImpl(this);
            }
            return archiveDao;
        }
    }

    @Override
    public ParentalControlDao parentalControlDao() {
        // One ParentalControlDaoImpl per database, reused for every later call.
        if (parentalControlDao != null) {
            return parentalControlDao;
        }
        synchronized (this) {
            if (parentalControlDao == null) {
                parentalControlDao = new ParentalControlDaoImpl(this);
            }
            return parentalControlDao;
        }
    }

    @Override
    public RefreshDataDao refreshDataDao() {
        if (refreshDataDao != null) {
            return refreshDataDao;
        }
        synchronized (this) {
            if (refreshDataDao == null) {
                refreshDataDao = new RefreshDataDaoImpl(this);
            }
            return refreshDataDao;
        }
    }

    @Override
    public CloudMediaFavouriteDao cloudMediaFavouriteDao() {
        // Same double-checked pattern, locking the database object like every other getter.
        if (cloudMediaFavouriteDao != null) {
            return cloudMediaFavouriteDao;
        }
        synchronized (this) {
            if (cloudMediaFavouriteDao == null) {
                cloudMediaFavouriteDao = new CloudMediaFavouriteDaoImpl(this);
            }
            return cloudMediaFavouriteDao;
        }
    }

    @Override
    public CloudPurpleUserDao cloudPurpleUserDao() {
        if (cloudPurpleUserDao != null) {
            return cloudPurpleUserDao;
        }
        synchronized (this) {
            if (cloudPurpleUserDao == null) {
                cloudPurpleUserDao = new CloudPurpleUserDaoImpl(this);
            }
            return cloudPurpleUserDao;
        }
    }

    @Override
    public MediaMUserProfileDao mediaMUserProfileDao() {
        if (mediaMUserProfileDao != null) {
            return mediaMUserProfileDao;
        }
        synchronized (this) {
            if (mediaMUserProfileDao == null) {
                mediaMUserProfileDao = new MediaMUserProfileDaoImpl(this);
            }
            return mediaMUserProfileDao;
        }
    }

    @Override
    public ParentalHiddenControlDao parentalHiddenControlDao() {
        // Created on first use and kept for this database's lifetime.
        if (parentalHiddenControlDao != null) {
            return parentalHiddenControlDao;
        }
        synchronized (this) {
            if (parentalHiddenControlDao == null) {
                parentalHiddenControlDao = new ParentalHiddenControlDaoImpl(this);
            }
            return parentalHiddenControlDao;
        }
    }

    @Override
    public RecordingScheduleDao recordingScheduleDao() {
        if (recordingScheduleDao != null) {
            return recordingScheduleDao;
        }
        synchronized (this) {
            if (recordingScheduleDao == null) {
                recordingScheduleDao = new RecordingScheduleDaoImpl(this);
            }
            return recordingScheduleDao;
        }
    }

    @Override
    public SubtitleDao subtitleDao() {
        // One SubtitleDaoImpl per database, built by whichever thread first gets the lock.
        if (subtitleDao != null) {
            return subtitleDao;
        }
        synchronized (this) {
            if (subtitleDao == null) {
                subtitleDao = new SubtitleDaoImpl(this);
            }
            return subtitleDao;
        }
    }

    @Override
    public HistoryDao historyDao() {
        if (historyDao != null) {
            return historyDao;
        }
        synchronized (this) {
            if (historyDao == null) {
                historyDao = new HistoryDaoImpl(this);
            }
            return historyDao;
        }
    }

    @Override
    public XstreamUserInfoDao xstreamUserInfoDao() {
        if (xstreamUserInfoDao != null) {
            return xstreamUserInfoDao;
        }
        synchronized (this) {
            if (xstreamUserInfoDao == null) {
                xstreamUserInfoDao = new XstreamUserInfoDaoImpl(this);
            }
            return xstreamUserInfoDao;
        }
    }

    @Override
    public ApiRequestDao apiRequestDao() {
        // The last getter follows the same pattern: a lock-free read first, then creation under
        // the lock.
        if (apiRequestDao != null) {
            return apiRequestDao;
        }
        synchronized (this) {
            if (apiRequestDao == null) {
                apiRequestDao = new ApiRequestDaoImpl(this);
            }
            return apiRequestDao;
        }
    }

    // The nine callback getters below are the names DatabaseSchemaCallback uses for its drop,
    // create and open loops. All of them return the one callback list of the database.

    public static List<? extends RoomDatabase.Callback> getDropCallbacks(PSDatabase_Impl database) {
        // mCallbacks is the builder's callback list. It is null when no callback was added, so a
        // loop over it must check for null first.
        return database.mCallbacks;
    }

    public static List<? extends RoomDatabase.Callback> getDropCallbackList(PSDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static List<? extends RoomDatabase.Callback> getDropCallbackEntries(PSDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static List<? extends RoomDatabase.Callback> getCreateCallbacks(PSDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static List<? extends RoomDatabase.Callback> getCreateCallbackList(PSDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static List<? extends RoomDatabase.Callback> getCreateCallbackEntries(PSDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static List<? extends RoomDatabase.Callback> getOpenCallbacks(PSDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static List<? extends RoomDatabase.Callback> getOpenCallbackList(PSDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static List<? extends RoomDatabase.Callback> getOpenCallbackEntries(PSDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static void attachDatabase(PSDatabase_Impl database, SupportSQLiteDatabase db) {
        // RoomDatabase.isOpen reads this field, so it reports the database as closed until the
        // open callback sets it.
        database.mDatabase = db;
    }

    public static void prepareOpenedDatabase(PSDatabase_Impl database, SupportSQLiteDatabase db) {
        // Sets up the tracker's change log on this connection. Observers get no invalidations
        // until this has run.
        database.internalInitInvalidationTracker(db);
    }
}
