/*
 * Builds a title-less progress dialog in code through the nested Builder. setCancelable only
 * records the back-key choice, and create assembles the view tree, installs it and applies the
 * cancel settings. Each create call returns a new dialog that is not yet shown.
 */
package com.MibeNex.app.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 加载中对话框：深色圆角框内一个转圈进度条和“加载中...”
 */
class LoadingDialog(context: Context) : Dialog(context) {

    class Builder(private val context: Context) {
        private var cancelable = true

        /**
         * 返回键能否关闭对话框（点外部不关闭）
         */
        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun create(): LoadingDialog {
            val dialog = LoadingDialog(context)
            // requestWindowFeature has to run before setContentView, because requesting a feature
            // after content is added throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val padding = UIUtils.dip2px(16)
            val root = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setPadding(padding, padding, padding, padding)
                background = GradientDrawable().apply {
                    setColor(Color.parseColor("#99000000"))
                    cornerRadius = UIUtils.dip2px(8).toFloat()
                }
            }
            root.addView(ProgressBar(context))
            root.addView(TextView(context).apply {
                text = "加载中..."
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
            })
            dialog.setContentView(root)
            // The window's own background is made transparent, so the rounded drawable on root is
            // the only visible frame.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCancelable(cancelable)
            // Touches outside stay disabled whatever cancelable is, so only the back key can
            // dismiss the dialog.
            dialog.setCanceledOnTouchOutside(false)
            return dialog
        }
    }
}
