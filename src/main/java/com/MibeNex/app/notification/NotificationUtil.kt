/*
 * Builds and posts notifications, caching each builder by notification id in a SparseArray so
 * later calls can change the same notification. createNotification and createProgressNotification
 * fill that cache through initBaseBuilder, which on Android O and later also registers the shared
 * channel. Both update overloads look up the cached builder, change its text or progress and
 * repost it under the same id. cancelNotification removes both the posted notification and its
 * builder, so an update for an id needs an earlier create and no cancel in between.
 */
package com.MibeNex.app.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.util.SparseArray
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.MibeNex.app.R
import com.MibeNex.app.ui.activity.NotificationClickListActivity

object NotificationUtil {
    /**
     * Incremented on every createNotification call and used as the PendingIntent request code.
     */
    private var NOTIFICATION_ID = 1
    private val notificationMap = SparseArray<NotificationCompat.Builder>()
    private fun getNotificationManager(context: Context): NotificationManager {
        return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
    fun createNotification(
        context: Context,
        notifyId: Int,
        title: String,
        content: String): Notification{
        NOTIFICATION_ID++
        var mBuilder = notificationMap.get(notifyId)
        // Only the first call for an id builds a builder. Later calls reuse the cached one,
        // keeping its content intent and visibility and changing just the custom view.
        if(mBuilder==null){
            mBuilder =
                initBaseBuilder(context, title, content, R.mipmap.ic_launcher_round)
            val resultIntent =  Intent(context, NotificationClickListActivity::class.java)
            // Uses the counter after its increment: the first call moves it from 1 to 2, so the
            // request code is 2.
            val resultPendingIntent = PendingIntent.getActivity(
                context, NOTIFICATION_ID,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            mBuilder!!.setContentIntent(resultPendingIntent)
            mBuilder!!.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            notificationMap.put(notifyId, mBuilder!!);
        }

        // A fresh RemoteViews replaces the custom content view on every call and shows the given
        // title and content in the layout's two text views.
        val mRemoteViews = RemoteViews(context.packageName,R.layout.layout_weather_notify)
        mBuilder.setCustomContentView(mRemoteViews)
        mRemoteViews.setTextViewText(R.id.tv_title_p555, title)
        mRemoteViews.setTextViewText(R.id.tv_message_p555, content)
        // The notification is built but not posted here; what to do with it is up to the caller.
        return mBuilder.build()
    }

    fun updateNotification(context: Context,
                           notifyId:Int,
                           title: String,
                           content: String){
        // For an id with no cached builder this overload returns silently without posting
        // anything.
        val mBuilder = notificationMap.get(notifyId)?:return
        val mRemoteViews = RemoteViews(context.packageName,R.layout.layout_weather_notify)
        mBuilder.setCustomContentView(mRemoteViews)
        mRemoteViews.setTextViewText(R.id.tv_title_p555, title)
        mRemoteViews.setTextViewText(R.id.tv_message_p555, content)
        val nManager = getNotificationManager(context)
        nManager.notify(notifyId, mBuilder.build())
    }

    private fun initBaseBuilder(context: Context,title: String,content: String,smallIcon:Int):NotificationCompat.Builder{
        // The channel is created only on Android O and later. Earlier versions skip straight to
        // the builder, which ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notifyId = "qiyeyihao_notify_id"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(notifyId, "单据通知", importance)
            channel.canBypassDnd()
            channel.enableLights(true) //是否开启指示灯
            channel.lightColor = Color.GREEN //指示灯颜色
            channel.canShowBadge()
            channel.enableVibration(true)
            channel.setShowBadge(true) //设置是否显示角标
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .build()

            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
                audioAttributes)
            channel.shouldShowLights()
            val manager = getNotificationManager(context)
            manager.createNotificationChannel(channel)
        }
        val notifyId = "qiyeyihao_notify_id"
        // Every builder uses the same channel id string and is marked ongoing, high priority and
        // silent.
        return NotificationCompat.Builder(context, notifyId)
            .setContentTitle(title)
            .setContentText(content)
            .setOngoing(true)
            .setTicker(content)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setNotificationSilent()//不提醒
            .setSmallIcon(smallIcon)
            .setSound(
                RingtoneManager.getDefaultUri(
                    RingtoneManager.TYPE_RINGTONE
                )
            )
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.getResources(),
                    smallIcon
                )
            )
            .setDefaults(Notification.DEFAULT_ALL)
            .setAutoCancel(true)
            .setWhen(System.currentTimeMillis())
    }

    fun createProgressNotification(context: Context, title:String,content: String,icon: Int,notifyId: Int){
       val builder = initBaseBuilder(context,title, content, icon)
        builder.setOngoing(true)
        getNotificationManager(context).notify(notifyId,builder.build())
        // The builder is cached after posting so that later progress updates for this id can reuse
        // it.
        notificationMap.put(notifyId,builder)
    }

    fun cancelNotification(context: Context, notifyId: Int) {
        getNotificationManager(context).cancel(notifyId)
        // Once an id is removed, the title update does nothing for it and the progress update
        // throws.
        notificationMap.remove(notifyId)
    }

    fun updateNotification(context: Context, notifyId: Int, progress: Float) {
        // The non-null assertion throws a NullPointerException if no builder is cached for this
        // id.
        val builder = notificationMap.get(notifyId)!!
        // Progress is on a 0 to 100 scale and is truncated for the bar: 42.7 shows the bar at 42
        // and the text "42.7%".
        builder.setProgress(100, progress.toInt(), false)
        builder.setContentText("$progress%")
        getNotificationManager(context).notify(notifyId,builder.build())
    }
}
