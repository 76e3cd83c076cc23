/*
 * One currency's buy and sell rates, kept as the service's strings.
 */
package ua.kh.bestchangewidget

data class CurrencyRate(
  val buy: String,
  val sell: String
)
