/*
 * Supplies app-wide helpers from the companion object of a class that cannot be instantiated: unit
 * conversion, MMKV-backed settings, toasts and a loading dialog, date strings, storage paths and
 * view capture, sound playback, settings-screen navigation, Base64 and AES text helpers, and
 * checks on the logged-in account. Many helpers start from the application context behind
 * `context`. The int and string settings getters read MMKV with a sentinel (-1 or "") that each
 * getter swaps for its own default. The login record under KEY_LAST_CURRENT is decoded again by
 * userBean on every access. That record feeds getHttpUrl, the names of saved files, and the
 * account-set substring checks that getCompanyShortName turns into a numeric code. Companion
 * fields hold shared mutable state, namely the last toast, loading dialog and sound pool, the last
 * click time, the original display densities and the settings-screen flag, and each call reads and
 * replaces that state in place.
 */
package com.MibeNex.app.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentCallbacks
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.os.Parcelable
import android.os.Process
import android.provider.MediaStore
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.Base64
import android.util.DisplayMetrics
import android.util.LruCache
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.application.MyApplication
import com.MibeNex.app.bean.UserBean
import com.tencent.mmkv.MMKV

import java.io.File
import java.io.FileOutputStream
import java.math.BigDecimal
import java.security.InvalidKeyException
import java.security.Key
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.SecretKeySpec

import kotlin.jvm.JvmStatic

@Suppress("unused", "UNUSED_PARAMETER", "MemberVisibilityCanBePrivate", "SameParameterValue")
class UIUtils private constructor() {
    init {
        throw Error("Do not need instantiate!")
    }

    companion object {
        /**
         * One completion callback shared by every player that playLongSoundMedia creates. It
         * rewinds and then releases the finished player, so each player serves a single playback
         * and must not be used after it completes.
         */
        private val beepListener = MediaPlayer.OnCompletionListener { mMediaPlayer ->
            mMediaPlayer.seekTo(0)
            mMediaPlayer.release()
        }

        /**
         * openAppDetailSetting sets this to true, and a successful start of a vendor permission
         * screen sets it back to false. Callers can read it to tell which kind of settings screen
         * was opened last.
         */
        var isAppSettingOpen = false
        /**
         * Request code given to startActivityForResult by openAppDetailSetting and by the vendor
         * screens that start for a result. An onActivityResult handler can match on it.
         */
        var PERMISSION_SETTING_FOR_RESULT:Int = 500
        /**
         * Time in milliseconds of the last clickForbidDouble call, shared by every caller. It
         * starts at 0, so the first call passes.
         */
        private var secondMillis:Long = 0

        /**
         * Font family name handed to Typeface.create for the toast text in custom.
         */
        private const val TOAST_TYPEFACE = "sans-serif-condensed"

        /**
         * Most recent toast built by custom. It is cancelled before the next one is built, so a
         * new message replaces the one on screen instead of queuing behind it.
         */
        private var currentToast:Toast? = null
        /**
         * The only loading dialog that is tracked. A second loadingShow replaces the reference,
         * after which loadingHint can reach only the newer dialog.
         */
        private var dialog: LoadingDialog? = null
        /**
         * Pool created by the previous playShortSoundMedia call, kept only so that the next call
         * can release it.
         */
        private var lastSoundPool: SoundPool? = null
        /**
         * MMKV default instance behind every get…Value and setValue helper. It is fetched once
         * when the companion is initialised, so MMKV must already be initialised before UIUtils is
         * first touched.
         */
        private val mmkv = MMKV.defaultMMKV()

        /**
         * Original density and scaled density, captured on the first setCustomDensity call, with
         * 0f meaning not captured yet. Keeping the originals stops repeated calls from rescaling
         * values that were already rewritten.
         */
        private var sNoncompatDensity = 0f
        private var sNoncompatScaledDensity = 0f


        /**
         * 根据物理尺寸，同比例计算相应的像素，用于尺寸适配
         * @param dip dips
         * @return pxs
         */
        @JvmStatic
        fun dip2px(dip: Int): Int {
            // density is the dp-to-pixel factor. Adding 0.5f before truncating rounds to the
            // nearest pixel: 10 dip at density 2.75 is 27.5, plus 0.5 gives 28.0, so the result is
            // 28 px rather than the truncated 27.
            val scale = resource.displayMetrics.density
            return (dip * scale + 0.5f).toInt()
        }

        /**
         * Alias of dip2px under a second spelling; both return the same value.
         */
        @JvmStatic
        fun dip2Px(dip: Int): Int = dip2px(dip)


        @JvmStatic
        fun getBooValue(key: String?): Boolean {
            // An unset key reads as false.
            return mmkv!!.decodeBool(key, false)
        }

        /**
         * 判断 Uri 路径哪个正确
         *
         * @param context       上下文
         * @param uri           content://
         * @param selection     筛选条件
         * @param selectionArgs 筛选辅助
         * @return 正确路径
         */
        @JvmStatic
        fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String?>?): String? {
            // Asks the content resolver for the DATA column alone and returns its value from the
            // first row. It returns null when the query gives no cursor or no rows. A null uri
            // throws at uri!!, and a provider without that column makes getColumnIndexOrThrow
            // throw IllegalArgumentException.
            var cursor: Cursor? = null
            val projection = arrayOf(
                    MediaStore.Files.FileColumns.DATA
            )
            try {
                cursor = context.getContentResolver().query(uri!!, projection, selection, selectionArgs, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
                    return cursor.getString(index)
                }
            } finally {
                // The finally block closes the cursor on every path, including the early return of
                // the value and any exception from the query.
                cursor?.close()
            }
            return null
        }

        @JvmStatic
        fun getHttpUrl(right: String): String {
            val userBean = userBean
            if (userBean.strServer!!.startsWith("http") || userBean.strServer!!.startsWith("www", true)) {
                return  userBean.strServer + right
            }
            return if (isNull(userBean.strPort)) {
                "http://" + userBean.strServer + right
            } else "http://" + userBean.strServer + ":" + userBean.strPort + right
        }

        @JvmStatic
        val context: Context @JvmName("context") get() = MyApplication.instance!!
        fun getContext(): Context = context

        /**
         * 获取Resources
         */
        @JvmStatic
        val resource: Resources
            /**
             * Each access goes back through context, so it returns the application's Resources as
             * they are at that moment.
             */
            @JvmName("resource") get() = context.resources
        fun getResource(): Resources = resource

        //小数处理
        @JvmStatic
        fun getNumBigDecimal(num: BigDecimal): String {
            // The number of decimal places comes from the KEY_NUM_DECIMAL_PLACES string and is 2
            // when unset; a non-numeric stored value makes toInt throw NumberFormatException.
            // Rounding is half-up, trailing zeros are then stripped, and toPlainString avoids
            // exponent form. So 2.345 prints "2.35", and 100 becomes 100.00, strips to 1E+2 and
            // prints "100".
            val strValue = getStrValue("KEY_NUM_DECIMAL_PLACES")
            val decimalPlaces = if (strValue.isEmpty()) "2" else strValue
            return num.setScale(decimalPlaces.toInt(), BigDecimal.ROUND_HALF_UP)
                    .stripTrailingZeros()
                    .toPlainString()
        }

        @JvmStatic
        fun getPriceBigDecimal(num: BigDecimal): String {
            // Same rounding as getNumBigDecimal, but it reads KEY_PRICE_DECIMAL_PLACES and
            // defaults to 4 places, so 1.23456 prints "1.2346".
            val strValue = getStrValue("KEY_PRICE_DECIMAL_PLACES")
            val decimalPlaces = if (strValue.isEmpty()) "4" else strValue
            return num.setScale(decimalPlaces.toInt(), BigDecimal.ROUND_HALF_UP)
                    .stripTrailingZeros()
                    .toPlainString()
        }

        @JvmStatic
        fun getTotalBigDecimal(num: BigDecimal): String {
            // Same rounding, reading KEY_TOTAL_PRICE_DECIMAL_PLACES with a default of 2 places.
            // Unlike the String overload, this one has no early return for zero.
            val strValue = getStrValue("KEY_TOTAL_PRICE_DECIMAL_PLACES")
            val decimalPlaces = if (strValue.isEmpty()) "2" else strValue
            return num.setScale(decimalPlaces.toInt(), BigDecimal.ROUND_HALF_UP)
                    .stripTrailingZeros()
                    .toPlainString()
        }


        /**
         * 读取字符串配置，不存在时为空串
         * @return
         */
        @JvmStatic
        fun getStrValue(key: String?):String {
            // An unset key returns the empty string, and that is how the decimal-place and
            // login-marker readers in this class detect an unset value.
            return mmkv?.decodeString(key, "")!!
        }

        @JvmStatic
        val userBean:UserBean
            @JvmName("userBean") get() {
                // The stored login record is decoded on every access and never cached. If any of
                // strUser, strServer, strFDBNumber or strFDB counts as empty under isNull, a bean
                // of empty strings, zeros and an empty list is returned instead. Callers therefore
                // never get null, but they must treat empty fields as "no login".
                val bean = getParcelableValue("KEY_LAST_CURRENT")
                return if (isNull(bean.strUser)
                        || isNull(bean.strServer)
                        || isNull(bean.strFDBNumber)
                        || isNull(bean.strFDB)) {
                    UserBean("", "", "", "", "", "", 0, 0, "", "",
                            "", "", "", "", "", "", "", "", "", "",
                            ArrayList())
                } else bean
            }
        @JvmStatic
        fun getUserBean(): UserBean = userBean

