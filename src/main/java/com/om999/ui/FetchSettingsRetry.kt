/*
 * Calls fetchSettings again, passing retryCount raised by one.
 */
package com.om999.ui

internal fun HomeActivity.retryFetchSettings(retryCount: Int) {
    fetchSettings(retryCount + 1)
}
