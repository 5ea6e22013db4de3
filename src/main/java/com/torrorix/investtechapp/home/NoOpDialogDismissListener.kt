/*
 * A dialog click handler that does nothing; it is used as a cancel action.
 */
package com.torrorix.investtechapp.home

import android.content.DialogInterface

object NoOpDialogDismissListener : (DialogInterface) -> Unit {
    override fun invoke(dialogInterface: DialogInterface) {
        // no-op
    }
}
