/*
 * Describes one row of the home reorder list, either a home item or a section header.
 */
package com.torrorix.investtechapp.home.reorder

import androidx.annotation.Keep

@Keep
data class ReorderItem(
    val name: String,
    val value: Int,
    var isActive: Boolean,
    val viewType: Int =TYPE_ITEM
) {
    companion object {
        const val TYPE_ITEM = 0
        const val TYPE_SECTION = 1
    }

    /**
     * Header rows get value -1 and start inactive.
     */
    constructor(name: String, viewType: Int): this(name, -1, false, viewType)
}
