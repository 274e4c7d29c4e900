/*
 * Runs a multi-page onboarding flow on top of the Leanback onboarding animations: a device-type
 * page, a language grid, an optional privacy-consent page and a final page. All of these pages
 * live in one inflated layout, and their panels are shown or hidden by matching the current slide
 * title. After the view is created, a pre-draw listener runs the logo animation or skips it. That
 * step unlocks navigation by setting logoAnimationFinished, then runs the enter animation and
 * refreshPage. Clicks and D-pad keys on the indicator, heading and finish button call goToNextPage
 * or goToPreviousPage; these move pageIndex and pass the old index to animatePageChange, which
 * slides the title and description out, swaps the visible panel mid-animation and slides them back
 * in. Choices are written to AppPreferences as they are made, and the last page returns RESULT_OK
 * and finishes the hosting activity.
 */
package com.alletec.player.fragments.onboarding

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spanned
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.leanback.widget.PagingIndicator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.example.purpleiptv.R
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.alletec.player.activities.OnBoardingActivity
import com.alletec.player.models.LanguageModel
import com.alletec.player.utils.ActivityUtils
import com.alletec.player.utils_base.BaseFragment
import io.nn.neun.Analytics
import io.nn.neun.AppLogger
import io.nn.neun.Features
import io.nn.neun.LanguageAdapter
import io.nn.neun.PrefKey
import io.nn.neun.AppPreferences
import io.nn.neun.TvDetector
import io.nn.neun.ViewScale
import io.nn.neun.ViewSizes
import androidx.leanback.R as LeanbackR
import java.util.Locale
import kotlin.system.exitProcess

/**
 * Abstract base whose subclasses supply getSubtitle and the header, content and footer views that
 * refreshPage inserts; the View.OnClickListener it implements has an empty onClick.
 */
abstract class OnboardingSupportFragment : BaseFragment(), View.OnClickListener {
    /**
     * Ordered slide titles: their positions are page indices, and their text is what the
     * update*Visibility helpers match to choose a panel, so each title here must equal the literal
     * in its helper.
     */
    private val slides = ArrayList<String>()
    /**
     * Index into slides of the page on screen; it changes only through goToNextPage and
     * goToPreviousPage or when it is restored from saved state.
     */
    var pageIndex = 0

    /**
     * Gate for all navigation: until this is true, clicks are ignored, page changes return early
     * and most keys are consumed.
     */
    var logoAnimationFinished = false
    /**
     * Set when the enter AnimatorSet ends; once true, runEnterAnimation only refreshes the page
     * unless it is called with runAll.
     */
    var enterAnimationFinished = false

    private var headerContainer: FrameLayout? = null
    var titleView: TextView? = null
    var descriptionView: View? = null
    private var pageIcon: ImageView? = null
    var logoView: LottieAnimationView? = null

    /**
     * Each colour below is paired with a *Set flag, so a value given before the views exist is
     * still applied in onCreateView; the value alone cannot mark "unset" because 0 is itself a
     * valid colour int.
     */
    var titleColor = 0
        private set
    private var titleColorSet = false
    var subtitleColor = 0
        private set
    private var subtitleColorSet = false
    var dotBackgroundColor = 0
        private set
    private var dotBackgroundColorSet = false
    var arrowColor = 0
        private set
    private var arrowColorSet = false
    var arrowBackgroundColor = 0
        private set
    private var arrowBackgroundColorSet = false
    var headingText: CharSequence? = null
        private set
    private var headingTextSet = false
    /**
     * The current page-change or enter AnimatorSet, kept so that a new page change can end it
     * first.
     */
    private var pageAnimator: AnimatorSet? = null

