/*
 * Drives a login form that signs in with a username and password through PurpleSDK's DNS login,
 * optionally adding a playlist name and a chosen DNS entry. When the view is created, the SDK's
 * code mode configurations decide which optional controls are shown, and one click handler routes
 * the submit, change code and DNS drop-down clicks. Submit builds a single login request, attaches
 * the optional fields, then executes it. Its callbacks save the connection, start a full data
 * fetch and report the outcome through the shared LoginViewModel. The selected DNS is kept in
 * fragment state, set by preselection or by the drop-down popup, and read at submit time.
 */
package com.alletec.player.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.purpleiptv.R
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.DnsModel
import com.dorvobex.purplesdk.sdknums.PSCodeModeConfigurations
import com.alletec.player.models.FetchDataModel
import com.alletec.player.utils_base.BaseFragment
import io.nn.neun.AppConfig
import io.nn.neun.AppLogger
import io.nn.neun.AppPreferences
import io.nn.neun.DnsAdapter
import io.nn.neun.DnsCodeLoginBinding
import io.nn.neun.LoginViewModel
import io.nn.neun.PrefKey
import io.nn.neun.applyTvTextScale
import io.nn.neun.applyTvWidthScale
import io.nn.neun.handleAccountExpired
import io.nn.neun.showToast
import io.nn.neun.startFetchData
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.Calendar

/**
 * DnsCodeLoginFragment: Fragment for DNS code login
 */
class DnsCodeLoginFragment : BaseFragment(), View.OnClickListener {
    /**
     * Set in onCreateView, and every other method reads it, so none of them may run before the
     * view is inflated.
     */
    lateinit var binding: DnsCodeLoginBinding


    /**
     * Shared through Koin with the hosting activity's scope, so values posted here to
     * selectedScreen and loginSuccess are seen outside this fragment.
     */
    private val viewModel by sharedViewModel<LoginViewModel>()
    /**
     * Null means no DNS is attached to the login request. It is set by updateDnsSelection or by
     * picking an entry in the popup.
     */
    private var selectedDns: DnsModel? = null

    companion object {

        @JvmStatic
        fun newInstance(): DnsCodeLoginFragment = DnsCodeLoginFragment()
    }

    /**
     * Function to apply the code mode configurations from initial API to the login form
     * @param configurations: PSCodeModeConfigurations model
     */
    private fun applyConfigurations(configurations: PSCodeModeConfigurations) {
        // The AppConfig override wins. Otherwise the loginCode flag alone decides whether the
        // change code button is shown.
        if (AppConfig.forceShowChangeCode()){
            binding.btnDnsCodeLoginChangeCode.visibility = View.VISIBLE
        }
        else{
            binding.btnDnsCodeLoginChangeCode.visibility = if (configurations.loginCode) View.VISIBLE else View.GONE
        }


        // Hiding the playlist field also makes onClick skip the playlist name check, because that
        // check reads this field's visibility.
        setPlaylistNameVisible(visible = configurations.playlistName)
        updateDnsSelection(visibility = configurations.dnsSelection)


        // Each editor action keeps focus on the same field and reopens the keyboard. Returning
        // true consumes the action, so the default IME handling does not run.
        binding.edtDnsCodeLoginPlaylistName.setOnEditorActionListener { _, _, _ ->
            binding.edtDnsCodeLoginPlaylistName.requestFocus()
            requireActivity().showKeyboard(binding.edtDnsCodeLoginPlaylistName)
            true
        }

        binding.edtDnsCodeLoginUsername.setOnEditorActionListener { _, _, _ ->
            binding.edtDnsCodeLoginUsername.requestFocus()
            requireActivity().showKeyboard(binding.edtDnsCodeLoginUsername)
            true
        }

        binding.edtDnsCodeLoginPwd.setOnEditorActionListener { _, _, _ ->
            binding.edtDnsCodeLoginPwd.requestFocus()
            requireActivity().showKeyboard(binding.edtDnsCodeLoginPwd)
            true
        }




    }



    /**
     * Function to show or hide the DNS drop down and preselect the first DNS
     */

    private fun updateDnsSelection(visibility: Boolean) {
        binding.dnsDropDown.visibility = if (visibility) View.VISIBLE else View.GONE
        if (visibility) {
            // Only the first entry is preselected. With an empty list, selectedDns keeps its
            // current value and the label is left unchanged.
            appData.dnsState.getDnsArray().let {
                if (it.size>0) {
                    selectedDns = it[0]
                    binding.dnsDropDown.text = selectedDns!!.mDnsTitle
                }
            }
        }
        else {
            // Clearing the selection here means no DNS is sent while the drop-down is hidden.
            selectedDns = null
            binding.dnsDropDown.text = ""

        }
    }


    private fun setPlaylistNameVisible(visible: Boolean) {
        binding.txtDnsCodeLoginPlaylistName.visibility = if (visible) View.VISIBLE else View.GONE
        // The field is emptied every time visibility is applied, so a name typed earlier is not
        // carried over.
        binding.edtDnsCodeLoginPlaylistName.setText("")
    }

    private fun setClickListeners() {
        binding.btnDnsCodeLoginSubmit.setOnClickListener(this)
        binding.btnDnsCodeLoginChangeCode.setOnClickListener(this)
        binding.dnsDropDown.setOnClickListener(this)
    }

