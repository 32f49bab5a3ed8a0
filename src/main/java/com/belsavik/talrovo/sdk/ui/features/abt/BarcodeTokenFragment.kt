/*
 * Shows an account-based barcode that a repeating task refreshes while the fragment is resumed. On
 * view creation it adds a child BarcodeFragment and loads a barcode generator off the main thread.
 * It reloads the generator on barcode-token, logout, blocked and session-expired events. The
 * resulting presenter supplies payload text and an expiry, which the child renders as an Aztec
 * code. When no SDK is present, the fragment sets nothing up and cancels nothing.
 */
package com.belsavik.talrovo.sdk.ui.features.abt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.belsavik.talrovo.sdk.AndroidTalroVoSdk
import com.belsavik.talrovo.sdk.R
import com.belsavik.talrovo.sdk.exception.MissingSDKException
import com.belsavik.talrovo.sdk.platform.events.BarcodeTokenUpdatedEvent
import com.belsavik.talrovo.sdk.platform.events.BlockedEvent
import com.belsavik.talrovo.sdk.platform.events.LogoutEvent
import com.belsavik.talrovo.sdk.platform.events.SessionExpiredEvent
import com.belsavik.talrovo.sdk.platform.events.Subscription
import com.belsavik.talrovo.sdk.ui.base.fragments.BaseFragment
import com.belsavik.talrovo.sdk.ui.configuration.screens.ticket.BarcodeFormat
import com.belsavik.talrovo.sdk.ui.features.barcode.BarcodeFragment
import com.belsavik.talrovo.sdk.ui.features.universalticket.components.RepeatTaskExecutor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BarcodeTokenFragment : BaseFragment() {

    /**
     * These four are assigned only when talrovoSDK is non-null in onViewCreated, so reading them
     * without that check throws UninitializedPropertyAccessException.
     */
    private lateinit var logoutEventSubscription: Subscription
    private lateinit var barcodeUpdateEventSubscription: Subscription
    private lateinit var sessionExpiredEventSubscription: Subscription
    private lateinit var blockedEventSubscription: Subscription

    /**
     * Calls updateBarcode repeatedly with interval 2000, and runs only between onResume and
     * onPause.
     */
    private val barcodeRepeatTaskExecutor: RepeatTaskExecutor = RepeatTaskExecutor(::updateBarcode, 2000)

    /**
     * Stays null until a generator response arrives, and is reset to null when a response is null;
     * updateBarcode does nothing while it is null.
     */
    internal var presenter: BarcodeTokenPresenter? = null

    /**
     * Looked up on every access, so it is null until the child transaction commits.
     */
    internal val barcodeFragment: BarcodeFragment?
        get() = childFragmentManager.findFragmentById(R.id.barcodeFragmentContainer) as BarcodeFragment?

    override fun onCreate(savedInstanceState: Bundle?) {
            try {
                super.onCreate(savedInstanceState)
            } catch (sdkException: MissingSDKException) {
                // A missing SDK is tolerated; later callbacks check talrovoSDK
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_barcode_token, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

            val sdk = talrovoSDK ?: return // Nothing to set up without an SDK

            // The fragment manager restores child fragments after recreation, so this check
            // prevents adding a second BarcodeFragment.
            if (barcodeFragment == null) {
                childFragmentManager
                    .beginTransaction()
                    .replace(R.id.barcodeFragmentContainer, BarcodeFragment.newInstance(sdk))
                    .commit()
            }

            // Initial load. The events below trigger the same reload so the presenter follows
            // changes in account state.
            updateBarcodeGenerator()

            barcodeUpdateEventSubscription = sdk.notificationService.subscribe(BarcodeTokenUpdatedEvent::class.java) {
                updateBarcodeGenerator()
            }
            logoutEventSubscription = sdk.notificationService.subscribe(LogoutEvent::class.java) {
                updateBarcodeGenerator()
            }
            blockedEventSubscription = sdk.notificationService.subscribe(BlockedEvent::class.java) {
                updateBarcodeGenerator()
            }
             sessionExpiredEventSubscription = sdk.notificationService.subscribe(SessionExpiredEvent::class.java) {
                 updateBarcodeGenerator()
            }

    }

    override fun onResume() {
        super.onResume()
        barcodeRepeatTaskExecutor.startRunning()
    }

    override fun onPause() {
        super.onPause()
        barcodeRepeatTaskExecutor.stopRunning()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Mirrors the early return in onViewCreated: without an SDK the subscriptions were never
        // created.
        if (talrovoSDK != null) {
            barcodeUpdateEventSubscription.cancel()
            logoutEventSubscription.cancel()
            blockedEventSubscription.cancel()
            sessionExpiredEventSubscription.cancel()
        }
    }

    internal fun updateBarcode() {
        // For a payload of ("abc", 30000), the child is updated with text "abc", format AZTEC and
        // expiry 30000.
        presenter?.let { presenter ->
            val payload = presenter.getPayload()
            val payloadText = payload.first
            val barcodeExpiryMilliseconds = payload.second
            barcodeFragment?.update(payloadText, BarcodeFormat.AZTEC, barcodeExpiryMilliseconds)
        }
    }

    private fun updateBarcodeGenerator() {
        // The generator is read on the IO dispatcher, then the code switches to Main to replace
        // the presenter and redraw, so the presenter and child fragment are touched only on the
        // main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            val accountBarcodeGeneratorResultDeferred = talrovoSDK.accountBasedTicketingUseCases.accountBarcodeGenerator
            withContext(Dispatchers.Main) {
                presenter = accountBarcodeGeneratorResultDeferred.response?.let { BarcodeTokenPresenter(it) }
                updateBarcode()
            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(talroVoSdk: AndroidTalroVoSdk): BarcodeTokenFragment {
            // The SDK travels in the arguments bundle, which Android keeps when it recreates the
            // fragment.
            val fragment = BarcodeTokenFragment()
            fragment.arguments = createBundle(talroVoSdk)
            return fragment
        }

    }


}
