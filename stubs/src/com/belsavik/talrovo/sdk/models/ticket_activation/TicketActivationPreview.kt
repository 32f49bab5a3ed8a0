// Stand-in for the ticketing SDK (the maker's SDK can't be had): what activating a ticket would give.
package com.belsavik.talrovo.sdk.models.ticket_activation

import java.util.Date

class TicketActivationPreview(val ticketId: String, val activationStartDate: Date, val activationEndDate: Date)
