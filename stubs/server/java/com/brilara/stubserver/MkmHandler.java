/*
 * Keeps request tokens, access tokens, wants lists and ids only in memory, so everything handed
 * out is lost whenever a new handler is built, unlike the real market service, which keeps an
 * account's wants lists.
 */
package com.brilara.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the card market API v2.0 (https://api.cardmarket.com/ws/v2.0), with OAuth 1.0.
 * Data: stubs/server/data/mkm.csv (the registered app, the account, the products with their price
 * guide) and mkm-stock.csv (the account's stock). Wants lists start empty and keep what the app
 * sends.
 * <ul>
 * <li>GET authenticate/{consumer key}: the sign-in page. This stand-in signs the account in at once:
 * it issues a request token and redirects (302) to the app's callback URL + token.</li>
 * <li>POST access ({@code <app_key>}, {@code <request_token>}): trades a request token for an access
 * token and secret; an access token still held is answered with its own pair again.</li>
 * <li>GET products/find?search&amp;exact&amp;idGame&amp;idLanguage[&amp;start&amp;maxResults],
 * products/{id} (with its price guide), metaproducts/find?search&amp;exact..., metaproducts/{id}:
 * market data, also for requests signed without a token.</li>
 * <li>GET/POST wantslist, GET/PUT wantslist/{id} (actions add, edit, remove), GET stock[/{start}]
 * (100 articles from start, counted from 1): the signed-in account's, only with its access token.</li>
 * </ul>
 * Every request but the sign-in page must carry an OAuth 1.0 Authorization header (RFC 5849,
 * HMAC-SHA1) of a registered consumer key; its signature is computed again here over the method,
 * https://api.cardmarket.com + path and the oauth_* header parameters plus the query parameters,
 * with the consumer secret and the token's secret (empty without a token, and at /access). A bad
 * signature, unknown key or token, or a private resource asked without an access token gets 401.
 * A card name in a search may join its words with '+', as the market's own search links do.
 * The market's web page of a game (www.cardmarket.com/en/{game}, no sign-in) is served too, for its
 * weekly top items.
 */
public class MkmHandler implements HttpHandler {

    public static final String HOST = "api.cardmarket.com";
    private static final String API = "/ws/v2.0/";
    private static final int STOCK_PAGE = 100;
    private static final String MAGIC = "1";

    /** Language ids of the market and their names. */
    private static final String[] LANGUAGES = {"", "English", "French", "German", "Spanish", "Italian",
            "S-Chinese", "Japanese", "Portuguese", "Russian", "Korean", "T-Chinese"};
    /** Columns of the product rows (after "product") and of the stock rows. */
    private static final int P_ID = 1, P_META = 2, P_NAME = 3, P_EXPANSION = 4, P_RARITY = 5, P_NUMBER = 6, P_GUIDE = 7, P_TREND = 12, P_LOCAL = 13;
    private static final String[] GUIDE = {"SELL", "LOW", "LOWEX", "LOWFOIL", "AVG", "TREND"};
    /** Languages of the localized product name columns, German, French, Spanish, Italian. */
    private static final int[] LOCAL_LANGUAGES = {3, 2, 4, 5};
    private static final int A_ID = 0, A_PRODUCT = 1, A_LANGUAGE = 2, A_CONDITION = 3, A_PRICE = 4, A_COUNT = 5,
            A_FOIL = 6, A_SIGNED = 7, A_ALTERED = 8, A_PLAYSET = 9, A_COMMENTS = 10;

    private static final Pattern OAUTH_PARAM = Pattern.compile("([A-Za-z_]+)=\"([^\"]*)\"");

    private final Map<String, String[]> apps = new HashMap<>();
    private final String account;
    private final Map<String, String[]> products = new LinkedHashMap<>();
    private final List<String[]> stock;

    private final SecureRandom random = new SecureRandom();
    /** Request tokens handed out by the sign-in page and not yet traded, with their consumer key. */
    private final Map<String, String> requestTokens = new HashMap<>();
    /** Access tokens and their secrets. */
    private final Map<String, String> accessTokens = new HashMap<>();
    private final List<WantsList> wantsLists = new ArrayList<>();
    private int lastId;

    public MkmHandler(StoreServer server) throws IOException {
        String user = "";
        for (String[] row : read("mkm.csv")) {
            if ("app".equals(row[0])) {
                apps.put(row[1], row);
            } else if ("account".equals(row[0])) {
                user = row[1];
            } else if ("product".equals(row[0])) {
                products.put(row[P_ID], row);
            }
        }
        account = user;
        stock = read("mkm-stock.csv");
        server.handle("www.cardmarket.com", this::weeklyTopItems);
    }

    /**
     * The market's web page of a game, www.cardmarket.com/en/<game>: its "Weekly TOP-ITEMS" table holds
     * the ten products of highest trend price, a row each: rank, expansion (in the mouse-over call),
     * name, price.
     */
    private void weeklyTopItems(HttpExchange exchange) throws IOException {
        StringBuilder html = new StringBuilder("<html><body><table>\n<tr><th colspan=\"4\">Weekly TOP-ITEMS</th></tr>\n");
        int rank = 0;
        for (String[] p : products.values().stream().sorted(Comparator.comparingDouble((String[] row) -> Double.parseDouble(row[P_TREND])).reversed())
                .limit(10).collect(Collectors.toList())) {
            html.append("<tr class=\"row_").append(rank % 2).append("\"><td>").append(++rank)
                    .append("</td><td><span onmouseover=\"showMsgBox('").append(p[P_EXPANSION]).append("')\">&#9679;</span></td><td><a href=\"/en/Magic/Products/Singles/")
                    .append(p[P_ID]).append("\">").append(p[P_NAME]).append("</a></td><td>").append(p[P_TREND].replace('.', ',')).append(" &euro;</td></tr>\n");
        }
        StoreServer.reply(exchange, "text/html; charset=utf-8", html.append("</table></body></html>\n").toString());
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath().substring(HOST.length() + 1);
        if (!path.startsWith(API)) {
            StoreServer.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String[] resource = path.substring(API.length()).split("/");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Element request = body.isBlank() ? null : parse(body);
        if (!body.isBlank() && request == null) {
            StoreServer.reply(exchange, 400, "text/plain", new byte[0]);
            return;
        }

        if ("authenticate".equals(resource[0]) && "GET".equals(method)) {
            signIn(exchange, resource.length > 1 ? resource[1] : "");
            return;
        }

        Map<String, String> oauth = oauthHeader(exchange.getRequestHeaders().getFirst("Authorization"));
        String token = oauth.getOrDefault("oauth_token", "");
        boolean access = "access".equals(resource[0]);
        String tokenSecret = access || token.isEmpty() ? "" : accessTokens.get(token);
        String[] app = apps.get(oauth.get("oauth_consumer_key"));
        if (app == null || tokenSecret == null || !signatureMatches(exchange, path, oauth, app[2], tokenSecret)) {
            refuse(exchange);
            return;
        }
        boolean signedIn = !token.isEmpty() && accessTokens.containsKey(token);

        Map<String, String> q = StoreServer.query(exchange);
        String id = resource.length > 1 ? resource[1] : "";
        StringBuilder xml = new StringBuilder();
        if (access && "POST".equals(method)) {
            String requestToken = request == null ? "" : text(request, "request_token");
            if (request == null || !app[1].equals(text(request, "app_key")) || !requestToken.equals(token)) {
                refuse(exchange);
                return;
            }
            if (app[1].equals(requestTokens.remove(requestToken))) {
                String accessToken = newToken();
                accessTokens.put(accessToken, newToken());
                token = accessToken;
            } else if (!accessTokens.containsKey(requestToken)) {
                refuse(exchange);
                return;
            }
            xml.append("<oauth_token>").append(token).append("</oauth_token><oauth_token_secret>")
                    .append(accessTokens.get(token)).append("</oauth_token_secret><account><idUser>1</idUser><username>")
                    .append(esc(account)).append("</username></account>");
        } else if ("products".equals(resource[0]) && "find".equals(id) && "GET".equals(method)) {
            for (String[] p : page(find(q), q)) {
                product(xml, p, false);
            }
        } else if ("products".equals(resource[0]) && products.containsKey(id) && "GET".equals(method)) {
            product(xml, products.get(id), true);
        } else if ("metaproducts".equals(resource[0]) && "find".equals(id) && "GET".equals(method)) {
            find(q).stream().map(p -> p[P_META]).distinct().forEach(meta -> metaproduct(xml, meta));
        } else if ("metaproducts".equals(resource[0]) && metaproductExists(id) && "GET".equals(method)) {
            metaproduct(xml, id);
        } else if (!signedIn && ("wantslist".equals(resource[0]) || "stock".equals(resource[0]))) {
            refuse(exchange);
            return;
        } else if ("wantslist".equals(resource[0]) && id.isEmpty() && "GET".equals(method)) {
            wantsLists(xml);
        } else if ("wantslist".equals(resource[0]) && id.isEmpty() && "POST".equals(method)) {
            Element list = request == null ? null : child(request, "wantslist");
            String game = list == null ? "" : text(list, "idGame");
            String name = list == null ? "" : text(list, "name");
            if (!MAGIC.equals(game) || name.isEmpty()) {
                StoreServer.reply(exchange, 400, "text/plain", new byte[0]);
                return;
            }
            wantsLists.add(new WantsList(Integer.toString(++lastId), name, game));
            wantsLists(xml);
        } else if ("wantslist".equals(resource[0]) && wantsList(id) != null && "GET".equals(method)) {
            wants(xml, wantsList(id));
        } else if ("wantslist".equals(resource[0]) && wantsList(id) != null && "PUT".equals(method)) {
            if (request == null || !change(wantsList(id), request)) {
                StoreServer.reply(exchange, 400, "text/plain", new byte[0]);
                return;
            }
            wants(xml, wantsList(id));
        } else if ("stock".equals(resource[0]) && "GET".equals(method)) {
            int start = id.isEmpty() ? 1 : Integer.parseInt(id);
            int end = id.isEmpty() ? stock.size() : Math.min(stock.size(), start - 1 + STOCK_PAGE);
            for (int i = Math.max(0, start - 1); i < end; i++) {
                article(xml, stock.get(i));
            }
        } else {
            StoreServer.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StoreServer.reply(exchange, "application/xml; charset=utf-8",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>" + xml + "</response>\n");
    }

    // ---- sign-in and OAuth 1.0

    private void signIn(HttpExchange exchange, String consumerKey) throws IOException {
        String[] app = apps.get(consumerKey);
        if (app == null) {
            refuse(exchange);
            return;
        }
        String requestToken = newToken();
        requestTokens.put(requestToken, consumerKey);
        exchange.getResponseHeaders().set("Location", app[3] + requestToken);
        StoreServer.reply(exchange, 302, "text/html", new byte[0]);
    }

    private static void refuse(HttpExchange exchange) throws IOException {
        StoreServer.reply(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Parameters of an "OAuth k="v", ..." header, percent-decoded; empty when there is none. */
    private static Map<String, String> oauthHeader(String header) {
        Map<String, String> params = new HashMap<>();
        if (header != null && header.startsWith("OAuth ")) {
            Matcher m = OAUTH_PARAM.matcher(header.substring(6));
            while (m.find()) {
                params.put(percentDecode(m.group(1)), percentDecode(m.group(2)));
            }
        }
        return params;
    }

    private static boolean signatureMatches(HttpExchange exchange, String path, Map<String, String> oauth, String consumerSecret, String tokenSecret) {
        String signature = oauth.get("oauth_signature");
        if (signature == null || !"HMAC-SHA1".equals(oauth.get("oauth_signature_method"))
                || !"1.0".equals(oauth.getOrDefault("oauth_version", "1.0"))) {
            return false;
        }
        List<String[]> params = new ArrayList<>();
        oauth.forEach((k, v) -> {
            if (k.startsWith("oauth_") && !k.equals("oauth_signature")) {
                params.add(new String[]{encode(k), encode(v)});
            }
        });
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.add(new String[]{encode(k), encode(v)});
            }
        }
        params.sort((a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]));
        String normalized = params.stream().map(p -> p[0] + "=" + p[1]).collect(Collectors.joining("&"));
        String base = exchange.getRequestMethod().toUpperCase(Locale.ROOT) + "&" + encode("https://" + HOST + path) + "&" + encode(normalized);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
            return expected.equals(signature);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** RFC 3986 percent-encoding of the UTF-8 bytes: only letters, digits and "-._~" stay. */
    private static String encode(String value) {
        StringBuilder out = new StringBuilder();
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '.' || c == '_' || c == '~') {
                out.append(c);
            } else {
                out.append('%').append(String.format("%02X", b & 0xff));
            }
        }
        return out.toString();
    }

    /** Percent-decoding only ('+' stays a plus). */
    private static String percentDecode(String value) {
        return URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    // ---- market data

    /** Products of Magic whose name (in the language asked, or English) is the search, or holds it. */
    private List<String[]> find(Map<String, String> q) {
        String search = words(q.getOrDefault("search", ""));
        boolean exact = Boolean.parseBoolean(q.getOrDefault("exact", "false"));
        int language = number(q.get("idLanguage"), 1);
        List<String[]> found = new ArrayList<>();
        if (search.isEmpty() || !MAGIC.equals(q.getOrDefault("idGame", MAGIC))) {
            return found;
        }
        for (String[] p : products.values()) {
            String name = words(p[P_NAME]);
            String local = words(localName(p, language));
            if (exact ? name.equals(search) || local.equals(search) : name.contains(search) || (!local.isEmpty() && local.contains(search))) {
                found.add(p);
            }
        }
        return found;
    }

    private static String words(String s) {
        return String.join(" ", s.toLowerCase(Locale.ROOT).trim().split("[ +]+"));
    }

    private static List<String[]> page(List<String[]> found, Map<String, String> q) {
        int start = Math.min(found.size(), number(q.get("start"), 0));
        int max = number(q.get("maxResults"), found.size());
        return found.subList(start, Math.min(found.size(), start + max));
    }

    private static String localName(String[] p, int language) {
        for (int i = 0; i < LOCAL_LANGUAGES.length; i++) {
            if (LOCAL_LANGUAGES[i] == language) {
                return p[P_LOCAL + i];
            }
        }
        return "";
    }

    private void product(StringBuilder xml, String[] p, boolean priceGuide) {
        xml.append("<product><idProduct>").append(p[P_ID]).append("</idProduct><idMetaproduct>").append(p[P_META]).append("</idMetaproduct>");
        localization(xml, 1, p[P_NAME]);
        for (int i = 0; i < LOCAL_LANGUAGES.length; i++) {
            if (!p[P_LOCAL + i].isEmpty()) {
                localization(xml, LOCAL_LANGUAGES[i], p[P_LOCAL + i]);
            }
        }
        List<String[]> articles = stock.stream().filter(a -> a[A_PRODUCT].equals(p[P_ID])).collect(Collectors.toList());
        xml.append("<expansionName>").append(esc(p[P_EXPANSION])).append("</expansionName><rarity>").append(p[P_RARITY])
                .append("</rarity><number>").append(p[P_NUMBER]).append("</number><countArticles>").append(articles.size())
                .append("</countArticles><countFoils>").append(articles.stream().filter(a -> "true".equals(a[A_FOIL])).count())
                .append("</countFoils>");
        if (priceGuide) {
            xml.append("<priceGuide>");
            for (int i = 0; i < GUIDE.length; i++) {
                if (!p[P_GUIDE + i].isEmpty()) {
                    xml.append('<').append(GUIDE[i]).append('>').append(p[P_GUIDE + i]).append("</").append(GUIDE[i]).append('>');
                }
            }
            xml.append("</priceGuide>");
        }
        xml.append("</product>");
    }

    private static void localization(StringBuilder xml, int language, String name) {
        xml.append("<localization><idLanguage>").append(language).append("</idLanguage><languageName>").append(LANGUAGES[language])
                .append("</languageName><name>").append(esc(name)).append("</name><productName>").append(esc(name))
                .append("</productName></localization>");
    }

    private boolean metaproductExists(String id) {
        return products.values().stream().anyMatch(p -> p[P_META].equals(id));
    }

    /** A metaproduct: its English name and the ids of its products. */
    private void metaproduct(StringBuilder xml, String id) {
        List<String[]> printings = products.values().stream().filter(p -> p[P_META].equals(id)).collect(Collectors.toList());
        xml.append("<metaproduct><idMetaproduct>").append(id).append("</idMetaproduct>");
        localization(xml, 1, printings.get(0)[P_NAME]);
        xml.append("<products>");
        for (String[] p : printings) {
            xml.append("<idProduct>").append(p[P_ID]).append("</idProduct>");
        }
        xml.append("</products></metaproduct>");
    }

    private void article(StringBuilder xml, String[] a) {
        int language = Arrays.asList(LANGUAGES).indexOf(a[A_LANGUAGE]);
        xml.append("<article><idArticle>").append(a[A_ID]).append("</idArticle><idProduct>").append(a[A_PRODUCT])
                .append("</idProduct><language><idLanguage>").append(language).append("</idLanguage><languageName>").append(a[A_LANGUAGE])
                .append("</languageName></language><comments>").append(esc(a[A_COMMENTS])).append("</comments><price>").append(a[A_PRICE])
                .append("</price><count>").append(a[A_COUNT]).append("</count><condition>").append(a[A_CONDITION])
                .append("</condition><isFoil>").append(a[A_FOIL]).append("</isFoil><isSigned>").append(a[A_SIGNED])
                .append("</isSigned><isAltered>").append(a[A_ALTERED]).append("</isAltered><isPlayset>").append(a[A_PLAYSET])
                .append("</isPlayset></article>");
    }

    // ---- wants lists

    private static final class WantsList {
        final String id;
        final String name;
        final String game;
        final List<Map<String, String>> wants = new ArrayList<>();

        WantsList(String id, String name, String game) {
            this.id = id;
            this.name = name;
            this.game = game;
        }
    }

    /** Fields a want keeps, as the add and edit requests name them. */
    private static final List<String> WANT_FIELDS = Arrays.asList("count", "minCondition", "wishPrice", "idLanguage",
            "isFoil", "isSigned", "isAltered", "isPlayset", "isFirstEd");

    private WantsList wantsList(String id) {
        return wantsLists.stream().filter(l -> l.id.equals(id)).findFirst().orElse(null);
    }

    private void wantsLists(StringBuilder xml) {
        for (WantsList list : wantsLists) {
            xml.append("<wantslist><idWantslist>").append(list.id).append("</idWantslist><game><idGame>").append(list.game)
                    .append("</idGame><name>Magic: The Gathering</name></game><name>").append(esc(list.name))
                    .append("</name><itemCount>").append(list.wants.size()).append("</itemCount></wantslist>");
        }
    }

    /** Applies an add, edit or remove request; false if it names no known product, metaproduct or want. */
    private boolean change(WantsList list, Element request) {
        String action = text(request, "action");
        List<Map<String, String>> changed = new ArrayList<>();
        for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || "action".equals(n.getNodeName())) {
                continue;
            }
            Element item = (Element) n;
            if ("add".equals(action) && ("product".equals(item.getNodeName()) || "metaproduct".equals(item.getNodeName()))) {
                boolean product = "product".equals(item.getNodeName());
                String id = text(item, product ? "idProduct" : "idMetaproduct");
                if (product ? !products.containsKey(id) : !metaproductExists(id)) {
                    return false;
                }
                Map<String, String> want = new LinkedHashMap<>();
                want.put("idWant", Integer.toString(++lastId));
                want.put("type", item.getNodeName());
                want.put(product ? "idProduct" : "idMetaproduct", id);
                for (String field : WANT_FIELDS) {
                    want.put(field, text(item, field));
                }
                changed.add(want);
            } else if (("edit".equals(action) || "remove".equals(action)) && "want".equals(item.getNodeName())) {
                Map<String, String> want = list.wants.stream().filter(w -> w.get("idWant").equals(text(item, "idWant"))).findFirst().orElse(null);
                if (want == null) {
                    return false;
                }
                if ("edit".equals(action)) {
                    for (String field : WANT_FIELDS) {
                        if (child(item, field) != null) {
                            want.put(field, text(item, field));
                        }
                    }
                }
                changed.add(want);
            } else {
                return false;
            }
        }
        if ("add".equals(action)) {
            list.wants.addAll(changed);
        } else if ("remove".equals(action)) {
            list.wants.removeAll(changed);
        }
        return !changed.isEmpty();
    }

    private static void wants(StringBuilder xml, WantsList list) {
        for (Map<String, String> want : list.wants) {
            xml.append("<want>");
            for (Map.Entry<String, String> field : want.entrySet()) {
                if (field.getKey().equals("idLanguage")) {
                    int language = number(field.getValue(), 0);
                    if (language > 0 && language < LANGUAGES.length) {
                        xml.append("<language><idLanguage>").append(language).append("</idLanguage><langName>")
                                .append(LANGUAGES[language]).append("</langName></language>");
                    }
                } else {
                    xml.append('<').append(field.getKey()).append('>').append(esc(field.getValue())).append("</").append(field.getKey()).append('>');
                }
            }
            xml.append("</want>");
        }
    }

    // ---- helpers

    private static List<String[]> read(String name) throws IOException {
        return Files.readAllLines(StoreServer.DATA.resolve(name), StandardCharsets.UTF_8).stream()
                .filter(l -> !l.isBlank() && !l.startsWith("#"))
                .map(l -> l.split(";", -1))
                .collect(Collectors.toList());
    }

    /** The root element of an XML request body, or null if it is not XML. */
    private static Element parse(String body) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
            return doc.getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? "" : e.getTextContent().trim();
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
