package com.om999.ui

/**
 * Pana and jodi rules. A pana is written in game order: digits ascending with 0 counted as 10,
 * so 0 comes last ("120", "100").
 */
object PanaRules {
    /** Every pana in game order, 220 in all. */
    val all: List<String> = (1..10).flatMap { a -> (a..10).flatMap { b -> (b..10).map { c -> "${a % 10}${b % 10}${c % 10}" } } }

    /** [s] written as a pana when it is three digits, else null. */
    fun pana(s: String): String? =
        if (s.length == 3 && s.all(Char::isDigit)) s.toList().sortedBy { if (it == '0') 10 else it - '0' }.joinToString("") else null

    /** "SP": three different digits, "DP": two alike, "TP": all alike. */
    fun type(pana: String) = when (pana.toSet().size) { 3 -> "SP"; 2 -> "DP"; else -> "TP" }

    /** The last digit of the pana's digit sum. */
    fun digit(pana: String) = pana.sumOf { it - '0' } % 10

    fun jodi(s: String): String? = s.takeIf { it.length == 2 && it.all(Char::isDigit) }

    /** Open and close pana joined by "-", from an entry like "123-456". */
    fun sangam(s: String): String? {
        val panas = s.split('-').map { pana(it) ?: return null }
        return if (panas.size == 2) panas.joinToString("-") else null
    }

    fun of(type: String) = all.filter { type(it) == type }

    /** The single panas made only of [digits]. */
    fun motor(digits: String) = of("SP").filter { p -> p.all { it in digits } }
}
