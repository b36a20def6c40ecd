/*
 * CHECK, LOGIN and SIGNUP modes, visible only inside this package.
 */
package com.om999.ui;

enum Mode {
    CHECK,
    LOGIN,
    SIGNUP
}
