package com.om999.ui

private fun HomeActivity.retryGamesFromApi3(retryCount: Int) {
    // Passes the next attempt number, one above retryCount.
    fetchGamesFromApi(retryCount + 1)
}
