/*
 * Looks up resource ids by name and type in the context's own package with
 * Resources.getIdentifier. It returns 0 and logs an error when a resource is not found. getString
 * uses AwSDK.mApplication as the context.
 */
package com.beldano.sdk.util;

import android.app.Application;
import android.content.Context;

import com.beldano.sdk.AwSDK;

/**
 * 按名称查找资源 id
 */
public class ResourceUtil {

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    /**
     * 按名称取字符串资源；找不到时返回空串
     */
    public static String getString(String name) {
        Application app = AwSDK.mApplication;
        if (app == null) {
            return "";
        }
        int id = getStringId(app, name);
        // Skips getString for id 0, which would otherwise throw Resources.NotFoundException.
        return id == 0 ? "" : app.getString(id);
    }

    private static int getIdentifier(Context context, String name, String type) {
        // A null context or name gives 0, the same value getIdentifier returns for an unknown
        // resource, so callers only need to check for one value.
        if (context == null || name == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            LogTool.e("找不到资源：" + type + "/" + name);
        }
        return id;
    }
}
