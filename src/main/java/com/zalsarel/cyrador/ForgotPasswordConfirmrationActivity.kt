/*
 * Shows the forgot-password confirmation screen by inflating its layout through data binding and
 * giving the layout a ConfirmationViewModel. The factory builds the view model from a weak
 * reference to this activity, and viewModels creates it lazily and keeps it across configuration
 * changes.
 */
package com.zalsarel.cyrador

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.ui.binding.SecondaryBinding
import com.zalsarel.cyrador.forgotpassword.viewmodel.ConfirmationViewModel
import com.zalsarel.cyrador.forgotpassword.viewmodel.ConfirmationViewModelFactory
import java.lang.ref.WeakReference

class ForgotPasswordConfirmrationActivity : AppCompatActivity() {

    private val viewModel: ConfirmationViewModel by viewModels {
        ConfirmationViewModelFactory(WeakReference(this))
    }
    lateinit var binding: SecondaryBinding
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)


        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_forgot_password_confirmration
        )

        // This is the first read of viewModel, so the factory runs here, after setContentView has
        // assigned binding.
        binding.itemData = viewModel
    }


}
