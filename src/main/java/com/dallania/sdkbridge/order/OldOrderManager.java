/*
 * Reads the legacy order history file "historyOrders" from the app's data directory, parses its
 * JSON into HistoryOrderInfo objects, and writes them back out as a flat JSON array string.
 * getOrderList reads the file and builds the output, while parseOrderJson turns the stored
 * {"orders":[...]} object into a list. A read or parse failure returns an empty string instead of
 * "[]", so a missing or broken file can be told apart from an empty history.
 */
package com.dallania.sdkbridge.order;

import com.dallania.sdkbridge.util.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理老的订单类型
 */
public class OldOrderManager
{
    public static String TAG = "OldOrderManager";

    /**
     * 获取本地的历史订单
     *
     * @return 订单列表的 json，读取失败时为空字符串
     */
    public static String getOrderList()
    {
        ArrayList<HistoryOrderInfo> orders = new ArrayList<HistoryOrderInfo>();
        // UnityPlayer.currentActivity must already be set, since the file path is built from that
        // activity's private data directory.
        String appDir = UnityPlayer.currentActivity.getApplicationInfo().dataDir;
        try (FileInputStream fis = new FileInputStream(appDir + "/" + "historyOrders"))
        {

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[1024];

            // Copies the file in 1024-byte chunks until read returns -1, then decodes the bytes
            // with the platform default charset.
            while ((nRead = fis.read(data)) != -1)
            {
                buffer.write(data, 0, nRead);
            }
            String backup = new String(buffer.toByteArray());
            // An empty file skips parsing and leaves orders empty, so the method returns "[]".
            if (backup.length() > 0)
            {
                // A JSONException from here is caught below, so one malformed order makes the
                // whole call return "" rather than a partial list.
                orders = parseOrderJson(backup);
            }
        }
        catch (Exception e)
        {
            LogUtil.Log(TAG, "获取不到旧本地历史订单");
            return "";
        }
        JSONArray array = new JSONArray();
        for (HistoryOrderInfo orderInfo : orders)
        {
            JSONObject object = new JSONObject();
            // A failure on one order drops only that entry, and the remaining orders are still
            // added.
            try
            {
                object.put("orderId", orderInfo.orderId);
                object.put("isPayed", orderInfo.isPayed);
                object.put("isCanceled", orderInfo.isCanceled);
                object.put("productName", orderInfo.productName);
                object.put("timeTick", orderInfo.timeTick);
                array.put(object);
            }
            catch (JSONException e)
            {
                LogUtil.Log(TAG, "解析旧的历史订单异常");
            }
        }
        return array.toString();
    }

    /**
     * 解析本地保存的订单 json
     *
     * @param orderJson
     * @return
     * @throws JSONException
     */
    private static ArrayList<HistoryOrderInfo> parseOrderJson(String orderJson) throws JSONException
    {
        ArrayList<HistoryOrderInfo> onlineOrders = new ArrayList<HistoryOrderInfo>();
        // Expects a top-level object holding an "orders" array, and each element needs all five
        // keys with matching types, or the typed getters throw and the whole parse fails.
        JSONObject retdata = (new JSONObject(orderJson));

        JSONArray orders = retdata.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++)
        {
            JSONObject order = orders.getJSONObject(i);
            String orderId = order.getString("orderId");
            String productName = order.getString("productName");
            long timeTick = order.getLong("timeTick");
            boolean isPayed = order.getBoolean("isPayed");
            boolean isCanceled = order.getBoolean("isCanceled");

            HistoryOrderInfo orderInfo = new HistoryOrderInfo();
            orderInfo.orderId = orderId;
            orderInfo.productName = productName;
            orderInfo.timeTick = timeTick;
            orderInfo.isPayed = isPayed;
            orderInfo.isCanceled = isCanceled;
            onlineOrders.add(orderInfo);
        }
        return onlineOrders;
    }
}
