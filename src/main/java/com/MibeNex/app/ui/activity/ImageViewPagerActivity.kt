/*
 * Shows a swipeable gallery of full-size images and lets the user reload the visible image from a
 * different host. The launching intent supplies a list of image URLs and an optional start index.
 * Each URL gets one BigImageFragment at the same index, and the pager adapter hands each fragment
 * its URL. A full-screen popup collects a new host and writes it into the header label.
 * changeUrlAction then reads that label back and points the current fragment at the rebuilt URL.
 */
package com.MibeNex.app.ui.activity

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.ui.fragment.BigImageFragment
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import kotlinx.android.synthetic.main.activity_image_viewpager_layout.*

class ImageViewPagerActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    // Kept parallel to imgUrls: the fragment at index i shows imgUrls[i], so both lists must stay
    // the same length.
    private val mFragments = ArrayList<BigImageFragment>()
    private var imgUrls = ArrayList<String>()
    // Set by onPageSelected and used to index both lists when the host changes; it is 0 until a
    // page is selected.
    private var currentPosition = 0

    private var popupWindow: PopupWindow? = null
    private var inflate: View? = null
    private var llPopRoot: LinearLayout? = null
    private var tvPopOK: TextView? = null
    private var etPopUrl: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_viewpager_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        imgUrls.clear()
        mFragments.clear()

        val intExtra = intent.getIntExtra(POSITION, -1)
        // The IMG_URLS extra must be present, because casting a missing extra to a non-null list
        // throws.
        val urls = intent.getStringArrayListExtra(IMG_URLS) as ArrayList<String>
        if (urls.isNotEmpty()) imgUrls.addAll(urls)
        for (url in imgUrls) {
            mFragments.add(BigImageFragment())
        }

        viewpager_p332.adapter = MyPagerAdapter(supportFragmentManager)
        viewpager_p332.addOnPageChangeListener(this)
        if (-1 != intExtra) viewpager_p332.currentItem = intExtra

        // The popup view is inflated once here and reused by every showPop call.
        inflate = View.inflate(this, R.layout.pop_change_url_input_layout, null)
        llPopRoot = inflate?.findViewById(R.id.ll_root_p333)
        tvPopOK = inflate?.findViewById(R.id.tv_ok_p333)
        etPopUrl = inflate?.findViewById(R.id.et_url_p333)
    }

    private fun initData() {
        val commonURL = UIUtils.getHttpUrl("")
        setCommonURL(commonURL)
    }

    private fun initListener() {
        iv_back_p332.setOnClickListener { finishActivity() }
        tv_url_p332.setOnClickListener { showPop() }
        llPopRoot?.setOnClickListener { hintPop() }
        tvPopOK?.setOnClickListener { checkUrl() }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageSelected(position: Int) {
        KLog.e(ImageViewPagerActivity::class.java, "exception", "---onPageSelected---$position")
        currentPosition = position
    }

    fun changeUrlView() {
        fl_url_p332.visibility = if (View.GONE == fl_url_p332.visibility) {
            View.VISIBLE
        } else View.GONE
    }

    private fun checkUrl() {
        val nUrl = etPopUrl?.text.toString().trim()

        if (UIUtils.isNull(nUrl)) {
            UIUtils.showToastDefault("请输入网路地址")
            return
        }

        // The label is updated before changeUrlAction runs because that method reads the host back
        // from the label, not from the input field.
        hintPop()
        setCommonURL(nUrl)
        changeUrlAction()
    }

    private fun setCommonURL(inputUrl: String) {
        tv_url_p332.text = String.format("当前网址：%s", inputUrl)
    }

    // Reloads the current image from the shown host, keeping only its file name
    private fun changeUrlAction() {

        val nUrl = tv_url_p332.text.toString().trim().removePrefix("当前网址：")

        if (UIUtils.isNull(nUrl)) return

        val imgUrl = imgUrls[currentPosition]
        val split = imgUrl.split("/")
        // A single element means the URL has no slash, so there is no file name to keep.
        if (1 >= split.size) {
            UIUtils.showToastDefault("图片路径异常")
            return
        }
        val currentRes = split[split.size - 1]
        var iUrl = "http://$nUrl/uploads/$currentRes"
        KLog.e(ImageViewPagerActivity::class.java, "exception", "---$iUrl---")

        mFragments[currentPosition].glideImg(iUrl)
    }

    private fun finishActivity() {
        finish()
    }

    private fun showPop() {
        // The popup is created lazily on first use and then kept.
        if (null == popupWindow) {
            popupWindow = PopupWindow(inflate, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }
        if (null != popupWindow && !popupWindow!!.isShowing) {
            popupWindow!!.isFocusable = true
            popupWindow!!.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            popupWindow!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            popupWindow!!.showAtLocation(viewpager_p332, Gravity.CENTER, 0, 0)
        }
    }

    private fun hintPop() {
        // The soft keyboard is hidden even when the popup is already closed.
        UIUtils.hideInput(viewpager_p332)
        if (null != popupWindow && popupWindow!!.isShowing) popupWindow!!.dismiss()
    }

    inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * FragmentPagerAdapter calls this only when it holds no fragment for the position, and the
         * pre-built fragment at the same index receives its URL as an argument.
         */
        override fun getItem(position: Int): Fragment {
            val bundle = Bundle()
            bundle.putString("IMAGEURL", imgUrls[position])
            val bigImageFragment = mFragments[position]
            bigImageFragment.arguments = bundle
            return bigImageFragment
        }

        /**
         * The count comes from mFragments, which matches imgUrls because initView builds one
         * fragment per URL.
         */
        override fun getCount(): Int {
            return mFragments.size
        }
    }

    companion object {
        const val IMG_URLS = "imgUrls"
        const val POSITION = "position"
    }
}
