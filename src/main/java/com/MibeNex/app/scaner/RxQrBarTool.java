/*
 * Static decoder for a bitmap: it copies the ARGB pixels, turns them into luminance, binarizes
 * them and runs the multi-format reader with extra effort and UTF-8 text.
 */
package com.MibeNex.app.scaner;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码/条形码工具
 */
public final class RxQrBarTool {

    private RxQrBarTool() {
    }

    /**
     * 识别图片中的二维码或条形码，识别不出时为 null
     */
    public static Result decodeFromPhoto(Bitmap photo) {
        int width = photo.getWidth();
        int height = photo.getHeight();
        int[] pixels = new int[width * height];
        // The stride equals the width, so rows sit back to back in the pixel array.
        photo.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes the reader spend more time searching the image; CHARACTER_SET makes it
        // read byte content as UTF-8.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            // A photo with no readable code comes back as null instead of an exception.
            return null;
        }
    }
}
