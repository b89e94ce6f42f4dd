/*
 * Lets the user pick a text size on a FontSizeView slider and previews it on seven sample labels.
 * The slider position, the size in sp and the stored scale factor convert into each other through
 * fontMap. On back press, a changed scale is saved and the app restarts at LoginActivity.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.MibeNex.app.R
import com.MibeNex.app.base.AppManager
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.view.FontSizeView

class FontSizeActivity : BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_size)
        initView()
        initData()
        initListener()
    }

    /**
     * Keys are scale factors and values are sizes in sp, from 12 to 26 in steps of 2, matching
     * positions 0 to 7. 0.0 maps to 14, the same size as 1.0.
     */
    private val fontMap :HashMap<Double,Int> = hashMapOf(
        0.875 to 12,
        1.0 to 14,
        1.125 to 16,
        1.250 to 18,
        1.5 to 20,
        1.625 to 22,
        1.75 to 24,
        1.875 to 26,
        0.0 to 14)
    private var fontScale = 0.0
        /**
         * Scale read at start. The back button compares against it to decide whether to save and
         * restart.
         */
        private var oldFontScale = 0.0
    private var fontSize = 0
    private var fontPosition = 0

    private fun initData(){
        fontScale = UIUtils.getFloatValue("TEXT_SIZE_FONT_SCALE").toDouble()
            oldFontScale = fontScale
         // Throws if the stored scale is not a key of fontMap. Example: 1.125 gives 16, and (16 -
         // 12) / 2 gives position 2.
         fontSize = fontMap[fontScale]!!
          fontPosition = (fontSize - 12)/2
        KLog.e(javaClass,"exception",fontScale,fontSize,fontPosition)
        findViewById<FontSizeView>(R.id.fontsize).setDefaultPosition(fontPosition)
        changeTextSize(fontPosition)
    }

    private fun initListener(){
        findViewById<ImageView>(R.id.iv_p215_back).setOnClickListener {
            KLog.e(javaClass,"exception",fontScale,fontSize,fontPosition)
            // If the scale is unchanged, the screen just closes. Otherwise the new scale is saved,
            // every activity AppManager tracks is finished, and the app starts over at
            // LoginActivity.
            if(oldFontScale==fontScale){
                finish()
            }else{
                UIUtils.setValue("TEXT_SIZE_FONT_SCALE", fontScale.toFloat())
                AppManager.getAppManager()?.finishAllActivity()
                baseStartActivity(Intent(this,LoginActivity::class.java))
            }
        }
        findViewById<FontSizeView>(R.id.fontsize).setChangeCallbackListener(object : FontSizeView.OnChangeCallbackListener {
            override fun onChangeListener(position: Int) {
                changeTextSize(position)
            }
        })
    }

    private fun changeTextSize(position: Int){
        // Reverses the position formula: position 3 gives 18, found under key 1.25. Size 14 has
        // two keys, and whichever the HashMap yields first is taken. A size with no key leaves
        // fontScale unchanged.
        fontSize = position * 2 + 12
        for(key in fontMap.keys){
            if (fontSize == fontMap[key]){
                fontScale = key
                break
            }
        }
        KLog.e(javaClass,"exception",fontScale,fontSize,fontPosition,position)
        findViewById<TextView>(R.id.font_01).setTextSize(fontSize.toFloat())
        findViewById<TextView>(R.id.font_02).setTextSize(fontSize.toFloat())
        findViewById<TextView>(R.id.font_03).setTextSize(fontSize.toFloat())
        findViewById<TextView>(R.id.font_04).setTextSize(fontSize.toFloat())
        findViewById<TextView>(R.id.font_05).setTextSize(fontSize.toFloat())
        findViewById<TextView>(R.id.font_06).setTextSize(fontSize.toFloat())
        findViewById<TextView>(R.id.font_07).setTextSize(fontSize.toFloat())
    }

    private fun initView(){}
}
