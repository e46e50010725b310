/*
 * Shows the about layout and closes when its back button is tapped, through onBackPressed, just as
 * the system back key would.
 */
package com.drarodex.belucky.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.drarodex.belucky.databinding.ActivityAboutModBinding

class AboutModActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAboutModBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutModBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.back.setOnClickListener {
            onBackPressed()
        }
    }
}
