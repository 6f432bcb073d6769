/*
 * Singleton that reads the packaged asset distroConfig.bytes, decodes its bytes as ASCII, passes
 * the text through CreptUtil.getDec, and parses the result as JSON into game, distribution and
 * build fields. load and readConfigJson both fill _configText and then call initConfig.
 * preReadParam and preReadChannelParam read the file on first use while _configText is still null.
 * preReadChannelParam merges the account, pay, special and ad agent arrays into a cached jsonArray
 * once, then returns the sdkParams value from the entry whose androidAgent matches an
 * AndroidSdkType name.
 */
package com.dallania.sdkbridge.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.dallania.sdkbridge.util.CreptUtil;
import com.dallania.sdkbridge.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk配置获取.
 * 读取本地配置，初始化。
 */
public class SdkConfig {

    /**
     * Stays null until the file is read; the preRead methods use null to decide whether to read
     * it.
     */
    String _configText;
    private JSONObject gameConfigJson;
    private JSONObject distroConfigJson;
    private JSONObject buildConfigJson;
    private JSONObject additionalRulesJson;
    public String channelType;
    public String distroId;
    public String usePDns;
    public JSONObject appParams;
    public JSONObject subDistroIdGroup;
    /**
     * Defaults to true and changes only when additionalRules contains showPrivacyPolicy.
     */
    public boolean usePrivacy = true;
    /**
     * Cleared and refilled on each initConfig call, so reading the file again does not duplicate
     * tags.
     */
    public ArrayList<String> tags = new ArrayList<>();
    public String gameId;
    public String distroName;
    public String version;

    // 单例模式。
    private static SdkConfig _instance;

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static SdkConfig getInstance() {
        if (_instance == null) {
            _instance = new SdkConfig();
        }
        return _instance;
    }

    public void load(Context context) {
        //读取本地参数
        try {
            AssetManager assetManager = context.getAssets();
            InputStream stream = assetManager.open("distroConfig.bytes");
            // The buffer is sized from available() and filled by a single read call.
            int length = stream.available();
            byte[] bytes = new byte[length];
            stream.read(bytes);
            stream.close();
            String config = new String(bytes,"ASCII");
            CreptUtil c = new CreptUtil();
            this._configText = c.getDec(config);
            initConfig();
        } catch (IOException | JSONException e) {
            // Any read or parse failure becomes an unchecked RuntimeException, so a failed load
            // reaches the caller.
            throw new RuntimeException(e);
        }
    }


    /**
     * 初始化配置
     *
     * @throws JSONException
     */
    private void initConfig() throws JSONException {
        // getString, getJSONObject and getJSONArray throw JSONException for a missing key, so
        // every key read here is required except showPrivacyPolicy.
        gameConfigJson = new JSONObject(_configText);
        gameId = gameConfigJson.getString("id");
        //游戏版本号
        version = gameConfigJson.getString("version");
        distroConfigJson = gameConfigJson.getJSONObject("distro");
        distroId = distroConfigJson.getString("id");
        //子渠道id组
        subDistroIdGroup = distroConfigJson.getJSONObject("subDistroIds");
        //主渠道名字
        distroName = distroConfigJson.getString("name");
        //构建配置
        buildConfigJson = distroConfigJson.getJSONObject("buildConfig");
        //附件规则
        additionalRulesJson = distroConfigJson.getJSONObject("additionalRules");
        //渠道标识
        channelType = buildConfigJson.getString("channelType");
        //调用Pdns标识
        usePDns = buildConfigJson.getString("usePDns");
        //是否显示隐私政策
        if (additionalRulesJson.has("showPrivacyPolicy")) {
            usePrivacy = additionalRulesJson.getBoolean("showPrivacyPolicy");
        }
        //取标签
        JSONArray tagsArray = buildConfigJson.getJSONArray("tags");
        tags.clear();
        for (int i = 0; i < tagsArray.length(); i++) {
            tags.add(tagsArray.getString(i));
        }
        //appParams节点
        appParams = buildConfigJson.getJSONObject("appParams");
    }

    /**
     * 读取本地配置文件
     */
    void readConfigJson(Context context) throws IOException, JSONException {
        // 最多尝试3次读取文件，失败报异常。
        AssetManager assetManager = context.getAssets();
        InputStream stream = null;
        // Tries to open the asset up to three times; a success breaks out of the loop, and a third
        // failure is logged and rethrown.
        for (int i = 1; i <= 3; i++) {
            try {
                stream = assetManager.open("distroConfig.bytes");
                break;
            } catch (IOException ex) {
                if (i == 3) {
                    Log.e("Unity", "Failed to read config after 3 tries.");
                    throw ex;
                }
            }
        }
        int length = stream.available();
        byte[] bytes = new byte[length];
        stream.read(bytes);
        stream.close();

        String config = new String(bytes,"ASCII");
        CreptUtil c = new CreptUtil();
        this._configText = c.getDec(config);
        //初始化配置
        initConfig();
    }


