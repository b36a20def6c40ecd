package compat

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.util.Locale

internal fun timeFormatter(pattern: String, locale: Locale): DateTimeFormatter =
    DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(pattern).toFormatter(locale)

object TimeFormats {
    fun secondFormatter(locale: Locale) = timeFormatter("hh:mm a", locale)
    fun fourthFormatter(locale: Locale) = timeFormatter("HH:mm", locale)
    fun fifthFormatter(locale: Locale) = timeFormatter("HH:mm:ss", locale)
    fun eighthFormatter(locale: Locale) = timeFormatter("h a", locale)
    fun nextDay(time: LocalDateTime): LocalDateTime = time.plusDays(1)
}