        @JvmStatic
        fun hideInput(view: View) {
            // Uses the view's window token, so the view has to be attached to a window for the
            // keyboard to close.
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        /**
         * 判断是否为Debug模式
         * @param context
         * @return true - 是Debug模式 false - 否
         */
        @JvmStatic
        fun isDebug(context: Context): Boolean {
            try {
                val info = context.applicationInfo
                // Tests the FLAG_DEBUGGABLE bit of the application's flags. Any exception while
                // reading it gives false.
                return info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
            } catch (e: java.lang.Exception) {
            }
            return false
        }

        /**
         * Whether the Uri authority is DownloadsProvider.
         *
         * @param uri The Uri to check.
         * @return Whether the Uri authority is DownloadsProvider.
         */
        @JvmStatic
        fun isDownloadsDocument(uri: Uri): Boolean {
            // This and the three checks below compare the Uri authority with a fixed provider
            // authority string. A null authority compares unequal, so the result is false rather
            // than an exception.
            return "com.android.providers.downloads.documents" == uri.authority
        }

        /**
         * Whether the Uri authority is ExternalStorageProvider.
         *
         * @param uri The Uri to check.
         * @return Whether the Uri authority is ExternalStorageProvider.
         */
        @JvmStatic
        fun isExternalStorageDocument(uri: Uri): Boolean {
            return "com.android.externalstorage.documents" == uri.authority
        }

        /**
         * Whether the Uri authority is Google Photos.
         *
         * @param uri The Uri to check.
         * @return Whether the Uri authority is Google Photos.
         */
        @JvmStatic
        fun isGooglePhotosUri(uri: Uri): Boolean {
            return "com.google.android.apps.photos.content" == uri.authority
        }

        /**
         * Whether the Uri authority is MediaProvider.
         *
         * @param uri The Uri to check.
         * @return Whether the Uri authority is MediaProvider.
         */
        @JvmStatic
        fun isMediaDocument(uri: Uri): Boolean {
            return "com.android.providers.media.documents" == uri.authority
        }

        @JvmStatic
        fun isNull(text: String?): Boolean {
            // Exactly four inputs count as empty: null, "", a single space, and the literal text
            // "null". Two spaces or " null" are not empty.
            return text == null || text.isEmpty() || " " == text || "null" == text
        }

        @JvmStatic
        fun isNumRule(content: String): Boolean {
            // Pattern.matches needs the whole string to match, and both alternatives require a
            // decimal point. "0.5", "+12.30" and "12." match, while "12" and "0" do not.
            val pattern = "\\+{0,1}[0]\\.[1-9]*|\\+{0,1}[1-9]\\d*\\.\\d*"
            return Pattern.matches(pattern, content)
        }

        @JvmStatic
        fun loadingHint() {
            // Dismisses the dialog only while it is still showing. The reference is kept, so a
            // later loadingShow still sees it.
            if (dialog != null && dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }

        /**
         * The new dialog is bound to the given context, and a Dialog needs an Activity's window to
         * show. It cannot be cancelled with Back, so only loadingHint or the next loadingShow
         * removes it. The static field keeps that context reachable until the dialog is replaced.
         */
        @JvmStatic
        fun loadingShow(context: Context) {
            // A dialog of a screen already destroyed went with its window; it is only dropped.
            if (((dialog?.context as? ContextWrapper)?.baseContext as? Activity)?.isDestroyed != true) loadingHint()
            // 创建进度条对话框
            dialog = LoadingDialog.Builder(context)
                    .setCancelable(false) // 点击返回键的时候不管用
                    .create()
            if (dialog != null && !dialog!!.isShowing) {
                dialog!!.show()
            }
        }

        @JvmStatic
        fun nullClear(text: String?): String {
            // Maps null, "" and the literal "null" to "". Unlike isNull, a single space passes
            // through unchanged.
            return if ("null" == text || text == null || text.isEmpty()) {
                ""
            } else text
        }


        @JvmStatic
        var memorySequence: Int
            get() {
                // getIntValue returns -1 for an unset key, and this getter turns that into 2.
                // Storing -1 explicitly therefore also reads back as 2.
                val valueS = getIntValue("KEY_SEQUENCE_MEMORY")
                return if (-1 == valueS) {
                    2
                } else valueS
            }
            set(memorySequence) {
                setValue("KEY_SEQUENCE_MEMORY", memorySequence)
            }

        /**
         * 日期选择
         * @param activity 当前窗口
         * @param themeResId 样式
         * @param tv 选取设置时间
         */
        @JvmStatic
        fun showDatePickerDialog(activity: Activity?, themeResId: Int, tv: TextView) {
            // The picker opens on today's date in the default locale. A null activity throws at
            // activity!!.
            val ca = Calendar.getInstance(Locale.getDefault())
            val listener = DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                val m = month + 1
                // DatePickerDialog counts months from 0, so one is added. Month and day are then
                // padded to two digits, while the year is written as given. Month index 2 with day
                // 5 gives text ending in "-03-05".
                val mm = if (1==m.toString().length) {
                    "0$m"
                } else m.toString()
                val d = if (1==dayOfMonth.toString().length) {
                    "0$dayOfMonth"
                } else {
                    dayOfMonth.toString()
                }
                val date = String.format("%s-%s-%s", year, mm, d)
                tv.text = date
            }
            val mYear = ca[Calendar.YEAR]
            val mMonth = ca[Calendar.MONTH]
            val mDay = ca[Calendar.DAY_OF_MONTH]
            val dialog = DatePickerDialog(activity!!, themeResId, listener, mYear, mMonth, mDay)
            dialog.show()
        }

        /**
         * 时间选择器
         * @param activity
         * @param tv 设置所选时间
         */
        @JvmStatic
        fun showTimePickerDialog(activity: Activity?, tv: TextView) {
            val ca = Calendar.getInstance(Locale.getDefault())
            // Minutes are padded to two digits but hours are not, so 9:05 shows as "9:05" and
            // 14:30 as "14:30". The dialog uses 24-hour mode and a fixed platform alert theme,
            // whatever the device clock setting is.
            val listener = TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                val time: CharSequence = if (minute < 10) {
                    String.format("%s:0%s", hourOfDay, minute)
                } else {
                    String.format("%s:%s", hourOfDay, minute)
                }
                tv.text = time
            }
            val mHour = ca[Calendar.HOUR_OF_DAY]
            val mMinute = ca[Calendar.MINUTE]
            val dialog = TimePickerDialog(activity!!, android.R.style.Theme_Material_Light_Dialog_Alert, listener, mHour, mMinute, true)
            dialog.show()
        }

        /**
         * 显示ToastShort
         * @param msg
         */
        @JvmStatic
        fun showToastDefault(msg: String?) {
            showToast(msg, Toast.LENGTH_SHORT)
        }

        /**
         * 显示ToastLong
         * @param msg
         */
        @JvmStatic
        fun showToastLong(msg: String?) {
            showToast(msg, Toast.LENGTH_LONG)
        }

        /**
         * 是否竖屏
         */
        fun isPortraitMode(): Boolean {
            return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        }

        /**
         * 当前是否为白天
         */
        fun isDayOrNight(): Boolean {
            // Both branches accept the same window, 06:00 to 20:59. In 24-hour mode HOUR_OF_DAY
            // 6..20 is tested. Otherwise HOUR runs 0..11, so the AM test covers 06:00–11:59 and
            // the PM test 0..8 covers 12:00–20:59. The branch depends only on the user's
            // clock-format setting.
            val calendar = Calendar.getInstance()
            if (DateFormat.is24HourFormat(context)) {
                val hour = calendar[Calendar.HOUR_OF_DAY]
                if (hour in 6..20) {
                    return true
                }
            } else {
                val hour = calendar[Calendar.HOUR]
                if (calendar[Calendar.AM_PM] == Calendar.AM) {
                    if (hour in 6..12) {
                        return true
                    }
                } else if (hour in 0..8) {
                    return true
                }
            }
            return false
        }

        private fun showToast(msg: String?, showTime: Int) {
            // Messages that isNull treats as empty are dropped without a toast. A Toast has to be
            // created on a Looper thread, so it is built directly when already on the main thread
            // and otherwise through ThreadUtil.runOnUIThread. The application context is used, so
            // no Activity needs to be alive.
            if (isNull(msg)) {
                return
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                //运行在主线程中
                val toast = custom(MyApplication.instance!!, msg!!, null, showTime, false)
                toast!!.show()
            } else {
                ThreadUtil.runOnUIThread {
                    val toast = custom(MyApplication.instance!!, msg!!, null, showTime, false)
                    toast!!.show()
                }
            }
        }

        fun custom(context: Context, message: String,
                            icon: Drawable?,
                            duration: Int,
                            withIcon: Boolean): Toast? {
            // The icon is shown only when withIcon is true. In that case icon must be non-null, or
            // requireNotNull throws IllegalArgumentException with the given message.
            val toast = View.inflate(context, R.layout.toast_layout, null)
            val toastIcon = toast.findViewById<View>(R.id.toast_show_icon) as ImageView
            val toastText = toast.findViewById<View>(R.id.toast_show_text) as TextView
            if (withIcon) {
                requireNotNull(icon) { "Avoid passing 'icon' as null if 'withIcon' is set to true" }
                toastIcon.visibility = View.VISIBLE
                toastIcon.background = icon
            } else {
                toastIcon.visibility = View.GONE
            }
            toastText.text = message
            toastText.typeface = Typeface.create(TOAST_TYPEFACE, Typeface.NORMAL)
            // Cancelling the previous toast before building the new one keeps a single toast on
            // screen, so rapid calls show only the latest message.
            if (currentToast != null) {
                currentToast!!.cancel()
            }
            currentToast = Toast(context)
            with(currentToast!!) {
                setView(toast)
                setDuration(duration)
                // Bottom gravity with FILL_HORIZONTAL stretches the custom view across the screen
                // width, with no offset.
                setGravity(Gravity.BOTTOM or Gravity.FILL_HORIZONTAL, 0, 0)
            }
            // Returns the toast that was just assigned, not a copy.
            return currentToast
        }


