/*
 * Wraps one store billing client, created with the activity and licence key, and adapts its
 * listener to this class's Listener. A purchase first sets AppData.isPremium and then reports
 * success; client errors become an Exception carrying the message. Product queries reduce each
 * product to its price, and the purchase-history query turns the client's boolean into onAvailable
 * or onUnavailable.
 */
package io.nn.neun

import android.app.Activity
import com.storebilling.StoreBillingClient

/**
 * The plans and purchases through the store's billing client. The connection, a purchase and
 * errors arrive through the Listener; each query answers through its own callback. The licence
 * key goes to the client as given.
 */
class BillingManager(activity: Activity, licenseKey: String, private val listener: Listener) {
    private val client = StoreBillingClient(activity, licenseKey, object : StoreBillingClient.Listener {
        override fun onConnected() = listener.onBillingConnected()

        override fun onDisconnected() = listener.onBillingDisconnected()

        override fun onPurchased(productId: String, orderId: String) {
            // Set before the callback so that listener code reading AppData already sees the
            // premium state.
            AppData.isPremium = true
            listener.onPurchaseSuccess(productId, PurchaseDetails(orderId))
        }

        // The store's message is wrapped in a plain Exception so listeners receive a Throwable
        // together with the numeric code.
        override fun onError(errorCode: Int, message: String) =
            listener.onBillingError(errorCode, Exception(message))
    })

    interface Listener {
        fun onBillingConnected()

        fun onPurchaseSuccess(productId: String, details: PurchaseDetails?)

        fun onBillingDisconnected()

        fun onBillingError(errorCode: Int, error: Throwable?)
    }

    /** Whether the store can be asked (onAvailable) or not (onUnavailable). */
    interface StateCallback {
        fun onAvailable()

        fun onUnavailable()
    }

    interface ResultCallback {
        fun onSuccess(skuDetailsList: MutableList<SkuDetail>?)

        fun onError(error: String?)
    }

    fun connect() = client.connect()

    fun disconnect() = client.disconnect()

    fun querySubscriptionDetails(productId: String?, callback: ResultCallback) =
        queryDetails(StoreBillingClient.TYPE_SUBSCRIPTION, productId, callback)

    fun queryInAppDetails(productId: String, callback: ResultCallback) =
        queryDetails(StoreBillingClient.TYPE_IN_APP, productId, callback)

    /**
     * Both query kinds share this method: the type constant picks subscription or in-app,
     * productId is passed through even when null, and each product becomes a SkuDetail holding
     * only its price.
     */
    private fun queryDetails(type: String, productId: String?, callback: ResultCallback) {
        client.queryProducts(type, productId) { products ->
            callback.onSuccess(products.mapTo(ArrayList()) { SkuDetail(it.price) })
        }
    }

    fun subscribe(activity: Activity, productId: String) =
        client.launchPurchase(activity, StoreBillingClient.TYPE_SUBSCRIPTION, productId)

    fun buyInApp(activity: Activity, productId: String) =
        client.launchPurchase(activity, StoreBillingClient.TYPE_IN_APP, productId)

    /** Brings the owned products and the purchase history up to date, then answers. */
    fun queryPurchaseHistory(callback: StateCallback) {
        client.queryPurchaseHistory { available -> if (available) callback.onAvailable() else callback.onUnavailable() }
    }

    /** The products the user owns now. */
    fun activeProducts(): List<String>? = client.ownedProducts()

    /** The products the user has ever bought, latest last. */
    fun purchaseHistory(): List<String>? = client.purchaseHistory()
}

/** A plan as the store offers it. */
data class SkuDetail(val price: String)

/** The store's record of a purchase. */
data class PurchaseDetails(val orderId: String)
