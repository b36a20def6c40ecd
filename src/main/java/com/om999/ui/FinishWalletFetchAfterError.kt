/*
 * Ends a failed wallet fetch by running the optional callback; nothing is retried.
 */
package com.om999.ui

fun HomeActivity.finishWalletFetchAfterError(onDone: (() -> Unit)?) {
    onDone?.invoke()
}
