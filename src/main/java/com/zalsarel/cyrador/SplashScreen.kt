/*
 * Splash activity that starts a ripple animation and stores the Firebase messaging token. It then
 * either shows an alert on devices below Android 8.0 or posts a permission task one second later.
 * The activity is also the SessionCallback: onConfirm shows the denied message and reposts the
 * task, while onCancel shows the granted message and calls navigateOnLaunch. navigateOnLaunch
 * picks the next screen from stored preference flags and finishes the splash. All delayed tasks go
 * through permissionHandler, so onDestroy can drop them in one call.
 */
package com.zalsarel.cyrador

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.ui.binding.RippleBinding
import app.callback.ObjectCallback
import app.prefs.CommonUtils
import app.prefs.PrefsManager
import app.prefs.SessionCallback
import common.util.NetworkUtils
import com.zalsarel.cyrador.activity.DashboardActivityV1
import com.zalsarel.cyrador.activity.LoginActivity
import com.zalsarel.cyrador.splash.intro.HelpActivity
import com.skyfishjy.library.RippleBackground
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging

@SuppressLint("CustomSplashScreen")
class SplashScreen : AppCompatActivity(), SessionCallback {
    override fun onConfirm() {
        Toast.makeText(
            this@SplashScreen, getString(R.string.permissions_denied),
            Toast.LENGTH_SHORT
        ).show()
        // Posting the same task again after 1000 ms makes the permission step run once more.
        permissionHandler.postDelayed(
            SplashPermissionTask(this@SplashScreen),
            1000
        )
    }

    override fun onCancel() {
        Toast.makeText(
            this@SplashScreen, getString(R.string.permissions_granted),
            Toast.LENGTH_SHORT
        ).show()
        navigateOnLaunch()
    }

    lateinit var rippleEffect: RippleBackground

    /** Runs the delayed permission tasks; onDestroy drops those still pending. */
    private val permissionHandler = Handler(Looper.getMainLooper())

    lateinit var binding: RippleBinding

    override fun onCreate(savedInstanceState: Bundle?) {

        // This is called before super.onCreate and again in onResume, so CommonUtils points at
        // this activity whenever it comes to the front.
        CommonUtils.getInstance().setCurrentActivity(this)

        super.onCreate(savedInstanceState)
        binding = RippleBinding.bind(
            layoutInflater.inflate(
                R.layout.activity_splash_screen,
                null, false
            )
        )
        setContentView(binding.root)

        rippleEffect = binding.rippleEffect

        // The guard keeps a second start call off an animation that is already running.
        if (!rippleEffect.isRippleAnimationRunning()) {
            rippleEffect.startRippleAnimation()
        }


        // The token fetch is asynchronous. A failed task returns early and writes nothing, so any
        // FCM_TOKEN stored earlier stays as it was.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@OnCompleteListener
            }

            val deviceToken: String? = task.result
            val editor: SharedPreferences.Editor = PrefsManager.getInstance().prefs.edit()
            editor.putString("FCM_TOKEN", deviceToken)
            // apply writes to disk in the background instead of blocking the caller the way commit
            // does.
            editor.apply()
            Log.d(
                "CommonUtils_Cyrador",
                "onComplete: token received"
            )
        })

        // Devices below Android 8.0 only get an alert instead of the permission flow
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            CommonUtils.getInstance().showAlertDialog(this,
                getString(R.string.Device_version_alert), object : ObjectCallback {
                    override fun onResult(`object`: Any) {
                        // The result is cast to Boolean, and only true closes the splash.
                        // Otherwise the activity stays on this screen and nothing navigates
                        // onward.
                        if (`object` as Boolean) {
                            finish()
                        }
                    }
                })
        } else {
            // The task is posted through permissionHandler rather than run directly, so onDestroy
            // can cancel it if the activity goes away within the delay.
            permissionHandler.postDelayed(
                SplashPermissionTask(this),
                1000
            )
        }


    }


    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending callback and message, so no SplashPermissionTask runs
        // against a destroyed activity.
        permissionHandler.removeCallbacksAndMessages(null)
        if (rippleEffect.isRippleAnimationRunning())
            rippleEffect.stopRippleAnimation()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // This activity is passed both as the context and as the final argument; it implements
        // SessionCallback.
        NetworkUtils.onRequestPermissionsResult(
            this, requestCode,
            permissions, grantResults, this
        )

    }


    fun navigateOnLaunch() {
        // Activity was only brought to the front of an already running task
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }

        // A missing key reads as false, so a fresh install takes the not-logged-in branch.
        val isLogin: Boolean =
            PrefsManager.getInstance().prefs.getBoolean("IS_LOGIN", false)

        if (isLogin) {

            val isCrashed: Boolean = PrefsManager.getInstance().prefs.getBoolean(
                "IS_APP_CRASHED",
                false
            )

            if (isCrashed) {
                Toast.makeText(
                    this@SplashScreen,
                    "App was unfortunately closed. Please Login Again!",
                    Toast.LENGTH_LONG
                ).show()
                // This branch starts no activity itself; the finish below still runs after logout
                // is called.
                CommonUtils.getInstance().logout(null, null)

            } else {
                CommonUtils.getInstance().resumeSession()

                startActivity(Intent(this@SplashScreen, DashboardActivityV1::class.java))
            }
        } else {
            // Logged-out users see HelpActivity until is_help_screen_seen is stored as true, and
            // from then on they go straight to LoginActivity.
            val isHelpScreenSeenAlready: Boolean = PrefsManager.getInstance().prefs.getBoolean(
                "is_help_screen_seen",
                false
            )

            if (isHelpScreenSeenAlready) {
                startActivity(Intent(this@SplashScreen, LoginActivity::class.java))

            } else {
                startActivity(Intent(this@SplashScreen, HelpActivity::class.java))
            }
        }

        // Every path except the brought-to-front return reaches this finish, so the splash never
        // stays on the back stack.
        finish()
    }

    override fun onResume() {
        super.onResume()
        CommonUtils.getInstance().setCurrentActivity(this)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
