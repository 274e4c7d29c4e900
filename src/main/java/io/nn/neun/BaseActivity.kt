/*
 * Shared base for screens: it sets the content view and then lazily adds one hidden ProgressBar
 * over it, which the show and hide calls toggle. Header and toolbar helpers look their views up by
 * id and do nothing when the layout lacks them. The many alias methods (appSession, prefs,
 * showProgress, hideLoader and the rest) all forward to one implementation, so subclasses may call
 * any of them.
 */
package io.nn.neun

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.example.purpleiptv.R

/**
 * Base of the app's screens: the content view, a loading overlay, the header and toolbar of the
 * layouts that include them, the legal footer, fragment replacement, and the app's state and
 * analytics under the names the screens use.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Uses the runtime class, so each subclass logs under its own simple name.
     */
    val TAG: String
        get() = javaClass.simpleName

    /** The app's state (the same object as getAppData(), appSession(), appData() and prefs()). */
    @JvmField
    val appData: AppData = AppData

    val eventTracker: Analytics
        get() = Analytics

    private var loader: ProgressBar? = null

    fun getAppData(): AppData = appData

    fun appSession(): AppData = appData

    fun appData(): AppData = appData

    fun appPrefs(): AppData = appData

    fun prefs(): AppData = appData

    fun getEventLogger(): Analytics = Analytics

    fun analyticsHelper(): Analytics = Analytics

    fun eventTracker(): Analytics = Analytics

    fun imageLoader(): ImageLoader = ImageLoader

    fun activityContext(): Context = this

    fun currentContext(): Context = this

    /**
     * The content view is set before initBase, so the overlay is added to the content frame after
     * it and draws above it.
     */
    open fun setRootView(view: View) {
        setContentView(view)
        initBase()
    }

    fun setContentLayout(view: View) = setRootView(view)

    fun setBaseContentView(view: View) = setRootView(view)

    /** Adds the loading overlay (hidden) over the content. */
    open fun initBase() {
        // The null check makes initBase safe to call repeatedly: showLoading calls it every time,
        // yet only one ProgressBar is ever created and added.
        if (loader == null) {
            loader = ProgressBar(this).apply {
                visibility = View.GONE
                // Clickable so taps on the bar itself are consumed; with WRAP_CONTENT sizing it
                // covers only its own bounds at the centre, not the whole screen.
                isClickable = true
                this@BaseActivity.findViewById<FrameLayout>(android.R.id.content).addView(
                    this,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER
                    )
                )
            }
        }
    }

    fun initBaseViews() = initBase()

    fun initBaseLayout() = initBase()

    fun initScreen() = initBase()

    fun showLoading() {
        // Creates the overlay if the screen never called setRootView, then brings it to the front
        // so views added to the content frame after it stay underneath.
        initBase()
        loader?.visibility = View.VISIBLE
        loader?.bringToFront()
    }

    fun hideLoading() {
        loader?.visibility = View.GONE
    }

    fun showProgress() = showLoading()

    fun hideProgress() = hideLoading()

    fun dismissLoading() = hideLoading()

    fun hideLoader() = hideLoading()

    /** The header's back button closes the screen like the back key. */
    open fun setupHeader() {
        // Safe call: in a layout without this header the lookup is null and nothing is wired.
        findViewById<View>(R.id.img_header_back)?.setOnClickListener { onBackPressed() }
    }

    fun setHeaderTitle(title: String) {
        findViewById<TextView>(R.id.txt_header_title)?.text = title
    }

    fun setHeaderBackVisible(visible: Boolean) {
        findViewById<View>(R.id.img_header_back)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    open fun setupToolbar() {
        findViewById<View>(R.id.btn_back)?.setOnClickListener { onBackPressed() }
    }

    fun setToolbarTitle(title: String) {
        findViewById<TextView>(R.id.txt_toolbar_title)?.text = title
    }

    /** The footer with the link to the privacy policy of the remote config. */
    fun setupLegalMessage(textView: TextView) {
        // The link target is the privacy policy URL from appData.config and the text is the
        // localized privacy_policy string; LinkMovementMethod is what makes the anchor respond to
        // taps.
        textView.text = HtmlCompat.fromHtml(
            "<a href=\"" + appData.config.web_privacy_policy + "\">" + getString(R.string.privacy_policy) + "</a>",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    fun showBottomNavigation(textView: TextView) = setupLegalMessage(textView)

    fun replaceFragment(fragment: Fragment, containerId: Int) {
        // commit() applies the replacement asynchronously and, per the fragment library, throws if
        // the activity has already saved its state.
        supportFragmentManager.beginTransaction().replace(containerId, fragment).commit()
    }
}
