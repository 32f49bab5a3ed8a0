// Stand-in for the ticketing SDK (the maker's SDK and its back end can't be had): the SDK's entry point and
// its builder. The back end is kept in memory (storage in files); every answer is computed from the calls made to it.
package com.belsavik.talrovo.sdk

import android.app.Application
import android.os.Build
import com.belsavik.talrovo.sdk.models.data_migration.MigrationData
import com.belsavik.talrovo.sdk.models.info.LocalEnvironmentInfo
import com.belsavik.talrovo.sdk.platform.events.NotificationService
import com.belsavik.talrovo.sdk.platform.storage.FileStorage
import com.belsavik.talrovo.sdk.ui.configuration.UiConfiguration
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

class AndroidTalroVoSdk internal constructor(
    internal val application: Application,
    internal val config: JSONObject,
    internal val migrationData: MigrationData?
) {
    internal val storage = FileStorage(application)
    val notificationService = NotificationService()
    val uiConfiguration = UiConfiguration()
    val accountUseCases = AccountUseCases(this)
    val walletUseCases = WalletUseCases(this)
    val accountBasedTicketingUseCases = AccountBasedTicketingUseCases(this)
    val ticketUseCases = TicketUseCases(this)
    val purchaseUseCases = PurchaseUseCases(this)
    val storedValueUseCases = StoredValueUseCases(this)
    val brandDataUseCases = BrandDataUseCases(this)
    val storageUseCases = StorageUseCases(this)
    val inAppMessagingUseCases = InAppMessagingUseCases(this)

    fun getLocalEnvironmentInfo(): UseCaseResult<LocalEnvironmentInfo> = result {
        val packageInfo = application.packageManager.getPackageInfo(application.packageName, 0)
        LocalEnvironmentInfo(application.packageName, config.getString("brandId"), packageInfo.versionName, Build.MODEL, "Android")
    }

    /** Clears what this device holds: the session, the wallet and the stored data. */
    fun resetDeviceData(): UseCaseResult<Void?> = synchronized(this) {
        result {
            accountUseCases.loggedIn = null
            walletUseCases.reset()
            storage.clear()
            null
        }
    }

    /** Sends the request to the brand's broker (its base URL from the config, or the setting talrovo.brokerBaseUrl). */
    fun executeBrokerRequest(httpMethod: String, endpoint: String, requestBody: String, callback: UseCaseCallback<String>) {
        val baseUrl = System.getProperty("talrovo.brokerBaseUrl") ?: config.getString("brokerBaseUrl")
        thread {
            val response = result {
                try {
                    val connection = URL(baseUrl + endpoint).openConnection() as HttpURLConnection
                    connection.requestMethod = httpMethod
                    if (requestBody.isNotEmpty()) {
                        connection.doOutput = true
                        connection.setRequestProperty("Content-Type", "application/json")
                        connection.outputStream.use { it.write(requestBody.toByteArray()) }
                    }
                    if (connection.responseCode >= 400) {
                        fail("BROKER_HTTP_${connection.responseCode}", "Broker request failed with HTTP ${connection.responseCode}")
                    }
                    connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
                } catch (e: IOException) {
                    fail("BROKER_UNREACHABLE", e.toString())
                }
            }
            callback.answer(response)
        }
    }

    companion object {
        @JvmStatic
        fun builder() = AndroidTalroVoSdkBuilder()
    }
}

class AndroidTalroVoSdkBuilder internal constructor() {
    private var application: Application? = null
    private var configuration: InputStream? = null
    private var migrationData: MigrationData? = null

    fun application(application: Application) = apply { this.application = application }

    fun configuration(configuration: InputStream) = apply { this.configuration = configuration }

    fun migrationData(migrationData: MigrationData) = apply { this.migrationData = migrationData }

    @Throws(IOException::class)
    fun build(): AndroidTalroVoSdk {
        val text = configuration?.bufferedReader()?.readText() ?: throw IOException("No brand configuration")
        val config = try {
            JSONObject(text)
        } catch (e: JSONException) {
            throw IOException("Unreadable brand configuration: ${e.message}", e)
        }
        return AndroidTalroVoSdk(application ?: throw IOException("No application"), config, migrationData)
    }
}

/** The SDK's error: a code and a message. */
class SdkError(val code: String, override val message: String) : Exception(message)

class UseCaseResult<T>(val response: T?, val error: SdkError?) {
    fun hasFailed() = error != null
}

interface UseCaseCallback<T> {
    fun onResponse(response: T)
    fun onError(error: SdkError)
}

internal fun fail(code: String, message: String): Nothing = throw SdkError(code, message)

/** Runs a use case; an SdkError becomes the failed result. */
internal fun <T> result(block: () -> T): UseCaseResult<T> = try {
    UseCaseResult(block(), null)
} catch (e: SdkError) {
    UseCaseResult(null, e)
}

@Suppress("UNCHECKED_CAST")
internal fun <T> UseCaseCallback<T>.answer(result: UseCaseResult<T>) {
    if (result.hasFailed()) onError(result.error!!) else onResponse(result.response as T)
}

/** What the use-case groups share: results under the SDK's lock, and callbacks answered on the calling thread. */
abstract class UseCases internal constructor(internal val sdk: AndroidTalroVoSdk) {
    internal fun <T> result(block: () -> T) = synchronized(sdk) { com.belsavik.talrovo.sdk.result(block) }

    internal fun <T> answer(callback: UseCaseCallback<T>, block: () -> T) = callback.answer(result(block))
}

internal fun JSONArray?.objects(): List<JSONObject> = if (this == null) emptyList() else (0 until length()).map { getJSONObject(it) }

/** The billing stand-in: card, Google Pay and top-up payments are not taken unless a test's own call approves them. */
object PaymentGateway {
    @JvmStatic
    var paymentsApproved = false

    internal fun charge(amountInPennies: Long) {
        if (!paymentsApproved) fail("PAYMENT_NOT_TAKEN", "The payment of $amountInPennies pennies was not taken")
    }
}
