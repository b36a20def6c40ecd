/*
 * Clears and rebuilds the results map, keyed by normalized game name, then hands it to the games
 * adapter.
 */
package com.om999.ui

import com.om999.network.ResultsResponse

internal fun HomeActivity.applyResults(body: ResultsResponse) {
    resultsByName.clear()
    body.data?.results?.forEach { result ->
        val key = normalizeName(result.gameName)
        // Empty keys are skipped, and a later result with the same key overwrites an earlier one.
        if (key.isNotEmpty()) {
            resultsByName[key] = result
        }
    }
    gamesAdapter.updateResults(resultsByName)
}
