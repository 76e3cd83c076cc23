/*
 * Persists widget appearance settings in private shared preferences and derives the colors the
 * widget views draw with. load and save move a WidgetSettings in and out of storage. The color
 * functions all start from resolveBaseColor, which follows the system night mode when auto color
 * is on, and they pick light- or dark-background variants from its luminance.
 */
package ua.kh.bestchangewidget

import android.content.Context
import android.content.res.Configuration
import androidx.core.content.edit
import androidx.core.graphics.ColorUtils
import kotlin.math.roundToInt

object WidgetSettingsStore {
    private const val PREFS_NAME = "widget_settings"
    private const val KEY_USE_AUTO_COLOR = "use_auto_color"
    private const val KEY_BASE_COLOR = "base_color"
    private const val KEY_ALPHA_PERCENT = "alpha_percent"

    /**
     * The pair that auto mode switches between by system night mode; the dark one also serves as
     * the auto preset's swatch.
     */
    private const val AUTO_LIGHT_COLOR = 0xFFF2F6FB.toInt()
    private const val AUTO_DARK_COLOR = 0xFF0F172A.toInt()
    /**
     * Equals one of the fixed presets; used until a color is saved.
     */
    private const val DEFAULT_BASE_COLOR = 0xFF173B65.toInt()
    private const val DEFAULT_ALPHA_PERCENT = 85

    /**
     * Only the first entry is auto; its color is just a swatch, resolved later.
     */
    val presets = listOf(
        ColorPreset(name = "Авто", color = AUTO_DARK_COLOR, isAuto = true),
        ColorPreset(name = "Графіт", color = 0xFF1B2432.toInt()),
        ColorPreset(name = "Синій", color = 0xFF173B65.toInt()),
        ColorPreset(name = "Нічний", color = 0xFF0F172A.toInt()),
        ColorPreset(name = "Світлий", color = 0xFFF2F6FB.toInt()),
        ColorPreset(name = "Зелений", color = 0xFF234B43.toInt())
    )

    fun load(context: Context): WidgetSettings {
        val prefs = prefs(context)
        // Missing keys mean auto color on, the default base color and 85 percent.
        return WidgetSettings(
            useAutoColor = prefs.getBoolean(KEY_USE_AUTO_COLOR, true),
            baseColor = prefs.getInt(KEY_BASE_COLOR, DEFAULT_BASE_COLOR),
            alphaPercent = prefs.getInt(KEY_ALPHA_PERCENT, DEFAULT_ALPHA_PERCENT)
        )
    }

    fun save(context: Context, settings: WidgetSettings) {
        // commit = false makes edit use apply, so saving does not block.
        prefs(context).edit(commit = false) {
            putBoolean(KEY_USE_AUTO_COLOR, settings.useAutoColor)
            putInt(KEY_BASE_COLOR, settings.baseColor)
            putInt(KEY_ALPHA_PERCENT, settings.alphaPercent.coerceIn(0, 100))
        }
    }

    fun resolvedBackgroundColor(context: Context, settings: WidgetSettings): Int {
        // 85 percent gives 85 * 255 / 100 = 216.75, rounded to 217; 0 and 100 give 0 and 255.
        val alpha = ((settings.alphaPercent.coerceIn(0, 100) * 255f) / 100f).roundToInt()
        val base = resolveBaseColor(context, settings)
        return ColorUtils.setAlphaComponent(base, alpha)
    }

    fun isLightColor(context: Context, settings: WidgetSettings): Boolean {
        // Tests the base color without its alpha, so opacity never changes the result; luminance
        // runs 0..1 and must exceed 0.6.
        return ColorUtils.calculateLuminance(resolveBaseColor(context, settings)) > 0.6
    }

    fun contentTextColor(context: Context, settings: WidgetSettings): Int {
        return if (isLightColor(context, settings)) 0xFF102033.toInt() else 0xFFFFFFFF.toInt()
    }

    fun secondaryTextColor(context: Context, settings: WidgetSettings): Int {
        return if (isLightColor(context, settings)) 0xCC29405A.toInt() else 0xCCEDF5FF.toInt()
    }

    fun headerBackgroundColor(context: Context, settings: WidgetSettings): Int {
        return if (isLightColor(context, settings)) {
            ColorUtils.setAlphaComponent(0xFF173B65.toInt(), 44)
        } else {
            ColorUtils.setAlphaComponent(0xFFFFFFFF.toInt(), 34)
        }
    }

    fun rowBackgroundColor(context: Context, settings: WidgetSettings): Int {
        return if (isLightColor(context, settings)) {
            ColorUtils.setAlphaComponent(0xFF173B65.toInt(), 28)
        } else {
            ColorUtils.setAlphaComponent(0xFFFFFFFF.toInt(), 24)
        }
    }

    fun resolveBaseColor(context: Context, settings: WidgetSettings): Int {
        return if (settings.useAutoColor) {
            if (isSystemInDarkTheme(context)) AUTO_DARK_COLOR else AUTO_LIGHT_COLOR
        } else {
            settings.baseColor
        }
    }

    private fun isSystemInDarkTheme(context: Context): Boolean {
        // Infix and binds tighter than ==, so the night bits are masked before comparing.
        return context.resources.configuration.uiMode and
            Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
