/*
 * Binds the onboarding layout, whose root is itself the fragment container, so there are no child
 * views to look up.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentContainerView
import com.example.purpleiptv.R

/**
 * View binding of layout/activity_on_boarding.xml. The onboarding screen: a container naming the onboarding fragment.
 */
class ActivityOnBoardingBinding private constructor(val root: FragmentContainerView) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityOnBoardingBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityOnBoardingBinding {
            // attachToRoot is always false. The parent, if any, only supplies layout params until
            // the next line adds the view.
            val view = inflater.inflate(R.layout.activity_on_boarding, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * The root must be a FragmentContainerView or the cast throws.
         */
        @JvmStatic
        fun bind(view: View): ActivityOnBoardingBinding = ActivityOnBoardingBinding(
            view as FragmentContainerView
        )
    }
}
