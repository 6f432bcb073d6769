/*
 * Keeps an in-memory record of product ids bought in this process and flags a repeat purchase of
 * ids listed as unrepeatable. It also shows a warning dialog on the UI thread that hands the
 * user's choice back through AlertHandler. Both lists are static and live only in memory, so they
 * start empty in each new process.
 */
package com.dallania.sdkbridge.pay.record;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class PayRecordManager
{

    /**
     * Callers must fill this list, because while it is empty isRepeatBount is always false.
     */
    public static ArrayList<String> UNREPEATABLE_ITEMS = new ArrayList<String>();

    public static ArrayList<String> boughtItems = new ArrayList<String>();

    public static void sdkPurchaseSuccess(String productId)
    {
        // The contains check keeps each product id at most once, so repeated successes add
        // nothing.
        if (!boughtItems.contains(productId))
        {
            boughtItems.add(productId);
        }
    }

    public static boolean isRepeatBount(String productId)
    {
        // Both conditions must hold: an unrepeatable product not yet bought, or a bought product
        // not on the list, is not treated as a repeat.
        return UNREPEATABLE_ITEMS.contains(productId) && boughtItems.contains(productId);
    }

    public static void showDialog(final AlertHandler handler)
    {
        // The dialog is built inside runOnUiThread, so the handler callbacks also run on the UI
        // thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                new AlertDialog.Builder(UnityPlayer.currentActivity)
                    .setTitle("警告")
                    .setMessage("系统检测到该物品的购买记录。如果已经成功支付，请勿再次购买。您可以到订单恢复界面手动恢复订单或询问客服。")
                    .setPositiveButton("仍要购买", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.onContinuePurchase();
                        }
                    })
                    .setNegativeButton("恢复订单", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The "恢复订单" button maps to onCancelPurchase, so choosing to restore
                            // the order also ends this purchase attempt.
                            handler.onCancelPurchase();
                        }
                    })
                    .show();
            }
        });
    }

    public static interface AlertHandler
    {
        public void onContinuePurchase();

        public void onCancelPurchase();
    }

}
