/*
 * Names are compared with String.compareTo, so the order is case-sensitive.
 */
package com.xm.kotlin.device.devset.ability.presenter

import com.zenribex.ui.AbilityItem

// Orders ability items by name
internal object AbilityNameComparator : Comparator<AbilityItem> {
    override fun compare(first: AbilityItem?, second: AbilityItem?): Int {
        // A null item throws instead of sorting first or last.
        return first!!.name.compareTo(second!!.name)
    }
}
