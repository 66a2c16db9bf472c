/*
 * Builds AlertDialogs with one or two buttons through a shared helper that always sets the message
 * and adds the title and icon only when given. The dialogs are created but not shown, so callers
 * must call show().
 */
package com.hw.juece.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class DialogTool {

    /** A dialog with one button; icon is a drawable id, or -1 (BUTTON_POSITIVE) for none. */
    public static Dialog createMessageDialog(Context context, String title, String message, String button,
                                             DialogInterface.OnClickListener listener, int icon) {
        AlertDialog.Builder builder = builder(context, title, message, icon);
        builder.setPositiveButton(button, listener);
        return builder.create();
    }

    public static Dialog createConfirmDialog(Context context, String title, String message, String positive, String negative,
                                             DialogInterface.OnClickListener positiveListener,
                                             DialogInterface.OnClickListener negativeListener, int icon) {
        AlertDialog.Builder builder = builder(context, title, message, icon);
        builder.setPositiveButton(positive, positiveListener);
        builder.setNegativeButton(negative, negativeListener);
        return builder.create();
    }

    /**
     * A button whose listener is null still closes the dialog when tapped, as AlertDialog does.
     */
    private static AlertDialog.Builder builder(Context context, String title, String message, int icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // Any value not above zero means no icon, so 0 and -1 both leave it off; a drawable id
        // such as 0x7f020001 is kept.
        if (icon > 0) {
            builder.setIcon(icon);
        }
        return builder;
    }
}
