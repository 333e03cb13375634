/*
 * Runs blocking HTTP requests on a new thread per call and hands the body text to a CallBack from
 * that worker thread, not the caller's thread. The no-body post and getWithHeader read into the
 * shared response field and clear it after the callback, so overlapping calls on one instance
 * write into the same string. The form post keeps its result in a local. Reply lines are joined
 * with their line breaks dropped, and on failure the callback still runs with whatever was read,
 * often empty.
 */
package com.ixnevio.gamecenter.net;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpConnect {
	private String response = "";

	/**
	 * Writes no body and never enables output, so for an http URL this issues a GET; connect and
	 * read each time out after 15 seconds.
	 */
	public void post(final String url, final CallBack callBack) {
		new Thread() {
			public void run() {
				BufferedReader reader = null;
				try {
					URL urlObj = new URL(url);
					URLConnection con = urlObj.openConnection();
					con.setConnectTimeout(15000);
					con.setReadTimeout(15000);
					con.setRequestProperty("User-Agent",
							"Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");

					DataInputStream input = new DataInputStream(con
							.getInputStream());

					reader = new BufferedReader(
							new InputStreamReader(input, "UTF-8"));
					String line = null;
					while ((line = reader.readLine()) != null) {
						response = response + line;
					}
					reader.close();
				} catch (MalformedURLException e) {
					e.getLocalizedMessage();
				} catch (IOException e) {
					e.getLocalizedMessage();
				} finally {
					closeQuietly(reader);
				}

				// Reached after success or failure alike, with whatever text was read before any
				// error.
				callBack.callBack(response);
				response = "";
			}

		}.start();
	}

	/**
	 * 向指定URL发送GET方法的请求, 如果URL带有参数,则直接在URL后面跟参数
	 * 
	 * @param url
	 *            发送请求的URL
	 */
	public void getWithHeader(final String url,
			final HashMap<String, Object> header_para, final CallBack callBack) {
		new Thread() {
			public void run() {
				BufferedReader reader = null;
				try {
					// 打开和URL之间的连接
					URL urlObj = new URL(url);
					URLConnection conn = urlObj
							.openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					conn
							.setRequestProperty("User-Agent",
									"Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");

					// headParas
					for (Map.Entry<String, Object> entry : header_para.entrySet()) {
						// Each header value is sent as its toString(); a null map or null value
						// throws inside the try, so the callback gets whatever response holds,
						// normally empty.
						conn.setRequestProperty(entry.getKey().toString(),
								entry.getValue().toString());
					}

					// 定义 BufferedReader输入流来读取URL的响应

					DataInputStream input = new DataInputStream(conn
							.getInputStream());

					reader = new BufferedReader(
							new InputStreamReader(input, "UTF-8"));
					String line = null;
					while ((line = reader.readLine()) != null) {
						response = response + line;
					}
					reader.close();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					closeQuietly(reader);
				}
				callBack.callBack(response);
				response = "";
			}

		}.start();
	}

	public void post(final String url, final Map<String, String> params,
			final CallBack callBack) {
		new Thread() {
			public void run() {
				PrintWriter out = null;
				BufferedReader in = null;
				String result = "";
				try {

					String param = "";
					if (params != null) {
						param = urlParamsFormat(params, "UTF-8");
					}

					// The encoded parameters go only in the body. For example, {a=1, b=x y} gives
					// "a=1&b=x+y".
					URL realUrl = new URL(url);
					// 打开和URL之间的连接
					URLConnection conn = realUrl.openConnection();
					// 设置通用的请求属性
					conn.setRequestProperty("accept", "*/*");
					conn.setRequestProperty("connection", "Keep-Alive");
					conn.setRequestProperty("user-agent",
							"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
					// 发送POST请求必须设置如下两行
					conn.setDoOutput(true);
					conn.setDoInput(true);
					// 获取URLConnection对象对应的输出流
					out = new PrintWriter(conn.getOutputStream());
					// 发送请求参数
					out.print(param);
					// flush输出流的缓冲
					out.flush();
					// 定义BufferedReader输入流来读取URL的响应
					in = new BufferedReader(new InputStreamReader(conn
							.getInputStream()));
					// This reply is decoded with the platform default charset, unlike the UTF-8
					// readers in the other two methods.
					String line;
					while ((line = in.readLine()) != null) {
						result += line;
					}
				} catch (Exception e) {
					Log.d("Basic", "发送 POST 请求出现异常！" + e);
					e.printStackTrace();
				}
				// 使用finally块来关闭输出流、输入流
				finally {
					try {
						if (out != null) {
							out.close();
						}
						if (in != null) {
							in.close();
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				// Runs after the finally block on every path; after an error, result holds the
				// text read before it, or empty.
				callBack.callBack(result);
			}

		}.start();

	}

	// 参数组装

	public static String urlParamsFormat(Map<String, String> params,
			final String charset) throws UnsupportedEncodingException {

		StringBuilder builder = new StringBuilder();

		for (Iterator<String> it = params.keySet().iterator(); it.hasNext();) {

			String item = it.next();

			String value = params.get(item);

			// Pairs follow the map's iteration order, and a pair with a null or empty key or value
			// is dropped; for example {a=1, b=""} yields "a=1".
			if (TextUtils.isEmpty(item) || TextUtils.isEmpty(value))
				continue;

			item = URLEncoder.encode(item, charset);

			value = URLEncoder.encode(value, charset);

			// The separator goes only between kept pairs, so the result never starts or ends with
			// &.
			if (builder.length() > 0) {
				builder.append("&");
			}

			builder.append(item);

			builder.append("=");

			builder.append(value);

		}

		return builder.toString();

	}

	/**
	 * Closing an already closed BufferedReader does nothing, so calling this after the explicit
	 * close in the try is harmless.
	 */
	private static void closeQuietly(BufferedReader reader) {
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 头部信息转码
	private static String encodeHeadInfo(String headInfo) {

		StringBuffer sb = new StringBuffer();
		int size = headInfo.length();
		char temp = 0;
		for (int i = 0; i < size; i++) {
			temp = headInfo.charAt(i);
			if (temp > 31 && temp < 127) {
				sb.append(temp);
			} else {
				sb.append(String.format("\\u%04x", (int) temp));
			}
		}
		return sb.toString();
	}

}
