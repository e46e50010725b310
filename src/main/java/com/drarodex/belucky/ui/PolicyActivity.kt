/*
 * Shows the policy screen from its view-binding layout, and its back button runs the normal back
 * handling, which closes this activity.
 */
package com.drarodex.belucky.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.drarodex.belucky.databinding.ActivityPolicyBinding

class PolicyActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPolicyBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPolicyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.back.setOnClickListener{
            onBackPressed()
        }
    }
}
