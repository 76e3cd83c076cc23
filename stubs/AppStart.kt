/*
 * The README's start: runs the app in its host, Robolectric, against the rates service stand-in,
 * doing the host's part and no more. It starts RatesServiceStub on the rates file named by the
 * rates.file property, opens MainActivity, places one Full and one Compact widget through the
 * AppWidgetManager as a launcher would, lets the queued update run and prints what each shows.
 */
package ua.kh.bestchangewidget.stubs

import android.appwidget.AppWidgetManager
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView
import androidx.core.view.children
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ua.kh.bestchangewidget.CompactRatesWidgetProvider
import ua.kh.bestchangewidget.MainActivity
import ua.kh.bestchangewidget.R
import ua.kh.bestchangewidget.RatesWidgetProvider

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        Host.start(context)
        val service = RatesServiceStub(File(System.getProperty("rates.file", "stubs/rates.txt")))
        System.setProperty("rates.api.url", service.url)
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val widgets = shadowOf(AppWidgetManager.getInstance(context))
            val full = widgets.createWidget(RatesWidgetProvider::class.java, R.layout.widget_rates_full)
            val compact = widgets.createWidget(CompactRatesWidgetProvider::class.java, R.layout.widget_rates_compact)
            println("Rates service stand-in at ${service.url}; update: ${Host.runQueuedUpdate(context).state}")
            println("Settings screen ([…] is checked):")
            show(activity.findViewById(android.R.id.content))
            println("Full widget:")
            show(widgets.getViewFor(full))
            println("Compact widget:")
            show(widgets.getViewFor(compact))
        } finally {
            service.stop()
        }
    }

    /** Prints the visible text of a view tree, a row of text views to a line. */
    private fun show(view: View) {
        if (view.visibility != View.VISIBLE) return
        when {
            view is ViewGroup && view.childCount > 0 && view.children.all { it is TextView } ->
                println("  " + view.children.joinToString("  ") { label(it as TextView) })
            view is ViewGroup -> view.children.forEach(::show)
            view is TextView -> println("  " + label(view))
        }
    }

    private fun label(view: TextView) =
        if (view is Checkable && view.isChecked) "[${view.text}]" else view.text.toString()
}
