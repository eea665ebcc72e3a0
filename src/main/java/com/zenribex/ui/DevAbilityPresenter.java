/*
 * Fetches the device's "SystemFunction" config through the device config manager and flattens it
 * into one name-sorted list of AbilityItem entries, which the view reads by count and index.
 * setDevId must run before updateDevAbility, because it sets the config manager that the request
 * is sent through. On a parsed reply, each readable non-null field of the SystemFunctionBean
 * counts as a category, and each public field of that category counts as one ability. The view
 * learns the outcome through onUpdateDevAbilityResult. On a request error it gets no callback:
 * error -11301 opens a password dialog that can resend the request, and any other error shows a
 * failure tip.
 */
package com.zenribex.ui;

import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.manager.base.BaseManager;
import com.manager.db.DevDataCenter;
import com.manager.db.XMDevInfo;
import com.manager.device.DeviceManager;
import com.manager.device.config.DevConfigInfo;
import com.manager.device.config.DevConfigManager;
import com.manager.device.config.PwdErrorManager;
import com.xm.activity.base.XMBasePresenter;
import com.xm.kotlin.device.devset.ability.contract.XMDevAbilityContract;
import com.xm.ui.dialog.XMPromptDlg;

import demo.xm.com.libxmfunsdk.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DevAbilityPresenter extends XMBasePresenter implements XMDevAbilityContract.IXMDevAbilityPresenter {

    private XMDevAbilityContract.IXMDevAbilityView view;
    private SystemFunctionBean systemFunction;

    /**
     * Rebuilt on each successfully parsed reply and read by getAbilityCount and getAbilityEnable;
     * indexes follow the sorted order.
     */
    private List<AbilityItem> abilities;
    /**
     * Assigned only in setDevId; updateDevAbility dereferences it, so calling that first throws
     * NullPointerException.
     */
    private DevConfigManager configManager;

    public DevAbilityPresenter(XMDevAbilityContract.IXMDevAbilityView view) {
        this.view = view;
        abilities = new ArrayList<>();
    }

    @Override
    public void updateDevAbility() {
        DevConfigInfo devInfo = DevConfigInfo.create(new DeviceManager.OnDevManagerListener() {
            @Override
            public void onFailed(String jsonName, int msgId, String msg, int errorId) {
                // Handled as a password error: if stored device info with SDB info exists, a
                // dialog is shown whose resend callback repeats this whole request; without that
                // info nothing is shown.
                if (errorId == -11301) {
                    XMDevInfo devInfo = DevDataCenter.getInstance().getDevInfo(getDevId());
                    if (devInfo != null) {
                        SDBDeviceInfo sdbDeviceInfo = devInfo.getSdbDevInfo();
                        if (sdbDeviceInfo != null) {
                            XMPromptDlg.onShowPasswordErrorDialog(view.getActivity(), sdbDeviceInfo, msgId, new PwdErrorManager.OnRepeatSendMsgListener() {
                                @Override
                                public void onSendMsg(int repeatCount) {
                                    updateDevAbility();
                                }
                            });
                        }
                    }
                } else {
                    // The tip is the failure text with the code appended, e.g. errorId -1 gives
                    // the text followed by ":-1".
                    String tipMsg = view.getActivity().getString(R.string.libfunsdk_operation_failed) + ":" + errorId;
                    XMPromptDlg.onShow(view.getActivity(), tipMsg, null);
                }
            }

            @Override
            public void onSuccess(String jsonName, int msgId, Object arg) {
                String jsonData = (String) arg;
                // A null or empty reply, or one that fails to parse, gives the view a failed result.
                if (!StringUtils.isStringNULL(jsonData)) {
                    HandleConfigData<SystemFunctionBean> result = new HandleConfigData<SystemFunctionBean>();
                    if (result.getDataObj(jsonData, SystemFunctionBean.class)) {
                        systemFunction = result.getObj();
                        // A refresh or a retry lists the abilities anew.
                        abilities.clear();

                        // Each declared field is an ability category whose public boolean fields are the abilities
                        Field[] declaredFields = systemFunction.getClass().getDeclaredFields();
                        for (Field field :
                                declaredFields) {
                            try {
                                // Field.get throws IllegalAccessException for a field this class
                                // may not read; the catch below prints it and moves on to the next
                                // category field.
                                Object categoryObj = field.get(systemFunction);
                                if (categoryObj != null) {
                                    System.out.println("name:" + categoryObj.getClass().getSimpleName());
                                    // getFields returns only public fields, inherited ones
                                    // included, and each becomes one ability labelled with the
                                    // category's class name.
                                    Field[] abilityFields = categoryObj.getClass().getFields();
                                    for (Field abilityField:abilityFields) {
                                        Object value = abilityField.get(categoryObj);
                                        AbilityItem ability = new AbilityItem();
                                        ability.setCategory(categoryObj.getClass().getSimpleName());
                                        ability.setName(abilityField.getName());
                                        // Each public field's value must be a non-null Boolean;
                                        // anything else throws from the cast or the unboxing, and
                                        // the catch below does not cover that.
                                        ability.setEnabled((Boolean) value);
                                        abilities.add(ability);
                                    }
                                }
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }

                        // Sorted by name only, across all categories; Collections.sort is stable,
                        // so equal names from different categories keep the order they were read
                        // in.
                        Collections.sort(abilities, new Comparator<AbilityItem>() {
                            @Override
                            public int compare(AbilityItem abilityItem, AbilityItem t1) {
                                return abilityItem.getName().compareTo(t1.getName());
                            }
                        });

                        view.onUpdateDevAbilityResult(true);
                        // Returning here keeps the failure callback below from running after a
                        // success.
                        return;
                    }
                }
                view.onUpdateDevAbilityResult(false);
            }
        });

        devInfo.setJsonName("SystemFunction");
        devInfo.setChnId(-1);

        configManager.getDevConfig(devInfo);
    }

    @Override
    public int getAbilityCount() {
        if (abilities == null) {
            return 0;
        } else {
            return abilities.size();
        }
    }

    @Override
    public AbilityItem getAbilityEnable(int abilityIndex) {
        // Only the upper bound is checked, so callers must pass a non-negative index; e.g. with 3
        // abilities, index 3 gives null and index 0 gives the alphabetically first one.
        if (abilities != null && abilityIndex < abilities.size()) {
            return abilities.get(abilityIndex);
        } else {
            return null;
        }
    }

    @Override
    protected BaseManager getManager() {
        return getDeviceManager();
    }

    @Override
    public void setDevId(String devId) {
        super.setDevId(devId);
        // Casts the base presenter's manager to DeviceManager to get the config manager for this
        // device.
        configManager = ((DeviceManager) manager).getDevConfigManager(devId);
    }

    protected DeviceManager getDeviceManager(){
        return DeviceManager.getInstance();
    }
}
