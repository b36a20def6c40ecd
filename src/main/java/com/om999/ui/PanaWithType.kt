package com.om999.ui

/** A pana and its type: "SP", "DP" or "TP". */
data class PanaWithType(val pana: String, val type: String)
