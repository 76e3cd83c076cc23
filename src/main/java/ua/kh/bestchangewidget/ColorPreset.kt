/*
 * Pairs a display name with a colour value and an automatic-colour flag.
 */
package ua.kh.bestchangewidget

data class ColorPreset(val name: String, val color: Int, val isAuto: Boolean = false)
