// Stand-in for ML Kit's com.google.mlkit.vision.common.InputImage (vision-common; needs the Play-services runtime).
package com.google.mlkit.vision.common

import android.media.Image

/** A camera frame to scan, with the clockwise rotation that turns it upright (0, 90, 180 or 270). */
class InputImage private constructor(internal val mediaImage: Image, internal val rotationDegrees: Int) {
    companion object {
        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int) = InputImage(image, rotationDegrees)
    }
}