    companion object {
        const val LOG_TAG = "OnboardingF"
        /**
         * Passed as runAll by startEnterAnimation, so the enter animation plays to completion only
         * once per saved fragment state.
         */
        const val ANIMATE_ON_SHOW = false

        /**
         * Opens the remote privacy-policy URL with an ACTION_VIEW intent; any exception, such as
         * no app being able to handle the URL, is only printed.
         */
        fun openPrivacyPolicy(fragment: OnboardingSupportFragment, v: View) {
            try {
                val browserIntent = Intent(Intent.ACTION_VIEW)
                browserIntent.data = Uri.parse(fragment.appUtils().remoteConfig.web_privacy_policy)
                fragment.startActivity(browserIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Finishes every activity in the task affinity, then ends the whole process with status 0.
         */
        fun onExitApp(fragment: OnboardingSupportFragment, view: View) {
            fragment.onBoardingActivity?.finishAffinity()
            exitProcess(0)
        }

        /**
         * Records acceptance, which goToNextPage checks before leaving the privacy page, marks the
         * user as no longer first-time, logs the event and advances.
         */
        fun onPrivacyAccepted(fragment: OnboardingSupportFragment, view: View) {
            fragment.privacyAccepted = true
            AppPreferences.put(PrefKey.KEY_USER_FIRST_TIME, false)
            Analytics.logEvent(PurpleSDK.countly, "User")
            fragment.goToNextPage()
        }

        /**
         * Selects the mobile tile and shows its tick, stores Mobile as the device type, and
         * advances to the next page.
         */
        fun onMobileTypeSelected(
            llTv: ConstraintLayout,
            llMobile: ConstraintLayout,
            fragment: OnboardingSupportFragment,
            view: View
        ) {
            llTv.isSelected = false
            llMobile.isSelected = true
            llTv.findViewById<View>(R.id.tick_tv).visibility = View.GONE
            llMobile.findViewById<View>(R.id.tick_mobile).visibility = View.VISIBLE
            AppPreferences.put(PrefKey.KEY_DEVICE_TYPE, "Mobile")
            llMobile.isSelected = true
            llTv.isSelected = false
            fragment.goToNextPage()
        }

        /**
         * TV counterpart of onMobileTypeSelected: shows the TV tick, stores TV, selects the TV
         * tile and advances.
         */
        fun onTvTypeSelected(
            tickTv: ImageView,
            tickMobile: ImageView,
            llMobile: ConstraintLayout,
            llTv: ConstraintLayout,
            fragment: OnboardingSupportFragment,
            view: View
        ) {
            tickTv.visibility = View.VISIBLE
            tickMobile.visibility = View.GONE
            AppPreferences.put(PrefKey.KEY_DEVICE_TYPE, "TV")
            llMobile.isSelected = false
            llTv.isSelected = true
            fragment.goToNextPage()
        }

        /**
         * Enlarges a focused view to 110% and returns it to 100% when focus is lost; the scale
         * helpers that follow do the same.
         */
        fun scaleTitleOnFocus(v: View, hasFocus: Boolean) {
            ViewScale.setScale(v, if (hasFocus) 1.1f else 1.0f)
        }

        fun scaleDescriptionOnFocus(v: View, hasFocus: Boolean) {
            ViewScale.setScale(v, if (hasFocus) 1.1f else 1.0f)
        }

        fun scaleSkipOnFocus(v: View, hasFocus: Boolean) {
            ViewScale.setScale(v, if (hasFocus) 1.1f else 1.0f)
        }

        fun scaleTileOnFocus(v: View, hasFocus: Boolean) {
            ViewScale.setScale(v, if (hasFocus) 1.1f else 1.0f)
        }

        fun scaleViewOnFocus(v: View, hasFocus: Boolean) {
            ViewScale.setScale(v, if (hasFocus) 1.1f else 1.0f)
        }

        /**
         * Bundle keys written by onSaveInstanceState and read back in onViewCreated.
         */
        const val KEY_PAGE_INDEX = "leanback.onboarding.current_page_index"
        const val KEY_LOGO_ANIMATION_FINISHED =
            "leanback.onboarding.logo_animation_finished"
        const val KEY_ENTER_ANIMATION_FINISHED =
            "leanback.onboarding.enter_animation_finished"
        /**
         * Delay in ms before the logo exit animation starts once the reveal has played.
         */
        const val LOGO_ANIMATION_DELAY = 1333L

        /**
         * Slide timings in ms, used by createSlideAnimator and animatePageChange.
         */
        const val SLIDE_DURATION = 417L
        const val STAGGER_DELAY = 33L
        const val FADE_DURATION = 500L
        /**
         * Horizontal slide distance in dp, converted once into slideOffsetPx.
         */
        const val SLIDE_OFFSET_DP = 60

        private val DECELERATE_INTERPOLATOR: TimeInterpolator = DecelerateInterpolator()
        private val ACCELERATE_INTERPOLATOR: TimeInterpolator = AccelerateInterpolator()

        /**
         * Shared by all instances and computed only once from the first fragment's scaledDensity;
         * for example, 60 dp at a density of 2.0 gives 120 px.
         */
        private var slideOffsetPx = 0

        @JvmStatic
        private fun scrollToSelectedLanguage(
            languageAdapter: LanguageAdapter,
            languageList: ArrayList<LanguageModel>,
            fragment: OnboardingSupportFragment
        ) {
            // Scrolls only when the adapter reports a selection (-1 means none) that lies inside
            // the list, e.g. position 5 of a 12-item list.
            if (languageAdapter.selectedPosition() != -1 && languageList.size > languageAdapter.selectedPosition()) {
                fragment.languageRecycler?.smoothScrollToPosition(languageAdapter.selectedPosition())
            }
        }
    }


    /**
     * Three pages, or four when onCreateView added the consent page.
     */
    val pageCount: Int
        get() = slides.size

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hard cast: hosting this fragment in any other activity throws ClassCastException here.
        onBoardingActivity = requireActivity() as OnBoardingActivity
    }

    private var onBoardingActivity: OnBoardingActivity? = null
    /**
     * When non-zero, runLogoAnimation shows this drawable in the overlay instead of calling
     * onCreateLogoAnimation.
     */
    var logoResource = 0

    @SuppressLint("RestrictedApi")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The theme wrapper must exist before wrapInflater is used, so the layout inflates with
        // the onboarding theme.
        applyTheme()
        val root = wrapInflater(inflater).inflate(R.layout.fragment_onboarding, container, false) as ViewGroup
        // Cached here; the key listener uses it to swap the meaning of left and right in RTL
        // layouts.
        isLtr = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_LTR

        // The indicator, heading and finish button share one click listener and one key listener,
        // so navigation works from whichever of them has focus.
        pagingIndicator = root.findViewById<View>(R.id.page_indicator) as PagingIndicator
        pagingIndicator?.setOnClickListener(pageClickListener)
        pagingIndicator?.setOnKeyListener(pageKeyListener)

        headingView = root.findViewById(R.id.heading_text)
        finishButton = root.findViewById(R.id.finish_button)
        headingView?.setOnClickListener(pageClickListener)
        finishButton?.setOnClickListener(pageClickListener)
        headingView?.setOnKeyListener(pageKeyListener)
        finishButton?.setOnKeyListener(pageKeyListener)

        pageIcon = root.findViewById<View>(R.id.page_icon) as ImageView
        logoOverlayView = root.findViewById<View>(R.id.logo_overlay) as ImageView
        titleView = root.findViewById<View>(R.id.title) as TextView
        subtitleView = root.findViewById<View>(R.id.subtitle) as TextView
        subtitleView!!.visibility = View.GONE
        descriptionView = root.findViewById(R.id.description)
        deviceTypeView = root.findViewById(R.id.device_type_layout)
        languageView = root.findViewById(R.id.language_layout)
        privacyView = root.findViewById(R.id.privacy_layout)
        finishContainer = root.findViewById(R.id.finish_layout)
        logoView = root.findViewById(R.id.lottie_view)
        headerContainer = root.findViewById(R.id.header_layout)
        privacyTitleText = root.findViewById(R.id.privacy_title)
        privacyText = root.findViewById(R.id.desc1)
        backIcon = root.findViewById(R.id.back_icon)
        val backButton = root.findViewById<ImageView>(R.id.back_button)
        backButton.visibility = View.GONE
        // Rebuilt on each view creation, and the order fixes the page indices. With consent: 0
        // Device Type, 1 Select Language, 2 Privacy Consent, 3 All set!, giving pageCount 4.
        // Without consent, pageCount is 3 and All set! is index 2.
        slides.clear()
        slides.add("Device Type")
        slides.add("Select Language")

        if (Features.isConsentRegion() || Features.isConsentEnabled()) {
            slides.add("Privacy Consent")
        }
        slides.add("All set!")

        // Reapplies colours and heading text that the setters stored before these views existed.
        if (titleColorSet) {
            titleView!!.setTextColor(titleColor)
        }
        if (subtitleColorSet) {
            subtitleView!!.setTextColor(subtitleColor)
        }
        if (dotBackgroundColorSet) {
            pagingIndicator?.setDotBackgroundColor(dotBackgroundColor)
        }

        if (arrowColorSet) {
            pagingIndicator?.setArrowColor(arrowColor)
        }

        if (arrowBackgroundColorSet) {
            pagingIndicator?.setArrowBackgroundColor(arrowBackgroundColor)
        }

        if (headingTextSet) {
            (headingView as TextView).text = headingText
        }
        val context = context
        // Computed only on first use, because slideOffsetPx lives in the companion object.
        if (slideOffsetPx == 0) {
            slideOffsetPx =
                (SLIDE_OFFSET_DP * context!!.resources.displayMetrics.scaledDensity).toInt()
        }
        // Each setup call wires one page's panel; all panels sit in this root and are only shown
        // or hidden later.
        setupDeviceTypeViews(root)
        setupLanguageList(root)
        setupPrivacyViews(root)
        return root
    }

    /**
     * Per-page panels, toggled by the update*Visibility helpers.
     */
    var deviceTypeView: View? = null
    var languageView: View? = null
    var privacyView: View? = null
    var finishContainer: View? = null

    /**
     * Subclass hook for a page's subtitle text; both refreshPage and the page-change listener call
     * it.
     */
    abstract fun getSubtitle(pageIndex: Int): CharSequence?
    abstract fun createHeaderView(inflater: LayoutInflater?, container: ViewGroup?): View?
    abstract fun createContentView(
        layoutInflater: LayoutInflater?,
        container: ViewGroup?,
        pageTitle: CharSequence?
    ): View?

    abstract fun createFooterView(layoutInflater: LayoutInflater?, container: ViewGroup?): View?

    fun getSlideTitle(position: Int): String {
        // Throws IndexOutOfBoundsException for a position outside slides; callers pass pageIndex,
        // which the navigation methods keep within 0 to pageCount - 1.
        return slides[position]
    }

    private val pageClickListener: View.OnClickListener = // ignore clicks until the logo animation has finished
        View.OnClickListener {
            if (!logoAnimationFinished) {
                return@OnClickListener
            }
            // On the last page a click completes onboarding; on any other page it advances,
            // subject to the checks in goToNextPage.
            if (pageIndex == pageCount - 1) {
                // Outside the consent region the first-time flag is cleared and the event logged
                // here; otherwise this is left to onPrivacyAccepted.
                if (!Features.isConsentRegion()) {
                    AppPreferences.put(PrefKey.KEY_USER_FIRST_TIME, false)
                    Analytics.logEvent(PurpleSDK.countly, "User")
                }

                // An empty Intent with RESULT_OK tells the caller that onboarding completed;
                // onFinish runs after finish has been requested.
                val returnIntent = Intent()
                onBoardingActivity?.setResult(Activity.RESULT_OK, returnIntent)
                onBoardingActivity?.finish()
                onFinish()
            } else {
                goToNextPage()
            }
        }

    /**
     * Hook for subclasses, called after the activity has been asked to finish.
     */
    open fun onFinish() {}

    private val pageKeyListener: View.OnKeyListener = // ignore keys until the logo animation has finished
        View.OnKeyListener { v, keyCode, event ->
            if (!logoAnimationFinished) {
                // Before the logo finishes, every key except BACK is consumed so nothing moves
                // focus or pages, and BACK is left to the system.
                return@OnKeyListener keyCode != KeyEvent.KEYCODE_BACK
            }
            // Acts on key release only; returning false for ACTION_DOWN lets the down event pass
            // on, so one press gives one page move.
            if (event.action == KeyEvent.ACTION_DOWN) {
                return@OnKeyListener false
            }
            var handled = false
            if (isLtr) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        goToPreviousPage()
                        handled = true
                    }

                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        goToNextPage()
                        handled = true
                    }

