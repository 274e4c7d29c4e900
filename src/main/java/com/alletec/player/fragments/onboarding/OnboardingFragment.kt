/*
 * Overrides the subtitle hook and the header, content and footer hooks of
 * OnboardingSupportFragment to return null, so it adds no views of its own to what the base class
 * builds.
 */
package com.alletec.player.fragments.onboarding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * The onboarding pages of OnBoardingActivity (named in activity_on_boarding): device type,
 * language, privacy consent where it applies, and the finish page. Every page lives in
 * fragment_onboarding, so there is no subtitle and no extra header, content or footer view.
 */
class OnboardingFragment : OnboardingSupportFragment() {
    /**
     * Null for every pageIndex, whatever number of pages the base class uses.
     */
    override fun getSubtitle(pageIndex: Int): CharSequence? = null

    override fun createHeaderView(inflater: LayoutInflater?, container: ViewGroup?): View? = null

    override fun createContentView(
        layoutInflater: LayoutInflater?,
        container: ViewGroup?,
        pageTitle: CharSequence?
    ): View? = null

    override fun createFooterView(layoutInflater: LayoutInflater?, container: ViewGroup?): View? = null
}
