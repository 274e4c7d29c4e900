/*
 * Collects a playlist name, server URL, username and password, and signs in through PurpleSDK with
 * either the Xtream or the 1-Stream login builder, picked by a radio group. The submit handler
 * checks that all four fields are filled and stores them in AppPreferences, then performLogin
 * reads them back from there, so storing has to come first. A successful login stores today's day
 * of the year, opens the dashboard with a FetchDataModel whose three flags are set, and marks
 * dashboardEvent on the shared LoginViewModel. The loginResult observer on that view model follows
 * the same success path. Failures clear the loading state, hide progress and show a toast.
 */
package com.alletec.player.fragments

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.purpleiptv.R
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.PSError
import com.alletec.player.models.FetchDataModel
import com.alletec.player.utils_base.BaseFragment
import io.nn.neun.AppUtils
import io.nn.neun.FragmentOneStreamLoginBinding
import io.nn.neun.LoginViewModel
import io.nn.neun.PrefKey
import io.nn.neun.AppPreferences
import io.nn.neun.TextStyler
import io.nn.neun.ViewScaler
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.Calendar

/**
 * A login screen whose behaviour comes from the loginType field, which the radio group changes,
 * and from the loader reached through BaseFragment.
 */
class OneStreamLoginFragment : BaseFragment() {

    /**
     * Assigned in onCreateView, so no view code may use it before then. Touching this lateinit
     * property earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentOneStreamLoginBinding
    var loginType = 0
    /**
     * Koin scopes this view model to the host activity, so other fragments of that activity see
     * the same loginResult and dashboardEvent.
     */
    val viewModel: LoginViewModel by sharedViewModel()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentOneStreamLoginBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The playlist name field, the first of the four inputs, gets initial focus.
        binding.edtXstreamPlaylistName.requestFocus()

