/*
 * Binds the login screen's root, its frame and its footer text, either through inflate or through
 * bind on an existing view.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.example.purpleiptv.R

/**
 * View binding of layout/activity_login.xml. The login screen: the frame around the form container (R.id.login_container) and the legal footer.
 */
class ActivityLoginBinding private constructor(
    val root: LinearLayout,
    val fragmentLoginFrame: FrameLayout,
    val txtLegalMsg: TextView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityLoginBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityLoginBinding {
            // Inflates unattached, so the parent only supplies layout params. Attaching, if asked
            // for, happens on the next line.
            val view = inflater.inflate(R.layout.activity_login, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * The root must be a LinearLayout or the cast throws. The two children are looked up by id
         * once.
         */
        @JvmStatic
        fun bind(view: View): ActivityLoginBinding = ActivityLoginBinding(
            view as LinearLayout,
            view.findViewById(R.id.fragment_login_frame),
            view.findViewById(R.id.txt_legal_msg)
        )
    }
}
