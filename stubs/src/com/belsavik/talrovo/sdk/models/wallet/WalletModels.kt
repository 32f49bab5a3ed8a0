// Stand-in for the ticketing SDK (the maker's SDK can't be had): wallet models.
package com.belsavik.talrovo.sdk.models.wallet

import com.belsavik.talrovo.sdk.models.ticket.TicketDetails
import java.util.Date

class WalletStatus(val walletId: String, val ticketCount: Int, val activeTicketCount: Int, val lastSyncDate: Date?)

class WalletContents(val tickets: List<TicketDetails>)
