/*
 * Builds the DataSource.Factory a player reads through. An HTTP factory is wrapped by
 * DefaultDataSource.Factory, which also serves file, asset and content URIs and sends only network
 * URIs to the HTTP layer.
 */
package io.nn.neun

import android.content.Context
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource

/**
 * The data sources ExoPlayer reads streams through: HTTP with the given user agent, following
 * redirects between http and https (panels redirect streams to other hosts).
 */
object DataSourceProvider {
    @JvmStatic
    @OptIn(UnstableApi::class)
    fun createDataSourceFactory(context: Context, userAgent: String?): DataSource.Factory {
        // A null userAgent leaves the default user agent of DefaultHttpDataSource in place.
        val httpFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(userAgent)
            .setAllowCrossProtocolRedirects(true)
        return DefaultDataSource.Factory(context, httpFactory)
    }
}
