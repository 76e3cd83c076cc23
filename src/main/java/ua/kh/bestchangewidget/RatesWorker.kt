/*
 * Fetches rates in the background and redraws every placed full and compact widget. It finds the
 * widget ids of both providers, loads appearance settings, fetches the payload, waits out any
 * remaining minimum loading time, caches the payload, then pushes content views. On failure it
 * pushes error views to the same widgets and asks for a retry.
 */
package ua.kh.bestchangewidget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.os.SystemClock
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import android.content.Context
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

class RatesWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val manager = AppWidgetManager.getInstance(applicationContext)
        val fullWidgetIds = manager.getAppWidgetIds(
            ComponentName(applicationContext, RatesWidgetProvider::class.java)
        )
        val compactWidgetIds = manager.getAppWidgetIds(
            ComponentName(applicationContext, CompactRatesWidgetProvider::class.java)
        )
        // With no widget of either kind placed, the run ends without a network call.
        if (fullWidgetIds.isEmpty() && compactWidgetIds.isEmpty()) {
            return Result.success()
        }

        // Read once before the fetch, so settings saved during the request show only on the next
        // run.
        val settings = WidgetSettingsStore.load(applicationContext)
        val minVisibleLoadingMs = inputData.getLong(RatesWidgets.KEY_MIN_VISIBLE_LOADING_MS, 0L)
        // The start time must come from the elapsedRealtime clock for the subtraction below; when
        // absent it defaults to the moment this run reads it, so only the fetch duration counts
        // toward the minimum.
        val requestStartedAtMs = inputData.getLong(
            RatesWidgets.KEY_REQUEST_STARTED_AT_MS,
            SystemClock.elapsedRealtime()
        )

        return try {
            val payload = RatesApi.fetchRates()
            // Keep the loading state visible for at least the requested minimum time
            val elapsed = SystemClock.elapsedRealtime() - requestStartedAtMs
            // Example: a minimum of 800 ms with the start 300 ms before the fetch returns gives a
            // 500 ms delay; a 1200 ms gap gives -400, coerced to 0.
            val remainingDelayMs = (minVisibleLoadingMs - elapsed).coerceAtLeast(0L)
            if (remainingDelayMs > 0) {
                delay(remainingDelayMs)
            }

            // Saved before any redraw, so the cache matches what the widgets show.
            RatesCacheStore.save(applicationContext, payload)

            // Each kind gets a refresh intent built for its own provider class.
            fullWidgetIds.forEach { widgetId ->
                val views = RatesWidgetViews.contentView(
                    context = applicationContext,
                    widgetType = WidgetType.FULL,
                    settings = settings,
                    payload = payload,
                    refreshIntent = RatesWidgets.refreshPendingIntent(
                        applicationContext,
                        RatesWidgetProvider::class.java
                    )
                )
                manager.updateAppWidget(widgetId, views)
            }

            compactWidgetIds.forEach { widgetId ->
                val views = RatesWidgetViews.contentView(
                    context = applicationContext,
                    widgetType = WidgetType.COMPACT,
                    settings = settings,
                    payload = payload,
                    refreshIntent = RatesWidgets.refreshPendingIntent(
                        applicationContext,
                        CompactRatesWidgetProvider::class.java
                    )
                )
                manager.updateAppWidget(widgetId, views)
            }
            Result.success()
        } catch (e: CancellationException) {
            // A run that a newer one replaced (ExistingWorkPolicy.REPLACE) leaves the widgets to it.
            throw e
        } catch (e: Exception) {
            // Failures while saving or updating land here too, so widgets already redrawn with
            // fresh data are overwritten by the error view.
            fullWidgetIds.forEach { widgetId ->
                val errorViews = RatesWidgetViews.errorView(
                    context = applicationContext,
                    widgetType = WidgetType.FULL,
                    settings = settings,
                    refreshIntent = RatesWidgets.refreshPendingIntent(
                        applicationContext,
                        RatesWidgetProvider::class.java
                    )
                )
                manager.updateAppWidget(widgetId, errorViews)
            }

            compactWidgetIds.forEach { widgetId ->
                val errorViews = RatesWidgetViews.errorView(
                    context = applicationContext,
                    widgetType = WidgetType.COMPACT,
                    settings = settings,
                    refreshIntent = RatesWidgets.refreshPendingIntent(
                        applicationContext,
                        CompactRatesWidgetProvider::class.java
                    )
                )
                manager.updateAppWidget(widgetId, errorViews)
            }
            // Lets WorkManager run the work again under its backoff policy.
            Result.retry()
        }
    }

    companion object {
        const val ONE_TIME_WORK = "rates_worker_once"
    }
}
