/*
 * Stand-in for the FC store server's account APIs (login and account cancellation), on the one
 * server stand-in. The login API decrypts the credential with the product key and answers the
 * account it names; the cancellation API answers the application time it holds and revokes it.
 */
package com.bellefen.stubserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class LoginRoutes {
    /** The server's own copy of the product key: the one the app ships with. */
    private static final String SETTINGS = "src/main/assets/fcsdk_settings.json";

    /** Account -> the time its cancellation was applied for, in seconds. */
    private static final Map<String, Long> cancellations = new ConcurrentHashMap<>();

    private LoginRoutes() {
    }

    public static void install(StubServer server) {
        server.route("/cn/auth/login", LoginRoutes::login);
        server.route("/cn/auth/cancellation", request -> {
            Long applyTime = cancellations.get(new JSONObject(request.body).optString("account"));
            // An account that never went through applyCancellation answers applyTime 0; no request
            // route creates a cancellation.
            return answer(new JSONObject().put("applyTime", applyTime == null ? 0 : applyTime));
        });
        server.route("/cn/auth/cancellation/revoke", request -> {
            cancellations.remove(new JSONObject(request.body).optString("account"));
            return answer(new JSONObject());
        });
    }

    /** The account has applied for cancellation at applyTime (seconds). */
    public static void applyCancellation(String account, long applyTime) {
        cancellations.put(account, applyTime);
    }

    private static String login(StubServer.Request request) throws Exception {
        JSONObject login;
        try {
            login = new JSONObject(decrypt(new JSONObject(request.body).getString("credential")));
        } catch (Exception e) {
            return new JSONObject().put("code", 1).put("message", "Invalid credential").toString();
        }
        String method = login.getString("loginMethod");
        String account;
        switch (method) {
            // The account name is built straight from the QQ openid or the WeChat code, and no
            // call is made to QQ or WeChat to exchange or check them.
            case "qq":
                account = "qq_" + login.getJSONObject("credential").getString("openid");
                break;
            case "wechat":
                account = "wx_" + login.getJSONObject("credential").getString("code");
                break;
            case "pwd":
            case "inherit":
                account = new JSONObject(login.getString("credential")).getString("account");
                break;
            case "mobile":
                String mobile = fromBase64(login.getString("credential"));
                account = mobile.substring(0, mobile.indexOf(','));
                break;
            case "mobileAuth":
                account = new JSONObject(fromBase64(login.getString("credential"))).getString("phone");
                break;
            default:
                throw new IllegalArgumentException("Unknown login method: " + method);
        }
        return answer(new JSONObject().put("account", account));
    }

    private static String answer(JSONObject data) throws Exception {
        return new JSONObject().put("code", 0).put("data", data).toString();
    }

    private static String decrypt(String base64) throws Exception {
        byte[] key = new JSONObject(new String(Files.readAllBytes(Paths.get(SETTINGS)), StandardCharsets.UTF_8))
                .getString("productKey").getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static String fromBase64(String base64) {
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }
}
