/*
 * The adapter owns its picture list: setList copies items in, data returns that same list rather
 * than a copy, and a delete removes an item in place. One layout serves both cell kinds. setList
 * and setSelectMax do not refresh the view, while a delete refreshes everything itself.
 */
package com.MibeNex.app.camera

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.utils.GlideUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnItemClickListener

/**
 * 已选图片的网格：每张图片右上角可删除；未达到最多张数时末尾多一个“添加”格，点它回调 onAddPicClick。
 * 点图片回调 setOnItemClickListener 设置的监听（位置即图片在 data 中的下标）。
 */
class GridImageAdapter(
    private val context: Context,
    private val mOnAddPicClickListener: OnAddPicClickListener
) : RecyclerView.Adapter<GridImageAdapter.ViewHolder>() {

    interface OnAddPicClickListener {
        fun onAddPicClick()
    }

    private val list = ArrayList<LocalMedia>()

    /** 当前的图片 */
    val data: List<LocalMedia>
        get() = list

    /**
     * Default is 9; a list already at or above the limit shows no add cell.
     */
    private var selectMax = 9

    private var mItemClickListener: OnItemClickListener? = null

    fun setSelectMax(selectMax: Int) {
        this.selectMax = selectMax
    }

    /**
     * 换成新的图片列表，之后由调用者 notifyDataSetChanged
     */
    fun setList(list: List<LocalMedia>) {
        // Passing this adapter's own data empties it, since that is the very list being cleared
        // before the copy.
        this.list.clear()
        this.list.addAll(list)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mItemClickListener = listener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_grid_image)
        val delete: ImageView = view.findViewById(R.id.iv_grid_image_delete)
    }

    /**
     * The add cell is the index just past the last picture, and it exists only when getItemCount
     * counted it.
     */
    private fun isAddItem(position: Int): Boolean = position == list.size

    /**
     * For example, with selectMax 9, three pictures give four cells with the add cell at index 3,
     * while nine pictures give nine cells.
     */
    override fun getItemCount(): Int = if (list.size < selectMax) list.size + 1 else list.size

    override fun getItemViewType(position: Int): Int = if (isAddItem(position)) TYPE_ADD else TYPE_PICTURE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.grid_image_item_layout, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_ADD) {
            // Image, scale type and delete visibility are set in both branches because a holder
            // recycled from the other kind keeps its old settings.
            holder.image.setImageResource(android.R.drawable.ic_input_add)
            holder.image.scaleType = ImageView.ScaleType.CENTER
            holder.delete.visibility = View.INVISIBLE
            holder.itemView.setOnClickListener { mOnAddPicClickListener.onAddPicClick() }
            return
        }
        val media = list[position]
        // 有压缩图时显示压缩图
        val path = if (media.isCompressed && !media.compressPath.isNullOrEmpty()) media.compressPath else media.path
        holder.image.scaleType = ImageView.ScaleType.CENTER_CROP
        // A null path is passed to GlideUtils as an empty string.
        GlideUtils.load(context, path ?: "", holder.image)
        holder.delete.visibility = View.VISIBLE
        holder.delete.setOnClickListener {
            // Read at click time because earlier deletes shift indexes; a click while the position
            // is NO_POSITION or past the list end does nothing.
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION && index < list.size) {
                list.removeAt(index)
                // 删除后可能多出“添加”格，整体刷新
                notifyDataSetChanged()
            }
        }
        holder.itemView.setOnClickListener {
            // Passes the current position unchecked, so the listener can receive NO_POSITION.
            mItemClickListener?.onItemClick(it, holder.bindingAdapterPosition)
        }
    }

    companion object {
        private const val TYPE_ADD = 1
        private const val TYPE_PICTURE = 2
    }
}
