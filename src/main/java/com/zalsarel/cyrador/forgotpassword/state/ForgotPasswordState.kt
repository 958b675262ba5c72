/*
 * Bindable forgot-password state: progress starts visible, error starts hidden, and the message
 * holds a string resource id.
 */
package com.zalsarel.cyrador.forgotpassword.state

import android.view.View
import androidx.databinding.ObservableInt
import app.handler.ItemClickHandler

class ForgotPasswordState(val callback: ItemClickHandler) {

    val progressVisibility = ObservableInt(View.VISIBLE)
    val messageText = ObservableInt()
    val errorVisibility = ObservableInt(View.GONE)

}
