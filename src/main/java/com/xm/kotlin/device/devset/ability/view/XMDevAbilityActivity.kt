/*
 * Shows the device's abilities in a plain list. onCreate titles the screen with the presenter's
 * devId and asks the presenter to load the abilities. The presenter's result callback turns each
 * ability into one text row.
 */
package com.xm.kotlin.device.devset.ability.view

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.xm.kotlin.base.XMBaseActivity
import com.xm.kotlin.device.devset.ability.contract.XMDevAbilityContract
import com.xm.kotlin.device.devset.ability.presenter.XMDevAbilityPresenter
import com.xm.ui.widget.XTitleBar
import demo.xm.com.libxmfunsdk.R

/**
 * 描述：设备能力列表，每行显示能力名、类别和开关状态
 */
class XMDevAbilityActivity : XMBaseActivity<XMDevAbilityPresenter>(), XMDevAbilityContract.IXMDevAbilityView {
    private var abilityList: ListView? = null

    /**
     * The view contract's activity is this screen itself.
     */
    override val activity: Activity
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.funsdk_xm_activity_dev_ability)
        val titleBar = findViewById<XTitleBar<*>>(R.id.xb_dev_ability_title)
        titleBar!!.setTitleText(presenter!!.devId)
        titleBar.setLeftClick(this)
        abilityList = findViewById(R.id.lv_dev_ability)
        presenter!!.updateDevAbility()
    }

    override fun onUpdateDevAbilityResult(isSuccess: Boolean) {
        if (!isSuccess) return
        // Indexes from 0 up to abilityCount are fetched, and any that yields null is skipped. Each
        // row shows the name, the category in brackets, then the on or off string. A failed update
        // leaves the list as it was.
        val rows = (0 until presenter!!.abilityCount).mapNotNull { presenter!!.getAbilityEnable(it) }.map {
            "${it.name}  (${it.category})  ${getString(if (it.isEnabled) R.string.ability_on else R.string.ability_off)}"
        }
        abilityList!!.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
    }

    override fun createPresenter(): XMDevAbilityPresenter {
        return XMDevAbilityPresenter(this)
    }
}
