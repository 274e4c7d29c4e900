/*
 * Switches the current connection in the background. SwitchProfileBuilder copies its listeners
 * into a fresh request and calls init, which runs ConnectionInfoLoader for the uid on the session
 * scope. The loader's callback stores the connection and then reports success, and exceptions from
 * the loader go to the error listener.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkmodels.PSError
import io.nn.neun.AppSession
import io.nn.neun.ConnectionHolder
import io.nn.neun.ConnectionInfoLoader
import io.nn.neun.PSData
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Makes another stored connection the current one. Success reports 1; a uid with no stored row
 * reports error 2. Both listeners run on the main thread.
 */
class PSSwitchProfileRequest : KoinComponent {
    private var hSuccessListener: ((Int) -> Unit)? = null
    private var hErrorListener: ((PSError) -> Unit)? = null

    private val psData: PSData by lazy { get<PSData>() }
    private val psAuthData: AppSession by lazy { get<AppSession>() }

    /**
     * Returns at once, because the work runs on psAuthData's scope. Reading scope here is what
     * first resolves AppSession from Koin for this new request.
     */
    private fun init(uid: Long) {
        psAuthData.scope.launch {
            try {
                ConnectionInfoLoader(psAuthData, uid) { connection ->
                    psData.info = connection
                    // Both stores are set before the success listener runs, so the listener
                    // already sees the new connection.
                    ConnectionHolder.setConnection(connection)
                    hSuccessListener?.invoke(1)
                }.run()
            } catch (e: Exception) {
                // If no error listener is registered, the exception is caught and dropped.
                hErrorListener?.let { listener -> launchOnMain { ErrorNotifier.notify(error = e, type = 2, listener = listener) } }
            }
        }
    }

    class SwitchProfileBuilder(private val uid: Long) {
        private var hSuccessListener: ((Int) -> Unit)? = null
        private var hErrorListener: ((PSError) -> Unit)? = null

        fun onResponse(listener: (Int) -> Unit): SwitchProfileBuilder {
            hSuccessListener = listener
            return this
        }

        fun onError(listener: (PSError) -> Unit): SwitchProfileBuilder {
            hErrorListener = listener
            return this
        }

        /**
         * Each call builds a new request, so calling execute twice runs two switches. The
         * listeners are copied before init because the launched work reads them from the request.
         */
        fun execute() {
            val request = PSSwitchProfileRequest()
            request.hSuccessListener = hSuccessListener
            request.hErrorListener = hErrorListener
            request.init(uid)
        }
    }
}
