// Stand-in for the ticketing SDK (the maker's SDK can't be had): what a previous install hands on.
package com.belsavik.talrovo.sdk.models.data_migration

class MigrationData(val walletId: String)
