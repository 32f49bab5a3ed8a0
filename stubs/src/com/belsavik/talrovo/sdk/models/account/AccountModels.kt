// Stand-in for the ticketing SDK (the maker's SDK can't be had): account models.
package com.belsavik.talrovo.sdk.models.account

import java.util.Date

class UserAccount(val accountId: String, val username: String)

class LoginResponse(val userAccount: UserAccount)

class LoginStatus(val isLoggedIn: Boolean, val userAccount: UserAccount?)

class ProductRestriction(
    val productRestrictionId: Int?,
    val name: String?,
    val displayName: String?,
    val productRestrictionDescription: String?,
    val entitlementDurationDays: Int?,
    val isProofRequired: Boolean?,
    val isSelfServiceSignUpPermitted: Boolean?
)

data class EntitlementSummary(
    val entitlementId: Int?,
    val proofId: String?,
    val creationDate: Date?,
    val expirationDate: Date?,
    val enabled: Boolean?,
    val productRestrictionName: String?,
    val productRestrictionId: Int?,
    val productDisplayName: String?,
    val status: EntitlementStatus?,
    val displayStyle: String?
)

enum class EntitlementStatus {
    ACTIVE, PENDING, CANCELLED;

    companion object {
        @JvmStatic
        fun parse(status: String) = valueOf(status.uppercase())
    }
}
