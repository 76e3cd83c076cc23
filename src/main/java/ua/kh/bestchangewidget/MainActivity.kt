/*
 * Lets the user choose a widget type, a color preset or custom HSV color, and a background
 * opacity, while a live preview shows the result. onCreate loads the saved WidgetSettings first,
 * then wires every control, then draws the first preview. Each color or opacity change replaces
 * currentSettings with a copy and ends in persistAndRefresh, which saves, redraws the placed
 * widgets and rebuilds the preview. The type toggle is never saved: it only chooses the preview
 * layout and which provider a pin request targets.
 */
package ua.kh.bestchangewidget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import androidx.core.view.children

import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.slider.Slider

class MainActivity : AppCompatActivity() {
    private lateinit var previewHost: FrameLayout
    private lateinit var widgetTypeToggle: MaterialButtonToggleGroup
    private lateinit var presetGroup: ChipGroup
    private lateinit var alphaPresetGroup: ChipGroup
    private lateinit var alphaValue: TextView
    private lateinit var customColorButton: MaterialButton
    /**
     * Starts as FULL on every creation, to match the toggle's initial check in setupTypeToggle.
     */
    private var selectedWidgetType: WidgetType = WidgetType.FULL
    /**
     * Only ever replaced by copy() results, never mutated, and must be assigned in onCreate before
     * any setup method reads it.
     */
    private lateinit var currentSettings: WidgetSettings
    /**
     * Values are percentages compared with alphaPercent by chip tag, so a stored value such as 90
     * checks no chip.
     */
    private val alphaPresets = listOf(
        AlphaPreset(R.string.alpha_preset_solid, 100),
        AlphaPreset(R.string.alpha_preset_balanced, 85),
        AlphaPreset(R.string.alpha_preset_soft, 70),
        AlphaPreset(R.string.alpha_preset_glass, 55),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded before the setup calls because chip selection and the preview read it; reading
        // the lateinit earlier would throw.
        currentSettings = WidgetSettingsStore.load(this)
        setContentView(R.layout.activity_main)

        previewHost = findViewById(R.id.preview_host)
        widgetTypeToggle = findViewById(R.id.widget_type_toggle)
        presetGroup = findViewById(R.id.preset_group)
        alphaPresetGroup = findViewById(R.id.alpha_preset_group)
        alphaValue = findViewById(R.id.alpha_value)
        customColorButton = findViewById(R.id.custom_color_button)

        setupTypeToggle()
        setupPresetChips()
        setupAlphaPresetChips()
        setupAddButton()
        setupCustomColor()
        // Needed because the initial toggle check happens before its listener exists, so nothing
        // else draws the first preview.
        renderPreview()
    }

