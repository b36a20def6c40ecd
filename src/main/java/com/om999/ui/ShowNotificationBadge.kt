package com.om999.ui

private fun HomeActivity.showNotificationBadge(unreadCount: Int) {
    // The unread count is passed on unchanged.
    updateNotificationBadge(unreadCount)
}
