package com.zalsarel.cyrador

import android.Manifest
import android.os.Build
import android.util.Log
import common.util.NetworkUtils

class SplashPermissionTask(val screen: SplashScreen) : Runnable {
    override fun run() {
        // Navigation runs only on API level M or higher and when hasPermissions returns true; otherwise run
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && NetworkUtils.hasPermissions(
                screen,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
            )
        ) {
            Log.i("ContentValues", "Permissions are granted. Good to go!")
            screen.navigateOnLaunch()
        }
    }
}
