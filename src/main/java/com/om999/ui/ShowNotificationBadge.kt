/*
 * Shows the unread count by passing it to updateNotificationBadge.
 */
package com.om999.ui

internal fun HomeActivity.showNotificationBadge(unreadCount: Int) {
    updateNotificationBadge(unreadCount)
}