    private fun applyTextStyles() {
        binding.txtDnsCodeLogin.applyTvTextScale(20)
        binding.btnDnsCodeLoginSubmit.applyTvWidthScale(40)
    }

    override fun onClick(v: View?) {
        if (v == binding.btnDnsCodeLoginChangeCode) {
            // Asks the shared view model to switch screens by posting 2. The fragment does no
            // navigation itself.
            viewModel.selectedScreen.setOrPost(2)
        }
        else if (v == binding.btnDnsCodeLoginSubmit) {

            val username =  binding.edtDnsCodeLoginUsername.text?.trim().toString()
            val password = binding.edtDnsCodeLoginPwd.text?.trim().toString()
            val playlistName = binding.edtDnsCodeLoginPlaylistName.text?.trim().toString()

            AppPreferences.put(PrefKey.UserName, username)
            AppPreferences.put(PrefKey.Password, password)

            if (username.isEmpty() || password.isEmpty()) {
                Toast.makeText(
                    requireActivity(),
                    requireActivity().resources.getString(R.string.str_provide_user_pass),
                    Toast.LENGTH_SHORT
                ).show()
            }
            else {

                // The progress indicator is hidden on every exit path: in both callbacks, and in
                // the early return for an empty playlist name below.
                showProgress()

                // Building the request sends nothing. The call goes out only at execute() below,
                // which lets the optional fields be attached first and lets the early return drop
                // the request.
                val loginRequest = PurpleSDK.dnsLogin(username, password)
                    .setResellerCode(resellerCode = "YOUR_RESELLER_CODE")
                    .onResponse {

                        hideProgress()
                        // The non-null assertion throws if the SDK reports no connection after a
                        // successful response.
                        appData.saveConnection(PurpleSDK.getConnection()!!)
                        // Stores the current day of the year, a value from 1 to 366, rather than a
                        // full date.
                        AppPreferences.put(PrefKey.CurrentDate, Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
                        // Refresh all data
                        val fetchModel = FetchDataModel().apply {
                            this.fromMain = true
                            this.jumpToDashboard = true
                            this.refreshAll = true
                        }
                        // The three flags set on the model are passed to startFetchData with
                        // callEvenIfRefresh false. Success is posted afterward whether or not an
                        // activity is attached.
                        activity?.startFetchData(fetchData = fetchModel, callEvenIfRefresh = false)
                        viewModel.loginSuccess.setOrPost(true)
                    }
                    .onError { error ->
                        hideProgress()
                        AppLogger.d(TAG, "code login error $error")
                        // Code 2 shows the rejection message. Code 3 hands off to
                        // handleAccountExpired and posts a failed login. Any other code shows the
                        // generic failure message. Only code 3 touches loginSuccess.
                        when(error.errorCode) {
                            2 -> {
                                activity?.showToast(R.string.str_code_login_rejected)
                            }
                            3 -> {
                                activity?.handleAccountExpired(true)
                                viewModel.loginSuccess.setOrPost(
                                    false
                                )
                            }
                            else -> {
                                activity?.showToast(R.string.str_code_login_failed)
                            }
                        }

                    }

                // The playlist name is required only while its field is visible. If it is empty,
                // the already built request is abandoned before execute().
                if (binding.txtDnsCodeLoginPlaylistName.visibility == View.VISIBLE) {
                    if (playlistName.isEmpty()) {
                        hideProgress()
                        activity?.showToast(R.string.str_provide_user_pass)
                        return
                    }

                    loginRequest.setPlaylistName(playlistName)

                }
                // A null selection leaves the DNS unset on the request.
                selectedDns?.let {
                    loginRequest.setDns(it.mDnsTitle)
                }
                loginRequest.execute()
            }
        }

        else if (v == binding.dnsDropDown) {
            // The popup lists the same array updateDnsSelection preselects from, so the default
            // entry is index 0 here.
            val dns = appData.dnsState.getDnsArray()
            val layoutInflater = requireActivity().applicationContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val popupView = layoutInflater.inflate(R.layout.popup_dns_list, null)
            val recyclerView = popupView.findViewById<RecyclerView>(R.id.rv_dns_list)
            recyclerView.layoutManager = LinearLayoutManager(requireActivity())

            // The popup takes the drop-down's current width and wraps its content height. Passing
            // focusable true lets it take focus, which matters for key navigation.
            val width = binding.dnsDropDown.width
            val height = LinearLayout.LayoutParams.WRAP_CONTENT
            val focusable = true
            val popupWindow = PopupWindow(
                popupView, width, height,
                focusable
            )
            // Picking an item closes the popup and updates both the label and selectedDns, which
            // the next submit reads.
            recyclerView.adapter = DnsAdapter(dns) { item ->
                popupWindow.dismiss()
                binding.dnsDropDown.text = item.mDnsTitle
                selectedDns = item
            }
            popupWindow.showAsDropDown(binding.dnsDropDown, 0, 0)

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = DnsCodeLoginBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.edtDnsCodeLoginUsername.requestFocus()

        // The text and width scaling applies only on TV devices.
        if (appData.isTvDevice()) {
            applyTextStyles()
        }


        // Must follow inflation, because the configuration writes to binding. Click listeners are
        // attached only after the controls' visibility is set.
        applyConfigurations(PurpleSDK.getCodeModeConfigurations())
        setClickListeners()
    }







}
