/*
 * Inflates a fixed layout and does nothing else: there are no listeners, no state and no view
 * model, so everything it shows comes from fragment_speed_test.
 */
package com.alletec.player.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alletec.player.utils_base.BaseFragment
import com.example.purpleiptv.R

/**
 * The speed-test section (not in the settings list): a notice only.
 */
class Setting_SpeedTestFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_speed_test, container, false)

    companion object {
        // Takes no arguments, because the fragment has nothing to be told.
        fun newInstance(): Setting_SpeedTestFragment = Setting_SpeedTestFragment()
    }
}
