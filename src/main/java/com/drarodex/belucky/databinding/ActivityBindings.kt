/*
 * Builds the screens' bindings as a small class tree: BackBinding holds the back button,
 * AdScreenBinding adds the about, policy and go buttons and the native template, and
 * LoadingScreenBinding adds the loading and main layouts. Each concrete binding's companion object
 * is a BindingInflater given its layout id and constructor, so a call such as
 * ActivityMainBinding.inflate(layoutInflater) inflates the layout and passes its root to the
 * constructor, which looks up every field straight away.
 */
package com.drarodex.belucky.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.drarodex.belucky.R
import com.google.android.ads.nativetemplates.TemplateView
import com.mikhaellopez.circularprogressbar.CircularProgressBar

/*
 * The view bindings of the layouts, written by hand since nothing here generates them: a field for
 * each view that an activity uses, named after its id.
 */

open class BackBinding(val root: View) {
    /**
     * The !! throws while the binding is built if the layout lacks this id, so a missing view
     * fails at inflate rather than at first use.
     */
    val back: Button = root.findViewById(R.id.back)!!
}

open class AdScreenBinding(root: View) : BackBinding(root) {
    val about: Button = root.findViewById(R.id.about)!!
    val policy: Button = root.findViewById(R.id.policy)!!
    val go: Button = root.findViewById(R.id.go)!!
    val nativeTemplate: TemplateView = root.findViewById(R.id.native_template)!!
}

/**
 * Every screen with a loading state also gets all of the ad screen's views, since this extends
 * AdScreenBinding.
 */
open class LoadingScreenBinding(root: View) : AdScreenBinding(root) {
    val loadingLayout: View = root.findViewById(R.id.loading_layout)!!
    val mainLayout: View = root.findViewById(R.id.main_layout)!!
}

/** The companion of each binding: inflates its layout and binds the views. */
abstract class BindingInflater<B>(private val layout: Int, private val bind: (View) -> B) {
    /**
     * Inflated with no parent and without attaching, so the root takes no layout params from a
     * parent; the activity attaches it through setContentView.
     */
    fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(layout, null, false))
}

/**
 * The splash has no back button, so this binding extends nothing and holds only the progress ring.
 */
class ActivitySplashBinding(val root: View) {
    val cp: CircularProgressBar = root.findViewById(R.id.cp)!!

    /**
     * The companion object is itself the inflater, which is why inflate is called on the class
     * name.
     */
    companion object : BindingInflater<ActivitySplashBinding>(R.layout.activity_splash, ::ActivitySplashBinding)
}

/**
 * Policy and about need only the back button.
 */
class ActivityPolicyBinding(root: View) : BackBinding(root) {
    companion object : BindingInflater<ActivityPolicyBinding>(R.layout.activity_policy, ::ActivityPolicyBinding)
}

class ActivityAboutModBinding(root: View) : BackBinding(root) {
    companion object : BindingInflater<ActivityAboutModBinding>(R.layout.activity_about_mod, ::ActivityAboutModBinding)
}

/**
 * Rate app has the ad screen's views but no loading layouts.
 */
class ActivityRateappBinding(root: View) : AdScreenBinding(root) {
    companion object : BindingInflater<ActivityRateappBinding>(R.layout.activity_rateapp, ::ActivityRateappBinding)
}

/**
 * Main, the four steps and download share LoadingScreenBinding, so they have identical fields.
 */
class ActivityMainBinding(root: View) : LoadingScreenBinding(root) {
    companion object : BindingInflater<ActivityMainBinding>(R.layout.activity_main, ::ActivityMainBinding)
}

class ActivityStep1Binding(root: View) : LoadingScreenBinding(root) {
    companion object : BindingInflater<ActivityStep1Binding>(R.layout.activity_step1, ::ActivityStep1Binding)
}

class ActivityStep2Binding(root: View) : LoadingScreenBinding(root) {
    companion object : BindingInflater<ActivityStep2Binding>(R.layout.activity_step2, ::ActivityStep2Binding)
}

class ActivityStep3Binding(root: View) : LoadingScreenBinding(root) {
    companion object : BindingInflater<ActivityStep3Binding>(R.layout.activity_step3, ::ActivityStep3Binding)
}

class ActivityStep4Binding(root: View) : LoadingScreenBinding(root) {
    companion object : BindingInflater<ActivityStep4Binding>(R.layout.activity_step4, ::ActivityStep4Binding)
}

class ActivityDownloadBinding(root: View) : LoadingScreenBinding(root) {
    companion object : BindingInflater<ActivityDownloadBinding>(R.layout.activity_download, ::ActivityDownloadBinding)
}
