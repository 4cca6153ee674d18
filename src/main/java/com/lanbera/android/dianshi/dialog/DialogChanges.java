/*
 * A DialogFragment that shows Content, rendered as HTML, under Title with one OK button; callers
 * set both fields before it is shown, since onCreateDialog reads them.
 */
package com.lanbera.android.dianshi.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lanbera.android.common.AndroidUtils;
import com.lanbera.instatv.pro.R;

/**
 * Shows a text fetched from the web (change log, decoder help) under a title.
 */
public class DialogChanges extends DialogFragment {
    public String Title;
    public String Content;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = AndroidUtils.inflateView(getActivity(), R.layout.dialog_changes);
        TextView text = (TextView) view.findViewById(R.id.dialog_changes_textview);
        // String.valueOf turns a null Content into the text "null" instead of failing.
        text.setText(Html.fromHtml(String.valueOf(Content)));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(Title);
        builder.setView(view);
        // A null listener means the button only closes the dialog.
        builder.setPositiveButton("OK", null);
        return builder.create();
    }
}
