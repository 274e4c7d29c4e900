/*
 * Runs four device-cloud operations: activate a device, add a device, list devices and list plans,
 * each started through a nested builder. A builder collects parameters and the two listeners, then
 * execute() copies them into a new PCloudDeviceRequest and calls that instance's private method,
 * so each call owns its own listeners and lazily resolved ApiService. The activate and add paths
 * hand the request to DeviceRequestHelper. The list paths build a URL from the credential and
 * launch a fetch block in the repository's coroutine scope. A null credential or a null helper
 * result is reported synchronously through the error listener with code 6.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.requests

import com.dorvobex.purplesdk.sdkmodels.PSCloudError
import com.dorvobex.purplesdk.sdkmodels.cloudsync.AddDeviceModel
import com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.builders.PCloudDeviceRequestBuilder
import io.nn.neun.ApiEndpoints
import io.nn.neun.ApiException
import io.nn.neun.ApiService
import io.nn.neun.DeviceRequestHelper
import io.nn.neun.FetchDevicesBlock
import io.nn.neun.FetchPlansBlock
import io.nn.neun.RequestParams
import io.nn.neun.SdkResponseListener
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

/**
 * This class is responsible for providing all services related to Device Request
 */

class PCloudDeviceRequest : KoinComponent {

    //Listeners

    internal var hSuccessListener: ((responseTag: Int, response: Any?) -> Unit)? =
        null
    /**
     * Both listeners are internal so ActivateDeviceCloudUserCallback and
     * AddDeviceCloudUserCallback can read them; a null listener means the matching outcome is
     * silently dropped.
     */
    internal var hErrorListener: ((PSCloudError) -> Unit)? =
        null


    // Repositories

    val psCloudApiRepository: ApiService by lazy {
        // Resolved on first access and then cached for this instance; since every builder creates
        // a fresh PCloudDeviceRequest, each execute() resolves it again. The resolver's result is
        // cast to ApiService.
        DeviceRepositoryResolver(this).invoke() as ApiService
    }


    /**
     * Builder for activating a device of the cloud user
     */
    class ActivateDeviceCloudUserBuilder : PCloudDeviceRequestBuilder {

        /**
         * Both ids stay null until setRequiredParams is called; execute() passes them on as they
         * are, with no check here.
         */
        private var deviceId: String? = null
        private var planId: String? = null

        private var hSuccessListener: ((responseTag: Int, response: Any?) -> Unit)? =
            null
        private var hErrorListener: ((PSCloudError) -> Unit)? =
            null

        fun setRequiredParams(deviceId: String, planId: String) : ActivateDeviceCloudUserBuilder {
            this.deviceId = deviceId
            this.planId = planId
            return this
        }


        /**
         * Set success response listener
         *
         * @param listener - callback to channel response
         */
        override fun onSuccessResponse(listener: (responseTag: Int, response: Any?) -> Unit) : ActivateDeviceCloudUserBuilder {
            hSuccessListener = listener
            return this
        }

        /**
         * Set error listener
         *
         * @param listener - callback to listen error
         */
        override fun onErrorResponse(listener: (PSCloudError) -> Unit) : ActivateDeviceCloudUserBuilder {
            hErrorListener = listener
            return this
        }

        /**
         * Execute the method with set data
         */
        fun execute() {
            // A new RequestParams is built on each execute() and only the two ids are set on it;
            // credential is not assigned by the builder.
            val requestParams = RequestParams()
            requestParams.deviceId = deviceId
            requestParams.planId = planId


            // The listeners are copied at this point, so changing the builder's listeners after
            // execute() has no effect on the call already started.
            val request = PCloudDeviceRequest()
            request.hSuccessListener = hSuccessListener
            request.hErrorListener = hErrorListener

            request.activateDeviceCloudUser(requestParams)
        }

    }


    /**
     * Builder for adding a device of the cloud user
     */
    class AddDeviceCloudUserBuilder : PCloudDeviceRequestBuilder {

