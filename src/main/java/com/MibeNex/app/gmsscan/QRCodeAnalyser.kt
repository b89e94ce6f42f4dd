/*
 * Runs each CameraX frame through ML Kit barcode scanning and hands the first barcode found, with
 * the frame's width and height, to the listener callback. For each frame, analyze wraps the image
 * with its rotation and starts an asynchronous detection. A success that yields barcodes calls the
 * listener, a failure is logged, and completion of either closes the frame. One scanner client,
 * built once from the options, serves every frame and is closed right after the first result is
 * reported.
 */
package com.MibeNex.app.gmsscan

import android.annotation.SuppressLint

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

import com.MibeNex.app.utils.KLog
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage

class QRCodeAnalyser(private val listener: (barcode:Barcode,width:Int,height:Int) -> Unit): ImageAnalysis.Analyzer {
    private val options = BarcodeScannerOptions.Builder()
        .setBarcodeFormats(
            Barcode.FORMAT_ALL_FORMATS,
            Barcode.FORMAT_UNKNOWN,
            Barcode.FORMAT_CODE_128,
            Barcode.FORMAT_CODE_39,
            Barcode.FORMAT_CODE_93,
            Barcode.FORMAT_CODABAR,
            Barcode.FORMAT_DATA_MATRIX,
            Barcode.FORMAT_EAN_13,
            Barcode.FORMAT_EAN_8,
            Barcode.FORMAT_ITF,
            Barcode.FORMAT_QR_CODE,
            Barcode.FORMAT_UPC_A,
            Barcode.FORMAT_UPC_E,
            Barcode.FORMAT_PDF417,
            Barcode.FORMAT_AZTEC,
            Barcode.TYPE_UNKNOWN,
            Barcode.TYPE_CONTACT_INFO,
            Barcode.TYPE_EMAIL,
            Barcode.TYPE_ISBN,
            Barcode.TYPE_PHONE,
            Barcode.TYPE_PRODUCT,
            Barcode.TYPE_SMS,
            Barcode.TYPE_TEXT,
            Barcode.TYPE_URL,
            Barcode.TYPE_WIFI,
            Barcode.TYPE_GEO,
            Barcode.TYPE_CALENDAR_EVENT,
            Barcode.TYPE_DRIVER_LICENSE
        )
        .build()
    /**
     * Created once per analyser and reused for every frame until closed after the first hit.
     */
    private val detector = BarcodeScanning.getClient(options)


    @SuppressLint("UnsafeExperimentalUsageError")
    override fun analyze(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.image
        // Frames without a media image are released at once, because CameraX delivers no further
        // frames to the analyzer until the current one is closed.
        if (mediaImage == null){
            imageProxy.close()
            return
        }
        // The rotation lets ML Kit read the frame upright, but the width and height later given to
        // the listener are the proxy's own, unrotated size.
        val rotation = imageProxy.getImageInfo().rotationDegrees
        val image = InputImage.fromMediaImage(mediaImage, rotation)
        detector.process(image)
            .addOnSuccessListener { barcodes ->
                if(barcodes.size>0){
                    // Only the first barcode in the result list is reported; any others in the
                    // same frame are ignored.
                    val b = barcodes[0]
                    listener(b,imageProxy.width,imageProxy.height)
                    // After the first delivered result the scanner client is closed.
                    detector.close()
                }
            }
            .addOnFailureListener {
                KLog.e(this::class.java,"exception", arrayOf("Error: ${it.message}"))
            }
            .addOnCompleteListener {
                // Closing here runs after either success or failure, so the frame stays open until
                // detection has finished reading it.
                imageProxy.close()
            }
    }
}
