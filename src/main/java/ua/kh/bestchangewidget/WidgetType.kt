/*
 * Defines the full and compact widget kinds, each with a title resource and currency codes.
 */
package ua.kh.bestchangewidget

import androidx.annotation.StringRes

enum class WidgetType(
    @StringRes val titleRes: Int,
    val shortCodes: List<String>
) {
    FULL(R.string.widget_full_title, listOf("USD", "EUR", "PLN", "GBP", "CHF", "CAD", "ILS")),
    COMPACT(R.string.widget_compact_title, listOf("USD", "EUR", "PLN"))
}
