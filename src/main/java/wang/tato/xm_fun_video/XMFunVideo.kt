/*
 * Embeds a live camera view in a uni-app native component and gives JavaScript methods for login,
 * playback, stream and resolution switching, audio and two-way talk. Each method branches on
 * deviceType: 1 drives an IvyCamera through a VideoSurfaceView, AudioThread and TalkThread, and
 * any other value goes through DeviceManager, whose MonitorManager renders into the host
 * FrameLayout and whose DevConfigManager reads and writes device configuration. deviceLogin has to
 * succeed before the other methods do anything; until then they answer with an error code, because
 * their device handle is null. Results go back as JSONObjects holding code, errMsg and data, and
 * audio or talk changes on the DeviceManager path are also broadcast as changevoice and changetalk
 * events. Encoding configuration is fetched lazily, cached in encodeCapability and
 * simplifyEncodes, and cleared on logout.
 */
package wang.tato.xm_fun_video

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.basic.G
import com.dordato.ipclibrary.model.DevAbility
import com.dordato.ipclibrary.model.DevInfo
import com.dordato.ipclibrary.model.EDefinitionItem
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.dordato.ipclibrary.sdk.SDKManager
import com.dordato.ipclibrary.video.AudioThread
import com.dordato.ipclibrary.video.IVideoListener
import com.dordato.ipclibrary.video.TalkThread
import com.dordato.ipclibrary.video.VideoSurfaceView
import com.lib.sdk.bean.EncodeCapabilityBean
import com.lib.sdk.bean.HandleConfigData
import com.lib.sdk.bean.SimplifyEncodeBean
import com.lib.sdk.bean.VideoWidgetBean
import com.manager.device.DeviceManager
import com.manager.device.config.DevConfigInfo
import com.manager.device.config.DevConfigManager
import com.manager.device.media.monitor.MonitorManager

import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.feature.uniapp.ui.component.UniComponent

/**
 * The uni-app runtime constructs the component, and the instance, parent container and component
 * data go unchanged to UniComponent.
 */
