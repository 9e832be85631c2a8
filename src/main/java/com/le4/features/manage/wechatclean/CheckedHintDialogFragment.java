/*
 * Shows a two-button confirmation dialog with no title bar and reports the choice to its host
 * activity. A caller passes a list position through show(manager, position). The fragment keeps
 * that position across recreation in the saved-instance bundle. On a click it hands the position
 * back through CheckHintCallback, with true for the OK button or false for cancel. The host must
 * implement that interface, and onAttach enforces this before any click can occur.
 */
package com.le4.features.manage.wechatclean;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.le4.market.R;

public class CheckedHintDialogFragment  extends DialogFragment implements View.OnClickListener{
    private TextView cancel;
    private TextView ok;
    private int getClickPosition;

    private CheckHintCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Restores the position after recreation, using the saved value or, if the key is absent,
        // the current one.
        if (savedInstanceState != null) {
            getClickPosition = savedInstanceState.getInt("clickPosition", getClickPosition);
        }
        // Drops the title bar; this must run before the dialog's content view is set, which
        // happens after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.checked_hint_dialog, container);
        cancel = (TextView) view.findViewById(R.id.checked_hint_cancel);
        ok = (TextView) view.findViewById(R.id.checked_hint_ok);

        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);

        return view;
    }

    /**
     * Records the position before showing, so the click handler can return it unchanged.
     */
    public void show(FragmentManager manager, int position ) {
        getClickPosition = position;
        show(manager, "ViewDialogFragment");
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Fails fast when the host cannot receive the answer.
        if (activity instanceof CheckHintCallback) {
            this.callback = (CheckHintCallback) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement Callback");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.callback = null;
    }

    @Override
    public void onClick(View v) {

        // Reads the host again instead of using the stored field; onAttach already checked that
        // the host implements the callback.
        CheckHintCallback callback = (CheckHintCallback) getActivity();

        switch (v.getId()) {
            case R.id.checked_hint_cancel:
                dismiss();
                callback.dialogIsChecked(false, getClickPosition);
                break;
            case R.id.checked_hint_ok:
                dismiss();
                callback.dialogIsChecked(true, getClickPosition);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("clickPosition", getClickPosition);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
