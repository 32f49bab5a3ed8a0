package com.talrovo.cordova;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the app's dynamic shortcuts with one per ticket, each starting the app's launch activity
 * (or, where it has none, any of its activities that views) with the ticket's id as "ticketId".
 */
public class RefreshDynamicTicketShortcuts {

    private static final String TAG = "TicketShortcuts";
    private static final String EXTRA_TICKET_ID = "ticketId";

    public void refresh(Context context, List<TicketDetailsForShortcut> tickets, String reason) {
        Log.d(TAG, "Refreshing " + tickets.size() + " ticket shortcuts: " + reason);

        List<ShortcutInfoCompat> shortcuts = new ArrayList<>();
        for (TicketDetailsForShortcut ticket : tickets) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Intent intent = (launch != null ? launch : new Intent().setPackage(context.getPackageName()))
                    .setAction(Intent.ACTION_VIEW)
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
