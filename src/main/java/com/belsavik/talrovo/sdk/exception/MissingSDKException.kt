package com.belsavik.talrovo.sdk.exception

/**
 * Thrown when a screen is created without the SDK it was handed, e.g. when the app's process was
 * restarted and the screen restored on its own.
 */
class MissingSDKException : IllegalStateException("The TalroVo SDK was not found in the fragment's arguments")
