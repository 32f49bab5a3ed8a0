/*
 * Immutable pair of a ticket id and a product name. RefreshDynamicTicketShortcuts uses the id as
 * the shortcut id and intent extra, and the name as the label.
 */
package com.talrovo.cordova;

/**
 * What a dynamic shortcut needs of a ticket.
 */
public class TicketDetailsForShortcut {

    private final String ticketId;
    private final String productName;

    public TicketDetailsForShortcut(String ticketId, String productName) {
        this.ticketId = ticketId;
        this.productName = productName;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getProductName() {
        return productName;
    }
}
