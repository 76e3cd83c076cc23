/*
 * Gives the shared provider base the FULL widget type and this receiver class.
 */
package ua.kh.bestchangewidget

import android.appwidget.AppWidgetProvider

class RatesWidgetProvider : BaseRatesWidgetProvider() {
  override val widgetType: WidgetType = WidgetType.FULL
  override val receiverClass: Class<out AppWidgetProvider> = RatesWidgetProvider::class.java
}
