/*
 * The timestamps and per-code rates from one fetch or cache read.
 */
package ua.kh.bestchangewidget

data class RatesPayload(
  val generatedAt: String,
  val updatedDate: String,
  val rates: Map<String, CurrencyRate>
)
