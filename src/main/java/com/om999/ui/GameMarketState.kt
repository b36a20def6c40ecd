/*
 * Works out whether a game's market is Open, CloseSessionOnly or Closed from its open and close
 * time strings, and normalizes game names. Time strings are cleaned by normalizeTimeForParse,
 * tried against each pattern in timeFormatters and pinned to the reference date by parseDate.
 * adjustOvernightClose then moves a close time that falls well before the open time to the next
 * day. determineMarketState compares the reference time with the two resulting instants after
 * applying the caller's session and configuration flags.
 */
package com.om999.ui

import com.om999.network.Game
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.regex.Pattern

/** Normalizes game names: lowercased, with all whitespace removed. */
fun normalizeGameName(name: String?): String {
    // Null maps to an empty string; for example, " Day Game 1 " becomes "daygame1".
    if (name == null) return ""
    val trimmed = name.lowercase().trim()
    return Pattern.compile("\\s+").matcher(trimmed).replaceAll("")
}

/**
 * Patterns are tried in list order and the first that parses wins. The meridiem patterns match
 * only upper-case AM or PM, which normalizeTimeForParse supplies.
 */
private val timeFormatters: List<DateTimeFormatter> = listOf(
    DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH),
    DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH),
    DateTimeFormatter.ofPattern("H:mm", Locale.ENGLISH),
    DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH),
    DateTimeFormatter.ofPattern("HH:mm:ss", Locale.ENGLISH),
    DateTimeFormatter.ofPattern("h:mm:ss a", Locale.ENGLISH),
    DateTimeFormatter.ofPattern("H:mm:ss", Locale.ENGLISH),
    DateTimeFormatter.ofPattern("h a", Locale.ENGLISH)
)
/**
 * The largest backward gap, in minutes, that still keeps a close time on the same day as the open
 * time.
 */
private const val MAX_OVERNIGHT_GAP_MINUTES = 12 * 60L

private fun normalizeTimeForParse(value: String): String {
    val trimmed = value.trim()
    val normalizedSpaces = Pattern.compile("\\s+").matcher(trimmed).replaceAll(" ")
    // Inserts a space before a meridiem that is joined to the minutes, so "9:30pm" becomes "9:30
    // PM" after upper-casing. "9pm" has no colon, is left as "9PM" and matches none of the
    // patterns.
    val compactMeridiem = Pattern.compile("(?i)(\\d{1,2}:\\d{2})([AP]M)\\b")
        .matcher(normalizedSpaces)
        .replaceAll("$1 $2")
    return compactMeridiem.uppercase(Locale.ENGLISH)
}

private fun adjustOvernightClose(
    openTime: LocalDateTime?,
    closeTime: LocalDateTime?
): LocalDateTime? {
    if (closeTime == null) return null
    if (openTime == null) return closeTime
    if (closeTime.isAfter(openTime)) return closeTime

    // Close is not after open here. An equal time or a gap of up to 12 h keeps close on the same
    // day. Open 21:00 with close 02:00 gives a 19 h gap and moves to the next day.
    val gapMinutes = Duration.between(closeTime, openTime).toMinutes()
    // Since close is not after open, a zero gap means the two times are equal.
    if (gapMinutes <= 0L) return closeTime
    if (gapMinutes <= MAX_OVERNIGHT_GAP_MINUTES) return closeTime

    return closeTime.plusDays(1)
}

/** Determine the market state for [game] based on the supplied [reference] time. */
fun determineMarketState(
    game: Game,
    reference: LocalDateTime = LocalDateTime.now(),
    openSessionClosed: Boolean = false,
    closeSessionClosed: Boolean = false,
    isConfiguredAsClosed: Boolean = false
): MarketState {
    // A closed close session overrides every other input and the reference time.
    if (closeSessionClosed) return MarketState.Closed

    val today = reference.toLocalDate()
    val openTime = parseDate(game.openTime, today)
    val adjustedCloseTime = adjustOvernightClose(openTime, parseDate(game.closeTime, today))

    // A game configured as closed never reports CloseSessionOnly. It stays Open until the close
    // time, or until the open time when no close time parses, and it has no cutoff at all when
    // neither time parses.
    if (isConfiguredAsClosed) {
        if (openSessionClosed) return MarketState.Closed

        val effectiveCloseTime = adjustedCloseTime ?: openTime
        return if (effectiveCloseTime != null && !reference.isBefore(effectiveCloseTime)) {
            MarketState.Closed
        } else {
            MarketState.Open
        }
    }

    // Reaching the close instant counts as closed. With open 10:00 and close 12:00, a reference of
    // 12:00 gives Closed, 11:00 gives CloseSessionOnly and 09:00 gives Open.
    if (adjustedCloseTime != null && !reference.isBefore(adjustedCloseTime)) {
        return MarketState.Closed
    }

    // A closed open session leaves only the close session, even before the open time.
    if (openSessionClosed) return MarketState.CloseSessionOnly

    if (openTime != null && !reference.isBefore(openTime)) {
        return MarketState.CloseSessionOnly
    }

    return MarketState.Open
}

private fun parseDate(value: String?, date: LocalDate): LocalDateTime? {
    val localTime = parseLocalTime(value) ?: return null
    return LocalDateTime.of(date, localTime)
}

private fun parseLocalTime(timeString: String?): LocalTime? {
    // Null, empty or blank input yields null, as does a string that no pattern accepts. A parse
    // failure from one formatter is swallowed so that the next one is tried.
    if (timeString.isNullOrBlank()) return null
    val cleaned = normalizeTimeForParse(timeString)
    for (formatter in timeFormatters) {
        try {
            return LocalTime.parse(cleaned, formatter)
        } catch (_: Exception) {
        }
    }
    return null
}
