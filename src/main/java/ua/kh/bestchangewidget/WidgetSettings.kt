/*
 * Widget appearance choices: auto color flag, base color, opacity percent.
 */
package ua.kh.bestchangewidget

data class WidgetSettings(
    val useAutoColor: Boolean,
    val baseColor: Int,
    val alphaPercent: Int
)
