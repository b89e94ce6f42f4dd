/*
 * A base fragment that fixes when subclass hooks run: injectPresenter in onCreate, the layout from
 * attachLayoutId inflated in onCreateView, then initView, initDate and initListener in that order
 * once the view exists. It also wraps activity starts with null checks and stores per-index header
 * visibility flags through UIUtils.
 */
package com.MibeNex.app.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.MibeNex.app.utils.UIUtils

abstract class BaseFragment : Fragment() {

    public abstract fun injectPresenter()
    public abstract fun attachLayoutId(): Int

    /**
     * 初始化view
     */
    abstract fun initView()

    /**
     * 数据设置
     */
    abstract fun initDate()

    /**
     * 事件设置
     */
    abstract fun initListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        injectPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false inflates without attaching, because the fragment manager adds the returned
        // view to the container itself.
        return inflater.inflate(attachLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs first so initDate and initListener can use the views it sets up.
        initView()
        initDate()
        initListener()
    }

    fun baseStartActivity(mContext:Context? , intent: Intent?){
        if(intent == null)return
        // A null context quietly skips the start, just as a null intent does.
        mContext?.startActivity(intent)
    }

    fun baseStartActivityForResult(intent:Intent? , requestCode:Int){
        if(intent == null)return
        this.startActivityForResult(intent,requestCode)
    }


    fun setHeadVisibility(index: Int , isVisibility :Boolean){
        // Index 2, for example, maps to KEY_HEAD_VISIBILITY_PROCESS; getHeadVisibility repeats
        // this table, so both must change together to keep reads and writes on the same key.
        val key = when(index){
            0->"KEY_HEAD_VISIBILITY_ORDER"
            1->"KEY_HEAD_VISIBILITY_WAREHOUSE"
            2->"KEY_HEAD_VISIBILITY_PROCESS"
            3->"KEY_HEAD_VISIBILITY_REPORT"
            4->"KEY_HEAD_VISIBILITY_BASICS"
            5->"KEY_HEAD_VISIBILITY_EXTEND"
            else->""
        }
        UIUtils.setValue(key,isVisibility)
    }

    fun getHeadVisibility(index: Int):Boolean{
        val key = when(index){
            0->"KEY_HEAD_VISIBILITY_ORDER"
            1->"KEY_HEAD_VISIBILITY_WAREHOUSE"
            2->"KEY_HEAD_VISIBILITY_PROCESS"
            3->"KEY_HEAD_VISIBILITY_REPORT"
            4->"KEY_HEAD_VISIBILITY_BASICS"
            5->"KEY_HEAD_VISIBILITY_EXTEND"
            else->""
        }
        return UIUtils.getBooValue(key)
    }
    override fun onDestroy() {
        super.onDestroy()

    }
}
