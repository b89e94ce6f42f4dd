/*
 * Two callbacks for a scan outcome: a decoded result on success, or a text message on failure.
 */
package com.MibeNex.app.scaner;

import com.google.zxing.Result;

/**
 * 扫码结果回调，type 说明结果来源（相机或相册图片）
 */
public interface OnRxScanerListener {

    void onSuccess(String type, Result result);

    void onFail(String type, String message);
}
