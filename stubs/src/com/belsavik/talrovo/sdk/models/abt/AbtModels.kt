// Stand-in for the ticketing SDK (the maker's SDK can't be had): account-based ticketing models.
package com.belsavik.talrovo.sdk.models.abt

import java.util.Date

/** A travel token of the account: its barcode token or a smart card. */
data class AccountToken(
    val tokenId: String,
    val tokenType: String?,
    val label: String?,
    val smartCardNumber: String?,
    val isBarcodeToken: Boolean,
    val isBlocked: Boolean,
    val issuerId: String?,
    val lastName: String?,
    val createdDate: Date?
)

class AccountTokensInfo(val tokenCount: Int, val hasBarcodeToken: Boolean)

class BarcodeToken(val tokenId: String, val label: String?, val createdDate: Date?)
