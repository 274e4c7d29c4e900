/*
 * Login screen that shows one of three login fragments, reacts to LiveData from LoginViewModel,
 * and runs an optional self-update. About a second after the observers are set up, checkForUpdate
 * reads the app config and offers either a store or web link, or an APK download through
 * ApkDownloader. A finished download goes through saveApkAndInstall, which stores the file path in
 * AppPreferences, then installApks, which may first send the user to the unknown-sources settings
 * page. installApkFromUri then streams the APK into a PackageInstaller session whose result is
 * broadcast to InstallReceiver.
 */
package com.alletec.player.activities

import android.app.Dialog
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.example.purpleiptv.R
import com.alletec.player.fragments.DnsCodeLoginFragment
import com.alletec.player.fragments.OneStreamLoginFragment
import com.alletec.player.fragments.XstreamLoginFragment
import com.alletec.player.utils.InstallReceiver

import io.nn.neun.ActivityLoginBinding
import io.nn.neun.ApkDownloader
import io.nn.neun.AppDialog
import io.nn.neun.AppPreferences
import io.nn.neun.BaseActivity
import io.nn.neun.LoginViewModel
import io.nn.neun.MenuController
import io.nn.neun.PrefKey
import io.nn.neun.StorageUtils
import androidx.documentfile.provider.DocumentFile
import io.nn.neun.openNextScreen
import androidx.activity.result.contract.ActivityResultContracts

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.androidx.viewmodel.ext.android.viewModel

import java.io.File

class LoginActivity : BaseActivity(), View.OnClickListener {
    private val viewModel: LoginViewModel by viewModel()
    /**
     * Set from the "isFromPlaylist" extra in loadLoginFragment.
     */
    private var fromPlaylist = false
    /**
     * Always false; passed as the second argument of every openNextScreen call here.
     */
    private val pendingFinish = false

    private var currentFragment: Fragment? = null
    lateinit var binding: ActivityLoginBinding

    /**
     * Chooses the first fragment: 10 is DNS code, 0 is Xstream, any other value is OneStream. It
     * stays 0 when the launching intent has no "loginType" extra.
     */
    private var loginType = 0
    private var menuController: MenuController? = null
    private var updateDownloader: ApkDownloader? = null
    private var apkFile: File? = null
    private var dialog: Dialog? = null
    private var progressBar: ProgressBar? = null
    private var statusText: TextView? = null

