/*
 * Checks two store rules under Robolectric: a cached payload that cannot be parsed loads as null,
 * and alpha is clamped on save and rounded when turned into a colour.
 */
package ua.kh.bestchangewidget

import android.content.Context
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StoresTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun cacheThatCannotBeReadCountsAsNone() {
        // Writes cut-off JSON straight into the cache's preferences so RatesCacheStore.load meets
        // a parse error; it must return null, not throw.
        context.getSharedPreferences("rates_cache", Context.MODE_PRIVATE).edit().putString("payload_json", "{\"rates\":").commit()

        assertNull(RatesCacheStore.load(context))
    }

    @Test
    fun alphaIsClampedWhenSavedAndRoundedWhenResolved() {
        WidgetSettingsStore.save(context, WidgetSettings(useAutoColor = false, baseColor = Color.BLACK, alphaPercent = 130))

        assertEquals(100, WidgetSettingsStore.load(context).alphaPercent)
        val balanced = WidgetSettings(useAutoColor = false, baseColor = Color.BLACK, alphaPercent = 85)
        // 85% of 255 is 216.75; rounding gives 217 where truncating would give 216.
        assertEquals(217, Color.alpha(WidgetSettingsStore.resolvedBackgroundColor(context, balanced)))
    }
}
