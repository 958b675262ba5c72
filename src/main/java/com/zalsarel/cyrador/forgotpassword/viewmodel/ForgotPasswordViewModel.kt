/*
 * Drives the forgot-password screen. Click code 0 posts the typed email to the forgot-password API
 * under request tag 134, and each ApiResultHandler callback acts only on that tag. On success it
 * shows the response message, starts the confirmation activity and finishes the current one; code
 * 101 only finishes it. The context is held weakly and cast to ForgotPasswordActivity, so the
 * screen that owns this view model must be that activity.
 */
package com.zalsarel.cyrador.forgotpassword.viewmodel

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel
import com.zalsarel.cyrador.forgotpassword.state.ForgotPasswordState
import app.handler.ItemClickHandler
import app.model.StatusResponse
import app.net.ApiClient
import app.net.ApiResponseCallback
import app.net.ApiResultHandler
import app.prefs.CommonUtils
import com.zalsarel.cyrador.ForgotPasswordConfirmrationActivity
import com.zalsarel.cyrador.R
import com.zalsarel.cyrador.activity.ForgotPasswordActivity
import java.lang.ref.WeakReference

class ForgotPasswordViewModel(private val weakContext: WeakReference<Context>) : ViewModel(),
    ItemClickHandler,
    ApiResultHandler {

    /**
     * Passes itself as the state's callback, so clicks bound through the state reach onItemClick.
     */
    val state = ForgotPasswordState(this)
    init {
        // A new ObservableInt holds 0, so this puts the empty-title string resource in place
        // before any binding reads it.
        if (R.string.labelEmptyTitle != state.messageText.get()) {
            state.messageText.set(R.string.labelEmptyTitle)
        }
    }
    val errorMessage = ObservableField<String>()

    override fun onItemClick(view: View?, code: Int) {
        when (code) {
            // closes the forgot-password screen
            101 -> {
                (weakContext.get() as ForgotPasswordActivity).finish()
            }
            // The email comes from the activity's input field, and tag 134 is the value the result
            // callbacks below filter on.
            0 -> ApiClient.apiService.forgotPassword(hashMapOf("email" to (weakContext.get() as ForgotPasswordActivity).binding.inputField.text.toString()))
                .enqueue(ApiResponseCallback(weakContext.get(), this, 134, true))

        }
    }

    override fun showApiError(tag: String?, requestType: Int, errorCode: Int) {
        // 134 is the forgot-password request
        if (requestType == 134) {
            // Only a 500 code shows a message; any other error code for this request shows nothing
            // here.
            if (errorCode == 500) {
                CommonUtils.getInstance()
                    .showMessage(weakContext.get(), "Internal Server Error!")
            }
        }
    }

    override fun logError(error: Throwable?, requestType: Int) {
        if (requestType == 134) {
            CommonUtils.getInstance()
                .showMessage(weakContext.get(), error!!.message)
        }
    }

    override fun handleSuccess(responseBody: Any?, requestType: Int) {
        if (requestType == 134) {
            val response: StatusResponse = responseBody as StatusResponse
            CommonUtils.getInstance()
                .showMessage(weakContext.get(), response.message)

            if (response.success) {
                weakContext.get()?.apply {
                    startActivity(
                        Intent(this, ForgotPasswordConfirmrationActivity::class.java)
                    )
                }

                (weakContext.get() as? ForgotPasswordActivity)?.finish()
            }
        }
    }

    /**
     * A plain click acts as code 0 and sends the reset request.
     */
    override fun onClick(view: View?) {
        onItemClick(view, 0)
    }


}
