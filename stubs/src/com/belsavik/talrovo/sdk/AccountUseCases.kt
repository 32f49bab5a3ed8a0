// Stand-in for the ticketing SDK (the maker's SDK and its back end can't be had): accounts (a sign-in
// stand-in, kept in memory), their history and entitlements.
package com.belsavik.talrovo.sdk

import com.belsavik.talrovo.sdk.models.account.EntitlementStatus
import com.belsavik.talrovo.sdk.models.account.EntitlementSummary
import com.belsavik.talrovo.sdk.models.account.LoginResponse
import com.belsavik.talrovo.sdk.models.account.LoginStatus
import com.belsavik.talrovo.sdk.models.account.ProductRestriction
import com.belsavik.talrovo.sdk.models.account.UserAccount
import com.belsavik.talrovo.sdk.models.abt.AccountToken
import com.belsavik.talrovo.sdk.platform.events.LoginEvent
import com.belsavik.talrovo.sdk.platform.events.LogoutEvent
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date
import java.util.UUID

class AccountUseCases internal constructor(sdk: AndroidTalroVoSdk) : UseCases(sdk) {

    internal class Account(val userAccount: UserAccount, var password: String?) {
        val tokens = ArrayList<AccountToken>()
        /** Each entitlement with its owner: the account's id or a token's id. */
        val entitlements = ArrayList<Pair<String, EntitlementSummary>>()
        val history = ArrayList<HistoryEntry>()
    }

    internal class HistoryEntry(val owner: String, val id: String, val date: Date, val description: String, val amountInPennies: Long)

    private val accounts = HashMap<String, Account>()
    internal var loggedIn: Account? = null
    private var nextEntitlementId = 1

    internal fun account() = loggedIn ?: fail("NOT_LOGGED_IN", "No account is logged in")

    fun createAccount(username: String, password: String, callback: UseCaseCallback<UserAccount>) = answer(callback) {
        if (accounts.containsKey(username)) fail("ACCOUNT_EXISTS", "An account for $username exists already")
        newAccount(username, password).userAccount
    }

    fun accountLogin(username: String, password: String, deviceChange: Boolean, callback: UseCaseCallback<LoginResponse>) = answer(callback) {
        val account = accounts[username]
        if (account == null || account.password != password) fail("INVALID_CREDENTIALS", "Wrong username or password")
        login(account)
    }

    /** The token names the account; its account is made on first use. */
    fun loginWithExternalToken(token: String, deviceChange: Boolean, callback: UseCaseCallback<LoginResponse>) = answer(callback) {
        login(accounts[token] ?: newAccount(token, null))
    }

    fun accountLogout(callback: UseCaseCallback<Void?>) = answer(callback) {
        account()
        loggedIn = null
        sdk.notificationService.publish(LogoutEvent())
        null
    }

    fun getLoginStatus(callback: UseCaseCallback<LoginStatus>) = answer(callback) { loginStatus() }

    fun getLoginStatus() = result { loginStatus() }

    fun changeAccountPassword(oldPassword: String, newPassword: String, callback: UseCaseCallback<Void?>) = answer(callback) {
        val account = account()
        if (account.password != oldPassword) fail("INVALID_CREDENTIALS", "The old password is wrong")
        account.password = newPassword
        null
    }

    fun resetAccountPassword(username: String, callback: UseCaseCallback<Void?>) = answer(callback) {
        accounts[username] ?: fail("UNKNOWN_ACCOUNT", "There is no account for $username")
        null
    }

    /** The account's history (purchases, top-ups) in the date range, as JSON: size items after lastKey, and the next page's id. */
    fun getAccountHistory(size: Int, lastKey: String?, startDate: Date, endDate: Date, callback: UseCaseCallback<String>) = answer(callback) {
        historyPage(account().userAccount.accountId, size, lastKey, startDate, endDate)
    }

    fun getAvailableProductRestrictions(callback: UseCaseCallback<List<ProductRestriction>>) = answer(callback) { restrictions() }

    fun createEntitlement(restriction: ProductRestriction, productId: String?, callback: UseCaseCallback<EntitlementSummary>) = answer(callback) {
        createEntitlement(account().userAccount.accountId, restriction, productId)
    }

