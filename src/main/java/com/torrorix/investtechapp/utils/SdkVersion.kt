/*
 * Compares the device's SDK level with Nougat and Lollipop for version-dependent code.
 */
package com.torrorix.investtechapp.utils

import android.os.Build

object SdkVersion {
    fun isAtLeastNougat(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    fun isLollipopOrAbove(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
}