    private fun setupTypeToggle() {
        // Checked before the listener is added, so this does not trigger a render.
        widgetTypeToggle.check(R.id.select_full)
        widgetTypeToggle.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (!isChecked) return@addOnButtonCheckedListener
            // Any checked id other than select_compact maps to FULL.
            selectedWidgetType = if (checkedId == R.id.select_compact) {
                WidgetType.COMPACT
            } else {
                WidgetType.FULL
            }
            renderPreview()
        }
    }

    private fun setupPresetChips() {
        WidgetSettingsStore.presets.forEach { preset ->
            val chip = Chip(this).apply {
                id = View.generateViewId()
                text = preset.name
                isCheckable = true
                chipStrokeWidth = 0f
                chipBackgroundColor = getColorStateList(android.R.color.transparent)
                setTextColor(0xFF112033.toInt())
                // Converts 40dp to pixels, for example 80px at density 2.0.
                chipMinHeight = context.resources.displayMetrics.density * 40f
                background = GradientDrawable().apply {
                    cornerRadius = context.resources.displayMetrics.density * 18f
                    val dotColor = if (preset.isAuto) 0xFFE7EEF7.toInt() else preset.color
                    // Tint is the preset color at alpha 52 of 255, about 20%; the auto preset has
                    // no color of its own, so it uses a fixed neutral color.
                    setColor(ColorUtils.setAlphaComponent(dotColor, 52))
                    // Stroke width truncates density to an int, so density 2.75 gives a 2px
                    // stroke, at alpha 110 of 255.
                    setStroke(
                        context.resources.displayMetrics.density.toInt(),
                        ColorUtils.setAlphaComponent(dotColor, 110),
                    )
                }
                tag = preset
                setOnClickListener {
                    // baseColor takes preset.color even for the auto preset, so a previous custom
                    // color is overwritten.
                    currentSettings = currentSettings.copy(
                        useAutoColor = preset.isAuto,
                        baseColor = preset.color,
                    )
                    persistAndRefresh()
                }
            }
            presetGroup.addView(chip)
            // The auto chip is checked whenever auto color is on; a color chip is checked only
            // when auto is off and its color equals baseColor exactly, so a custom color checks no
            // chip.
            val selected = if (preset.isAuto) {
                currentSettings.useAutoColor
            } else {
                !currentSettings.useAutoColor && preset.color == currentSettings.baseColor
            }
            if (selected) {
                // Setting isChecked does not run the click listener, so building the chips saves
                // nothing.
                chip.isChecked = true
            }
        }
    }

    private fun setupAlphaPresetChips() {
        alphaPresets.forEach { preset ->
            val chip = Chip(this).apply {
                id = View.generateViewId()
                text = getString(preset.labelRes)
                isCheckable = true
                chipStrokeWidth = 0f
                chipBackgroundColor = getColorStateList(android.R.color.transparent)
                setTextColor(0xFF112033.toInt())
                chipMinHeight = context.resources.displayMetrics.density * 40f
                background = GradientDrawable().apply {
                    cornerRadius = context.resources.displayMetrics.density * 18f
                    setColor(0xFFE7EEF7.toInt())
                }
                // The Int stored here is what syncAlphaPresetSelection compares against
                // alphaPercent.
                tag = preset.value
                setOnClickListener {
                    applyAlphaValue(preset.value)
                }
            }
            alphaPresetGroup.addView(chip)
        }
        // Runs after the loop because the sync searches the group's children.
        syncAlphaPresetSelection(currentSettings.alphaPercent)
        updateAlphaLabel(currentSettings.alphaPercent)
    }

    private fun setupAddButton() {
        findViewById<View>(R.id.add_widget_button).setOnClickListener {
            requestPinWidget(selectedWidgetType)
        }
    }

    private fun setupCustomColor() {
        customColorButton.setOnClickListener {
            showColorPickerDialog()
        }
    }

    private fun requestPinWidget(widgetType: WidgetType) {
        val manager = getSystemService(AppWidgetManager::class.java)
        val provider = ComponentName(
            this,
            if (widgetType == WidgetType.FULL) {
                RatesWidgetProvider::class.java
            } else {
                CompactRatesWidgetProvider::class.java
            },
        )
        // The pin request passes no extras or callback, so the app is not told whether the user
        // accepted; without launcher support only a hint toast appears.
        if (manager.isRequestPinAppWidgetSupported) {
            manager.requestPinAppWidget(provider, null, null)
        } else {
            Toast.makeText(
                this,
                getString(R.string.add_widget_to_launcher),
                Toast.LENGTH_LONG,
            ).show()
        }
    }

    private fun showColorPickerDialog() {
        // Inflated without a parent because the dialog supplies the container.
        val content = LayoutInflater.from(this).inflate(R.layout.dialog_color_picker, null)
        val preview = content.findViewById<View>(R.id.color_preview)
        val hueSlider = content.findViewById<Slider>(R.id.hue_slider)
        val saturationSlider = content.findViewById<Slider>(R.id.saturation_slider)
        val valueSlider = content.findViewById<Slider>(R.id.value_slider)
        val hsv = FloatArray(3)
        // colorToHSV gives hue 0–360 and saturation and value 0–1; the latter two are scaled to
        // 0–100 for the sliders, so opaque red becomes 0, 100, 100. The layout's slider ranges and
        // steps must admit these values.
        Color.colorToHSV(currentSettings.baseColor, hsv)
        hueSlider.value = hsv[0]
        saturationSlider.value = hsv[1] * 100f
        valueSlider.value = hsv[2] * 100f

        // One lambda serves all three listeners and is called once to show the starting color.
        val updatePreview = {
            preview.setBackgroundColor(currentColor(hueSlider, saturationSlider, valueSlider))
        }
        hueSlider.addOnChangeListener { _, _, _ -> updatePreview() }
        saturationSlider.addOnChangeListener { _, _, _ -> updatePreview() }
        valueSlider.addOnChangeListener { _, _, _ -> updatePreview() }
        updatePreview()

        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.color_picker_title)
            .setView(content)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                presetGroup.clearCheck()
                // The preset check is cleared first since a custom color belongs to no preset;
                // alphaPercent is kept by copy().
                currentSettings = currentSettings.copy(
                    useAutoColor = false,
                    baseColor = currentColor(hueSlider, saturationSlider, valueSlider),
                )
                persistAndRefresh()
            }
            .show()
    }

    /**
     * Reverses the 0–100 scaling used when opening the dialog; HSVToColor returns a fully opaque
     * color, since opacity is kept separately in alphaPercent.
     */
    private fun currentColor(hueSlider: Slider, saturationSlider: Slider, valueSlider: Slider): Int {
        return Color.HSVToColor(
            floatArrayOf(
                hueSlider.value,
                saturationSlider.value / 100f,
                valueSlider.value / 100f,
            ),
        )
    }

    /**
     * Every color and opacity change ends here; the store is saved before widgets and preview are
     * redrawn.
     */
    private fun persistAndRefresh() {
        WidgetSettingsStore.save(this, currentSettings)
        RatesWidgets.redrawAll(this)
        renderPreview()
    }

    /**
     * Accepts any value, including one that matches no preset chip.
     */
    private fun applyAlphaValue(value: Int) {
        currentSettings = currentSettings.copy(alphaPercent = value)
        updateAlphaLabel(value)
        syncAlphaPresetSelection(value)
        persistAndRefresh()
    }

    private fun renderPreview() {
        // inflate attaches to previewHost, so the old layout is removed first; otherwise
        // findViewById would find duplicate ids from the previous preview.
        previewHost.removeAllViews()
        val previewLayout = if (selectedWidgetType == WidgetType.FULL) {
            R.layout.preview_widget_full
        } else {
            R.layout.preview_widget_compact
        }
        LayoutInflater.from(this).inflate(previewLayout, previewHost, true)

        val root = previewHost.findViewById<View>(R.id.preview_root)
        val title = previewHost.findViewById<TextView>(R.id.preview_title)
        val status = previewHost.findViewById<TextView>(R.id.preview_status)
        val header = previewHost.findViewById<View>(R.id.preview_header)
        val headerCurrency = previewHost.findViewById<TextView>(R.id.preview_header_currency)
        val headerBuy = previewHost.findViewById<TextView>(R.id.preview_header_buy)
        val headerSell = previewHost.findViewById<TextView>(R.id.preview_header_sell)

        val lightStyle = WidgetSettingsStore.isLightColor(this, currentSettings)
        val textColor = WidgetSettingsStore.contentTextColor(this, currentSettings)
        val secondaryTextColor = WidgetSettingsStore.secondaryTextColor(this, currentSettings)
        val rowBackgroundColor = WidgetSettingsStore.rowBackgroundColor(this, currentSettings)
        // Darker accent colors are used on light backgrounds and brighter ones on dark, following
        // isLightColor.
        val positiveColor = if (lightStyle) 0xFF1C7B5A.toInt() else 0xFF8DF7C2.toInt()
        val negativeColor = if (lightStyle) 0xFFAA5A20.toInt() else 0xFFFFC18A.toInt()

        root.background = GradientDrawable().apply {
            // Corner radius is 28dp converted to pixels.
            cornerRadius = resources.displayMetrics.density * 28f
            setColor(WidgetSettingsStore.resolvedBackgroundColor(this@MainActivity, currentSettings))
        }
        title.text = getString(selectedWidgetType.titleRes)
        title.setTextColor(textColor)
        // Uses a fixed sample timestamp rather than any real update time.
        status.text = getString(R.string.updated_fmt, "24.03.2026 12:00")
        status.setTextColor(secondaryTextColor)
        header.setBackgroundColor(WidgetSettingsStore.headerBackgroundColor(this, currentSettings))
        headerCurrency.setTextColor(secondaryTextColor)
        headerBuy.setTextColor(secondaryTextColor)
        headerSell.setTextColor(secondaryTextColor)
        applyPreviewRow(R.id.preview_row_usd, R.id.preview_label_usd, R.id.preview_buy_usd, R.id.preview_sell_usd, rowBackgroundColor, textColor, positiveColor, negativeColor)
        applyPreviewRow(R.id.preview_row_eur, R.id.preview_label_eur, R.id.preview_buy_eur, R.id.preview_sell_eur, rowBackgroundColor, textColor, positiveColor, negativeColor)
        applyPreviewRow(R.id.preview_row_pln, R.id.preview_label_pln, R.id.preview_buy_pln, R.id.preview_sell_pln, rowBackgroundColor, textColor, positiveColor, negativeColor)
        // The compact preview shows only the first three rows, so the other four are styled only
        // for FULL.
        if (selectedWidgetType == WidgetType.FULL) {
            applyPreviewRow(R.id.preview_row_gbp, R.id.preview_label_gbp, R.id.preview_buy_gbp, R.id.preview_sell_gbp, rowBackgroundColor, textColor, positiveColor, negativeColor)
            applyPreviewRow(R.id.preview_row_chf, R.id.preview_label_chf, R.id.preview_buy_chf, R.id.preview_sell_chf, rowBackgroundColor, textColor, positiveColor, negativeColor)
            applyPreviewRow(R.id.preview_row_cad, R.id.preview_label_cad, R.id.preview_buy_cad, R.id.preview_sell_cad, rowBackgroundColor, textColor, positiveColor, negativeColor)
            applyPreviewRow(R.id.preview_row_ils, R.id.preview_label_ils, R.id.preview_buy_ils, R.id.preview_sell_ils, rowBackgroundColor, textColor, positiveColor, negativeColor)
        }
    }

    private fun applyPreviewRow(
        rowId: Int,
        labelId: Int,
        buyId: Int,
        sellId: Int,
        rowBackgroundColor: Int,
        textColor: Int,
        positiveColor: Int,
        negativeColor: Int,
    ) {
        // Nullable lookups make any id absent from the current layout a silent no-op.
        previewHost.findViewById<View?>(rowId)?.setBackgroundColor(rowBackgroundColor)
        previewHost.findViewById<TextView?>(labelId)?.setTextColor(textColor)
        previewHost.findViewById<TextView?>(buyId)?.apply {
            // Placeholder numbers; buy values take the positive color and sell values the negative
            // one.
            text = "00.00"
            setTextColor(positiveColor)
        }
        previewHost.findViewById<TextView?>(sellId)?.apply {
            text = "00.00"
            setTextColor(negativeColor)
        }
    }

    private fun updateAlphaLabel(alphaPercent: Int) {
        // For example 85 shows as "85%".
        alphaValue.text = "$alphaPercent%"
    }

    private fun syncAlphaPresetSelection(alphaPercent: Int) {
        // Compares each chip's boxed Int tag with alphaPercent by equality.
        val selectedChip = alphaPresetGroup.children
            .firstOrNull { it.tag == alphaPercent }
        if (selectedChip != null) {
            alphaPresetGroup.check(selectedChip.id)
        } else {
            // Clears the selection when no preset matches, so no stale chip stays checked.
            alphaPresetGroup.clearCheck()
        }
    }

    /**
     * labelRes is the chip's string resource and value is the opacity percentage it applies.
     */
    private data class AlphaPreset(
        val labelRes: Int,
        val value: Int,
    )
}
