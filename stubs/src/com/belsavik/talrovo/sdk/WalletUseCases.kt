// Stand-in for the ticketing SDK (the maker's SDK and its back end can't be had): the device's wallet and
// the tickets it holds.
package com.belsavik.talrovo.sdk

import com.belsavik.talrovo.sdk.generators.BarcodeGenerator
import com.belsavik.talrovo.sdk.generators.VisualValidationColoursGenerator
import com.belsavik.talrovo.sdk.models.ticket.RefundPreview
import com.belsavik.talrovo.sdk.models.ticket.TicketDetails
import com.belsavik.talrovo.sdk.models.ticket_activation.TicketActivationPreview
import com.belsavik.talrovo.sdk.models.wallet.WalletContents
import com.belsavik.talrovo.sdk.models.wallet.WalletStatus
import com.belsavik.talrovo.sdk.platform.events.WalletSyncEvent
import java.util.Date
import java.util.UUID

internal const val INACTIVE = "INACTIVE"
internal const val ACTIVE = "ACTIVE"
internal const val REFUNDED = "REFUNDED"

class WalletUseCases internal constructor(sdk: AndroidTalroVoSdk) : UseCases(sdk) {
    private var walletId = sdk.migrationData?.walletId ?: UUID.randomUUID().toString()
    internal val tickets = ArrayList<TicketDetails>()
    private var lastSyncDate: Date? = null

    fun getWalletId(callback: UseCaseCallback<String>) = answer(callback) { walletId }

    fun getWalletStatus(callback: UseCaseCallback<WalletStatus>) = answer(callback) { status() }

    fun syncWallet(callback: UseCaseCallback<WalletStatus>) = answer(callback) {
        lastSyncDate = Date()
        status().also { sdk.notificationService.publish(WalletSyncEvent(it)) }
    }

    fun getWalletContents(callback: UseCaseCallback<WalletContents>) = answer(callback) { WalletContents(tickets.toList()) }

    fun getAllTicketDetails() = result<List<TicketDetails>> { tickets.toList() }

    internal fun reset() {
        walletId = UUID.randomUUID().toString()
        tickets.clear()
        lastSyncDate = null
    }

    private fun status() = WalletStatus(walletId, tickets.size, tickets.count { it.status == ACTIVE }, lastSyncDate)
}

class TicketUseCases internal constructor(sdk: AndroidTalroVoSdk) : UseCases(sdk) {
    private val tickets get() = sdk.walletUseCases.tickets

    fun getTicketDetails(ticketId: String, callback: UseCaseCallback<TicketDetails>) = answer(callback) { ticket(ticketId) }

    fun requestTicketActivationPreview(ticketId: String) = result {
        val ticket = inactiveTicket(ticketId)
        val now = Date()
        TicketActivationPreview(ticketId, now, Date(now.time + ticket.validityMinutes * 60_000L))
    }

    fun confirmTicketActivation(preview: TicketActivationPreview, callback: UseCaseCallback<TicketDetails>) = answer(callback) {
        replace(inactiveTicket(preview.ticketId).copy(status = ACTIVE, activationStartDate = preview.activationStartDate, activationEndDate = preview.activationEndDate))
    }

    fun getVisualValidationColoursGenerator(ticketId: String, isAnimated: Boolean, callback: UseCaseCallback<VisualValidationColoursGenerator>) = answer(callback) {
        activeTicket(ticketId)
        VisualValidationColoursGenerator(ticketId, isAnimated)
    }

    fun getBarcodeGenerator(ticketId: String, callback: UseCaseCallback<BarcodeGenerator>) = answer(callback) {
        activeTicket(ticketId)
        BarcodeGenerator("TKT", ticketId) { findTicket(ticketId)?.status == ACTIVE }
    }

    /** The receipt goes to the buyer; the answer only says it was asked for. */
    fun requestTicketReceipt(ticketId: String, callback: UseCaseCallback<Void?>) = answer(callback) {
        ticket(ticketId)
        null
    }

    fun requestTicketRefundPreview(ticketId: String, callback: UseCaseCallback<RefundPreview>) = answer(callback) {
        RefundPreview(ticketId, inactiveTicket(ticketId).priceInPennies)
    }

    fun confirmTicketRefund(refundPreview: RefundPreview?, callback: UseCaseCallback<TicketDetails>) = answer(callback) {
        val preview = refundPreview ?: fail("NO_REFUND_PREVIEW", "No refund preview to confirm")
        replace(inactiveTicket(preview.ticketId).copy(status = REFUNDED))
    }

    internal fun findTicket(ticketId: String?) = synchronized(sdk) { tickets.find { it.ticketId == ticketId } }

    private fun ticket(ticketId: String) = findTicket(ticketId) ?: fail("UNKNOWN_TICKET", "The wallet holds no ticket $ticketId")

    private fun inactiveTicket(ticketId: String) = ticket(ticketId).also {
        if (it.status != INACTIVE) fail("TICKET_NOT_INACTIVE", "Ticket $ticketId is ${it.status}")
    }

    private fun activeTicket(ticketId: String) = ticket(ticketId).also {
        if (it.status != ACTIVE) fail("TICKET_NOT_ACTIVE", "Ticket $ticketId is ${it.status}")
    }

    private fun replace(ticket: TicketDetails) = ticket.also { tickets[tickets.indexOfFirst { it.ticketId == ticket.ticketId }] = it }
}
