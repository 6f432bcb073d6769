/*
 * Converts role JSON into a UserInfo through one shared ObjectMapper, configured once when the
 * class loads.
 */
package com.dallania.sdkbridge.util;

import com.dallania.sdkbridge.config.UserInfo;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonUtil {
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Unknown keys are ignored; JSON that cannot be read gives an empty UserInfo, never null.
     */
    public static UserInfo userInfoDataBind(String json) {
        try {
            UserInfo userInfo = mapper.readValue(json, UserInfo.class);
            // The JSON literal null makes readValue return null rather than throw, so that input
            // skips this return and reaches the fallback.
            if (userInfo != null) {
                return userInfo;
            }
        } catch (Exception e) {
            // Malformed text such as "not json" throws here; the error is logged and the fallback
            // record is returned.
            LogUtil.LogError("JacksonUtil", "userInfoDataBind: " + e);
        }
        return new UserInfo();
    }
}
