/*
 * Requests READ_PHONE_STATE through XXPermissions. On both the granted and the denied callback it
 * runs the same completion step: set hasPermission, call SdkService.init, then call
 * AwSDKNotifier.notifyAwPrivacy(true). Nothing happens if the activity is already destroyed.
 */
package com.beldano.sdk.util;

import android.Manifest;
import android.app.Activity;

import app.account.SdkService;

import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.util.permissions.OnPermission;
import com.beldano.sdk.util.permissions.XXPermissions;

import java.util.List;

/**
 * 启动收尾：申请 SDK 读取的运行时权限，无论结果如何都完成启动。
 */
public class PermissionsUtil {

    /**
     * Set to true once the request has finished, whether or not it was granted. It is volatile so
     * other threads see the change.
     */
    public static volatile boolean hasPermission;

    public static void initPermission(Activity activity) {
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        XXPermissions.with(activity)
                .permission(Manifest.permission.READ_PHONE_STATE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        onStartupDone();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        onStartupDone();
                    }
                });
    }

    private static void onStartupDone() {
        hasPermission = true;
        SdkService.init();
        AwSDKNotifier.notifyAwPrivacy(true);
    }
}
