/*
 * Base observer for requests. Success only dismisses the shared progress dialog, and any error is
 * turned into a NetError and passed to onFail. By default onFail logs the error and shows its
 * message as a toast. Subclasses that override onNext or onFail call super to keep the dialog
 * dismissed.
 */
package app.net;

import com.beldano.sdk.base.BaseHttpResult;
import com.beldano.sdk.net.frame.NetError;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 网络请求回调：成功时关闭进度框，失败时转成 NetError 交给 onFail。
 */
public class HttpCallback<T extends BaseHttpResult> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        ProgressDialogUtil.getInstance().dismiss();
    }

    @Override
    public void onError(Throwable e) {
        // An error that is not already a NetError is wrapped with type NoConnectError, keeping the
        // original throwable.
        onFail(e instanceof NetError ? (NetError) e : new NetError(e, NetError.NoConnectError));
    }

    @Override
    public void onComplete() {
    }

    public void onFail(NetError error) {
        handleError(error, true);
    }

    public void handleError(NetError error, boolean isShowToast) {
        ProgressDialogUtil.getInstance().dismiss();
        LogTool.e("网络请求失败：" + error.getType() + " " + error.getMessage());
        if (isShowToast) {
            ToastUtil.toast(error.getMessage());
        }
    }
}