        /**
         * Holds the last non-null model passed to setAddDeviceModel; it remains null if none was
         * ever given.
         */
        private var addDeviceModel: AddDeviceModel? = null

        /**
         * A null argument is ignored rather than clearing the field, so setAddDeviceModel(model)
         * followed by setAddDeviceModel(null) still sends model.
         */
        fun setAddDeviceModel(addDeviceModel: AddDeviceModel?) : AddDeviceCloudUserBuilder {
            if (addDeviceModel != null)
                this.addDeviceModel = addDeviceModel
            return this
        }

        private var hSuccessListener: ((responseTag: Int, response: Any?) -> Unit)? =
            null
        private var hErrorListener: ((PSCloudError) -> Unit)? =
            null


        /**
         * Set success response listener
         *
         * @param listener - callback to channel response
         */
        override fun onSuccessResponse(listener: (responseTag: Int, response: Any?) -> Unit) : AddDeviceCloudUserBuilder {
            hSuccessListener = listener
            return this
        }

        /**
         * Set error listener
         *
         * @param listener - callback to listen error
         */
        override fun onErrorResponse(listener: (PSCloudError) -> Unit) : AddDeviceCloudUserBuilder {
            hErrorListener = listener
            return this
        }

        /**
         * Execute the method with set data
         */
        fun execute() {
            // Only the model is put into the params; it may still be null if no model was set, and
            // addDevice receives it as is.
            val requestParams = RequestParams()
            requestParams.addDeviceModel = addDeviceModel


            val request = PCloudDeviceRequest()
            request.hSuccessListener = hSuccessListener
            request.hErrorListener = hErrorListener

            // The listeners were copied onto the fresh request just above, so results delivered
            // through this request reach the listeners registered before execute().
            request.addDeviceCloudUser(requestParams)
        }

    }


    /**
     * Builder for fetching the device list of the cloud user
     */
    class GetDevicesListCloudUserBuilder : PCloudDeviceRequestBuilder {

        private var hSuccessListener: ((responseTag: Int, response: Any?) -> Unit)? =
            null
        private var hErrorListener: ((PSCloudError) -> Unit)? =
            null

        /**
         * Set success response listener
         *
         * @param listener - callback to channel response
         */
        override fun onSuccessResponse(listener: (responseTag: Int, response: Any?) -> Unit) : GetDevicesListCloudUserBuilder {
            hSuccessListener = listener
            return this
        }

        /**
         * Set error listener
         *
         * @param listener - callback to listen error
         */
        override fun onErrorResponse(listener: (PSCloudError) -> Unit) : GetDevicesListCloudUserBuilder {
            hErrorListener = listener
            return this
        }

        /**
         * Execute the method with set data
         */
        fun execute() {
            // Listing takes no parameters from the caller, so the params are left as newly created
            // and getDevicesListCloudUser reads only their credential.
            val requestParams = RequestParams()

            val request = PCloudDeviceRequest()
            request.hSuccessListener = hSuccessListener
            request.hErrorListener = hErrorListener

            request.getDevicesListCloudUser(requestParams)
        }

    }

    /**
     * Builder for fetching the plan list
     */
    class GetPlanListCloudBuilder : PCloudDeviceRequestBuilder {

        private var hSuccessListener: ((responseTag: Int, response: Any?) -> Unit)? =
            null
        private var hErrorListener: ((PSCloudError) -> Unit)? =
            null

        /**
         * Set success response listener
         *
         * @param listener - callback to channel response
         */
        override fun onSuccessResponse(listener: (responseTag: Int, response: Any?) -> Unit) : GetPlanListCloudBuilder {
            hSuccessListener = listener
            return this
        }

        /**
         * Set error listener
         *
         * @param listener - callback to listen error
         */
        override fun onErrorResponse(listener: (PSCloudError) -> Unit) : GetPlanListCloudBuilder {
            hErrorListener = listener
            return this
        }

