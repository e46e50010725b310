/*
 * Shows a splash screen whose circular progress bar fills over three seconds while a countdown of
 * the same length runs. When the countdown ends, the App asks to show an app-open ad. The main
 * screen starts only after that ad reports completion, and it starts at once if the application is
 * not an App.
 */
package com.drarodex.belucky.ui

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.drarodex.belucky.application.App
import com.drarodex.belucky.databinding.ActivitySplashBinding

class SplashActivity : AppCompatActivity() {

    companion object {
        const val COUNTER_TIME = 3L
    }

    private lateinit var binding: ActivitySplashBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.cp.apply {
            progressBarWidth = 20f
            backgroundProgressBarWidth = 10f
            // The 3000 ms animation matches COUNTER_TIME of 3 seconds, so the bar completes as the
            // timer finishes.
            setProgressWithAnimation(100f, 3000)
        }

        createTimer(COUNTER_TIME)
    }

    private var secondsRemaining: Long = 0
    private var timer: CountDownTimer? = null

    /** Leaving the splash stops the timer, so it opens no screen after the user left. */
    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    private fun createTimer(seconds: Long) {
        // The timer ticks every 1000 ms. With 2,500 ms left, onTick sets 2500 / 1000 + 1 = 3, so
        // the seconds count rounds up.
        timer = object : CountDownTimer(seconds * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                secondsRemaining = (millisUntilFinished / 1000) + 1
            }

            override fun onFinish() {
                secondsRemaining = 0
                val application = application as? App
                if (application == null) {
                    Log.e("ADS_APP_OPEN", "Failed to cast application.")

                    startNextActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    return
                }

                application.showAdIfAvailable(
                    this@SplashActivity,
                    object : App.OnShowAdCompleteListener {
                        override fun onShowAdComplete() {

                            startNextActivity(Intent(this@SplashActivity, MainActivity::class.java))
                        }
                    })
            }
        }.start()
    }


    /**
     * Calling finish after startActivity removes the splash from the back stack, so pressing back
     * on the main screen does not return here.
     */
    fun startNextActivity(nextIntent: Intent) {
        startActivity(nextIntent)
        finish()
    }
}
