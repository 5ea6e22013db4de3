/*
 * A stand-in for the app's backend, which is not available here. A small HTTP server on the
 * loopback address that answers the calls of com.torrorix.investtechapp.api.ApiService from
 * backend-data.json (beside this file, on the class path) and from the request: search filters
 * by text and market, login and the web subscription check look the user up, the newsletter
 * calls record and remove addresses. Chart images are one placeholder PNG. Start it with
 * BackendStandIn.start(), which returns its base URL, or with its main; stop it with stop().
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

object BackendStandIn {

    private class Reply(val code: Int, val type: String, val body: ByteArray)

    private var server: HttpServer? = null
    private var base = ""
    private lateinit var data: JsonObject
    private lateinit var png: ByteArray

    /** Newsletter addresses with their market. */
    private val newsletter = ConcurrentHashMap<String, String>()

    @JvmStatic
    fun main(args: Array<String>) {
        println("Backend stand-in listening at " + start(args.firstOrNull()?.toInt() ?: 0))
    }

    /** Starts the server on a free port (or [port]) and returns its base URL. */
    @Synchronized
    fun start(port: Int = 0): String {
        if (server != null) return base
        data = javaClass.getResourceAsStream("backend-data.json")!!.reader()
            .use { JsonParser.parseReader(it).asJsonObject }
        png = javaClass.getResourceAsStream("chart-placeholder.png")!!.use { it.readBytes() }
        val address = InetAddress.getLoopbackAddress()
        server = HttpServer.create(InetSocketAddress(address, port), 0).apply {
            createContext("/") { exchange -> handle(exchange) }
            start()
        }
        base = "http://${address.hostAddress}:${server!!.address.port}/"
        return base
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val params = HashMap<String, String>()
        decode(exchange.requestURI.rawQuery, params)
        decode(String(exchange.requestBody.readBytes()), params)
        val reply = try {
            route(exchange.requestURI.path.removePrefix("/"), params)
        } catch (e: Exception) {
            Reply(500, "text/plain", e.toString().toByteArray())
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }

    private fun decode(form: String?, into: MutableMap<String, String>) {
        form?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            val (key, value) = (it.split('=', limit = 2) + "").take(2)
            into[URLDecoder.decode(key, "UTF-8")] = URLDecoder.decode(value, "UTF-8")
        }
    }

    private fun route(path: String, p: Map<String, String>): Reply {
        val market = p["market"]?.takeIf { it.isNotEmpty() } ?: str(data, "defaultMarket")
        val date = str(data, "analysesDate")
        return when (path) {
            "home.php" -> json(home(market, p["lang"] ?: "en"))
            "market_commentary.php" -> json(obj("analysesDate" to date, "marketCommentary" to commentaries(market)))
            "todays_signals.php" -> json(obj("analysesDate" to date, "signalList" to obj("signal" to signals(market))))
            "indices_analysis.php" -> json(obj("analysesDate" to date, "analyses" to array(indices(market).map { indexAnalysis(it) })))
            "indices_evaluation.php" -> json(obj("analysesDate" to date, "title" to data["evaluationTitles"],
                "content" to array(indices(market).map { indexEvaluation(it) })))
            "top20.php" -> json(obj("analysesDate" to date, "company" to array(top20(market).map { company(it) })))
            "webtv.php" -> json(obj("video" to videos(p["lang"] ?: "en")))
            "company.php" -> find(p["CompanyID"])?.let { json(obj("header" to company(it))) } ?: notFound(path)
            "search.php" -> json(search(p["text"] ?: "", p["market"] ?: ""))
            "markets.php" -> json(obj("markets" to data["markets"], "countries" to data["countries"]))
            "newsletter_subscribe.php" -> {
                val email = p["email"] ?: ""
                if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) Reply(400, "text/plain", "Invalid e-mail".toByteArray())
                else { newsletter[email] = market; json(JsonObject()) }
            }
            "newsletter_unsubscribe.php" ->
                if (newsletter.remove(p["email"] ?: "") != null) json(JsonObject()) else notFound("e-mail")
            "login.php" -> json(obj("webSubscriber" to if (webUser(p, "webSubscriber")) "1" else "0"))
            "websubs_check.php" -> json(obj("access" to if (webUser(p, "webAccess")) "1" else "0"))
            "img.php" -> Reply(200, "image/png", png)
            "trading.php" -> page("Simulated trading", "Prices in ${marketName(market)}:", companies(market)
                .joinToString("") { "<li>${str(it, "name")} (${str(it, "ticker")}): ${str(it, "close")}</li>" })
            "video.php" -> videos("").firstOrNull { str(it.asJsonObject, "videoId") == p["id"] }
                ?.let { page(str(it.asJsonObject, "title"), "Web TV video", "") } ?: notFound(path)
            else -> notFound(path)
        }
    }

    // --- building the answers ---

    private fun home(market: String, lang: String): JsonObject {
        val titles = data["homeTitles"].asJsonObject
        val sections = listOf(
            0 to obj("stockBarometer" to barometer(market)),
            1 to obj("marketCommentary" to array(commentaries(market).map {
                val analyze = it.asJsonObject["analyze"].asJsonObject
                obj("title" to analyze["title"], "text" to analyze["ingress"].asJsonObject["text"], "date" to analyze["date"])
            })),
            2 to obj("signals" to signals(market)),
            3 to obj("analyses" to indices(market).first().let { indexAnalysis(it) }),
            4 to obj("title" to data["evaluationTitles"], "evaluation" to array(indices(market).map { indexEvaluation(it) })),
            5 to obj("case" to array(top20(market).take(1).map { candidate(it, market, lang) })),
            6 to obj("company" to array(top20(market).map { company(it) })),
            8 to obj("video" to videos(lang).firstOrNull())
        )
        return obj(
            "analysesDate" to data["analysesDate"],
            "teaser" to array(sections.map { (id, content) ->
                obj("id" to id, "title" to titles[id.toString()], "content" to content, "description" to "",
                    "buyButtonText" to "", "readMoreText" to "", "discountButtonText" to "")
            }),
            "whats_new" to data["whatsNew"]
        )
    }

    private fun company(c: JsonObject) = obj(
        "Name" to c["name"], "Id" to c["id"], "PriceDate" to data["analysesDate"], "ticker" to c["ticker"],
        "closeText" to "Close", "closePrice" to c["close"], "changeVal" to c["change"], "changePct" to c["changePct"],
        "evaluationCode" to c["evaluation"], "evaluationText" to evaluationText(c), "commentText" to c["comment"],
        "autoComment" to "${str(c, "name")} closed at ${str(c, "close")} (${str(c, "changePct")}%).",
        "countryCode" to country(str(c, "market"))?.get("countryCode"), "marketName" to marketName(str(c, "market"))
    )

    private fun candidate(c: JsonObject, market: String, lang: String) = obj(
        "type" to "case", "market" to market, "date" to data["analysesDate"], "language" to lang,
        "formattedDate" to data["analysesDate"], "staticText" to "Today's candidate", "ticker" to c["ticker"],
        "assetName" to c["name"], "close" to c["close"], "techScore" to c["techScore"],
        "evaluationCode" to c["evaluation"], "evaluationText" to evaluationText(c), "text" to c["comment"],
        "companyId" to c["id"], "changePct" to c["changePct"], "changeVal" to c["change"]
    )

    private fun indexAnalysis(c: JsonObject) = obj(
        "marketCode" to c["market"], "ticker" to c["ticker"], "companyId" to c["id"], "companyName" to c["name"],
        "close" to c["close"], "changeValue" to c["change"], "changePct" to c["changePct"],
        "evaluationHeader" to arrowUrl(str(c, "evaluation")), "term" to c["term"],
        "imagePath" to "${base}img.php?type=top20,4&CompanyID=${str(c, "id")}", "evaluation" to evaluationText(c),
        "evaluationCode" to c["evaluation"], "commentary" to c["comment"]
    )

    private fun indexEvaluation(c: JsonObject) = obj(
        "companyId" to c["id"], "index" to c["name"], "ticker" to c["ticker"], "close" to c["close"],
        "change" to c["changePct"], "short" to c["short"], "medium" to c["medium"], "long" to c["long"]
    )

    private fun signals(market: String) = array(companies(market).filter { it.has("signal") }.map {
        obj("companyId" to it["id"], "companyName" to it["name"], "ticker" to it["ticker"],
            "evaluation" to arrowUrl(str(it, "evaluation")), "data" to it["signal"])
    })

    private fun commentaries(market: String) = array(all("commentaries").filter { str(it, "market") == market }.map {
        val stocks = companies(market)
        obj("analyze" to obj(
            "market" to market, "date" to data["analysesDate"], "title" to it["title"],
            "ingress" to stock(find(str(it, "companyId")), it["text"]),
            "stocks" to obj("stock" to array(it["stocks"].asJsonArray.map { s ->
                stock(find(str(s.asJsonObject, "companyId")), s.asJsonObject["text"])
            })),
            "marketInfo" to obj(
                "numUpDown" to "Up: ${stocks.count { str(it, "changePct").toDouble() > 0 }}, " +
                        "down: ${stocks.count { str(it, "changePct").toDouble() < 0 }}",
                "totalTurnOver" to it["turnover"])
        ))
    })

    private fun stock(c: JsonObject?, text: JsonElement?) =
        obj("ticker" to c?.get("ticker"), "companyId" to c?.get("id"), "companyName" to c?.get("name"), "text" to text)

    private fun barometer(market: String) = companies(market).map { str(it, "evaluation") }.let { codes ->
        obj("positive" to codes.count { it == "1" }, "neutral" to codes.count { it == "0" }, "negative" to codes.count { it == "-1" })
    }

    private fun search(text: String, market: String): JsonArray {
        val query = text.trim().lowercase()
        if (query.isEmpty()) return JsonArray()
        return array(all("companies").filter {
            (market.isEmpty() || str(it, "market") == market) &&
                    (str(it, "name").lowercase().contains(query) || str(it, "ticker").lowercase().contains(query))
        }.map {
            obj("ticker" to it["ticker"], "companyId" to it["id"], "countryCode" to country(str(it, "market"))?.get("countryCode"),
                "companyName" to it["name"], "currency" to market(str(it, "market"))?.get("currencyCode"),
                "lastClose" to it["close"], "changePct" to it["changePct"], "changeVal" to it["change"])
        })
    }

    private fun videos(lang: String): JsonArray {
        val all = all("videos")
        val inLanguage = all.filter { str(it, "lang") == lang }.ifEmpty { all.filter { str(it, "lang") == "en" } }
        return array((if (lang.isEmpty()) all else inLanguage).map {
            obj("videoId" to it["videoId"], "videoUrl" to "${base}video.php?id=${str(it, "videoId")}", "title" to it["title"])
        })
    }

    private fun webUser(p: Map<String, String>, flag: String): Boolean {
        val user = all("users").firstOrNull { str(it, "username") == p["username"] } ?: return false
        val md5 = MessageDigest.getInstance("MD5").digest(str(user, "password").toByteArray())
            .joinToString("") { "%02x".format(it) }
        return md5.equals(p["password"], ignoreCase = true) && user[flag].asBoolean
    }

    // --- the data file ---

    private fun all(key: String) = data[key].asJsonArray.map { it.asJsonObject }

    private fun companies(market: String) = all("companies").filter { str(it, "market") == market && !it.has("index") }

    private fun top20(market: String) = companies(market).sortedByDescending { str(it, "techScore").toInt() }.take(20)

    /** All indices, those of [market] first. */
    private fun indices(market: String) = all("companies").filter { it.has("index") }.sortedBy { str(it, "market") != market }

    private fun find(id: String?) = all("companies").firstOrNull { str(it, "id") == id }

    private fun market(code: String) = all("markets").firstOrNull { str(it, "marketCode") == code }

    private fun marketName(code: String) = market(code)?.let { str(it, "marketName") } ?: code

    private fun country(code: String) = market(code)?.let { m -> all("countries").firstOrNull { it["countryId"] == m["countryId"] } }

    private fun evaluationText(c: JsonObject) = data["evaluationTexts"].asJsonObject[str(c, "evaluation")]

    private fun arrowUrl(code: String) = "${base}img.php?type=arrow,$code"

    private fun str(o: JsonObject, key: String): String = o[key]?.takeUnless { it.isJsonNull }?.asString ?: ""

    // --- JSON and HTML helpers ---

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        pairs.forEach { (key, value) ->
            when (value) {
                null -> Unit
                is JsonElement -> add(key, value)
                is Number -> addProperty(key, value)
                else -> addProperty(key, value.toString())
            }
        }
    }

    private fun array(items: List<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }

    private fun json(element: JsonElement) = Reply(200, "application/json; charset=utf-8", element.toString().toByteArray())

    private fun notFound(what: String) = Reply(404, "text/plain", "Not found: $what".toByteArray())

    private fun page(title: String, text: String, items: String) = Reply(200, "text/html; charset=utf-8",
        "<!DOCTYPE html><html><head><title>$title</title></head><body><h1>$title</h1><p>$text</p><ul>$items</ul></body></html>"
            .toByteArray())
}
