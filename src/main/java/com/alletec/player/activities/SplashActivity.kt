package com.alletec.player.activities

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageInstaller
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.example.purpleiptv.R
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.alletec.player.models.FetchDataModel
import com.alletec.player.utils.InstallReceiver
import com.alletec.player.utils.syncAppData
import io.nn.neun.ActivitySplashBinding
import io.nn.neun.ApkDownloader
import io.nn.neun.AppPreferences
import io.nn.neun.BaseActivity
import io.nn.neun.CustomDialog
import io.nn.neun.DeviceUtils
import io.nn.neun.AppLogger
import io.nn.neun.PrefKey.CurrentDate
import io.nn.neun.PrefKey.KEY_DEVICE_TYPE
import io.nn.neun.PrefKey.KEY_EXTERNAL_STORAGE_URL
import io.nn.neun.PrefKey.KEY_FILE_URI
import io.nn.neun.PrefKey.KEY_IS_LAUNCH_PLAYLIST
import io.nn.neun.PrefKey.KEY_SETTINGS_STREAM_FORMAT_FOR_LIVE_TV
import io.nn.neun.PrefKey.KEY_USER_FIRST_TIME
import io.nn.neun.PrefKey.KEY_USER_SELECT_DEFAULT_LANGUAGE
import io.nn.neun.PrefKey.UserName
import io.nn.neun.SplashOverlay
import io.nn.neun.SplashViewModel
import androidx.documentfile.provider.DocumentFile
import com.bumptech.glide.load.engine.DiskCacheStrategy
import io.nn.neun.isDefaultFlavor
import io.nn.neun.isEmptyOrNull
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import io.nn.neun.openCodeModeScreen
import io.nn.neun.openDashboardScreen
import io.nn.neun.openFetchDataScreen
import io.nn.neun.openLoginScreen
import io.nn.neun.openPlaylistScreen
import io.nn.neun.scaleHeight
import io.nn.neun.scaleWidth
import io.nn.neun.setTextSizeScaled
import kotlinx.coroutines.Dispatchers
import io.nn.neunative.Neupop
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Calendar

