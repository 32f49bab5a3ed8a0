// Stand-in for the ticketing SDK (the maker's SDK and its back end can't be had): orders from the brand's
// products, payments (card, saved card, split, 3-D Secure, Google Pay and stored value; the card kinds go
// through the billing stand-in PaymentGateway), saved cards and stored value.
package com.belsavik.talrovo.sdk

import com.belsavik.talrovo.sdk.internal.models.purchase.SavedCardPaymentData
import com.belsavik.talrovo.sdk.models.brand_data.Station
import com.belsavik.talrovo.sdk.models.purchase.Card
import com.belsavik.talrovo.sdk.models.purchase.FinalisedOrder
import com.belsavik.talrovo.sdk.models.purchase.NewCardPaymentData
import com.belsavik.talrovo.sdk.models.purchase.OrderSummary
import com.belsavik.talrovo.sdk.models.purchase.PaymentData
import com.belsavik.talrovo.sdk.models.purchase.ProductSummary
import com.belsavik.talrovo.sdk.models.purchase.PurchaseOptions
import com.belsavik.talrovo.sdk.models.purchase.PurchaseResult
import com.belsavik.talrovo.sdk.models.storedvalue.InCommBarcode
import com.belsavik.talrovo.sdk.models.storedvalue.StoredValueInfo
import com.belsavik.talrovo.sdk.models.storedvalue.TopUpInfo
import com.belsavik.talrovo.sdk.models.ticket.TicketDetails
import org.json.JSONObject
import java.math.BigInteger
import java.util.Date
import java.util.UUID

class PurchaseUseCases internal constructor(sdk: AndroidTalroVoSdk) : UseCases(sdk) {
    private val savedCards = ArrayList<Card>()
    private var lastFinalisedOrder: FinalisedOrder? = null
    private var nextTicketNumber = 1

    private val products get() = sdk.config.getJSONArray("products").objects()

    /** All products that aren't fares for a journey. */
    fun createOrder(callback: UseCaseCallback<OrderSummary>) = answer(callback) { order(products.filter { !it.has("originStationId") }) }

    /** The products that carry every one of the keys. */
    fun createOrder(selectionKeys: List<String>, callback: UseCaseCallback<OrderSummary>) = answer(callback) {
        order(products.filter { product ->
            val keys = product.optJSONArray("selectionKeys")
            keys != null && (0 until keys.length()).map { keys.getString(it) }.containsAll(selectionKeys)
        })
    }

    /** The fares from the origin to the destination. */
    fun createOrder(origin: Station, destination: Station, callback: UseCaseCallback<OrderSummary>) = answer(callback) {
        order(products.filter { it.optInt("originStationId", -1) == origin.stationId && it.optInt("destinationStationId", -1) == destination.stationId })
    }

    fun addProductToOrder(order: OrderSummary?, product: ProductSummary?, quantity: Int, callback: UseCaseCallback<OrderSummary>) = answer(callback) {
        changeQuantity(order, product, quantity)
    }

    fun removeProductFromOrder(order: OrderSummary?, product: ProductSummary?, quantity: Int, callback: UseCaseCallback<OrderSummary>) = answer(callback) {
        changeQuantity(order, product, -quantity)
    }

    fun finaliseOrder(order: OrderSummary?, callback: UseCaseCallback<FinalisedOrder>) = answer(callback) {
        val chosen = order?.availableProducts?.filter { it.quantity > 0 }.orEmpty()
        if (chosen.isEmpty()) fail("EMPTY_ORDER", "The order holds no products")
        FinalisedOrder(order!!.orderId, chosen, order.totalInPennies).also { lastFinalisedOrder = it }
    }

    fun completePurchase(order: FinalisedOrder?, payment: PaymentData, options: PurchaseOptions?, callback: UseCaseCallback<PurchaseResult>) = answer(callback) {
        val finalised = finalised(order)
        charge(payment, finalised.totalInPennies.toLong())
        paid(finalised, null)
    }

    /** Two payments whose amounts must cover the total. */
    fun completePurchase(order: FinalisedOrder?, firstPayment: PaymentData, firstAmountInPennies: Int, secondPayment: PaymentData,
                         secondAmountInPennies: Int, options: PurchaseOptions?, callback: UseCaseCallback<PurchaseResult>) = answer(callback) {
        val finalised = finalised(order)
        if (firstAmountInPennies + secondAmountInPennies < finalised.totalInPennies) {
            fail("AMOUNTS_BELOW_TOTAL", "$firstAmountInPennies + $secondAmountInPennies doesn't cover ${finalised.totalInPennies}")
        }
        charge(firstPayment, firstAmountInPennies.toLong())
        charge(secondPayment, secondAmountInPennies.toLong())
        paid(finalised, null)
    }

    /** Authenticated with the newest 3-D Secure version that the app supports. */
    fun complete3DSPurchase(order: FinalisedOrder?, payment: PaymentData, options: PurchaseOptions, callback: UseCaseCallback<PurchaseResult>) = answer(callback) {
        val finalised = finalised(order)
        val version = options.supported3DSVersions.maxOrNull() ?: fail("NO_3DS_VERSION", "No 3-D Secure version is supported")
        charge(payment, finalised.totalInPennies.toLong())
        paid(finalised, version)
    }

