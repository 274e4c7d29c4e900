/*
 * Lets one LiveData be updated from both the main thread and background work without failing
 * setValue's thread check.
 */
package io.nn.neun

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * A MutableLiveData with the setter setOrPost(value): set at once on the main thread, posted from
 * any other thread.
 */
class MainLiveData<T> : MutableLiveData<T>() {
    fun setOrPost(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) setValue(value) else postValue(value)
    }
}
