/*
 * Displays one full-size image inside ImageViewPagerActivity. initView reads the URL from the
 * IMAGEURL argument, initDate loads it into the TouchImageView through GlideUtils, and a tap on
 * the image calls the host's changeUrlView.
 */
package com.MibeNex.app.ui.fragment

import android.content.Context
import android.view.View
import com.MibeNex.app.R
import com.MibeNex.app.base.LazyLoadFragment
import com.MibeNex.app.ui.activity.ImageViewPagerActivity
import com.MibeNex.app.utils.GlideUtils
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.view.TouchImageView
import java.util.Objects

class BigImageFragment : LazyLoadFragment() {
    private var mActivity: ImageViewPagerActivity? = null
    private var mContext: Context? = null

    private var imageUrl: String = ""

    override fun injectPresenter() {
        mContext = getContext()
        // Throws NullPointerException when the fragment is not attached and ClassCastException
        // when the host is any other activity, so this fragment works only inside
        // ImageViewPagerActivity.
        mActivity = Objects.requireNonNull(
            getContext(),
            "null cannot be cast to non-null type com.MibeNex.app.ui.activity.ImageViewPagerActivity"
        ) as ImageViewPagerActivity
    }


    override fun initView() {
        val s = arguments?.getString("IMAGEURL")
        if (!UIUtils.isNull(s)) imageUrl = s!!
    }

    override fun initDate() {
        glideImg(this.imageUrl)
    }

    override fun fetchData() {
    }

    override fun initListener() {
        requireView().findViewById<TouchImageView>(R.id.iv_bigimage_p331)
            .setOnClickListener(View.OnClickListener {
                mActivity?.changeUrlView()
            })
    }

    /**
     * Public, so it can be called again with another URL. It needs the view to exist, since
     * requireView throws otherwise, and it does nothing while mContext is null.
     */
    fun glideImg(imageurl: String?) {
        KLog.e(javaClass, "exception", "---bigimage---" + imageurl)
        if (mContext != null) {
            if (!UIUtils.isNull(imageurl)) {
                val taoImg = requireView().findViewById<TouchImageView>(R.id.iv_bigimage_p331)
                GlideUtils.load(mContext!!, imageurl!!, taoImg)
            }
        }
    }

    override fun attachLayoutId(): Int {
        return R.layout.fragment_big_image
    }
}
