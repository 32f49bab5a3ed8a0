package com.belsavik.talrovo.sdk.ui.features.abt

import com.belsavik.talrovo.sdk.generators.abt.AccountBarcodeGenerator

/**
 * Turns the account barcode generator's payloads into what BarcodeFragment draws: the text, and
 * the time (epoch milliseconds) it expires at. A failed generation gives no text and a past
 * expiry, so nothing is drawn.
 */
internal class BarcodeTokenPresenter(private val accountBarcodeGenerator: AccountBarcodeGenerator) {

    fun getPayload(): Pair<String, Long> {
        val result = accountBarcodeGenerator.generatePayload()
        return if (result.hasFailed()) Pair("", 0L) else Pair(result.payload.orEmpty(), result.expiryTimeMillis)
    }
}
