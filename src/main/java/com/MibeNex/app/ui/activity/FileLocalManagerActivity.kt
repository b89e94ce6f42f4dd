/*
 * Browses external storage as a folder list: the user can step into folders, go back up as far as
 * the storage root, and tick files into the shared selection held by PickerManager. onCreate
 * builds the views, loads the root listing, then attaches listeners. Every listing change goes
 * through getFileList, which also switches the StateView between content and the empty retry
 * layout. The caller then refills mListFiles in place and notifies the adapter. mPath tracks the
 * folder on screen, and rootPath limits upward navigation.
 */
package com.MibeNex.app.ui.activity

import android.os.Bundle
import android.os.Environment
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.AllFileAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.FileBean
import com.MibeNex.app.utils.FileSelectFilter
import com.MibeNex.app.utils.PickerManager
import com.MibeNex.app.utils.RxFileTool
import com.MibeNex.app.utils.UIUtils
import com.github.nukc.stateview.StateView

import java.io.File

class FileLocalManagerActivity : BaseActivity(){
    /**
     * This is the same list object handed to the adapter, so it is cleared and refilled, never
     * reassigned; a new list would leave the adapter showing old rows.
     */
    private var mListFiles:ArrayList<FileBean> = ArrayList()
    private var adapter:AllFileAdapter?= null
    private var stateView: StateView? = null
    /**
     * Stays empty here; it is wrapped in a new FileSelectFilter on every refresh.
     */
    private var mFileTypes= arrayOf<String>()
    private var mPath=""
    /**
     * Set together with mPath in refreshData; the up button refuses to leave this folder.
     */
    private var rootPath=""
    private var mFilter: FileSelectFilter? = null
    private var currentStatus=0
    override  fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_local_manager)
        // initView must run first, because refreshData notifies the adapter and StateView.
        // initListener must run after initView, since adapter?. would skip the item listener while
        // the adapter is null.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The retry layout set below is what shows when a folder listing is empty.
        stateView = StateView.inject(findViewById<LinearLayout>(R.id.ll_root_p396))
        stateView?.retryResource = R.layout.empty_data
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p396)
        refreshLayout.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_parent_p396).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = AllFileAdapter(R.layout.file_local_manager_item_layout, mListFiles)
        findViewById<RecyclerView>(R.id.rv_parent_p396).adapter = adapter
    }


    private fun initData(){
        refreshData()
    }

    private fun initListener(){
        findViewById<ImageView>(R.id.iv_back_p396).setOnClickListener {
            finish()
        }
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p396).setOnRefreshListener {
            refreshData()
            // The listing is read synchronously on the main thread, so the spinner can be stopped
            // right away.
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p396).isRefreshing = false
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        findViewById<TextView>(R.id.tv_recently_p396).setOnClickListener {
            setStatus(0)
        }
        findViewById<TextView>(R.id.tv_all_p396).setOnClickListener {
            setStatus(1)
        }
        // Go up one folder, but never above the storage root
        findViewById<ImageView>(R.id.iv_retry_p396).setOnClickListener {
            // Example: from /storage/emulated/0/Download, the parent /storage/emulated/0 becomes
            // mPath. On the next tap mPath equals rootPath, so only the toast shows.
            val parent = File(mPath).parent
            if (parent != null) {
                if (mPath == rootPath) {
                    UIUtils.showToastDefault("没有了")

                } else {
                    mPath = parent
                    val files = getFileList(parent)
                    mListFiles.clear()
                    mListFiles.addAll(files)
                    adapter?.notifyDataSetChanged()
                }
            } else {
                UIUtils.showToastDefault("没有了")
            }
        }
       // Tapping a folder opens it. Tapping a file toggles it in PickerManager's shared list and
       // flips isSelected so the row matches.
       adapter?.setOnItemClickListener{
           adapter, view, position ->
           if (mListFiles[position].mFile.isDirectory){
               getIntoChildFolder(position)
           }else{
               var  select: MutableList<FileBean> = PickerManager.instance.files
               // contains and remove rely on FileBean equality with the stored entries.
               if(select.contains(mListFiles[position])){
                   select.remove(mListFiles[position])
                   mListFiles[position].isSelected = !mListFiles[position].isSelected
                   adapter.notifyDataSetChanged()
               } else {
                   // Deselecting is always allowed, but adding is not: with maxCount 3 and three
                   // files chosen, a fourth tap only shows the toast.
                   if (PickerManager.instance.files.size < PickerManager.instance.maxCount) {
                       select.add(mListFiles[position])
                       mListFiles[position].isSelected = !mListFiles[position].isSelected
                       adapter.notifyDataSetChanged()
                   } else {
                       UIUtils.showToastDefault("超过选择最大数量")
                   }
               }
           }
       }
    }
    private  fun getIntoChildFolder(position: Int){
        // mPath is updated before listing so that the up button starts from the folder just
        // entered.
        mPath = mListFiles[position].mFile.absolutePath
        val files = getFileList(mPath)
        mListFiles.clear()
        mListFiles.addAll(files)
        adapter?.notifyDataSetChanged()
        // A new folder starts at its top rather than at the previous scroll offset.
        findViewById<RecyclerView>(R.id.rv_parent_p396).scrollToPosition(0)
    }

    private fun setStatus(i:Int){
        currentStatus=i
        when(i){
           0 -> {
               findViewById<TextView>(R.id.tv_recently_p396).background= UIUtils.getDrawable(R.drawable.yellow_rectangle_corner_line)
               findViewById<TextView>(R.id.tv_all_p396).background= UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
           }
           1 -> {
               findViewById<TextView>(R.id.tv_all_p396).background= UIUtils.getDrawable(R.drawable.yellow_rectangle_corner_line)
               findViewById<TextView>(R.id.tv_recently_p396).background= UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
           }
       }
        // Both tabs reload the same storage-root listing; only the highlighted label differs.
        refreshData()
    }

    /**
     * Resets mPath and rootPath each time, so pull-to-refresh, retry and tab clicks all return to
     * the storage root. If storage is unavailable, the toast shows and the current list stays as
     * it is.
     */
    private  fun refreshData(){
        if (RxFileTool.isSDCardEnable()) {
            mPath = Environment.getExternalStorageDirectory().absolutePath
            rootPath = Environment.getExternalStorageDirectory().absolutePath
            mFilter = FileSelectFilter(mFileTypes)
            val files = getFileList(mPath)
            mListFiles.clear()
            mListFiles.addAll(files)
            adapter?.notifyDataSetChanged()
        } else {
            UIUtils.showToastDefault("存储不可用")

        }
    }

    private fun getFileList(path:String): ArrayList<FileBean> {
         // An empty result switches to the retry view; anything else shows content.
         var list = RxFileTool.getFileListByDirPath(path, mFilter)
        if (!list.isEmpty())
            stateView?.showContent()
        else
            stateView?.showRetry()
        return list
    }

}
