// Stand-in for the ticketing SDK (the maker's SDK can't be had): stored-value models.
package com.belsavik.talrovo.sdk.models.storedvalue

class TopUpInfo(val topUpRequestId: String, val balanceInPennies: Long)

class StoredValueInfo(val balanceInPennies: Long)

class InCommBarcode(val topUpRequestId: String, val barcode: String)
