/*
 * Wraps a call to the held activity's workProcess01 in a Runnable.
 */
package com.MibeNex.app.ui.activity

class InitListener18AfterTextChangedRunnable(private val activity: ProcessStartActivity) :
    Runnable {
    override fun run() {
        activity.workProcess01()
    }

}
