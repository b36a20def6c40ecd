package compat

import java.util.Locale

object AlternateTimeFormats {
    fun thirdFormatter(locale: Locale) = timeFormatter("H:mm", locale)
    fun sixthFormatter(locale: Locale) = timeFormatter("h:mm:ss a", locale)
    fun seventhFormatter(locale: Locale) = timeFormatter("H:mm:ss", locale)
}
