/*
 * Builds the action sheet by hand as a title-less Dialog whose content is a vertical white
 * LinearLayout. It holds an optional grey, centred title row, one row per item and a centred
 * cancel row, all made by buildRow with 14dp padding and 16sp text. The window is pinned to the
 * bottom and stretched to full width. Choosing a row dismisses the dialog and reports its index.
 * Cancelling reports items.length, so a caller tells the cancel row apart from any item by
 * comparing against the array length.
 */
package com.welbelix.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Action sheet along the bottom of the screen: a title, one row per item (icon and text) and a
 * cancel row. Row i calls onClick(i); the cancel row, and cancelling the dialog, call it with
 * items.length.
 */
public class MMAlert {

    /**
     * The only style; passing it shows each item's icon, and any other value, including null,
     * shows the rows without icons.
     */
    public enum ActionSheetStyle {
        ACTIONSHEET_STYLE_ICON
    }

    public interface OnAlertSelectId {
        void onClick(int whichButton);
    }

    /**
     * iconId is a drawable resource id; 0 means no icon, because buildRow only sets a drawable for
     * a non-zero id.
     */
    public static class ItemType {
        public String item;
        public int iconId;
    }

    public static ItemType newItemType() {
        return new ItemType();
    }

    /**
     * items must not be null, since its length sizes the loop; a null title leaves out the title
     * row.
     */
    public static Dialog showAlert(Context context, String title, ActionSheetStyle style, final ItemType[] items,
                                   final DialogInterface.OnCancelListener cancelListener, final OnAlertSelectId onSelect) {
        final Dialog dialog = new Dialog(context);
        // Has to come before setContentView, as Android refuses window features once content is
        // added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        if (title != null) {
            TextView titleView = buildRow(context, title, 0);
            titleView.setTextColor(0xFF6D6D7B);
            titleView.setGravity(Gravity.CENTER);
            sheet.addView(titleView);
        }
        // Runs items.length + 1 times: with 3 items, i = 0..2 builds the item rows and i = 3
        // builds the cancel row, which reports 3.
        for (int i = 0; i <= items.length; i++) {
            final int which = i;
            TextView row;
            if (i < items.length) {
                row = buildRow(context, items[i].item, style == ActionSheetStyle.ACTIONSHEET_STYLE_ICON ? items[i].iconId : 0);
            } else {
                row = buildRow(context, "取消", 0);
                row.setGravity(Gravity.CENTER);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss does not fire the OnCancelListener, so a tapped row reports its
                    // index once and not items.length as well.
                    dialog.dismiss();
                    if (onSelect != null) {
                        onSelect.onClick(which);
                    }
                }
            });
            sheet.addView(row);
        }
        // Fires on back or an outside touch; it calls the caller's cancel listener first and then
        // reports items.length.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (cancelListener != null) {
                    cancelListener.onCancel(d);
                }
                if (onSelect != null) {
                    onSelect.onClick(items.length);
                }
            }
        });
        dialog.setContentView(sheet);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        return dialog;
    }

    private static TextView buildRow(Context context, String text, int iconId) {
        TextView row = new TextView(context);
        // 14dp in pixels, rounded by dip2px; at density 2.0 that is (int)(28 + 0.5) = 28 px.
        int pad = DisplayUtil.dip2px(context, 14);
        row.setPadding(pad, pad, pad, pad);
        row.setTextSize(16);
        row.setTextColor(0xFF222222);
        row.setText(text);
        row.setGravity(Gravity.CENTER_VERTICAL);
        if (iconId != 0) {
            // The int overload takes resource ids; the icon goes to the left of the text.
            row.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
            row.setCompoundDrawablePadding(pad);
        }
        return row;
    }
}
