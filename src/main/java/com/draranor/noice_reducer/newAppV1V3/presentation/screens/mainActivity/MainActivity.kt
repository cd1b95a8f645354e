/*
 * Hosts the app's Compose UI and forwards lifecycle events to LifecycleHelper. onCreate registers
 * an intent-sender result launcher whose results go to the helper. It stores that launcher in a
 * shared companion field and hands it, with the launch intent, to the helper. It then draws
 * StateHolder's content inside the theme. Later intents and the start, resume, pause, stop and
 * destroy events are passed on after the superclass call.
 */
package com.draranor.noice_reducer.newAppV1V3.presentation.screens.mainActivity

import android.content.Intent
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier

import lifecycle.LifecycleHelper

import state.StateHolder

import theme.AppTheme

class MainActivity : ComponentActivity() {

    private val stateHolder = StateHolder()
    private val lifecycleHelper = LifecycleHelper()
    /**
     * This instance's own launcher, kept so onDestroy can tell whether the shared field still
     * points at it.
     */
    private var registeredLauncher: ActivityResultLauncher<IntentSenderRequest>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, because registerForActivityResult throws if called once the
        // activity has reached STARTED.
        setupLauncher()
        enableEdgeToEdge()
        setContent {
            AppTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // Edge-to-edge lets content draw under the system bars; this padding keeps it
                    // clear of the navigation bar only.
                    Box(
                        modifier = Modifier.padding(WindowInsets.navigationBars.asPaddingValues())
                    ) {
                        stateHolder.Content()
                    }
                }
            }
        }
    }

    private fun setupLauncher() {
        val launcher = registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult()
        ) { result ->
            lifecycleHelper.onActivityResult(result)
        }
        // Held in the companion object until this activity instance is destroyed.
        intentSenderLauncher = launcher
        registeredLauncher = launcher
        lifecycleHelper.initialize(this, launcher, intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // If another instance has already stored its own launcher, that one is left in place; the
        // field is cleared only while it still holds this instance's.
        if (intentSenderLauncher === registeredLauncher) {
            intentSenderLauncher = null
        }
        registeredLauncher = null
        lifecycleHelper.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this intent rather than the one the
        // activity was launched with.
        setIntent(intent)
        lifecycleHelper.onNewIntent(this, intent)
    }

    override fun onPause() {
        super.onPause()
        lifecycleHelper.onPause()
    }

    override fun onResume() {
        super.onResume()
        lifecycleHelper.onResume()
    }

    override fun onStart() {
        super.onStart()
        lifecycleHelper.onStart(this)
    }

    override fun onStop() {
        super.onStop()
        lifecycleHelper.onStop()
    }

    companion object {
        private var intentSenderLauncher: ActivityResultLauncher<IntentSenderRequest>? = null
    }
}
