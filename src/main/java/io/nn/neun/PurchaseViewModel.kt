/*
 * Two LiveData channels the purchase screen observes: one carries the id of a product to buy, the
 * other a restore request.
 */
package io.nn.neun

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The purchase screen's events: the product a purchase flow is for, and a request to look up the
 * earlier purchases.
 */
class PurchaseViewModel : ViewModel() {
    val productIdEvent = MutableLiveData<String>()
    val restoreEvent = MutableLiveData<Boolean>()
}
