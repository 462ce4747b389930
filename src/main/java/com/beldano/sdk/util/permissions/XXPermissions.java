package com.beldano.sdk.util.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.LogTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请：XXPermissions.with(activity).permission(...).request(callback)
 */
public class XXPermissions {

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        if (permissions != null) {
            this.permissions.addAll(Arrays.asList(permissions));
        }
        return this;
    }

    /**
     * 已全部授予时立即回调，否则通过无界面 Fragment 向系统申请
     */
    public void request(OnPermission callback) {
        if (ContextUtil.isDestroy(activity) || callback == null) {
            LogTool.e("XXPermissions: activity 已销毁或 callback 为空");
            return;
        }
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.hasPermission(new ArrayList<>(permissions), true);
            return;
        }
        PermissionFragment.request(activity, new ArrayList<>(permissions), callback);
    }
}
