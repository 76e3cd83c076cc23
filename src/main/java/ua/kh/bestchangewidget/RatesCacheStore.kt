/*
 * Keeps the latest RatesPayload as one JSON string in private SharedPreferences; save replaces it,
 * and load rebuilds it or returns null when nothing usable is stored.
 */
package ua.kh.bestchangewidget

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

object RatesCacheStore {
  private const val PREFS_NAME = "rates_cache"
  private const val KEY_PAYLOAD_JSON = "payload_json"

  fun save(context: Context, payload: RatesPayload) {
    val rates = JSONObject()
    payload.rates.forEach { (code, rate) ->
      rates.put(code, JSONObject().put("buy", rate.buy).put("sell", rate.sell))
    }

    val json = JSONObject()
      .put("generatedAt", payload.generatedAt)
      .put("updatedDate", payload.updatedDate)
      .put("rates", rates)

    // apply() writes to disk in the background, but a load in the same process right after already
    // sees the new value.
    prefs(context).edit().putString(KEY_PAYLOAD_JSON, json.toString()).apply()
  }

  fun load(context: Context): RatesPayload? {
    val raw = prefs(context).getString(KEY_PAYLOAD_JSON, null) ?: return null
    // Corrupt JSON or a missing "rates" object makes load return null rather than throw.
    return runCatching {
      val json = JSONObject(raw)
      val ratesJson = json.getJSONObject("rates")
      val rates = mutableMapOf<String, CurrencyRate>()
      // Every stored code is restored, not only the API's fixed list; missing fields fall back to
      // "--".
      for (key in ratesJson.keys()) {
        val r = ratesJson.getJSONObject(key)
        rates[key] = CurrencyRate(r.optString("buy", "--"), r.optString("sell", "--"))
      }
      RatesPayload(
        generatedAt = json.optString("generatedAt", ""),
        updatedDate = json.optString("updatedDate", ""),
        rates = rates,
      )
    }.getOrNull()
  }

  private fun prefs(context: Context): SharedPreferences =
    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
