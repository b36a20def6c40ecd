/*
 * Replaces the cached names with the given list, then starts the notification cycle.
 */
package com.om999.ui

internal suspend fun WithdrawFundsActivity.fetchRandomNamesBlock(names: List<String>) {
    cachedNames.clear()
    cachedNames.addAll(names)
    startNotificationCycle()
}
