// Stand-in for the ticketing SDK (the maker's SDK can't be had): the account barcode's payload, derived from the token and the current time.
package com.belsavik.talrovo.sdk.generators.abt

import com.belsavik.talrovo.sdk.generators.BarcodeGenerator

class AccountBarcodeGenerator internal constructor(tokenId: String, isValid: () -> Boolean) : BarcodeGenerator("ABT", tokenId, isValid)

class PayloadGenerationResult(val payload: String?, val expiryTimeMillis: Long, val error: com.belsavik.talrovo.sdk.SdkError?) {
    fun hasFailed() = error != null
}
