/*
 * Ends a wallet fetch on the home screen by running the optional callback.
 */
package com.om999.ui

fun HomeActivity.finishWalletFetch(onDone: (() -> Unit)?) {
    onDone?.invoke()
}
