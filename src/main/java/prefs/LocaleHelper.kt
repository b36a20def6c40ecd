package prefs

import android.content.Context

/** The app's languages, and the one chosen on the language screen ("lang_prefs" / "selected_lang"). */
object LocaleHelper {
    /** Code, native name, subtitle. */
    @JvmField
    val languages: List<Triple<String, String, String>> = listOf(
        Triple("en", "English", "English"),
        Triple("hi", "हिन्दी", "Hindi")
    )

    @JvmStatic
    fun getSavedLanguage(context: Context): String =
        context.getSharedPreferences("lang_prefs", Context.MODE_PRIVATE).getString("selected_lang", null) ?: "en"
}
