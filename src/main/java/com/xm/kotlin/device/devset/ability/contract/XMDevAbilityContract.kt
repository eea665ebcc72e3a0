/*
 * Links a view, which supplies an Activity and receives a success flag after each refresh, with a
 * presenter that refreshes abilities and returns them by index.
 */
package com.xm.kotlin.device.devset.ability.contract

import android.app.Activity

import com.zenribex.ui.AbilityItem

interface XMDevAbilityContract {

    interface IXMDevAbilityView {
        val activity: Activity
        fun onUpdateDevAbilityResult(isSuccess:Boolean)
    }

    interface IXMDevAbilityPresenter {
        val abilityCount : Int
        fun updateDevAbility()
        fun getAbilityEnable(index:Int) : AbilityItem?
    }
}
