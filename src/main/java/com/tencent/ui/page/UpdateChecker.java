/*
 * Runs a software update check with dialogs. checkUpdate shows a loading dialog, asks
 * com.tencent.update.UpdateChecker on a new thread whether an update is needed, and posts the
 * answer to a Handler. The Handler closes the loading dialog, then either starts the APK download
 * or shows a result dialog with a network error or an already-latest message. The result dialog is
 * created once and reused for every check.
 */
package com.tencent.ui.page;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.common.AppResources;
import com.tencent.components.CommonDialog;
import com.tencent.qqpimsecureglobal.R;

/**
 * @ClassName: UpdateChecker
 * @Description: 检查软件升级
 */
public class UpdateChecker {

    private Context mContext;

    // 界面
    private CommonDialog checkingDialog;
    private CommonDialog resultDialog;

    public UpdateChecker(Context context) {
        mContext = context;


        resultDialog = new CommonDialog(mContext, "", 0);
        resultDialog.setTitleCentered(true);
    }

    /**
     * 检查软件更新
     */
    public void checkUpdate() {
        showCheckingDialog();
        final com.tencent.update.UpdateChecker updateChecker = new com.tencent.update.UpdateChecker(
                mContext, 2);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean needUpdate = updateChecker.isUpdateNeeded();
                Message msg = new Message();
                msg.what = needUpdate ? 0 : 1;
                msg.obj = updateChecker;
                // what is 0 when an update is needed and 1 otherwise, and obj carries the checker.
                // The one second delay keeps the loading dialog up for at least that long after
                // the check returns.
                mHandler.sendMessageDelayed(msg, 1000);
            }
        }).start();
    }

    /**
     * A Handler made without a Looper argument binds to the thread that constructs this object, so
     * that thread needs a Looper, and handleMessage, with its dialog calls, runs on it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            com.tencent.update.UpdateChecker checker = (com.tencent.update.UpdateChecker) msg.obj;
            switch (msg.what) {
            case 0:
                dismissCheckingDialog();
                checker.startApkDownload();
                break;
            case 1:
                dismissCheckingDialog();
                // No update is needed: updateCheckFailed chooses between the network error text
                // and the already-latest text.
                showResult(checker.updateCheckFailed);
                break;
            default:
                break;
            }
        }
    };

    /**
     * 关闭正在检查对话框
     */
    private void dismissCheckingDialog() {
        if (checkingDialog != null && checkingDialog.isShowing()) {
            checkingDialog.dismiss();
            checkingDialog = null;
        }
    }

    /**
     * 显示检查结果
     * 
     * @param networkError
     */
    private void showResult(boolean networkError) {
        if (networkError) {
            showMessage(AppResources.getInstance().getString(R.string.check_update_network_error), 1);
        } else {
            showMessage(AppResources.getInstance().getString(R.string.check_update_lastest_version_now), 0);
        }
    }


    /**
     * 显示正在检查对话框
     */
    private void showCheckingDialog() {
        checkingDialog = new CommonDialog(mContext, AppResources.getInstance().getString(R.string.check_update_ing),
                -1);
        checkingDialog.showLoading();
        checkingDialog.show();
    }

    /**
     * 显示检查结果对话框
     */
    private void showMessage(String message, int type) {
        // A result that arrives while the dialog is still open is dropped instead of replacing the
        // text on screen.
        if (resultDialog != null && !resultDialog.isShowing()) {
            resultDialog.updateResult(type, message);
            resultDialog.show();
        }
    }

}
