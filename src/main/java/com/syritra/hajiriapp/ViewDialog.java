/*
 * Wraps one loading dialog built per activity, with no title and the loading_dialog layout; it
 * can't be cancelled, so only hideDialog closes it.
 */
package com.syritra.hajiriapp;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

public class ViewDialog {

    private final Dialog dialog;

    public ViewDialog(Activity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.loading_dialog);
    }

    public void showDialog() {
        dialog.show();
    }

    public void hideDialog() {
        dialog.dismiss();
    }
}
