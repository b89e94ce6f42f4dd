/*
 * Lets the user pick images from the gallery, shows them in a four-column grid, and sends them to
 * the server's file upload endpoint when Complete is tapped. The FROM_INDEX extra decides which
 * form fields go with the files. It also decides which extra carries the result back. The upload
 * path runs upload, then uploadFileLoop, then uploadFile, whose result handler calls
 * uploadFileLoop again. So files are sent one after another through the shared iterator over
 * fileLists. Each server-returned path is added to pathLists. When the iterator is exhausted,
 * uploadResult returns pathLists to the caller with RESULT_OK and closes the screen.
 */
package com.MibeNex.app.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.camera.FullyGridLayoutManager
import com.MibeNex.app.camera.GridImageAdapter
import com.MibeNex.app.utils.GlideUtils
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.style.PictureWindowAnimationStyle

import java.io.File

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.onEachProgress
import rxhttp.toParser
import rxhttp.wrapper.BodyParamFactory
import rxhttp.wrapper.callback.ProgressCallback
import rxhttp.wrapper.entity.Progress
import rxhttp.wrapper.entity.ProgressT
import rxhttp.wrapper.parse.SimpleParser

class SelectedPhotoActivity : BaseActivity() {
    /**
     * Set to this in initData and used by onAddPicClickListener as the context for the gallery. It
     * is already set by the time a user can tap the add cell.
     */
    private var selectedPhotoActivity: SelectedPhotoActivity? = null
    public var mAdapter: GridImageAdapter? = null
    /**
     * Paths the server returns, in the order the files were uploaded. Cleared at the start of
     * every upload run, so a retry after a failure does not keep paths from the earlier attempt.
     */
    private val pathLists = ArrayList<String>()
    /**
     * Compressed files collected from the adapter's media list for the current upload run.
     */
    private val fileLists = ArrayList<File>()
    /**
     * Shared cursor over fileLists. The private upload must set it before uploadFileLoop runs,
     * because uploadFileLoop dereferences it with !!.
     */
    private var iterator: MutableIterator<File>? = null
    private var stringLC: String? = ""
    private var stringGX: String? = ""
    private var num: String? = null
    /**
     * Stays -1 when the caller passes no FROM_INDEX. That value falls into the else branches of
     * both the Complete handler and uploadResult.
     */
    private var indexFrom = -1

