/*
 * Wraps a ProgressDialog in a DialogFragment, built from the title and message resource ids kept
 * in its arguments. setMessage reaches the dialog only once it exists. onCancel passes the user's
 * cancel on to the listener set by the caller.
 */
package com.bravolor.mainmodel.others;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A spinning progress dialog with a title and a message that the work can change; the cancel
 * listener hears when the user cancels it.
 */
public class ProgressDialogFragment extends DialogFragment {

    /**
     * Held only in the fragment instance, not in its arguments, so a fragment rebuilt from its
     * arguments has no listener until setCancelListener is called again.
     */
    private DialogInterface.OnCancelListener cancelListener;

    public static ProgressDialogFragment newInstance(int titleRes, int messageRes) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", titleRes);
        args.putInt("message", messageRes);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    public void setMessage(String message) {
        // Before onCreateDialog has run, or after the dialog is gone, getDialog is null and the
        // message is dropped, not stored.
        if (getDialog() != null) ((ProgressDialog) getDialog()).setMessage(message);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // setTitle takes the resource id directly, while the message is resolved to a string with
        // getString first.
        dialog.setTitle(getArguments().getInt("title"));
        dialog.setMessage(getString(getArguments().getInt("message")));
        dialog.setIndeterminate(true);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) cancelListener.onCancel(dialog);
    }
}
