package com.talrovo.cordova;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the app's dynamic shortcuts with one per ticket, each opening the app on that ticket.
 */
public class RefreshDynamicTicketShortcuts {

    private static final String TAG = "TicketShortcuts";
    private static final String EXTRA_TICKET_ID = "ticketId";

    public void refresh(Context context, List<TicketDetailsForShortcut> tickets, String reason) {
        Log.d(TAG, "Refreshing " + tickets.size() + " ticket shortcuts: " + reason);

        List<ShortcutInfoCompat> shortcuts = new ArrayList<>();
        for (TicketDetailsForShortcut ticket : tickets) {
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setPackage(context.getPackageName())
                    .putExtra(EXTRA_TICKET_ID, ticket.getTicketId());
            shortcuts.add(new ShortcutInfoCompat.Builder(context, ticket.getTicketId())
                    .setShortLabel(ticket.getProductName())
                    .setIntent(intent)
                    .build());
        }

        ShortcutManagerCompat.removeAllDynamicShortcuts(context);
        if (!shortcuts.isEmpty()) {
            ShortcutManagerCompat.addDynamicShortcuts(context, shortcuts);
        }
    }
}
