package ua.kh.bestchangewidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent

/**
 * The logic both widget types share. Placing a widget shows loading, queues an update and keeps the
 * 5-minute alarm; a tap (ACTION_REFRESH) does the same for this provider's widgets.
 */
abstract class BaseRatesWidgetProvider : AppWidgetProvider() {
    abstract val widgetType: WidgetType
    abstract val receiverClass: Class<out AppWidgetProvider>

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        RatesWidgets.showLoading(context, appWidgetManager, appWidgetIds, widgetType, receiverClass)
        RatesWidgets.triggerImmediateUpdate(context)
        RatesWidgets.schedulePeriodicUpdates(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action != RatesWidgets.ACTION_REFRESH) return
        val manager = AppWidgetManager.getInstance(context)
        val ids = manager.getAppWidgetIds(ComponentName(context, receiverClass))
        RatesWidgets.showLoading(context, manager, ids, widgetType, receiverClass)
        // Loading stays up for a moment even when the fetch is quick, so the tap is seen to work.
        RatesWidgets.triggerImmediateUpdate(context, MIN_VISIBLE_LOADING_MS)
    }

    /** The last widget of this type is gone; the alarm stops once the other type has none either. */
    override fun onDisabled(context: Context) {
        if (!RatesWidgets.hasAnyWidgets(context)) {
            RatesWidgets.cancelPeriodicUpdates(context)
        }
    }

    private companion object {
        const val MIN_VISIBLE_LOADING_MS = 800L
    }
}