                    // BACK steps back on any page but the first; on page 0 it stays unhandled and
                    // reaches the activity.
                    KeyEvent.KEYCODE_BACK -> if (pageIndex != 0) {
                        goToPreviousPage()
                        handled = true
                    }
                }
            } else {
                // In RTL layouts left and right swap, so moving toward the reading end still
                // advances.
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        goToNextPage()
                        handled = true
                    }

                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        goToPreviousPage()
                        handled = true
                    }

                    KeyEvent.KEYCODE_BACK -> if (pageIndex != 0) {
                        goToPreviousPage()
                        handled = true
                    }
                }
            }
            // True only when a page move was requested, so other keys such as DPAD_UP reach normal
            // focus handling.
            handled
        }

    fun goToNextPage() {
        if (!logoAnimationFinished) {
            return
        }
        // the privacy page must be accepted before moving on
        if ((Features.isConsentRegion() || Features.isConsentEnabled())
            && !privacyAccepted && pageIndex == pageCount - 2
        ) {
            // Stays on the privacy page (index 2 of 4) until onPrivacyAccepted sets
            // privacyAccepted.
            return
        }
        // Post-increment passes the old index to animatePageChange while pageIndex already holds
        // the new one; for example, from page 1 the call gets 1 and pageIndex becomes 2. Nothing
        // happens on the last page.
        if (pageIndex < pageCount - 1) {
            animatePageChange(pageIndex++)
        }
    }

    fun goToPreviousPage() {
        if (!logoAnimationFinished) {
            return
        }
        if (pageIndex > 0) {
            // Post-decrement, so animatePageChange sees the old index as previousIndex; nothing
            // happens on page 0.
            animatePageChange(pageIndex--)
        }
    }

    /**
     * Animates from previousIndex to the already updated pageIndex. Comparing the two picks the
     * slide direction, and reaching or leaving the last page adds fades between the indicator and
     * the finish button. The new page's content is applied when the description's exit ends, not
     * at once.
     */
    @SuppressLint("RestrictedApi")
    fun animatePageChange(previousIndex: Int) {
        if (pageAnimator != null) { // finish a previous animation that is still running
            pageAnimator!!.end()
        }

        // The indicator dot moves immediately, before the text changes.
        pagingIndicator?.onPageSelected(pageIndex, true)

        val animators = ArrayList<Animator>()
        val exitAnimator: Animator
        // Timing: the title exits over 0–417 ms and the description over 33–450 ms. The title
        // re-enters from 500 ms and the description from 533 ms. Content therefore swaps at 450
        // ms, while both views are faded out.
        if (previousIndex < pageIndex) { // moving forward
            // title & description exiting left
            animators.add(createSlideAnimator(titleView, false, Gravity.START, 0))
            exitAnimator = createSlideAnimator(descriptionView, false, Gravity.START, STAGGER_DELAY)
            animators.add(exitAnimator)

            // title & description entering from right
            animators.add(createSlideAnimator(titleView, true, Gravity.END, FADE_DURATION))
            // 533 ms is FADE_DURATION plus STAGGER_DELAY, keeping the same 33 ms stagger on entry
            // as on exit.
            animators.add(createSlideAnimator(descriptionView, true, Gravity.END, 533))
        } else { // moving back
            // title & description exiting right
            animators.add(createSlideAnimator(titleView, false, Gravity.END, 0))
            exitAnimator = createSlideAnimator(descriptionView, false, Gravity.END, STAGGER_DELAY)
            animators.add(exitAnimator)

            // title & description entering from left
            animators.add(
                createSlideAnimator(
                    titleView,
                    true,
                    Gravity.START,
                    FADE_DURATION
                )
            )
            animators.add(createSlideAnimator(descriptionView, true, Gravity.START, 533))
        }

        // update text in middle of animation
        val shownIndex = pageIndex
        // shownIndex is captured so each listener applies the page it was built for; when a newer
        // change ends this animator early, this listener fires first with its own index and the
        // newer one applies its page later.
        exitAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The same five updates that end refreshPage, keeping the title, panels, finish
                // page and subtitle consistent.
                titleView!!.text = getSlideTitle(shownIndex)
                updateDeviceTypeVisibility(getSlideTitle(shownIndex))
                updateLanguageVisibility(getSlideTitle(shownIndex))
                updatePrivacyVisibility(getSlideTitle(shownIndex))
                updateFinishPage(getSlideTitle(shownIndex))
                subtitleView!!.text = getSubtitle(shownIndex)
            }

            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
            }
        })

        val context = context
        // Arriving on the last page: shows the heading and finish button and moves focus to the
        // button, and fades the indicator out, hiding it once the fade ends.
        if (pageIndex == pageCount - 1) {
            headingView!!.visibility = View.VISIBLE
            finishButton!!.visibility = View.VISIBLE
            finishButton!!.requestFocus()
            // page indicator fading out
            val navigatorFadeOutAnimator = AnimatorInflater.loadAnimator(context, LeanbackR.animator.lb_onboarding_page_indicator_fade_out)
            navigatorFadeOutAnimator.setTarget(pagingIndicator)
            navigatorFadeOutAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    pagingIndicator?.visibility = View.GONE
                }
            })
            animators.add(navigatorFadeOutAnimator)

            // finish button fading in
            val buttonFadeInAnimator = AnimatorInflater.loadAnimator(context, LeanbackR.animator.lb_onboarding_start_button_fade_in)
            buttonFadeInAnimator.setTarget(finishButton)
            animators.add(buttonFadeInAnimator)
        } else if (previousIndex == pageCount - 1) {
            // page indicator fading in
            pagingIndicator?.visibility = View.VISIBLE
            // Leaving the last page reverses those fades. The indicator is made visible first so
            // its fade-in can be seen, and the finish button is hidden only after its fade-out.
            val navigatorFadeInAnimator = AnimatorInflater.loadAnimator(context, LeanbackR.animator.lb_onboarding_page_indicator_fade_in)
            navigatorFadeInAnimator.setTarget(pagingIndicator)
            animators.add(navigatorFadeInAnimator)

            // finish button fading out
            val buttonFadeOutAnimator = AnimatorInflater.loadAnimator(context, LeanbackR.animator.lb_onboarding_start_button_fade_out)
            buttonFadeOutAnimator.setTarget(finishButton)
            buttonFadeOutAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    finishButton!!.visibility = View.GONE
                }
            })
            animators.add(buttonFadeOutAnimator)
        }

        // All parts start together; their own start delays produce the staggered sequence.
        pageAnimator = AnimatorSet()
        pageAnimator!!.playTogether(animators)
        pageAnimator!!.start()
        // Subclass hook, called right after the animation starts, not when it ends.
        onPageChanged(pageIndex, previousIndex)
    }

    /**
     * Empty default; override it to react to a page change.
     */
    open fun onPageChanged(newPage: Int, previousPage: Int) {}

    /**
     * Returns the animation that runs when the description of a page enters.
     */
    val descriptionEnterAnimator: Animator
        get() = AnimatorInflater.loadAnimator(context, LeanbackR.animator.lb_onboarding_description_enter)

    /**
     * Animation for extra views of the content view, started together with the description enter
     * animation. There is none.
     */
    fun onCreateEnterAnimation(): Animator? {
        return null
    }

    /**
     * Logo animation used when no logo resource is set. There is none.
     */
    fun onCreateLogoAnimation(): Animator? {
        return null
    }

    /**
     * Returns the animation that runs when the title of a page enters.
     */
    val titleEnterAnimator: Animator
        get() = AnimatorInflater.loadAnimator(context, LeanbackR.animator.lb_onboarding_title_enter)

    /**
     * Because ANIMATE_ON_SHOW is false, this plays the enter animation only if it has not finished
     * yet.
     */
    fun startEnterAnimation() {
        runEnterAnimation(ANIMATE_ON_SHOW)
    }

    /**
     * Starts animation for any view that needs to animate on page enter, e.g. page indicator,
     * title & description. Once it has finished it only runs again when [runAll] is true.
     */
    fun runEnterAnimation(runAll: Boolean) {
        val context: Context? = context
        if (context == null) return
        // The page is refreshed on every call, even when the animation is skipped, so a restored
        // fragment still shows its current page.
        refreshPage()
        if (enterAnimationFinished && !runAll) return
        val animators: MutableList<Animator> = ArrayList()
        var animator: Animator?

        // page indicator or finish button fading in
        animator = AnimatorInflater.loadAnimator(context, LeanbackR.animator.lb_onboarding_page_indicator_enter)
        // With at most one page the finish button fades in instead of the indicator; onCreateView
        // always adds at least three slides.
        animator.setTarget(if (pageCount <= 1) finishButton else pagingIndicator)
        animators.add(animator)

        // title entering
        animator = titleEnterAnimator
        if (animator != null) {
            animator.setTarget(titleView)
            animators.add(animator)
        }

        // description entering
        animator = descriptionEnterAnimator
        if (animator != null) {
            animator.setTarget(descriptionView)
            animators.add(animator)
        }

        // additional view entering
        animator = onCreateEnterAnimation()
        if (animator != null) {
            animators.add(animator)
        }
        if (animators.isEmpty()) return
        pageAnimator = AnimatorSet()
        pageAnimator!!.playTogether(animators)
        pageAnimator!!.start()

        // enterAnimationFinished flips only when the whole set ends, so a recreation during the
        // animation saves false and the animation plays again.
        pageAnimator!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                enterAnimationFinished = true
            }
        })
        // Focus goes to the indicator so its key listener receives D-pad navigation.
        pagingIndicator?.requestFocus()
    }

    /**
     * Hides the logo overlay left by runLogoAnimation and fills the header, content and footer
     * containers from the subclass hooks. It then syncs the indicator, finish controls, title,
     * panels and subtitle to pageIndex.
     */
    @SuppressLint("RestrictedApi")
    fun refreshPage() {
        logoOverlayView!!.visibility = View.GONE
        // An iconResource of 0 means no icon, and the icon view keeps its layout visibility.
        if (iconResource != 0) {
            pageIcon!!.setImageResource(iconResource)
            pageIcon!!.visibility = View.VISIBLE
        }

        val root = view
        val layoutInflater = wrapInflater(LayoutInflater.from(context))

        // Each call adds the views the hooks return to their containers; a null result leaves that
        // container as it is.
        val headerContainer = root!!.findViewById<View>(R.id.header_view_container) as ViewGroup
        val headerView = createHeaderView(layoutInflater, headerContainer)
        if (headerView != null) {
            headerContainer.visibility = View.VISIBLE
            headerContainer.addView(headerView)
        }

        val contentContainer = root.findViewById<View>(R.id.content_container) as ViewGroup
        val contentView = createContentView(
            layoutInflater, contentContainer,
            getSlideTitle(pageIndex)
        )
        if (contentView != null) {
            contentContainer.visibility = View.VISIBLE
            contentContainer.addView(contentView)
        }

        val footerContainer = root.findViewById<View>(R.id.footer_container) as ViewGroup
        val footerView = createFooterView(layoutInflater, footerContainer)
        if (footerView != null) {
            footerContainer.visibility = View.VISIBLE
            footerContainer.addView(footerView)
        }
        root.findViewById<View>(R.id.ll_navigation).visibility = View.VISIBLE
        root.findViewById<View>(R.id.content_container).visibility = View.VISIBLE
        // The indicator needs the page count before onPageSelected; with a single page it is not
        // configured at all.
        if (pageCount > 1) {
            pagingIndicator?.setPageCount(pageCount)
            pagingIndicator?.onPageSelected(pageIndex, false)
        }

        // On the last page the heading and finish button are shown instead of the indicator.
        if (pageIndex == pageCount - 1) {
            headingView!!.visibility = View.VISIBLE
            finishButton!!.visibility = View.VISIBLE
        } else {
            pagingIndicator?.visibility = View.VISIBLE
        }

        titleView!!.text = getSlideTitle(pageIndex)
        updateDeviceTypeVisibility(getSlideTitle(pageIndex))
        updateLanguageVisibility(getSlideTitle(pageIndex))
        updatePrivacyVisibility(getSlideTitle(pageIndex))
        updateFinishPage(getSlideTitle(pageIndex))
        subtitleView!!.text = getSubtitle(pageIndex)
    }

    /**
     * Returns true only when an animation was started; its listener later sets
     * logoAnimationFinished and starts the enter animation. On false, callers set the flag
     * themselves.
     */
    fun runLogoAnimation(): Boolean {
        val context: Context? = context
        if (context == null) {
            return false
        }

        val animator: Animator?
        if (logoResource != 0) {
            logoOverlayView!!.visibility = View.VISIBLE
            logoOverlayView!!.setImageResource(logoResource)
            // Reveal and exit play in order, with the exit waiting LOGO_ANIMATION_DELAY (1333 ms)
            // after the reveal; setTarget on the set applies to both.
            val reveal = AnimatorInflater.loadAnimator(context, LeanbackR.animator.lb_onboarding_logo_enter)
            val delay = AnimatorInflater.loadAnimator(context, LeanbackR.animator.lb_onboarding_logo_exit)
            delay.startDelay = LOGO_ANIMATION_DELAY
            val animatorSet = AnimatorSet()
            animatorSet.playSequentially(reveal, delay)
            animatorSet.setTarget(logoOverlayView)
            animator = animatorSet
        } else {
            animator = onCreateLogoAnimation()
        }
        if (animator != null) {
            animator.addListener(OnboardingEnterAnimationListener(context, this))
            animator.start()
            return true
        }
        return false
    }

    var iconResource = 0
        private set
    /**
     * Read from the configuration in onCreateView.
     */
    var isLtr = false
    var pagingIndicator: PagingIndicator? = null
    var headingView: View? = null
    var finishButton: View? = null

    private var logoOverlayView: ImageView? = null
    var subtitleView: TextView? = null
    private var themeWrapper: ContextThemeWrapper? = null
    private var languageRecycler: RecyclerView? = null
    var languageAdapter: LanguageAdapter? = null
    /**
     * Only on All set!, this shows the finish panel, plays the finish Lottie animation and stores
     * that the default-language step is done. On any other page it hides the panel and cancels the
     * animation.
     */
    private fun updateFinishPage(slideTitle: CharSequence) {
        if (slideTitle.toString().lowercase(Locale.ROOT)
                .equals("All set!".lowercase(Locale.ROOT), ignoreCase = true)
        ) {
            TAG
            AppPreferences.put(PrefKey.KEY_USER_SELECT_DEFAULT_LANGUAGE, true)
            finishContainer!!.visibility = View.VISIBLE
            logoView?.setAnimation(R.raw.onboarding_finish)
            logoView?.playAnimation()
        } else {
            finishContainer!!.visibility = View.GONE
            logoView?.cancelAnimation()
        }
    }

    /**
     * Shows the device-type panel only for the Device Type slide; titles are compared without
     * regard to case.
     */
    private fun updateDeviceTypeVisibility(slideTitle: CharSequence) {
        if (slideTitle.toString().lowercase(Locale.ROOT)
                .equals("Device Type".lowercase(Locale.ROOT), ignoreCase = true)
        ) {
            deviceTypeView!!.visibility = View.VISIBLE
            TAG
        } else {
            deviceTypeView!!.visibility = View.GONE
        }
    }

    /**
     * Shows the language grid only on the Select Language slide.
     */
    private fun updateLanguageVisibility(slideTitle: CharSequence) {
        if (slideTitle.toString().lowercase(Locale.ROOT)
                .equals("Select Language".lowercase(Locale.ROOT), ignoreCase = true)
        ) {
            TAG
            languageView!!.visibility = View.VISIBLE
        } else {
            languageView!!.visibility = View.GONE
        }
    }

    /**
     * Shows the consent panel only on Privacy Consent, and moves focus to its accept button so a
     * remote can press it at once.
     */
    private fun updatePrivacyVisibility(slideTitle: CharSequence) {
        if (slideTitle.toString().lowercase(Locale.ROOT)
                .equals("Privacy Consent".lowercase(Locale.ROOT), ignoreCase = true)
        ) {
            TAG
            privacyView!!.visibility = View.VISIBLE
            val btnAccept: TextView? = privacyView?.findViewById(R.id.btnAccept)
            btnAccept?.requestFocus()
        } else {
            privacyView!!.visibility = View.GONE
        }
    }


    /**
     * -1 tells applyTheme to resolve the Leanback onboardingTheme attribute instead of using a
     * fixed theme.
     */
    fun getThemeResId(): Int {
        return -1
    }

    /**
     * When the attribute does not resolve, themeWrapper stays null and wrapInflater returns the
     * inflater unchanged. The !! requires this to run while the fragment has a context.
     */
    fun applyTheme() {
        val themeContext = context
        val themeId = getThemeResId()
        if (themeId == -1) {
            val themeAttr = LeanbackR.attr.onboardingTheme
            val outValue = TypedValue()
            if (themeContext!!.theme.resolveAttribute(themeAttr, outValue, true)) {
                themeWrapper = ContextThemeWrapper(themeContext, outValue.resourceId)
            }
        } else {
            themeWrapper = ContextThemeWrapper(themeContext, themeId)
        }
    }

    /**
     * cloneInContext gives a new inflater bound to the theme wrapper and leaves the passed
     * inflater as it was.
     */
    fun wrapInflater(inflater: LayoutInflater): LayoutInflater {
        return if (themeWrapper == null) inflater else inflater.cloneInContext(
            themeWrapper
        )
    }

    /**
     * This setter and the arrow, dot and heading setters below store the value and its flag, and
     * apply it at once when the target view exists; otherwise onCreateView applies it.
     */
    @SuppressLint("RestrictedApi")
    fun onboardingSetPageIndicatorArrowBackgroundColor(color: Int) {
        arrowBackgroundColor = color
        arrowBackgroundColorSet = true
        pagingIndicator?.setArrowBackgroundColor(color)
    }

    @SuppressLint("RestrictedApi")
    fun onboardingSetPageIndicatorArrowColor(color: Int) {
        arrowColor = color
        arrowColorSet = true
        pagingIndicator?.setArrowColor(color)
    }

    /**
     * Stored only: the subtitle colour is applied the next time onCreateView runs.
     */
    fun onboardingSetSubtitleTextColor(color: Int) {
        subtitleColor = color
        subtitleColorSet = true
    }

    @SuppressLint("RestrictedApi")
    fun onboardingSetPageIndicatorDotBackgroundColor(color: Int) {
        dotBackgroundColor = color
        dotBackgroundColorSet = true
        pagingIndicator?.setDotBackgroundColor(color)
    }

    /**
     * A non-zero id is also shown again by refreshPage.
     */
    fun onboardingSetIconResource(resourceId: Int) {
        iconResource = resourceId
        pageIcon?.let {
            it.setImageResource(iconResource)
            it.visibility = View.VISIBLE
        }
    }

    fun onboardingSetHeadingText(text: CharSequence?) {
        headingText = text
        headingTextSet = true
        headingView?.let { (it as TextView).text = headingText }
    }

    fun onboardingSetTitleTextColor(color: Int) {
        titleColor = color
        titleColorSet = true
        titleView?.setTextColor(color)
    }


    override fun onClick(v: View) {}

    /**
     * Checked by the consent gate in goToNextPage; it is not saved in onSaveInstanceState, so a
     * recreated fragment starts with false.
     */
    var privacyAccepted = false

    private var backIcon: ImageView? = null

    private var privacyTitleText: TextView? = null

    /**
     * TV-only sizing pass run from onViewCreated: scales the header, privacy title, back icon,
     * device tiles and icons through ViewSizes, and hides ll_navigation. The casts need a created
     * view that contains all these ids.
     */
    fun applyTvLayout() {

        headerContainer?.let { ViewSizes.setSize(it, 15) }
        privacyTitleText?.let { ViewSizes.setSize(it, 20) }
        privacyTitleText?.setPadding(8, 8, 8, 8)
        backIcon?.let { ViewSizes.setDimension(it, 15) }

        val root = view
        val llMobile = root?.findViewById<View>(R.id.ll_mobile) as ConstraintLayout
        val llTv = view?.findViewById<View>(R.id.ll_tv) as ConstraintLayout
        val tvTv = view?.findViewById<View>(R.id.tv_tv) as TextView
        val tvMobile = view?.findViewById<View>(R.id.tv_mobile) as TextView
        val icons = view?.findViewById<View>(R.id.ll_icons) as LinearLayout
        view?.findViewById<LinearLayout>(R.id.ll_navigation)?.visibility = View.GONE

        ViewSizes.setDimension(tvTv, 5)
        ViewSizes.setDimension(tvMobile, 5)


        ViewSizes.setDimension(icons, 40)

        ViewSizes.setDimension(llMobile, 18)
        ViewSizes.setDimension(llTv, 18)
    }

    /**
     * Preselects the tile that matches TvDetector and writes that type to preferences at once, so
     * KEY_DEVICE_TYPE is set even if the user never taps a tile.
     */
    @SuppressLint("StringFormatInvalid")
    private fun setupDeviceTypeViews(root: ViewGroup) {
        val tvDeviceTitle = root.findViewById<View>(R.id.tv_device_title) as TextView
        val llMobile = root.findViewById<View>(R.id.ll_mobile) as ConstraintLayout
        val llTv = root.findViewById<View>(R.id.ll_tv) as ConstraintLayout
        val tickTv = root.findViewById<View>(R.id.tick_tv) as ImageView
        val tickMobile = root.findViewById<View>(R.id.tick_mobile) as ImageView

        llTv.isSelected = true

        val deviceTypeStr = if (TvDetector.isTv(requireActivity())) {
            llMobile.isSelected = false
            llTv.isSelected = true
            tickTv.visibility = View.VISIBLE
            tickMobile.visibility = View.GONE
            "TV".also { AppPreferences.put(PrefKey.KEY_DEVICE_TYPE, it) }
        } else {
            tickTv.visibility = View.GONE
            tickMobile.visibility = View.VISIBLE
            llTv.isSelected = false
            llMobile.isSelected = true
            "Mobile".also { AppPreferences.put(PrefKey.KEY_DEVICE_TYPE, it) }
        }

        // The detected type fills the format argument of str_device_type_dialog; Locale.US keeps
        // the formatting the same under any device locale.
        tvDeviceTitle.text = String.format(
            Locale.US,
            requireContext().getString(R.string.str_device_type_dialog),
            deviceTypeStr
        )

        // Tapping either tile changes the stored type and also advances the page.
        llTv.setOnClickListener { onTvTypeSelected(tickTv, tickMobile, llMobile, llTv, this, it) }
        llMobile.setOnClickListener { onMobileTypeSelected(llTv, llMobile, this, it) }

        llTv.setOnFocusChangeListener { view, selected ->
            scaleViewOnFocus(view, selected)
        }
        llMobile.setOnFocusChangeListener { view, selected ->
            scaleTileOnFocus(view, selected)
        }
    }

    /**
     * Stores the language code before the recycler is set up, so setupLanguageRecycler normally
     * finds a non-empty KEY_CURRENT_LANGUAGE_CODE.
     */
    private fun setupLanguageList(root: ViewGroup) {
        // Keeps a stored language code; without one it stores the remote default, falling back to
        // "en" when the default is empty.
        val languageCode = appUtils().remoteConfig.defult_language.lowercase(Locale.ROOT)
        AppPreferences.put(
            PrefKey.KEY_CURRENT_LANGUAGE_CODE,
            AppPreferences.getString(PrefKey.KEY_CURRENT_LANGUAGE_CODE).ifEmpty {
                languageCode.ifEmpty {
                    "en"
                }
            })
        languageRecycler = root.findViewById<View>(R.id.recycler_languages) as RecyclerView

        setupLanguageRecycler()
    }

    private var privacyText: TextView? = null

    /**
     * Fills the consent page from string templates with placeholders replaced, and wires the
     * buttons to accept, exit the app or open the policy.
     */
    private fun setupPrivacyViews(root: ViewGroup) {
        val btnAccept = root.findViewById<View>(R.id.btnAccept) as TextView
        val closeIcon = root.findViewById<View>(R.id.forceCloseIcon) as TextView
        val desc1 = root.findViewById<View>(R.id.desc1) as TextView
        val privacyTitleView = root.findViewById<View>(R.id.privacy_title) as TextView

        val privacyTitle = getString(R.string.one_stream_privacy_msg)
        val appName = getString(R.string.app_name)
        // Each %% in the title template becomes the app name.
        privacyTitleView.text = privacyTitle.replace("%%", appName)
        btnAccept.requestFocus()

        val template = getString(R.string.privacy_msg)
        // In the message template, %% becomes a bold Terms of Use link and ## a bold Privacy
        // Policy link, both pointing to the remote web_privacy_policy URL; @@ then becomes the app
        // name.
        var message = template.replace(
            "%%",
            "<a href=" + appUtils().remoteConfig.web_privacy_policy + "><b>" + getString(R.string.terms_of_use) +
                    "</b></a>"
        )

        message = message.replace(
            "##",
            "<a href=" + appUtils().remoteConfig.web_privacy_policy + "><b>" + getString(R.string.privacy_policy) +
                    "</b></a>"
        )
        val text = message.replace("@@", getString(R.string.app_name))

        // Legacy mode parses the anchors and bold tags into spans.
        val htmlString: Spanned = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
        desc1.text = htmlString
        desc1.linksClickable = true

        TAG
        val policyLink = appUtils().remoteConfig.web_privacy_policy
        StringBuilder().apply {
            append("applyPrivacyPolicy: link=")
            append(policyLink)
        }
        // A click anywhere on the description opens the policy URL through openPrivacyPolicy.
        desc1.setOnClickListener {
            openPrivacyPolicy(this, it)
        }


        btnAccept.setOnClickListener { view -> onPrivacyAccepted(this, view) }
        // The close control ends the whole app through onExitApp.
        closeIcon.setOnClickListener { onExitApp(this, it) }

        desc1.setOnFocusChangeListener { view, selected -> scaleDescriptionOnFocus(view, selected) }
        btnAccept.setOnFocusChangeListener { view, selected -> scaleTitleOnFocus(view, selected) }
        closeIcon.setOnFocusChangeListener { view, selected -> scaleSkipOnFocus(view, selected) }
    }

    /**
     * First tells appUtils whether the stored device type is Mobile, then reads its language list.
     */
    fun setupLanguageRecycler() {
        appUtils().setMobileMode(AppPreferences.getString(PrefKey.KEY_DEVICE_TYPE) == "Mobile")
        val languageList = appUtils().languages
        if (onBoardingActivity != null) {
            TAG
            StringBuilder().apply {
                append("setRecycler: set language adapter list=")
                append(languageList)
            }
            // Fallback when no code is stored: the remote default lowercased with the default
            // locale, or en when that default is empty.
            var languageCode = AppPreferences.getString(PrefKey.KEY_CURRENT_LANGUAGE_CODE, "")
            if (languageCode.isEmpty()) {
                val defaultLanguage = appUtils().remoteConfig.defult_language
                languageCode = if (defaultLanguage.isNotEmpty()) {
                    defaultLanguage.lowercase(Locale.getDefault())
                } else {
                    "en"
                }
            }
            AppLogger.d(
                TAG, "getLanguagePref=" + AppPreferences.getString(
                    PrefKey.KEY_CURRENT_LANGUAGE_CODE,
                    "en"
                ) + "  config=" + appUtils().remoteConfig.defult_language + "    code=" + languageCode
            )
            // The selection callback stores the chosen code (an empty string when it is null),
            // applies the language to the activity and advances to the next page.
            val languageAdapter = LanguageAdapter(
                true,
                onBoardingActivity!!,
                languageCode,
                languageList
            ) { languageModel: LanguageModel ->
                AppPreferences.put(
                    PrefKey.KEY_CURRENT_LANGUAGE_CODE, languageModel.languageCode ?: ""
                )

                ActivityUtils.setLanguage(requireActivity(), languageModel.languageCode)

                goToNextPage()
            }
            // Languages are laid out in a three-column vertical grid.
            languageRecycler?.layoutManager = GridLayoutManager(
                requireContext(), 3, GridLayoutManager.VERTICAL, false
            )
            languageRecycler?.adapter = languageAdapter
            TAG

            // The scroll to the preselected language runs 200 ms after the adapter is set.
            languageRecycler?.postDelayed(
                { scrollToSelectedLanguage(languageAdapter, languageList, this) },
                200
            )
        }
    }

    /**
     * These three values are the only state kept across recreation; onViewCreated reads them back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_PAGE_INDEX, pageIndex)
        outState.putBoolean(KEY_LOGO_ANIMATION_FINISHED, logoAnimationFinished)
        outState.putBoolean(KEY_ENTER_ANIMATION_FINISHED, enterAnimationFinished)
    }

    @SuppressLint("RestrictedApi")
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        TAG
        StringBuilder().apply {
            append("getIntentdata onViewCreated:  mPageIndicator=")
            append(pagingIndicator)
        }
        // A fresh start resets the state and waits for the first pre-draw, so the logo animates on
        // a view that has been laid out.
        if (savedInstanceState == null) {
            pageIndex = 0
            logoAnimationFinished = false
            enterAnimationFinished = false
            pagingIndicator?.onPageSelected(0, false)
            // wait for first layout to run logo animation
            view.viewTreeObserver
                .addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // The listener removes itself first so the logo runs only once; returning
                        // true lets this frame draw.
                        requireView().viewTreeObserver.removeOnPreDrawListener(this)
                        // With no logo animation the gate opens at once and the enter animation
                        // starts.
                        if (!runLogoAnimation()) {
                            logoAnimationFinished = true
                            startEnterAnimation()
                        }

                        return true
                    }
                })
        } else {
            // After recreation the saved page is restored. The logo plays again only if it had not
            // finished; otherwise the enter step runs, which refreshes the page and replays only
            // an unfinished enter animation.
            pageIndex = savedInstanceState.getInt(KEY_PAGE_INDEX)
            logoAnimationFinished = savedInstanceState
                .getBoolean(KEY_LOGO_ANIMATION_FINISHED)
            enterAnimationFinished = savedInstanceState
                .getBoolean(KEY_ENTER_ANIMATION_FINISHED)
            if (!logoAnimationFinished) {
                if (!runLogoAnimation()) {
                    logoAnimationFinished = true
                    startEnterAnimation()
                }
            } else {
                startEnterAnimation()
            }
        }

        // The TV sizing is applied after all panels have been set up.
        if (appUtils().isTvLayout()) {
            applyTvLayout()
        }

        pagingIndicator?.requestFocus()
    }


    /**
     * End listener for the logo animation; it keeps the fragment and context it was given.
     */
    private class OnboardingEnterAnimationListener internal constructor(
        private val context: Context?,
        private val fragment: OnboardingSupportFragment
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // When the logo finishes, navigation is unlocked and the enter animation starts.
            if (context != null) {
                fragment.logoAnimationFinished = true
                fragment.startEnterAnimation()
            }
        }
    }

    /**
     * Creates an Animator that slides a view into/out of screen from left/right edge.
     *
     * @param target View to slide.
     * @param isEntrance True to make view slide into screen, otherwise false.
     * @param edge Edge view is going to slide from/to (@see [Gravity.START],
     * [Gravity.END] and [Gravity.RIGHT]).
     * @param delay Amount of delay slide animation will have.
     */
    fun createSlideAnimator(
        target: View?,
        isEntrance: Boolean,
        edge: Int,
        delay: Long
    ): Animator {
        // The edge is resolved against the view's own layout direction: END means right in LTR and
        // left in RTL, and RIGHT always means right.
        val ltr = requireView().layoutDirection == View.LAYOUT_DIRECTION_LTR
        val fromRight = (ltr && edge == Gravity.END) || (!ltr && edge == Gravity.START) ||
                edge == Gravity.RIGHT

        val fade: ObjectAnimator
        val slide: ObjectAnimator
        // Example with slideOffsetPx of 120: an entrance from the right goes from translationX 120
        // to 0 and alpha 0 to 1 with deceleration, while an exit to the left goes from 0 to -120
        // and alpha 1 to 0 with acceleration.
        if (isEntrance) {
            fade = ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f)
            slide = ObjectAnimator.ofFloat(
                target, View.TRANSLATION_X,
                if (fromRight) slideOffsetPx.toFloat() else (-slideOffsetPx).toFloat(), 0f
            )
            fade.interpolator = DECELERATE_INTERPOLATOR
            slide.interpolator = DECELERATE_INTERPOLATOR
        } else {
            fade = ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0f)
            slide = ObjectAnimator.ofFloat(
                target, View.TRANSLATION_X,
                0f, if (fromRight) slideOffsetPx.toFloat() else (-slideOffsetPx).toFloat()
            )
            fade.interpolator = ACCELERATE_INTERPOLATOR
            slide.interpolator = ACCELERATE_INTERPOLATOR
        }
        // Fade and slide both last SLIDE_DURATION (417 ms); the set's start delay shifts both
        // together.
        fade.duration = SLIDE_DURATION
        fade.target = target
        slide.duration = SLIDE_DURATION
        slide.target = target

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(fade, slide)
        // A delay of zero or less leaves the set's default start delay.
        if (delay > 0) animatorSet.startDelay = delay
        return animatorSet
    }
}
