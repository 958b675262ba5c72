/*
 * Open AppCompatActivity base whose two overrides only call the superclass; Android calls this
 * two-argument onCreate only for persistAcrossReboots activities.
 */
package app.call.ui

import android.os.Bundle
import android.os.PersistableBundle
import androidx.appcompat.app.AppCompatActivity

open class BaseMeetingActivity  : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
    }

    override fun onResume() {
        super.onResume()
    }
}
