package com.om999.ui;

import android.view.View;

import com.om999.network.Game;

/**
 * Play-button listener for game entries. It keeps whether the game was enabled when the listener
 * was built, the owning activity and the Game. For kind 0 it passes all three with the view to
 * HomeActivity's game holder, and for any other kind to StarlineActivity.
 */
public final class GameClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Fixed when the listener is created, so a changed enabled state only takes effect once a new
     * listener is set.
     */
    public final boolean enabled;
    public final BaseLocaleActivity activity;
    public final Game game;

    public GameClickListener(boolean enabled, BaseLocaleActivity baseLocaleActivity, Game game, int kind) {
        this.kind = kind;
        this.enabled = enabled;
        this.activity = baseLocaleActivity;
        this.game = game;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                HomeActivity.GamesAdapter.GameViewHolder.onPlayClicked(enabled, (HomeActivity) activity, game, view);
                break;
            default:
                StarlineActivity.onPlayClicked(enabled, (StarlineActivity) activity, game, view);
                break;
        }
    }
}
