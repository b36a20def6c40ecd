/*
 * Retries the notification count fetch after an error with the attempt count raised by one.
 */
package com.om999.ui

internal fun HomeActivity.retryNotificationCountAfterError(retryCount: Int) {
    fetchNotificationCount(retryCount + 1)
}
