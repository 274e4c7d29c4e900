/*
 * Each Koin definition here is a single, created on its first request and then shared. get() fills
 * each constructor argument by its declared type from this module. One OkHttpClient serves both
 * Retrofit services and the cloud clients.
 */
package com.dorvobex.purplesdk.sdkcore

import androidx.room.Room
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import io.nn.neun.ApiRepository
import io.nn.neun.ApiService
import io.nn.neun.AppSession
import io.nn.neun.CountlyEvent
import io.nn.neun.MediaManagementCloudApiRepository
import io.nn.neun.PSData
import io.nn.neun.PlaylistCloudService
import io.nn.neun.PsApiInterface
import io.nn.neun.PurpleStorage
import io.nn.neun.SdkRepository
import io.nn.neun.cloudApi
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * What the SDK's requests get from Koin. The app starts Koin with this module (and its context)
 * before PurpleSDK.initialize. Retrofit's base URL is a placeholder: every call names its full URL.
 */
val purpleSdkModule = module {
    // The file name decides which database is opened. Main-thread queries are allowed here, which
    // also lets clearAllTables run on the main thread.
    single { Room.databaseBuilder(androidContext(), PSDatabase::class.java, "purple_sdk.db").allowMainThreadQueries().build() }
    single { PSData() }
    single { AppSession(get()) }
    single { OkHttpClient() }
    // With no converter factory, this service can use only the body types Retrofit handles without
    // one, such as ResponseBody.
    single<PsApiInterface> {
        Retrofit.Builder().baseUrl("http://localhost/").client(get()).build().create(PsApiInterface::class.java)
    }
    // The two cloud clients differ only in the PurpleStorage token property each one is given.
    single { ApiService(cloudApi(get(), PurpleStorage::purpleUserAccessToken)) }
    single<ApiRepository> { MediaManagementCloudApiRepository(get(), cloudApi(get(), PurpleStorage::mediaAccessToken)) }
    single<PlaylistCloudService> {
        Retrofit.Builder().baseUrl("http://localhost/").client(get()).addConverterFactory(GsonConverterFactory.create()).build()
            .create(PlaylistCloudService::class.java)
    }
    single { SdkRepository(get(), get(), get()) }
    single { CountlyEvent() }
}
