/*
 * Reports payments and real-name data for minors to a server and decides whether a payment may go
 * ahead, driven by a numeric flag string. Flag 0 means not yet verified, 1 to 3 are age groups
 * whose messages name under 8, under 16 and under 18, and 4 or above means verification is done
 * and no limit applies. Each request is signed by hashing the parameters in alphabetical key
 * order, plus a millisecond timestamp and a fixed suffix, with IXNEVIO_MD5.sign; the result
 * travels as sign next to the same values. Replies are JSON with status, msg and data, where
 * status 1 means success, and every outcome, including parse failures, reaches the caller through
 * MinorUtilCallBack.
 */
package com.ixnevio.gamecenter.utl;

import android.text.TextUtils;

import com.ixnevio.gamecenter.net.CallBack;
import com.ixnevio.gamecenter.net.HttpConnect;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MinorUtil {


    /**
     * 上报订单信息
     *
     * @param crc
     * @param gid
     * @param money
     * @param flag
     */
    public static void sendPayInfo(String url, String gid, String crc, String money, String flag,
                                   final MinorUtilCallBack minorUtilCallBack) {
        String endPoint = url + "/Sfz/setPayInfo";
        System.out.println("sendPayInfo:" + endPoint + " " + gid + " " + crc + " " + money + " " + flag);
        // The time is read once so the signed string and the query carry the same value.
        long time = System.currentTimeMillis();
        // Only flags below 4 are reported; for 4 and above nothing is sent and the callback is
        // never called. Integer.valueOf throws NumberFormatException for a non-numeric flag.
        if (Integer.valueOf(flag) < 4) {
            HttpConnect conn = new HttpConnect();

            // Keys appear in alphabetical order (crc, gid, money, time), followed directly by the
            // fixed suffix with no separator; the query below lists the same values in a different
            // order and leaves the suffix out.
            String needMd5 = "crc=" + crc + "&gid=" + gid + "&money=" + money
                    + "&time=" + time + "YOUR_SIGN_KEY";
            String md5 = IXNEVIO_MD5.sign(needMd5);
            endPoint += "?crc=" + crc + "&money=" + money + "&gid=" + gid
                    + "&time=" + time + "&sign=" + md5;
            System.out.println("sendPayInfo:" + endPoint);
            conn.post(endPoint, new CallBack() {

                @Override
                public void callBack(String result) {
                    System.out.println("sendPayInfo callBack:" + result);
                    JSONObject jo;
                    String status;
                    String msg;
                    String data;
                    try {
                        // All three keys are required: getString throws JSONException when any of
                        // them is missing, so even a reply that has a status then becomes the
                        // generic network failure below.
                        jo = new JSONObject(result);
                        status = jo.getString("status");
                        msg = jo.getString("msg");
                        data = jo.getString("data");
                        // Any status other than 1 is reported as a failure, with the server's msg
                        // and data passed through unchanged.
                        if (!TextUtils.equals(status, "1")) {
                            minorUtilCallBack.minorutilCallback(false, msg, data);
                        } else {
                            minorUtilCallBack.minorutilCallback(true, msg, data);
                        }
                    } catch (JSONException e) {
                        minorUtilCallBack.minorutilCallback(false, "网络连接失败，请重试", "");
                    }
                }
            });
        }
    }

    /**
     * 上报信息
     *
     * @param crc
     * @param gid
     * @param pid
     * @param open_id
     * @param card_id
     * @param name
     * @param flag
     */
    public static void realNameRegister(String url, String gid, String pid, String open_id,
                                        String crc, String card_id, String name, String flag,
                                        final MinorUtilCallBack minorUtilCallBack) {
        String endPoint = url + "/Sfz/pushCardId";
        System.out.println("sendCardId:" + endPoint + " " + gid + " " + pid + " " + open_id + " " + crc + " " + flag);
        long time = System.currentTimeMillis();
        // Players who are already verified get an immediate success without a request, with data
        // set to the JSON text {"flag":"4"}.
        if (Integer.valueOf(flag) >= 4) {
            try {
                JSONObject jsobject = new JSONObject();
                jsobject.put("flag", "4");
                minorUtilCallBack.minorutilCallback(true, "已完成实名认证", jsobject.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            HttpConnect conn = new HttpConnect();
            // The signature also covers card_id and name, in alphabetical key order card_id, crc,
            // gid, name, open_id, pid, time, even though those two values are not in the query.
            String needMd5 = "card_id=" + card_id
                    + "&crc=" + crc
                    + "&gid=" + gid
                    + "&name=" + name
                    + "&open_id=" + open_id
                    + "&pid=" + pid
                    + "&time=" + time
                    + "YOUR_SIGN_KEY";
            String md5 = IXNEVIO_MD5.sign(needMd5);
            endPoint += "?crc=" + crc + "&gid=" + gid + "&pid=" +
                    pid + "&open_id=" + open_id + "&time=" + time + "&sign=" + md5;
            // The ID number and the real name go in the body, not in the URL.
            Map<String, String> card = new HashMap<String, String>();
            card.put("card_id", card_id);
            card.put("name", name);

            System.out.println("realNameRegister:" + endPoint);
            // Reply handling matches sendPayInfo: status 1 succeeds, anything else passes msg and
            // data through, and a parse error gives the generic failure.
            conn.post(endPoint, card, new CallBack() {

                @Override
                public void callBack(String result) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        String status = jo.getString("status");
                        String msg = jo.getString("msg");
                        String data = jo.getString("data");
                        if (!TextUtils.equals(status, "1")) {
                            minorUtilCallBack.minorutilCallback(false, msg, data);
                        } else {
                            minorUtilCallBack.minorutilCallback(true, msg, data);
                        }
                    } catch (JSONException e) {
                        minorUtilCallBack.minorutilCallback(false, "网络连接失败，请重试", "");
                    }
                }
            });

        }
    }

    /**
     * 获取充值限额信息
     *
     * @param crc
     * @param gid
     * @param flag
     */
    public static void getPayInfo(String url, String gid, String crc, final String flag, final String amount,
                                  final MinorUtilCallBack minorUtilCallBack) {

        // Local checks come first and return before any network call; the text comparisons run
        // before Integer.valueOf, so flags 0 to 3 are matched as strings.
        if (flag.equals("0")) {
            minorUtilCallBack.minorutilCallback(false, "请先完成实名认证后再进行充值操作", "");
            return;
        }

        if (flag.equals("1")) {
            minorUtilCallBack.minorutilCallback(false, "未满8周岁无法进行充值操作", "");
            return;
        }

        // Flag 2 refuses any single payment over 50 and flag 3 any over 100; an amount within the
        // limit still goes on to the server's monthly check.
        if (flag.equals("2")) {
            if (Integer.valueOf(amount) > 50) {
                minorUtilCallBack.minorutilCallback(false, "未满16周岁无法进行单笔大于50元的充值操作", "");
                return;
            }
        }

        if (flag.equals("3")) {
            if (Integer.valueOf(amount) > 100) {
                minorUtilCallBack.minorutilCallback(false, "未满18周岁无法进行单笔大于100元的充值操作", "");
                return;
            }
        }

        // Flags of 4 and above pass with empty msg and data and without a request.
        if (Integer.valueOf(flag) >= 4) {
            minorUtilCallBack.minorutilCallback(true, "", "");
            return;
        }


        final String endPoint = url + "/Sfz/getPayInfo";

        System.out.println("getPayInfo:" + endPoint + " " + gid + " " + crc + " " + flag);
        long time = System.currentTimeMillis();

        if (Integer.valueOf(flag) < 4) {

            HttpConnect conn = new HttpConnect();

            // Only crc, gid and time are signed here; flag and amount never leave the device and
            // are applied to the server's answer instead.
            String needMd5 = "crc=" + crc + "&gid=" + gid + "&time=" + time
                    + "YOUR_SIGN_KEY";
            String md5 = IXNEVIO_MD5.sign(needMd5);
            String endPoint2 = endPoint + "?crc=" + crc + "&gid=" + gid + "&time=" + time + "&sign=" + md5;

            System.out.println("getPayInfo:" + endPoint2);

            conn.post(endPoint2, new CallBack() {

                @Override
                public void callBack(String result) {
                    JSONObject jo;
                    String status;
                    String msg;
                    String data;

                    try {
                        jo = new JSONObject(result);
                        status = jo.getString("status");
                        // data is read before the status is checked, so a failure reply without
                        // data also ends up in the catch.
                        data = jo.getString("data");

                        if (!TextUtils.equals(status, "1")) {
                            msg = jo.getString("msg");
                            minorUtilCallBack.minorutilCallback(false, msg, "");
                        } else {

                            // data is the amount already used; flag 2 allows 200 in total and flag
                            // 3 allows 400. Example with flag 2: data 180 and amount 30 gives 200
                            // - 180 = 20 < 30, so the payment is refused; amount 20 gives 20 < 20,
                            // false, so it is accepted.
                            if (flag.equals("2")) {
                                if (200 - Integer.valueOf(data) < Integer.valueOf(amount)) {
                                    minorUtilCallBack.minorutilCallback(false, "您该笔充值已超过当月剩余充值额度,请更换其他档位尝试", "");
                                    return;
                                }
                            }

                            if (flag.equals("3")) {
                                if (400 - Integer.valueOf(data) < Integer.valueOf(amount)) {
                                    minorUtilCallBack.minorutilCallback(false, "您该笔充值已超过当月剩余充值额度,请更换其他档位尝试", "");
                                    return;
                                }
                            }
                            // On success the server's data string is passed back unchanged.
                            minorUtilCallBack.minorutilCallback(true, "", data);
                        }
                    } catch (JSONException e) {
                        System.out.println("getPayInfo:" + e.toString());
                        minorUtilCallBack.minorutilCallback(false, "网络连接失败,请重试", "");
                    }
                }
            });
        }

    }


    /**
     * Single result channel for all three calls: issuccess gives the outcome, msg holds text for
     * the user (empty on some success paths), and data holds the server's data string or an empty
     * string when there is none.
     */
    public interface MinorUtilCallBack {

        void minorutilCallback(boolean issuccess, String msg, String data);

    }

}
