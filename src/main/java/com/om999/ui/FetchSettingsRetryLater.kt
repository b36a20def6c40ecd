/*
 * Calls fetchSettings with retryCount plus one, with no added delay.
 */
package com.om999.ui

internal fun HomeActivity.retryFetchSettingsLater(retryCount: Int) {
    fetchSettings(retryCount + 1)
}
