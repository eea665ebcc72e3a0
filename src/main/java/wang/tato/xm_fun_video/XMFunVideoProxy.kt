/*
 * Hooks application start-up for uni-app in both the main process and sub-processes, and
 * initialises the camera SDKs in each. When the Application is null, all setup is skipped.
 * Otherwise it reads the app credentials and the moved-card value from manifest meta-data and
 * initialises XMFunSDKManager's cloud platform and logging. It then sets two FunSDK integer
 * attributes, sets up an Ivy log file whose location depends on the Android version, and finally
 * initialises SDKManager. A NameNotFoundException from the package lookup is passed on to the
 * caller.
 */
package wang.tato.xm_fun_video

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.util.Log

import com.dordato.ipclibrary.sdk.SDKManager
import com.dordato.ipclibrary.util.PermissionUtil
import com.lib.FunSDK
import com.manager.XMFunSDKManager

import io.dcloud.feature.uniapp.UniAppHookProxy

class XMFunVideoProxy : UniAppHookProxy {
    private val TAG = "XM_FUN_VIDEO"

    @Throws(PackageManager.NameNotFoundException::class)
    override fun onCreate(application: Application?) {
        // Logs true when the Application is null, meaning no SDK setup will follow.
        Log.d(TAG, "Application onCreate: " + (application == null))
        if (application !== null) {
            val context = application.applicationContext
            initXMFunSDK(context)
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    override fun onSubProcessCreate(application: Application?) {
        Log.d(TAG, "Application onSubProcessCreate: " + (application == null))
        if (application !== null) {
            val context = application.applicationContext
            initXMFunSDK(context)
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    private fun initXMFunSDK(context: Context) {
        val applicationInfo = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // metaData is null when the manifest declares none, so each value falls back to an empty
        // string. A missing key gives null from getString, which also ends up as an empty string.
        val appUuid = applicationInfo.metaData?.getString("XMFunVideo_appUuid") ?: ""
        val appKey = applicationInfo.metaData?.getString("XMFunVideo_appKey") ?: ""
        val appSecret = applicationInfo.metaData?.getString("XMFunVideo_appSecret") ?: ""
        // Bundle.getInt already returns 0 for a missing key, so the ?: 0 only covers a null
        // metaData.
        val appMovedCard = applicationInfo.metaData?.getInt("XMFunVideo_appMovedCard") ?: 0
        Log.d(TAG, "initXMFunSDK: $appUuid, $appMovedCard")


        XMFunSDKManager.getInstance().initXMCloudPlatform(context, appUuid,
                appKey, appSecret, appMovedCard, true)
        XMFunSDKManager.getInstance().initLog()
        FunSDK.SetFunIntAttr(22, 1)
        FunSDK.SetFunIntAttr(10005, 0)
        // From API 30 on, the log goes to the app-specific external directory, which needs no
        // storage permission. On API 29 and below, it is written to the shared external storage
        // root, but only if WRITE_EXTERNAL_STORAGE is granted; otherwise no Ivy log file is set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            val logPath = context.getExternalFilesDir(null)?.path
            // getExternalFilesDir returns null when external storage is unavailable, and then
            // logging setup is skipped.
            if (logPath != null && logPath.isNotEmpty()) {
                val logPathFile = "$logPath/ivy_video.log"
                SDKManager.getInstance().initIvySDKLog(logPathFile, 3)
                SDKManager.getInstance().initIvyAppLog(logPathFile, true)
            }
        } else {
            if (PermissionUtil.chkPermission(context, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"))) {
                val logPath = Environment.getExternalStorageDirectory().toString() + "/ivy_video.log"
                SDKManager.getInstance().initIvySDKLog(logPath, 3)
                SDKManager.getInstance().initIvyAppLog(logPath, true)
            }
        }
        // Runs in every case, whether or not a log file was set up above.
        SDKManager.getInstance().init(context)
        val version = SDKManager.getInstance().sdkVersion
        Log.d(TAG, "IvySDK version: $version")
        Log.d(TAG, "SDK has been inited")
    }
}
