/*
 * Drives MainActivity under Robolectric and checks, after each control is used, what
 * WidgetSettingsStore holds, what the on-screen preview shows and, where widgets are placed
 * through the shadow AppWidgetManager, what those widgets show. Tests that need a starting state
 * save settings before open(), since the activity reads them as it is created. Host.start before
 * each test gives an online network and a fresh WorkManager for the updates that placing a widget
 * queues.
 */
package ua.kh.bestchangewidget

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import java.io.File
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.slider.Slider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ua.kh.bestchangewidget.stubs.Host
import ua.kh.bestchangewidget.stubs.RatesServiceStub

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var context: Application

    @Before
    fun start() {
        context = RuntimeEnvironment.getApplication()
        // Must run before any widget is placed, because placing one queues WorkManager work that
        // needs the instance made here.
        Host.start(context)
    }

    private fun open() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * single() fails the test when no chip, or more than one chip in the group, carries the text.
     */
    private fun MainActivity.chip(groupId: Int, text: String) =
        findViewById<ChipGroup>(groupId).children.map { it as Chip }.single { it.text == text }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The !! fails the test when the preview's GradientDrawable has no colour set; defaultColor
     * keeps the alpha channel, so transparency is compared too.
     */
    private fun MainActivity.previewBackground() =
        (findViewById<View>(R.id.preview_root).background as GradientDrawable).color!!.defaultColor

    @Test
    fun openingShowsTheStoredSettingsAndTheFullPreview() {
        // Chips are chosen from the stored values: this base colour matches the "Графіт" preset
        // and 70% matches the soft transparency preset.
        val settings = WidgetSettings(useAutoColor = false, baseColor = 0xFF1B2432.toInt(), alphaPercent = 70)
        WidgetSettingsStore.save(context, settings)

        val activity = open()

        assertEquals(R.id.select_full, activity.findViewById<MaterialButtonToggleGroup>(R.id.widget_type_toggle).checkedButtonId)
        assertTrue(activity.chip(R.id.preset_group, "Графіт").isChecked)
        assertFalse(activity.chip(R.id.preset_group, "Авто").isChecked)
        assertTrue(activity.chip(R.id.alpha_preset_group, context.getString(R.string.alpha_preset_soft)).isChecked)
        assertEquals("70%", activity.text(R.id.alpha_value))
        assertEquals(context.getString(R.string.widget_full_title), activity.text(R.id.preview_title))
        // The preview uses a fixed sample time and "00.00" placeholders, not live or cached rates.
        assertEquals(context.getString(R.string.updated_fmt, "24.03.2026 12:00"), activity.text(R.id.preview_status))
        assertEquals("00.00", activity.text(R.id.preview_sell_ils))
        // Preview and widgets share resolvedBackgroundColor; this dark base gives white title
        // text.
        assertEquals(WidgetSettingsStore.resolvedBackgroundColor(context, settings), activity.previewBackground())
        assertEquals(0xFFFFFFFF.toInt(), activity.findViewById<TextView>(R.id.preview_title).currentTextColor)
    }

    @Test
    fun typeToggleSwitchesThePreviewBetweenCompactAndFull() {
        val activity = open()

        activity.findViewById<View>(R.id.select_compact).performClick()
        assertEquals(context.getString(R.string.widget_compact_title), activity.text(R.id.preview_title))
        assertEquals("00.00", activity.text(R.id.preview_buy_pln))
        // The compact preview has no GBP row at all, so findViewById returns null.
        assertNull(activity.findViewById<View>(R.id.preview_row_gbp))

        activity.findViewById<View>(R.id.select_full).performClick()
        assertEquals("00.00", activity.text(R.id.preview_buy_ils))
    }

    @Test
    fun colourPresetIsSavedAndRedrawsPlacedWidgetsAndThePreview() {
        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        // The update that placing a widget queues finds the service down, so nothing is cached.
        RatesServiceStub(File.createTempFile("rates", ".txt")).run { System.setProperty("rates.api.url", url); stop() }
        val widget = widgets.createWidget(RatesWidgetProvider::class.java, R.layout.widget_rates_full)
        // runQueuedUpdate returns once the failed run is queued for retry, so the widget shows
        // loading before the activity opens.
        Host.runQueuedUpdate(context)
        val activity = open()

        activity.chip(R.id.preset_group, "Синій").performClick()
        val blue = WidgetSettings(useAutoColor = false, baseColor = 0xFF173B65.toInt(), alphaPercent = 85)
        assertEquals(blue, WidgetSettingsStore.load(context))
        val background = WidgetSettingsStore.resolvedBackgroundColor(context, blue)
        assertEquals(background, activity.previewBackground())
        // The preset click redraws the placed widget at once; its root's ColorDrawable holds the
        // same resolved colour as the preview.
        assertEquals(background, (widgets.getViewFor(widget).background as ColorDrawable).color)
        // With nothing cached the widget shows loading; with a cache it redraws the rates.
        assertEquals(context.getString(R.string.loading), widgets.getViewFor(widget).findViewById<TextView>(R.id.widget_status).text)
        RatesCacheStore.save(context, RatesPayload("", "", mapOf("USD" to CurrencyRate("41.10", "41.60"))))
        activity.chip(R.id.preset_group, "Світлий").performClick()
        // Once a cache exists, the next redraw fills the rate cells from it without a request.
        assertEquals("41.10", widgets.getViewFor(widget).findViewById<TextView>(R.id.rate_usd_buy).text)
        assertEquals(0xFF102033.toInt(), activity.findViewById<TextView>(R.id.preview_title).currentTextColor)

        // Auto follows the system's night mode.
        activity.chip(R.id.preset_group, "Авто").performClick()
        assertTrue(WidgetSettingsStore.load(context).useAutoColor)
        val day = activity.previewBackground()
        RuntimeEnvironment.setQualifiers("+night")
        // A new activity is opened under the night qualifier; auto colour is still stored, so its
        // chip stays checked, and the background must differ from the day one, with white title
        // text.
        val night = open()
        assertTrue(night.chip(R.id.preset_group, "Авто").isChecked)
        assertNotEquals(day, night.previewBackground())
        assertEquals(0xFFFFFFFF.toInt(), night.findViewById<TextView>(R.id.preview_title).currentTextColor)
    }

    @Test
    fun transparencyPresetIsSavedAndShown() {
        val activity = open()
        val glass = activity.chip(R.id.alpha_preset_group, context.getString(R.string.alpha_preset_glass))

        glass.performClick()

        assertEquals(55, WidgetSettingsStore.load(context).alphaPercent)
        assertEquals("55%", activity.text(R.id.alpha_value))
        assertTrue(glass.isChecked)
        assertFalse(activity.chip(R.id.alpha_preset_group, context.getString(R.string.alpha_preset_balanced)).isChecked)
        // 0.55 × 255 = 140.25, which rounds to the preview background's alpha of 140.
        assertEquals(140, Color.alpha(activity.previewBackground()))
    }

    @Test
    fun customColourStartsFromTheCurrentColourAndIsSavedOnlyOnOk() {
        val blue = WidgetSettings(useAutoColor = false, baseColor = 0xFF173B65.toInt(), alphaPercent = 85)
        WidgetSettingsStore.save(context, blue)
        val activity = open()

        // Each pick opens a fresh dialog, moves only the hue slider and presses one button; idling
        // the main looper lets the queued button handling run before the assertions.
        fun pick(hue: Float, button: Int) {
            activity.findViewById<View>(R.id.custom_color_button).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<Slider>(R.id.hue_slider)!!.value = hue
            dialog.getButton(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        activity.findViewById<View>(R.id.custom_color_button).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val start = listOf(R.id.hue_slider, R.id.saturation_slider, R.id.value_slider).map { dialog.findViewById<Slider>(it)!!.value }
        // The dialog starts from the stored colour in HSV: 0xFF173B65 has r=23, g=59, b=101, so
        // value is 101/255 = 39.6%, saturation (101−23)/101 = 77.2% and hue 60 × (4 + (23−59)/78)
        // ≈ 212.3°.
        assertEquals(212.3f, start[0], 0.1f)
        assertEquals(77.2f, start[1], 0.1f)
        assertEquals(39.6f, start[2], 0.1f)
        dialog.dismiss()

        pick(120f, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(blue, WidgetSettingsStore.load(context))
        // Cancel after moving the hue saves nothing and keeps the preset chip checked.
        assertTrue(activity.chip(R.id.preset_group, "Синій").isChecked)

        pick(0f, DialogInterface.BUTTON_POSITIVE)
        // OK saves hue 0 with the starting saturation and value, whose slider percents are divided
        // by 100 for HSVToColor.
        assertEquals(Color.HSVToColor(floatArrayOf(0f, start[1] / 100f, start[2] / 100f)), WidgetSettingsStore.load(context).baseColor)
        assertFalse(WidgetSettingsStore.load(context).useAutoColor)
        // A custom colour matches no preset, so no colour chip is checked.
        assertEquals(View.NO_ID, activity.findViewById<ChipGroup>(R.id.preset_group).checkedChipId)
    }

    @Test
    fun addWidgetPinsTheChosenTypeOrSaysHowToAddIt() {
        val manager = AppWidgetManager.getInstance(context)
        val activity = open()

        activity.findViewById<View>(R.id.add_widget_button).performClick()
        // Before pinning is marked supported, the button only shows a toast telling how to add the
        // widget.
        assertEquals(context.getString(R.string.add_widget_to_launcher), ShadowToast.getTextOfLatestToast())

        shadowOf(manager).setRequestPinAppWidgetSupported(true)
        activity.findViewById<View>(R.id.select_compact).performClick()
        activity.findViewById<View>(R.id.add_widget_button).performClick()
        // With compact selected, the pin request places exactly one compact widget and no full
        // one.
        assertEquals(1, manager.getAppWidgetIds(ComponentName(context, CompactRatesWidgetProvider::class.java)).size)
        assertEquals(0, manager.getAppWidgetIds(ComponentName(context, RatesWidgetProvider::class.java)).size)
    }
}
