/*
 * Downloads the current exchange rates over HTTP on the IO dispatcher and parses the JSON reply
 * into a RatesPayload.
 */
package ua.kh.bestchangewidget

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object RatesApi {
  /** The service's address; the system property rates.api.url points the app at another one. */
  private const val API_URL = "https://rates-service.example/api/"

  /**
   * Any network error, HTTP error status, non-JSON body or missing "rates" object throws out of
   * this call; there is no partial result.
   */
  suspend fun fetchRates(): RatesPayload = withContext(Dispatchers.IO) {
    val connection = (URL(System.getProperty("rates.api.url", API_URL)).openConnection() as HttpURLConnection).apply {
      requestMethod = "GET"
      connectTimeout = 12000
      readTimeout = 12000
      setRequestProperty("Accept", "application/json")
    }

    try {
      val body = connection.inputStream.bufferedReader().use { it.readText() }
      val root = JSONObject(body)
      val ratesObj = root.getJSONObject("rates")
      // Only these codes are kept, in this order, because mutableMapOf keeps insertion order; a
      // reply listing EUR before USD still yields USD first.
      val order = listOf("USD", "EUR", "PLN", "GBP", "CHF", "CAD", "ILS")

      val parsed = mutableMapOf<String, CurrencyRate>()
      for (code in order) {
        // Absent codes are skipped, so the map may be empty.
        if (!ratesObj.has(code)) continue
        val item = ratesObj.getJSONObject(code)
        parsed[code] = CurrencyRate(
          buy = item.optString("buy", "--"),
          sell = item.optString("sell", "--"),
        )
      }

      RatesPayload(
        generatedAt = root.optString("generated_at", ""),
        updatedDate = root.optJSONObject("updated_at")?.optString("date", "") ?: "",
        rates = parsed,
      )
    } finally {
      connection.disconnect()
    }
  }
}
