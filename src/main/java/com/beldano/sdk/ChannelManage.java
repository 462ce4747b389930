/*
 * Reads two manifest meta-data values into static fields when the class is first used. A missing
 * value, or an unset AwSDK.mApplication, becomes an empty string, and nothing here reads it again.
 */
package com.beldano.sdk;

import com.beldano.sdk.util.Kits;

/**
 * 渠道信息，首次使用时读取清单 meta-data：AW_CHANNEL_TYPE、AW_CHANNEL_ID。
 */
public class ChannelManage {
    public static String channelType = read("AW_CHANNEL_TYPE");
    public static String channelId = read("AW_CHANNEL_ID");

    private static String read(String key) {
        String value = Kits.Package.getAppMetaData(key);
        return value == null ? "" : value;
    }
}
