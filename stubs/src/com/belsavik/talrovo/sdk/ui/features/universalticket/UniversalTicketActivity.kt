// Stand-in for the ticketing SDK (the maker's SDK can't be had): its universal ticket screen. It shows the
// ticket and one button per action that the registered actions provider gives; a tap hands the action and
// the ticket back to the provider.
package com.belsavik.talrovo.sdk.ui.features.universalticket

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.belsavik.talrovo.sdk.AndroidTalroVoSdk
import com.belsavik.talrovo.sdk.models.ticket.TicketDetails

class UniversalTicketScreenConfiguration

class UniversalTicketAction(val id: String, val title: String, val iconResId: Int)

interface UniversalTicketActionsProvider {
    fun getActions(ticket: TicketDetails): List<UniversalTicketAction>
    fun onActionSelected(action: UniversalTicketAction, ticket: TicketDetails)
}

class UniversalTicketActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sdk = shownSdk ?: return finish()
        val ticket = sdk.ticketUseCases.findTicket(intent.getStringExtra(EXTRA_TICKET_ID)) ?: return finish()
        val colours = sdk.uiConfiguration.ticketScreenConfiguration
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        layout.addView(TextView(this).apply {
            text = ticket.productName
            colours.navigationBarBackgroundColour?.let { setBackgroundColor(Color.parseColor(it)) }
            colours.navigationBarTintColour?.let { setTextColor(Color.parseColor(it)) }
        })
        layout.addView(TextView(this).apply { text = ticket.status })
        val provider = sdk.uiConfiguration.universalTicketActionsProvider
        provider?.getActions(ticket)?.forEach { action ->
            layout.addView(Button(this).apply {
                text = action.title
                setCompoundDrawablesWithIntrinsicBounds(action.iconResId, 0, 0, 0)
                colours.ticketButtonBackgroundColour?.let { setBackgroundColor(Color.parseColor(it)) }
                colours.ticketButtonTextColour?.let { setTextColor(Color.parseColor(it)) }
                setOnClickListener { provider.onActionSelected(action, ticket) }
            })
        }
        setContentView(layout)
    }

    companion object {
        private const val EXTRA_TICKET_ID = "ticketId"
        private var shownSdk: AndroidTalroVoSdk? = null

        fun startActivity(sdk: AndroidTalroVoSdk, activity: Activity, ticketId: String, configuration: UniversalTicketScreenConfiguration) {
            shownSdk = sdk
            activity.startActivity(Intent(activity, UniversalTicketActivity::class.java).putExtra(EXTRA_TICKET_ID, ticketId))
        }
    }
}
