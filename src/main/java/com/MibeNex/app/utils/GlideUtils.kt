/*
 * Adapts Glide to the photo picker's ImageEngine interface and also offers static helpers that
 * load URLs, files, resource ids and bitmaps into ImageViews with placeholders, round corners or
 * circle crops. The picker gets the engine from createGlideEngine, which lazily builds one shared
 * instance; the private constructor blocks other creation. Each static helper first asks
 * alivedContext whether the context can still host a Glide request and returns without loading if
 * not. The picker's list loaders decode to a Bitmap and then show it in either the plain ImageView
 * or the subsampling long-image view, hiding the other one.
 */
package com.MibeNex.app.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.fragment.app.FragmentActivity
import com.MibeNex.app.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.ImageViewTarget
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.ImageViewState
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView
import java.io.ByteArrayOutputStream
import java.io.File

class GlideUtils private constructor() : ImageEngine {

    /**
     * 加载图片
     */
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context)
            .load(url)
            .into(imageView)
    }

    /**
     * 加载图片列表图片
     */
    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView,
        callback: OnImageCompleteCallback
    ) {
        // Same long-image routing as the four-argument variant, but it also drives the caller's
        // loading indicator through the callback's show and hide hooks.
        Glide.with(context)
            .asBitmap()
            .load(url)
            .into(object : ImageViewTarget<Bitmap?>(imageView) {
                // super keeps ImageViewTarget's placeholder handling before the loading indicator
                // is shown.
                override fun onLoadStarted(placeholder: Drawable?) {
                    super.onLoadStarted(placeholder)
                    callback.onShowLoading()
                }

                // On failure only the indicator is hidden; neither view's visibility is changed,
                // so both keep their earlier state.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    callback.onHideLoading()
                }

                // Replacing setResource means the target no longer draws the bitmap itself; this
                // code picks which of the two views shows it. A null resource hides the indicator
                // and changes nothing else.
                override fun setResource(resource: Bitmap?) {
                    callback.onHideLoading()
                    resource?.let {
                        val eqLongImage =
                            MediaUtils.isLongImg(it.width, it.height)
                        // 判断是否是长图
                        longImageView.visibility = if (eqLongImage) View.VISIBLE else View.GONE
                        // Exactly one of the two views ends up visible, so a recycled pair never
                        // shows an old image behind the new one.
                        imageView.visibility =
                            if (eqLongImage) View.GONE else View.VISIBLE
                        if (eqLongImage) {
                            longImageView.setQuickScaleEnabled(true)
                            longImageView.setZoomEnabled(true)
                            longImageView.setPanEnabled(true)
                            longImageView.setDoubleTapZoomDuration(100)
                            longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
                            longImageView.setDoubleTapZoomDpi(
                                SubsamplingScaleImageView.ZOOM_FOCUS_CENTER
                            )
                            // The long view gets the decoded bitmap directly, with an initial
                            // state whose center is the point (0, 0).
                            longImageView.setImage(
                                ImageSource.bitmap(it),
                                ImageViewState(0F, PointF(0F, 0F), 0)
                            )
                        } else {
                            imageView.setImageBitmap(resource)
                        }
                    }
                }
            })
    }

    /**
     * 加载图片列表图片
     */
    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView
    ) {
        // Routes the decoded bitmap to the long-image view or the plain view by its width and
        // height; no loading callbacks are fired here.
        Glide.with(context)
            .asBitmap()
            .load(url)
            .into(object : ImageViewTarget<Bitmap?>(imageView) {

                // When the resource is null, neither view is touched and both keep their earlier
                // visibility and content.
                override fun setResource(resource: Bitmap?) {
                    resource?.let {
                        val eqLongImage =
                            MediaUtils.isLongImg(it.width, it.height)
                        // 判断是否是长图
                        longImageView.visibility = if (eqLongImage) View.VISIBLE else View.GONE
                        imageView.visibility =
                            if (eqLongImage) View.GONE else View.VISIBLE
                        if (eqLongImage) {
                            longImageView.setQuickScaleEnabled(true)
                            longImageView.setZoomEnabled(true)
                            longImageView.setPanEnabled(true)
                            longImageView.setDoubleTapZoomDuration(100)
                            longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
                            longImageView.setDoubleTapZoomDpi(
                                SubsamplingScaleImageView.ZOOM_FOCUS_CENTER
                            )
                            longImageView.setImage(
                                ImageSource.bitmap(it),
                                ImageViewState(0F, PointF(0F, 0F), 0)
                            )
                        } else {
                            imageView.setImageBitmap(resource)
                        }
                    }
                }
            })
    }

    /**
     * 加载相册目录
     */
    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // Folder cover thumbnail: the 180 by 180 override scaled by sizeMultiplier 0.5 makes Glide
        // load at 90 by 90 pixels, center-cropped, with the picker placeholder shown meanwhile.
        val options = RequestOptions()
            .override(180, 180)
            .centerCrop()
            .sizeMultiplier(0.5f)
            .placeholder(R.drawable.picture_image_placeholder)

        Glide.with(context)
            .asBitmap()
            .load(url)
            .apply(options)
            .into(object : BitmapImageViewTarget(imageView) {
                // The bitmap is wrapped in a RoundedBitmapDrawable instead of being set directly,
                // so the cover gets rounded corners.
                override fun setResource(resource: Bitmap?) {
                    val circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(
                            context.resources,
                            resource
                        )
                    // cornerRadius is in pixels, so the rounding does not scale with screen
                    // density.
                    circularBitmapDrawable.cornerRadius = 8f
                    imageView.setImageDrawable(circularBitmapDrawable)
                }
            })
    }

    /**
     * 加载GIF
     */
    override fun loadAsGifImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context)
            .asGif()
            .load(url)
            .into(imageView)
    }

    /**
     * 加载图片九宫格图
     */
    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        // Grid cells load at a fixed 200 by 200 pixels, center-cropped, with the picker
        // placeholder until the image arrives.
        val options = RequestOptions()
            .override(200, 200)
            .centerCrop()
            .placeholder(R.drawable.picture_image_placeholder)
        Glide.with(context)
            .load(url)
            .apply(options)
            .into(imageView)
    }

    companion object {
        /**
         * 输入普通的图片链接，加载图片
         */
        @JvmStatic
        fun load(context: Context, url: String, iv: ImageView) {
            // When the context is not alive or UIUtils.isNull rejects the URL, nothing is loaded
            // and iv keeps its current content.
            if (!alivedContext(context) || UIUtils.isNull(url)
            ) {
                return
            }
            // Glide shows placeholder while loading, fallback when the model is null and error
            // when the load fails.
            val options =
                RequestOptions()
                    .placeholder(R.mipmap.ic_default)
                    .fallback(R.mipmap.umeng_socialize_delete)
                    .error(R.mipmap.umeng_socialize_delete)
            Glide.with(context!!).load(url).apply(options).into(iv)
        }

        /**
         * 输入图片文件，加载图片
         */
        fun load(context: Context, file: File, iv: ImageView) {
            // A missing file returns early, so iv is left as it was rather than showing the error
            // image.
            if (!alivedContext(context) || !file.exists()) {
                return
            }
            val options =
                RequestOptions()
                    .placeholder(R.mipmap.ic_default)
                    .fallback(R.mipmap.umeng_socialize_delete)
                    .error(R.mipmap.umeng_socialize_delete)
            Glide.with(context!!).load(file).apply(options).into(iv)
        }

        /**
         * 输入连接不加载默认图片
         */
        fun load(context: Context, url: String, iv: ImageView, noPlaceHolder: String) {
            if (!alivedContext(context)) {
                return
            }
            // No options are applied here, so no placeholder, fallback or error image is set;
            // noPlaceHolder only serves to pick this overload.
            Glide.with(context).load(url).into(iv)
        }

        /**
         * 加载常用的预览图片，输入url链接
         */
        fun load(context: Context, url: String, iv: ImageView, defaultResId: Int) {
            if (!alivedContext(context)) {
                return
            }
            // The caller's resource id is only the placeholder; no error or fallback image is
            // configured.
            val options = RequestOptions().placeholder(defaultResId)
            Glide.with(context).load(url).apply(options).into(iv)
        }

        /**
         * 输入资源id，圆角图片
         */
        @JvmStatic
        fun load(context: Context, resId: Int, iv: ImageView) {
            if (!alivedContext(context)) {
                return
            }
            // RoundedCorners takes its radius in pixels, so the corners here are 5 pixels whatever
            // the density.
            val options = RequestOptions.bitmapTransform(RoundedCorners(5))
                .placeholder(R.drawable.ic_default)
            Glide.with(context).load(resId).apply(options).into(iv)
        }

        /**
         * 加载图片，输入bitmap
         */
        fun load(context: Context, bm: Bitmap, iv: ImageView) {
            if (!alivedContext(context)) {
                return
            }
            // The bitmap is encoded to PNG bytes so Glide can load it as a byte-array model; PNG
            // is lossless, so the quality value of 100 is not used.
            val stream = ByteArrayOutputStream()
            bm.compress(Bitmap.CompressFormat.PNG, 100, stream)
            val bs = stream.toByteArray()
            val options = RequestOptions()
                .placeholder(R.drawable.ic_default)
            Glide.with(context).load(bs).apply(options).into(iv)
        }

        /**
         * 加载常用圆形图片的ImageView，输入url链接
         */
        fun loadRound(context: Context, url: String, iv: ImageView) {
            if (!alivedContext(context)) {
                return
            }
            // centerCrop then circleCrop gives a round image, with the round placeholder shown
            // while loading.
            val options = RequestOptions()
                .placeholder(R.drawable.ic_round_default)
                .centerCrop()
                .circleCrop()
            Glide.with(context).load(url).apply(options).into(iv)
        }

        /**
         * 加载常用的圆形图片ImageView，输入资源ID
         */
        fun loadRound(context: Context, resourceId: Int, iv: ImageView) {
            if (!alivedContext(context)) {
                return
            }
            // Same circle styling as the URL variant, applied to a resource id model.
            val options = RequestOptions()
                .placeholder(R.drawable.ic_round_default)
                .centerCrop()
                .circleCrop()
            Glide.with(context).load(resourceId).apply(options).into(iv)
        }

        /**
         * 加载常用圆形图片的ImageView，输入bitmap
         */
        fun loadRound(context: Context, bm: Bitmap, iv: ImageView) {
            if (!alivedContext(context)) {
                return
            }
            // As in the other bitmap overload, the bitmap is turned into PNG bytes first and then
            // cropped to a circle by Glide.
            val stream = ByteArrayOutputStream()
            bm.compress(Bitmap.CompressFormat.PNG, 100, stream)
            val bs = stream.toByteArray()
            val options = RequestOptions()
                .placeholder(R.drawable.ic_round_default)
                .centerCrop()
                .circleCrop()
            Glide.with(context).load(bs).apply(options).into(iv)
        }

        fun loadRoundCorner(
            context: Context,
            radiusDp: Int,
            resourceId: Int,
            iv: ImageView
        ) {
            if (!alivedContext(context)) {
                return
            }
            // radiusDp is passed unchanged to RoundedCorners, which applies it as a pixel radius.
            val options = RequestOptions.bitmapTransform(RoundedCorners(radiusDp))
                .placeholder(R.drawable.ic_default)
            Glide.with(context).load(resourceId).apply(options).into(iv)
        }

        @JvmStatic
        fun loadRoundCorner(context: Context, radiusDp: Int, url: String, iv: ImageView) {
            if (!alivedContext(context)) {
                return
            }
            // URL counterpart of the resource-id loadRoundCorner, with the same corner and
            // placeholder options.
            val options = RequestOptions.bitmapTransform(RoundedCorners(radiusDp))
                .placeholder(R.drawable.ic_default)
            Glide.with(context).load(url).apply(options).into(iv)
        }

        /**
         * resourceId is handed to Glide as the model, just like in
         * loadRoundCorner.
         */
        @JvmStatic
        fun loadCorner(context: Context, radiusDp: Int, resourceId: Int, iv: ImageView) {
            if (!alivedContext(context)) {
                return
            }
            val options = RequestOptions.bitmapTransform(RoundedCorners(radiusDp))
                .placeholder(R.drawable.ic_default)
            Glide.with(context).load(resourceId).apply(options).into(iv)
        }

        /**
         * 判断Activity是否Destroy
         */
        private fun alivedContext(context: Context?): Boolean {
            // A null context is treated as dead. A non-Activity context such as the application
            // passes the check; an Activity passes only when it is not destroyed.
            if (context == null) return false
            // 如果是Activity判断Activity是否不在销毁中
            return !(context is Activity && (context.isDestroyed || (context as? FragmentActivity)?.isDestroyed == true))
        }


        /**
         * 单例对象
         */
        private var instance: GlideUtils? = null

        /**
         * 创建引擎单例
         */
        fun createGlideEngine(): GlideUtils? {
            // The first check skips the lock once the engine exists; the second, inside the lock,
            // keeps two threads that both saw null from each creating an engine. Later calls
            // return the same instance.
            if (instance == null) {
                synchronized(GlideUtils::class.java) {
                    if (instance == null) {
                        instance = GlideUtils()
                    }
                }
            }
            return instance
        }
    }
}
