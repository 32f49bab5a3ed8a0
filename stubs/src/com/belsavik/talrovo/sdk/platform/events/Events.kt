// Stand-in for the ticketing SDK (the maker's SDK can't be had): its events and the notification service
// that delivers them to subscribers, on the thread that publishes them.
package com.belsavik.talrovo.sdk.platform.events

import com.belsavik.talrovo.sdk.models.abt.BarcodeToken
import com.belsavik.talrovo.sdk.models.account.UserAccount
import com.belsavik.talrovo.sdk.models.wallet.WalletStatus
import java.util.concurrent.CopyOnWriteArrayList

class LoginEvent(val userAccount: UserAccount)

class LogoutEvent

class BlockedEvent

class SessionExpiredEvent

class WalletSyncEvent(val walletStatus: WalletStatus)

class BarcodeTokenUpdatedEvent(val barcodeToken: BarcodeToken?)

fun interface EventListener<T> {
    fun onEvent(event: T)
}

fun interface Subscription {
    fun cancel()
}

class NotificationService {
    private val subscribers = CopyOnWriteArrayList<Pair<Class<*>, EventListener<Any>>>()

    fun <T : Any> subscribe(eventType: Class<T>, listener: EventListener<T>): Subscription {
        @Suppress("UNCHECKED_CAST")
        val subscriber = Pair<Class<*>, EventListener<Any>>(eventType, listener as EventListener<Any>)
        subscribers.add(subscriber)
        return Subscription { subscribers.remove(subscriber) }
    }

    /** Delivers the event to every subscriber of its type. */
    fun publish(event: Any) {
        subscribers.filter { it.first.isInstance(event) }.forEach { it.second.onEvent(event) }
    }
}