    /**
     * 用于获取配置参数 根据key来取 没取到返回空串，异常返回null.
     */
    public String preReadParam(String key, Context context) {
        // Returns the appParams value for key, "" when appParams lacks the key, and null when
        // reading or parsing fails.
        try {
            //读文件内容
            if (_configText == null) {
                readConfigJson(context);
            }
            //渠道参数
            if (appParams.has(key)) {
                return appParams.getString(key);
            } else {
                return "";
            }
        } catch (JSONException e) {
            if (LogUtil.isShowLog) {
                e.printStackTrace();
            }
            return null;
        } catch (IOException e) {
            return null;
        }
    }


    /**
     * Cache of the merged agent configs; while it is empty, the merge runs on the next
     * preReadChannelParam call.
     */
    JSONArray jsonArray = new JSONArray();
    private Map<String, String> tempMap = new HashMap<>();

    /*
     *获取各类渠道参数
     * @param sdkType
     * @param key
     * @return
     * **/
    public String preReadChannelParam(Context context, AndroidSdkType sdkType, String key) {
        //要取的参数名
        String result = "";
        //构建节点
        if (_configText == null) {
            try {
                readConfigJson(context);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // Builds the merged array once, in the order account, pay, special, then ad entries.
            if (jsonArray.length() == 0) {
                //原渠道数组
                String accountArray = buildConfigJson.getString("accountAgentConfigs");
                String payArray = buildConfigJson.getString("payAgentConfigs");
                //特殊配置
                String specialArray = buildConfigJson.getString("specialAgentConfigs");
                //广告配置
                String adArray = buildConfigJson.getString("adAgentConfigs");

                jsonArray = stringToJSONArray(accountArray);
                JSONArray payJsonArray = stringToJSONArray(payArray);
                JSONArray adJsonArray = stringToJSONArray(adArray);
                JSONArray specialJsonArray = stringToJSONArray(specialArray);

                //合并账号、支付、特殊获得集合
                JSONArray combineArray = joinJSONArray(jsonArray, payJsonArray);
                combineArray = joinJSONArray(combineArray, specialJsonArray);


                //合并广告集合
                jsonArray = joinJSONArray(combineArray, adJsonArray);
            }
            // The loop checks every entry, so when several entries match and contain the key, the
            // last one wins.
            for (int i = 0; i < jsonArray.length(); i++) {
                //读取当前渠道名
                String name = jsonArray.getJSONObject(i).getJSONObject("androidAgentInfo").getString("androidAgent");
                // Compares against the enum constant's name; for example,
                // AndroidSdkType.KuaiShouPay matches androidAgent "KuaiShouPay".
                if (sdkType.name().equals(name)) {
                    JSONObject tempObject = jsonArray.getJSONObject(i).getJSONObject("sdkParams");
                    if (tempObject.has(key)) {
                        result = tempObject.getString(key);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns "" when no entry matched, the key was absent, or a JSONException was caught.
        return result;
    }
    /**
     * An empty or null string gives an empty array instead of a parse error; any other text must
     * be valid JSON array text.
     */
    public JSONArray stringToJSONArray(String jsonString) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (TextUtils.isEmpty(jsonString)) {
            return jsonArray;
        }
        return new JSONArray(jsonString);
    }
    /**
     * Joins two arrays by writing each element's text into one string and parsing it again; every
     * element must be a JSONObject, and any failure is caught so the method returns null.
     */
    public JSONArray joinJSONArray(JSONArray mData, JSONArray b) {
        JSONArray joined = null;
        StringBuffer stringBuffer = new StringBuffer();
        try {
            int mDataLength = mData.length();
            for (int i = 0; i < mDataLength; i++) {
                JSONObject jsonObject = (JSONObject) mData.get(i);
                if (i == mDataLength - 1) {
                    stringBuffer.append(jsonObject.toString());
                } else {
                    stringBuffer.append(jsonObject.toString()).append(",");
                }
            }
            int bLength = b.length();
            // Adds a comma between the two parts only when both are non-empty; for example, [A]
            // and [B,C] give "A,B,C", wrapped as [A,B,C], while an empty first array with [B]
            // gives [B].
            if (bLength > 0 && !TextUtils.isEmpty(stringBuffer)) {
                stringBuffer.append(",");
            }
            for (int i = 0; i < bLength; i++) {
                JSONObject jsonObject = (JSONObject) b.get(i);
                if (i == bLength - 1) {
                    stringBuffer.append(jsonObject.toString());
                } else {
                    stringBuffer.append(jsonObject.toString()).append(",");
                }
            }
            stringBuffer.insert(0, "[").append("]");
            joined = new JSONArray(stringBuffer.toString());
        } catch (Exception e) {
        }
        return joined;
    }

}
