/*
 * Runnable calling the activity's getGXNameHttp with processGXNum, which throws
 * NullPointerException if that is null.
 */
package com.MibeNex.app.ui.activity

class InitListener19AfterTextChangedRunnable(private val activity: ProcessStartActivity) :
    Runnable {
    override fun run() {
        activity.getGXNameHttp(activity.processGXNum!!)
    }

}
