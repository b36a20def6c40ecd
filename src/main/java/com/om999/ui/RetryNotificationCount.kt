package com.om999.ui

private fun HomeActivity.retryNotificationCount(retryCount: Int) {
    // Passes the next attempt number, one above retryCount.
    fetchNotificationCount(retryCount + 1)
}
