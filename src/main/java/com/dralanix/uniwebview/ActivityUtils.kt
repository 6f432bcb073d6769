/*
 * Shows a titled message in an AlertDialog with one OK button; its null listener means the click
 * only dismisses the dialog.
 */
package com.dralanix.uniwebview

import android.app.Activity
import android.app.AlertDialog

object ActivityUtils {
    fun showMessage(activity: Activity, message: String, title: String) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
