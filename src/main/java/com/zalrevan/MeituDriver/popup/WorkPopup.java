/*
 * Full-screen dialog popup whose one inflated layout is reshaped in place. startWork fills in the
 * message and wires the buttons, setCancelDriving turns the layout into a trip-cancelled notice,
 * and setSubmit reduces it to a single bottom button. Every view that has this class as its
 * listener only dismisses the popup.
 */
package com.zalrevan.MeituDriver.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrevan.MeituDriver.R;

public class WorkPopup extends PopupWindow implements View.OnClickListener {
    public WorkPopup(Context context) {
        View v = View.inflate(context, R.layout.dialog_startwork, null);
        setContentView(v);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white40)));
    }

    /**
     * The listener is shared by every wired button, and all of them simply close the popup.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * The close and empty-state buttons get their listeners only here, so until this is called,
     * clicking them does nothing.
     */
    public void startWork(String carNum) {
        ((TextView) getContentView().findViewById(R.id.dialogMsg)).setText(carNum);
        getContentView().findViewById(R.id.upEmpty).setOnClickListener(this);
        getContentView().findViewById(R.id.downEmpty).setOnClickListener(this);
        getContentView().findViewById(R.id.closeDialog).setOnClickListener(this);
    }

    public void setCancelDriving() {
        TextView dialogTitle = (TextView) getContentView().findViewById(R.id.dialogTitle);
        dialogTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // The title becomes a fixed notice that the passenger cancelled the trip, with the title's
        // icon removed.
        dialogTitle.setText("师傅您好，乘客取消了行程，请见谅。");
        getContentView().findViewById(R.id.dialogLine).setVisibility(View.VISIBLE);
        getContentView().findViewById(R.id.dialogCancel).setVisibility(View.VISIBLE);
        // The cancel button is shown and made to dismiss. The submit button gets only new text and
        // a new background here, with no listener.
        getContentView().findViewById(R.id.dialogCancel).setOnClickListener(this);

        TextView dialogSubmit = (TextView) getContentView().findViewById(R.id.dialogSubmit);
        dialogSubmit.setText(R.string.confirm);
        dialogSubmit.setBackgroundResource(R.drawable.bg_bottomright_sel);
    }

    public void setSubmit() {
        getContentView().findViewById(R.id.closeDialog).setVisibility(View.INVISIBLE);
        getContentView().findViewById(R.id.dialogCancel).setVisibility(View.GONE);
        getContentView().findViewById(R.id.dialogLine).setVisibility(View.GONE);
        ((TextView) getContentView().findViewById(R.id.dialogSubmit))
                .setBackgroundResource(R.drawable.bg_downround_dblue2darkblue);
        // The popup's own background drawable is cleared, replacing the one set in the
        // constructor.
        setBackgroundDrawable(null);
    }
}
