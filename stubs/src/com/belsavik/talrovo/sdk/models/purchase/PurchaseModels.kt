// Stand-in for the ticketing SDK (the maker's SDK can't be had): purchase models.
package com.belsavik.talrovo.sdk.models.purchase

abstract class PaymentData

class NewCardPaymentData private constructor(
    val cardholderName: String,
    val cardExpiryDate: String,
    val securityCode: String,
    val emailAddress: String,
    val postalCode: String,
    val fullPAN: String,
    val shouldSave: Boolean
) : PaymentData() {
    class Builder {
        private var cardholderName = ""
        private var cardExpiryDate = ""
        private var securityCode = ""
        private var emailAddress = ""
        private var postalCode = ""
        private var fullPAN = ""
        private var shouldSave = false

        fun setCardholderName(cardholderName: String) = apply { this.cardholderName = cardholderName }
        fun setCardExpiryDate(cardExpiryDate: String) = apply { this.cardExpiryDate = cardExpiryDate }
        fun setSecurityCode(securityCode: String) = apply { this.securityCode = securityCode }
        fun setEmailAddress(emailAddress: String) = apply { this.emailAddress = emailAddress }
        fun setPostalCode(postalCode: String) = apply { this.postalCode = postalCode }
        fun setFullPAN(fullPAN: String) = apply { this.fullPAN = fullPAN }
        fun setShouldSave(shouldSave: Boolean) = apply { this.shouldSave = shouldSave }
        fun build() = NewCardPaymentData(cardholderName, cardExpiryDate, securityCode, emailAddress, postalCode, fullPAN, shouldSave)
    }
}

class GooglePayPaymentData(val cardholderName: String, val emailAddress: String, val token: String, val billingPostcode: String) : PaymentData()

class Card(val savedToken: String, val maskedPan: String, val cardholderName: String, val cardExpiryDate: String)

class PurchaseOptions {
    var supported3DSVersions: List<String> = emptyList()
}

/** A product on offer in an order; quantity is how many the order holds. */
data class ProductSummary(val productId: Int?, val name: String, val priceInPennies: Int, val quantity: Int)

class OrderSummary(val orderId: String, val availableProducts: List<ProductSummary>) {
    val totalInPennies get() = availableProducts.sumOf { it.priceInPennies * it.quantity }
}

class FinalisedOrder(val orderId: String, val products: List<ProductSummary>, val totalInPennies: Int)

class PurchaseResult(val orderId: String, val ticketIds: List<String>, val amountPaidInPennies: Int, val threeDSVersion: String?)
