package com.belsavik.talrovo.sdk.ui.base.fragments

import android.os.Binder
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.belsavik.talrovo.sdk.AndroidTalroVoSdk
import com.belsavik.talrovo.sdk.exception.MissingSDKException
import java.util.concurrent.atomic.AtomicReference

/**
 * A fragment of the SDK's screens. The SDK travels in the arguments as a binder, which is handed
 * back as is within the app's process; after the process is restarted it is gone, and onCreate
 * throws MissingSDKException.
 */
abstract class BaseFragment : Fragment() {

    // Read on background threads too, hence the atomic reference; null until onCreate finds the SDK.
    private val sdkReference = AtomicReference<AndroidTalroVoSdk>()

    protected val talrovoSDK get() = sdkReference.get()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val holder = arguments?.getBinder(SDK_ARGUMENT) as? SdkHolder ?: throw MissingSDKException()
        sdkReference.set(holder.sdk)
    }

    private class SdkHolder(val sdk: AndroidTalroVoSdk) : Binder()

    companion object {
        private const val SDK_ARGUMENT = "talrovoSDK"

        @JvmStatic
        fun createBundle(sdk: AndroidTalroVoSdk) = Bundle().apply { putBinder(SDK_ARGUMENT, SdkHolder(sdk)) }
    }
}
