package com.belsavik.talrovo.sdk.ui.configuration.screens.ticket

/**
 * The symbologies the SDK draws barcodes in.
 */
enum class BarcodeFormat(internal val zxingFormat: com.google.zxing.BarcodeFormat) {
    AZTEC(com.google.zxing.BarcodeFormat.AZTEC)
}