        /**
         * 上一个月的第一天
         * @return yyyy-MM-dd
         */
        fun getBeforeMonthFirstDay(): String {
                //yyyy-MM-dd
                val sfd = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                //获取当前日期
                val cd = Calendar.getInstance()
                // Calendar is lenient, so month - 1 in January is -1 and resolves to December of
                // the previous year. Day 1 then gives the first day of that month.
                val year = cd[Calendar.YEAR]
                val month = cd[Calendar.MONTH]
                cd[year, month - 1] = 1//当前时间的day设置为1
                return sfd.format(cd.time)
            }
        /**
         * A new SimpleDateFormat is built on each access because that class is not thread-safe. It
         * formats today in the default time zone.
         */
        val currentTime: String
            @JvmName("currentTime") get() = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()) //设置日期格式
        @JvmStatic
        fun getCurrentTime(): String = currentTime

        /**
         * 上一个月的最后一天
         * @return yyyy-MM-dd
         */
        fun getBeforeMonthLastDay(): String {
                //yyyy-MM-dd
                val sfd = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                //获取当前日期
                val cd = Calendar.getInstance()
                // After moving to day 1 of the previous month, roll(DAY_OF_MONTH, -1) wraps within
                // that month instead of crossing into the month before it. Day 1 therefore becomes
                // the last day: in March this gives the 28th or 29th of February.
                val year = cd[Calendar.YEAR]
                val month = cd[Calendar.MONTH]
                //当前时间的day设置为1
                cd[year, month - 1] = 1
                //向前滚动一天
                cd.roll(Calendar.DAY_OF_MONTH, -1)
                return sfd.format(cd.time)
            }
        fun getCurrentYear(): String = SimpleDateFormat("yyyy", Locale.getDefault()).format(Date())

        fun getCurrentMonthDay(): String {
            return SimpleDateFormat("MM-dd", Locale.getDefault()).format(Date())
        }

        /**
         * Adds `distant` days through the lenient DATE field, so overflow moves into later or
         * earlier months. Day 30 of a 31-day month plus 5 gives day 4 of the next month, and
         * negative values go back in time. The text is formatted, parsed and formatted again with
         * the same pattern, and today's date is returned only if that parse throws.
         */
        fun currentDistantTime(distant: Int): String {
            var currentTime: String
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) //设置日期格式
            val to = Date()
            val mCalendar = Calendar.getInstance()
            mCalendar.time = to
            mCalendar[Calendar.DATE] = mCalendar[Calendar.DATE] + distant
            try {
                currentTime = sdf.format(mCalendar.time)
                val startTime = sdf.parse(currentTime)
                currentTime = sdf.format(startTime)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return sdf.format(to)
            }
            return currentTime
        }

        fun getCurrentTime(patternStr: String): String {
            val sdf = SimpleDateFormat(patternStr, Locale.getDefault())
            return sdf.format(Date()) //设置日期格式
        }

        fun getBeforeDay(day: Int): String {
            val sfd = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val c = Calendar.getInstance()
            // Subtracts through the lenient DAY_OF_MONTH field. On 3 March with day 5, the field
            // becomes -2, which resolves to 26 February in a non-leap year.
            val index = c[Calendar.DAY_OF_MONTH]
            c[Calendar.DAY_OF_MONTH] = index - day
            return sfd.format(c.time)
        }

        fun getBeforeWeekFirstDay(): String {
            //上周第一天
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val cal = Calendar.getInstance()
            // With Monday set as the first day of the week, going back seven days and then setting
            // DAY_OF_WEEK to Monday lands on the Monday of last week.
            cal.firstDayOfWeek = Calendar.MONDAY
            cal.add(Calendar.DATE, -7)
            cal[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
            return sdf.format(cal.time)
        }

        fun getBeforeWeekLastDay(): String {
            //上周最后一天
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val cal = Calendar.getInstance()
            cal.firstDayOfWeek = Calendar.MONDAY
            cal.add(Calendar.DATE, -7)
            // Sunday is the last day of the same Monday-based week, so this and
            // getBeforeWeekFirstDay bracket the previous week.
            cal[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY
            return sdf.format(cal.time)
        }

        fun getBeforeYearFirstDay(): String {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.YEAR, -1) //得到前一年
            // Only the year is taken from the calendar, and the month and day are fixed text. The
            // result is always 1 January of last year, and getBeforeYearLastDay likewise always
            // gives 31 December.
            return calendar[Calendar.YEAR].toString() + "-01" + "-01"
        }

        fun getBeforeYearLastDay(): String {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.YEAR, -1) //得到前一年
            return calendar[Calendar.YEAR].toString() + "-12" + "-31"
        }

        /**
         * 当前周的第一天
         * @param patternStr
         * @return
         */
        fun getWeekFirstDay(patternStr: String): String {
            val sfd = SimpleDateFormat(patternStr, Locale.getDefault())
            //获取当前日期
            val cd = Calendar.getInstance()
            // With Monday as the first day of the week, setting DAY_OF_WEEK to it moves back to
            // this week's Monday; on a Sunday that is six days earlier, not the next day. An
            // invalid caller-supplied pattern makes SimpleDateFormat throw
            // IllegalArgumentException.
            cd.firstDayOfWeek = Calendar.MONDAY
            cd[Calendar.DAY_OF_WEEK] = cd.firstDayOfWeek
            return sfd.format(cd.time)
        }

        fun getWeekFirstDay(): String {
            return getWeekFirstDay("yyyy-MM-dd")
        }

        /**
         * 当前月的第一天
         * @param patternStr
         * @return yyyy-MM-dd
         */
        fun getMonthFirstDay(patternStr: String): String {
            val sfd = SimpleDateFormat(patternStr, Locale.getDefault()) //yyyy-MM-dd
            val cd = Calendar.getInstance()
            // Only the day changes and the time of day stays as now. The default pattern hides
            // this, but a pattern with time fields would show it.
            cd[Calendar.DAY_OF_MONTH] = 1
            return sfd.format(cd.time)
        }

        fun getMonthFirstDay(): String {
            return getMonthFirstDay("yyyy-MM-dd")
        }

        /**
         * 当前年的第一天
         * @param patternStr
         * @return
         */
        fun getYearFirstDay(patternStr: String): String {
            val sfd = SimpleDateFormat(patternStr, Locale.getDefault())
            //执行当年第一天的操作
            val cal = Calendar.getInstance()
            cal[Calendar.DAY_OF_YEAR] = 1
            return sfd.format(cal.time)
        }

        fun getYearFirstDay(): String {
            return getYearFirstDay("yyyy-MM-dd")
        }

        fun getDrawable(id: Int):Drawable? {
            // The drawable is resolved through the application context, so it uses that context's
            // theme.
            return context.getDrawable(id)
        }

        fun getString(resId: Int): String {
            return resource.getString(resId)
        }

        fun getString(resId: Int, vararg str: Any): String {
            // The spread operator passes the varargs on as format arguments. Too few arguments for
            // the resource's placeholders makes formatting throw.
            return resource.getString(resId, *str)
        }

        /**
         * 获取字符串数组
         * @param resId
         * @return
         */
        fun getStringArr(resId: Int): Array<String> {
            return resource.getStringArray(resId)
        }

        fun getColor(colorId: Int): Int {
            // Context.getColor exists from API 23 on. Older releases use the deprecated
            // Resources.getColor, which applies no theme.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.getColor(colorId)
            } else {
                resource.getColor(colorId)
            }
        }

        /**
         * 获取包名
         * @return
         */
        val packageName: String
            get() = context.packageName

        /**
         * 根据手机的分辨率从 px(像素) 转成为 sp
         */
        fun px2sp(pxValue: Int): Int {
            // scaledDensity includes the user's font scale, so the same pixel count gives fewer sp
            // when fonts are enlarged. For example, 42 px at scaledDensity 3.3 is 12.73, and
            // adding 0.5 and truncating gives 13.
            val fontScale = resource.displayMetrics.scaledDensity
            return (pxValue / fontScale + 0.5f).toInt()
        }

        /**
         * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 以用于更多的情况
         */
        fun px2dip(pxValue: Int): Int {
            // Divides by density and rounds to the nearest dp: 100 px at density 2.75 is 36.36,
            // and adding 0.5 and truncating gives 36.
            val scale = resource.displayMetrics.density
            return (pxValue / scale + 0.5f).toInt()
        }

        /**
         * 根据手机的分辨率从 sp 转成为 px(像素) 以用于TextView 的 textserSize
         */
        fun sp2px(spValue: Int): Int {
            // applyDimension multiplies by scaledDensity. Adding 0.5f before truncating rounds to
            // the nearest pixel.
            val value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue.toFloat(), resource.displayMetrics)
            return (value + 0.5f).toInt()
        }

        /**
         * 获取日志存储路径
         * @return
         */
        val fileLogPath: String
            get() {
                // Prefers a fixed folder under the public Pictures directory. It falls back to the
                // same relative folder under the app's private files directory when external
                // storage is not mounted or the Pictures directory itself is not writable. The
                // path ends with a separator so that a file name can be appended directly. The
                // folder is not created here, and the chosen path is logged through KLog.e on
                // every access.
                val absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath
                var fileName = absolutePath + File.separator + "QiyeyihaoLog" + File.separator
                // 私有的路径
                val fileNameSorage = context.filesDir.toString() + File.separator + "Pictures" + File.separator + "QiyeyihaoLog" + File.separator
                if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) {
                    fileName = fileNameSorage
                } else {
                    val file = File(absolutePath)
                    if (!file.canWrite()) {
                        fileName = fileNameSorage
                    }
                }
                KLog.e(UIUtils::class.java,"exception", "path-$fileName")
                return fileName
            }

        /**
         * 获取图片存储路径
         * @return
         */
        val filePath: String
            get() {
                // Same selection as fileLogPath with a different folder name. The image and APK
                // helpers below append file names to it and create the folder themselves.
                val absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath
                var fileName = absolutePath + File.separator + "Qiyeyihao" + File.separator
                // 私有的路径
                val fileNameSorage = context.filesDir.toString() + File.separator + "Pictures" + File.separator + "Qiyeyihao" + File.separator
                if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) {
                    fileName = fileNameSorage
                } else {
                    val file = File(absolutePath)
                    if (!file.canWrite()) {
                        fileName = fileNameSorage
                    }
                }
                KLog.e(UIUtils::class.java,"exception", "path-$fileName")
                return fileName
            }

        /**
         * 下载路径
         * @return
         */
        val fileDownloadPath: String
            get() {
                // 获取存储卡的目录
                var fileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + File.separator
                // 私有的路径
                val fileNameSorage = context.filesDir.toString() + File.separator + "Download" + File.separator
                // Here the writability test is made on the public Downloads directory itself,
                // which is also the returned path. The fallback is a "Download" folder inside the
                // private files directory.
                if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) {
                    fileName = fileNameSorage
                } else {
                    val file = File(fileName)
                    if (!file.canWrite()) {
                        fileName = fileNameSorage
                    }
                }
                KLog.e(UIUtils::class.java,"exception", "path-$fileName")
                return fileName
            }

        /**
         * 存储图片
         * @param viewGroup
         * @return
         */
        fun getBitmapByViewGroupSavaFile(viewGroup: ViewGroup?): String? {
            // A null group returns null before any file or folder is touched.
            if (viewGroup == null) {
                return null
            }
            // The file name joins the stored user's fname, an underscore and the current time in
            // milliseconds, with ".jpg" appended.
            val sign = userBean.fname + "_" + System.currentTimeMillis() + ".jpg"
            // 创建对象
            val path = filePath
            val file = File(path, "")
            //路径存在
            if (!file.exists()) {
                file.mkdirs()
            }
            val fileName = File(path + sign)
            var mBitmap: Bitmap? = null
            //保存RecycleView
            mBitmap = if (viewGroup is RecyclerView) {
                // A RecyclerView is rendered item by item through its adapter, so rows that are
                // off screen are included. Any other group is drawn as it is laid out, through
                // getBitmapByOther.
                getBitmapByRecyclerView(viewGroup)
                //保存其他普通view
            } else {
                getBitmapByOther(viewGroup)
            }
            //存至本地
            try {
                // The bitmap is written as JPEG at quality 90, and `use` closes the stream. Any
                // exception returns null, including the one from mBitmap!! when the list capture
                // gave null, so a null result means no image path is available.
                FileOutputStream(fileName).use { outputStream ->
                    if (mBitmap!!.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
                        outputStream.flush()
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return null
            }
            // 返回完整路径
            return fileName.absolutePath
        }

        /**
         * Uses the same name, folder and JPEG settings as getBitmapByViewGroupSavaFile, but for a
         * bitmap the caller already has. The bitmap is not recycled here, so it stays usable by
         * the caller.
         */
        fun saveBitmapForFile(mBitmap: Bitmap?): String? {
            if (mBitmap == null) {
                return null
            }
            val sign = userBean.fname + "_" + System.currentTimeMillis() + ".jpg"
            // 创建对象
            val path = filePath
            val file = File(path, "")
            //路径存在
            if (!file.exists()) {
                file.mkdirs()
            }
            val fileName = File(path + sign)
            //存至本地
            try {
                FileOutputStream(fileName).use { outputStream ->
                    if (mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
                        outputStream.flush()
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return null
            }
            // 返回完整路径
            return fileName.absolutePath
        }

        fun getAPKSavaPath(): String {
            // Only makes sure the folder exists and returns a new name ending in ".apk". No file
            // is created, so writing it is left to the caller.
            val sign = userBean.fname + "_" + System.currentTimeMillis() + ".apk"
            // 创建对象
            val path = filePath
            val file = File(path,"")
            //路径存在
            if (!file.exists()) {
                file.mkdirs()
            }
            // 返回文件路径和名字
            return path + sign
        }

        /**
         * 计算所有View的高度
         * @param viewGroup
         * @return
         */
        fun getBitmapByOther(viewGroup: ViewGroup): Bitmap {
            // The height is the sum of the heights of VISIBLE children only, without padding or
            // margins, and the width is the group's own width. This matches a vertical stack such
            // as a ScrollView's single child. createBitmap throws IllegalArgumentException when
            // either size is 0, for example before layout or with no visible children.
            var height = 0
            val childCount = viewGroup.childCount
            for (i in 0 until childCount) {
                if (viewGroup.getChildAt(i).visibility == View.VISIBLE) {
                    height = height + viewGroup.getChildAt(i).height
                }
            }
            val bitmap = Bitmap.createBitmap(viewGroup.width,
                    height, Bitmap.Config.RGB_565)
            val canvas = Canvas(bitmap)
            // RGB_565 has no alpha channel, so the canvas is filled white first and any
            // transparent areas of the views come out white.
            canvas.drawColor(Color.WHITE)
            viewGroup.draw(canvas)
            return bitmap
        }

        /**
         * 截取ScrollView的全部内容
         */
        @JvmStatic
        fun getBitmapByView(scrollView: ScrollView): Bitmap = getBitmapByOther(scrollView)
        /**
         * 用于存储列表图片
         */
        fun getBitmapByRecyclerView(recyclerView: RecyclerView): Bitmap? {
            // Each item is rendered through a newly created and bound view holder rather than the
            // on-screen ones, so the whole list is captured regardless of scroll position. Each
            // holder is measured at the list's width with unlimited height and laid out before its
            // drawing cache is built.
            val mBitmap: Bitmap
            try {
                @Suppress("UNCHECKED_CAST")
                val adapter = recyclerView.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>?
                if (adapter != null) {
                    val size = adapter.itemCount
                    var height = 0
                    val paint = Paint()
                    var iHeight = 0
                    // The cap is one eighth of the maximum heap in KB; a 262144 KB heap gives
                    // 32768. This LruCache does not override sizeOf, so every entry counts as 1
                    // and the cap limits the number of rows held. A row that is missing from the
                    // cache is skipped when drawing, but its height is still added to the total.
                    val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
                    // Use 1/8th of the available memory for this memory cache.
                    val cacheSize = maxMemory / 8
                    // LruCache通过构造函数传入缓存值，以KB为单位。
                    val bitmapCache: LruCache<String, Bitmap> = LruCache(cacheSize)
                    for (i in 0 until size) {
                        val holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i))
                        adapter.onBindViewHolder(holder, i)
                        holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.width,
                                View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                        holder.itemView.layout(0, 0, holder.itemView.measuredWidth,
                                holder.itemView.measuredHeight)
                        holder.itemView.isDrawingCacheEnabled = true
                        holder.itemView.buildDrawingCache()
                        val drawingCache = holder.itemView.drawingCache
                        if (drawingCache != null) {
                            // 缓存
                            bitmapCache.put(i.toString(), drawingCache)
                        }
                        height += holder.itemView.measuredHeight
                    }
                    // The output uses the list's measuredWidth and the summed item heights. Since
                    // RGB_565 has no alpha, the list's ColorDrawable colour is painted first, or
                    // white for any other background.
                    mBitmap = Bitmap.createBitmap(recyclerView.measuredWidth, height, Bitmap.Config.RGB_565)
                    val bigCanvas = Canvas(mBitmap)
                    // 绘制背景
                    val lBackground = recyclerView.background
                    if (lBackground is ColorDrawable) {
                        val lColorInt = lBackground.color
                        bigCanvas.drawColor(lColorInt)
                    } else {
                        bigCanvas.drawColor(Color.WHITE)
                    }
                    for (i in 0 until size) {
                        // Rows are stacked top to bottom in index order. Each cached bitmap is
                        // recycled right after it is drawn, because nothing uses it again.
                        val bitmap = bitmapCache[i.toString()] ?: continue
                        bigCanvas.drawBitmap(bitmap, 0f, iHeight.toFloat(), paint)
                        iHeight += bitmap.height
                        bitmap.recycle()
                    }
                    return mBitmap
                }
            } catch (e: OutOfMemoryError) {
            }
            // Null is returned when the adapter is missing or when an OutOfMemoryError is caught
            // during rendering.
            return null
        }

        fun showInput(view: View?) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, 0)
        }

        fun getScreenHeight(): Int {
                // Reads the default display's metrics through the deprecated getMetrics, which
                // reports the size left for the app and can leave out system bars.
                val dm = DisplayMetrics()
                //获取屏幕信息
                (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(dm)
                return dm.heightPixels
            }
        fun getScreenWidth(): Int {
                val dm = DisplayMetrics()
                //获取屏幕信息
                (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(dm)
                return dm.widthPixels
            }

        /**
         * Rewrites display metrics so that 360 dp span the screen's width in portrait, or its
         * height in landscape; 1080 px gives density 3.0 and densityDpi 480. Both the
         * application's and the given Activity's metrics are overwritten. Every later dp or sp
         * conversion through them, including dip2px here, uses the new values.
         */
        fun setCustomDensity(activity: Activity, application: Application) {
            //获取当前app的屏幕显示信息
            val metrics = application.resources.displayMetrics
            //初始化
            if (sNoncompatDensity == 0f) {
                // Only the first call records the original values and registers one font-change
                // callback. Later calls skip this block, so the targets are always derived from
                // the recorded originals and not from values already rewritten.
                sNoncompatDensity = metrics.density
                sNoncompatScaledDensity = metrics.scaledDensity
                //添加字体变化的监听
                application.registerComponentCallbacks(object : ComponentCallbacks {
                    override fun onConfigurationChanged(newConfig: Configuration) {
                        // After a configuration change with a positive font scale, the
                        // application's scaledDensity is read again and stored as the new base.
                        // The rewrite itself is applied only on the next setCustomDensity call.
                        if (newConfig.fontScale > 0) {
                            sNoncompatScaledDensity = application.resources.displayMetrics.scaledDensity
                        }
                    }

                    override fun onLowMemory() {
                    }
                })
            }
            //以360dp为设计宽度
            val targetDensity: Float = metrics.let {
                when (resource.configuration.orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> {
                        it.widthPixels
                    }
                    Configuration.ORIENTATION_LANDSCAPE -> {
                        it.heightPixels
                    }
                    else -> {
                        it.widthPixels
                    }
                }
            } / 360f
            // The scaled density keeps the user's font ratio. An original density of 2.75 with
            // scaledDensity 3.025 and a target of 3.0 gives 3.3. densityDpi is 160 times the
            // density, because 160 dpi is the dp baseline.
            val targetScaledDensity = sNoncompatScaledDensity / sNoncompatDensity * targetDensity
            val targetDensityDpi = (160 * targetDensity).toInt()
            //将计算的值赋值给Density、ScaledDensity、DensityDpi
            metrics.density = targetDensity
            metrics.scaledDensity = targetScaledDensity
            metrics.densityDpi = targetDensityDpi
            //设置Activity
            val activityMetrics = activity.resources.displayMetrics
            activityMetrics.density = targetDensity
            activityMetrics.scaledDensity = targetScaledDensity
            activityMetrics.densityDpi = targetDensityDpi
        }

        fun getIntValue(key: String?): Int {
            // Returns -1 for an unset key. The settings getters below treat -1 as unset and
            // replace it with their own default.
            return mmkv!!.decodeInt(key, -1)
        }

        fun getLongValue(key: String?): Long {
            // Unset keys read as 0L here and as 0f in getFloatValue, so a stored zero cannot be
            // told apart from an unset key.
            return mmkv!!.decodeLong(key, 0L)
        }

        fun getFloatValue(key: String?): Float {
            return mmkv!!.decodeFloat(key, 0f)
        }

        @JvmStatic
        fun setValue(key: String?, value: Any?) {
            // Stores only Int, String, Boolean, Long and Float values, choosing the MMKV encode
            // overload from the runtime type. Any other value, including a Double such as 1.5 and
            // null, is silently ignored.
            if (value is Int) {
                mmkv!!.encode(key, value)
            } else if (value is String) {
                mmkv!!.encode(key, value)
            } else if (value is Boolean) {
                mmkv!!.encode(key, value)
            } else if (value is Long) {
                mmkv!!.encode(key, value)
            } else if (value is Float) {
                mmkv!!.encode(key, value)
            }
        }

        /**
         * 保存上次登录的信息
         * @param key
         * @param value
         */
        fun setParcelableValue(key: String?, value: Parcelable?) {
            // Stores any Parcelable, but getParcelableValue decodes only as UserBean, so a key
            // written here reads back only if it holds a UserBean.
            mmkv!!.encode(key, value)
        }

        fun getParcelableValue(key: String?): UserBean {
            // When decodeParcelable returns null, an all-empty bean is returned instead, so
            // callers never receive null.
            val userbean = mmkv!!.decodeParcelable(key, UserBean::class.java)
            return userbean ?: UserBean("", "", "", "", "",
                    "", 0, 0, "", "",
                    "", "", "", "", "",
                    "", "","", "", "",
                    ArrayList())
        }

        /**
         * number 扫码类型
         *
         * @return
         */
        fun getScanType(): Int {
                // As with the other int settings here, -1 from getIntValue means unset and becomes
                // the default, which here is 1.
                val valueS = getIntValue("KEY_SCAN_TYPE")
                return if (-1 == valueS) {
                    1
                } else valueS
            }

        /**
         * number 扫码机型 1 普通\2 中琅
         *
         * @return
         */
        val scanMachine: Int
            @JvmName("scanMachine") get() {
                // An unset scanner model reads as 1.
                val valueS = getIntValue("KEY_SCAN_MACHINE")
                return if (-1 == valueS) {
                    1
                } else valueS
            }
        fun getScanMachine(): Int = scanMachine

        /**
         * number 添加按钮 1 完成后跳转主页\2 继续添加默认跳转主页
         *
         * @return
         */
        val addComplete: Int
            @JvmName("addComplete") get() {
                val valueS = getIntValue("KEY_ADD_COMPLETE_PROCESS")
                return if (-1 == valueS) {
                    1
                } else valueS
            }
        fun getAddComplete(): Int = addComplete

        fun getShowImage(): Int {
                // An unset value reads as 1.
                val valueS = getIntValue("KEY_SHOW_IMAGE")
                return if (-1 == valueS) {
                    1
                } else valueS
            }

        /**
         * 消息通知开关(1开2关)
         */
        fun getNotificationSetting(): Int {
                val valueS = getIntValue("KEY_NOTIFICATION_SWITCH")
                return if (-1 == valueS) {
                    1
                } else valueS
            }

        /**
         *  语音报错开关(1开2关)
         */
        val speechSetting: Int
            @JvmName("speechSetting") get() {
                // An unset switch reads as 1.
                val valueS = getIntValue("KEY_SPEECH_SWITCH")
                return if (-1 == valueS) {
                    1
                } else valueS
            }
        fun getSpeechSetting(): Int = speechSetting

        /**
         * 单据操作按钮设置类别
         */
        fun getGxTypeAction(): Int {
                // An unset action category reads as 1.
                val valueS = getIntValue("KEY_GX_TYPE_ACTION")
                return if (-1 == valueS) {
                    1
                } else valueS
            }

        fun isQQClientAvailable(context: Context):Boolean {
            // Walks every installed package and returns true at the first whose name equals either
            // of two fixed package names, ignoring case.
            val pm = context.packageManager
            val packages = pm.getInstalledPackages(0)
            packages.forEach { packageInfo-> // 获取packageInfo
                val pn = packageInfo.packageName
                if (pn.equals("com.tencent.qqlite", true)
                        || pn.equals("com.tencent.mobileqq", true)) {
                    return true
                }
            }
            return false
        }

        /**
         * 获取手机号
         *
         * @return 手机号
         */
        @JvmStatic
        fun getUserPhone(): String {
                return try {
                    // line1Number is read without first checking a permission. An exception from
                    // that read, or a number that isNull treats as empty, gives the fixed fallback
                    // string.
                    val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    @SuppressLint("MissingPermission")
                    var userNumber = tm.line1Number // 手机号
                    if (isNull(userNumber)) {
                        userNumber = "12333"
                    }
                    userNumber
                } catch (e: java.lang.Exception) {
                    "12333"
                }
            }

        /**
         * 判断intent能否跳转
         * @param context
         * @param intent
         * @return
         */
        fun isValidIntent(context: Context, intent: Intent): Boolean {
            val packageManager = context.packageManager
            // Returns true when at least one activity matches the intent, so it can be checked
            // before calling startActivity.
            val list = packageManager.queryIntentActivities(intent, 0)
            return list.isNotEmpty()
        }

        /**
         * Reads the map again on every access. If the package lookup failed, the entry is missing
         * and the cast to Int throws.
         */
        val versionCode: Int
            get() = vesionInfo["versionCode"] as Int

        @JvmStatic
        fun getVersionName(): String? = vesionInfo["versionName"] as String?

        /**
         * 版本号加公司简称编号，如 1.0.3-20
         */
        @JvmStatic
        fun getVersionCompanyName(): String = nullClear(getVersionName()) + "-" + getCompanyShortName()

        /**
         * Queries PackageManager for this app on every access and returns a new map holding
         * versionName and versionCode. On NameNotFoundException the map comes back empty.
         */
        val vesionInfo: Map<String, Any>
            get() {
                val pm = context.packageManager
                val map: MutableMap<String, Any> = HashMap()
                try {
                    val packageInfo = pm.getPackageInfo(context.packageName, 0)
                    val versionName: String = packageInfo.versionName
                    val versionCode = packageInfo.versionCode
                    map["versionName"] = versionName
                    map["versionCode"] = versionCode
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
                return map
            }

        /**
         * 组织类别: 0集团, 1公司, 2部门, 3仓库
         */
        @JvmStatic
        fun getGroup(): Int = getIntValue("KEY_GROUP")

        @JvmStatic
        fun setGroup(group: Int) {
            setValue("KEY_GROUP", group)
        }

        /**
         * 清除上次登录的信息 包括默认的账户设置以及默认账套
         * @param
         */
        @JvmStatic
        fun clearCache() {
            // Removes only the stored login record. Afterwards userBean returns the empty bean and
            // isFirstLogin is true, while all other settings keys stay as they are.
            mmkv!!.removeValueForKey("KEY_LAST_CURRENT")
        }

        /**
         * 检查是否是网址
         * @param www
         * @return 正确性
         */
        fun checkWWW(www: String?): Boolean {
            if (isNull(www)) {
                return false
            }
            val regex = "^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://|[wW]{3}.|[wW][aA][pP].|[fF][tT][pP].|[fF][iI][lL][eE].)[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]$"
            return Pattern.matches(regex, www)
        }

        /**
         * 检查数字格式
         * @param number
         * @return
         */
        fun checkNumber(number: String?): Boolean {
            // Matches positive whole numbers without a leading zero: "7" and "120" match, while
            // "0", "007" and "1.5" do not.
            val regex = "^([1-9][0-9]*){1,3}$"
            return Pattern.matches(regex, number)
        }

        /**
         * 数量
         *
         * @param num
         * @return
         */
        @JvmStatic
        fun getNumBigDecimal(num: String?): String {
            // Returns "0" at once for null, "", "null" and text starting with ".000". Anything
            // else goes to BigDecimal(String), which throws an uncaught NumberFormatException for
            // non-numeric text such as "abc". The decimal places are read as in the BigDecimal
            // overload.
            return if (num == null || num.isEmpty() || num.startsWith(".000") || "null" == num) {
                "0"
            } else {
                val strValue = getStrValue("KEY_NUM_DECIMAL_PLACES")
                val decimalPlaces = if (strValue.isEmpty()) "2" else strValue
                getNumBigDecimal(num, decimalPlaces.toInt())
            }
        }

        fun getNumBigDecimal(num: String?, decimalPlaces: Int): String {
            return if (num == null || num.isEmpty() || num.startsWith(".000") || "null" == num) {
                "0"
            } else {
                // Half-up rounding works on the exact decimal text: "2.345" with 2 places gives
                // 2.35, and "3.10" prints "3.1" after stripping.
                BigDecimal(num)
                        .setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP)
                        .stripTrailingZeros()
                        .toPlainString()
            }
        }

        /**
         * 单价
         *
         * @param num
         * @return
         */
        @JvmStatic
        fun getPriceBigDecimal(num: String?): String {
            // Besides the shared empty cases, text starting with ".00" returns "0" at once, so
            // ".005" gives "0". The default is 4 places, so "1.23456" gives "1.2346".
            return if (num == null || num.isEmpty() || num.startsWith(".00") || num.startsWith(".000") || "null" == num) {
                "0"
            } else {
                val strValue = getStrValue("KEY_PRICE_DECIMAL_PLACES")
                val decimalPlaces = if (strValue.isEmpty()) "4" else strValue
                getPriceBigDecimal(num, decimalPlaces.toInt())
            }
        }

        @JvmStatic
        fun getPriceBigDecimal(num: String?, decimalPlaces: Int): String {
            return if (num == null || num.isEmpty() || num.startsWith(".000") || "null" == num) {
                "0"
            } else {
                BigDecimal(num)
                        .setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP)
                        .stripTrailingZeros()
                        .toPlainString()
            }
        }

        //总价
        @JvmStatic
        fun getTotalBigDecimal(num: String?): String {
            // The exact text "0" also returns at once. "0.00" is not caught here and goes through
            // parsing and rounding.
            return if (num == null || num.isEmpty() || num.startsWith(".000") || "0" == num || "null" == num) {
                "0"
            } else {
                val strValue = getStrValue("KEY_TOTAL_PRICE_DECIMAL_PLACES")
                val decimalPlaces = if (strValue.isEmpty()) "2" else strValue
                getTotalBigDecimal(num,decimalPlaces.toInt())
            }
        }

        fun getTotalBigDecimal(num: String?, decimalPlaces: Int): String {
            return if (num == null || num.isEmpty() || num.startsWith(".000") || "null" == num) {
                "0"
            } else {
                BigDecimal(num)
                        .setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP)
                        .stripTrailingZeros()
                        .toPlainString()
            }
        }

        fun getTotalBigDecimal(num: BigDecimal, decimalPlaces: Int): String {
            // compareTo ignores scale, so 0, 0.00 and -0.0 all return "0". equals would treat 0.00
            // and 0 as different.
            return if (num.compareTo(BigDecimal.ZERO) == 0) {
                "0"
            } else {
                num.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP)
                        .stripTrailingZeros()
                        .toPlainString()
            }
        }

        /** 扩展写法：import UIUtils.Companion.xxx 后以 item.fqty.getNumBigDecimal() 调用 */
        @JvmName("isNullExt")
        fun String?.isNull(): Boolean = UIUtils.isNull(this)

        @JvmName("getNumBigDecimalExt")
        fun String?.getNumBigDecimal(): String = UIUtils.getNumBigDecimal(this)

        @JvmName("getTotalBigDecimalExt")
        fun String?.getTotalBigDecimal(): String = UIUtils.getTotalBigDecimal(this)

        @JvmName("getTotalBigDecimalExt")
        fun String?.getTotalBigDecimal(decimalPlaces: Int): String = UIUtils.getTotalBigDecimal(this, decimalPlaces)

        /**
         * 按账套名称判断客户
         *
         * @param strFDB
         * @return
         */
        @JvmStatic
        fun isXingYiTeng(): Boolean {
            // The no-argument form reads strFDB from the stored login on every call. The answer
            // follows a new login or clearCache, and there is no cache to reset.
            return isXingYiTeng(userBean.strFDB)
        }

        @JvmStatic
        fun isXingYiTeng(strFDB: String?): Boolean {
            // isNull has already excluded null, so strFDB!! does not throw here. Each substring is
            // matched case-sensitively anywhere in the name, and any single match is enough.
            return if (isNull(strFDB)) {
                false
            } else strFDB!!.contains("兴意腾")
                    || strFDB.contains("服装行业")
        }

        fun isYuDaCheng(): Boolean {
            return isYuDaCheng(userBean.strFDB)
        }

        fun isYuDaCheng(strFDB: String?): Boolean {
            return if (isNull(strFDB)) {
                false
            } else strFDB!!.contains("宇达成")
        }

        fun isKangBo(): Boolean {
            return isKangBo(userBean.strFDB)
        }

        fun isKangBo(strFDB: String?): Boolean {
            // Matching is case-sensitive, so the two-letter lowercase marker does not match its
            // upper-case form, and it can match inside any longer word.
            return if (isNull(strFDB)) {
                false
            } else strFDB!!.contains("康博")
                    || strFDB.contains("博岩")
                    || strFDB.contains("鼎芯")
                    || strFDB.contains("gy")
        }

        fun isLuBing(): Boolean {
            return isLuBing(userBean.strFDB)
        }

        fun isLuBing(strFDB: String?): Boolean {
            return if (isNull(strFDB)) {
                false
            } else strFDB!!.contains("松明")
                    || strFDB.contains("鲁冰")
        }


        fun isNingXinT(): Boolean {
            return isNingXinT(userBean.strFDB)
        }

        fun isNingXinT(strFDB: String?): Boolean {
            return if (isNull(strFDB)) {
                false
            } else strFDB!!.contains("柠芯")
        }

        fun isShengZhengHong(): Boolean {
            return isShengZhengHong(userBean.strFDB)
        }

        fun isShengZhengHong(strFDB: String?): Boolean {
            return if (isNull(strFDB)) {
                false
            } else strFDB!!.contains("深正宏")
        }

        fun isXiYangDianZi(): Boolean {
            return isXiYangDianZi(userBean.strFDB)
        }

        fun isXiYangDianZi(strFDB: String?): Boolean {
            return if (isNull(strFDB)) {
                false
            } else strFDB!!.contains("锡杨")
        }

        fun isXinYongLi(): Boolean {
            return isXinYongLi(userBean.strFDB)
        }

        fun isXinYongLi(strFDB: String?): Boolean {
            return if (isNull(strFDB)) {
                false
            } else strFDB!!.contains("新永利")
        }

        fun isLeXingJia(): Boolean {
            return isLeXingJia(userBean.strFDB)
        }

        fun isLeXingJia(strFDB: String?): Boolean {
            return if (isNull(strFDB)) {
                false
            } else strFDB!!.contains("乐兴佳")
        }

        fun isYiMin(): Boolean {
            return isYiMin(userBean.strFDB)
        }

        fun isYiMin(strFDB: String?): Boolean {
            return if (isNull(strFDB)) {
                false
            } else strFDB!!.contains("义民")
        }

        fun isYiBangYu(): Boolean {
            return isYiBangYu(userBean.strFDB)
        }

        fun isYiBangYu(strFDB: String?): Boolean {
            return if (isNull(strFDB)) {
                false
            } else strFDB!!.contains("易邦裕光电")
        }

        @JvmStatic
        fun isBeiXiang(): Boolean {
            return isBeiXiang(userBean.strFDB)
        }

        @JvmStatic
        fun isBeiXiang(strFDB: String?): Boolean {
            return if (isNull(strFDB)) {
                false
            } else strFDB!!.contains("北湘")
        }

        fun isBingYang(): Boolean {
            return isBingYang(userBean.strFDB)
        }

        fun isBingYang(strFDB: String?): Boolean {
            return if (isNull(strFDB)) {
                false
            } else strFDB!!.contains("冰洋")
        }

        fun isLiLaiDianYuan(): Boolean {
            return isLiLaiDianYuan(userBean.strFDB)
        }

        fun isLiLaiDianYuan(strFDB: String?): Boolean {
            return if (isNull(strFDB)) {
                false
            } else strFDB!!.contains("力莱电源")
        }

        fun isLingXian365(): Boolean {
            return isLingXian365(userBean.strFDB)
        }

        fun isLingXian365(strFDB: String?): Boolean {
            return if (isNull(strFDB)) {
                false
            } else strFDB!!.contains("领鲜365")
        }

        /**
         * 是否是跳工序
         *
         * @param strFDB
         * @return
         */
        fun isJumpProcess(): Boolean {
            return isJumpProcess(userBean.strFDB)
        }

        fun isJumpProcess(strFDB: String?): Boolean {
            return if (isNull(strFDB)) {
                false
            } else strFDB!!.contains("跳工序")
        }

        /** 当前公司账号特殊处理简称 */
        @JvmStatic
        fun getCompanyShortName(): Int {
            // The account-set checks are tried in this fixed order, and the code of the first
            // match is returned, or -1 when none match. A name that satisfies both isBeiXiang and
            // isJumpProcess gives 5, because isBeiXiang is tested first. Each of the eighteen
            // checks decodes the stored login again.
            return if (isXingYiTeng()) {
                2
            } else if (isZhongTu()) {
                3
            } else if (isYiXinYing()) {
                4
            } else if (isBeiXiang()) {
                5
            } else if (isJumpProcess()) {
                8
            } else if (isLingXian365()) {
                9
            } else if (isBingYang()) {
                10
            } else if (isLiLaiDianYuan()) {
                11
            }else if (isShengBaiChuan()) {
                12
            } else if (isLuBing()) {
                15
            } else if (isYiMin()) {
                16
            } else if (isKangBo()) {
                17
            } else if (isXinYongLi()) {
                18
            } else if (isLeXingJia()) {
                19
            } else if (isNingXinT()) {
                20
            } else if (isXiYangDianZi()) {
                21
            } else if (isShengZhengHong()) {
                28
            } else if (isYuDaCheng()) {
                29
            }
            else -1
        }

        @JvmStatic
        fun getCompanyShortName(strfdb: String): Int {
            // Classifies the given name instead of the stored one, without decoding the login
            // record, and returns the first matching code in order.
            return if (isXingYiTeng(strfdb)) {
                2
            } else if (isZhongTu(strfdb)||isShengBaiChuan(strfdb)) {
                3
            } else if (isYiXinYing(strfdb)) {
                4
            } else if (isBeiXiang(strfdb)) {
                5
            } else if (isJumpProcess(strfdb)) {
                8
            } else if (isLingXian365(strfdb)) {
                9
            } else if (isBingYang(strfdb)) {
                10
            } else if (isLiLaiDianYuan(strfdb)) {
                11
            }else if (isShengBaiChuan(strfdb)) {
                12
            } else if (isLuBing(strfdb)) {
                15
            } else if (isYiMin(strfdb)) {
                16
            } else if (isKangBo(strfdb)) {
                17
            } else if (isXinYongLi(strfdb)) {
                18
            } else if (isLeXingJia(strfdb)) {
                19
            } else if (isNingXinT(strfdb)) {
                20
            } else if (isXiYangDianZi(strfdb)) {
                21
            } else if (isShengZhengHong(strfdb)) {
                28
            } else if (isYuDaCheng(strfdb)) {
                29
            } else -1
        }

        val companyShortName: Int
            /**
             * Recomputed on every access, so it always reflects the login record stored at that
             * moment.
             */
            @JvmName("companyShortName") get() = getCompanyShortName()

        /**
         * 是否是负责人
         *
         * @return
         */
        @JvmStatic
        fun isFuZeRen():Boolean {
            // Looks only at the stored fgroupname and matches either fixed substring anywhere in
            // it. A group name that isNull treats as empty gives false.
            val fgroupname = userBean.fgroupname
            return if (isNull(fgroupname)) {
                false
            } else {
                fgroupname!!.contains("负责") || fgroupname.contains("系统管理员组")// 负责或系统管理员都能处理
            }
        }

        /**
         * 仓管或管理员 系统管理员
         *
         * @return
         */
        fun isCurrentGX(nameGX: String?): Boolean {
            // Returns true when the stored group name contains nameGX or the fixed
            // system-administration text, so that group matches any nameGX. An empty nameGX or
            // group name gives false.
            if (isNull(nameGX)) {
                return false
            }
            val fgroupname = userBean.fgroupname
            return if (isNull(fgroupname)) {
                false
            } else fgroupname!!.contains(nameGX!!) || fgroupname.contains("系统管理")
        }

        fun isChengHongYe(): Boolean {
            return isChengHongYe(userBean.strFDB)
        }

        fun isChengHongYe(strFDB: String?): Boolean {
            return if (isNull(strFDB)) {
                false
            } else strFDB!!.contains("成鸿业")
        }



        @JvmStatic
        fun isZhongTu(): Boolean {
            return isZhongTu(userBean.strFDB)
        }

        @JvmStatic
        fun isZhongTu(strFDB: String?): Boolean {
            return if (isNull(strFDB)) {
                false
            } else strFDB!!.contains("中图")
        }

        fun isJuZhongYeJin(): Boolean {
            return isJuZhongYeJin(userBean.strFDB)
        }

        fun isJuZhongYeJin(strFDB: String?): Boolean {
            return if (isNull(strFDB)) {
                false
            } else strFDB!!.contains("聚众冶金")
        }

        @JvmStatic
        fun isShengBaiChuan(): Boolean {
            return isShengBaiChuan(userBean.strFDB)
        }

        @JvmStatic
        fun isShengBaiChuan(strFDB: String?): Boolean {
            return if (isNull(strFDB)) {
                false
            } else strFDB!!.contains("胜百川")
        }

        @JvmStatic
        fun isYiXinYing(): Boolean {
            return isYiXinYing(userBean.strFDB)
        }

        @JvmStatic
        fun isYiXinYing(strFDB: String?): Boolean {
            return if (isNull(strFDB)) {
                false
            } else strFDB!!.contains("义信盈")
        }

        @JvmStatic
        fun isJiaXinLuYang(): Boolean {
            return isJiaXinLuYang(userBean.strFDB)
        }

        fun isJiaXinLuYang(strFDB: String?): Boolean {
            return if (isNull(strFDB)) {
                false
            } else strFDB!!.contains("嘉信绿洋")
        }

        fun clickForbidDouble(): Boolean {
            val time = System.currentTimeMillis()
            // Passes only when at least 5000 ms have gone by since the previous call from any
            // caller. secondMillis is updated even when a call is rejected, so repeated tapping
            // keeps extending the wait. Calls at t, t+3000 and t+7000 give true, false, false,
            // since 7000 − 3000 is under 5000.
            val firstClick = time - secondMillis >= 5000
            if (!firstClick) {
                showToastDefault("点击过于频繁，请稍后")
            }
            secondMillis = time
            return firstClick
        }

        /**
         * 是否登录过
         *
         * @param
         * @return
         */
        fun isShowPrivacy(): Boolean {
                // Stays true until setFirstLogin stores a marker under IS_FIRST_LOGIN. The stored
                // text is never compared; only whether it counts as empty matters.
                val firstLogin = getStrValue("IS_FIRST_LOGIN")
                return isNull(firstLogin)
            }

        /**
         * 需要登录
         *
         * @param
         * @return
         */
        val isFirstLogin: Boolean
            @JvmName("isFirstLoginValue") get() {
                // True when the privacy marker is unset or the stored login lacks a user, server,
                // account-set number or account-set name. These are the same four fields userBean
                // checks, so an incomplete record always leads back to login.
                val isFirstLogin = isShowPrivacy()
                val bean = userBean
                return isFirstLogin || isNull(bean.strUser)
                        || isNull(bean.strServer)
                        || isNull(bean.strFDBNumber)
                        || isNull(bean.strFDB)
            }
        fun isFirstLogin(): Boolean = isFirstLogin

        fun setFirstLogin() {
            setValue("IS_FIRST_LOGIN", "FIRST_LOGIN")
        }

        @JvmStatic
        fun getAppRunningState(): Boolean {
            val context = context
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // From Android 5.0 on, getRunningTasks returns the caller's own tasks, so any entry
            // here is normally this app's. A task with a null base or top activity throws at !!.
            val appliList = am.getRunningTasks(Int.MAX_VALUE)
            for (amTask in appliList) {
                if (amTask.baseActivity!!.packageName == context.packageName) {
                    return true
                }
                if (amTask.topActivity!!.packageName == context.packageName) {
                    return true
                }
            }
            return false
        }

        fun getActivityRunningState(className: String): Boolean {
            if (TextUtils.isEmpty(className)) {
                return false
            }
            //创建ActivityManager
            val context = context
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            //通过ActivityManager获得
            val list = manager.getRunningTasks(1)
            // Only the frontmost task is fetched. className must be the fully qualified class
            // name, because it is compared with ComponentName.className using ==.
            if (list.isNotEmpty()) {
                val cpn = list[0].topActivity
                return className == cpn!!.className
            }
            return false
        }


        /**
         * 播放短声音
         * [rawId] R.raw.name
         */
        fun playShortSoundMedia(rawId: Int) {
            // Builds a one-stream pool on each call. Before API 21 the legacy constructor uses the
            // system stream instead of the music stream.
            val soundPool: SoundPool
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val builder = SoundPool.Builder()
                //传入音频数量
                builder.setMaxStreams(1)
                //AudioAttributes是一个封装音频各种属性的方法
                val attrBuilder = AudioAttributes.Builder()
                //设置音频流的合适的属性
                attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC)
                //加载一个AudioAttributes
                builder.setAudioAttributes(attrBuilder.build())
                soundPool = builder.build()
            } else {
                soundPool = SoundPool(1, AudioManager.STREAM_SYSTEM, 5)
            }
            // Releasing the previous call's pool stops any sound it is still playing and frees it
            // before the new pool takes its place.
            lastSoundPool?.release()
            lastSoundPool = soundPool
            soundPool.load(context, rawId, 1)//加载音频
            soundPool.setOnLoadCompleteListener { sound: SoundPool, sampleId: Int, status: Int ->
                //加载完成后播放
                sound.play(1, 1f, 1f, 0, 0, 1f)
            }
        }

        fun playLongSoundMedia(rawId: Int) {
            try {
                // Creates a new MediaPlayer for each call, and beepListener releases it after
                // playback ends. prepare() runs synchronously on the calling thread, so the file
                // is ready before start().
                val mMediaPlayer = MediaPlayer()
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
                mMediaPlayer.setOnCompletionListener(beepListener)
                val file = context.resources.openRawResourceFd(rawId)
                mMediaPlayer.setDataSource(file.fileDescriptor, file.startOffset, file.length)
                // setDataSource no longer needs the descriptor once it has returned, so the
                // descriptor is closed right away.
                file.close()
                mMediaPlayer.setVolume(0.5f, 0.5f)
                mMediaPlayer.prepare()
                mMediaPlayer.start()
            } catch (e: java.lang.Exception) {
                // On any failure the stack trace is printed and nothing plays.
                e.printStackTrace()
            }
        }

        /**
         * 跳转到应用详情设置界面
         *
         * @param activity
         */
        private fun getAppDetailSettingIntent(activity: Activity): Intent {
            // The data Uri has the "package" scheme and this app's package name, which selects
            // this app's page in the system app-details settings.
            val localIntent = Intent()
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            localIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            localIntent.data = Uri.fromParts("package", activity.packageName, null)
            return localIntent
        }

        /**
         * 华为机型跳转到授权管理界面
         *
         * @param activity
         */
        fun Huawei(activity: Activity) {
            // Opens a vendor permission screen through an explicit component. If the start throws,
            // openAppDetailSetting opens the standard app-details page instead. A successful start
            // clears isAppSettingOpen, and the result arrives under PERMISSION_SETTING_FOR_RESULT.
            try {
                val localIntent = Intent()
                localIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                localIntent.putExtra("packageName", "com.MibeNex.app")
                localIntent.component = ComponentName("com.huawei.systemmanager",
                        "com.huawei.permissionmanager.ui.MainActivity")
                activity.startActivityForResult(localIntent, PERMISSION_SETTING_FOR_RESULT)
                isAppSettingOpen = false
            } catch (e: Exception) {
                openAppDetailSetting(activity)
            }
        }

        /**
         * 魅族机型跳转到授权管理界面
         *
         * @param activity
         */
        fun Meizu(activity: Activity) {
            try {
                // Uses an implicit vendor action with plain startActivity, so no result comes
                // back. Any failure falls back to the app-details page.
                val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.putExtra("packageName", "com.MibeNex.app")
                activity.startActivity(intent)
                isAppSettingOpen = false
            } catch (e: Exception) {
                openAppDetailSetting(activity)
            }
        }

        /***
         * 小米机型跳转到授权管理界面
         *
         * @param activity
         */
        fun Xiaomi(activity: Activity) {
            // Tries two activity class names in turn, both started for a result, and falls back to
            // the app-details page only when both fail.
            try {
                val localIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
                localIntent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity")
                localIntent.putExtra("extra_pkgname", activity.packageName)
                activity.startActivityForResult(localIntent, PERMISSION_SETTING_FOR_RESULT)
                isAppSettingOpen = false
            } catch (e: Exception) {
                try {
                    val localIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
                    localIntent.setClassName("com.miui.securitycenter",
                            "com.miui.permcenter.permissions.AppPermissionsEditorActivity")
                    localIntent.putExtra("extra_pkgname", activity.packageName)
                    activity.startActivityForResult(localIntent, PERMISSION_SETTING_FOR_RESULT)
                    isAppSettingOpen = false
                } catch (e1: Exception) {
                    openAppDetailSetting(activity)
                }
            }
        }

        /**
         * 索尼机型跳转到授权管理界面
         *
         * @param activity
         */
        fun Sony(activity: Activity) {
            // Started with plain startActivity, so no result comes back. A missing component falls
            // back to the app-details page.
            try {
                val localIntent = Intent()
                localIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                localIntent.putExtra("packageName", "com.MibeNex.app")
                localIntent.component = ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity")
                activity.startActivity(localIntent)
                isAppSettingOpen = false
            } catch (e: Exception) {
                openAppDetailSetting(activity)
            }
        }

        /**
         * OPPO机型跳转到授权管理界面
         *
         * @param activity
         */
        fun OPPO(activity: Activity) {
            // Explicit vendor component, started without a result. Failure falls back to the
            // app-details page.
            try {
                val localIntent = Intent()
                localIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                localIntent.putExtra("packageName", "com.MibeNex.app")
                localIntent.component = ComponentName("com.color.safecenter",
                        "com.color.safecenter.permission.PermissionManagerActivity")
                activity.startActivity(localIntent)
                isAppSettingOpen = false
            } catch (e: Exception) {
                openAppDetailSetting(activity)
            }
        }

        /**
         * LG机型跳转到授权管理界面
         *
         * @param activity
         */
        fun LG(activity: Activity) {
            // Targets an activity inside the platform Settings package. The nested class name
            // needs the escaped $.
            try {
                val localIntent = Intent("android.intent.action.MAIN")
                localIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                localIntent.putExtra("packageName", "com.MibeNex.app")
                localIntent.component = ComponentName("com.android.settings",
                        "com.android.settings.Settings\$AccessLockSummaryActivity")
                activity.startActivity(localIntent)
                isAppSettingOpen = false
            } catch (e: Exception) {
                openAppDetailSetting(activity)
            }
        }

        /**
         * 乐视机型跳转到授权管理界面
         *
         * @param activity
         */
        fun Letv(activity: Activity) {
            // Explicit vendor component, started without a result. Failure falls back to the
            // app-details page.
            try {
                val localIntent = Intent()
                localIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                localIntent.putExtra("packageName", "com.MibeNex.app")
                localIntent.component = ComponentName("com.letv.android.letvsafe",
                        "com.letv.android.letvsafe.PermissionAndApps")
                activity.startActivity(localIntent)
                isAppSettingOpen = false
            } catch (e: Exception) {
                openAppDetailSetting(activity)
            }
        }

        /**
         * 360机型跳转到授权管理界面
         *
         * @param activity
         */
        fun _360(activity: Activity) {
            // Unlike the other vendor helpers, a successful start here leaves isAppSettingOpen
            // unchanged.
            try {
                val localIntent = Intent("android.intent.action.MAIN")
                localIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                localIntent.putExtra("packageName", "com.MibeNex.app")
                localIntent.component = ComponentName("com.qihoo360.mobilesafe",
                        "com.qihoo360.mobilesafe.ui.index.AppEnterActivity")
                activity.startActivity(localIntent)
            } catch (e: Exception) {
                openAppDetailSetting(activity)
            }
        }

        /**
         * 其他机型跳转到授权管理界面
         *
         * @param activity
         */
        fun SystemConfig(activity: Activity) {
            // Opens the general settings screen. There is no try and no fallback, so
            // ActivityNotFoundException reaches the caller, and isAppSettingOpen is not touched.
            val localIntent = Intent("android.settings.SETTINGS")
            activity.startActivity(localIntent)
        }


        /**
         * 跳转应用详情设置
         *
         * @param activity
         */
        fun openAppDetailSetting(activity: Activity) {
            // This is also the fallback for every vendor helper. The flag is set after the start
            // call, so it becomes true only when the start did not throw.
            activity.startActivityForResult(getAppDetailSettingIntent(activity), PERMISSION_SETTING_FOR_RESULT)
            isAppSettingOpen = true
        }

        /**
         * 重新启动App
         *
         * @param activity
         */
        fun reStartAPP(activity: Activity) {
            // Starts the launcher activity with CLEAR_TOP and no animation, then kills this
            // process at once. No code after the call runs, and in-memory state, including the
            // companion fields here, is lost. Nothing happens when the package has no launch
            // intent.
            val localIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            if (localIntent != null) {
                localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                activity.startActivity(localIntent)
                activity.overridePendingTransition(0, 0) // 取消切换动画
                Process.killProcess(Process.myPid()) // 结束当前进程
            }
        }

        /**
         * 昼夜模式设置
         * @param nightMode 新的模式
         * @param activity Activity
         */
        fun initNightMode(nightMode: Int, activity: Activity?) {
            // The value is stored before the mode is mapped, so unknown values are saved even
            // though they leave the mode unchanged. Only 2, 3 and 5 switch the mode: follow
            // system, always light and always dark. Recreating the given Activity applies the
            // change to it at once.
            setValue("KEY_DAY_NIGHT_MODEL", nightMode)
            when (nightMode) {
                2 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                3 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                5 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                else -> {
                }
            }
            activity?.recreate()
        }



        /**
         * 复制文本
         *
         * @param text  文本
         */
        fun copyText(text: String?) {
            copyText(text,"")
        }

        /**
         * 复制文本
         *
         * @param text  文本
         * @param warningInfo  警告话语
         */
        fun copyText(text: String?, warningInfo: String?) {
            // Text that isNull treats as empty is ignored, and no toast is shown. The toast shows
            // warningInfo unless it counts as empty. The one-argument form passes "", so it always
            // shows the default text.
            if (isNull(text)) return
            //获取剪贴板管理器
            val myClip = ClipData.newPlainText("simple text", text)
            val myClipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            myClipboard.setPrimaryClip(myClip)
            showToastDefault(if (isNull(warningInfo)) "已复制到剪切板" else warningInfo)
        }

        /**
         * base64编码
         * @param str
         * @return
         */
        fun encodeToString( str:String):String {
            // Kotlin's toByteArray encodes the text as UTF-8.
            return encodeToString(str.toByteArray())
        }

        /**
         * base64编码
         * @param strArray
         * @return
         */
        fun encodeToString( strArray : ByteArray):String {
            // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so three input
            // bytes give four characters plus "\n".
            return Base64.encodeToString(strArray, Base64.DEFAULT)
        }

        /**
         * base64解码
         * @param str
         * @return
         */
        fun decodeToString(str: String):String {
            // The decoded bytes are read as UTF-8. Base64.decode throws IllegalArgumentException
            // on malformed input, and it skips the line breaks that DEFAULT encoding adds.
            return String(decodeToStringArray(str))
        }

        /**
         * base64解码
         * @param str
         * @return
         */
        fun decodeToStringArray(str: String):ByteArray {
            return Base64.decode(str, Base64.DEFAULT)
        }

        /**
         * AES 加密与解密
         * */
        fun encryptData(content: String?): String {
            // Input that isNull treats as empty and any encryption failure both give "", so
            // callers cannot tell a failure from empty input. The output is line-wrapped Base64,
            // which decryptData accepts.
            if (isNull(content)) {
                return ""
            }
            try {
                return encodeToString(encrypt(content!!.toByteArray()))
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return ""
        }

        fun decryptData(content: String?): String {
            if (isNull(content)) {
                return ""
            }
            try {
                // Reverses encryptData: Base64-decode, decrypt, then read the bytes as UTF-8.
                // Corrupted text or bad padding both end in "".
                return String(decrypt(decodeToStringArray(content!!)))
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return ""
        }

        @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, BadPaddingException::class,
                IllegalBlockSizeException::class, NoSuchPaddingException::class)
        fun decrypt(encrypted: ByteArray?): ByteArray {
            // AES in ECB mode with PKCS5 padding, keyed by the bytes of the same fixed string as
            // encrypt, with a new Cipher on each call. AES accepts only 16-, 24- or 32-byte keys;
            // any other length makes init throw InvalidKeyException.
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            val aesKey = SecretKeySpec("YOUR_AES_KEY_16B".toByteArray(), "AES")
            cipher.init(Cipher.DECRYPT_MODE, aesKey)
            return cipher.doFinal(encrypted)
        }

        @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, BadPaddingException::class,
                IllegalBlockSizeException::class, NoSuchPaddingException::class)
        fun encrypt(clear: ByteArray?): ByteArray {
            val skeySpec:Key = SecretKeySpec("YOUR_AES_KEY_16B".toByteArray(), "AES")
            // PKCS5 padding always adds at least one byte, up to the 16-byte block size, so 5
            // bytes encrypt to 16 and exactly 16 bytes encrypt to 32.
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec)
            return cipher.doFinal(clear)
        }

        /**
         * Compile the ReGex.
         */
        fun isEmail(email: String?): Boolean {
            if (isNull(email)) {
                return false
            }
            // The local part is letters, digits, underscore, hyphen and dot, followed by "@". Next
            // comes either one or more labels each ending in a dot, or "[" plus three dot-ended
            // groups of up to three digits. The text then ends with 2–4 letters or 1–3 digits and
            // an optional "]". Input that isNull treats as empty gives false.
            return Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$").matcher(email)
                    .matches()
        }
    }
}
