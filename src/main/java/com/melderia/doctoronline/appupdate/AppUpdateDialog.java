/*
 * Asks the update server for the latest version and, when one is offered, shows a dialog whose
 * confirm button starts AppUpdateService with the download address. initUpdate registers a
 * callback on the shared DownloadUtils instance before requesting the version, so the reply always
 * finds it. The callback signals the caller's Handler and posts the dialog to that Handler's
 * thread. A force value of 1 makes the update mandatory: there is no cancel button, touching
 * outside does nothing and key presses are swallowed.
 */
package com.melderia.doctoronline.appupdate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.melderia.doctoronline.R;

public class AppUpdateDialog {

    /**
     * Shared by all calls and overwritten by each version reply; showUpdateDialog takes its own
     * parameter of the same name, which shadows this field.
     */
    private static boolean isCancelOutSide = true;

    public static void initUpdate(final Handler mHandler, final Context context) {
        DownloadUtils.getInstance().setListener(new DownloadUtils.DownloadStatusListener() {
            @Override
            public void onGetVersion(String url, int ver, int force) {
                // Sent for every reply DownloadUtils passes on (code "1" with a data object),
                // whether or not an update is then shown.
                mHandler.sendEmptyMessage(1);
                // DownloadUtils turns a missing "new" or "state" field into 0, so such replies
                // never show a dialog.
                if (force > 0 && ver > 0) {
                    // For example, force 1 gives false (mandatory update), while force 2 gives
                    // true (the user may decline).
                    isCancelOutSide = force != 1;
                    showUpdateDialog(isCancelOutSide, ver, url, context, mHandler);
                }
            }
        });
        DownloadUtils.getInstance().getServerVer();
    }

    private static void showUpdateDialog(final boolean isCancelOutSide, final int ver, final String url, final Context context, Handler mHandler) {
        // The dialog is built on the thread of mHandler's Looper rather than the thread that
        // delivered the version reply.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String upgradeHint = context.getResources().getString(R.string.app_upgrade_hint);
                // app_upgrade_hint is a format string that takes the version number, so ver is
                // inserted into the message.
                String finalHint = String.format(upgradeHint, ver);
                AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.check_new_version)
                        .setMessage(finalHint)
                        .setPositiveButton(R.string.app_upgrade_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent upgradeService = new Intent(context, AppUpdateService.class);
                                upgradeService.putExtra(AppUpdateService.FLAG_DOWNLOAD_URL, url);
                                upgradeService.putExtra(AppUpdateService.FLAG_VERSION_CODE, ver);
                                // The service reads the download URL from these extras; the
                                // version code travels along with it.
                                context.startService(upgradeService);
                            }
                        });
                if (isCancelOutSide) {
                    builder.setNegativeButton(R.string.app_upgrade_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(isCancelOutSide);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                        // Returning true consumes every key, Back included, so a mandatory dialog
                        // cannot be dismissed; returning false lets Back cancel an optional one.
                        return !isCancelOutSide;
                    }
                });
                dialog.show();
            }
        });
    }
}
