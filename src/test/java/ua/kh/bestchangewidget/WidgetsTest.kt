/*
 * Runs the widget providers, RatesRefreshReceiver and the queued rates update end to end under
 * Robolectric, against RatesServiceStub serving the rates file written in start(). Widgets are
 * placed through the shadow AppWidgetManager, updates are awaited with Host.runQueuedUpdate, and
 * alarms are fired by sending the scheduled PendingIntent; each test then reads the widgets'
 * views, the single unique update's WorkInfo and RatesCacheStore. The rates.api.url property
 * points the app at the stub, which is stopped after each test.
 */
package ua.kh.bestchangewidget

import android.app.AlarmManager
import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import java.io.File
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ua.kh.bestchangewidget.stubs.Host
import ua.kh.bestchangewidget.stubs.RatesServiceStub

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private lateinit var context: Application
    private lateinit var service: RatesServiceStub
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(context))
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java))

    @Before
    fun start() {
        context = RuntimeEnvironment.getApplication()
        Host.start(context)
        // ILS is left out and XYZ is not one of the app's codes.
        val ratesFile = File.createTempFile("rates", ".txt").apply { deleteOnExit() }
        ratesFile.writeText("USD 41.10 41.60\nEUR 44.20 44.90\nPLN 10.30 10.60\nGBP 52.00 52.80\nCHF 46.10 46.90\nCAD 29.80 30.40\nXYZ 1 2\n")
        service = RatesServiceStub(ratesFile)
        System.setProperty("rates.api.url", service.url)
    }

    @After
    fun stop() = service.stop()

    private fun placeFull() = widgets.createWidget(RatesWidgetProvider::class.java, R.layout.widget_rates_full)

    private fun placeCompact() = widgets.createWidget(CompactRatesWidgetProvider::class.java, R.layout.widget_rates_compact)

    private fun text(widgetId: Int, viewId: Int) =
        widgets.getViewFor(widgetId).findViewById<TextView>(viewId).text.toString()

    /**
     * single() fails unless the unique work name RatesWorker.ONE_TIME_WORK holds exactly one
     * entry.
     */
    private fun queuedUpdate() =
        WorkManager.getInstance(context).getWorkInfosForUniqueWork(RatesWorker.ONE_TIME_WORK).get().single()

    private fun broadcast(intent: Intent) {
        context.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun fireAlarm() {
        // Fires the one scheduled alarm as the system would, by sending its PendingIntent, then
        // lets the receiver run.
        alarms.scheduledAlarms.single().operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Sends the disable broadcast to one provider only, reaching its onDisabled as if its last
     * widget were removed.
     */
    private fun disable(provider: Class<out AppWidgetProvider>) =
        broadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(context, provider))

    @Test
    fun placingAWidgetShowsLoadingQueuesAnUpdateAndSchedulesTheAlarm() {
        val full = placeFull()
        val compact = placeCompact()

        assertEquals(context.getString(R.string.loading), text(full, R.id.widget_status))
        assertEquals(context.getString(R.string.widget_compact_title), text(compact, R.id.widget_title))
        assertEquals("--", text(compact, R.id.rate_pln_sell))
        assertEquals(WorkInfo.State.ENQUEUED, queuedUpdate().state)
        // 5 × 60 × 1000 = 300000 ms; two placed widgets still leave one alarm.
        assertEquals(5 * 60 * 1000L, alarms.scheduledAlarms.single().interval)
    }

    @Test
    fun updateDrawsEveryPlacedWidgetFromTheServiceAndCachesTheRates() {
        val full = placeFull()
        val compact = placeCompact()

        assertEquals(WorkInfo.State.SUCCEEDED, Host.runQueuedUpdate(context).state)

        // Cell ids are looked up by name, rate_<code>_<side>, in the fixed order USD to ILS, buy
        // before sell.
        val cells = listOf("usd", "eur", "pln", "gbp", "chf", "cad", "ils").flatMap { code ->
            listOf("buy", "sell").map { side ->
                text(full, context.resources.getIdentifier("rate_${code}_$side", "id", context.packageName))
            }
        }
        // ILS is missing from the rates file, so both its cells keep the "--" placeholder; XYZ has
        // no cell to fill.
        assertEquals(
            listOf("41.10", "41.60", "44.20", "44.90", "10.30", "10.60", "52.00", "52.80", "46.10", "46.90", "29.80", "30.40", "--", "--"),
            cells,
        )
        assertTrue(text(full, R.id.widget_status).startsWith(context.getString(R.string.updated_fmt, "")))
        assertEquals("10.60", text(compact, R.id.rate_pln_sell))
        assertNull(widgets.getViewFor(compact).findViewById<View>(R.id.row_gbp))
        // The cache keeps only the app's codes that the service sent: XYZ is dropped and ILS,
        // never sent, is absent.
        assertEquals(setOf("USD", "EUR", "PLN", "GBP", "CHF", "CAD"), RatesCacheStore.load(context)!!.rates.keys)
    }

    @Test
    fun updateWithNoWidgetPlacedFetchesNothing() {
        service.stop() // a fetch would now fail and ask for a retry
        RatesWidgets.triggerImmediateUpdate(context)

        // SUCCEEDED rather than ENQUEUED with an attempt counted shows the worker returned before
        // fetching.
        assertEquals(WorkInfo.State.SUCCEEDED, Host.runQueuedUpdate(context).state)
    }

    @Test
    fun failedUpdateShowsTheErrorRetriesAndKeepsTheLastRates() {
        val full = placeFull()
        Host.runQueuedUpdate(context)
        service.stop()

        RatesWidgets.triggerImmediateUpdate(context)
        val work = Host.runQueuedUpdate(context)

        // ENQUEUED after one attempt means the worker asked for a retry instead of failing for
        // good.
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertEquals(1, work.runAttemptCount)
        assertEquals(context.getString(R.string.failed_to_load), text(full, R.id.widget_status))
        // On failure the widget shows the error and "--" cells rather than the cached rates, while
        // the cache still holds USD buy 41.10.
        assertEquals("--", text(full, R.id.rate_usd_buy))
        assertEquals("41.10", RatesCacheStore.load(context)!!.rates.getValue("USD").buy)
    }

    @Test
    fun tapShowsLoadingUntilTheUpdateItQueuesHasRun() {
        val full = placeFull()
        Host.runQueuedUpdate(context)

        // A click on the widget root sends ACTION_REFRESH to the provider, which shows loading and
        // queues an update with a minimum loading time.
        widgets.getViewFor(full).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(context.getString(R.string.loading), text(full, R.id.widget_status))
        val id = queuedUpdate().id.toString()
        var minVisibleLoadingMs = 0L
        thread { // Room keeps its queries off the main thread
            val work = WorkManagerImpl.getInstance(context).workDatabase.workSpecDao().getWorkSpec(id)
            minVisibleLoadingMs = work.input.getLong(RatesWidgets.KEY_MIN_VISIBLE_LOADING_MS, 0L)
        }.join()
        // Only a non-zero value is checked; the provider passes 800 ms.
        assertTrue(minVisibleLoadingMs > 0L)

        // A second tap while the first update waits out the loading time replaces that update.
        Thread.sleep(300)
        widgets.getViewFor(full).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Timing: first tap at 0, second at about 300 ms, check at about 600 ms, still under the
        // 800 ms minimum, so loading must still show; the run that then succeeds draws USD buy
        // 41.10.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(context.getString(R.string.loading), text(full, R.id.widget_status))
        assertEquals(WorkInfo.State.SUCCEEDED, Host.runQueuedUpdate(context).state)
        assertEquals("41.10", text(full, R.id.rate_usd_buy))
    }

    @Test
    fun alarmRefreshesPlacedWidgetsOrStopsWhenNoneIsPlaced() {
        RatesWidgets.schedulePeriodicUpdates(context)
        // With no widget placed, the alarm's receiver cancels the alarm instead of queuing an
        // update.
        fireAlarm()
        assertTrue(alarms.scheduledAlarms.isEmpty())

        val compact = placeCompact()
        Host.runQueuedUpdate(context)
        // Placing the compact widget schedules the alarm again; after its first update has run,
        // firing the alarm shows loading and queues a fresh update.
        fireAlarm()

        assertEquals(context.getString(R.string.loading), text(compact, R.id.widget_status))
        // A run attempt count of 0 with ENQUEUED shows a new update that has not run yet, not a
        // retry of the earlier one.
        assertEquals(0, queuedUpdate().runAttemptCount)
        assertEquals(WorkInfo.State.ENQUEUED, queuedUpdate().state)
        assertEquals(1, alarms.scheduledAlarms.size)
    }

    @Test
    fun alarmStopsOnlyWhenNoWidgetOfEitherTypeIsLeft() {
        RatesWidgets.schedulePeriodicUpdates(context)
        disable(CompactRatesWidgetProvider::class.java)
        assertTrue(alarms.scheduledAlarms.isEmpty())

        placeCompact()
        // A compact widget is still placed, so disabling the full type keeps the alarm; placing it
        // had scheduled the alarm again.
        disable(RatesWidgetProvider::class.java)
        assertEquals(1, alarms.scheduledAlarms.size)
    }

    @Test
    fun globeOpensTheSite() {
        val full = placeFull()

        widgets.getViewFor(full).findViewById<View>(R.id.widget_globe).performClick()

        val started = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://rates-widget.example/", started.dataString)
    }
}
