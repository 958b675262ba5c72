/*
 * Builds a ConfirmationViewModel around the weak activity reference that was given to this
 * factory.
 */
package com.zalsarel.cyrador.forgotpassword.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zalsarel.cyrador.ForgotPasswordConfirmrationActivity
import java.lang.ref.WeakReference

class ConfirmationViewModelFactory(private val weakContext: WeakReference<ForgotPasswordConfirmrationActivity>) :
    ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Returns a ConfirmationViewModel whatever modelClass is asked for.
        return ConfirmationViewModel(weakContext) as T
    }
}