        // This if has no braces, so only applyTextStyling depends on the check. The four setup
        // calls after it run every time.
        if (loader().isXstreamLogin())
            applyTextStyling()
        setupEditorActions()
        observeLoginResult()
        setupExtras()
        setupListeners()
    }

    private fun performLogin(mode: Int, type: Int) {
        // type carries loginType. 0 takes the Xtream path, and any other value (the radio group
        // sets 9) takes the 1-Stream path. Until a radio button is picked, loginType stays 0.
        if (type == 0) {
            loader().setLoading(false)

            // Credentials are read back from AppPreferences, not passed in, so they must be stored before
            // this call. The submit handler stores them first.
            PurpleSDK.xstreamLogin(AppPreferences.getString(PrefKey.KEY_BASE_URL)).setUsername(AppPreferences.getString(PrefKey.UserName)).setPassword(AppPreferences.getString(PrefKey.Password)).setPlaylistName(AppPreferences.getString(PrefKey.PlaylistName)).onResponse {
                hideProgress()
                // Every successful login path, including the loginResult observer, writes today's
                // day of the year.
                AppPreferences.put(PrefKey.CurrentDate, Calendar.getInstance().get(Calendar.DAY_OF_YEAR))

                // The dashboard is opened with all three flags set to true: fromMain,
                // jumpToDashboard and refreshAll.
                val fetchDataModel = FetchDataModel()
                fetchDataModel.fromMain = true
                fetchDataModel.jumpToDashboard = true
                fetchDataModel.refreshAll = true
                AppUtils.openDashboard(requireActivity(), fetchDataModel, false)
                viewModel.dashboardEvent.value = true
            }.onError { psError: PSError ->
                loader().setLoading(false)
                hideProgress()
                // Error code 3 gets its own message, and every other code gets the generic login
                // failure message.
                if (psError.errorCode == 3) {
                    AppUtils.showToast(requireActivity(), R.string.login_error_code_3)
                } else {
                    AppUtils.showToast(requireActivity(), R.string.login_failed)
                }
            }.execute()

        } else {
            loader().setLoading(true)
            PurpleSDK.oneStreamLogin(AppPreferences.getString(PrefKey.KEY_BASE_URL)).setUsername(AppPreferences.getString(PrefKey.UserName)).setPassword(AppPreferences.getString(PrefKey.Password)).setPlaylistName(AppPreferences.getString(PrefKey.PlaylistName)).onResponse {
                hideProgress()
                AppPreferences.put(PrefKey.CurrentDate, Calendar.getInstance().get(Calendar.DAY_OF_YEAR))

                val fetchDataModel = FetchDataModel()
                fetchDataModel.fromMain = true
                fetchDataModel.jumpToDashboard = true
                fetchDataModel.refreshAll = true
                AppUtils.openDashboard(requireActivity(), fetchDataModel, false)
                viewModel.dashboardEvent.value = true
            }.onError { psError: PSError ->
                loader().setLoading(false)
                hideProgress()
                // Both toasts are posted to the main thread, since this error callback may run on
                // another thread.
                requireActivity().runOnUiThread {
                    if (psError.errorCode == 3) {
                        AppUtils.showToast(requireActivity(), R.string.login_error_code_3)
                    } else {
                        Toast.makeText(context, resources.getString(R.string.login_failed), Toast.LENGTH_SHORT).show()
                    }
                }

            }.execute()
        }
    }

    /**
     * Login result observe
     */
    private fun observeLoginResult() {

        // The observer is bound to viewLifecycleOwner, so it is removed when the view is
        // destroyed. A re-created view does not stack a second observer.
        viewModel.loginResult.observe(viewLifecycleOwner, { response ->
            if (response != null) {

                AppPreferences.put(PrefKey.CurrentDate, Calendar.getInstance().get(Calendar.DAY_OF_YEAR))

                val model = FetchDataModel()
                model.fromMain = true
                model.jumpToDashboard = true
                model.refreshAll = true
                AppUtils.openDashboard(requireActivity(), model, false)
                viewModel.dashboardEvent.value = true
            } else {
                loader().setLoading(false)
                hideProgress()
                Toast.makeText(
                    requireActivity(),
                    resources.getString(R.string.login_failed),
                    Toast.LENGTH_SHORT
                ).show()

            }

        })
    }

    private fun setupEditorActions() {

        binding.txtTitleM3u.text = resources.getString(R.string.one_stream_login_title)

        val privacyMessage = getString(R.string.one_stream_privacy_msg)
        val appName = getString(R.string.app_name)
        // Each "%%" in the privacy text is replaced with the app name.
        binding.txt1StreamAppConsent.text = privacyMessage.replace("%%", appName)

        // Each editor action listener returns true, which consumes the IME action. The keyboard
        // hides and focus stays on the same field instead of moving to the next one. The other
        // three listeners below work the same way.
        binding.edtXstreamPlaylistName.setOnEditorActionListener { _: TextView?, _: Int, _: KeyEvent? ->
            binding.edtXstreamPlaylistName.requestFocus()
            hideKeyboard(requireActivity(), binding.edtXstreamPlaylistName)
            true
        }

        binding.edtXstreamUsername.setOnEditorActionListener { _: TextView?, _: Int, _: KeyEvent? ->
            binding.edtXstreamUsername.requestFocus()
            hideKeyboard(requireActivity(), binding.edtXstreamUsername)
            true
        }
        binding.edtXstreamPwd.setOnEditorActionListener { _: TextView?, _: Int, _: KeyEvent? ->
            binding.edtXstreamPwd.requestFocus()
            hideKeyboard(requireActivity(), binding.edtXstreamPwd)
            true
        }
        binding.edtXstreamUrl.setOnEditorActionListener { _: TextView?, _: Int, _: KeyEvent? ->
            binding.edtXstreamUrl.requestFocus()
            hideKeyboard(requireActivity(), binding.edtXstreamUrl)
            true
        }
    }

    private fun setupListeners() {
        binding.loginChooseFGroup.setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
            // 0 selects the Xtream login, 9 the 1-Stream login
            loginType = if (checkedId == R.id.radio_xstream_login) 0 else 9
        }

        // The submit button grows to 110% while it has focus and returns to normal size when focus
        // leaves.
        binding.btnXstreamSubmit.setOnFocusChangeListener { v, hasFocus ->
            ViewScaler.scale(v, if (hasFocus) 1.1f else 1.0f)
        }

        binding.btnXstreamSubmit.setOnClickListener {

            // Spaces are trimmed from both ends of every input, so a field that holds only
            // whitespace counts as empty.
            val url = binding.edtXstreamUrl.text?.trim().toString()
            val username = binding.edtXstreamUsername.text?.trim().toString()
            val password = binding.edtXstreamPwd.text?.trim().toString()
            val playListName = binding.edtXstreamPlaylistName.text?.trim().toString()

            // All four fields are required. If any one is blank, nothing is stored and only the
            // "fill all fields" toast appears.
            if (playListName.isNotEmpty()
                && url.isNotEmpty()
                && username.isNotEmpty()
                && password.isNotEmpty()
            ) {
                // These must be written before performLogin, which reads all four values from
                // AppPreferences.
                AppPreferences.put(PrefKey.PlaylistName, playListName)
                AppPreferences.put(PrefKey.KEY_BASE_URL, url)
                AppPreferences.put(PrefKey.UserName, username)
                AppPreferences.put(PrefKey.Password, password)
                showProgress()
                // The current loginType is passed in. It is 0 (Xtream) unless the user picked the
                // 1-Stream radio button, which sets it to 9.
                performLogin(1, loginType)
            } else {
                Toast.makeText(
                    requireActivity(),
                    requireActivity().resources.getString(R.string.fill_all_fields),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Runs only when the loader reports an Xtream login. It sets text size and spacing on the
     * title, the radio group, the submit button, the consent text and the form scroll view through
     * TextStyler.
     */
    private fun applyTextStyling() {
        TextStyler.applySize(binding.txtTitleM3u, 20)
        TextStyler.applySpacing(binding.loginChooseFGroup, 5)
        TextStyler.applySpacing(binding.btnXstreamSubmit, 20)
        TextStyler.applySize(binding.btnXstreamSubmit, 20)

        TextStyler.applySpacing(binding.txt1StreamAppConsent, 0)
        // The consent text gets 5 px padding on every side after its spacing is set to 0.
        binding.txt1StreamAppConsent.setPadding(5, 5, 5, 5)

        TextStyler.applySpacing(binding.loginFormScrollView, 30)
        TextStyler.applySize(binding.loginFormScrollView, 10)

        // The button's existing ConstraintLayout params are changed in place so that its start
        // edge is constrained to the parent's start.
        val params = binding.btnXstreamSubmit.layoutParams as ConstraintLayout.LayoutParams
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
    }

    private fun setupExtras() {

    }

    companion object {
        @JvmStatic
        fun newInstance(): OneStreamLoginFragment {
            return OneStreamLoginFragment()
        }
    }
}
