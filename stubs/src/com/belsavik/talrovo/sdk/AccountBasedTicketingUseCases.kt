// Stand-in for the ticketing SDK (the maker's SDK and its back end can't be had): the account's travel tokens
// (its barcode token and smart cards), the account barcode, and the tokens' history and entitlements.
package com.belsavik.talrovo.sdk

import com.belsavik.talrovo.sdk.generators.abt.AccountBarcodeGenerator
import com.belsavik.talrovo.sdk.models.abt.AccountToken
import com.belsavik.talrovo.sdk.models.abt.AccountTokensInfo
import com.belsavik.talrovo.sdk.models.abt.BarcodeToken
import com.belsavik.talrovo.sdk.models.account.EntitlementSummary
import com.belsavik.talrovo.sdk.models.account.ProductRestriction
import com.belsavik.talrovo.sdk.platform.events.BarcodeTokenUpdatedEvent
import java.util.Date
import java.util.UUID

class AccountBasedTicketingUseCases internal constructor(sdk: AndroidTalroVoSdk) : UseCases(sdk) {

    private val accounts get() = sdk.accountUseCases

    fun enrolBarcodeToken(callback: UseCaseCallback<BarcodeToken>) = answer(callback) { enrol(null) }

    fun enrolBarcodeToken(label: String?) = result { enrol(label) }

    fun getBarcodeToken(callback: UseCaseCallback<BarcodeToken>) = answer(callback) { barcodeToken(accountBarcodeToken()) }

    fun syncBarcodeToken(callback: UseCaseCallback<Void?>) = answer(callback) {
        sdk.notificationService.publish(BarcodeTokenUpdatedEvent(barcodeToken(accountBarcodeToken())))
        null
    }

    fun updateTokenLabel(token: AccountToken, label: String) = result<Void?> {
        val tokens = accounts.account().tokens
        val index = tokenIndex(token.tokenId)
        tokens[index] = tokens[index].copy(label = label)
        accounts.addHistory(token.tokenId, "Label changed to $label", 0)
        null
    }

    fun getAccountBarcodeGenerator(callback: UseCaseCallback<AccountBarcodeGenerator>) = answer(callback) { barcodeGenerator() }

    val accountBarcodeGenerator: UseCaseResult<AccountBarcodeGenerator>
        get() = result { barcodeGenerator() }

    fun getAllAccountTokens(callback: UseCaseCallback<List<AccountToken>>) = answer(callback) { accounts.account().tokens.toList() }

    fun getAccountTokensInfo() = result {
        val tokens = accounts.account().tokens
        AccountTokensInfo(tokens.size, tokens.any { it.isBarcodeToken })
    }

    fun associateSmartCard(smartCardNumber: String, lastName: String?) = associateSmartCard(smartCardNumber, lastName, null, null)

    /** The card joins the account's tokens (once); the answer is the account's tokens. */
    fun associateSmartCard(smartCardNumber: String, lastName: String?, cardCode: String?, issuerId: String?) = result<List<AccountToken>> {
        val tokens = accounts.account().tokens
        if (tokens.none { it.smartCardNumber == smartCardNumber }) {
            val token = AccountToken(UUID.randomUUID().toString(), "SMART_CARD", null, smartCardNumber, false, false, issuerId, lastName, Date())
            tokens.add(token)
            accounts.addHistory(token.tokenId, "Smart card $smartCardNumber added", 0)
        }
        tokens.toList()
    }

    fun getTokenHistory(token: AccountToken, size: Int, lastKey: String?, startDate: Date, endDate: Date) = result {
        tokenIndex(token.tokenId)
        accounts.historyPage(token.tokenId, size, lastKey, startDate, endDate)
    }

    fun createTokenEntitlement(token: AccountToken, restriction: ProductRestriction, productId: String?) = result {
        tokenIndex(token.tokenId)
        accounts.createEntitlement(token.tokenId, restriction, productId).also { accounts.addHistory(token.tokenId, "Entitlement ${it.entitlementId} created", 0) }
    }

    fun updateTokenEntitlement(summary: EntitlementSummary, productId: String) = result { accounts.updateEntitlement(summary, productId, true) }

    fun cancelTokenEntitlement(summary: EntitlementSummary) = result { accounts.cancelEntitlement(summary, true) }

    private fun enrol(label: String?): BarcodeToken {
        val tokens = accounts.account().tokens
        tokens.removeAll { it.isBarcodeToken }
        val token = AccountToken(UUID.randomUUID().toString(), "BARCODE", label, null, true, false, null, null, Date())
        tokens.add(token)
        accounts.addHistory(token.tokenId, "Barcode token enrolled", 0)
        return barcodeToken(token).also { sdk.notificationService.publish(BarcodeTokenUpdatedEvent(it)) }
    }

    private fun accountBarcodeToken() = accounts.account().tokens.find { it.isBarcodeToken } ?: fail("NO_BARCODE_TOKEN", "The account has no barcode token")

    private fun barcodeToken(token: AccountToken) = BarcodeToken(token.tokenId, token.label, token.createdDate)

    private fun tokenIndex(tokenId: String) = accounts.account().tokens.indexOfFirst { it.tokenId == tokenId }.also {
        if (it < 0) fail("UNKNOWN_TOKEN", "The account has no token $tokenId")
    }

    /** The generator's payloads are valid while the token is the logged-in account's barcode token. */
    private fun barcodeGenerator(): AccountBarcodeGenerator {
        val tokenId = accountBarcodeToken().tokenId
        return AccountBarcodeGenerator(tokenId) { synchronized(sdk) { accounts.loggedIn?.tokens?.any { it.tokenId == tokenId } == true } }
    }
}
