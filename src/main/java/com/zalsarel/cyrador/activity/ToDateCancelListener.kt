/*
 * Holds one date picker and dismisses that same picker when the dialog it is attached to is
 * cancelled.
 */
package com.zalsarel.cyrador.activity

import android.app.DatePickerDialog
import android.content.DialogInterface

class ToDateCancelListener(val toDatePickerDialog: DatePickerDialog): DialogInterface.OnCancelListener {

        override fun onCancel(dialog: DialogInterface?) {
           toDatePickerDialog?.dismiss()
        }
}
