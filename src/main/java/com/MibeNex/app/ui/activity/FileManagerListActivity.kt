/*
 * Shows a paged, searchable list of files attached to one record and lets the user open, share,
 * delete or upload them. The launching intent picks a type id and a record id. refreshData resets
 * paging and calls sellPerson, and succSellOrder feeds each response into mPersons and the
 * adapter's load-more state. Tapping or long-pressing a row downloads the file into
 * UIUtils.filePath, unless a file named after the last segment of fPath is already there, and then
 * opens or shares it according to isShare. Uploads collect paths into filePathArray and send them
 * one at a time, with uploadArraysFile and uploadFile calling each other until the iterator runs
 * out and then refreshing. A single full-screen PopupWindow serves both as the upload-type menu
 * and as the busy indicator.
 */
package com.MibeNex.app.ui.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.FileManagerListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.FileMessageBean
import com.MibeNex.app.utils.GlideUtils
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.RxFileTool
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.view.SlideRecyclerView
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

import java.io.File

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.RxSimpleHttp
import rxhttp.toFlow

/**
 * Acts as its own load-more listener for paging and as the editor listener for the search key.
 */
class FileManagerListActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {
    companion object {
        /**
         * Intent extra keys read in initData: an int that selects the source and a string record
         * id.
         */
        const val FROM_INDEX = "FROM_INDEX"
        const val FROM_BEAN = "FROM_BEAN"
        /**
         * FROM_INDEX values that initData maps to type ids 3, 1 and 2; any other value falls back
         * to type "1" with record id "other".
         */
        const val FROM_GOODS_DETAIL_UPLOAD_FILE = 3
        const val FROM_CLIENT_DETAIL_UPLOAD_FILE = 6
        const val FROM_SUPPLIER_DETAIL_UPLOAD_FILE = 7
        /**
         * Request code of the document chooser, matched again in onActivityResult.
         */
        private const val REQUEST_CODE_FILE = 5
    }

    /**
     * Overwritten in initData from the intent, which yields 0 when the extra is absent.
     */
    private var fromIndex = 1
    /**
     * Record id sent as fitemid when listing and as fbillno when uploading; after a response for
     * "other" it is replaced with the server's fileother.
     */
    private var fromFItemid: String? = ""
    /**
     * Type id sent as ftypeid when listing and as type when uploading.
     */
    private var fromTypeId: String = ""
    /**
     * Backing list shared with the adapter; currentPosition indexes into it for delete, download
     * and share.
     */
    private val mPersons = ArrayList<FileMessageBean.ResultBean>()
    private var adapter: FileManagerListAdapter? = null
    /**
     * Page requested next: reset to 1 by refreshData, raised by onLoadMore and lowered again by
     * failLoadMore.
     */
    private var mPageNum = 1
    private var currentPosition: Int = 0
    /**
     * Set by refreshData so that succSellOrder clears the old rows before adding the first page.
     */
    private var isRefresh = false
    /**
     * Keyword captured at refresh time, so later pages keep using it even if the field has been
     * edited since.
     */
    private var currentSearch = ""
    /**
     * Only the latest list request is kept; refreshData cancels it so a stale page cannot arrive
     * after a reset.
     */
    private var sellJob: Job? = null
    /**
     * Decides whether a fetched file is shared (long press) or opened (tap).
     */
    private var isShare = false
    private var stateView: StateView? = null

    //popwindow
    private var inflate: View? = null
    private var pop: PopupWindow? = null
    private var flPopAddRoot: FrameLayout? = null
    private var progressBarPop: ContentLoadingProgressBar? = null

    private var llPopFileType: LinearLayout? = null
    private var tvPopImg: TextView? = null
    private var tvPopFile: TextView? = null
    /**
     * Cursor over filePathArray; each upload step takes one path from it.
     */
    private var iteratorFilePath: Iterator<String>? = null
    /**
     * Paths waiting for upload; cleared before each picker is opened.
     */
    private var filePathArray = ArrayList<String>()

