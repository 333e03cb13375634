/*
 * Stand-in for the ixnevio sdk-center server's minor-protection API (/Sfz/*) and the web dialog's
 * close post. MinorUtil asks with the parameters (and their MD5 sign) in the query, except the ID
 * number and the real name, which it posts as a form; WebViewDialog posts a form. Answers are {"status", "msg", "data"} computed from the requests:
 * the age flag from the ID number's birth date, the month's total from the payments reported.
 */
package com.bellefen.stubserver;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class IxnevioRoutes {
    /** The key MinorUtil appends to the text it signs. */
    static final String SIGN_KEY = "YOUR_SIGN_KEY";
    /** Path the tests give WebData as its post URL. */
    public static final String WEB_POST = "/webdialog/close";

    /** Yuan paid per "gid/crc/yyyy-MM". */
    private static final Map<String, Integer> PAID = new ConcurrentHashMap<>();

    private IxnevioRoutes() {
    }

    public static void install(StubServer server) {
        server.route("/Sfz/pushCardId", IxnevioRoutes::pushCardId);
        server.route("/Sfz/setPayInfo", IxnevioRoutes::setPayInfo);
        server.route("/Sfz/getPayInfo", IxnevioRoutes::getPayInfo);
        server.route(WEB_POST, IxnevioRoutes::webPost);
    }

    private static String pushCardId(StubServer.Request r) throws Exception {
        Map<String, String> card = StubServer.parseQuery(r.body);
        Map<String, String> params = new HashMap<>(r.query);
        params.putAll(card);
        if (!signed(params)) {
            return answer("0", "签名错误", "");
        }
        LocalDate birth = birthDate(card.get("card_id"));
        if (birth == null || card.getOrDefault("name", "").isEmpty()) {
            return answer("0", "身份证信息有误", "");
        }
        int age = birth.until(LocalDate.now()).getYears();
        String flag = age < 8 ? "1" : age < 16 ? "2" : age < 18 ? "3" : "4";
        return answer("1", "实名认证成功", new JSONObject().put("flag", flag).toString());
    }

    private static String setPayInfo(StubServer.Request r) throws Exception {
        if (!signed(r.query)) {
            return answer("0", "签名错误", "");
        }
        int total = PAID.merge(month(r.query), Integer.parseInt(r.query.get("money")), Integer::sum);
        return answer("1", "", String.valueOf(total));
    }

    private static String getPayInfo(StubServer.Request r) throws Exception {
        if (!signed(r.query)) {
            return answer("0", "签名错误", "");
        }
        return answer("1", "", String.valueOf(PAID.getOrDefault(month(r.query), 0)));
    }

    /** The close button's form post: echoes lid, zone and user_id when all three came in the body. */
    private static String webPost(StubServer.Request r) throws Exception {
        if (!"POST".equals(r.method)) {
            throw new StubServer.Failure(405, r.method);
        }
        Map<String, String> form = StubServer.parseQuery(r.body);
        JSONObject data = new JSONObject();
        for (String key : new String[]{"lid", "zone", "user_id"}) {
            if (!form.containsKey(key)) {
                return answer("0", "缺少参数 " + key, "");
            }
            data.put(key, form.get(key));
        }
        return answer("1", "", data.toString());
    }

    /** MinorUtil's sign: MD5 of the other parameters as k=v joined by & in key order, then the key. */
    private static boolean signed(Map<String, String> query) throws Exception {
        Map<String, String> params = new HashMap<>(query);
        String sign = params.remove("sign");
        return StubServer.md5Sign(params, SIGN_KEY).equals(sign);
    }

    /** Digits 7 to 14 of an 18-character ID number, or null. */
    private static LocalDate birthDate(String cardId) {
        // Only the shape and a real, non-future birth date are checked; the last character, which
        // ID numbers use as a check digit, is never verified against the first 17 digits.
        if (cardId == null || !cardId.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(cardId.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String month(Map<String, String> query) {
        // The month is always the server's current month, and no month is read from the request.
        return query.get("gid") + "/" + query.get("crc") + "/" + YearMonth.now();
    }

    private static String answer(String status, String msg, String data) throws Exception {
        return new JSONObject().put("status", status).put("msg", msg).put("data", data).toString();
    }
}