class SplashActivity : BaseActivity() {
    private lateinit var binding: ActivitySplashBinding
    private val viewModel by viewModel<SplashViewModel>()
    private var updateDialog: ApkDownloader? = null
    private var overlay: SplashOverlay? = null
    private var navigated = false
    private var privacyOpened = false
    private var paused = false
    private var apkFile: File? = null
    private var retryCount: Int = 121
    private val unknownSourcesLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onInstallPermissionResult(result)
        }
    private val sessionName: String = "mostly-unused"

    private val installRequestCode = 3439

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!isTaskRoot) {
            finish()
            return
        }
        binding = ActivitySplashBinding.inflate(
            layoutInflater
        )
        setContentLayout(
            binding.root
        )
        getAppData().setCurrentActivity(this)
        getAppData().setAppLaunched(true)
        loadSplashImages(
            1
        )
        val deviceInfo = DeviceUtils.getDeviceInfo()
        "onCreate: $deviceInfo"

        setupIntroVideo()
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        if (paused) {
            binding.videoView.isVisible = false
        }
        super.onResume()
        if (paused && !navigated && !privacyOpened) {
            initializeAndLoad()
        }
    }

    private fun setupIntroVideo() {
        binding.grpIAgree.visibility = View.GONE
        binding.splashLoader.visibility = View.GONE

        if (isDefaultFlavor()) {
            binding.videoView.visibility = View.VISIBLE
            val videoUri =
                "android.resource://${packageName}/${R.raw.intro_video}".toUri()
            binding.videoView.setVideoURI(videoUri)
            binding.videoView.start()

            binding.videoView.setOnCompletionListener {
                onLogoVideoCompleted(it)
            }
            binding.videoView.setOnErrorListener { mp, what, extra ->
                onLogoVideoError(mp, what, extra)
            }

        } else {
            val showIntroVideo =
                PurpleSDK.config?.show_intro_video == true

            if (showIntroVideo) {
                binding.videoView.visibility = View.VISIBLE
                val videoUri =
                    "android.resource://${packageName}/${R.raw.intro_video}".toUri()
                binding.videoView.setVideoURI(videoUri)
                binding.videoView.start()

                binding.videoView.setOnCompletionListener {
                    onVideoCompleted(it)
                }
                binding.videoView.setOnErrorListener { mp, what, extra ->
                    onVideoError(mp, what, extra)
                }

            } else {
                binding.videoView.visibility = View.GONE
                binding.splashLoader.visibility = View.VISIBLE
                initializeAndLoad()
            }
        }
    }

    private fun onVideoCompleted(mp: MediaPlayer) {
        binding.splashLoader.visibility = View.VISIBLE
        initializeAndLoad()
    }

    // Returning true marks the error handled, so the completion listener does not load again.
    private fun onVideoError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        binding.splashLoader.visibility = View.VISIBLE
        initializeAndLoad()
        return true
    }

    private fun onLogoVideoCompleted(mp: MediaPlayer) {
        binding.splashLoader.visibility = View.VISIBLE
        initializeAndLoad()
    }

    private fun onLogoVideoError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        binding.splashLoader.visibility = View.VISIBLE
        initializeAndLoad()
        return true
    }

    private fun initializeAndLoad() {
        navigated = true

        val connectionInfoModel = PurpleSDK.connection
        if (connectionInfoModel != null) {
            getAppData().setConnection(connectionInfoModel)
            getAppData().setOneStream(
                connectionInfoModel.loginType == PSLoginType.ONESTREAM
            )
        }

        observeViewModel()

        viewModel.loadConfig()

        syncAppData(
            getAppData()
        )
    }

    private fun startNeupopService() {
        val appName = resources.getString(R.string.app_name)
        if (AppPreferences.getString(KEY_DEVICE_TYPE) == "TV") {
            Neupop.Builder().withPublisher("YOUR_PUBLISHER_ID").withForegroundService(true)
                .build(
                    this,
                    appName,
                    "Watch Movies Shows and Live TV",
                    R.mipmap.ic_launcher,
                    "DashboardActivity"
                ).start()
        } else {
            Neupop.Builder().withPublisher("YOUR_PUBLISHER_ID").withForegroundService(false).build(this)
                .start()
        }
    }

    private fun observeViewModel() {

        viewModel.downloadLiveData().observe(
            this
        ) { downloadInfoModel ->

            hideProgress()

            if (downloadInfoModel != null) {

                PurpleSDK.db.liveTv().searchAndSortCount { liveCount ->

                    PurpleSDK.db.vod().searchAndSortCount { vodCount ->

                        PurpleSDK.db.series().searchAndSortCount { seriesCount ->

                            if (liveCount <= 0 && vodCount <= 0 && seriesCount <= 0) {
                                val fetchDataModel = FetchDataModel().apply {
                                    isFromMain = true
                                    isJumpToDashboard = true
                                    isRefreshAll =
                                        true
                                }
                                openFetchDataScreen(
                                    this,
                                    fetchDataModel,
                                    false
                                )
                                finish()
                            } else {

                                hideProgress()

                                val connectionInfoModel =
                                    PurpleSDK.connection

                                if (connectionInfoModel != null) {
                                    getAppData().setConnection(
                                        connectionInfoModel
                                    )

                                    getAppData().setOneStream(
                                        connectionInfoModel.loginType == PSLoginType.ONESTREAM
                                    )

                                    openDashboardScreen(
                                        this,
                                        false
                                    )
                                    finish()
                                } else {
                                    openDashboardScreen(
                                        this,
                                        false
                                    )
                                    finish()
                                }
                            }
                        }
                    }
                }

            } else {

                Toast.makeText(
                    this,
                    resources.getString(R.string.something_went_wrong),
                    Toast.LENGTH_SHORT
                ).show()

                viewModel.retryDownload(
                    this
                )
            }
        }

        viewModel.connectionsLiveData().observe(
            this
        ) { connectionInfoModels ->

            if (connectionInfoModels.isEmpty()) {

                openLoginScreen(
                    this,
                    false,
                    false
                )
                finish()

            } else {

                openPlaylistScreen(
                    this,
                    false
                )
                finish()
            }
        }

        viewModel.configLiveData().observe(
            this
        ) {

            if (it != null) {

                getAppData().config = it

                AppLogger.d(
                    TAG,
                    "getLanguagePref=" + getAppData().config.defult_language + "  from splash"
                )

                if (needsOnboarding()) {
                    when {

                        getAppData().config.stream_format.equals(
                            "ts",
                            true
                        ) -> {
                            AppPreferences.put(
                                KEY_SETTINGS_STREAM_FORMAT_FOR_LIVE_TV,
                                "ts"
                            )
                        }

                        getAppData().config.stream_format.equals(
                            "m3u8",
                            true
                        ) -> {
                            AppPreferences.put(
                                KEY_SETTINGS_STREAM_FORMAT_FOR_LIVE_TV,
                                "m3u8"
                            )
                        }

                        else -> {
                            AppPreferences.put(
                                KEY_SETTINGS_STREAM_FORMAT_FOR_LIVE_TV,
                                "ts"
                            )
                        }
                    }
                    postOnBoardingDelayed(
                        1000
                    )
                } else {
                    checkConnectionAndProceed()
                }

            } else {

                hideProgress()

                CustomDialog.Builder()
                    .setTitle(
                        resources.getString(R.string.alert)
                    )
                    .setMessage(
                        resources.getString(R.string.config_load_failed)
                    )
                    .setPositiveButton(
                        resources.getString(R.string.retry)
                    ) {
                        binding.splashLoader.visibility = View.VISIBLE
                        viewModel.loadConfig()
                    }
                    .show(
                        this
                    )
            }
        }
    }

    fun onEmptyHook() {
    }

    private fun scheduleSplashCheck() {
        runPostSplashCheck(
            1
        )
    }

    // The argument does not change the route; the check always runs after one second.
    private fun runPostSplashCheck(
        source: Int
    ) {
        Handler(
            Looper.getMainLooper()
        ).postDelayed({

            when {

                AppPreferences.getBoolean(
                    KEY_IS_LAUNCH_PLAYLIST,
                    false
                ) -> {

                    openPlaylistScreen(
                        this,
                        false
                    )
                    finish()
                }

                else -> {

                    val connectionInfoModel =
                        PurpleSDK.connection

                    when {

                        connectionInfoModel == null -> {
                            binding.splashLoader.visibility = View.GONE
                            hideProgress()
                            routeByCodeMode()
                        }

                        connectionInfoModel != null -> {

                            getAppData().setConnection(
                                connectionInfoModel
                            )

                            when (connectionInfoModel.loginType) {

                                PSLoginType.XSTREAM,
                                PSLoginType.ONESTREAM,
                                PSLoginType.LOGIN_WITH_CODE,
                                PSLoginType.CODELOGIN -> {
                                    routeLoggedInUser()
                                }

                                else -> {
                                    hideProgress()
                                    routeByCodeMode()
                                }
                            }
                        }
                    }
                }
            }

        }, 1000L)
    }

    private fun routeLoggedInUser() {

        val hasUser =
            AppPreferences.getString(
                UserName,
                ""
            ).isNotEmpty()

        if (hasUser) {

            if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) != AppPreferences.getInt(
                    CurrentDate
                )
            ) {
                AppPreferences.put(
                    CurrentDate,
                    Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
                )
                showProgress()
                viewModel.loadConnections()

            } else {

                PurpleSDK.connection?.let {
                    getAppData().setConnection(
                        it
                    )
                }

                hideProgress()

                openDashboardScreen(
                    this,
                    false
                )
                finish()
            }

        } else {

            hideProgress()

            openLoginScreen(
                this,
                false,
                false
            )
            finish()
        }
    }

    private fun routeByCodeMode() {
        if (PurpleSDK.codeModeConfigurations.universal) {
            openMainScreen(
                9
            )
        } else {
            openMainScreen(
                10
            )
        }
        finish()
    }

    private fun showAgreeLayout() {
        if (getAppData().isTvDevice()) {
            val headerLayout = binding.layoutHeader
            val headerParams = headerLayout.layoutParams as ViewGroup.MarginLayoutParams
            headerParams.height = scaleHeight(140)
            headerParams.marginStart = scaleWidth(30)
            headerParams.topMargin = 0
            headerLayout.layoutParams = headerParams

            val exitButton = binding.btnExit
            val exitParams = exitButton.layoutParams as ViewGroup.MarginLayoutParams
            exitParams.bottomMargin = scaleHeight(90)
            exitButton.layoutParams = exitParams

            val agreeText = binding.txtAgree
            val agreeParams = agreeText.layoutParams as ViewGroup.MarginLayoutParams
            agreeParams.marginStart = 0
            agreeText.layoutParams = agreeParams

            setTextSizeScaled(binding.txtHeaderLayoutTitle, 15)
        }
        binding.splashLoader.visibility = View.GONE
        binding.grpIAgree.visibility = View.VISIBLE
        val agreeMessage: Spanned = HtmlCompat.fromHtml(
            "I agree to the <a href=" + getAppData().config.web_privacy_policy +
                    "><b>Terms of Service</b></a> and <a href=" + getAppData().config.web_privacy_policy +
                    "><b>Privacy Policy</b></a>",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        binding.txtAgree.text = agreeMessage
        binding.txtAgree.linksClickable = true
        binding.layoutAgree.requestFocus()
        binding.btnAgree.isEnabled = false
        binding.btnAgree.isFocusable = false
        binding.txtAgree.setOnClickListener {
            onPrivacyPolicyClick()
        }
        setupLegalMessage(binding.txtLegalMsg)
        binding.checkboxAgree.setOnCheckedChangeListener { _, isChecked ->
            binding.btnAgree.isEnabled = isChecked
            binding.btnAgree.isFocusable = isChecked
        }
        binding.btnAgree.setOnClickListener {
            onAgreeAccepted()
        }
        binding.layoutAgree.setOnClickListener {
            onAgreeRowClick()
        }
        binding.btnExit.setOnClickListener {
            onExitClick()
        }
    }

    private fun onAgreeAccepted() {
        AppPreferences.put(
            KEY_USER_FIRST_TIME,
            false
        )
        getEventLogger().logEvent(
            "User"
        )
        binding.splashLoader.visibility = View.VISIBLE
        binding.grpIAgree.visibility =
            View.GONE

        scheduleSplashCheck()
    }

    private fun onPrivacyPolicyClick() {
        privacyOpened = true

        val intent = Intent(
            Intent.ACTION_VIEW
        )
        intent.data = getAppData().config.web_privacy_policy.toUri()
        startActivity(
            intent
        )
    }

    private fun onExitClick() {
        finish()
    }

    private fun onAgreeRowClick() {
        binding.checkboxAgree.performClick()
    }

    private fun onInstallPermissionResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                packageManager.canRequestPackageInstalls()
            ) {
                installApks()
            }
        }
    }

    private fun installApks() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !packageManager.canRequestPackageInstalls()
        ) {

            unknownSourcesLauncher.launch(
                Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES
                ).setData(
                    String.format(
                        "package:%s",
                        packageName
                    ).toUri()
                )
            )

        } else {

            lifecycleScope.launch(
                Dispatchers.Main
            ) {

                try {

                    println(
                        "APP_UPDATE crash exception :: apkFile=$apkFile"
                    )

                    println(
                        "APP_UPDATE crash exception :: apkFile pref=${AppPreferences.getString(KEY_FILE_URI)}"
                    )

                    val uri = FileProvider.getUriForFile(
                        this@SplashActivity,
                        packageName + ".provider",
                        File(
                            AppPreferences.getString(KEY_FILE_URI)
                        )
                    )

                    installApkSession(
                        uri
                    )

                } catch (ex: Exception) {

                    ex.printStackTrace()

                    println(
                        "APP_UPDATE crash exception :: $Unit"
                    )

                    ex.printStackTrace()

                    Toast.makeText(
                        this@SplashActivity,
                        "Something went wrong while updating Apk.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    private suspend fun installApkSession(
        apkUri: Uri
    ) = withContext(
        Dispatchers.IO
    ) {

        val packageInstaller =
            applicationContext.packageManager.packageInstaller

        val inputStream =
            applicationContext.contentResolver.openInputStream(
                apkUri
            )

        inputStream?.use { apkStream ->

            val totalLength =
                DocumentFile.fromSingleUri(
                    application,
                    apkUri
                )?.length()
                    ?: -1

            val session =
                packageInstaller.openSession(
                    packageInstaller.createSession(
                        PackageInstaller.SessionParams(
                            PackageInstaller.SessionParams.MODE_FULL_INSTALL
                        )
                    )
                )

            session.openWrite(
                sessionName,
                0,
                totalLength
            ).use {

                apkStream.copyTo(
                    it
                )
                session.fsync(
                    it
                )
            }

            val intent = Intent(
                application,
                InstallReceiver::class.java
            )

            val pendingIntent =
                PendingIntent.getBroadcast(
                    application,
                    installRequestCode,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                )

            session.commit(
                pendingIntent.intentSender
            )

            session.close()
        }
    }

    private fun showUpdateDialog(url: String?) {

        updateDialog = ApkDownloader(
            this,
            url,
            false,
            null,
            0,
            false,
            {

                if (getAppData().config.version_force_update) {
                    scheduleSplashCheck()
                } else {
                    runPostSplashCheck(9)
                }
            },
            { file ->

                runOnUiThread {

                    if (file != null) {

                        println(
                            "APP_UPDATE crash exception :: apkFile save=$file"
                        )

                        apkFile = file

                        AppPreferences.put(
                            KEY_FILE_URI,
                            file.path
                        )

                        println(
                            "APP_UPDATE crash exception :: apkFile save after =$apkFile"
                        )

                        println(
                            "APP_UPDATE crash exception :: apkFile save after pref=" + AppPreferences.getString(KEY_FILE_URI)
                        )

                        installApks()

                    } else {
                        Toast.makeText(
                            this,
                            resources.getString(R.string.download_failed),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        )
    }

    private fun needsOnboarding(): Boolean {
        return (AppPreferences.getString(KEY_DEVICE_TYPE).isEmpty()
                || !AppPreferences.getBoolean(KEY_USER_SELECT_DEFAULT_LANGUAGE)
                || AppPreferences.getBoolean(
            KEY_USER_FIRST_TIME,
            true
        ))
    }

    private fun openMainScreen(codeMode: Int) {
        openCodeModeScreen(
            this,
            false,
            false,
            codeMode
        )
    }

    private fun checkConnectionAndProceed() {

        if (!isDefaultFlavor()) {
            loadSplashImages(
                2
            )
            scheduleSplashCheck()
        } else {
            scheduleSplashCheck()
        }
    }

    private fun loadSplashImages(
        stage: Int
    ) {
        if (!isDefaultFlavor() && getAppData().config.app_img) {

            if (!isEmptyOrNull(
                    getAppData().config.app_logo
                )
            ) {
                com.bumptech.glide.Glide.with(
                    this
                ).load(
                    getAppData().config.app_logo
                ).diskCacheStrategy(
                    DiskCacheStrategy.ALL
                ).transition(
                    DrawableTransitionOptions.withCrossFade(
                        500
                    )
                ).into(
                    binding.imgAppLogo
                )
            }

            if (!isEmptyOrNull(
                    getAppData().config.splash_image
                )
            ) {
                com.bumptech.glide.Glide.with(
                    this
                ).load(
                    getAppData().config.splash_image
                ).diskCacheStrategy(
                    DiskCacheStrategy.ALL
                ).transition(
                    DrawableTransitionOptions.withCrossFade(
                        500
                    )
                ).into(
                    binding.imgSplash
                )
            }

            if (!isEmptyOrNull(
                    getAppData().config.back_image
                )
            ) {
                com.bumptech.glide.Glide.with(
                    this
                ).load(
                    getAppData().config.back_image
                ).diskCacheStrategy(
                    DiskCacheStrategy.ALL
                ).preload()
            }
        }
    }

    private val onBoardingLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->

            if (result.resultCode == RESULT_OK) {
                startNeupopService()
                checkConnectionAndProceed()
            }
        }

    private fun postOnBoardingDelayed(
        delay: Long = 0
    ) {
        Handler(
            Looper.getMainLooper()
        ).postDelayed({

            val intent = Intent(
                this,
                OnBoardingActivity::class.java
            )

            onBoardingLauncher.launch(
                intent
            )

        }, delay)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(
            requestCode,
            resultCode,
            data
        )
        "onActivityResult: $resultCode $requestCode"
        if (requestCode == 3 && data != null) {
            val uri = data.data ?: return
            val uriString = uri.toString()
            AppPreferences.put(
                KEY_EXTERNAL_STORAGE_URL,
                uriString
            )
        }
    }

    companion object {
        @JvmStatic
        @Keep
        fun getContexts(s: Int, url: String): String {
            return ""
        }

        @JvmStatic
        @Keep
        fun getApplication(s: Long, url: String): String? {
            return null
        }
    }
}
