// Stand-in for the ticketing SDK (the maker's SDK can't be had): ticket models.
package com.belsavik.talrovo.sdk.models.ticket

import java.util.Date

data class TicketDetails(
    val ticketId: String,
    val orderId: String,
    val productId: Int?,
    val productName: String,
    val priceInPennies: Int,
    val validityMinutes: Int,
    val purchaseDate: Date,
    val status: String,
    val activationStartDate: Date?,
    val activationEndDate: Date?
)

class RefundPreview(val ticketId: String, val refundAmountInPennies: Int)
