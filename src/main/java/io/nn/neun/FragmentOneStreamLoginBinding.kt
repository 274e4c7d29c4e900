/*
 * Gives typed access to the login form's views, found once under a ConstraintLayout root. These
 * are four custom text inputs (playlist name, username, password, URL), a title, a consent text, a
 * radio group, the submit button and the scroll view holding the form. inflate never attaches
 * during inflation: it adds the view to the parent afterward, only when asked and only if a parent
 * exists, then delegates to bind.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alletec.player.views.CustomTextInputEditText
import com.example.purpleiptv.R

/**
 * View binding of layout/fragment_one_stream_login.xml. The Xtream / 1-Stream login form.
 */
class FragmentOneStreamLoginBinding private constructor(
    val root: ConstraintLayout,
    val edtXstreamPlaylistName: CustomTextInputEditText,
    val edtXstreamUsername: CustomTextInputEditText,
    val edtXstreamPwd: CustomTextInputEditText,
    val edtXstreamUrl: CustomTextInputEditText,
    val txtTitleM3u: TextView,
    val txt1StreamAppConsent: TextView,
    val loginChooseFGroup: RadioGroup,
    val btnXstreamSubmit: Button,
    val loginFormScrollView: ScrollView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentOneStreamLoginBinding = inflate(inflater, null, false)

        /**
         * Passing false to the inflater keeps the new form root as the return value, so bind
         * receives the form and not the parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentOneStreamLoginBinding {
            val view = inflater.inflate(R.layout.fragment_one_stream_login, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * The cast throws if the root is not a ConstraintLayout. Each view is looked up directly
         * under the root. The argument order must follow the constructor, since same-typed inputs
         * swapped here still compile but bind the wrong fields.
         */
        @JvmStatic
        fun bind(view: View): FragmentOneStreamLoginBinding = FragmentOneStreamLoginBinding(
            view as ConstraintLayout,
            view.findViewById(R.id.edt_xstream_playlist_name),
            view.findViewById(R.id.edt_xstream_username),
            view.findViewById(R.id.edt_xstream_pwd),
            view.findViewById(R.id.edt_xstream_url),
            view.findViewById(R.id.txt_title_m3u),
            view.findViewById(R.id.txt_1_stream_app_consent),
            view.findViewById(R.id.login_choose_f_group),
            view.findViewById(R.id.btn_xstream_submit),
            view.findViewById(R.id.login_form_scroll_view)
        )
    }
}
