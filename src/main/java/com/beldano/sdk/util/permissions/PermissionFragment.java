package com.beldano.sdk.util.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 无界面 Fragment：向系统申请权限，拿到结果后回调并移除自己
 */
public class PermissionFragment extends Fragment {

    private static final String KEY_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 0x5A5;

    private OnPermission callback;

    static void request(Activity activity, ArrayList<String> permissions, OnPermission callback) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(KEY_PERMISSIONS, permissions);
        fragment.setArguments(args);
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, fragment.toString()).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> permissions = getArguments() == null ? null
                : getArguments().getStringArrayList(KEY_PERMISSIONS);
        if (callback == null || permissions == null || permissions.isEmpty()) {
            remove();
            return;
        }
        requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        OnPermission cb = callback;
        callback = null;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
                // 被拒绝且系统不再提示说明，视为永久拒绝
                if (!shouldShowRequestPermissionRationale(permissions[i])) {
                    never = true;
                }
            }
        }
        if (permissions.length == 0 && getArguments() != null) {
            // 申请被打断（结果为空），按全部拒绝处理
            denied.addAll(getArguments().getStringArrayList(KEY_PERMISSIONS));
        }
        remove();
        if (cb == null) {
            return;
        }
        if (!granted.isEmpty()) {
            cb.hasPermission(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            cb.noPermission(denied, never);
        }
    }

    private void remove() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
