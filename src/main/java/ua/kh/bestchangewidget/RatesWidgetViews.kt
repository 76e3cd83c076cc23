/*
 * Builds the RemoteViews for the rate widgets in three states: loading, error and loaded content.
 * Each public builder starts from base, which picks the full or compact layout, wires the refresh
 * and globe click targets, and applies text colors and row backgrounds derived from the widget
 * settings. The builder then sets only what differs per state: the status line, the progress
 * indicator and the rate cells. USD, EUR and PLN rows are filled for both layouts, while GBP, CHF,
 * CAD and ILS are touched only for WidgetType.FULL.
 */
package ua.kh.bestchangewidget

import android.app.PendingIntent
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

object RatesWidgetViews {
    /**
     * Shows the loading text with the progress indicator made visible after base has hidden it,
     * and puts "--" in every rate cell for the chosen layout.
     */
    fun loadingView(
        context: Context,
        widgetType: WidgetType,
        settings: WidgetSettings,
        refreshIntent: PendingIntent,
    ): RemoteViews {
        val views = base(context, widgetType, settings, refreshIntent)
        views.setTextViewText(R.id.widget_status, context.getString(R.string.loading))
        views.setViewVisibility(R.id.widget_progress, View.VISIBLE)
        setAllRatesPlaceholder(views, widgetType)
        return views
    }

    /**
     * Same steps as loadingView except for the failure text and a hidden progress indicator, so
     * the user sees the error only through the status line and the "--" placeholders.
     */
    fun errorView(
        context: Context,
        widgetType: WidgetType,
        settings: WidgetSettings,
        refreshIntent: PendingIntent,
    ): RemoteViews {
        val views = base(context, widgetType, settings, refreshIntent)
        views.setTextViewText(R.id.widget_status, context.getString(R.string.failed_to_load))
        views.setViewVisibility(R.id.widget_progress, View.GONE)
        setAllRatesPlaceholder(views, widgetType)
        return views
    }

    /**
     * Fills the rate cells from the payload, one setRate call per currency row present in the
     * layout.
     */
    fun contentView(
        context: Context,
        widgetType: WidgetType,
        settings: WidgetSettings,
        payload: RatesPayload,
        refreshIntent: PendingIntent,
    ): RemoteViews {
        val views = base(context, widgetType, settings, refreshIntent)
        // The timestamp is taken from LocalDateTime.now() when the view is built, not from the
        // payload, so redrawing from a cached payload stamps the redraw time; the pattern gives
        // day.month.year and a 24-hour clock.
        val updatedText = context.getString(
            R.string.updated_fmt,
            LocalDateTime.now().format(
                DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm", Locale.getDefault())
            )
        )
        views.setTextViewText(R.id.widget_status, updatedText)
        views.setViewVisibility(R.id.widget_progress, View.GONE)

        setRate(views, "USD", R.id.rate_usd_buy, R.id.rate_usd_sell, payload)
        setRate(views, "EUR", R.id.rate_eur_buy, R.id.rate_eur_sell, payload)
        setRate(views, "PLN", R.id.rate_pln_buy, R.id.rate_pln_sell, payload)
        // The extra four currencies are written only for FULL, matching base, which styles those
        // rows only in the same branch.
        if (widgetType == WidgetType.FULL) {
            setRate(views, "GBP", R.id.rate_gbp_buy, R.id.rate_gbp_sell, payload)
            setRate(views, "CHF", R.id.rate_chf_buy, R.id.rate_chf_sell, payload)
            setRate(views, "CAD", R.id.rate_cad_buy, R.id.rate_cad_sell, payload)
            setRate(views, "ILS", R.id.rate_ils_buy, R.id.rate_ils_sell, payload)
        }
        return views
    }

