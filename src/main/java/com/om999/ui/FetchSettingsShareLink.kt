/*
 * Copies the settings' share link to shareLink, using an empty string when null.
 */
package com.om999.ui

import com.om999.network.SettingsData

internal fun HomeActivity.applyShareLink(settings: SettingsData) {
    shareLink = settings.shareLink ?: ""
}
