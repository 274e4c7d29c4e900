/*
 * Hand-written view binding for the Xtream login form. inflate builds the view tree from the
 * layout. bind looks up each child by id and holds them in one object, with root as the ScrollView
 * itself. Callers get typed fields instead of repeated findViewById calls.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import com.alletec.player.views.CustomTextInputEditText
import com.example.purpleiptv.R

/**
 * View binding of layout/fragment_xstream_login.xml. The Xtream login form.
 */
class XstreamLoginBinding private constructor(
    val root: ScrollView,
    val edtXstreamPlaylistName: CustomTextInputEditText,
    val edtXstreamUsername: CustomTextInputEditText,
    val edtXstreamPwd: CustomTextInputEditText,
    val edtXstreamUrl: CustomTextInputEditText,
    val radioGroup: RadioGroup,
    val btnXstreamSubmit: Button,
    val txtTitleM3u: TextView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): XstreamLoginBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): XstreamLoginBinding {
            // Inflation always passes false, so the parent only supplies layout params; attaching
            // is done by hand on the next line.
            val view = inflater.inflate(R.layout.fragment_xstream_login, parent, false)
            // When attachToParent is true but parent is null, the view is left unattached and no
            // error is raised.
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * The view is cast to ScrollView, so any other root type throws ClassCastException.
         */
        @JvmStatic
        fun bind(view: View): XstreamLoginBinding = XstreamLoginBinding(
            view as ScrollView,
            view.findViewById(R.id.edt_xstream_playlist_name),
            view.findViewById(R.id.edt_xstream_username),
            view.findViewById(R.id.edt_xstream_pwd),
            view.findViewById(R.id.edt_xstream_url),
            view.findViewById(R.id.radio_group),
            view.findViewById(R.id.btn_xstream_submit),
            view.findViewById(R.id.txt_title_m3u)
        )
    }
}
