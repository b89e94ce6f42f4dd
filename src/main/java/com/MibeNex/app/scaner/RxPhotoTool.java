/*
 * Static helper with no instances that starts the system picker for a gallery image.
 */
package com.MibeNex.app.scaner;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * 相册工具
 */
public final class RxPhotoTool {

    /** 从相册选图的请求码 */
    public static final int GET_IMAGE_FROM_PHONE = 5002;

    private RxPhotoTool() {
    }

    /**
     * 打开相册选一张图片，结果回到 activity 的 onActivityResult
     */
    public static void openLocalImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The caller recognises the picked image by GET_IMAGE_FROM_PHONE in onActivityResult and
        // reads its Uri from the result data.
        activity.startActivityForResult(intent, GET_IMAGE_FROM_PHONE);
    }
}
