/*
 * Shows the forgot-password input screen on top of BaseMeetingActivity. super.onCreate runs first,
 * then the layout is inflated through data binding. The layout receives a ForgotPasswordViewModel,
 * which its factory builds from a weak reference to this activity and viewModels keeps across
 * configuration changes.
 */
package com.zalsarel.cyrador.activity

import android.os.Bundle
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import app.ui.binding.InputBinding
import com.zalsarel.cyrador.forgotpassword.viewmodel.ForgotPasswordViewModel
import com.zalsarel.cyrador.forgotpassword.viewmodel.ForgotPasswordViewModelFactory
import app.call.ui.BaseMeetingActivity
import com.zalsarel.cyrador.R
import java.lang.ref.WeakReference

class ForgotPasswordActivity : BaseMeetingActivity() {

    private val viewModel: ForgotPasswordViewModel by viewModels {
        ForgotPasswordViewModelFactory(WeakReference(this))
    }
    lateinit var binding: InputBinding

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)


        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_forgot_password
        )

        binding.viewData = viewModel
    }


}
