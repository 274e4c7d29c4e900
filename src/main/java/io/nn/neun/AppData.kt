/*
 * State lives in plain fields with no locking. init chooses phone or TV layout once at start-up.
 * saveConnection sets the connection and the 1-Stream flag together, while setConnection alone
 * leaves the flag as it was. Two PublishSubjects let one screen signal another, and only
 * subscribers present at the moment of emission receive it.
 */
package io.nn.neun

import android.app.Activity
import android.content.Context
import com.alletec.player.AppSettings
import com.alletec.player.models.LanguageModel
import com.dorvobex.purplesdk.sdkmodels.ConfigModel
import com.dorvobex.purplesdk.sdkmodels.DnsModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdknums.PSLoginType
import io.reactivex.rxjava3.subjects.PublishSubject
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * The app's state for the whole process: the current connection, the remote config, the device
 * layout and the events screens send each other. App.onCreate initialises it, so it is ready
 * before any activity (SettingActivity reads it in a field initialiser).
 */
object AppData {
    private const val UPDATE_REQUEST_CODE = 1001
    private val LANGUAGE_CODES = listOf("en", "fr", "de", "es", "it", "pt", "nl", "tr", "ar")

    /**
     * A weak reference, so an activity that has finished can still be garbage-collected while this
     * object holds it.
     */
    private var currentActivity: WeakReference<Activity>? = null
    private var appLaunched = false
    /**
     * An empty model until a connection is set; its uid decides isDataReady.
     */
    private var connection = ConnectionInfoModel()
    private var oneStream = false
    private var mobileDevice = false
    private var loading = false
    private var dataFetching = false
    private var playlistScreen = false
    private var timeZoneChanged = false
    private var parentalLocked = true
    /**
     * PublishSubject replays nothing: a screen that subscribes after an emission never sees it.
     */
    private val refreshedMediaType = PublishSubject.create<String>()
    private val settingsClosed = PublishSubject.create<Boolean>()

    /** Set when a fetch screen was just opened; openNextScreen takes it back. */
    internal var fetchScreenOpened = false

    /** The remote config; an empty one until the splash screen has loaded it. */
    var config: ConfigModel = ConfigModel()

    /**
     * appConfig and remoteConfig are other names for config and return its current value on every
     * read.
     */
    val appConfig: ConfigModel
        get() = config

    val remoteConfig: ConfigModel
        get() = config

    /** Premium comes from the billing state only: BillingManager sets it when the store reports a purchase. */
    var isPremium: Boolean = false
        /**
         * Only code in this module can change it.
         */
        internal set

    /**
     * Each code becomes a LanguageModel named in its own language, e.g. "de" gives "Deutsch". The
     * list is built once, when the object is first loaded.
     */
    val languages: ArrayList<LanguageModel> =
        LANGUAGE_CODES.mapTo(ArrayList()) { LanguageModel(it, Locale(it).getDisplayLanguage(Locale(it))) }

    /** The DNS servers the DNS-code login offers. */
    val dnsState = DnsState()

    /**
     * AppPreferences must already be opened. Until this runs, mobileDevice is false, so every
     * device counts as a TV.
     */
    fun init(context: Context) {
        val deviceType = AppPreferences.getString(PrefKey.KEY_DEVICE_TYPE)
        // A stored device type overrides the probe. Only "Mobile" means phone, and any other
        // stored value means TV. With nothing stored, a device that is not a TV is treated as a
        // phone.
        mobileDevice = if (deviceType.isEmpty()) !TvDetector.isTv(context) else deviceType == "Mobile"
    }

    fun setCurrentActivity(activity: Activity) {
        currentActivity = WeakReference(activity)
    }

    fun setAppLaunched(launched: Boolean) {
        appLaunched = launched
    }

    fun setConnection(connectionInfoModel: ConnectionInfoModel) {
        connection = connectionInfoModel
    }

    fun getConnection(): ConnectionInfoModel = connection

    fun currentConnection(): ConnectionInfoModel = connection

    fun connectionInfo(): ConnectionInfoModel = connection

    fun saveConnection(connectionInfoModel: ConnectionInfoModel) {
        setConnection(connectionInfoModel)
        // Every login type other than ONESTREAM clears the flag, so it always follows the most
        // recently saved connection.
        setOneStream(connectionInfoModel.loginType == PSLoginType.ONESTREAM)
    }

    fun setOneStream(isOneStream: Boolean) {
        oneStream = isOneStream
    }

    fun isOneStream(): Boolean = oneStream

    /**
     * Any login that is not 1-Stream counts as Xtream here, M3U and code logins included.
     */
    fun isXstreamLogin(): Boolean = !oneStream

    /**
     * It checks the model passed in, not the current connection, and either of the two code-login
     * types counts.
     */
    fun isCodeLogin(connectionInfoModel: ConnectionInfoModel): Boolean =
        connectionInfoModel.loginType == PSLoginType.CODELOGIN || connectionInfoModel.loginType == PSLoginType.LOGIN_WITH_CODE

    fun isM3uLogin(): Boolean = connection.loginType == PSLoginType.M3U

    /**
     * isTvLayout and isLargeScreen give the same answer as this, and isMobileLayout gives the
     * opposite.
     */
    fun isTvDevice(): Boolean = !mobileDevice

    fun isTvLayout(): Boolean = isTvDevice()

    fun isLargeScreen(): Boolean = isTvDevice()

    fun isMobileLayout(): Boolean = mobileDevice

    fun setMobileDevice(isMobile: Boolean) {
        mobileDevice = isMobile
    }

    fun setMobileMode(isMobile: Boolean) = setMobileDevice(isMobile)

    fun setLoading(isLoading: Boolean) {
        loading = isLoading
    }

    fun isLoading(): Boolean = loading

    fun setDataFetching(isFetching: Boolean) {
        dataFetching = isFetching
    }

    /**
     * Both conditions must hold: a connection with uid 0 is not ready even when no fetch is
     * running.
     */
    fun isDataReady(): Boolean = !dataFetching && connection.uid > 0

    fun setPlaylistScreen(isPlaylistScreen: Boolean) {
        playlistScreen = isPlaylistScreen
    }

    /**
     * Always 1001.
     */
    fun getUpdateRequestCode(): Int = UPDATE_REQUEST_CODE

    /** Noted when the settings change the time zone. */
    fun setTimeZoneChanged(changed: Boolean) {
        timeZoneChanged = changed
    }

    /** The parental settings ask for the parental password until it is entered in this process. */
    fun isParentalLocked(): Boolean = parentalLocked

    fun setParentalLocked(locked: Boolean) {
        parentalLocked = locked
    }

    fun languages(): ArrayList<LanguageModel> = languages

    /** Emits the media type a refresh from the dashboard has just fetched. */
    fun refreshedMediaType(): PublishSubject<String> = refreshedMediaType

    /** Emits when the settings screen closes after a change. */
    fun settingsClosedSubject(): PublishSubject<Boolean> = settingsClosed

    class DnsState {
        /**
         * The list is built anew on every call from AppSettings.dnsList, one DnsModel per entry,
         * so changes made to the returned list are not kept.
         */
        fun getDnsArray(): List<DnsModel> = AppSettings.dnsList.map { DnsModel(it) }
    }
}
