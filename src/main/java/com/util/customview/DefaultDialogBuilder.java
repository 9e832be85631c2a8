/*
 * Builds a DefaultDialog through the familiar AlertDialog.Builder call chain, but keeps all state
 * in that dialog rather than in the base builder. The dialog is created once in the constructor.
 * Each setter writes straight into it and returns this for chaining. create() hands back that same
 * instance, so repeated create() calls share one dialog.
 */
package com.util.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * description 自定义Dialog
 */
public class DefaultDialogBuilder extends AlertDialog.Builder {

    /**
     * Created with the given type in the constructor; every setter mutates it directly.
     */
    private DefaultDialog md;
    private Context context;

    public DefaultDialogBuilder(Context context,int type) {
        super(context);
        md = new DefaultDialog(context,type);
        this.context = context;
    }

    /**
     * Resource ids are turned into strings with the stored context before being passed to the
     * dialog.
     */
    @Override
    public DefaultDialogBuilder setMessage(int messageId) {
        md.setMessage(context.getResources().getString(messageId));
        return this;
    }

    @Override
    public DefaultDialogBuilder setMessage(CharSequence charSequence) {
        md.setMessage(charSequence);
        return this;
    }

    @Override
    public DefaultDialogBuilder setTitle(int titleId) {
        md.setTitle(context.getResources().getString(titleId));
        return this;
    }

    @Override
    public DefaultDialogBuilder setTitle(CharSequence charSequence) {
        md.setTitle(charSequence);
        return this;
    }

    /**
     * Positive text goes to setButton, neutral text to setButton2 and negative text to setButton3.
     */
    @Override
    public DefaultDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        md.setButton(context.getResources().getString(textId), listener);
        return this;
    }

    @Override
    public DefaultDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        md.setButton(text, listener);
        return this;
    }

    @Override
    public DefaultDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        md.setButton2(context.getResources().getString(textId), listener);
        return this;
    }

    @Override
    public DefaultDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        md.setButton2(text, listener);
        return this;
    }

    @Override
    public DefaultDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        md.setButton3(context.getResources().getString(textId), listener);
        return this;
    }

    @Override
    public DefaultDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        md.setButton3(text, listener);
        return this;
    }

    /**
     * Returns the dialog configured by earlier calls; nothing is copied or rebuilt here.
     */
    @Override
    public DefaultDialog create() {
        return md;
    }

    public DefaultDialog getDefaultDialog() {
        return md;
    }
    /**
     * Dismisses the shared dialog, so the instance returned by create() closes as well.
     */
    public void cancle(){
        if(md!=null){
            md.dismiss();
        }
    }
}
