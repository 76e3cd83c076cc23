/*
 * A stand-in for the rates service (https://rates-service.example/api/), which can't be had here.
 * It answers GET /api/ on a loopback port with the JSON that RatesApi reads, built anew on each
 * request from a rates file that its user gives: one currency a line, "CODE BUY SELL".
 */
package ua.kh.bestchangewidget.stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.json.JSONObject

class RatesServiceStub(private val ratesFile: File) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The address to give RatesApi through the rates.api.url system property. */
    val url: String get() = "http://${server.address.hostString}:${server.address.port}/api/"

    init {
        server.createContext("/api/") { exchange ->
            val body = ratesJson().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun ratesJson(): String {
        val rates = JSONObject()
        ratesFile.readLines().filter { it.isNotBlank() }.forEach { line ->
            val (code, buy, sell) = line.trim().split(Regex("\\s+"))
            rates.put(code, JSONObject().put("buy", buy).put("sell", sell))
        }
        val zone = ZoneId.systemDefault()
        return JSONObject()
            .put("generated_at", Instant.now().atZone(zone).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))
            .put("updated_at", JSONObject().put("date", Instant.ofEpochMilli(ratesFile.lastModified()).atZone(zone).toLocalDate().toString()))
            .put("rates", rates)
            .toString()
    }
}
