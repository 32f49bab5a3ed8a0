// Stand-in for the ticketing SDK (the maker's SDK can't be had): a payment with a card saved earlier.
package com.belsavik.talrovo.sdk.internal.models.purchase

import com.belsavik.talrovo.sdk.models.purchase.PaymentData

class SavedCardPaymentData private constructor(val token: String, val securityCode: String, val emailAddress: String) : PaymentData() {
    class Builder {
        private var token = ""
        private var securityCode = ""
        private var emailAddress = ""

        fun setToken(token: String) = apply { this.token = token }
        fun setSecurityCode(securityCode: String) = apply { this.securityCode = securityCode }
        fun setEmailAddress(emailAddress: String) = apply { this.emailAddress = emailAddress }
        fun build() = SavedCardPaymentData(token, securityCode, emailAddress)
    }
}
