/*
 * Logs entry into each overridden lifecycle callback through KLog under "function", so the log
 * shows the order in which the system calls them, for example while the device rotates. Back
 * closes the screen, and the query button shows a fixed toast.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.PersistableBundle
import android.widget.ImageView
import android.widget.TextView
import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils

class OrientationTestActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_land_test_layout)
        // setContentView has already called onContentChanged, so that callback's log appears
        // before this one.
        KLog.e(this::class.java,"function", "onCreate")
        initView()
        initData()
        initListener()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p536).setOnClickListener { finish() }
        // Shows a fixed text message and does nothing else.
        findViewById<TextView>(R.id.tv_query_p536).setOnClickListener { UIUtils.showToastDefault("经中共中央批准，中央纪委国家监委对公安部原党委委员、副部长孙力军严重违纪违法问题进行了立案审查调查。") }
    }

    private fun initData() {

    }

    private fun initView() {

    }

    override fun onRestart() {
        super.onRestart()
        KLog.e(this::class.java,"function", "onRestart")

    }

    /**
     * Runs only when an existing instance is reused for a new intent, for example under singleTop,
     * and not on first launch.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        KLog.e(this::class.java,"function", "onNewIntent")
    }

    override fun onContentChanged() {
        super.onContentChanged()
        KLog.e(this::class.java,"function", "onContentChanged")
    }

    /**
     * The overload with PersistableBundle is called only for activities whose persistableMode is
     * persistAcrossReboots, otherwise the one-argument onPostCreate runs and nothing is logged
     * here.
     */
    override fun onPostCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onPostCreate(savedInstanceState, persistentState)
        KLog.e(this::class.java,"function", "onPostCreate")
    }

    override fun onPostResume() {
        super.onPostResume()
        KLog.e(this::class.java,"function", "onPostResume")
    }

    /**
     * Called only for configuration changes that the manifest's configChanges declares, otherwise
     * the activity is recreated and onDestroy followed by onCreate is logged.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        KLog.e(this::class.java,"function", "onConfigurationChanged")
    }

    /**
     * Like onPostCreate above, this two-bundle form is called only in persistAcrossReboots mode.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        KLog.e(this::class.java,"function", "onSaveInstanceState")
    }

    /**
     * Called after onStart, and only when the activity is recreated with a saved state.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        KLog.e(this::class.java,"function", "onRestoreInstanceState")
    }

    override fun onStart() {
        super.onStart()
        KLog.e(this::class.java,"function", "onStart")
    }

    override fun onResume() {
        super.onResume()
        KLog.e(this::class.java,"function", "onResume")
    }

    override fun onPause() {
        super.onPause()
        KLog.e(this::class.java,"function", "onPause")
    }

    override fun onStop() {
        super.onStop()
        KLog.e(this::class.java,"function", "onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        KLog.e(this::class.java,"function", "onDestroy")
    }

}
