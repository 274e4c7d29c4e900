/*
 * Declares the SDK's Room schema: nineteen entity tables and the DAO accessors that reach them.
 * Koin builds a single instance of it under the file name purple_sdk.db. Every caller then shares
 * one DAO object of each kind, because the implementation's getters create each DAO once and keep
 * it. The entity list has to stay in step with the table names that PSDatabase_Impl gives to its
 * invalidation tracker and to clearAllTables, or those tables are neither observed nor cleared.
 */
package com.dorvobex.purplesdk.sdkdatabase

import androidx.room.Database
import androidx.room.RoomDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.AppDesignModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.CloudMediaFavouriteModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.CloudPurpleUserModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModelForSc
import com.dorvobex.purplesdk.sdkmodels.entity_models.MediaMUserProfileModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ParentalHiddenControlModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.RecordingScheduleModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.RefreshDataModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SubtitleModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.UserDataManageModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.XstreamUserInfoModel
import io.nn.neun.ApiRequestDao
import io.nn.neun.ArchiveDao
import io.nn.neun.CategoryDao
import io.nn.neun.CloudMediaFavouriteDao
import io.nn.neun.CloudPurpleUserDao
import io.nn.neun.ConnectionInfoDao
import io.nn.neun.FavouriteDao
import io.nn.neun.HistoryDao
import io.nn.neun.LiveChannelDao
import io.nn.neun.MediaMUserProfileDao
import io.nn.neun.ParentalControlDao
import io.nn.neun.ParentalHiddenControlDao
import io.nn.neun.RecordingScheduleDao
import io.nn.neun.RefreshDataDao
import io.nn.neun.SeriesDao
import io.nn.neun.SubtitleDao
import io.nn.neun.VodDao
import io.nn.neun.XstreamUserInfoDao

/**
 * The SDK's Room database, version 25. There is no annotation processor: PSDatabase_Impl is written
 * by hand and opens the schema through DatabaseSchemaCallback. Several DAOs are known to callers
 * under more than one name; every second name returns the same object as the main accessor.
 */
@Database(
    entities = [
        LiveChannelModel::class,
        VodModel::class,
        SeriesModel::class,
        ConnectionInfoModel::class,
        XstreamUserInfoModel::class,
        EPGModel::class,
        EPGModelDescription::class,
        HistoryModel::class,
        AppDesignModel::class,
        RefreshDataModel::class,
        LiveChannelModelForSc::class,
        CategoryModel::class,
        RecordingScheduleModel::class,
        CloudPurpleUserModel::class,
        MediaMUserProfileModel::class,
        CloudMediaFavouriteModel::class,
        ParentalHiddenControlModel::class,
        UserDataManageModel::class,
        SubtitleModel::class
    ],
    version = 25,
    exportSchema = false
)
/**
 * Room.databaseBuilder loads PSDatabase_Impl by name from this package, so this class cannot be
 * moved or renamed without its Impl. On open, RoomOpenHelper compares the declared version with
 * the one stored in the file.
 */
abstract class PSDatabase : RoomDatabase() {
    /**
     * Every abstract accessor needs a matching override in PSDatabase_Impl. Each returns one
     * object per database instance, made on the first call.
     */
    abstract fun liveChannelDao(): LiveChannelDao
    abstract fun vodDao(): VodDao
    abstract fun seriesDao(): SeriesDao
    abstract fun categoryDao(): CategoryDao
    abstract fun connectionInfoDao(): ConnectionInfoDao
    abstract fun favouriteDao(): FavouriteDao
    abstract fun archiveDao(): ArchiveDao
    abstract fun parentalControlDao(): ParentalControlDao
    abstract fun refreshDataDao(): RefreshDataDao
    abstract fun cloudMediaFavouriteDao(): CloudMediaFavouriteDao
    abstract fun cloudPurpleUserDao(): CloudPurpleUserDao
    abstract fun mediaMUserProfileDao(): MediaMUserProfileDao
    abstract fun parentalHiddenControlDao(): ParentalHiddenControlDao
    abstract fun recordingScheduleDao(): RecordingScheduleDao
    abstract fun subtitleDao(): SubtitleDao
    abstract fun historyDao(): HistoryDao
    abstract fun xstreamUserInfoDao(): XstreamUserInfoDao
    abstract fun apiRequestDao(): ApiRequestDao
}