    fun completePaymentWithStoredValue(order: FinalisedOrder?, options: PurchaseOptions?, callback: UseCaseCallback<PurchaseResult>) = answer(callback) {
        val finalised = finalised(order)
        sdk.storedValueUseCases.spend(finalised.totalInPennies.toLong())
        paid(finalised, null)
    }

    fun getSavedCards() = result<List<Card>> { savedCards.toList() }

    fun removeSavedCard(card: Card?) = result<Void?> {
        if (card == null || !savedCards.removeAll { it.savedToken == card.savedToken }) fail("UNKNOWN_CARD", "The card isn't saved")
        null
    }

    /** The barcode to pay the last finalised order with at a Payzone outlet. */
    fun getPayzoneBarcode() = result {
        val order = lastFinalisedOrder ?: fail("NO_FINALISED_ORDER", "No order has been finalised")
        digits(order.orderId, 14) + "%06d".format(order.totalInPennies)
    }

    internal fun charge(payment: PaymentData, amountInPennies: Long) {
        if (payment is SavedCardPaymentData && savedCards.none { it.savedToken == payment.token }) fail("UNKNOWN_CARD", "No saved card has that token")
        PaymentGateway.charge(amountInPennies)
        if (payment is NewCardPaymentData && payment.shouldSave) {
            savedCards.add(Card(UUID.randomUUID().toString(), "**** " + payment.fullPAN.takeLast(4), payment.cardholderName, payment.cardExpiryDate))
        }
    }

    private fun order(chosen: List<JSONObject>): OrderSummary {
        if (chosen.isEmpty()) fail("NO_PRODUCTS", "No product matches the order")
        return OrderSummary(UUID.randomUUID().toString(), chosen.map { ProductSummary(it.getInt("productId"), it.getString("name"), it.getInt("priceInPennies"), 0) })
    }

    private fun changeQuantity(order: OrderSummary?, product: ProductSummary?, change: Int): OrderSummary {
        if (order == null || product == null || order.availableProducts.none { it.productId == product.productId }) {
            fail("PRODUCT_NOT_IN_ORDER", "The product isn't in the order")
        }
        return OrderSummary(order.orderId, order.availableProducts.map {
            if (it.productId == product.productId) it.copy(quantity = maxOf(0, it.quantity + change)) else it
        })
    }

    private fun finalised(order: FinalisedOrder?) = order ?: fail("NO_FINALISED_ORDER", "No order has been finalised")

    /** A paid order puts one ticket per unit in the wallet. */
    private fun paid(order: FinalisedOrder, threeDSVersion: String?): PurchaseResult {
        val now = Date()
        val tickets = order.products.flatMap { product ->
            val validity = products.find { it.getInt("productId") == product.productId }?.optInt("validityMinutes", 60) ?: 60
            List(product.quantity) {
                TicketDetails("T${nextTicketNumber++}", order.orderId, product.productId, product.name, product.priceInPennies, validity, now, INACTIVE, null, null)
            }
        }
        sdk.walletUseCases.tickets.addAll(tickets)
        sdk.accountUseCases.loggedIn?.let { sdk.accountUseCases.addHistory(it.userAccount.accountId, "Order ${order.orderId}", order.totalInPennies.toLong()) }
        return PurchaseResult(order.orderId, tickets.map { it.ticketId }, order.totalInPennies, threeDSVersion)
    }
}

internal fun digits(uuid: String, count: Int) = BigInteger(uuid.replace("-", ""), 16).toString().takeLast(count).padStart(count, '0')

class StoredValueUseCases internal constructor(sdk: AndroidTalroVoSdk) : UseCases(sdk) {
    private var balanceInPennies = 0L
    private val topUpRequests = HashSet<String>()

    fun getTopUpInfo(callback: UseCaseCallback<TopUpInfo>) = answer(callback) {
        TopUpInfo(UUID.randomUUID().toString().also { topUpRequests.add(it) }, balanceInPennies)
    }

    fun completeTopUp(payment: PaymentData, amountInPennies: Long, topUpRequestId: String, options: PurchaseOptions?, callback: UseCaseCallback<StoredValueInfo>) = answer(callback) {
        topUpRequest(topUpRequestId)
        sdk.purchaseUseCases.charge(payment, amountInPennies)
        balanceInPennies += amountInPennies
        sdk.accountUseCases.loggedIn?.let { sdk.accountUseCases.addHistory(it.userAccount.accountId, "Top-up", amountInPennies) }
        StoredValueInfo(balanceInPennies)
    }

    fun getStoredValueInfo(callback: UseCaseCallback<StoredValueInfo>) = answer(callback) { StoredValueInfo(balanceInPennies) }

    /** The barcode to top up with cash at an InComm retailer. */
    fun getInCommBarcode(topUpRequestId: String) = result { InCommBarcode(topUpRequest(topUpRequestId), digits(topUpRequestId, 20)) }

    internal fun spend(amountInPennies: Long) {
        if (amountInPennies > balanceInPennies) fail("INSUFFICIENT_FUNDS", "The balance $balanceInPennies doesn't cover $amountInPennies")
        balanceInPennies -= amountInPennies
    }

    private fun topUpRequest(topUpRequestId: String) =
        topUpRequestId.takeIf { it in topUpRequests } ?: fail("UNKNOWN_TOP_UP_REQUEST", "There is no top-up request $topUpRequestId")
}
