/*
 * Hands the game list from a games response to the games adapter for display.
 */
package com.om999.ui

import com.om999.network.GamesResponse

internal fun HomeActivity.applyGamesResponse(gamesResponse: GamesResponse) {
    gamesAdapter.updateGames(gamesResponse.data.games)
}
