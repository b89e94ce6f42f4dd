package com.MibeNex.app.camera

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * 网格布局，列表高度为 wrap_content 时按全部条目撑开（如放在滚动布局里）；
 * GridLayoutManager 本身自动测量，已是这样。
 */
class FullyGridLayoutManager(
    context: Context,
    spanCount: Int,
    orientation: Int,
    reverseLayout: Boolean
) : GridLayoutManager(context, spanCount, orientation, reverseLayout)