    companion object {
        const val FROM_INDEX = "FROM_INDEX"
        const val FROM_PARAM_NUM_LC = "FROM_PARAM_NUM_LC"
        const val FROM_PARAM_NUM_GX = "FROM_PARAM_NUM_GX"
        const val FROM_PARAM_FNOTE = "FROM_PARAM_FNOTE"

        /**
         * The only index value that uploadResult acts on.
         */
        const val RESULT_SUCCESS = 11

        /**
         * Values the caller passes under FROM_INDEX to say which screen opened this one.
         */
        const val INDEX_ADD_START = 10

        const val INDEX_ADD_PAUSE = 13

        const val INDEX_ADD_COMPLETE = 15

        const val INDEX_ADD_HAND_CHECK = 16
        const val INDEX_ADD_CONTACT = 17

        // 供应商新增
        const val INDEX_ADD_SUPPLIER = 18

        // 商品档案新增
        const val INDEX_ADD_GOODS = 19

        const val INDEX_ADD_START_SECOND = 20

        const val INDEX_ADD_RANDOM = 21

        const val INDEX_ADD_COMPLETE_NO_START = 22
        const val FROM_DEBUG_GXCODE = 23
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selected_photo)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // Every starting value comes from the launching Intent. The string extras stay null when
        // absent, which the upload checks later reject.
        intent.getIntExtra(FROM_INDEX, -1).also { indexFrom = it }
        stringLC = intent.getStringExtra(FROM_PARAM_NUM_LC)
        stringGX = intent.getStringExtra(FROM_PARAM_NUM_GX)
        num = intent.getStringExtra(FROM_PARAM_FNOTE)
        val context: Context = this
        // The span of 4 matches the 4 passed to GridSpacingItemDecoration below, so the spacing
        // lines up with the columns.
        val manager = FullyGridLayoutManager(
            context, 4,
            GridLayoutManager.VERTICAL, false
        )
        (findViewById<View>(R.id.recycler_p71) as RecyclerView).layoutManager =
            manager
        (findViewById<View>(R.id.recycler_p71) as RecyclerView)
            .addItemDecoration(
                GridSpacingItemDecoration(
                    4,
                    UIUtils.dip2px(8), false
                )
            )
        // onAddPicClickListener is declared further down but is initialised during construction,
        // before onCreate, so it is not null here.
        mAdapter = GridImageAdapter(context, onAddPicClickListener)
        mAdapter!!.setSelectMax(3)
        (findViewById<View>(R.id.recycler_p71) as RecyclerView).adapter = mAdapter
    }

    private fun initData() {
         selectedPhotoActivity = this
    }

    private fun initListener() {
        (findViewById<View>(R.id.iv_p71_back) as ImageView).setOnClickListener { finish() }
        if (mAdapter != null) {
            // Tapping a thumbnail opens a full-screen preview of the whole adapter list, starting
            // at the tapped position.
            mAdapter!!.setOnItemClickListener { v, position ->
                val selectList: List<LocalMedia>? =
                    mAdapter?.data
                if (!selectList.isNullOrEmpty()) {
                    val media = selectList[position]
                    val mimeType: String? = media?.mimeType
                    PictureMimeType.getMimeType(mimeType)
                    val animationStyle = PictureWindowAnimationStyle()
                    animationStyle.activityPreviewEnterAnimation =
                        R.anim.picture_anim_up_in
                    animationStyle.activityPreviewExitAnimation =
                        R.anim.picture_anim_down_out
                    PictureSelector.create(this@SelectedPhotoActivity)
                        .themeStyle(R.style.picture_default_style)
                        .setPictureWindowAnimationStyle(animationStyle)
                        .isNotPreviewDownload(false)
                        .imageEngine(GlideUtils.createGlideEngine())
                        .openExternalPreview(position, selectList)
                }
            }
        }
        (findViewById<View>(R.id.tv_p71_complete) as TextView).setOnClickListener {
            UIUtils.loadingShow(this@SelectedPhotoActivity)
            // The list is null only when there is no adapter. An empty list still goes on to
            // upload, which then finds no files and reports success at once.
            val list: List<LocalMedia>? = if (mAdapter == null) null else mAdapter!!.data
            if (list == null) return@setOnClickListener

            // Contact, supplier and goods screens go through the public upload with num as fnote
            // and type 1, 2 or 3. Every other source passes stringLC as fbillno and stringGX as
            // fnote. For example, indexFrom 17 with num "A" calls upload(url, list, "A", 1).
            when(indexFrom){
                INDEX_ADD_CONTACT-> try {
                    upload(UIUtils.getHttpUrl("/api/inside/fileUpload"), list, num, 1)
                } catch (e: Exception) { e.printStackTrace()   }

                //供应商新增
                INDEX_ADD_SUPPLIER-> try {
                    upload(UIUtils.getHttpUrl("/api/inside/fileUpload"), list, num, 2)
                } catch (e: Exception) { e.printStackTrace() }

                //商品档案新增
                INDEX_ADD_GOODS -> try {
                    upload(UIUtils.getHttpUrl("/api/inside/fileUpload"), list, num, 3)
                } catch (e: Exception) { e.printStackTrace() }

                FROM_DEBUG_GXCODE -> try {
                    upload(
                        UIUtils.getHttpUrl("/api/inside/fileUpload"),
                        list, stringLC, stringGX, 10086
                    )
                } catch (e: Exception) {  e.printStackTrace() }

                else->try {
                    upload(
                        UIUtils.getHttpUrl("/api/inside/fileUpload"),
                        list,
                        stringLC, stringGX, 99
                    )
                }catch (e: Exception) { e.printStackTrace()    }
            }
        }
    }

    /**
     * Handles the result delivered for request code 188 by replacing the grid's contents with the
     * returned selection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        if (RESULT_OK == resultCode) {
            when (requestCode) {
                // PictureSelector 选择结果的请求码
                188 -> {
                    val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                    if (mAdapter != null) {
                        mAdapter!!.setList(selectList)
                    }
                    mAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Only RESULT_SUCCESS does anything. Each listed indexFrom puts pathLists into the result
     * Intent. An unlisted value, such as -1, still returns RESULT_OK and finishes, but with no
     * photo extra.
     */
    private fun uploadResult(index: Int) {
        var intent: Intent? = null
        when (index) {
            // 成功
            RESULT_SUCCESS -> {
                intent = Intent()
                when (indexFrom) {
                    INDEX_ADD_START -> intent.putStringArrayListExtra(
                        "UPLOAD_PHOTO_URL",
                        pathLists
                    )
                    INDEX_ADD_PAUSE -> intent.putStringArrayListExtra(
                        "UPLOAD_PHOTO_URL",
                        pathLists
                    )
                    INDEX_ADD_COMPLETE -> intent.putStringArrayListExtra(
                        "UPLOAD_PHOTO_URL",
                        pathLists
                    )
                    INDEX_ADD_HAND_CHECK -> intent.putStringArrayListExtra(
                        "UPLOAD_PHOTO_URL",
                        pathLists
                    )
                    INDEX_ADD_CONTACT -> intent.putStringArrayListExtra(
                        "UPLOAD_PHOTO_URL",
                        pathLists
                    )
                    INDEX_ADD_SUPPLIER -> intent.putStringArrayListExtra(
                        AddSupplierActivity.UPLOAD_PHOTO_URL,
                        pathLists
                    )
                    INDEX_ADD_GOODS -> intent.putStringArrayListExtra(
                        "UPLOAD_PHOTO_URL",
                        pathLists
                    )
                    INDEX_ADD_START_SECOND -> intent.putStringArrayListExtra(
                        "UPLOAD_PHOTO_URL",
                        pathLists
                    )
                    INDEX_ADD_RANDOM -> intent.putStringArrayListExtra(
                        "UPLOAD_PHOTO_URL",
                        pathLists
                    )
                    INDEX_ADD_COMPLETE_NO_START -> intent.putStringArrayListExtra(
                        "UPLOAD_PHOTO_URL",
                        pathLists
                    )
                    FROM_DEBUG_GXCODE -> intent.putStringArrayListExtra(
                        "UPLOAD_PHOTO_URL",
                        pathLists
                    )
                    else -> {}
                }
                setResult(RESULT_OK, intent)
                finish()
            }
            else -> {
            }
        }
    }


    /**
     * Opens the image gallery with cropping and compression for one to five images. The chosen
     * list replaces the adapter's data rather than adding to it.
     */
    private val onAddPicClickListener: GridImageAdapter.OnAddPicClickListener = object : GridImageAdapter.OnAddPicClickListener {
        override fun onAddPicClick() {
             PictureSelector.create(selectedPhotoActivity)
              .openGallery(PictureMimeType.ofImage())
              .imageEngine(GlideUtils.createGlideEngine()) // 外部传入图片加载引擎
              .isMultipleSkipCrop(false)
                 // 设置相册Activity方式
              .isWeChatStyle(true)
                 // 最大图片选择数量
              .maxSelectNum(5)
                 // 最小选择数量
              .minSelectNum(1)
                 // 是否裁剪
              .enableCrop(true)
                 // 是否压缩
              .compress(true)
              .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>) {
                    mAdapter?.setList(result)
                    mAdapter?.notifyDataSetChanged()
                }
                override fun onCancel() {
                    UIUtils.showToastDefault("PictureSelector Cancel")
                }
            })
        }
    }

    // 校验 fnote 与 type 后上传
    @Throws(Exception::class)
    fun upload(
        url: String,
        filePaths: List<LocalMedia>,
        fnote: String?,
        type: Int,
    ) {
        // Requires a non-empty fnote and a positive type. The literal "fbillno" is then sent as
        // the bill number. With num "A" and type 2, the request carries fbillno "fbillno", fnote
        // "A" and type "2".
        if (!UIUtils.isNull(fnote) && type > 0) {
            upload(url, filePaths, "fbillno", fnote, type)
            return
        }
        // On a failed check the loading dialog opened by the Complete handler is hidden, and a
        // toast is shown instead of any request.
        UIUtils.loadingHint()
        UIUtils.showToastDefault("请检查参数")
    }

    /**
     * 收集压缩后的图片文件并逐个上传
     */
    private fun upload(
        url: String,
        filePaths: List<LocalMedia?>,
        fbillno: String?,
        fnote: String?,
        type: Int,
    ) {
        // Both lists are reset here so that the iterator and the result cover only this run.
        fileLists.clear()
        pathLists.clear()
        // Null entries are skipped. The first item whose compressPath has no file on disk stops
        // the whole run before any request is sent.
        for (filePath in filePaths) {
            filePath?.let {
                val file = File(filePath.compressPath)
                if (!file.exists()) {
                    UIUtils.loadingHint()
                    UIUtils.showToastLong(filePath.compressPath + " -> 路径找不到文件!")
                    return
                }
                fileLists.add(file)
            }
        }
        // Parameters are checked only after every file has been found, so a missing file is
        // reported first.
        if (UIUtils.isNull(fbillno)
            || UIUtils.isNull(fnote)
            || type <= 0
        ) {
            UIUtils.loadingHint()
            UIUtils.showToastDefault("请检查参数")
            return
        }
        // A fresh iterator starts the chain at the first file.
        iterator = fileLists.iterator()
        uploadFileLoop(url, fbillno, fnote, type)
    }

    /**
     * 逐个上传文件，全部完成后返回结果
     */
    private fun uploadFileLoop(
        url: String,
        fbillno: String?,
        fnote: String?,
        type: Int,
    ) {
        // Files go up one at a time. Each successful upload's onEach calls back here, so the shared
        // iterator moves on only after the previous request has ended. When it runs out, the
        // loading dialog is hidden and success is reported. pathLists then holds the paths the
        // server returned, in upload order. A failed upload stops the loop instead.
        if (iterator!!.hasNext()) {
            val nextFile: File? = iterator?.next()
            nextFile?.let { uploadFile(url, fbillno, fnote, it, type) }
        } else {
            UIUtils.loadingHint()
            uploadResult(RESULT_SUCCESS)
        }
    }

    /**
     * 上传单个文件，完成或失败后继续下一个
     */
    private fun uploadFile(url: String, fbillno: String?, fnote: String?, nextFile: File,
                           type: Int,) {
        // Each request is a multipart form carrying the file plus its name, the bill fields, the
        // type as text and the database number of the current user.
        val factory: BodyParamFactory = RxHttp.postForm(url)
            .add("filename", nextFile.name)
            .add("fbillno", fbillno)
            .add("fnote", fnote)
            .add("type", type.toString() + "")
            .add("db", UIUtils.getUserBean().strFDBNumber)
            .addFile("file", nextFile, nextFile.name)
        // The parser call only builds the request. The request itself runs when await.await() is
        // called inside the flow, after the progress callback has been registered, so upload
        // progress reaches the flow.
        val await = factory.toParser(object : SimpleParser<String>() {})
        // Emits ProgressT items for progress and then one final ProgressT holding the response
        // body, after which the flow completes.
        channelFlow<ProgressT<String>> {
            // 将上传进度与结果发送到流中
            factory.param.setProgressCallback(object : ProgressCallback {
                override fun onProgress(progress: Int, currentSize: Long, totalSize: Long) {
                    trySend(ProgressT(progress, currentSize, totalSize))
                }
            })
            trySend(ProgressT(await.await()))
        }
            .buffer(1, BufferOverflow.DROP_OLDEST)
            .onEachProgress { progress: Progress ->
                //上传/下载进度发生变化时调用
                val p = progress.progress //获取进度信息
                val currentSize =
                    progress.currentSize //获取当前已读或已写字节大小
                val totalSize = progress.totalSize //获取总字节大小

            }
            .onEach {
                //结果回调
                val parseObject = JSON.parseObject(it)
                // If code is not an Int or "result" is not a String, the cast throws and lands in
                // catch. A failure is told and the screen stays with its photos, so that the user
                // can send them again.
                val code = parseObject["code"] as Int
                //200代表成功
                if (200 == code) {
                    //成功 code==200
                    pathLists.add(parseObject["result"] as String)
                } else {
                    // A non-200 code ends the chain. The remaining files are not sent, and the
                    // adapter's selection stays in place.
                    UIUtils.loadingHint()
                    UIUtils.showToastDefault(parseObject["message"] as String?)
                    return@onEach
                }
                // Only after this file's path has been stored does the loop move to the next file,
                // which keeps pathLists in upload order.
                uploadFileLoop(url, fbillno, fnote, type)
            }
            .catch { e: Throwable ->
                //异常回调
                UIUtils.loadingHint()
                // Network errors and cast failures in onEach land here. Like a non-200 code, they
                // stop the chain with a toast.
                UIUtils.showToastDefault(e.message)
            }
            .launchIn(lifecycleScope)
    }
}
