package ua.kh.bestchangewidget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the 5-minute alarm: updates every placed widget, or stops the alarm when none is left.
 */
class RatesRefreshReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != RatesWidgets.ACTION_AUTO_REFRESH) return
        if (RatesWidgets.hasAnyWidgets(context)) {
            RatesWidgets.showLoadingAll(context)
            RatesWidgets.triggerImmediateUpdate(context)
        } else {
            RatesWidgets.cancelPeriodicUpdates(context)
        }
    }
}
