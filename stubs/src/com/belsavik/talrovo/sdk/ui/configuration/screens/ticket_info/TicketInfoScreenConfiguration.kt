// Stand-in for the ticketing SDK (the maker's SDK can't be had): the ticket-info screen's colours ("#RRGGBB").
package com.belsavik.talrovo.sdk.ui.configuration.screens.ticket_info

class TicketInfoScreenConfiguration {
    var inactiveTabBackgroundColour: String? = null
    var activeTabTextColour: String? = null
    var inactiveTabTextColour: String? = null
    var navigationBarBackgroundColour: String? = null
    var navigationBarTintColour: String? = null
}
