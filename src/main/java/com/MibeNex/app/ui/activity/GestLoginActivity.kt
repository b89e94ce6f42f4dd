/*
 * Shows a pattern screen that either sets a new pattern, drawn twice to confirm, or checks a
 * drawing against the stored one before opening Main03Activity. Drawings are compared as the
 * toString of the hit cell index list, and the pattern is stored under KEY_LOCK_GEST_PSD.
 * actionIndex holds the current state, and lockStatus moves between states, sets the warning text
 * and updates the lock view. The fourth failed unlock in a row stamps KEY_LOCK_GEST_TIME, after
 * which timeLockedIn blocks checking until LOCKED_TIME has passed.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.lock.gest.DefaultLockerNormalCellView
import com.lock.gest.OnPatternChangeListener
import com.lock.gest.PatternLockerView
import com.lock.gest.RippleLockerHitCellView

class GestLoginActivity : BaseActivity(){
    /**
     * First drawing during setup, which the second drawing must equal. It is emptied only by
     * resetPassWord.
     */
    private var currentPassWord = ""
    /**
     * Stored pattern string; empty means setup mode. It is set after a confirmed setup so that
     * state 3 can save it.
     */
    private var password = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gest_login_layout)
        initView()
        initData()
        initListener()
    }


    private fun initView(){
        password = UIUtils.getStrValue("KEY_LOCK_GEST_PSD")
        findViewById<PatternLockerView>(R.id.lockview).updateStatus(true)
        // True means the lockout window is over, so the screen opens in setup state 0 or unlock
        // prompt state 10, depending on whether a pattern is stored. Otherwise actionIndex stays 0
        // and only a toast is shown.
        if(timeLockedIn()){
            if(UIUtils.isNull(password)){
                lockStatus(0)
            }else{
                lockStatus(10)
            }
        }else{
            clearLockedStatus()
            UIUtils.showToastDefault("当前已被锁定 5 分钟")
        }

        // Reuses the normal cell style's hit and error colours for the ripple cell drawn on
        // touched points.
        val normalCellView = (findViewById<PatternLockerView>(R.id.lockview)
            .normalCellView as DefaultLockerNormalCellView).styleDecorator
        findViewById<PatternLockerView>(R.id.lockview).setHitCellView(
            RippleLockerHitCellView().setHitColor(normalCellView.hitColor).setErrorColor(normalCellView.errorColor))
        findViewById<PatternLockerView>(R.id.lockview).setOnPatternChangedListener(object :
            OnPatternChangeListener {
            override fun onStart(view: PatternLockerView) {
               KLog.e(javaClass,"CellFactory","onStart")
            }

            override fun onChange(view: PatternLockerView, hitIndexList: MutableList<Int>) {
                KLog.e(javaClass,"CellFactory","onChange")
            }

            override fun onComplete(view: PatternLockerView, hitIndexList: MutableList<Int>) {
                KLog.e(javaClass,"CellFactory" , "onComplete",hitIndexList.toString() )
                // State 11 shows a hint but does not replace actionIndex, so a running unlock
                // failure count is kept.
                if(hitIndexList.size<3){
                    lockStatus(11)
                    return
                }

                if(UIUtils.isNull(password)){
                    if(UIUtils.isNull(currentPassWord)){
                        lockStatus(1)
                        // Stores a string such as "[0, 1, 2, 5]" to compare with the next drawing.
                        currentPassWord = hitIndexList.toString()
                    }else{
                       if(currentPassWord == hitIndexList.toString()){
                           password = currentPassWord
                           lockStatus(3)
                       }else{
                           // currentPassWord is kept on a mismatch, so the next drawing is again
                           // compared with the first one.
                           lockStatus(2)
                       }
                    }
                }else{
                    // Checked again here because state 9 may have set the lock stamp during this
                    // session.
                    if(!timeLockedIn()){
                        clearLockedStatus()
                        UIUtils.showToastDefault("当前已被锁定 5 分钟")
                        return
                    }
                    if(password==hitIndexList.toString()){
                        lockStatus(5)
                    }else{
                       // Each mismatch advances 10 to 6 to 7 to 8 to 9, and reaching 9 stamps the
                       // lock time. A mismatch after 9, once the window ends, goes back to 10, the
                       // plain prompt, so the count restarts. Any other state, such as 0 after a
                       // lockout at start, counts as a first failure (6).
                       when(actionIndex){
                           in listOf(10) -> lockStatus(6)
                           in listOf(6) -> lockStatus(7)
                           in listOf(7) ->lockStatus(8)
                           in listOf(8) -> lockStatus(9)
                           in listOf(9) -> lockStatus(10)
                           else -> lockStatus(6)
                       }
                    }
                }

            }

            override fun onClear(view: PatternLockerView) {
                KLog.e(javaClass,"CellFactory","onClear")
            }

        })
    }

    /**
     * Current state for the failure chain in onComplete; it is written only through lockStatus.
     */
    private var actionIndex = 0

    /**
     * actionIndex
     * 1 首次输入
     * 2 第二次输入 失败
     * 3 第二次输入 成功
     * 0 设置界面
     * 5 解锁成功
     * 6 解锁失败
     * 7 解锁失败
     * 8 解锁失败
     * 9 解锁失败
     * 10 解锁
     *
     */
    private fun lockStatus(actionindex:Int){
        // 11 is a one-off hint, so it leaves the stored state alone.
        if(actionindex != 11) actionIndex = actionindex
        // Error states pass false to updateStatus and the others pass true. Every state except 3
        // and 5 clears the drawn cells after a delay, while 3 and 5 leave for Main03Activity.
        when(actionindex){
            0 ->{
                findViewById<TextView>(R.id.lockWarning).setText("请先设置解锁图案")
                findViewById<TextView>(R.id.lockWarning).setTextColor(Color.BLACK)
                findViewById<PatternLockerView>(R.id.lockview).updateStatus(true)
            clearLockedStatus()
            }
            1 ->{
                findViewById<TextView>(R.id.lockWarning).setText("请再次绘制解锁图案")
                findViewById<TextView>(R.id.lockWarning).setTextColor(Color.BLACK)
                findViewById<PatternLockerView>(R.id.lockview).updateStatus(true)
            clearLockedStatus()
            }
            2 ->{
                findViewById<TextView>(R.id.lockWarning).setText("两次输入不一致，请再次绘制解锁图案，或点击重置")
                findViewById<TextView>(R.id.lockWarning).setTextColor(Color.RED)
                findViewById<PatternLockerView>(R.id.lockview).updateStatus(false)
            clearLockedStatus()
            }
            3 ->{
                findViewById<TextView>(R.id.lockWarning).setText("设置解锁图案成功")
                findViewById<TextView>(R.id.lockWarning).setTextColor(Color.BLUE)
                findViewById<PatternLockerView>(R.id.lockview).updateStatus(true)

                // The pattern is saved only here, after both drawings matched.
                UIUtils.setValue("KEY_LOCK_GEST_PSD",password)
              jumpMainActivyty()
            }
            in listOf(5) ->{
                findViewById<TextView>(R.id.lockWarning).setText("解锁成功")
                findViewById<TextView>(R.id.lockWarning).setTextColor(Color.BLUE)
                findViewById<PatternLockerView>(R.id.lockview).updateStatus(true)
               jumpMainActivyty()
            }
            in listOf(6) ->{
                findViewById<TextView>(R.id.lockWarning).setText("解锁失败")
                findViewById<TextView>(R.id.lockWarning).setTextColor(Color.RED)
                findViewById<PatternLockerView>(R.id.lockview).updateStatus(false)
            clearLockedStatus()
            }
            in listOf(7) ->{
                findViewById<TextView>(R.id.lockWarning).setText("解锁失败")
                findViewById<TextView>(R.id.lockWarning).setTextColor(Color.RED)
                findViewById<PatternLockerView>(R.id.lockview).updateStatus(false)

            clearLockedStatus()
            }
            in listOf(8) ->{
                findViewById<TextView>(R.id.lockWarning).setText("解锁失败")
                findViewById<TextView>(R.id.lockWarning).setTextColor(Color.RED)
                findViewById<PatternLockerView>(R.id.lockview).updateStatus(false)

            clearLockedStatus()
            }
            in listOf(9) ->{
                // Starts the lockout window that timeLockedIn measures.
                UIUtils.setValue("KEY_LOCK_GEST_TIME",System.currentTimeMillis())
                findViewById<TextView>(R.id.lockWarning).setText("解锁失败，已锁定五分钟")
                findViewById<TextView>(R.id.lockWarning).setTextColor(Color.RED)
                findViewById<PatternLockerView>(R.id.lockview).updateStatus(false)
             clearLockedStatus()
            }
            in listOf(10) ->{
                findViewById<TextView>(R.id.lockWarning).setText("请解锁")
                findViewById<TextView>(R.id.lockWarning).setTextColor(Color.BLACK)
                findViewById<PatternLockerView>(R.id.lockview).updateStatus(true)
            clearLockedStatus()
            }
            in listOf(11) ->{
                findViewById<TextView>(R.id.lockWarning).setText("至少连接三个点，请重新操作")
                findViewById<TextView>(R.id.lockWarning).setTextColor(Color.RED)
                findViewById<PatternLockerView>(R.id.lockview).updateStatus(false)

            clearLockedStatus()
            }
        }
    }

    /**
     * Finishes this screen after starting Main03Activity, so pressing back does not return to the
     * lock.
     */
    private fun jumpMainActivyty(){
        baseStartActivity(Intent(this,Main03Activity::class.java))
        finish()
    }

    private fun clearLockedStatus(){
        // The drawn pattern stays on screen for 150 ms before its hit state is wiped.
        getLockView().postDelayed({
            getLockView().clearHitState()
        }, 150)
    }

    private fun getLockView() = findViewById<PatternLockerView>(R.id.lockview)

    /**
     * True when more than LOCKED_TIME ms have passed since the stamp saved by state 9, meaning
     * drawings may be checked. Example: a stamp 20000 ms old gives false; one 31000 ms old gives
     * true.
     */
    private fun timeLockedIn():Boolean = System.currentTimeMillis() - UIUtils.getLongValue("KEY_LOCK_GEST_TIME") > LOCKED_TIME

    private fun initData(){
        startServiceBase()
    }

    fun resetPassWord(view: View){
        // A stored pattern is kept: whoever cannot draw it is sent to the account login instead.
        if(!UIUtils.isNull(password)){
            clickExit(view)
            return
        }
        // Clearing both returns to the first-drawing step of setup.
        currentPassWord = ""
        password=""
        lockStatus(0)
    }

    fun clickExit(view: View){
        // Opens the login screen without finishing this activity.
        baseStartActivity(Intent(this,LoginActivity::class.java))
    }



    private fun initListener(){}

    companion object{
        /**
         * Lockout length in milliseconds: 30000, which is 30 seconds.
         */
        private const val LOCKED_TIME = 30000L
    }

}