        /**
         * Execute the method with set data
         */
        fun execute() {
            // Same pattern as the device list: fresh params, with getPlanListCloud reading only
            // credential.
            val requestParams = RequestParams()

            val request = PCloudDeviceRequest()
            request.hSuccessListener = hSuccessListener
            request.hErrorListener = hErrorListener

            request.getPlanListCloud(requestParams)
        }

    }


    //Private methods
    private fun activateDeviceCloudUser(params: RequestParams) {

        // The helper receives this request itself; a null return is the only case handled here,
        // and it becomes error code 6 with the credential message.
        DeviceRequestHelper.activateDevice(
            credential = params.credential, deviceId = params.deviceId, planId = params.planId,
            request = this
        ) ?: run {
            hErrorListener?.invoke(
                PSCloudError(
                    IllegalStateException("Do not forget to pass required credential"),
                    6, "Do not forget to pass required credential"
                )
            )
        }

    }


    private fun addDeviceCloudUser(params: RequestParams) {

        // Same contract as activateDevice: a null result from addDevice is reported as code 6, and
        // any other outcome is left to the helper.
        DeviceRequestHelper.addDevice(
            credential = params.credential, addDevice = params.addDeviceModel,
            request = this
        ) ?: run {
            hErrorListener?.invoke(
                PSCloudError(
                    IllegalStateException("Do not forget to pass required credential"),
                    6, "Do not forget to pass required credential"
                )
            )
        }

    }


    private fun getDevicesListCloudUser(params: RequestParams) {

        // A null credential skips the fetch entirely and goes to the code 6 error below; otherwise
        // it is the only input used to build the device URL.
        params.credential?.let {

            val url = ApiEndpoints.getDeviceUrl(it)
            // The anonymous listener captures this request, so results reach the listeners copied
            // in by the builder. Success arrives under tag 19, an ApiException as code 27 with its
            // message, and other errors as code 1.
            val callback = object : SdkResponseListener {

                override fun onSdkResponse(response: Any?) {
                    hSuccessListener?.invoke(19, response)
                }

                override fun onSdkError(error: Throwable) {
                    if (error is ApiException)
                        hErrorListener?.invoke(PSCloudError(error, 27, error.message))
                    else
                        hErrorListener?.invoke(PSCloudError(error, 1))
                }

                override fun onSdkToken(token: String) {
                }
            }
            // Fetch runs in the repository's coroutine scope
            psCloudApiRepository.scope.launch(block = FetchDevicesBlock(psCloudApiRepository, url, callback))


        } ?: run {
            // Reported synchronously from execute(), before any coroutine is launched.
            hErrorListener?.invoke(
                PSCloudError(
                    IllegalStateException("Do not forget to pass required credential"),
                    6, "Do not forget to pass required credential"
                )
            )
        }

    }


    private fun getPlanListCloud(params: RequestParams) {

        // Mirrors getDevicesListCloudUser but builds the plan URL and uses FetchPlansBlock; a null
        // credential again yields code 6.
        params.credential?.let {

            val url = ApiEndpoints.getPlanUrl(it)
            val callback = object : SdkResponseListener {

                override fun onSdkResponse(response: Any?) {
                    // Plan list results use tag 20, which tells them apart from the device list's
                    // 19 when one listener serves both.
                    hSuccessListener?.invoke(20, response)
                }

                override fun onSdkError(error: Throwable) {
                    if (error is ApiException)
                        hErrorListener?.invoke(PSCloudError(error, 27, error.message))
                    else
                        hErrorListener?.invoke(PSCloudError(error, 1))
                }

                override fun onSdkToken(token: String) {
                }
            }
            // Fetch runs in the repository's coroutine scope
            psCloudApiRepository.scope.launch(block = FetchPlansBlock(psCloudApiRepository, url, callback))


        } ?: run {
            hErrorListener?.invoke(
                PSCloudError(
                    IllegalStateException("Do not forget to pass required credential"),
                    6, "Do not forget to pass required credential"
                )
            )
        }

    }


}
