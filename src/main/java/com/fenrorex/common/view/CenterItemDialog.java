/*
 * Shows a centered dialog whose layout is inflated up front, so callers can fill its views before
 * it is shown, and reports clicks on a chosen set of view ids. onCreate attaches the content,
 * centers the window at 400 px wide and makes the dialog itself the click handler for each id.
 * onClick then passes the dialog and the clicked view to the listener given through setListener.
 */
package com.fenrorex.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenrorex.common.R;

public class CenterItemDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private int[] clickIds;
    private int layoutId;
    private View contentView;
    private CenterItemClickListener listener;

    public CenterItemDialog(Context context, int layoutId, int[] clickIds) {
        super(context, R.style.dialog_custom);
        this.context = context;
        this.layoutId = layoutId;
        // Inflated here rather than in onCreate so that getContentView already works before the
        // first show().
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        this.clickIds = clickIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams para = window.getAttributes();
        para.width = 400;
        window.setAttributes(para);
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public View getContentView() {
        return contentView;
    }
    public void setListener(CenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.OnCenterItemClick(CenterItemDialog.this, v);
    }

    public interface CenterItemClickListener {
        void OnCenterItemClick(CenterItemDialog dialog, View view);
    }
}
