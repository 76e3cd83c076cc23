/*
 * Coordinates the rate widgets: builds the PendingIntents for manual refresh, periodic refresh and
 * opening the site, and pushes loading or content views to every placed widget of the two provider
 * classes listed in providerTypes. triggerImmediateUpdate enqueues a single RatesWorker run,
 * passing the request time and a minimum loading duration as input data. redrawAll renders from
 * RatesCacheStore and falls back to the loading view when nothing is cached. An inexact repeating
 * alarm broadcasts to RatesRefreshReceiver about every five minutes, and schedulePeriodicUpdates
 * and cancelPeriodicUpdates must build the same PendingIntent for the cancel to match.
 */
package ua.kh.bestchangewidget

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

object RatesWidgets {
    const val ACTION_REFRESH = "ua.kh.bestchangewidget.ACTION_REFRESH"
    const val ACTION_AUTO_REFRESH = "ua.kh.bestchangewidget.ACTION_AUTO_REFRESH"
    /**
     * These two keys name the input data entries that triggerImmediateUpdate passes to
     * RatesWorker.
     */
    const val KEY_REQUEST_STARTED_AT_MS = "request_started_at_ms"
    const val KEY_MIN_VISIBLE_LOADING_MS = "min_visible_loading_ms"
    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes between periodic refresh alarms.
     */
    private const val AUTO_REFRESH_INTERVAL_MS = 5 * 60 * 1000L
    private const val SITE_URL = "https://rates-widget.example/"

    /**
     * Every function that acts on all widgets iterates this list, so a provider class missing here
     * is never redrawn, shown loading or counted by hasAnyWidgets.
     */
    private val providerTypes: List<Pair<Class<out BaseRatesWidgetProvider>, WidgetType>> = listOf(
        RatesWidgetProvider::class.java to WidgetType.FULL,
        CompactRatesWidgetProvider::class.java to WidgetType.COMPACT,
    )

    /**
     * The request code is derived from the provider class name, so each provider gets its own
     * refresh PendingIntent, while repeated calls for the same class reuse and update a single
     * one.
     */
    fun refreshPendingIntent(
        context: Context,
        receiverClass: Class<out AppWidgetProvider>,
    ): PendingIntent {
        val intent = Intent(context, receiverClass).apply {
            action = ACTION_REFRESH
            component = ComponentName(context, receiverClass)
        }
        return PendingIntent.getBroadcast(
            context,
            receiverClass.name.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    fun sitePendingIntent(context: Context): PendingIntent {
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a widget, outside
        // any existing activity task.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(SITE_URL)).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        return PendingIntent.getActivity(
            context,
            9022,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Settings are loaded once and a single refresh intent is shared by all the given widget ids,
     * because they all belong to the same provider class.
     */
    fun showLoading(
        context: Context,
        manager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetType: WidgetType,
        receiverClass: Class<out AppWidgetProvider>,
    ) {
        val settings = WidgetSettingsStore.load(context)
        val refreshIntent = refreshPendingIntent(context, receiverClass)
        appWidgetIds.forEach { appWidgetId ->
            manager.updateAppWidget(
                appWidgetId,
                RatesWidgetViews.loadingView(context, widgetType, settings, refreshIntent)
            )
        }
    }

    /**
     * Providers with no placed widgets are skipped, so no views are built for them.
     */
    fun showLoadingAll(context: Context) {
        val manager = AppWidgetManager.getInstance(context)
        providerTypes.forEach { (receiverClass, widgetType) ->
            val ids = manager.getAppWidgetIds(ComponentName(context, receiverClass))
            if (ids.isEmpty()) return@forEach
            showLoading(context, manager, ids, widgetType, receiverClass)
        }
    }

    /**
     * A missing cache shows the loading view rather than the error view, so a fresh install looks
     * like it is still fetching until a payload is stored.
     */
    fun redrawAll(context: Context) {
        val manager = AppWidgetManager.getInstance(context)
        val settings = WidgetSettingsStore.load(context)
        val payload = RatesCacheStore.load(context)
        providerTypes.forEach { (receiverClass, widgetType) ->
            val ids = manager.getAppWidgetIds(ComponentName(context, receiverClass))
            if (ids.isEmpty()) return@forEach
            val refreshIntent = refreshPendingIntent(context, receiverClass)
            ids.forEach { appWidgetId ->
                val views = if (payload != null) {
                    RatesWidgetViews.contentView(context, widgetType, settings, payload, refreshIntent)
                } else {
                    RatesWidgetViews.loadingView(context, widgetType, settings, refreshIntent)
                }
                manager.updateAppWidget(appWidgetId, views)
            }
        }
    }

    fun hasAnyWidgets(context: Context): Boolean {
        val manager = AppWidgetManager.getInstance(context)
        return providerTypes.any { (receiverClass, _) ->
            manager.getAppWidgetIds(ComponentName(context, receiverClass)).isNotEmpty()
        }
    }

    /**
     * Stamps elapsedRealtime as the request start so the worker can measure how long loading has
     * been visible; work runs only with a connected network.
     */
    fun triggerImmediateUpdate(context: Context, minVisibleLoadingMs: Long = 0L) {
        val work = OneTimeWorkRequest.Builder(RatesWorker::class.java)
            .setInputData(
                Data.Builder()
                    .putLong(KEY_MIN_VISIBLE_LOADING_MS, minVisibleLoadingMs)
                    .putLong(KEY_REQUEST_STARTED_AT_MS, SystemClock.elapsedRealtime())
                    .build()
            )
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()
        // REPLACE means a new request supersedes any pending or running one under the same unique
        // name, so repeated taps do not pile up fetches.
        WorkManager.getInstance(context).enqueueUniqueWork(
            RatesWorker.ONE_TIME_WORK,
            ExistingWorkPolicy.REPLACE,
            work
        )
    }

    /**
     * The first alarm fires one interval from now; ELAPSED_REALTIME_WAKEUP can wake the device,
     * and scheduling again with an equal PendingIntent replaces the earlier alarm instead of
     * adding a second one.
     */
    fun schedulePeriodicUpdates(context: Context) {
        val alarmManager = context.getSystemService(AlarmManager::class.java)
        alarmManager.setInexactRepeating(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + AUTO_REFRESH_INTERVAL_MS,
            AUTO_REFRESH_INTERVAL_MS,
            autoRefreshPendingIntent(context)
        )
    }

    fun cancelPeriodicUpdates(context: Context) {
        val alarmManager = context.getSystemService(AlarmManager::class.java)
        // Cancellation matches only because autoRefreshPendingIntent rebuilds an equal intent with
        // the same action, component and request code.
        alarmManager.cancel(autoRefreshPendingIntent(context))
    }

    /**
     * Uses a fixed request code distinct from the site intent's, so the alarm intent is created
     * and updated in place rather than duplicated.
     */
    private fun autoRefreshPendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, RatesRefreshReceiver::class.java).apply {
            action = ACTION_AUTO_REFRESH
            component = ComponentName(context, RatesRefreshReceiver::class.java)
        }
        return PendingIntent.getBroadcast(
            context,
            9021,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
