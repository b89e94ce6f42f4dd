/*
 * A foreground service that polls a notification endpoint once a minute and turns the newest
 * result into a notification with a vibration. onCreate puts the service in the foreground.
 * onStartCommand replaces any running Timer with one whose task calls refreshData. refreshData
 * posts the query with the last stored FDate and collects the reply on lifecycleScope, sending
 * success to succSellOrder and failure to erroSellOrder. succSellOrder saves the first item's
 * FDate so the next poll sends it, and onDestroy cancels the timer.
 */
package com.MibeNex.app.service

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.lifecycle.lifecycleScope
import com.MibeNex.app.bean.NotificationClickBean
import com.MibeNex.app.notification.NotificationUtil
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class NotificationService : BaseService() {

    /**
     * Advanced twice per posted notification, because arguments are evaluated left to right.
     * Starting at 1, onCreate passes 1 to startForeground and 2 to createNotification, which
     * leaves 3.
     */
    private var NOTIFICATION_ID_CESHI = 1
    /**
     * Used only in the poll log line.
     */
    private var indexSign = 1
    private var firstBean: NotificationClickBean.ResultBean? = null
    private var timer: Timer? = null

    override fun onCreate() {
        super.onCreate()
        startForeground(NOTIFICATION_ID_CESHI++,
            NotificationUtil.createNotification(this,
                NOTIFICATION_ID_CESHI++,
                "企业一号",
                "助力智慧企业"))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        val task = object : TimerTask() {
            override fun run() {
                KLog.e(javaClass, "exception", "次数===${++indexSign}")
                //这里书写需要轮询的内容
                refreshData()
            }
        }

        // Cancelling first means a repeated start command cannot leave two timers polling. The
        // first run comes after 1 s and the next ones every 60 s.
        timer?.cancel()
        timer = Timer().also { it.schedule(task, 1000, 60000L) }

        // If the system kills the service, it is restarted with the last intent redelivered, so
        // the timer is scheduled again.
        return START_REDELIVER_INTENT
    }

    private fun refreshData() {
        val map = HashMap<String, Any>()
        map.put("actiontype", 1)
        map.put("limit", "10")
        map.put("page", 1)
        // The FDate saved from the previous newest result, so the query is tied to the last item
        // seen.
        map.put("FDate", UIUtils.getStrValue("KEY_NOTIFICATION_FDATE"))
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/qureyNotificationInfo")).addAll(map)
            .toParser<String>(object : SimpleParser<String>() {})
        // catch sits below onEach, so it receives both request failures and exceptions thrown
        // while parsing in succSellOrder.
        flow {
            emit(await.await())
        }.onEach {
            succSellOrder(it)
        }.catch {
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    /**
     * err
     */
    private fun erroSellOrder(it: Throwable?){
        UIUtils.showToastDefault(it?.message)
    }

    /**
     * 解析数据
     */
    private fun succSellOrder(responses: String?) {
        val notifyMsgBean = JSON.parseObject(responses, NotificationClickBean::class.java)
        val resultCode = notifyMsgBean.code

        // A missing code and any value other than 200 are both reported only as a toast.
        if (resultCode == null || resultCode != 200) {
            UIUtils.showToastDefault(notifyMsgBean.getMessage())
        }else{
            val list = notifyMsgBean.getResult()
            if (!list.isNullOrEmpty()) {
                // Only the first element is used.
                firstBean = list[0]
                UIUtils.setValue("KEY_NOTIFICATION_FDATE", firstBean?.FDate)
                val title = "用户${firstBean?.FUserNameS}通知您${firstBean?.FObjectIDName}单据${firstBean?.FDesc3}状态发生变更"
                val text = " ${firstBean?.FDesc1} "
                startForeground(NOTIFICATION_ID_CESHI++,
                    NotificationUtil.createNotification(this,
                        NOTIFICATION_ID_CESHI++,
                        title,
                        text))

                //震动
                val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The pattern alternates wait and vibrate durations: wait 100 ms, vibrate 300,
                    // wait 500, vibrate 700, wait 900, vibrate 1100. A repeat index of -1 plays it
                    // once.
                    vibrator.vibrate(
                        VibrationEffect.createWaveform(longArrayOf(100, 300, 500, 700, 900, 1100),
                            -1)
                    )
                } else {
                    vibrator.vibrate(longArrayOf(100, 300, 500, 700, 900, 1100), -1)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        KLog.e(javaClass, "exception", "===onDestroy===")
        // Stops further polls. Setting the field to null lets a later start create a fresh Timer.
        timer?.cancel()
        timer = null
    }
}
