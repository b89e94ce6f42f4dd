// Stand-in for ML Kit 16.x's com.google.mlkit.vision.barcode.BarcodeScannerOptions (barcode-scanning).
package com.google.mlkit.vision.barcode

/** formats: the Barcode.FORMAT_* flags to look for, or-ed together; FORMAT_ALL_FORMATS (0) means every format. */
class BarcodeScannerOptions private constructor(internal val formats: Int) {
    class Builder {
        private var formats = Barcode.FORMAT_ALL_FORMATS

        fun setBarcodeFormats(format: Int, vararg moreFormats: Int) =
            apply { formats = moreFormats.fold(format) { all, f -> all or f } }

        fun build() = BarcodeScannerOptions(formats)
    }
}
