/*
 * Inflates the DNS-code login layout and looks up its views once, exposing them as typed
 * properties. inflate creates the view tree and then calls bind, which collects the views by id.
 * bind also works on a view that is already inflated.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.alletec.player.views.CustomTextInputEditText
import com.example.purpleiptv.R

/**
 * View binding of layout/fragment_dns_code_login.xml. The DNS-code login form.
 */
class DnsCodeLoginBinding private constructor(
    val root: ScrollView,
    val txtDnsCodeLogin: TextView,
    val txtDnsCodeLoginPlaylistName: LinearLayout,
    val edtDnsCodeLoginPlaylistName: CustomTextInputEditText,
    val edtDnsCodeLoginUsername: CustomTextInputEditText,
    val edtDnsCodeLoginPwd: CustomTextInputEditText,
    val dnsDropDown: TextView,
    val btnDnsCodeLoginSubmit: Button,
    val btnDnsCodeLoginChangeCode: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DnsCodeLoginBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DnsCodeLoginBinding {
            // Inflating with attachToParent false means parent only supplies layout params; the
            // view is then added by hand when attaching is asked for.
            val view = inflater.inflate(R.layout.fragment_dns_code_login, parent, false)
            // If attachToParent is true but parent is null, nothing is attached, and the view is
            // still returned bound.
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        @JvmStatic
        fun bind(view: View): DnsCodeLoginBinding = DnsCodeLoginBinding(
            view as ScrollView,
            view.findViewById(R.id.txt_dns_code_login),
            view.findViewById(R.id.txt_dns_code_login_playlist_name),
            view.findViewById(R.id.edt_dns_code_login_playlist_name),
            view.findViewById(R.id.edt_dns_code_login_username),
            view.findViewById(R.id.edt_dns_code_login_pwd),
            view.findViewById(R.id.dns_drop_down),
            view.findViewById(R.id.btn_dns_code_login_submit),
            view.findViewById(R.id.btn_dns_code_login_change_code)
        )
    }
}
