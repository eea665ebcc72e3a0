package wang.tato.xm_fun_video

import android.util.Log

import com.alibaba.fastjson.JSONObject
import com.dordato.ipclibrary.model.DevAbility
import com.dordato.ipclibrary.model.EDefinitionItem
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.manager.device.DeviceManager

import io.dcloud.feature.uniapp.bridge.UniJSCallback

/**
 * Ivy login, once the resolutions are read (null when they could not be): the video view is
 * created and the login result carries the resolution list, empty when unknown.
 */
fun cameraResolutionsCallback(video: XMFunVideo, callback: UniJSCallback): (Array<EDefinitionItem.EResolutionMode>?) -> Unit {
    return { modes ->
        video.createIvyVideo()
        callback.invoke(video.buildCallbackResult(mapOf("resolutions" to (modes?.toList() ?: listOf()))))
    }
}

/** Device-SDK login, once the main resolutions are read: the result carries them and the sub ones. */
fun mainResolutionCallback(video: XMFunVideo, callback: UniJSCallback): (List<String>) -> Unit {
    return { mainResolutions ->
        video.getSubResolution { subResolutions ->
            callback.invoke(video.buildCallbackResult(mapOf(
                "mainResolutions" to mainResolutions,
                "subResolutions" to subResolutions
            )))
        }
    }
}

/** Keeps the Ivy camera's abilities and hands on their resolutions; null when they can't be read. */
fun abilityCallback(video: XMFunVideo, callback: (Array<EDefinitionItem.EResolutionMode>?) -> Unit): ISdkCallback<DevAbility> {
    return object : ISdkCallback<DevAbility> {
        override fun onSuccess(result: DevAbility?) {
            Log.d(video.TAG, "camera.getDevAbility onSuccess: $result")
            video.devAbility = result
            callback.invoke(result?.resolutions)
        }

        override fun onError(errorCode: Int) {
            Log.d(video.TAG, "camera.getDevAbility onError: $errorCode")
            callback.invoke(null)
        }

        override fun onLoginError(errorCode: Int) {
            Log.d(video.TAG, "camera.getDevAbility onLoginError: $errorCode")
            callback.invoke(null)
        }
    }
}

/**
 * Ivy resolution change: the result reports the stream and the resolution that the camera read
 * back, for main and sub alike as the Ivy camera has one definition list.
 */
fun changeDefinitionCallback(callback: UniJSCallback, video: XMFunVideo, resolution: String,
                             modes: Array<EDefinitionItem.EResolutionMode>): ISdkCallback<EDefinitionItem> {
    return object : ISdkCallback<EDefinitionItem> {
        override fun onSuccess(result: EDefinitionItem?) {
            Log.d(video.TAG, "changeDefinition $resolution of ${modes.toList()}: $result")
            callback.invoke(video.buildCallbackResult(mapOf(
                "currentStreamType" to result?.streamType,
                "currentMainResolution" to result?.resolutionMode,
                "currentSubResolution" to result?.resolutionMode
            )))
        }

        override fun onError(errorCode: Int) = failed(errorCode)

        override fun onLoginError(errorCode: Int) = failed(errorCode)

        private fun failed(errorCode: Int) {
            callback.invoke(JSONObject(mapOf("code" to errorCode, "errMsg" to "failed", "data" to null)))
        }
    }
}

/** The write of the video widget with encode blending off: only logged. */
fun videoWidgetConfigListener(video: XMFunVideo): DeviceManager.OnDevManagerListener<String> {
    return object : DeviceManager.OnDevManagerListener<String> {
        override fun onSuccess(devId: String?, operationType: Int, result: String?) {
            Log.d(video.TAG, "video widget encode blend off: $devId")
        }

        override fun onFailed(devId: String?, msgId: Int, jsonName: String?, errorId: Int) {
            Log.e(video.TAG, "video widget not written: $errorId, $jsonName")
        }
    }
}
