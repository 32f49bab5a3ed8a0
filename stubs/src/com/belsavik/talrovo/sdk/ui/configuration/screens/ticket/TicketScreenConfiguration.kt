// Stand-in for the ticketing SDK (the maker's SDK can't be had): the ticket screen's colours ("#RRGGBB").
package com.belsavik.talrovo.sdk.ui.configuration.screens.ticket

class TicketScreenConfiguration {
    var navigationBarBackgroundColour: String? = null
    var navigationBarTintColour: String? = null
    var ticketButtonBackgroundColour: String? = null
    var ticketButtonTextColour: String? = null
    var visValBarcodeToggleBackgroundColour: String? = null
}
