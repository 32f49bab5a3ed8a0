// Stand-in for the ticketing SDK (the maker's SDK can't be had): how the SDK's screens look and which
// actions the universal ticket screen offers.
package com.belsavik.talrovo.sdk.ui.configuration

import com.belsavik.talrovo.sdk.ui.configuration.screens.ticket.TicketScreenConfiguration
import com.belsavik.talrovo.sdk.ui.configuration.screens.ticket_info.TicketInfoScreenConfiguration
import com.belsavik.talrovo.sdk.ui.features.universalticket.UniversalTicketActionsProvider

class UiConfiguration {
    val ticketScreenConfiguration = TicketScreenConfiguration()
    val ticketInfoScreenConfiguration = TicketInfoScreenConfiguration()
    var universalTicketActionsProvider: UniversalTicketActionsProvider? = null
}
