/*
 * Draws one barcode into an ImageView that is the fragment's whole view, and clears it at its
 * expiry using the main looper. update encodes the text with ZXing's MultiFormatWriter, paints
 * each module black or white into an ARGB bitmap, and posts clearBarcode for the time left. Each
 * update first cancels the pending clear, so only the latest expiry applies. onDestroyView drops
 * the pending clear.
 */
package com.belsavik.talrovo.sdk.ui.features.barcode

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.belsavik.talrovo.sdk.AndroidTalroVoSdk
import com.belsavik.talrovo.sdk.exception.MissingSDKException
import com.belsavik.talrovo.sdk.ui.base.fragments.BaseFragment
import com.belsavik.talrovo.sdk.ui.configuration.screens.ticket.BarcodeFormat
import com.google.zxing.MultiFormatWriter

/**
 * Shows one barcode, drawn from its text, until its expiry passes.
 */
class BarcodeFragment : BaseFragment() {

    /**
     * Bound to the main looper, so clearBarcode runs on the UI thread, where the view may be
     * touched.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The view is looked up when the clear runs, so a clear that fires after the view is gone does
     * nothing.
     */
    private val clearBarcode = Runnable { imageView?.setImageDrawable(null) }

    /**
     * Null before onCreateView and after onDestroyView.
     */
    private val imageView get() = view as ImageView?

    override fun onCreate(savedInstanceState: Bundle?) {
        // BaseFragment calls Fragment.onCreate before it throws, so the lifecycle's super call has
        // already happened when the exception is swallowed.
        try {
            super.onCreate(savedInstanceState)
        } catch (sdkException: MissingSDKException) {
            // Drawing needs no SDK
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ImageView(inflater.context).apply { adjustViewBounds = true }

    override fun onDestroyView() {
        // Stops a pending clear from running after the view is destroyed.
        handler.removeCallbacks(clearBarcode)
        super.onDestroyView()
    }

    /** Draws the text as the format; it is cleared at expiryMillis (epoch milliseconds). */
    fun update(text: String, format: BarcodeFormat, expiryMillis: Long) {
        // Without a view the call is dropped, not kept for later.
        val imageView = imageView ?: return
        // Without this, an older and earlier expiry would wipe the new barcode.
        handler.removeCallbacks(clearBarcode)
        // For example, an expiry 30000 ms from now clears the barcode 30 s later. The 0 that
        // BarcodeTokenPresenter gives on failure is in the past, so the image is cleared and
        // nothing is drawn.
        val remainingMillis = expiryMillis - System.currentTimeMillis()
        if (remainingMillis <= 0) {
            clearBarcode.run()
            return
        }
        val matrix = MultiFormatWriter().encode(text, format.zxingFormat, SIZE_PIXELS, SIZE_PIXELS)
        // Row-major: with width 360, index 725 is x 5, y 2.
        val pixels = IntArray(matrix.width * matrix.height) { if (matrix.get(it % matrix.width, it / matrix.width)) Color.BLACK else Color.WHITE }
        imageView.setImageBitmap(Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888))
        handler.postDelayed(clearBarcode, remainingMillis)
    }

    companion object {
        // Drawn this size, with a quiet zone around the symbol; the image view scales it
        private const val SIZE_PIXELS = 360

        @JvmStatic
        fun newInstance(talroVoSdk: AndroidTalroVoSdk): BarcodeFragment {
            val fragment = BarcodeFragment()
            fragment.arguments = createBundle(talroVoSdk)
            return fragment
        }
    }
}
