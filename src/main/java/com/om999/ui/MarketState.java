/*
 * Three market states, passed with a Game to HomeActivity's game-card click handler.
 */
package com.om999.ui;

public enum MarketState {
    Open,
    CloseSessionOnly,
    Closed
}
