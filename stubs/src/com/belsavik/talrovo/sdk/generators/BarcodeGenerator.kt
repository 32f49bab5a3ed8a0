// Stand-in for the ticketing SDK (the maker's SDK can't be had): barcode payloads and visual-validation colours, derived from what they are for and the time.
package com.belsavik.talrovo.sdk.generators

import com.belsavik.talrovo.sdk.SdkError
import com.belsavik.talrovo.sdk.generators.abt.PayloadGenerationResult

open class BarcodeGenerator internal constructor(private val kind: String, private val id: String, private val isValid: () -> Boolean) {
    fun generatePayload(): PayloadGenerationResult {
        val now = System.currentTimeMillis()
        if (!isValid()) {
            return PayloadGenerationResult(null, 0, SdkError("BARCODE_REVOKED", "The $kind barcode of $id is no longer valid"))
        }
        return PayloadGenerationResult("$kind:$id:$now", now + VALIDITY_MILLIS, null)
    }

    companion object {
        const val VALIDITY_MILLIS = 30_000L
    }
}

/** The colours an inspector checks: they change every minute and differ per ticket. */
class VisualValidationColoursGenerator internal constructor(private val ticketId: String, private val isAnimated: Boolean) {
    fun generateColours(): List<String> {
        val minute = System.currentTimeMillis() / 60_000
        return (0 until if (isAnimated) 3 else 2).map { String.format("#%06X", (ticketId.hashCode() * 31 + minute * 7919 + it * 104729).toInt() and 0xFFFFFF) }
    }
}
