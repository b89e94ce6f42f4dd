/*
 * Supplies the picture selector with two app-wide parts: an image engine built by GlideUtils for
 * loading pictures, and a fallback result listener that only writes a log line and passes nothing
 * back to any screen.
 */
package com.MibeNex.app.camera.listener

import com.MibeNex.app.utils.GlideUtils
import com.MibeNex.app.utils.KLog
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.engine.PictureSelectorEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

/**
 * 图片选择器的全局引擎，由 MyApplication 提供给 PictureSelector：
 * 图片加载用 GlideUtils；选择结果的全局回调只在页面回调丢失时（如活动被回收）才会收到，这里只记日志。
 */
class PictureSelectorEngineImp : PictureSelectorEngine {

    override fun createEngine(): ImageEngine? {
        return GlideUtils.createGlideEngine()
    }

    override fun getResultCallbackListener(): OnResultCallbackListener<LocalMedia> {
        return object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: List<LocalMedia>) {
                // Only the size of the list is logged; the selected items themselves are dropped.
                KLog.e(PictureSelectorEngineImp::class.java, "exception", "onResult:" + result.size)
            }

            override fun onCancel() {
                KLog.e(PictureSelectorEngineImp::class.java, "exception", "onCancel")
            }
        }
    }
}
