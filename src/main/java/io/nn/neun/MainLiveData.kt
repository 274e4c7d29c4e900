package io.nn.neun

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * A MutableLiveData with the setter o(value): set at once on the main thread, posted from any
 * other thread.
 */
class MainLiveData<T> : MutableLiveData<T>() {
    fun o(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) setValue(value) else postValue(value)
    }
}