class XMFunVideo(
    instance: UniSDKInstance,
    parent: AbsVContainer<FrameLayout>,
    basicComponentData: AbsComponentData<FrameLayout>
) : UniComponent<FrameLayout>(instance, parent, basicComponentData) {
    /**
     * Log tag shared by every Log call in the component.
     */
    val TAG = "XM_FUN_VIDEO"

    /**
     * Null before the first login and set to "" by deviceLogout, so both null and empty mean no
     * session; deviceLogout returns early in either case.
     */
    private var deviceId : String? = null
    /**
     * Filled by getIvyResolutions on the IvyCamera path and cleared by deviceLogout on that path.
     */
    var devInfo: DevInfo? = null
    /**
     * Cleared by deviceLogout on the IvyCamera path together with devInfo.
     */
    var devAbility: DevAbility? = null

    // 1: IvyCamera device, otherwise XM device handled by DeviceManager
    private var deviceType = 0
    /**
     * Created on each login whose type is 1; on that path the other methods treat null as not
     * logged in.
     */
    private var ivyCamera: IvyCamera? = null
    /**
     * Created on the first successful openAudio and dropped by closeVoice or logout, so a later
     * openVoice builds a new one.
     */
    private var audioThread: AudioThread? = null
    /**
     * Same lifecycle as audioThread, driven by startDoubleTalk and stopDoubleTalk.
     */
    private var talkThread: TalkThread? = null
    /**
     * Set only after a DeviceManager login succeeds; on that path null means not logged in, which
     * gives the -5 and -10 error results.
     */
    private var monitorManager: MonitorManager? = null
    /**
     * Set together with monitorManager at login; the config reads and writes below assume it is
     * non-null.
     */
    private var devConfigManager: DevConfigManager? = null

    /**
     * Cached capability; initEncodeCapability skips the device request while this is non-null.
     */
    private var encodeCapability: EncodeCapabilityBean? = null
    /**
     * An empty list means not loaded: initSimplifyEncodes only queries the device when it is
     * empty, so callers clear it to force a fresh read.
     */
    private var simplifyEncodes: List<SimplifyEncodeBean> = listOf()

    /**
     * The host is a bare FrameLayout; createIvyVideo or the MonitorManager created at login
     * supplies its children.
     */
    override fun initComponentHostView(context: Context): FrameLayout {
        Log.d(TAG, "initComponentHostView")
        return FrameLayout(context)
    }

    override fun onHostViewInitialized(view: FrameLayout) {
        Log.d(TAG, "View Initialized")
        super.onHostViewInitialized(view)
    }

    /**
     * Runs logout after the base teardown so the device session, playback and talk are released
     * along with the component.
     */
    override fun destroy() {
        super.destroy()
        deviceLogout()
    }

    /**
     * Error form: code and message with null data.
     */
    private fun buildCallbackResult(code: Int, msg: String): JSONObject {
        return buildCallbackResult(code, msg, null)
    }

    /**
     * Success form: code 0 and errMsg "success" wrap the given map.
     */
    fun buildCallbackResult(data: Map<String, Any?>): JSONObject {
        return buildCallbackResult(0, "success", data)
    }

    /**
     * Every JS callback result has this shape, {code, errMsg, data}, and data may be null.
     */
    private fun buildCallbackResult(code: Int, msg: String, data: Map<String, Any?>?): JSONObject {
        return JSONObject(mapOf(
            "code" to code,
            "errMsg" to msg,
            "data" to data
        ))
    }

    /**
     * Reads deviceId, username, password and type from options. The callback runs once: -1 for a
     * missing deviceId, the SDK error code on login failure, or through the resolution callback
     * chain on success.
     */
    @UniJSMethod(uiThread = true)
    fun deviceLogin(options: JSONObject, callback: UniJSCallback) {
        // Logout has to come before deviceId and deviceType are overwritten, because deviceLogout
        // uses their current values to decide what to tear down.
        this.deviceLogout()
        this.deviceId = options.getString("deviceId")
        if(this.deviceId.isNullOrEmpty()) {
            callback.invoke(this.buildCallbackResult(-1, "deviceId不能为空"))
            return
        }
        val username = options.getString("username")
        var password = options.getString("password")
        Log.d(TAG, "deviceLogin $username")

        // No type, or any value other than 1, takes the DeviceManager path.
        this.deviceType = options.getInteger("type") ?: 0

        if(this.deviceType == 1) {
            this.ivyCamera = IvyCamera()
            this.ivyCamera!!.uid = this.deviceId
            this.ivyCamera!!.usrName = username
            // A missing or empty password falls back to the factory password that SDKManager gives
            // for this uid.
            this.ivyCamera!!.password = if (password.isNullOrEmpty()) SDKManager.getInstance().getFactoryPassword(this.ivyCamera!!.uid) else password
            this.ivyCamera!!.loginDevice(object: ISdkCallback<Any> {
                override fun onSuccess(result: Any?) {
                    Log.d(TAG, "camera.loginDevice onSuccess")
                    // On success the chain continues: getIvyResolutions loads DevInfo and then the
                    // ability, and its outcome goes to cameraResolutionsCallback together with the
                    // JS callback.
                    getIvyResolutions(cameraResolutionsCallback(this@XMFunVideo, callback))
                }

                override fun onError(errorCode: Int) {
                    Log.d(TAG, "camera.loginDevice onError: $errorCode")
                    callback.invoke(this@XMFunVideo.buildCallbackResult(errorCode, "failed"))
                }

                override fun onLoginError(errorCode: Int) {
                    Log.d(TAG, "camera.loginDevice onLoginError: $errorCode")
                    callback.invoke(this@XMFunVideo.buildCallbackResult(errorCode, "failed"))
                }
            })
        } else {
            // The DeviceManager path passes username and password exactly as read, with no
            // factory-password fallback.
            DeviceManager.getInstance().loginDev(this.deviceId!!, username, password, object : DeviceManager.OnDevManagerListener<Any> {
                override fun onSuccess(devId: String?, operationType: Int, result: Any?) {
                    Log.d(TAG, "Device Login Succeed")
                    // The monitor player is bound to this component's host view, so the stream
                    // renders inside the component.
                    this@XMFunVideo.monitorManager = DeviceManager.getInstance().createMonitorPlayer(this@XMFunVideo.hostView, this@XMFunVideo.deviceId)
                    this@XMFunVideo.devConfigManager = DeviceManager.getInstance().getDevConfigManager(this@XMFunVideo.deviceId!!)
                    // Runs independently of the login reply; its outcome never reaches the JS
                    // callback.
                    this@XMFunVideo.setDeviceName()
                    // The main-resolution list comes from the encode capability query and is
                    // handed to mainResolutionCallback along with the JS callback.
                    this@XMFunVideo.getMainResolution(mainResolutionCallback(this@XMFunVideo, callback))
                }

                override fun onFailed(devId: String?, msgId: Int, jsonName: String?, errorId: Int) {
                    Log.d(TAG, "Device Login Failed: $errorId, $jsonName")
                    // An errorId of 0 becomes -1 so a failure never carries the success code, and
                    // a missing jsonName is replaced by a message that includes msgId.
                    callback.invoke(this@XMFunVideo.buildCallbackResult(if(errorId == 0) -1 else errorId, jsonName ?: "未知错误: $msgId"))
                }
            })
        }
    }

    /**
     * Two-step chain: getDevInfo stores devInfo, then getDevAbility is answered through
     * abilityCallback, which receives this callback. A getDevInfo error or login error passes null
     * instead. Requires ivyCamera to be set.
     */
    private fun getIvyResolutions(callback: (Array<EDefinitionItem.EResolutionMode>?) -> Unit) {
        this.ivyCamera!!.getDevInfo(object: ISdkCallback<DevInfo> {
            override fun onSuccess(result: DevInfo?) {
                Log.d(TAG, "camera.getDevInfo onSuccess: $result")
                this@XMFunVideo.devInfo = result
            this@XMFunVideo.ivyCamera!!.getDevAbility(abilityCallback(this@XMFunVideo, callback))
            }

            override fun onError(errorCode: Int) {
                Log.d(TAG, "camera.getDevInfo onError: $errorCode")
                callback.invoke(null)
            }

            override fun onLoginError(errorCode: Int) {
                Log.d(TAG, "camera.getDevInfo onError: $errorCode")
                callback.invoke(null)
            }
        })
    }

    /**
     * Replaces all host children with one full-size VideoSurfaceView. The IvyCamera branches of
     * startMonitor, setStreamResolution and deviceLogout look up child 0 with a safe cast, so they
     * only act on video after this has run.
     */
    fun createIvyVideo() {
        Log.d(TAG, "createIvyVideo")
        val videoView = VideoSurfaceView(this.context)
        this.hostView.removeAllViews()
        this.hostView.addView(videoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Does nothing without a session. Otherwise it tears down whichever path deviceType selects
     * and resets that path's fields; deviceType itself is kept.
     */
    @UniJSMethod
    fun deviceLogout() {
        Log.d(TAG, "deviceLogout: ${this.deviceId}")
        if(this.deviceId.isNullOrEmpty()) return

        if(this.deviceType == 1) {
            // If child 0 is not a VideoSurfaceView, the safe cast yields null and closeVideo is
            // skipped.
            val videoView = this.hostView.getChildAt(0)
            (videoView as? VideoSurfaceView)?.closeVideo()

            this.audioThread?.stopAudio()
            this.talkThread?.stopTalk()
            // Audio and talk threads are stopped before the camera is destroyed, and the views are
            // removed after it.
            this.ivyCamera?.destroy()
            this.hostView.removeAllViews()
            this.ivyCamera = null
            this.devInfo = null
            this.devAbility = null
            this.audioThread = null
            this.talkThread = null
            // Set to "" rather than null; both count as logged out.
            this.deviceId = ""
        } else {
            // Talk and playback are torn down before logoutDev, which still receives the current
            // deviceId.
            this.monitorManager?.destroyTalk()
            this.monitorManager?.destroyPlay()
            DeviceManager.getInstance().logoutDev(this.deviceId)
            this.monitorManager = null
            this.deviceId = ""
            this.devConfigManager = null
            // Clearing both caches makes the next login fetch encoding configuration again.
            this.encodeCapability = null
            this.simplifyEncodes = listOf()
        }
    }

    /**
     * Starts the video for the current path, with no result sent to JS. On the IvyCamera path the
     * listener only logs. On the other path nothing happens while monitorManager is null.
     */
    @UniJSMethod
    fun startMonitor() {
        Log.d(TAG, "startMonitor: ${this.monitorManager != null}")
        if(this.deviceType == 1) {
            val videoView = this.hostView.getChildAt(0)
            (videoView as? VideoSurfaceView)?.openVideo(this.ivyCamera, object : IVideoListener {
                override fun snapFinished(data: ByteArray?) {
                    Log.d(TAG, "videoView open video snapFinished")
                }

                override fun firstFrameDone(bitmap: Bitmap?) {
                    Log.d(TAG, "videoView open video firstFrameDone")
                }

                override fun openVideoSucc() {
                    Log.d(TAG, "videoView open video Success")
                }

                override fun openVideoFail(errorCode: Int) {
                    Log.d(TAG, "videoView open video fail")
                }

                override fun closeVideoSucc() {
                    Log.d(TAG, "videoView close video Success")
                }

                override fun closeVideoFail(errorCode: Int) {
                    Log.d(TAG, "videoView close video fail")
                }

                override fun netFlowSpeedRefresh(speed: String?) {
                    Log.d(TAG, "videoView netFlowSpeedRefresh")
                }

            })
        } else {
            this.monitorManager?.startMonitor()
        }
    }

    /**
     * Both options are optional: streamType switches the stream first, and resolution is then
     * applied to the matching side. With no resolution, the current state is reported.
     */
    @UniJSMethod
    fun setStreamResolution(options: JSONObject, callback: UniJSCallback) {
        if(this.deviceType == 1) {
            if(this.ivyCamera == null) {
                callback.invoke(this.buildCallbackResult(-5, "设备未登录"))
                return
            }

            val streamType = options.getInteger("streamType")
            if(streamType != null) {
                // Worked trace: the switch runs only when the request differs from
                // getStreamType(). If the camera reports 1 and the request is 0, current becomes
                // 0, the second clause is true, and setStreamType(0) follows. If the camera
                // reports 0 and the request is 0, current is 1 and both clauses are false.
                val currentStreamType = if(this.ivyCamera!!.getStreamType() == 0) 1 else 0
                if((currentStreamType != 0 && streamType != 0) || (currentStreamType == 0 && streamType == 0)) {
                    val targetStreamType = if(streamType == 0) 1 else 0
                    // target xor 1 equals 0 for a request of 0 and 1 for any other request, so
                    // every non-zero streamType becomes 1.
                    this.ivyCamera!!.setStreamType(targetStreamType xor 1)
                    // Closing and reopening the surface makes the new stream type take effect;
                    // this reopen passes no listener.
                    val videoView = this.hostView.getChildAt(0)
                    (videoView as? VideoSurfaceView)?.closeVideo()
                    (videoView as? VideoSurfaceView)?.openVideo(this.ivyCamera)
                }
            }

            val resolution = options.getString("resolution")
            // The resolution list is fetched from the camera again on every call; the lambda gets
            // the array, or null on failure.
            getIvyResolutions {
                var targetMode: EDefinitionItem.EResolutionMode? = null
                if(resolution != null && it != null) {
                    // valueOf throws for names that are not enum constants; the catch leaves
                    // targetMode null.
                    try { targetMode = EDefinitionItem.EResolutionMode.valueOf(resolution) } catch (_: IllegalArgumentException) {}
                    val targetModeIndex = it.indexOf(targetMode)
                    if(targetModeIndex > -1) {
                        // changeDefinition takes the position within the device's array, not the
                        // enum ordinal, so the array order matters.
                        this.ivyCamera!!.changeDefinition(targetModeIndex, changeDefinitionCallback(callback, this@XMFunVideo, resolution, it))
                    } else {
                        // Unknown resolution: nothing changes, and the first array entry is
                        // reported as both main and sub resolution.
                        callback.invoke(this.buildCallbackResult(mapOf(
                            "currentStreamType" to this.ivyCamera!!.getStreamType(),
                            "currentMainResolution" to it.firstOrNull(),
                            "currentSubResolution" to it.firstOrNull()
                        )))
                    }
                } else {
                    // Missing resolution or missing array: reports the current state without
                    // changing definition.
                    callback.invoke(this.buildCallbackResult(mapOf(
                        "currentStreamType" to this.ivyCamera!!.getStreamType(),
                        "currentMainResolution" to it?.firstOrNull(),
                        "currentSubResolution" to (it?.firstOrNull() ?: targetMode)
                    )))
                }
            }
        } else {
            if(this.monitorManager == null) {
                callback.invoke(this.buildCallbackResult(-5, "设备未登录"))
                return
            }

            // stream type 0 is the main stream
            val streamType = options.getInteger("streamType")
            // Stream type 0 is main here as well; isMainStream later decides which format the
            // resolution edits.
            var isMainStream = this.monitorManager!!.getStreamType() == 0
            if(streamType != null) {
                // The switch runs only when the requested side differs. For example, current 0
                // with a request of 2 switches to the sub stream, and current 1 with a request of
                // 2 does nothing.
                if((this.monitorManager!!.getStreamType() == 0 && streamType != 0)
                    || (this.monitorManager!!.getStreamType() != 0 && streamType == 0)) {
                    isMainStream = streamType == 0
                    // Voice and talk are shut off before the switch. The null callbacks mean
                    // nothing is reported to JS, but both methods still fire their changevoice and
                    // changetalk events.
                    this.closeVoice(null)
                    this.stopDoubleTalk(null)
                    // (main ? 1 : 0) xor 1 gives 0 for main and 1 for sub.
                    this.monitorManager!!.setStreamType((if(isMainStream) 1 else 0) xor 1)
                    // Stopping and restarting playback applies the new stream type.
                    this.monitorManager!!.stopPlay()
                    this.monitorManager!!.startMonitor()
                }
            }

            val resolution = options.getString("resolution")
            if(resolution == null) {
                // Clearing the cache forces a fresh read. The reply is either the error JSON from
                // initSimplifyEncodes or the main and sub resolutions the device now reports.
                this.simplifyEncodes = listOf()
                initSimplifyEncodes {
                    if(it != null)
                        callback.invoke(it)
                    else
                        callback.invoke(this.buildCallbackResult(mapOf(
                            "currentStreamType" to this.monitorManager!!.getStreamType(),
                            "currentMainResolution" to this.simplifyEncodes.firstOrNull()?.MainFormat?.Video?.Resolution,
                            "currentSubResolution" to this.simplifyEncodes.firstOrNull()?.ExtraFormat?.Video?.Resolution
                        )))
                }
                return
            }

            // Setting a resolution needs simplifyEncodes already loaded, by an earlier call
            // without a resolution or a previous successful set; otherwise -6.
            val encoder = this.simplifyEncodes.firstOrNull()
            if(encoder == null) {
                callback.invoke(this.buildCallbackResult(-6,"设备编码信息未初始化"))
                return
            }

            // The cached bean is edited in place, and the whole list is serialized below, so every
            // other field goes back to the device unchanged.
            if(isMainStream) encoder.MainFormat.Video.Resolution = resolution
            else encoder.ExtraFormat.Video.Resolution = resolution

            // After a successful write, the cache is cleared and read back so the reply shows what
            // the device actually stored.
            val info = DevConfigInfo.create(object : DeviceManager.OnDevManagerListener<Any> {
                override fun onSuccess(devId: String, msgId: Int, result: Any?) {
                    Log.d(TAG, "setDevConfig Success")
                    this@XMFunVideo.simplifyEncodes = listOf()
                    this@XMFunVideo.initSimplifyEncodes {
                        if(it != null)
                            callback.invoke(it)
                        else
                            callback.invoke(this@XMFunVideo.buildCallbackResult(mapOf(
                                "currentStreamType" to this@XMFunVideo.monitorManager!!.getStreamType(),
                                "currentMainResolution" to this@XMFunVideo.simplifyEncodes.firstOrNull()?.MainFormat?.Video?.Resolution,
                                "currentSubResolution" to this@XMFunVideo.simplifyEncodes.firstOrNull()?.ExtraFormat?.Video?.Resolution
                            )))
                    }
                }

                // On failure the device's errorId and jsonName are returned directly, and the
                // in-place edit stays in the cache.
                override fun onFailed(devId: String, msgId: Int, jsonName: String, errorId: Int) {
                    callback.invoke(this@XMFunVideo.buildCallbackResult(errorId, jsonName))
                }
            })

            info.jsonName = "Simplify.Encode"
            // Every config request and command in this component uses chnId -1.
            info.chnId = -1
            info.jsonData = JSON.toJSONString(this.simplifyEncodes)
            // Relies on devConfigManager having been set alongside monitorManager at login.
            this.devConfigManager!!.setDevConfig(info)
        }
    }

    /**
     * IvyCamera path: openAudio, then the audio thread is started and null is reported.
     * DeviceManager path: runs synchronously, fires changevoice, then reports null; a missing
     * monitorManager gives -10.
     */
    @UniJSMethod
    fun openVoice(callback: UniJSCallback?) {
        if(this.deviceType == 1) {
            if(this.ivyCamera == null) {
                callback?.invoke(this.buildCallbackResult(-10, "设备未登录"))
                return
            }
            this.ivyCamera!!.openAudio(object: ISdkCallback<Any> {
                override fun onSuccess(res: Any?) {
                    // Reuses an existing thread; a new one exists only after closeVoice or logout
                    // has cleared it.
                    if(this@XMFunVideo.audioThread == null) this@XMFunVideo.audioThread = AudioThread(this@XMFunVideo.ivyCamera, false)
                    this@XMFunVideo.audioThread!!.startAudio()
                    callback?.invoke(null)
                }

                override fun onError(code: Int) {
                    callback?.invoke(this@XMFunVideo.buildCallbackResult(code, "failed"))
                }

                override fun onLoginError(code: Int) {
                    callback?.invoke(this@XMFunVideo.buildCallbackResult(code, "failed"))
                }
            })
        } else {
            if(this.monitorManager == null) {
                callback?.invoke(this.buildCallbackResult(-10, "设备未登录"))
                return
            }
            // During talk, talk sound is switched on with 1 and stream voice is closed, so only
            // the talk channel carries sound.
            if(this.monitorManager!!.isTalking) {
                Log.d(TAG, "调用开启声音，当前正在对讲，开启对讲音量，关闭伴音")
                this.monitorManager!!.talkManager.doubleDirectionSound(1)
                this.monitorManager!!.closeVoiceBySound()
            } else {
                Log.d(TAG, "打开视频伴音")
                this.monitorManager!!.openVoiceBySound()
            }
            // The event fires whatever the previous state was, so JS may receive the same state
            // twice.
            fireEvent("changevoice", mapOf("detail" to mapOf("opened" to true)))
            callback?.invoke(null)
        }
    }

    /**
     * Mirrors openVoice. During talk only the talk sound is turned off with 0, and stream voice is
     * left as it is.
     */
    @UniJSMethod
    fun closeVoice(callback: UniJSCallback?) {
        if(this.deviceType == 1) {
            if(this.ivyCamera == null) {
                callback?.invoke(this.buildCallbackResult(-10, "设备未登录"))
                return
            }
            this.ivyCamera!!.closeAudio(object: ISdkCallback<Any> {
                override fun onSuccess(result: Any?) {
                    // The thread is stopped and discarded so the next openVoice starts from a new
                    // AudioThread.
                    if(this@XMFunVideo.audioThread != null) {
                        this@XMFunVideo.audioThread!!.stopAudio()
                        this@XMFunVideo.audioThread = null
                    }
                    callback?.invoke(null)
                }

                override fun onError(code: Int) {
                    callback?.invoke(this@XMFunVideo.buildCallbackResult(code, "failed"))
                }

                override fun onLoginError(code: Int) {
                    callback?.invoke(this@XMFunVideo.buildCallbackResult(code, "failed"))
                }
            })
        } else {
            if(this.monitorManager == null) {
                callback?.invoke(this.buildCallbackResult(-10, "设备未登录"))
                return
            }
            if(this.monitorManager!!.isTalking) {
                Log.d(TAG, "调用关闭声音，当前正在对讲，关闭对讲音量")
                this.monitorManager!!.talkManager.doubleDirectionSound(0)
            } else {
                Log.d(TAG, "关闭视频伴音")
                this.monitorManager!!.closeVoiceBySound()
            }
            fireEvent("changevoice", mapOf("detail" to mapOf("opened" to false)))
            callback?.invoke(null)
        }
    }

    /**
     * Starts two-way talk. On API 23 and above it needs the RECORD_AUDIO runtime permission and
     * returns -9 without it; the component never requests the permission.
     */
    @UniJSMethod
    fun startDoubleTalk(callback: UniJSCallback?) {
        if(this.deviceType == 1) {
            if(this.ivyCamera == null) {
                callback?.invoke(this.buildCallbackResult(-10, "设备未登录"))
                return
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                callback?.invoke(this.buildCallbackResult(-9, "请先申请RECORD_AUDIO权限"))
                return
            }
            this.ivyCamera!!.openTalk(object: ISdkCallback<Any> {
                override fun onSuccess(result: Any?) {
                    // Like audioThread: created on the first successful openTalk and reused until
                    // stopDoubleTalk clears it.
                    if(this@XMFunVideo.talkThread == null) this@XMFunVideo.talkThread = TalkThread(this@XMFunVideo.ivyCamera, false)
                    this@XMFunVideo.talkThread!!.startTalk()
                    callback?.invoke(null)
                }

                override fun onError(code: Int) {
                    callback?.invoke(this@XMFunVideo.buildCallbackResult(code, "failed"))
                }

                override fun onLoginError(code: Int) {
                    callback?.invoke(this@XMFunVideo.buildCallbackResult(code, "failed"))
                }
            })
        } else {
            if(this.monitorManager == null) {
                callback?.invoke(this.buildCallbackResult(-10, "设备未登录"))
                return
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                callback?.invoke(this.buildCallbackResult(-9, "请先申请RECORD_AUDIO权限"))
                return
            }
            // The talk type is set before startTalkByDoubleDirection, which receives the component
            // context and true.
            this.monitorManager!!.setTalkType(0)
            this.monitorManager!!.startTalkByDoubleDirection(this.context, true)
            fireEvent("changevoice", mapOf("detail" to mapOf("opened" to true)))
            // isTalking is read right after the start call, and the event reports that value.
            fireEvent("changetalk", mapOf("detail" to mapOf("isTalking" to this.monitorManager!!.isTalking)))
            callback?.invoke(null)
        }
    }

    /**
     * Mirrors startDoubleTalk. On the DeviceManager path, destroyTalk runs and events report voice
     * closed along with the isTalking value read afterwards.
     */
    @UniJSMethod
    fun stopDoubleTalk(callback: UniJSCallback?) {
        if(this.deviceType == 1) {
            if(this.ivyCamera == null) {
                callback?.invoke(this.buildCallbackResult(-10, "设备未登录"))
                return
            }
            this.ivyCamera!!.closeTalk(object: ISdkCallback<Any> {
                override fun onSuccess(result: Any?) {
                    if(this@XMFunVideo.talkThread != null) {
                        this@XMFunVideo.talkThread!!.stopTalk()
                        this@XMFunVideo.talkThread = null
                    }
                    callback?.invoke(null)
                }

                override fun onError(code: Int) {
                    callback?.invoke(this@XMFunVideo.buildCallbackResult(code, "failed"))
                }

                override fun onLoginError(code: Int) {
                    callback?.invoke(this@XMFunVideo.buildCallbackResult(code, "failed"))
                }
            })
        } else {
            if(this.monitorManager == null) {
                callback?.invoke(this.buildCallbackResult(-10, "设备未登录"))
                return
            }
            // destroyTalk also runs during stream switches, so talk has to be restarted explicitly
            // afterwards.
            this.monitorManager!!.destroyTalk()
            fireEvent("changevoice", mapOf("detail" to mapOf("opened" to false)))
            fireEvent("changetalk", mapOf("detail" to mapOf("isTalking" to this.monitorManager!!.isTalking)))
            callback?.invoke(null)
        }
    }

    /**
     * Callback contract: null means the capability is available, either cached or just parsed, and
     * a non-null JSONObject is the error result. The capability is requested as a command through
     * setDevCmd, not as a config read.
     */
    private fun initEncodeCapability(callback: (JSONObject?) -> Unit) {
        if(this.encodeCapability != null) {
            callback.invoke(null)
            return
        }
        val info = DevConfigInfo.create(object : DeviceManager.OnDevManagerListener<String> {
            override fun onSuccess(devId: String?, operationType: Int, result: String) {
                Log.d(TAG, "Get Device Config Info: $result")
                val gData = HandleConfigData<Any>()
                // HandleConfigData parses the raw string into an EncodeCapabilityBean; a false
                // return gives -3 and leaves the cache null.
                if(gData.getDataObj(result, EncodeCapabilityBean::class.java)) {
                    this@XMFunVideo.encodeCapability = gData.obj as EncodeCapabilityBean
                    callback.invoke(null)
                } else callback.invoke(buildCallbackResult(-3, "解析设备编码能力出错了"))
            }

            override fun onFailed(devId: String?, msgId: Int, jsonName: String?, errorId: Int) {
                callback.invoke(this@XMFunVideo.buildCallbackResult(errorId, jsonName ?: "获取设备编码能力出错了"))
            }
        })
        info.jsonName = "EncodeCapability"
        info.cmdId = 1360
        info.chnId = -1
        this.devConfigManager?.setDevCmd(info)
    }

    /**
     * Builds the list of main-stream resolution names from the capability bit mask. On any error
     * the list comes back empty and the error object is not passed on.
     */
    private fun getMainResolution(callback: (List<String>) -> Unit) {
        this.initEncodeCapability {
            val mainResolution: MutableList<String> = mutableListOf()
            if(it == null) {
                val mask = this.getMainResMark()
                for(i in 0..20)
                    // Infix `and` binds tighter than `!=`, so this tests `mask and (1L shl i)`
                    // against zero. For example, a mask of 0x5 adds GetString(0) and GetString(2).
                    // Only bits 0..20 are examined.
                    if(0L != mask and (1L shl i)) mainResolution.add(ResolutionInfo.GetString(i))
            }
            callback.invoke(mainResolution)
        }
    }

    /**
     * Reads the first channel's ImageSizePerChannel entry through G.getLongFromHex. When that
     * gives 0, the mask is taken from EncodeInfo[0].ResolutionMask instead. Without a capability
     * the result is 0, which produces an empty list.
     */
    private fun getMainResMark(): Long {
        if(this.encodeCapability == null) return 0L
        var mask = G.getLongFromHex(encodeCapability!!.ImageSizePerChannel[0])
        if(mask == 0L) mask = G.getLongFromHex(encodeCapability!!.EncodeInfo[0].ResolutionMask)
        return mask
    }

    /**
     * Same null-means-ready contract as initEncodeCapability. An empty device result is treated as
     * an error (-4), which keeps the invariant that a non-empty cache means loaded.
     */
    private fun initSimplifyEncodes(callback: (JSONObject?) -> Unit) {
        if(this.simplifyEncodes.isNotEmpty()) {
            callback.invoke(null)
            return
        }
        val info = DevConfigInfo.create(object : DeviceManager.OnDevManagerListener<List<SimplifyEncodeBean>> {
            override fun onSuccess(devId: String, msgId: Int, result: List<SimplifyEncodeBean>) {
                Log.d(TAG, "initSimplifyEncodes: ${JSON.toJSONString(result)}")
                if(result.isEmpty()) {
                    callback.invoke(this@XMFunVideo.buildCallbackResult(-4, "获取通道编码配置出错了"))
                    return
                }
                this@XMFunVideo.simplifyEncodes = result
                callback.invoke(null)
            }

            override fun onFailed(devId: String, msgId: Int, jsonName: String, errorId: Int) {
                Log.e(TAG, "initSimplifyEncodes: $errorId")
                callback.invoke(this@XMFunVideo.buildCallbackResult(errorId, jsonName))
            }
        })
        info.jsonName = "Simplify.Encode"
        info.chnId = -1
        this.devConfigManager!!.getDevConfig(info)
    }

    /**
     * Sub-stream names depend on the main resolution: its index in the first channel's encode
     * config picks the mask. If the lookup throws, index 0 is used. Without encodeCapability
     * loaded, the mask is 0 and the list is empty.
     */
    fun getSubResolution(callback: (List<String>) -> Unit) {
        this.initSimplifyEncodes {
            val subResolution: MutableList<String> = mutableListOf()
            if(it == null) {
                val nMainRes = try { ResolutionInfo.GetIndex(this.simplifyEncodes[0].MainFormat.Video.Resolution) } catch (e: Exception) { Log.e(TAG, "JSONError: $e"); 0 }
                val mask = this.getSubResMark(nMainRes)
                for(i in 0..20)
                    // The same bit test as in getMainResolution, over bits 0..20.
                    if(0L != mask and (1L shl i)) subResolution.add(ResolutionInfo.GetString(i))
            }
            callback.invoke(subResolution)
        }
    }

    /**
     * Row 0 of ExImageSizePerChannelEx is the first channel, and the column is the main resolution
     * index. CombEncodeInfo[0].ResolutionMask is the fallback when that entry gives 0.
     */
    private fun getSubResMark(nMainRes: Int): Long {
        if(this.encodeCapability == null) return 0L
        var mask = G.getLongFromHex(encodeCapability!!.ExImageSizePerChannelEx[0][nMainRes])
        if(mask == 0L) mask = G.getLongFromHex(encodeCapability!!.CombEncodeInfo[0].ResolutionMask)
        // toInt().toLong() keeps only the low 32 bits, sign-extended; for example 0x100000003
        // becomes 3. Bits 0..20 are the only ones read afterwards.
        return mask.toInt().toLong()
    }

    /**
     * Reads the AVEnc.VideoWidget config, takes the array stored under that key in the response
     * object and parses it into VideoWidgetBean entries. A failed read passes null.
     */
    private fun getDeviceName(callback: (List<VideoWidgetBean>?) -> Unit) {
        val info = DevConfigInfo.create(object : DeviceManager.OnDevManagerListener<String> {
            override fun onSuccess(devId: String, msgId: Int, result: String) {
                Log.d(TAG, "getDeviceName: $result")
                val json = JSON.parseObject(result)
                if(json.containsKey("AVEnc.VideoWidget")) {
                    val videoWidget = JSON.parseArray(json.getString("AVEnc.VideoWidget"), VideoWidgetBean::class.java)
                    callback.invoke(videoWidget)
                }
            }

            override fun onFailed(devId: String, msgId: Int, jsonName: String, errorId: Int) {
                Log.e(TAG, "getDeviceName: $errorId")
                callback.invoke(null)
            }
        })
        info.jsonName = "AVEnc.VideoWidget"
        info.chnId = -1
        this.devConfigManager!!.getDevConfig(info)
    }

    /**
     * Despite its name, this changes no name text. It turns off isEncodeBlend on the time and
     * channel title attributes of the first widget and writes that widget back as a one-element
     * list. Nothing is written when the read fails or returns no widgets;
     * videoWidgetConfigListener receives the write result.
     */
    private fun setDeviceName() {
        this.getDeviceName {
            if(it == null) return@getDeviceName
            val video = it.firstOrNull() ?: return@getDeviceName
            video.timeTitleAttribute.isEncodeBlend = false
            video.channelTitleAttribute.isEncodeBlend = false
            val info = DevConfigInfo.create(videoWidgetConfigListener(this))
            info.jsonName = "AVEnc.VideoWidget"
            info.chnId = -1
            info.jsonData = JSON.toJSONString(listOf(video))
            this.devConfigManager!!.setDevConfig(info)
        }
    }
}
