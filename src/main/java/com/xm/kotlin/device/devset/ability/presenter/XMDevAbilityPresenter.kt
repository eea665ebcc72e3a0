/*
 * Loads a device's system-function configuration and flattens it into a name-sorted list of on/off
 * ability items for the view. updateDevAbility gets the config manager, then sends a request named
 * SystemFunction. The reply listener parses the JSON into a SystemFunctionBean, reads its group
 * objects by reflection, rebuilds and sorts the list, and reports the outcome to the view. The
 * view then reads items through abilityCount and getAbilityEnable.
 */
package com.xm.kotlin.device.devset.ability.presenter

import com.zenribex.ui.AbilityItem
import com.lib.sdk.bean.HandleConfigData
import com.lib.sdk.bean.StringUtils
import com.lib.sdk.bean.SystemFunctionBean
import com.manager.device.DeviceManager
import com.manager.device.config.DevConfigInfo
import com.manager.device.config.DevConfigManager
import com.xm.kotlin.base.XMBasePresenter
import com.xm.kotlin.device.devset.ability.contract.XMDevAbilityContract.IXMDevAbilityPresenter
import com.xm.kotlin.device.devset.ability.contract.XMDevAbilityContract.IXMDevAbilityView
import com.xm.ui.dialog.XMPromptDlg

import demo.xm.com.libxmfunsdk.R

import java.util.Collections

/**
 * The view supplies the Activity used for strings and dialogs, and it receives the outcome of each
 * refresh.
 */
class XMDevAbilityPresenter(private val view:IXMDevAbilityView) : XMBasePresenter<DeviceManager>(),IXMDevAbilityPresenter {

    var devConfigManager: DevConfigManager? = null
    var systemFunctionBean: SystemFunctionBean? = null

    /**
     * The list is rebuilt only after a successful parse, so an empty or unparsable reply leaves
     * the previous items in place.
     */
    private val mAbilityItemList = mutableListOf<AbilityItem>()

    override val abilityCount: Int
        get() = mAbilityItemList.size

    override fun getAbilityEnable(index: Int): AbilityItem? {
        // Indexes outside 0 until abilityCount give null; with three items, both index 3 and index
        // -1 return null.
        if(index < abilityCount && index >=0) {
            return mAbilityItemList[index]
        }
        return null
    }

    override fun updateDevAbility() {
        // The config manager is fetched once and reused by later refreshes.
        if (devConfigManager == null) {
            devConfigManager = manager.getDevConfigManager(devId)
        }
        var info = DevConfigInfo.create(
            object : DeviceManager.OnDevManagerListener<Any> {
                override fun onFailed(
                    szDevId: String,
                    msgId: Int,
                    jsonName: String,
                    errorId: Int
                ) {
                    // The error id is appended to the failure text, so errorId 5 shows as the text
                    // followed by ":5"; the view gets no result callback on this path.
                    val s = "${view.activity.getString(
                        R.string.libfunsdk_operation_failed)}:${errorId}"
                    XMPromptDlg.onShow(view.activity, s, null)
                }

                override fun onSuccess(
                    szDevId: String,
                    iSeq: Int,
                    jsonData: Any
                ) {
                    val data = jsonData as String
                    // Null or empty data, or a failed parse, gives the view a failed result.
                    if (!StringUtils.isStringNULL(data)) {
                        val jsonConfig: HandleConfigData<Any?> = HandleConfigData()
                        if (jsonConfig.getDataObj(data, SystemFunctionBean::class.java)) {
                            systemFunctionBean = jsonConfig.obj as SystemFunctionBean?
                            // A refresh lists the abilities anew.
                            mAbilityItemList.clear()
                            // Each declared field of the bean holds one ability group object, and
                            // null groups are skipped.
                            val fields = systemFunctionBean!!.javaClass.declaredFields
                            // Every public field of each ability group becomes one item
                            for (field in fields) {
                                try {
                                    val fieldObj= field.get(systemFunctionBean)
                                    if(fieldObj == null) {
                                        continue
                                    }
                                    var fieldObjName = "name:${fieldObj.javaClass.simpleName}"
                                    println(fieldObjName)
                                    val fieldObjFields = fieldObj.javaClass.fields
                                    for(fieldObjField in fieldObjFields) {
                                        // For a group of class G with public fields a = true and b
                                        // = false, this yields the items (G, a, enabled) and (G,
                                        // b, disabled).
                                        val fieldObjFieldIEnable = fieldObjField.get(fieldObj) as Boolean
                                        val abilityItem = AbilityItem()
                                        abilityItem.category = fieldObj.javaClass.simpleName
                                        abilityItem.name = fieldObjField.name
                                        abilityItem.isEnabled = fieldObjFieldIEnable
                                        mAbilityItemList.add(abilityItem)
                                    }
                                }catch (e: IllegalAccessException) {
                                    // When a field can't be read, it is logged and the rest of
                                    // that group is skipped, and the loop goes on with the next
                                    // group.
                                    e.printStackTrace()
                                }
                            }
                            // Sorting uses the field name alone across all groups, so item a of
                            // group B comes before item b of group A.
                            Collections.sort(mAbilityItemList,AbilityNameComparator)
                            view.onUpdateDevAbilityResult(true)
                            return
                        }
                    }
                    view.onUpdateDevAbilityResult(false)

                }
            }
        );
        // The request is fully set up before getDevConfig sends it, and its reply reaches the
        // listener above.
        info.setJsonName("SystemFunction")
        info.setChnId(-1)
        devConfigManager!!.getDevConfig(info)

    }

    override fun createManager(): DeviceManager {
        return DeviceManager.getInstance()
    }
}
