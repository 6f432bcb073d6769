/*
 * Fetches privacy content as a string on a background thread. startRequestPrivacyTask packs the
 * URL, the DNS flag and five PrivacySDK static fields into the params array and runs the task on
 * the shared thread pool, so separate requests can run in parallel. doInBackground either hands
 * the whole array to HttpDnsHelperUtil or calls defaultRequest with the URL alone. The result
 * reaches onPostExecute, which callers override, and an empty string stands for failure on the
 * defaultRequest path.
 */
package com.dallania.privacy.https_task;

import android.os.AsyncTask;
import android.util.Log;

import com.renvitix.sdk.agent.HttpDnsHelperUtil;
import com.dallania.privacy.PrivacySDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class RequestPrivacyInfo extends AsyncTask<String, Void, String> {
    private String TAG = "privacy";
    int timeOut = 5000;

    /**
     * Param positions are fixed: 0 url, 1 the flag as "true" or "false", 2 gameId, 3 distroId, 4
     * country, 5 language, 6 appVersion; privacyByDns receives the full array. An AsyncTask
     * instance can be executed only once, so each request needs a new RequestPrivacyInfo.
     */
    public void startRequestPrivacyTask(String url, boolean isUsePDns) {
        PrivacySDK.getInstance();
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                url,
                String.valueOf(isUsePDns),
                PrivacySDK.gameId,
                PrivacySDK.distroId,
                PrivacySDK.country,
                PrivacySDK.language,
                PrivacySDK.appVersion
        );
    }

    @Override
    protected String doInBackground(String... params) {
        String url = params[0];
        // String.valueOf(true) yields "true", so this branch is taken exactly when isUsePDns was
        // true.
        if (params[1].equals("true")) {
            return HttpDnsHelperUtil.getInstance().privacyByDns(url, params);
        } else {
            return defaultRequest(url);
        }
    }

    /**
     * Sends a GET carrying the SDK identity headers and returns the body on HTTP 200; it returns
     * "" for any other status, for a URL that starts with neither scheme, and for any exception.
     */
    public String defaultRequest(String strUrl){
        PrivacySDK.getInstance().enableLog("do defaultRequest,strlUrl = " + strUrl);
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        StringBuffer bs = null;

        try {
            // https is tested first because every https URL also starts with http; the two
            // branches differ only in the connection class they cast to.
            if(strUrl.startsWith("https")) {
                URL url = new URL(strUrl);

                HttpsURLConnection urlc = (HttpsURLConnection) url.openConnection();
                if (urlc != null) {
                    urlc.setRequestMethod("GET");
                    urlc.setRequestProperty("Content-Type", "application/json; utf-8");
                    urlc.setRequestProperty("x-distro-id", PrivacySDK.distroId);
                    urlc.setRequestProperty("x-game-id", PrivacySDK.gameId);
                    urlc.setRequestProperty("x-game-version", PrivacySDK.appVersion);
                    urlc.setRequestProperty("x-game-lang", PrivacySDK.language);
                    urlc.setRequestProperty("x-locale", PrivacySDK.country);
                    // The connect and read phases each time out after 5000 ms, and a timeout
                    // surfaces as an IOException that ends in the empty result.
                    urlc.setConnectTimeout(timeOut);
                    urlc.setReadTimeout(timeOut);
                    urlc.setUseCaches(false);
                    int httpCode = urlc.getResponseCode();
                    if (httpCode != HttpsURLConnection.HTTP_OK) {
                        return "";
                    }
                    // The body is decoded with the platform default charset, and readLine drops
                    // line breaks, so a two-line reply "a\nb" comes back as "ab".
                    inputStreamReader = new InputStreamReader(urlc.getInputStream());
                    bufferedReader = new BufferedReader(inputStreamReader);
                    bs = new StringBuffer();
                    String str = null;
                    // 取HTTP响应
                    while ((str = bufferedReader.readLine()) != null) {
                        bs.append(str);
                    }

                    inputStreamReader.close();
                    bufferedReader.close();
                    urlc.disconnect();

                    return bs.toString();
                }
            }
            else if(strUrl.startsWith("http")) {
                URL url = new URL(strUrl);
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                if (urlc != null) {
                    urlc.setRequestMethod("GET");
                    urlc.setRequestProperty("Content-Type", "application/json; utf-8");
                    urlc.setRequestProperty("x-distro-id", PrivacySDK.distroId);
                    urlc.setRequestProperty("x-game-id", PrivacySDK.gameId);
                    urlc.setRequestProperty("x-game-version", PrivacySDK.appVersion);
                    urlc.setRequestProperty("x-game-lang", PrivacySDK.language);
                    urlc.setRequestProperty("x-locale", PrivacySDK.country);
                    urlc.setConnectTimeout(timeOut);
                    urlc.setReadTimeout(timeOut);
                    urlc.setUseCaches(false);
                    int httpCode = urlc.getResponseCode();
                    if (httpCode != HttpURLConnection.HTTP_OK) {
                        return "";
                    }
                    inputStreamReader = new InputStreamReader(urlc.getInputStream());
                    bufferedReader = new BufferedReader(inputStreamReader);
                    bs = new StringBuffer();
                    String str = null;
                    // 取HTTP响应
                    while ((str = bufferedReader.readLine()) != null) {
                        bs.append(str);
                    }

                    inputStreamReader.close();
                    bufferedReader.close();
                    urlc.disconnect();

                    return bs.toString();
                }
            }
        } catch (MalformedURLException e) {
            Log.w(TAG,e.toString());
        } catch (IOException e) {
            Log.w(TAG,e.toString());
        } catch (Exception e) {
            Log.w(TAG,e.toString());
        }
        return "";
    }
}
