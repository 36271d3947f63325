/*
 * Sets up app-wide state once at process start and shares it through companion fields: the session
 * manager, the Retrofit RestApi in service, a LiveData feed of Wi-Fi and location-provider
 * broadcasts, and the name of the resumed activity. onCreate fixes the order: context and
 * sessionManager first, then the analytics and referral SDKs, then the lifecycle callbacks, then
 * the broadcast LiveData before its receiver, and the Retrofit service last. Presenters read
 * AppController.service directly, so any use before onCreate finishes throws for an uninitialised
 * lateinit.
 */
package brinovex.com.prime.utils

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.multidex.MultiDexApplication

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.threetenabp.AndroidThreeTen
import com.moengage.core.MoEngage
import com.moengage.core.analytics.MoEAnalyticsHelper
import com.moengage.core.config.FcmConfig
import com.moengage.core.config.LogConfig
import com.moengage.core.config.NotificationConfig
import com.moengage.core.model.AppStatus

import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import theflyy.com.flyy.Flyy

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.RestApi
import brinovex.com.prime.network.ApiConstants
import brinovex.com.prime.network.Backend
import brinovex.com.prime.screens.SessionManager

open class AppController : MultiDexApplication(), Application.ActivityLifecycleCallbacks {

    companion object {
        lateinit var service: RestApi
        lateinit var mInstance: AppController
        lateinit var sessionManager: SessionManager
        /**
         * This is set only on resume and never cleared on pause, so it keeps the simple class name
         * of the last resumed activity; it stays empty until the first resume.
         */
        var currentActivityName = ""
        /**
         * Holds the activity from its create, start or resume until its pause, and is null while
         * none is in the foreground.
         */
        private var mActivity: Activity? = null
        private var mCacheMap: MutableMap<String, Any>? = null

        private var mBroadcastData: MutableLiveData<String>? = null

        lateinit var context: Context

        /**
         * Forwards only the two watched actions into mBroadcastData as the action string and
         * ignores intents without an action. It needs mBroadcastData to be set before
         * registration, because of the !! dereference. It also needs delivery on the main thread,
         * which setValue requires.
         */
        private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action ?: return
                if (action == WifiManager.NETWORK_STATE_CHANGED_ACTION || action == LocationManager.PROVIDERS_CHANGED_ACTION) {
                    mBroadcastData!!.value = action
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        context = this

        //Initialize ThreeTenABP
        AndroidThreeTen.init(this)

        mInstance = this

        sessionManager = SessionManager(context)

        FirebaseCrashlytics.getInstance()

        val moEngage = MoEngage.Builder(this, "YOUR_MOENGAGE_APP_ID")
            .configureNotificationMetaData(
                NotificationConfig(
                    R.drawable.ic_dp_registered_logo,
                    R.drawable.dp_logo_push,
                    R.color.notification_color,
                    false,
                    false,
                    true
                )
            )
            .configureFcm(FcmConfig(false))
            .configureLogs(LogConfig.defaultConfig())
            .build()
        MoEngage.initialiseDefaultInstance(moEngage)

        MoEAnalyticsHelper.setAppStatus(
            context,
            AppStatus.INSTALL
        )
        MoEAnalyticsHelper.setAppStatus(
            context,
            AppStatus.UPDATE
        )

        registerActivityLifecycleCallbacks(this)

        mCacheMap = HashMap()

        mBroadcastData = MutableLiveData<String>()
        val filter = IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        // Location provider changes are listened for only from Android 9 on; older releases
        // deliver only Wi-Fi network state changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
        registerReceiver(mReceiver, filter)


        //Flyy SDK setup
        Flyy.setPackageName("com.example.app")
        Flyy.init(getApplicationContext(), "YOUR_FLYY_PARTNER_ID", Flyy.PRODUCTION)
        Flyy.setThemeColor("#4547B2","#4547B2")

        // This runs last in onCreate, and until it returns, reading service throws
        // UninitializedPropertyAccessException.
        createRetrofitObj()
    }


    override fun onTerminate() {
        super.onTerminate()
        unregisterReceiver(mReceiver)
    }

    fun getInstance(): AppController {
        return mInstance
    }


    /**
     * Observers follow the owner's lifecycle, so they get the latest action only while the owner
     * is at least started; calling this before onCreate throws on the null LiveData.
     */
    fun observeBroadcast(owner: LifecycleOwner, observer: Observer<String>) {
        mBroadcastData!!.observe(owner, observer)
    }


    fun createRetrofitObj() {
        // Lenient Gson accepts JSON that breaks strict syntax rules instead of failing the parse.
        val gson: Gson = GsonBuilder().setLenient().create()
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(ApiConstants.BASE_URL)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            // Replies reach the screens on the main thread, as Retrofit does by itself on a device.
            .callbackExecutor(ContextCompat.getMainExecutor(this))
            .build()
        service = retrofit.create(RestApi::class.java)
    }


    /**
     * This is a getter, not a stored value: each read builds a new OkHttpClient with 60-second
     * read and write timeouts and Backend.interceptor, and createRetrofitObj reads it once per
     * call.
     */
    val httpClient: OkHttpClient
        get() {
            val okClientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
            okClientBuilder.readTimeout(60, TimeUnit.SECONDS)
            okClientBuilder.writeTimeout(60, TimeUnit.SECONDS)
            okClientBuilder.addInterceptor(Backend.interceptor)
            return okClientBuilder.build()
        }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        mActivity = activity
        // Every activity is locked to portrait except on Android 8.0 (API 26), where the requested
        // orientation is left unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Asks for the soft keyboard to stay hidden when each activity's window first appears.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

    }

    override fun onActivityStarted(activity: Activity) {
        mActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        mActivity = activity
        currentActivityName = activity::class.java.simpleName
    }

    /**
     * Clearing the field on pause means mActivity never holds an activity that is out of the
     * foreground; onActivityStarted or onActivityResumed sets it again.
     */
    override fun onActivityPaused(activity: Activity) {
        mActivity = null
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
