// Stand-in for ML Kit 16.x's com.google.mlkit.vision.barcode.BarcodeScanning and BarcodeScanner (barcode-scanning,
// whose detector is the native libbarhopper_v2.so). Decodes with zxing core instead.
package com.google.mlkit.vision.barcode

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader
import java.io.Closeable

interface BarcodeScanner : Closeable {
    /** Scans [image]; the task ends with the barcodes found (an empty list when none) or with the decoding error. */
    fun process(image: InputImage): Task<List<Barcode>>

    override fun close()
}

object BarcodeScanning {
    @JvmStatic
    fun getClient(options: BarcodeScannerOptions): BarcodeScanner = ZxingBarcodeScanner(options.formats)
}

private class ZxingBarcodeScanner(formats: Int) : BarcodeScanner {
    private val hints = mapOf(DecodeHintType.POSSIBLE_FORMATS to FORMATS.filterKeys { formats == 0 || formats and it != 0 }.values)
    private val reader = GenericMultipleBarcodeReader(MultiFormatReader())
    @Volatile private var closed = false

    /**
     * Decoding runs on the calling thread, so the task is already finished when this returns. ML
     * Kit's process instead hands the frame to a background detector and returns at once.
     */
    override fun process(image: InputImage): Task<List<Barcode>> {
        val task = Task<List<Barcode>>()
        try {
            check(!closed) { "This barcode scanner is closed" }
            task.complete(decode(image), null)
        } catch (e: Exception) {
            task.complete(null, e)
        }
        return task
    }

    /**
     * Only sets the flag that makes later calls to process fail. ML Kit's close also frees the
     * detector's native resources.
     */
    override fun close() {
        closed = true
    }

    /** Reads the luminance (Y) plane of the YUV_420_888 frame and decodes every barcode in it. */
    private fun decode(image: InputImage): List<Barcode> {
        val frame = image.mediaImage
        val w = frame.width
        val h = frame.height
        val plane = frame.planes[0]
        val y = ByteArray(plane.rowStride * h)
        plane.buffer.duplicate().apply { rewind() }.let { it.get(y, 0, minOf(it.remaining(), y.size)) }
        val bitmap = BinaryBitmap(HybridBinarizer(PlanarYUVLuminanceSource(y, plane.rowStride, h, 0, 0, w, h, false)))
        val results = try {
            synchronized(reader) { reader.decodeMultiple(bitmap, hints) }
        } catch (e: NotFoundException) {
            return emptyList()
        }
        return results.map { r ->
            // Result points are in the frame as delivered; the box is given in the upright frame.
            val points = r.resultPoints.orEmpty().filterNotNull().map { p ->
                when (image.rotationDegrees) {
                    90 -> h - p.y to p.x
                    180 -> w - p.x to h - p.y
                    270 -> p.y to w - p.x
                    else -> p.x to p.y
                }
            }
            val box = if (points.isEmpty()) null else Rect(
                points.minOf { it.first }.toInt(), points.minOf { it.second }.toInt(),
                points.maxOf { it.first }.toInt(), points.maxOf { it.second }.toInt()
            )
            Barcode(r.text, box)
        }
    }

    companion object {
        private val FORMATS = mapOf(
            Barcode.FORMAT_CODE_128 to BarcodeFormat.CODE_128, Barcode.FORMAT_CODE_39 to BarcodeFormat.CODE_39,
            Barcode.FORMAT_CODE_93 to BarcodeFormat.CODE_93, Barcode.FORMAT_CODABAR to BarcodeFormat.CODABAR,
            Barcode.FORMAT_DATA_MATRIX to BarcodeFormat.DATA_MATRIX, Barcode.FORMAT_EAN_13 to BarcodeFormat.EAN_13,
            Barcode.FORMAT_EAN_8 to BarcodeFormat.EAN_8, Barcode.FORMAT_ITF to BarcodeFormat.ITF,
            Barcode.FORMAT_QR_CODE to BarcodeFormat.QR_CODE, Barcode.FORMAT_UPC_A to BarcodeFormat.UPC_A,
            Barcode.FORMAT_UPC_E to BarcodeFormat.UPC_E, Barcode.FORMAT_PDF417 to BarcodeFormat.PDF_417,
            Barcode.FORMAT_AZTEC to BarcodeFormat.AZTEC
        )
    }
}
