/*
 * ViewModel for the confirmation screen that keeps only a weak reference to its activity.
 */
package com.zalsarel.cyrador.forgotpassword.viewmodel

import androidx.lifecycle.ViewModel
import com.zalsarel.cyrador.ForgotPasswordConfirmrationActivity
import java.lang.ref.WeakReference

class ConfirmationViewModel(private val weakContext: WeakReference<ForgotPasswordConfirmrationActivity>) :
    ViewModel()
