/*
 * Retries the games fetch after a refusal with the attempt count raised by one.
 */
package com.om999.ui

internal fun HomeActivity.retryGamesFromApiAfterRefusal(retryCount: Int) {
    fetchGamesFromApi(retryCount + 1)
}
