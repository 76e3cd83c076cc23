/*
 * Gives the shared provider base the COMPACT widget type and its own receiver class.
 */
package ua.kh.bestchangewidget

import android.appwidget.AppWidgetProvider

class CompactRatesWidgetProvider : BaseRatesWidgetProvider() {
  override val widgetType: WidgetType = WidgetType.COMPACT
  override val receiverClass: Class<out AppWidgetProvider> = CompactRatesWidgetProvider::class.java
}
