/*
 * Supplies ViewModelProvider with a ForgotPasswordViewModel that reaches the screen's context only
 * through the weak reference given here.
 */
package com.zalsarel.cyrador.forgotpassword.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.ref.WeakReference

class ForgotPasswordViewModelFactory(private val weakContext: WeakReference<Context>) :
    ViewModelProvider.NewInstanceFactory() {
    /**
     * Always returns a ForgotPasswordViewModel built around weakContext, regardless of modelClass.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The unchecked cast lets the result pass as T, so a mismatch only surfaces where the
        // caller uses it.
        return ForgotPasswordViewModel(weakContext) as T
    }
}