    /**
     * initView must run before initData, because refreshData reads the search field and the
     * response uses the adapter and stateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_manager_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The popup content is inflated once and reused by every showPop call.
        inflate = View.inflate(this, R.layout.pop_file_wait_layout, null)
        flPopAddRoot = inflate?.findViewById(R.id.fl_root_p313)
        progressBarPop = inflate?.findViewById(R.id.pb_big_p313)
        llPopFileType = inflate?.findViewById(R.id.ll_fileType_p313)
        tvPopImg = inflate?.findViewById(R.id.ll_img_p313)
        tvPopFile = inflate?.findViewById(R.id.tv_file_p313)

        // StateView wraps the root so that showContent and showRetry can swap views; the retry
        // layout doubles as the empty-list placeholder.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_root_p311) as ViewGroup)
        stateView?.setRetryResource(R.layout.empty_data)

        findViewById<SwipeRefreshLayout>(R.id.refresh_p311).setColorSchemeColors(
            UIUtils.getColor(
                R.color.main_blue
            )
        )
        findViewById<SlideRecyclerView>(R.id.rv_p311).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = FileManagerListAdapter(R.layout.file_manager_item_layout, mPersons)
        // Registers the swipe-menu delete button so its taps reach setOnItemChildClickListener.
        adapter?.addChildClickViewIds(R.id.tv_delete_p312)
        // With auto load enabled, the adapter calls onLoadMore when the list is scrolled to its
        // end.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<SlideRecyclerView>(R.id.rv_p311).adapter = adapter
        findViewById<EditText>(R.id.et_search_p311).setOnEditorActionListener(this)
    }

    private fun initData() {
        fromIndex = intent.getIntExtra(FROM_INDEX, 0)
        fromFItemid = intent.getStringExtra(FROM_BEAN)
        // Example: FROM_CLIENT_DETAIL_UPLOAD_FILE (6) gives type "1" and keeps the passed record
        // id; a missing extra (0) gives type "1" and record id "other".
        fromTypeId = when (fromIndex) {
            FROM_SUPPLIER_DETAIL_UPLOAD_FILE -> "2"
            FROM_CLIENT_DETAIL_UPLOAD_FILE -> "1"
            FROM_GOODS_DETAIL_UPLOAD_FILE -> "3"
            else -> {
                fromFItemid = "other"
                "1"
            }
        }
        // Loads the first page as soon as the parameters are set.
        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p311).setOnClickListener {
            finish()
        }
        findViewById<SwipeRefreshLayout>(R.id.refresh_p311).setOnRefreshListener {
            refreshData()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        // The field is cleared first, so refreshData captures an empty keyword and lists
        // everything.
        findViewById<ImageView>(R.id.iv_delete_p311).setOnClickListener {
            findViewById<EditText>(R.id.et_search_p311).setText("")
            refreshData()
        }
        // Mode 2 shows the popup as the image/document chooser rather than as a spinner.
        findViewById<ImageView>(R.id.iv_add_p311).setOnClickListener {
            showPop(2)
        }
        // Tapping the dimmed backdrop closes the chooser.
        flPopAddRoot?.setOnClickListener {
            hintPop()
        }
        // Opens the system document chooser for Word, PowerPoint and PDF files, allowing several
        // to be picked.
        tvPopFile?.setOnClickListener {
            hintPop()
            try {
                var intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                    type =
                        "application/msword|application/vnd.openxmlformats-officedocument.wordprocessingml.document|application/vnd.ms-powerpoint|application/vnd.openxmlformats-officedocument.presentationml.presentation|application/pdf"
                    // EXTRA_MIME_TYPES narrows the chooser to the listed types on KitKat and
                    // later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        putExtra(
                            Intent.EXTRA_MIME_TYPES, arrayOf(
                                "application/msword",
                                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                                "application/vnd.ms-powerpoint",
                                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                                "application/pdf"
                            )
                        )
                    }
                    //是否允许多文件选中
                    putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                    // CATEGORY_OPENABLE asks only for content that can be opened as a stream.
                    addCategory(Intent.CATEGORY_OPENABLE)
                }
                baseStartActivityForResult(intent, REQUEST_CODE_FILE)
            } catch (e: ActivityNotFoundException) {
                KLog.e(this@FileManagerListActivity.javaClass, "exception", e.message)
                e.printStackTrace()
            }
        }
        // The path list is cleared here because gallery results bypass onActivityResult, which
        // clears it only for the document chooser.
        tvPopImg?.setOnClickListener {
            filePathArray.clear()
            hintPop()
            // Lets the user pick 1 to 9 images, which are cropped and compressed before
            // getSelectPhoto receives them.
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideUtils.createGlideEngine())
                .isMultipleSkipCrop(false)
                .isWeChatStyle(true) // 是否开启微信图片选择风格
                .maxSelectNum(9) // 最大图片选择数量
                .minSelectNum(1) // 最小选择数量
                .enableCrop(true)
                .compress(true) // 是否压缩
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: List<LocalMedia?>) {
                        //上传文件
                        getSelectPhoto(result)
                    }

                    override fun onCancel() {
                        UIUtils.showToastDefault("PictureSelector Cancel")
                    }
                })
        }
        // A tap shows the busy popup and then fetches the file to open it.
        adapter?.setOnItemClickListener { adapter, view, position ->
            isShare = false
            currentPosition = position
            showPop(0)
            launchDownload()
        }
        // A long press fetches the file to share it; returning false leaves the event unconsumed.
        adapter?.setOnItemLongClickListener { adapter, view, position ->
            isShare = true
            currentPosition = position
            launchDownload()
            return@setOnItemLongClickListener false
        }
        // The only registered child view is the delete button, so this path always deletes the row
        // at position.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            isShare = false
            currentPosition = position
            when (view!!.id) {
                R.id.tv_delete_p312 -> {
                    deleteFileHttp()
                }
            }
        }
    }

    private fun launchDownload() {
        downLoadFile()
    }

    private fun launchSellPerson() {
        sellPerson()
    }

    /**
     * Order matters: cancel the old request, return to page 1, mark the refresh and capture the
     * keyword before the new request starts.
     */
    private fun refreshData() {
        sellJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_search_p311).text.toString().trim()
        launchSellPerson()
    }

    /**
     * The page is raised before the request; failLoadMore lowers it again if the request fails.
     */
    override fun onLoadMore() {
        mPageNum++
        launchSellPerson()
    }

    /**
     * Besides stopping the pull-to-refresh spinner, this dismisses the popup, so every list
     * response also ends the busy indicator.
     */
    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p311).isRefreshing)
            findViewById<SwipeRefreshLayout>(R.id.refresh_p311).isRefreshing = false
        hintPop()
    }

    /**
     *  2 显示文件选择
     *  其他 显示进度条
     */
    private fun showPop(index: Int) {
        // Created lazily on first use, filling the window with the content inflated in initView.
        if (pop == null)
            pop = PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // A popup that is already visible is left alone, so its mode cannot change until it is
        // dismissed.
        if (pop != null && !pop!!.isShowing) {
            when (index) {
                2 -> {
                    llPopFileType?.visibility = View.VISIBLE
                    progressBarPop?.visibility = View.GONE
                }
                else -> {
                    llPopFileType?.visibility = View.GONE
                    progressBarPop?.visibility = View.VISIBLE
                }
            }
            // ContentLoadingProgressBar.show starts the spinner only in progress mode.
            if (index != 2) progressBarPop?.show()
            // The add icon only provides the window token; the popup is centred with no offset.
            pop!!.showAtLocation(findViewById<ImageView>(R.id.iv_add_p311), Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Does nothing unless the popup exists and is visible.
     */
    private fun hintPop() {
        if (pop != null && pop!!.isShowing) {
            progressBarPop?.hide()
            pop?.dismiss()
        }
    }

    /**
     * Dismisses the popup before the activity's window goes away.
     */
    override fun onDestroy() {
        hintPop()
        super.onDestroy()
    }

    /**
     * Keeps each picked image's compressed path, skipping any that UIUtils.isNull rejects, then
     * starts the upload chain if any remain.
     */
    fun getSelectPhoto(result: List<LocalMedia?>) {
        for (localMedia in result) {
            //压缩后的图片路径
            val path = localMedia?.compressPath
            if (!UIUtils.isNull(path))
                filePathArray.add(path!!)
        }
        if (filePathArray.isNotEmpty()) {
            iteratorFilePath = filePathArray.iterator()
            uploadArraysFile()
        }
    }

    /**
     * Data is null when the chooser returns nothing, and then nothing happens.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        if (requestCode == REQUEST_CODE_FILE) {
            filePathArray.clear()
            val uri: Uri? = data.data
            // A clipData result means several documents were picked; each item's URI is turned
            // into a path and queued.
            if (data.clipData != null) {
                val clipData = data.clipData
                if (null != clipData) {
                    val count = clipData.itemCount
                    for (i in 0 until count) {
                        val urlObject = clipData.getItemAt(i)
                        val uri1 = urlObject.uri
                        val path = RxFileTool.getPathFromUri(this, uri1)
                        filePathArray.add(path)
                    }
                }
            } else if (null != uri) {
                val path: String = RxFileTool.getPathFromUri(this, uri)
                filePathArray.add(path)
            }
            KLog.e(this.javaClass, "rxhttp", filePathArray)
            if (filePathArray.isNotEmpty()) {
                iteratorFilePath = filePathArray.iterator()
                uploadArraysFile()
            }
        }
    }

    /**
     * Requests one page of 10 files for the current type, record and keyword.
     */
    private fun sellPerson() {
        val searchWord = currentSearch
        // Without both ids no request is made; the user is told and the spinner stops.
        if (UIUtils.isNull(fromTypeId) || UIUtils.isNull(fromFItemid)) {
            UIUtils.showToastDefault("请修改参数")
            stopRefresh()
            return
        }
        val map = HashMap<String, Any?>()
        map["ftypeid"] = fromTypeId
        map["keyword"] = searchWord
        map["fitemid"] = fromFItemid
        map["page"] = mPageNum
        map["limit"] = "10"
        // Launched in lifecycleScope, so the request is cancelled when the activity is destroyed;
        // the job is stored so refreshData can cancel it sooner.
        sellJob = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/getFileList")).addAll(map).toFlow<String>()
            .onEach {
                KLog.e(this@FileManagerListActivity.javaClass, "rxhttp", it)
                succSellOrder(it)
            }
            .catch {
                KLog.e(javaClass, "rxhttp", it.message)
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * A network failure ends the spinner and rolls back the page counter.
     */
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        failLoadMore()
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Only pages after the first roll back: a failed page 3 returns the counter to 2, so the next
     * load-more asks for page 3 again.
     */
    private fun failLoadMore() {
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }

    /**
     * The body is parsed as FileMessageBean; only code 200 changes the list.
     */
    private fun succSellOrder(responses: String) {
        stopRefresh()
        val parseObject = JSON.parseObject(responses, FileMessageBean::class.java)
        when (parseObject.code) {
            200 -> {
                val resultBeans = parseObject.result
                // The first page after a refresh replaces the rows instead of adding to them.
                if (isRefresh) {
                    mPersons.clear()
                    isRefresh = false
                }
                // When there are no rows yet, content is shown, unless this page is empty too, in
                // which case the empty/retry layout is shown.
                if (mPersons.isEmpty()) {
                    stateView?.showContent()
                    if (resultBeans.isNullOrEmpty()) {
                        stateView?.showRetry()
                        adapter?.notifyDataSetChanged()
                    }
                }
                if (!resultBeans.isNullOrEmpty()) {
                    mPersons.addAll(resultBeans)
                    adapter?.notifyDataSetChanged()
                }
                // A full page of 10 means more may follow; anything shorter, or a null result,
                // ends paging. Example: 23 files arrive as 10, 10 and 3, and paging ends after the
                // third page.
                if (resultBeans?.size == 10) adapter?.loadMoreModule?.loadMoreComplete() else adapter?.loadMoreModule?.loadMoreEnd(
                    false
                )
            }
            else -> {
                // Any other code shows the retry layout and rolls back the page.
                stateView?.showRetry()
                failLoadMore()
            }
        }
        // A record id of "other" is swapped for the server's fileother, so later list and upload
        // requests use the id the server returned.
        if ("other" == fromFItemid) {
            fromFItemid = UIUtils.nullClear("${parseObject.fileother}")
        }
        UIUtils.showToastDefault(parseObject.message)
    }

    /**
     * Closes the open swipe menu, then asks the server to delete the row at currentPosition.
     */
    private fun deleteFileHttp() {
        findViewById<SlideRecyclerView>(R.id.rv_p311).closeMenu()
        val resultBean = mPersons[currentPosition]
        // The request is only sent when the row has a non-zero fid and a file name; otherwise the
        // user gets a toast.
        if (resultBean.fid != 0 && !UIUtils.isNull(resultBean.fName)) {
            val map = HashMap<String, Any?>()
            map["fid"] = resultBean.fid
            map["faction"] = "delete"
            // Deletion goes to the list endpoint with faction "delete" and the row's fid.
            RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/getFileList")).addAll(map).toFlow<String>()
                .onEach {
                    KLog.e(this@FileManagerListActivity.javaClass, "rxhttp", it)
                    succDelete(it)
                }
                .catch {
                    KLog.e(javaClass, "rxhttp", it.message)
                    erroDelete(it)
                }
                .launchIn(lifecycleScope)
            return
        }
        UIUtils.showToastDefault("数据异常，请联系客服处理")
    }

    private fun erroDelete(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Codes 200 and 201 count as success, 400 shows the server message, and other codes do
     * nothing.
     */
    private fun succDelete(responses: String) {
        val obj = JSON.parseObject(responses)
        val code = obj["code"] as Int
        val emsg = obj["message"] as String
        when (code) {
            200, 201 -> {
                //接口删除成功，继续删除本地缓存文件
                val resultBean = mPersons[currentPosition]
                var name = ""
                if (!UIUtils.isNull(resultBean.fName)) {
                    name = UIUtils.filePath + resultBean.fName
                    val f = File(name)
                    if (isInsideFileFolder(f) && f.exists()) {
                        RxFileTool.deleteFile(f)
                    }
                }
                refreshData()
            }
            400 -> {
                UIUtils.showToastDefault(emsg)
            }
        }

    }

    /**
     * Canonical paths resolve "..", so a name such as "../x.pdf" ends up outside the base and is
     * rejected.
     */
    private fun isInsideFileFolder(file: File): Boolean {
        val basePath = File(UIUtils.filePath).canonicalPath
        // The trailing separator keeps a sibling folder from matching: with base "/a/files", the
        // prefix "/a/files/" does not match "/a/files2/x".
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return file.canonicalPath.startsWith(prefix)
    }

    //上传文件，全部上传完后刷新列表
    private fun uploadArraysFile() {
        val iterator = iteratorFilePath ?: return
        if (!iterator.hasNext()) {
            refreshData()
            return
        }
        //文件路径
        val pathString = iterator.next()
        // Empty or missing paths are logged and skipped by going straight to the next one.
        if (UIUtils.isNull(pathString)) {
            KLog.e(this.javaClass, "rxhttp", pathString)
            uploadArraysFile()
            return
        }
        val nextFile = File(pathString)
        if (!nextFile.exists()) {
            KLog.e(this.javaClass, "rxhttp", pathString)
            uploadArraysFile()
            return
        }
        // uploadFile calls back into this method when its file finishes or is skipped, which keeps
        // the uploads sequential.
        uploadFile(pathString, nextFile)
    }

    //准备上传
    private fun uploadFile(pathString: String, nextFile: File) {
        // Shows the spinner popup, which stays up until a later refresh or download dismisses it.
        showPop(0)
        val absolutePath = nextFile.absolutePath
        //得到文件名 xxx.pdf
        val fileName = nextFile.name
        if (UIUtils.isNull(fileName)) {
            uploadArraysFile()
            return
        }
        val splitFileName = fileName.split(".")
        // A name without a dot, for example "README", splits into one part and is skipped.
        if (splitFileName.size <= 1) {
            uploadArraysFile()
            return
        }
        // Only the text after the last dot is kept as the extension. For example, "report.v2.pdf"
        // splits into three parts and becomes "yyMMddHHmmss.pdf" under UIUtils.filePath; a
        // numbered suffix is added when that name is already taken.
        val baseName = UIUtils.getCurrentTime("yyMMddHHmmss")
        val extension = splitFileName[splitFileName.size - 1]
        var newName = "$baseName.$extension"
        var suffix = 1
        // If the name is taken, "_1", "_2" and so on are added until the name is free.
        while (File(UIUtils.filePath + newName).exists()) newName = "${baseName}_${suffix++}.$extension"
        val newPath = UIUtils.filePath + newName
        // The folder may not exist yet on a fresh install; the copy below needs it.
        File(UIUtils.filePath).mkdirs()
        // The file is copied into UIUtils.filePath before sending, so the original stays in place.
        // If the copy fails, this file is skipped but the chain continues.
        val copied = runCatching { nextFile.copyTo(File(newPath)) }.isSuccess
        if (!copied) {
            uploadArraysFile()
            return
        }
        val newFile = File(newPath)
        if (!newFile.exists()) {
            uploadArraysFile()
            return
        }
        // Sends the record id, type id, original file name, the user's database number and the
        // renamed copy as a multipart form.
        RxHttp.postForm(UIUtils.getHttpUrl("/api/inside/fileUpload"))
            .add("fbillno", fromFItemid)
            .add("fnote", "")
            .add("type", fromTypeId)
            .add("filename", fileName)
            .add("db", UIUtils.getUserBean().strFDBNumber)
            .addFile("file", newFile, newName)
            .toFlow<String>()
            .onEach {
                KLog.e(this@FileManagerListActivity.javaClass, "rxhttp", it)
                // A refusal of the server is told like a failed request, and its copy is removed.
                val obj = JSON.parseObject(it)
                // Only code 200 keeps the copied file; every outcome moves on to the next path.
                if (obj.getIntValue("code") != 200) {
                    UIUtils.showToastDefault(obj.getString("message"))
                    RxFileTool.deleteFile(newFile)
                }
                uploadArraysFile()
            }
            .catch {
                KLog.e(javaClass, "rxhttp", it.message)
                UIUtils.showToastDefault(it.message)
                RxFileTool.deleteFile(newFile)
                uploadArraysFile()
            }
            .launchIn(lifecycleScope)
    }

    /**
     * 1.fid文件id
     * 2.fName文件名
     * 3.本地文件存在则打开或分享，不存在则下载
     */
    private fun downLoadFile() {
        val resultBean = mPersons[currentPosition]
        if (resultBean.fid == null || 0 >= resultBean.fid!!) {
            UIUtils.showToastDefault("当前文件未被发现")
            return
        }
        if (UIUtils.isNull(resultBean.fName)) {
            UIUtils.showToastDefault("文件名未被指定")
            return
        }
        var fileName: String? = null
        if (resultBean.fPath != null) {
            fileName = resultBean.fPath?.substring(resultBean.fPath!!.lastIndexOf("/") + 1, resultBean.fPath!!.length)
        }
        val filePath = UIUtils.filePath + fileName
        val file = File(filePath)
        // A file already on disk is opened or shared at once, with no network request.
        if (file.exists()) {
            hintPop()
            KLog.e(this.javaClass, "rxhttp", filePath)
            if (isShare) {
                shareFile(filePath)
            } else {
                openFile(filePath)
            }
            return
        }
        val map = HashMap<String, Any?>()
        map["fid"] = resultBean.fid
        // Downloads to filePath; succDownLoad treats the emitted string as the saved file's path.
        RxSimpleHttp.get(UIUtils.getHttpUrl("/api/app2/downloadFile")).addAll(map).toFlow(filePath) { }
            .onEach {
                KLog.e(this@FileManagerListActivity.javaClass, "rxhttp", it)
                succDownLoad(it)
            }
            .catch {
                KLog.e(javaClass, "rxhttp", it)
                erroDownLoad(it)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Shares the file under the row's fName; currentPosition must still point at the row that was
     * fetched.
     */
    private fun shareFile(filePath: String) {
        val resultBean = mPersons[currentPosition]
        shareMediaFile(resultBean.fName, "文件分享", "", filePath, "")
    }

    /**
     * An empty result falls back to opening the download folder.
     */
    private fun succDownLoad(responses: String?) {
        hintPop()
        if (UIUtils.isNull(responses)) {
            openFolder()
            return
        }
        if (isShare) {
            shareFile(responses!!)
        } else {
            openFile(responses!!)
        }
    }

    /**
     * Any download error hides the popup and shows one fixed message.
     */
    private fun erroDownLoad(error: Throwable) {
        hintPop()
        UIUtils.showToastDefault("文件信息异常")
    }

    /**
     * Opens a content picker pointed at the download folder, with any MIME type and in a new task.
     */
    private fun openFolder() {
        val filePath = UIUtils.filePath
        val intent = Intent("android.intent.action.GET_CONTENT")
        intent.addCategory("android.intent.category.DEFAULT")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setDataAndType(Uri.parse(filePath), "*/*")
        baseStartActivity(intent)
    }

    /**
     * RxFileTool builds the viewing intent for the path, and baseStartActivity launches it.
     */
    private fun openFile(filePath: String) {
        baseStartActivity(RxFileTool.openFile(this, filePath))
    }

    /**
     * Only the search key reloads the list and consumes the event; other actions return false and
     * keep their default handling.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                refreshData()
                return true
            }
        }
        return false
    }
}
