/*
 * Collects a playlist name, server URL, username and password, saves them to app preferences and
 * asks the shared login view model to log in. When the view is created, the fragment focuses the
 * name field and scales text on large screens. It then wires keyboard dismissal, starts observing
 * the login result, and registers the radio-group and submit listeners. A filled-in submit
 * triggers login; the observed result then either opens the fetch-data screen or clears loading
 * and shows a failure toast.
 */
package com.alletec.player.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.example.purpleiptv.R
import com.alletec.player.models.FetchDataModel
import com.alletec.player.utils_base.BaseFragment
import io.nn.neun.Navigation
import io.nn.neun.PrefKey
import io.nn.neun.AppPreferences
import io.nn.neun.TextSizer
import io.nn.neun.XstreamLoginBinding
import io.nn.neun.LoginViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.Calendar

class XstreamLoginFragment : BaseFragment(), View.OnClickListener {

    private lateinit var binding: XstreamLoginBinding

    // Type passed to the login call: 0 when the alternative option is checked, 9 otherwise
    private var selectedType: Int = 9

    /**
     * Koin's sharedViewModel scopes this to the host activity, so the login result and completed
     * flag are shared with other fragments of that activity.
     */
    private val viewModel: LoginViewModel by sharedViewModel()

    // region UI Setup

    private fun setupEditorActions() {
        // Each listener returns true, which consumes the editor action, so the keyboard's default
        // action does not run; it only hides the keyboard while keeping focus on the same field.
        binding.edtXstreamPlaylistName.setOnEditorActionListener { _, _, _ ->
            binding.edtXstreamPlaylistName.requestFocus()
            hideKeyboard(requireActivity(), binding.edtXstreamPlaylistName)
            true
        }
        binding.edtXstreamUsername.setOnEditorActionListener { _, _, _ ->
            binding.edtXstreamUsername.requestFocus()
            hideKeyboard(requireActivity(), binding.edtXstreamUsername)
            true
        }
        binding.edtXstreamPwd.setOnEditorActionListener { _, _, _ ->
            binding.edtXstreamPwd.requestFocus()
            hideKeyboard(requireActivity(), binding.edtXstreamPwd)
            true
        }
        binding.edtXstreamUrl.setOnEditorActionListener { _, _, _ ->
            binding.edtXstreamUrl.requestFocus()
            hideKeyboard(requireActivity(), binding.edtXstreamUrl)
            true
        }
    }

    private fun setupListeners() {
        // The value stays 9 until a button is checked, and any checked id other than the
        // alternative button also gives 9.
        binding.radioGroup.setOnCheckedChangeListener { _, checkedId ->
            selectedType = if (checkedId == R.id.rbXstreamAlternative) 0 else 9
        }
        binding.btnXstreamSubmit.setOnClickListener(this)
    }

    private fun applyTextSizes() {
        TextSizer.setSize(binding.txtTitleM3u, 20)
        TextSizer.setButtonSize(binding.btnXstreamSubmit, 40)
    }

    // endregion

    // region View Model Observers

    private fun observeResult() {
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed. A
        // null response is treated as a failed login.
        viewModel.getLoginResult().observe(viewLifecycleOwner) { response ->
            if (response != null) {
                // Stores the day of the year as a number, for example 32 for 1 February.
                AppPreferences.put(PrefKey.CurrentDate, Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
                val model = FetchDataModel()
                model.fromMain = true
                model.jumpToDashboard = true
                model.refreshAll = true
                Navigation.openFetchData(requireActivity(), model, false)
                // The completed flag is set only after the fetch-data screen has been opened, and
                // only on success.
                viewModel.getLoginCompleted().setOrPost(true)
            } else {
                // Only this failure branch clears the loading state and progress here; the typed
                // credentials stay saved in preferences.
                getAppState().setLoading(false)
                dismissProgress()
                Toast.makeText(
                    requireActivity(),
                    resources.getString(R.string.xstream_login_failed),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    // endregion

    // region Extra/Optional Setup

    private fun setupExtra() {
    }

    // endregion

    // region Companion Object

    companion object {
        /**
         * JvmStatic lets Java callers use XstreamLoginFragment.newInstance() directly.
         */
        @JvmStatic
        fun newInstance(): XstreamLoginFragment = XstreamLoginFragment()
    }

    // endregion

    // region OnClick Handler

    override fun onClick(view: View?) {
        if (view == binding.btnXstreamSubmit) {
            // Trimming makes whitespace-only input count as empty in the check below.
            val playlistName = binding.edtXstreamPlaylistName.text?.trim().toString()
            val baseURL = binding.edtXstreamUrl.text?.trim().toString()
            val userName = binding.edtXstreamUsername.text?.trim().toString()
            val password = binding.edtXstreamPwd.text?.trim().toString()

            if (
                playlistName.isNotEmpty() &&
                baseURL.isNotEmpty() &&
                userName.isNotEmpty() &&
                password.isNotEmpty()
            ) {
                // All four values are written before login is called, and nothing in this fragment
                // removes them if the login fails.
                AppPreferences.apply {
                    put(PrefKey.PlaylistName, playlistName)
                    put(PrefKey.KEY_BASE_URL, baseURL)
                    put(PrefKey.UserName, userName)
                    put(PrefKey.Password, password)
                }
                viewModel.login(1, selectedType)
            } else {
                Toast.makeText(
                    requireActivity(),
                    requireActivity().resources.getString(R.string.fill_all_fields),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    // endregion

    // region Fragment Lifecycle

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The attach flag is false because the fragment manager adds the returned root to the
        // container itself.
        binding = XstreamLoginBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.edtXstreamPlaylistName.requestFocus()
        if (getAppState().isLargeScreen()) {
            applyTextSizes()
        }
        setupEditorActions()
        // This must run after the binding is created in onCreateView, because the observer's
        // branches touch the activity and resources when a result arrives.
        observeResult()
        setupExtra()
        setupListeners()
    }

    // endregion
}
