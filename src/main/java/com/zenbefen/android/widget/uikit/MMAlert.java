/*
 * Dialog helpers: a thin wrapper over ProgressDialog.show, and a bottom-anchored menu dialog built
 * from the given strings plus a trailing cancel row. A choice is reported through OnAlertSelectId
 * as a zero-based index, and the dialog is dismissed after each choice. The optional title is
 * added as a list header that cannot be chosen, and the header count is subtracted from positions.
 */
package com.zenbefen.android.widget.uikit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.widget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 进度框与底部弹出菜单。
 */
public class MMAlert {

    public interface OnAlertSelectId {
        void onClick(int whichButton);
    }

    public static ProgressDialog showProgressDlg(Context context, String title, String message,
                                                 boolean indeterminate, boolean cancelable,
                                                 DialogInterface.OnCancelListener cancelListener) {
        return ProgressDialog.show(context, title, message, indeterminate, cancelable, cancelListener);
    }

    /**
     * 底部菜单：点击第 i 项回调 onClick(i)，取消（最后一行）回调 onClick(items.length)。
     */
    public static Dialog showAlert(Context context, String title, final String[] items, String exit,
                                   final OnAlertSelectId alertDo) {
        final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
        View layout = View.inflate(context, R.layout.alert_dialog_menu_layout, null);
        ListView list = (ListView) layout.findViewById(R.id.content_list);
        List<String> rows = new ArrayList<String>();
        for (String item : items) {
            rows.add(item);
        }
        // A null exit falls back to the app_cancel string, so the cancel row is always present at
        // index items.length.
        rows.add(exit == null ? context.getString(R.string.app_cancel) : exit);
        list.setAdapter(new ArrayAdapter<String>(context, R.layout.alert_dialog_menu_list_layout,
                R.id.popup_text, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position includes the header, so subtracting the header count maps the first
                // item to 0 with or without a title. For example, with a title, tapping the second
                // item gives position 2, which is reported as 1.
                alertDo.onClick(position - ((ListView) parent).getHeaderViewsCount());
                dlg.dismiss();
            }
        });
        if (title != null) {
            View titleView = View.inflate(context, R.layout.alert_dialog_menu_list_layout_title, null);
            ((TextView) titleView.findViewById(R.id.popup_text)).setText(title);
            // With isSelectable set to false, tapping the title does not call the item listener.
            list.addHeaderView(titleView, null, false);
        }
        // The window is anchored to the bottom edge at full width before the dialog is shown.
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);
        w.setWindowAnimations(R.style.DataSheetAnimation);
        // Touching outside the dialog, or pressing Back, dismisses it without calling alertDo.
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(layout);
        dlg.show();
        // Returned so callers can dismiss the dialog themselves.
        return dlg;
    }
}