    fun getAccountEntitlements(callback: UseCaseCallback<List<EntitlementSummary>>) = answer(callback) {
        val account = account()
        account.entitlements.filter { it.first == account.userAccount.accountId }.map { it.second }
    }

    fun updateEntitlement(summary: EntitlementSummary, productId: String, callback: UseCaseCallback<EntitlementSummary>) = answer(callback) {
        updateEntitlement(summary, productId, false)
    }

    fun cancelEntitlement(summary: EntitlementSummary) = result { cancelEntitlement(summary, false) }

    private fun newAccount(username: String, password: String?) =
        Account(UserAccount(UUID.randomUUID().toString(), username), password).also { accounts[username] = it }

    private fun login(account: Account): LoginResponse {
        loggedIn = account
        sdk.notificationService.publish(LoginEvent(account.userAccount))
        return LoginResponse(account.userAccount)
    }

    private fun loginStatus() = LoginStatus(loggedIn != null, loggedIn?.userAccount)

    internal fun addHistory(owner: String, description: String, amountInPennies: Long) {
        loggedIn?.history?.add(HistoryEntry(owner, UUID.randomUUID().toString(), Date(), description, amountInPennies))
    }

    internal fun historyPage(owner: String, size: Int, lastKey: String?, startDate: Date, endDate: Date): String {
        val entries = account().history.filter { it.owner == owner && !it.date.before(startDate) && !it.date.after(endDate) }
        val from = entries.indexOfFirst { it.id == lastKey } + 1
        val page = entries.drop(from).take(size)
        val items = JSONArray()
        page.forEach {
            items.put(JSONObject().put("id", it.id).put("date", it.date.time).put("description", it.description).put("amountInPennies", it.amountInPennies))
        }
        return JSONObject().put("items", items).put("pageId", if (from + size < entries.size) page.last().id else JSONObject.NULL).toString()
    }

    private fun restrictions() = sdk.config.optJSONArray("productRestrictions").objects().map {
        ProductRestriction(it.getInt("productRestrictionId"), it.getString("name"), it.optString("displayName"), it.optString("productRestrictionDescription"),
            it.getInt("entitlementDurationDays"), it.optBoolean("isProofRequired"), it.optBoolean("isSelfServiceSignUpPermitted"))
    }

    private fun productName(productId: String?): String? = productId?.let { id ->
        sdk.config.getJSONArray("products").objects().find { it.getString("productId") == id }?.getString("name")
            ?: fail("UNKNOWN_PRODUCT", "There is no product $id")
    }

    internal fun createEntitlement(owner: String, restriction: ProductRestriction, productId: String?): EntitlementSummary {
        val known = restrictions().find { it.productRestrictionId == restriction.productRestrictionId }
            ?: fail("UNKNOWN_RESTRICTION", "There is no product restriction ${restriction.productRestrictionId}")
        val now = Date()
        val summary = EntitlementSummary(nextEntitlementId++, null, now, Date(now.time + known.entitlementDurationDays!! * 86_400_000L), true,
            known.name, known.productRestrictionId, productName(productId) ?: known.displayName,
            if (known.isProofRequired == true) EntitlementStatus.PENDING else EntitlementStatus.ACTIVE, null)
        account().entitlements.add(owner to summary)
        return summary
    }

    internal fun updateEntitlement(summary: EntitlementSummary, productId: String, forToken: Boolean) =
        replaceEntitlement(summary, forToken) { it.copy(productDisplayName = productName(productId)) }

    internal fun cancelEntitlement(summary: EntitlementSummary, forToken: Boolean) =
        replaceEntitlement(summary, forToken) { it.copy(enabled = false, status = EntitlementStatus.CANCELLED) }

    private fun replaceEntitlement(summary: EntitlementSummary, forToken: Boolean, change: (EntitlementSummary) -> EntitlementSummary): EntitlementSummary {
        val account = account()
        val index = account.entitlements.indexOfFirst {
            it.second.entitlementId == summary.entitlementId && (it.first == account.userAccount.accountId) != forToken
        }
        if (index < 0) fail("UNKNOWN_ENTITLEMENT", "There is no entitlement ${summary.entitlementId}")
        return change(account.entitlements[index].second).also { account.entitlements[index] = account.entitlements[index].first to it }
    }
}