    /**
     * Receives the result of the unknown-sources settings page opened by installApks. It retries
     * the install only when that page returns RESULT_OK and the permission is now granted, so a
     * refusal ends the flow without a message.
     */
    private val installLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val canInstall = packageManager.canRequestPackageInstalls()
            if (canInstall) {
                installApks()
            }
        }
    }

    // Name of the APK entry written into the install session
    private val sessionName = "mostly-unused"

    private fun handleFocusChange(oldFocus: View?, newFocus: View?) {
    }

    private fun showUpdatePrompt(version: String) {
        // The first callback re-runs checkForUpdate when a forced update is configured, so the
        // update prompt comes back. The second callback receives the downloaded file and hands it
        // to saveApkAndInstall on the UI thread.
        updateDownloader = ApkDownloader(
            this,
            version,
            false,
            null,
            0,
            false,
            {
                if (getAppData().appConfig.getVersion_force_update()) {
                    checkForUpdate()
                }
            },
            {
                runOnUiThread {
                    saveApkAndInstall(it)
                }
            }
        )
    }

    /**
     * A null file means the download gave nothing, so only a failure toast is shown and
     * installApks is not called.
     */
    private fun saveApkAndInstall(file: File?) {
        file?.let {
            println("APP_UPDATE crash exception :: apkFile save=$it")
            this.apkFile = it
            // installApks reads the path back from preferences rather than from apkFile, so the
            // path must be stored before installApks runs.
            AppPreferences.put(PrefKey.KEY_FILE_URI, it.path)
            println("APP_UPDATE crash exception :: apkFile save after =${apkFile}")
            println("APP_UPDATE crash exception :: apkFile save after pref=${AppPreferences.getString(PrefKey.KEY_FILE_URI)}")
            installApks()
        } ?: Toast.makeText(this, this.resources.getString(R.string.download_failed), Toast.LENGTH_LONG).show()
    }

    /**
     * Does nothing unless version checking is on, the config's version code is above 13, its
     * version name is not "13.0", and at least one of the two update URLs is non-blank.
     */
    fun checkForUpdate() {
        if (getAppData().appConfig.is_version_check_on()) {
            if (getAppData().appConfig.getVersion_code() > 13 && getAppData().appConfig.getVersion_name() != "13.0" && (!getAppData().appConfig.getVersion_url()
                    .isNullOrBlank() || !getAppData().appConfig.getVersion_url_apk().isNullOrBlank())
            ) {
                // Only an APK URL is configured, so the file is downloaded in-app rather than
                // opened elsewhere.
                if (getAppData().appConfig.getVersion_url().isNullOrBlank() && !getAppData().appConfig.getVersion_url_apk().isNullOrBlank()) {
                    val baseDirectory = "/" + resources.getString(R.string.download_folder)
                    // For package "a.b", version name "14.0" and code 14, this builds
                    // "a.b14.0_14.apk".
                    val fileName =
                        "$packageName${getAppData().appConfig.getVersion_name()}" + "_" + "${getAppData().appConfig.getVersion_code()}" + ".apk"
                    val innerFolder = StorageUtils.getFolderPath(this, baseDirectory)
                    val baseDir = File(innerFolder)
                    val filePath = File(baseDir.toString() + "/" + fileName)
                    AppDialog.Builder()
                        .setTitle(if (getAppData().appConfig.getVersion_force_update()) resources.getString(R.string.force_update_title) else resources.getString(R.string.update))
                        .setMessage(getAppData().appConfig.getVersion_message())
                        .setPositiveButton(resources.getString(R.string.update)) {
                            // Unlike showUpdatePrompt, this passes the forced-update flag and the
                            // target file built above to the downloader.
                            updateDownloader =
                                ApkDownloader(
                                    this@LoginActivity,
                                    getAppData().appConfig.getVersion_url_apk(),
                                    getAppData().appConfig.getVersion_force_update(),
                                    filePath,
                                    0,
                                    false,
                                    {
                                        if (getAppData().appConfig.getVersion_force_update()) {
                                            checkForUpdate()
                                        }
                                    },
                                    {
                                        runOnUiThread {
                                            saveApkAndInstall(it)
                                        }
                                    }
                                )
                        }
                        .setNegativeButton(if (!getAppData().appConfig.getVersion_force_update()) resources.getString(R.string.update_later) else "") {
                        }
                        .show(this@LoginActivity)
                } else {
                    // A web or store URL is configured. Cancelling this dialog opens an exit
                    // confirmation, and setCancelable(false) is applied to it.
                    AppDialog.Builder()
                        .setTitle(if (getAppData().appConfig.getVersion_force_update()) resources.getString(R.string.force_update_title) else resources.getString(R.string.update))
                        .setMessage(getAppData().appConfig.getVersion_message())
                        .setPositiveButton(resources.getString(R.string.update)) {
                            if (getAppData().appConfig.getVersion_url().isNullOrBlank()) {
                                showUpdatePrompt(getAppData().appConfig.getVersion_url_apk())
                            } else {
                                try {
                                    // Tries the store app first. If no activity can handle the
                                    // market scheme, ActivityNotFoundException falls back to
                                    // opening the configured version URL.
                                    startActivityForResult(
                                        Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=com.winpro.oneplayer")
                                        ),
                                        getAppData().getUpdateRequestCode()
                                    )
                                } catch (e: ActivityNotFoundException) {
                                    startActivityForResult(
                                        Intent(Intent.ACTION_VIEW, Uri.parse(getAppData().appConfig.getVersion_url())),
                                        getAppData().getUpdateRequestCode()
                                    )
                                }
                            }
                        }
                        .setNegativeButton(if (!getAppData().appConfig.getVersion_force_update()) resources.getString(R.string.update_later) else "") {
                        }
                        .setOnCancel {
                            AppDialog.Builder()
                                .setTitle(resources.getString(R.string.exit_title))
                                .setMessage(resources.getString(R.string.force_update_exit_message))
                                .setPositiveButton(resources.getString(R.string.exit_confirm)) {
                                    // Closes this activity and every activity below it in the same
                                    // task.
                                    finishAffinity()
                                }
                                .setNegativeButton(resources.getString(R.string.cancel)) {
                                }
                                .show(this@LoginActivity)
                        }
                        .setCancelable(false)
                        .show(this@LoginActivity)
                }
            }
        }
    }

    fun installApks() {
        // From Android O, installing needs the per-app unknown-sources permission. Without it, the
        // settings page for this package opens and installLauncher resumes the flow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !packageManager.canRequestPackageInstalls()) {
            val intent = Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
            intent.data = Uri.parse(String.format("package:%s", packageName))
            installLauncher.launch(intent)
        } else {
            // Runs on Main so the toast in the catch can be shown; the blocking work switches to
            // IO inside installApkFromUri.
            lifecycleScope.launch(Dispatchers.Main) {
                try {
                    println("APP_UPDATE crash exception :: apkFile=${apkFile}")
                    println("APP_UPDATE crash exception :: apkFile pref=${AppPreferences.getString(PrefKey.KEY_FILE_URI)}")
                    // The authority must match a FileProvider declared with this exact name.
                    // getUriForFile throws if the file lies outside its configured paths, and that
                    // exception ends up in the toast below.
                    val apkUri = FileProvider.getUriForFile(this@LoginActivity, "${packageName}.provider",
                        File(AppPreferences.getString(PrefKey.KEY_FILE_URI)))
                    installApkFromUri(apkUri)
                } catch (e: Exception) {
                    println("APP_UPDATE crash exception :: ${e.printStackTrace()}")
                    e.printStackTrace()
                    Toast.makeText(this@LoginActivity, "Something went wrong while updating Apk.", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
    }

    /**
     * If the content resolver cannot open the URI, it returns without an install and without any
     * message.
     */
    private suspend fun installApkFromUri(apkUri: Uri) = withContext(Dispatchers.IO) {
        // Step 1: Get PackageInstaller
        val packageInstaller = applicationContext.packageManager.packageInstaller

        // Step 2: Create Input Stream from the apkUri
        val inputStream = applicationContext.contentResolver.openInputStream(apkUri) ?: return@withContext

        // use closes the input stream even when session creation or the copy throws.
        inputStream.use { input ->
            // Step 3: Create a session
            val sessionConfig = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
            // The length is -1 when it cannot be read; openWrite accepts -1 as an unknown size.
            val fileLength = DocumentFile.fromSingleUri(application, apkUri)?.length() ?: -1L
            val sessionId = packageInstaller.createSession(sessionConfig)
            val session = packageInstaller.openSession(sessionId)

            // Step 4: Write APK data to session
            session.openWrite(sessionName, 0, fileLength).use { sessionStream ->
                input.copyTo(sessionStream)
                // Flushes the written bytes to disk before the stream is closed and the session is
                // committed.
                session.fsync(sessionStream)
            }

            // Step 5: Commit and Install
            val intent = Intent(application, InstallReceiver::class.java)
            // PackageInstaller adds status extras to this broadcast, so the PendingIntent must be
            // mutable. Reusing one request code with FLAG_UPDATE_CURRENT makes repeated installs
            // update the same PendingIntent.
            val pendingIntent = PendingIntent.getBroadcast(application, PENDING_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
            // Commit hands the session to the system installer; the outcome arrives asynchronously
            // at InstallReceiver, not here.
            session.commit(pendingIntent.intentSender)
            session.close()
        }
    }

    private fun loadLoginFragment() {
        // With no extras at all, no fragment is placed in login_container and fromPlaylist and
        // loginType keep their defaults.
        intent.extras?.let { args ->
            if (args.containsKey("isFromPlaylist")) {
                fromPlaylist = args.getBoolean("isFromPlaylist")
            }
            if (args.containsKey("loginType")) {
                loginType = args.getInt("loginType")
            }

            // Login type 10 opens the DNS code login
            currentFragment = if (loginType == 10) DnsCodeLoginFragment.newInstance() else if (loginType == 0) XstreamLoginFragment.newInstance() else OneStreamLoginFragment.newInstance()
            // For example, extras with loginType=3 and no "isFromPlaylist" key give
            // OneStreamLoginFragment with fromPlaylist still false.
            replaceFragment(currentFragment!!, R.id.login_container)
        }
    }

    private fun initViews() {

    }

    private fun initData() {

    }

    private fun observeViewModel() {

        // A value of zero or less shows an exit dialog whose cancel button leaves the user on this
        // screen. A positive value moves on to the next screen and closes this one.
        viewModel.getExpiryTime().observe(this) { nearLive ->
            if (nearLive <= 0)
                AppDialog.Builder()
                    .setTitle(this@LoginActivity.resources.getString(R.string.exit_title))
                    .setMessage(resources.getString(R.string.expired_message))
                    .setPositiveButton(resources.getString(R.string.exit_confirm)) {
                        finishAffinity()
                    }
                    .setNegativeButton(resources.getString(R.string.cancel)) {
                    }
                    .show(this@LoginActivity)
            else {
                openNextScreen(false, pendingFinish)
                finish()
            }
        }

        // A null or false value is ignored; only true navigates away.
        viewModel.getLoginSuccess().observe(this) { loginSucceeded ->
            if (loginSucceeded == true) {
                openNextScreen(false, pendingFinish)
                finish()
            }
        }

        viewModel.getFinishScreen().observe(this) {
            if (it == true) {
                finish()
            }
        }

        // This path never selects the DNS code fragment: 0 gives Xstream and every other non-null
        // value gives OneStream.
        viewModel.getLoginType().observe(this) {
            it?.let {
                // Login type 0 switches to the Xstream login
                if (it == 0) {
                    currentFragment = XstreamLoginFragment.newInstance()
                    replaceFragment(currentFragment!!, R.id.login_container)

                } else {
                    currentFragment = OneStreamLoginFragment.newInstance()
                    replaceFragment(currentFragment!!, R.id.login_container)
                }
            }
        }

        // Posted to the main looper with a one-second delay, so the update check runs after
        // onCreate has finished rather than inside it.
        Handler(Looper.getMainLooper()).postDelayed({
            checkForUpdate()
        }, 1000)

    }

    override fun onClick(v: View?) {

    }

    override fun onBackPressed() {

        // Back navigation is decided entirely by the ViewModel; super is not called here.
        viewModel.handleBackPress(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setRootView, the focus listener and showBottomNavigation
        // use its views.
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setRootView(binding.root)
        binding.root.viewTreeObserver.addOnGlobalFocusChangeListener { oldFocus, newFocus ->
            handleFocusChange(oldFocus, newFocus)
        }
        binding.fragmentLoginFrame.visibility = View.VISIBLE
        initBaseViews()

        // initData runs only when the app data is already ready; otherwise it is skipped for this
        // creation.
        if (getAppData().isDataReady())
            initData()


        showBottomNavigation(binding.txtLegalMsg)
        // The fragment is placed before the observers are registered, so a login type emitted by
        // the ViewModel replaces this first choice.
        loadLoginFragment()

        initViews()

        observeViewModel()


    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event?.action == KeyEvent.ACTION_DOWN) {
        }


        return super.onKeyDown(keyCode, event)
    }


    companion object {
        /**
         * Request code shared by every install PendingIntent created in installApkFromUri.
         */
        private const val PENDING_INTENT_REQUEST_CODE = 3439
    }


}
