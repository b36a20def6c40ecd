package compat

import java.util.Locale

object DefaultTimeFormats {
    fun firstFormatter(locale: Locale) = timeFormatter("h:mm a", locale)
}