    /**
     * Each call creates a fresh RemoteViews from the layout resource, so every color, background
     * and click target must be set here on every render; the state builders rely on this shared
     * setup and only add to it.
     */
    private fun base(
        context: Context,
        widgetType: WidgetType,
        settings: WidgetSettings,
        refreshIntent: PendingIntent,
    ): RemoteViews {
        val isLight = WidgetSettingsStore.isLightColor(context, settings)
        val contentTextColor = WidgetSettingsStore.contentTextColor(context, settings)
        val secondaryTextColor = WidgetSettingsStore.secondaryTextColor(context, settings)
        // Buy and sell rate colors depend on whether the background is light or dark
        val buyColor = if (isLight) 0xFF1C7B5A.toInt() else 0xFF8DF7C2.toInt()
        val sellColor = if (isLight) 0xFFAA5A20.toInt() else 0xFFFFC18A.toInt()
        // Row and header backgrounds follow the same light/dark decision as the rate colors, so
        // text contrast and row shading switch together.
        val rowBg = if (isLight) R.drawable.row_bg_light else R.drawable.row_bg_dark
        val headerRowBg = if (isLight) R.drawable.row_bg_header_light else R.drawable.row_bg_header_dark
        val layout = if (widgetType == WidgetType.FULL) {
            R.layout.widget_rates_full
        } else {
            R.layout.widget_rates_compact
        }
        val views = RemoteViews(context.packageName, layout)
        // Tapping anywhere on the widget root sends the refresh broadcast, while the globe gets
        // its own intent that opens the site in a browser.
        views.setOnClickPendingIntent(R.id.widget_root, refreshIntent)
        views.setOnClickPendingIntent(R.id.widget_globe, RatesWidgets.sitePendingIntent(context))
        views.setInt(R.id.widget_root, "setBackgroundColor", WidgetSettingsStore.resolvedBackgroundColor(context, settings))
        views.setTextViewText(R.id.widget_title, context.getString(widgetType.titleRes))
        views.setInt(R.id.widget_title, "setTextColor", contentTextColor)
        views.setInt(R.id.widget_status, "setTextColor", secondaryTextColor)
        views.setInt(R.id.widget_globe, "setColorFilter", contentTextColor)
        // Progress is hidden by default; loadingView is the only builder that turns it back on.
        views.setViewVisibility(R.id.widget_progress, View.GONE)
        views.setInt(R.id.table_header, "setBackgroundResource", headerRowBg)
        views.setInt(R.id.header_currency, "setTextColor", secondaryTextColor)
        views.setInt(R.id.header_buy, "setTextColor", secondaryTextColor)
        views.setInt(R.id.header_sell, "setTextColor", secondaryTextColor)
        // Only the three rows shared by both layouts are styled here; the four FULL-only rows get
        // the same background inside the branch below.
        listOf(
            R.id.row_usd,
            R.id.row_eur,
            R.id.row_pln,
        ).forEach { rowId ->
            views.setInt(rowId, "setBackgroundResource", rowBg)
        }
        views.setInt(R.id.rate_usd_buy, "setTextColor", buyColor)
        views.setInt(R.id.rate_usd_sell, "setTextColor", sellColor)
        views.setInt(R.id.rate_eur_buy, "setTextColor", buyColor)
        views.setInt(R.id.rate_eur_sell, "setTextColor", sellColor)
        views.setInt(R.id.rate_pln_buy, "setTextColor", buyColor)
        views.setInt(R.id.rate_pln_sell, "setTextColor", sellColor)
        views.setInt(R.id.label_usd, "setTextColor", contentTextColor)
        views.setInt(R.id.label_eur, "setTextColor", contentTextColor)
        views.setInt(R.id.label_pln, "setTextColor", contentTextColor)
        if (widgetType == WidgetType.FULL) {
            views.setInt(R.id.rate_gbp_buy, "setTextColor", buyColor)
            views.setInt(R.id.rate_gbp_sell, "setTextColor", sellColor)
            views.setInt(R.id.rate_chf_buy, "setTextColor", buyColor)
            views.setInt(R.id.rate_chf_sell, "setTextColor", sellColor)
            views.setInt(R.id.rate_cad_buy, "setTextColor", buyColor)
            views.setInt(R.id.rate_cad_sell, "setTextColor", sellColor)
            views.setInt(R.id.rate_ils_buy, "setTextColor", buyColor)
            views.setInt(R.id.rate_ils_sell, "setTextColor", sellColor)
            views.setInt(R.id.label_gbp, "setTextColor", contentTextColor)
            views.setInt(R.id.label_chf, "setTextColor", contentTextColor)
            views.setInt(R.id.label_cad, "setTextColor", contentTextColor)
            views.setInt(R.id.label_ils, "setTextColor", contentTextColor)
            listOf(R.id.row_gbp, R.id.row_chf, R.id.row_cad, R.id.row_ils).forEach { rowId ->
                views.setInt(rowId, "setBackgroundResource", rowBg)
            }
        }
        return views
    }

    /**
     * Collects 6 cell ids for the compact layout and 14 for FULL, then writes "--" into each.
     */
    private fun setAllRatesPlaceholder(views: RemoteViews, widgetType: WidgetType) {
        val rateIds = mutableListOf(
            R.id.rate_usd_buy,
            R.id.rate_usd_sell,
            R.id.rate_eur_buy,
            R.id.rate_eur_sell,
            R.id.rate_pln_buy,
            R.id.rate_pln_sell,
        )
        if (widgetType == WidgetType.FULL) {
            rateIds.addAll(
                listOf(
                    R.id.rate_gbp_buy,
                    R.id.rate_gbp_sell,
                    R.id.rate_chf_buy,
                    R.id.rate_chf_sell,
                    R.id.rate_cad_buy,
                    R.id.rate_cad_sell,
                    R.id.rate_ils_buy,
                    R.id.rate_ils_sell,
                )
            )
        }
        rateIds.forEach { rateId ->
            views.setTextViewText(rateId, "--")
        }
    }

    /**
     * A currency absent from payload.rates yields a null rate, so both of its cells show "--"; for
     * example, a payload without "ILS" leaves the ILS buy and sell cells as "--" while the other
     * rows show numbers.
     */
    private fun setRate(views: RemoteViews, code: String, buyId: Int, sellId: Int, payload: RatesPayload) {
        val rate = payload.rates[code]
        views.setTextViewText(buyId, rate?.buy ?: "--")
        views.setTextViewText(sellId, rate?.sell ?: "--")
    }
}
