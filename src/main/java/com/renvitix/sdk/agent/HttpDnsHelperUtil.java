/*
 * Sends GET requests and returns the response body as a single string. The host is first resolved
 * to an IPv4 address through the pdns DNSResolver, and the request goes to that IP. If resolution
 * gives no address, privacyDefault sends the request to the original URL instead. The one shared
 * instance comes from getInstance. Both request methods read the instance field timeOut and the
 * static isOpenLog flag, which gates every debug log. 3xx responses on the resolved path are
 * followed by calling privacyByDns again. Failures of any kind end in an empty string, not an
 * exception.
 */
package com.renvitix.sdk.agent;

import android.util.Log;

import com.alibaba.pdns.DNSResolver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpDnsHelperUtil {
    /**
     * Static, so one setting covers every caller. It is false by default, so LogEnable writes
     * nothing until a caller sets it.
     */
    public static boolean isOpenLog = false;
    private static final String HTTP_SCHEMA = "http://";
    private static final String HTTPS_SCHEMA = "https://";

    final String TAG = "HttpDnsUtil";

    /**
     * Assigned only once, when getInstance first creates the instance. The request methods call
     * DNSResolver.getInstance() themselves and never read this field.
     */
    public static DNSResolver dnsResolver;

    private static volatile HttpDnsHelperUtil instance;
    private static Object lock = new Object();

    private HttpDnsHelperUtil() {

    }

    /**
     * Double-checked locking: the volatile instance is tested without the lock and again inside
     * it, so only the first caller creates the object and sets dnsResolver.
     */
    public static HttpDnsHelperUtil getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    dnsResolver = DNSResolver.getInstance();
                    instance = new HttpDnsHelperUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Requests the URL through the IP resolved by pdns, falling back to
     * {@link #privacyDefault} when the host cannot be resolved.
     */
    public String privacyByDns(String urlStr, String... params) {
        // Set on every call from its own parameters, so a call without them sends no headers.
        boolean isPrivacyV2 = params.length > 0;
        if (isPrivacyV2) {
            List<String> paramList = new ArrayList<>();
            for (String str : params) {
                paramList.add(str);
            }
            LogEnable("params的参数为：" + paramList);
        }
        LogEnable("执行DnsUrl: " + urlStr);
        HttpsURLConnection httpsConnection = null;
        HttpURLConnection httpConnection = null;
        try {
            // Parsed from the unmodified string. Its host name is used later for the Host header,
            // the certificate check and the base of relative redirects.
            URL requestUrl = new URL(urlStr);

            if (urlStr.startsWith("https")) {
                final String originalHost = requestUrl.getHost();
                // A null result means pdns has no IPv4 address for the host, and the request falls
                // back to privacyDefault with the same params.
                String hackHost = DNSResolver.getInstance().getIPV4ByHost(requestUrl.getHost());
                URL url = null;
                if (hackHost != null) {
                    LogEnable("get IP: " + hackHost + " for host: " + requestUrl.getHost() + "from pdns resolver success!");
                    String modifiedUrl = urlStr.replaceFirst(requestUrl.getHost(), hackHost);
                    url = new URL(modifiedUrl);
                    httpsConnection = (HttpsURLConnection) url.openConnection();
                    // The connection now targets an IP, so the default verifier is given
                    // originalHost and checks the certificate against the real name, not the IP.
                    httpsConnection.setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(originalHost, session);
                        }
                    });
                } else {
                    return privacyDefault(urlStr, params);
                }
                // Sets Host to the original name, so the server gets the name and not the IP it
                // was reached by.
                httpsConnection.setRequestProperty("Host", requestUrl.getHost());
            } else if (urlStr.startsWith("http")) {
                String hackHost = DNSResolver.getInstance().getIPV4ByHost(requestUrl.getHost());

                URL url = null;
                if (hackHost != null) {
                    LogEnable("get IP: " + hackHost + " for host: " + requestUrl.getHost() + " from pdns resolver success!");
                    String modifiedUrl = urlStr.replaceFirst(requestUrl.getHost(), hackHost);
                    url = new URL(modifiedUrl);
                    httpConnection = (HttpURLConnection) url.openConnection();
                } else {
                    return privacyDefault(urlStr, params);
                }
                httpConnection.setRequestProperty("Host", requestUrl.getHost());
            }

            // At most one connection is set at this point. If neither is set, the code falls
            // through to the final return of "".
            if (httpsConnection != null) {
                httpsConnection.setRequestMethod("GET");

                httpsConnection.setRequestProperty("Content-Type", "application/json; utf-8");

                // When any params are given, at least seven are expected, and indexes 2 to 6
                // become headers; 0 and 1 are not read here. With fewer, the out-of-bounds
                // exception is caught below and "" is returned.
                if (isPrivacyV2) {
                    httpsConnection.setRequestProperty("x-game-id", params[2]);
                    httpsConnection.setRequestProperty("x-distro-id", params[3]);
                    httpsConnection.setRequestProperty("x-locale", params[4]);
                    httpsConnection.setRequestProperty("x-game-lang", params[5]);
                    httpsConnection.setRequestProperty("x-game-version", params[6]);
                }

                // timeOut (5000 ms) covers both connecting and reading.
                httpsConnection.setConnectTimeout(timeOut);
                httpsConnection.setReadTimeout(timeOut);
                httpsConnection.setUseCaches(false);
                // Only status 200 counts as success. The whole body is read and returned.
                if (httpsConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    // 读取响应
                    InputStreamReader isr = new InputStreamReader(httpsConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(isr);
                    StringBuffer buffer = new StringBuffer();
                    String line;
                    // readLine drops line terminators and the lines are joined with no separator,
                    // so a body of "a\nb" comes back as "ab".
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    isr.close();
                    reader.close();

                    LogEnable("返回的数据为: " + buffer);

                    return buffer.toString();
                } else if (needRedirect(httpsConnection.getResponseCode())) {
                    LogEnable("重定向执行: " + urlStr);
                    //从返回的头部信息中获取重定向后的地址
                    String newUrl = httpsConnection.getHeaderField("Location");
                    if (newUrl == null) {
                        newUrl = httpsConnection.getHeaderField("location");
                    }
                    if (!(newUrl.startsWith(HTTP_SCHEMA) || newUrl.startsWith(HTTPS_SCHEMA))) {
                        URL u = new URL(urlStr);
                        newUrl = u.getProtocol() + "://" + u.getAuthority() + newUrl;
                    }
                    //自定义的方法，可做相对与绝对URL的相应的拼凑，结束之后，再次发出请求，以获取最新的响应文本信息
                    return privacyByDns(newUrl, params);
                }
                // Any other status, such as 404 or 500, returns an empty body.
                return "";
            } else if (httpConnection != null) {
                httpConnection.setRequestMethod("GET");

                httpConnection.setRequestProperty("Content-Type", "application/json; utf-8");

                if (isPrivacyV2) {
                    httpConnection.setRequestProperty("x-game-id", params[2]);
                    httpConnection.setRequestProperty("x-distro-id", params[3]);
                    httpConnection.setRequestProperty("x-locale", params[4]);
                    httpConnection.setRequestProperty("x-game-lang", params[5]);
                    httpConnection.setRequestProperty("x-game-version", params[6]);
                }

                httpConnection.setConnectTimeout(timeOut);
                httpConnection.setReadTimeout(timeOut);
                httpConnection.setUseCaches(false);
                // HttpsURLConnection.HTTP_OK is the inherited 200, so this plain-HTTP branch
                // checks the same status as the HTTPS one.
                if (httpConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    // 读取响应
                    InputStreamReader isr = new InputStreamReader(httpConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(isr);
                    StringBuffer buffer = new StringBuffer();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    isr.close();
                    reader.close();

                    LogEnable("返回的数据为: " + buffer);

                    return buffer.toString();
                } else if (needRedirect(httpConnection.getResponseCode())) {
                    LogEnable("重定向执行: " + urlStr);
                    //从返回的头部信息中获取重定向后的地址
                    String newUrl = httpConnection.getHeaderField("Location");
                    if (newUrl == null) {
                        newUrl = httpConnection.getHeaderField("location");
                    }
                    if (!(newUrl.startsWith(HTTP_SCHEMA) || newUrl.startsWith(HTTPS_SCHEMA))) {
                        URL u = new URL(urlStr);
                        newUrl = u.getProtocol() + "://" + u.getAuthority() + newUrl;
                    }
                    //自定义的方法，可做相对与绝对URL的相应的拼凑，结束之后，再次发出请求，以获取最新的响应文本信息
                    return privacyByDns(newUrl, params);
                }
                return "";
            }
        } catch (MalformedURLException e) {
            Log.w(TAG, "recursiveRequest MalformedURLException", e);
        } catch (IOException e) {
            Log.w(TAG, "recursiveRequest IOException");
        } catch (Exception e) {
            Log.w(TAG, "unknow exception");
        } finally {
            // Also runs on the early returns from fallback and redirect. In a redirect, this
            // call's connection is closed only after the recursive call returns.
            if (httpsConnection != null) {
                httpsConnection.disconnect();
            } else if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return "";
    }

    /**
     * An instance field, so changing it affects later calls from both request methods.
     */
    int timeOut = 5000;

    /**
     * Requests the URL directly, without pdns resolution.
     *
     * @return the response body, or an empty string on failure
     */
    public String privacyDefault(String urlStr, String... params) {
        // Uses normal system resolution, with the same headers, params rule and timeouts as
        // privacyByDns, but has no redirect branch.
        LogEnable("执行了默认逻辑");
        boolean isPrivacyV2 = params.length > 0;
        try {
            if (urlStr.startsWith("https")) {
                URL httpsUrl = new URL(urlStr);

                HttpsURLConnection connection = (HttpsURLConnection) httpsUrl.openConnection();
                if (connection != null) {
                    connection.setRequestMethod("GET");

                    connection.setRequestProperty("Content-Type", "application/json; utf-8");

                    if (isPrivacyV2) {
                        connection.setRequestProperty("x-game-id", params[2]);
                        connection.setRequestProperty("x-distro-id", params[3]);
                        connection.setRequestProperty("x-locale", params[4]);
                        connection.setRequestProperty("x-game-lang", params[5]);
                        connection.setRequestProperty("x-game-version", params[6]);
                    }

                    connection.setConnectTimeout(timeOut);
                    connection.setReadTimeout(timeOut);
                    connection.setUseCaches(false);
                    if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                        // 读取响应
                        InputStreamReader isr = new InputStreamReader(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(isr);
                        StringBuffer buffer = new StringBuffer();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            buffer.append(line);
                        }
                        isr.close();
                        reader.close();

                        // Disconnect is only called after a 200 response. Other statuses return
                        // without it.
                        connection.disconnect();
                        return buffer.toString();
                    }
                    // A non-200 status, including 3xx, returns an empty string; Location is not
                    // read here.
                    return "";
                }
            } else if (urlStr.startsWith("http")) {
                URL httpUrl = new URL(urlStr);
                HttpURLConnection connection = (HttpURLConnection) httpUrl.openConnection();
                if (connection != null) {
                    connection.setRequestMethod("GET");

                    connection.setRequestProperty("Content-Type", "application/json; utf-8");

                    if (isPrivacyV2) {
                        connection.setRequestProperty("x-game-id", params[2]);
                        connection.setRequestProperty("x-distro-id", params[3]);
                        connection.setRequestProperty("x-locale", params[4]);
                        connection.setRequestProperty("x-game-lang", params[5]);
                        connection.setRequestProperty("x-game-version", params[6]);
                    }
                    connection.setConnectTimeout(timeOut);
                    connection.setReadTimeout(timeOut);
                    connection.setUseCaches(false);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // 读取响应
                        InputStreamReader isr = new InputStreamReader(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(isr);
                        StringBuffer buffer = new StringBuffer();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            buffer.append(line);
                        }
                        isr.close();
                        reader.close();

                        connection.disconnect();

                        LogEnable("返回的数据为: " + buffer);
                        return buffer.toString();
                    }
                    return "";
                }
            }
        } catch (MalformedURLException e) {
            // Each failure prints its stack trace and ends in the final empty-string return.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Writes to Log.d under TAG only while the static isOpenLog is true.
     */
    public void LogEnable(String str) {
        if (isOpenLog) {
            Log.d(TAG, str);
        }
    }

    /**
     * Covers 300 to 399 inclusive: 301 and 399 return true, while 299 and 400 return false.
     */
    private boolean needRedirect(int httpStatus) {
        return httpStatus >= 300 && httpStatus < 400;
    }
}
