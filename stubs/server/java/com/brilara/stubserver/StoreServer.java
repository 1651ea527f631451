package com.brilara.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Local stand-in for the stores and services the app reaches over HTTP. It listens on a free port of
 * 127.0.0.1; the app is pointed at it with the system property mtgwishlist.url.base (see URLUtils),
 * so a request for https://host/path?q arrives here as /host/path?q and goes to that host's handler.
 * Every answer is built from the files in stubs/server/data:
 * <ul>
 * <li>prices.csv: store;card;set;condition;price;foil price;stock, one row per card, set (as that
 * store names it) and condition;</li>
 * <li>rates.csv: currency;rate (units per euro);</li>
 * <li>deckbox.csv: list;card;set;qty;price;condition;language;foil;rows.</li>
 * </ul>
 * A host is added with {@link #handle(String, HttpHandler)} and a handler class, as the card
 * market's API is (MkmHandler).
 */
public class StoreServer {

    public static final Path DATA = Paths.get("stubs", "server", "data");

    /** Columns of prices.csv. */
    public static final int STORE = 0, CARD = 1, SET = 2, CONDITION = 3, PRICE = 4, FOIL = 5, STOCK = 6;

    /** Rows per deckbox.org set page. */
    private static final int DECKBOX_PAGE_SIZE = 30;

    private final HttpServer server;
    private final List<String[]> prices;
    private final List<String[]> rates;
    private final List<String[]> deckbox;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public StoreServer() throws IOException {
        prices = read("prices.csv");
        rates = read("rates.csv");
        deckbox = read("deckbox.csv");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        handle("partner.tcgplayer.com", this::tcgPlayer);
        handle("magic.tcgplayer.com", this::tcgPlayerTopSellers);
        handle("www.cardshark.com", this::cardShark);
        handle("functions.example", this::cardKingdom);
        handle("feeds.performancehorizon.com", this::magicMadhouse);
        handle("cardplace.ru", this::cardPlace);
        handle("channelfireball.com", this::channelFireball);
        handle("www.ecb.europa.eu", this::ecbRates);
        handle("www.google.com", this::googleCalculator);
        handle("www.wizards.com", this::cardImage);
        handle("deckbox.org", this::deckbox);
        handle(MkmHandler.HOST, new MkmHandler(this));
        server.start();
    }

    /** Base URL to give the app, e.g. http://127.0.0.1:40123 */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Requests received so far, each as host/path?query. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** Sends every request for the given host to the handler; the request path starts with /host/. */
    public void handle(String host, HttpHandler handler) {
        server.createContext("/" + host + "/", exchange -> {
            requests.add(exchange.getRequestURI().toString().substring(1));
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** Rows of prices.csv of the store for the card; a null set takes every set. */
    public List<String[]> find(String store, String card, String set) {
        return prices.stream()
                .filter(r -> r[STORE].equals(store) && r[CARD].equalsIgnoreCase(card) && (set == null || r[SET].equalsIgnoreCase(set)))
                .collect(Collectors.toList());
    }

    /** Rows of prices.csv of the store, grouped by card and set in file order. */
    public Map<String, List<String[]>> byCardAndSet(String store) {
        Map<String, List<String[]>> groups = new LinkedHashMap<>();
        for (String[] r : prices) {
            if (r[STORE].equals(store)) {
                groups.computeIfAbsent(r[CARD] + ";" + r[SET], k -> new ArrayList<>()).add(r);
            }
        }
        return groups;
    }

    /** Query parameters of the request, decoded. */
    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void reply(HttpExchange exchange, String contentType, String body) throws IOException {
        reply(exchange, 200, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    // ---- TCGplayer: /x3/phl.asmx/p?s=<set>&p=<card> -> <products><product>... price guide

    private void tcgPlayer(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        List<String[]> rows = find("tcgplayer", q.get("p"), q.get("s"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<products>\n");
        if (!rows.isEmpty()) {
            String[] first = rows.get(0);
            // The id is the hash of card and set names, so it is the same on every run but is no
            // real TCGplayer product id.
            xml.append("<product><id>").append(Math.abs((first[CARD] + first[SET]).hashCode()))
                    .append("</id><hiprice>").append(money(rows.stream().mapToDouble(r -> number(r[PRICE])).max().getAsDouble()))
                    .append("</hiprice><lowprice>").append(money(rows.stream().mapToDouble(r -> number(r[PRICE])).min().getAsDouble()))
                    .append("</lowprice><avgprice>").append(money(rows.stream().mapToDouble(r -> number(r[PRICE])).average().getAsDouble()))
                    .append("</avgprice><foilavgprice>").append(money(rows.stream().filter(r -> !r[FOIL].isEmpty()).mapToDouble(r -> number(r[FOIL])).average().orElse(0)))
                    .append("</foilavgprice><link>http://store.tcgplayer.com/magic/").append(slug(first[SET])).append('/').append(slug(first[CARD]))
                    .append("</link></product>\n");
        }
        reply(exchange, "text/xml; charset=utf-8", xml.append("</products>\n").toString());
    }

    // ---- TCGplayer's front page: the "TOP 10 SELLERS" cell in the "store" element, a "Name - $price" link
    //      for each of the ten cards of highest price

    private void tcgPlayerTopSellers(HttpExchange exchange) throws IOException {
        Map<String, String> top = new LinkedHashMap<>();
        prices.stream().filter(r -> r[STORE].equals("tcgplayer"))
                .sorted(Comparator.comparingDouble((String[] r) -> number(r[PRICE])).reversed())
                .forEach(r -> top.putIfAbsent(r[CARD], r[PRICE]));
        StringBuilder html = new StringBuilder("<html><body><div id=\"store\"><table><tr><td><b>TOP 10 SELLERS</b>\n");
        top.entrySet().stream().limit(10).forEach(e -> html.append("<br><a href=\"http://store.tcgplayer.com/magic/product/show?productname=")
                .append(slug(e.getKey())).append("\">").append(e.getKey()).append(" - $").append(e.getValue()).append("</a>\n"));
        reply(exchange, "text/html; charset=utf-8", html.append("</td></tr></table></div></body></html>\n").toString());
    }

    // ---- CardShark: /API/MTGFinder/Get-Price.aspx and Get-MTGO-Price.aspx ?CardName=&CardSet= (empty: any set)

    private void cardShark(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        String store = exchange.getRequestURI().getPath().endsWith("Get-MTGO-Price.aspx") ? "cardshark-mtgo" : "cardshark";
        String set = q.getOrDefault("CardSet", "");
        List<String[]> rows = find(store, q.get("CardName"), set.isEmpty() ? null : set);
        String price = rows.isEmpty() ? "0" : rows.get(0)[PRICE];
        String foil = rows.isEmpty() || rows.get(0)[FOIL].isEmpty() ? "0" : rows.get(0)[FOIL];
        String url = rows.isEmpty() ? "" : "https://www.cardshark.com/Magic-the-Gathering/" + slug(rows.get(0)[SET]) + "/" + slug(rows.get(0)[CARD]);
        reply(exchange, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response><price>" + price
                + "</price><foilprice>" + foil + "</foilprice><url>" + url + "</url></response>\n");
    }

    // ---- Card Kingdom cloud function: base64 of the gzip of {"data":[...]} holding the whole price list

    private void cardKingdom(HttpExchange exchange) throws IOException {
        StringBuilder json = new StringBuilder("{\"meta\":{\"created_at\":\"").append(LocalDate.now()).append("\"},\"data\":[");
        int id = 0;
        for (String[] r : byCardAndSet("cardkingdom").values().stream().map(l -> l.get(0)).collect(Collectors.toList())) {
            for (boolean foil : new boolean[]{false, true}) {
                String price = foil ? r[FOIL] : r[PRICE];
                if (price.isEmpty()) {
                    continue;
                }
                json.append(id > 0 ? "," : "").append("{\"id\":").append(++id)
                        .append(",\"url\":\"mtg/").append(slug(r[SET])).append('/').append(slug(r[CARD])).append(foil ? "-foil" : "")
                        .append("\",\"name\":\"").append(r[CARD]).append("\",\"variation\":\"\",\"edition\":\"").append(r[SET])
                        .append("\",\"is_foil\":\"").append(foil).append("\",\"price_retail\":\"").append(price)
                        .append("\",\"qty_retail\":").append(r[STOCK].isEmpty() ? "0" : r[STOCK]).append('}');
            }
        }
        json.append("]}");
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
        reply(exchange, "text/plain", Base64.getEncoder().encodeToString(gz.toByteArray()));
    }

    // ---- Magic Madhouse product feed: a zip holding one CSV (title at 1, link 3, price 7, brand 12, mpn 14)

    private void magicMadhouse(HttpExchange exchange) throws IOException {
        StringBuilder csv = new StringBuilder("id,title,description,link,image_link,availability,condition,price,sale_price,google_product_category,product_type,gtin,brand,identifier_exists,mpn\n");
        int id = 0;
        for (String[] r : byCardAndSet("magicmadhouse").values().stream().map(l -> l.get(0)).collect(Collectors.toList())) {
            for (boolean foil : new boolean[]{false, true}) {
                String price = foil ? r[FOIL] : r[PRICE];
                if (price.isEmpty()) {
                    continue;
                }
                String title = "Magic: The Gathering " + r[CARD] + (foil ? " (Foil)" : "") + " | " + r[SET];
                String link = "https://magicmadhouse.co.uk/" + slug(r[CARD]) + (foil ? "-foil" : "") + "-" + slug(r[SET]);
                csv.append(++id).append(",\"").append(title).append("\",\"").append(title).append("\",").append(link).append(",,")
                        .append(r[STOCK].isEmpty() || "0".equals(r[STOCK]) ? "out of stock" : "in stock").append(",new,")
                        .append(price).append(" GBP,,Games,Singles,,Magic: The Gathering,no,MM").append(id).append('\n');
            }
        }
        reply(exchange, 200, "application/zip", zip("magic_madhouse.csv", csv.toString()));
    }

    // ---- CardPlace.ru: /static/xml/mtggoods.zip holding mtggoods.xml, items grouped by set

    private void cardPlace(HttpExchange exchange) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<goods>\n");
        List<String[]> rows = byCardAndSet("cardplace").values().stream().map(l -> l.get(0))
                .sorted(Comparator.comparing(r -> r[SET])).collect(Collectors.toList());
        int id = 0;
        for (String[] r : rows) {
            for (boolean foil : new boolean[]{false, true}) {
                String price = foil ? r[FOIL] : r[PRICE];
                if (!price.isEmpty()) {
                    xml.append("<item><good_id>").append(++id).append("</good_id><title_en>").append(r[CARD])
                            .append("</title_en><short_set>").append(r[SET]).append("</short_set><language>677</language><foil>")
                            .append(foil ? 1 : 0).append("</foil><price>").append(price).append("</price></item>\n");
                }
            }
        }
        reply(exchange, 200, "application/zip", zip("mtggoods.xml", xml.append("</goods>\n").toString()));
    }

    // ---- ChannelFireball search page: /magic_the_gathering/search?filter={"product":{"title":"<card>"}}

    private static final Pattern CHF_TITLE = Pattern.compile("\"title\"\\s*:\\s*\"([^\"]*)\"");

    private void channelFireball(HttpExchange exchange) throws IOException {
        Matcher m = CHF_TITLE.matcher(query(exchange).getOrDefault("filter", ""));
        String title = m.find() ? m.group(1).toLowerCase(Locale.US) : "";
        StringBuilder html = new StringBuilder("<html><head><title>Search</title></head><body><div class=\"searchResults\">\n");
        for (List<String[]> rows : byCardAndSet("channelfireball").values()) {
            String[] first = rows.get(0);
            if (title.isEmpty() || !first[CARD].toLowerCase(Locale.US).contains(title)) {
                continue;
            }
            html.append("<div class=\"productCard__card\"><a href=\"/products/").append(slug(first[CARD])).append('-').append(slug(first[SET]))
                    .append("\"><img src=\"/img/card.jpg\"></a><div class=\"productCard__title\">").append(first[CARD])
                    .append("</div><div class=\"productCard__setName\">").append(first[SET]).append("</div><div class=\"productCard__price\">");
            for (String[] r : rows) {
                html.append("<span class=\"productChip\" data-varianttitle=\"").append(r[CONDITION]).append("\" data-price=\"")
                        .append(Math.round(number(r[PRICE]) * 100)).append("\">").append(r[CONDITION]).append("</span>");
                if (!r[FOIL].isEmpty()) {
                    html.append("<span class=\"productChip\" data-varianttitle=\"").append(r[CONDITION]).append(" Foil\" data-price=\"")
                            .append(Math.round(number(r[FOIL]) * 100)).append("\">").append(r[CONDITION]).append(" Foil</span>");
                }
            }
            html.append("</div></div>\n");
        }
        reply(exchange, "text/html; charset=utf-8", html.append("</div></body></html>\n").toString());
    }

    // ---- ECB daily reference rates: /stats/eurofxref/eurofxref-daily.xml

    private void ecbRates(HttpExchange exchange) throws IOException {
        // The Cube time is always today's date and only the currencies in rates.csv are listed,
        // unlike the ECB's own daily feed, which on weekends and holidays keeps the date of the
        // last working day and lists its fixed set of currencies.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<gesmes:Envelope xmlns:gesmes=\"http://www.gesmes.org/xml/2002-08-01\" xmlns=\"http://www.ecb.int/vocabulary/2002-08-01/eurofxref\">\n")
                .append("<gesmes:subject>Reference rates</gesmes:subject>\n<gesmes:Sender><gesmes:name>European Central Bank</gesmes:name></gesmes:Sender>\n")
                .append("<Cube><Cube time='").append(LocalDate.now()).append("'>\n");
        for (String[] r : rates) {
            xml.append("<Cube currency='").append(r[0]).append("' rate='").append(r[1]).append("'/>\n");
        }
        reply(exchange, "text/xml", xml.append("</Cube></Cube>\n</gesmes:Envelope>\n").toString());
    }

    // ---- Google calculator, the app's second rate source: /ig/calculator?q=1EUR=?USD -> {lhs, rhs}

    private static final Pattern CALCULATOR_QUERY = Pattern.compile("1(\\w+)=\\?(\\w+)");

    private void googleCalculator(HttpExchange exchange) throws IOException {
        Matcher m = CALCULATOR_QUERY.matcher(query(exchange).getOrDefault("q", ""));
        if (!m.matches()) {
            reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        reply(exchange, "application/json", "{\"lhs\": \"1 " + m.group(1) + "\",\"rhs\": \""
                + String.format(Locale.US, "%.4f", rate(m.group(2)) / rate(m.group(1))) + " " + m.group(2) + "\",\"error\": \"\",\"icc\": true}");
    }

    /** Units of the currency per euro. */
    private double rate(String currency) {
        return "EUR".equals(currency) ? 1 : number(rates.stream().filter(r -> r[0].equals(currency)).findFirst().orElseThrow()[1]);
    }

    // ---- Card images: /global/images/magic/<folder>/<Card_Name>.jpg, a plain PNG for every card the data knows

    private void cardImage(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
        String file = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.jpg$", "");
        String card = prices.stream().map(r -> r[CARD]).filter(c -> letters(c).equals(letters(file))).findFirst().orElse(null);
        if (card == null) {
            reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage image = new BufferedImage(223, 310, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(card.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 223, 310);
        g.setColor(Color.WHITE);
        g.drawString(card, 12, 24);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        reply(exchange, 200, "image/png", png.toByteArray());
    }

    // ---- deckbox.org set pages: /sets/<list id>?p=<page>, DECKBOX_PAGE_SIZE rows a page, empty past the end

    private void deckbox(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String list = path.substring(path.lastIndexOf('/') + 1);
        int page = Integer.parseInt(query(exchange).getOrDefault("p", "1"));
        List<String[]> rows = new ArrayList<>();
        for (String[] r : deckbox) {
            if (r[0].equals(list)) {
                // the last column tells how many table rows the line stands for
                for (int i = 0; i < Integer.parseInt(r[8]); i++) {
                    rows.add(r);
                }
            }
        }
        if (rows.isEmpty()) {
            reply(exchange, 404, "text/html", "<html><body>Set not found</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int pages = (rows.size() + DECKBOX_PAGE_SIZE - 1) / DECKBOX_PAGE_SIZE;
        StringBuilder html = new StringBuilder("<html><body><div class=\"pagination\">Page ").append(page).append(" of ").append(pages)
                .append("</div>\n<table class=\"set_cards\" id=\"set_cards_table_details\">\n<tr><th>Qty</th><th>Card</th><th>Details</th></tr>\n");
        for (int i = (page - 1) * DECKBOX_PAGE_SIZE; i >= 0 && i < Math.min(rows.size(), page * DECKBOX_PAGE_SIZE); i++) {
            String[] r = rows.get(i);
            html.append("<tr id=\"").append(i + 1).append("\"><td class=\"count\">").append(r[3]).append("</td><td class=\"card_name\"><a href=\"/mtg/")
                    .append(r[1]).append("\">").append(r[1]).append("</a></td><td class=\"details\"><img src=\"/images/mtg/editions/")
                    .append(r[2]).append("_c.jpg\"/>")
                    .append("<img class=\"s_star s_").append(slug(r[5])).append("\" src=\"/images/icon_spacer.gif\" data-title=\"").append(r[5]).append("\"/>")
                    .append("<img class=\"flag flag_").append(slug(r[6])).append("\" src=\"/images/icon_spacer.gif\" data-title=\"").append(r[6]).append("\"/>")
                    .append("true".equals(r[7]) ? "<img src=\"/images/icon_spacer.gif\" data-title=\"Foil\"/>" : "")
                    .append(" $").append(r[4]).append("</td></tr>\n");
        }
        reply(exchange, "text/html; charset=utf-8", html.append("</table></body></html>\n").toString());
    }

    // ---- helpers

    private static List<String[]> read(String name) throws IOException {
        return Files.readAllLines(DATA.resolve(name), StandardCharsets.UTF_8).stream()
                .filter(l -> !l.isBlank() && !l.startsWith("#"))
                .map(l -> l.split(";", -1))
                .collect(Collectors.toList());
    }

    private static byte[] zip(String entry, String content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static double number(String s) {
        return Double.parseDouble(s);
    }

    private static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    private static String slug(String s) {
        return s.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-");
    }

    private static String letters(String s) {
        return s.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
    }
}
