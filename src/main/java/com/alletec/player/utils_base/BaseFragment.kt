/*
 * appData is the AppData object itself, and getAppState, loader and appUtils all return that same
 * object. The progress methods forward to the host only when it is a BaseActivity; under any other
 * host they do nothing. showKeyboard is an Activity extension, so a subclass calls it as
 * activity.showKeyboard(view).
 */
package com.alletec.player.utils_base

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import io.nn.neun.AppData
import io.nn.neun.BaseActivity

/**
 * Base of the app's fragments: the keyboard, the host screen's loading overlay, and the app's
 * state under the names the fragments use (appData, getAppState(), loader(), appUtils()).
 */
open class BaseFragment : Fragment() {
    /**
     * Computed from the runtime class, so each subclass logs under its own name.
     */
    val TAG: String
        get() = javaClass.simpleName

    @JvmField
    val appData: AppData = AppData

    fun getAppState(): AppData = appData

    fun loader(): AppData = appData

    fun appUtils(): AppData = appData

    fun hideKeyboard(activity: Activity, view: View) {
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the view's window token, so the view must be attached. Flag 0 hides the keyboard
        // however it was shown.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun Activity.showKeyboard(view: View) {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT is only a request that the system may ignore, and the view normally needs
        // focus first.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun showProgress() {
        (activity as? BaseActivity)?.showLoading()
    }

    fun hideProgress() {
        (activity as? BaseActivity)?.hideLoading()
    }

    fun dismissProgress() = hideProgress()
}
