package com.zalnevik.aar.ui.feature.nativead.onboarding.language

/** One row of the language list: display name, ISO code, whether it is picked, and its flag. */
data class LanguageModel(
    val languageName: String,
    val isoLanguage: String,
    val isSelected: Boolean,
    val image: Int
)
