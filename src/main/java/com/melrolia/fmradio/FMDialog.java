/*
 * Builds alert dialogs inside a DialogFragment, chosen by an integer id. newInstance stores the id
 * in the fragment's arguments. onCreate reads it back into dialogId, and onCreateDialog switches
 * on it, so the arguments must be set before the fragment is shown. Only id 4 builds a dialog: a
 * titled alert with an inflated content view and an OK button that dismisses the fragment. Any
 * other id, including 1 to 3, makes onCreateDialog return null.
 */
package com.melrolia.fmradio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

public class FMDialog extends DialogFragment {
    public static final String TAG = "FMDialog";
    /**
     * Set only in onCreate, from the "DialogID" argument. Until then it is 0, which matches no
     * case.
     */
    int dialogId;

    public static FMDialog newInstance(int DialogID) {
        FMDialog fragment = new FMDialog();
        Bundle args = new Bundle();
        args.putInt("DialogID", DialogID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the id comes from the arguments bundle and not from a field set by the caller,
        // it is read again when the framework recreates the fragment.
        dialogId = getArguments().getInt("DialogID");
    }

    class Constants {
        private static final int DIALOG_FAV = 1;
        private static final int DIALOG_SET = 2;
        private static final int DIALOG_DEL = 3;
        private static final int DIALOG_HEADSET_OUT = 4;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The AlertDialog.Builder below gets the activity, whose window token the dialog needs. The
        // themed wrapper is used only to inflate the content view.
        Context context = getActivity();
        Context dialogContext = new ContextThemeWrapper(context,
                android.R.style.Theme_DeviceDefault_Dialog);

        LayoutInflater factory = LayoutInflater.from(dialogContext);
        AlertDialog.Builder aBuilder = null;
        switch (dialogId) {
            case Constants.DIALOG_HEADSET_OUT:
                final View textEntryViewHeadsetOut = factory.inflate(
                        R.layout.dialog_headset_out, null);
                aBuilder = new AlertDialog.Builder(context);
                aBuilder.setIcon(R.drawable.alert_dialog_icon);
                aBuilder.setTitle(R.string.alert_dialog_headset_out);
                aBuilder.setView(textEntryViewHeadsetOut);
                aBuilder.setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Calls the fragment's dismiss, not the DialogInterface's, so the
                                // fragment is removed together with its dialog.
                                dismiss();
                            }
                        });
                AlertDialog headsetOutDialog;
                headsetOutDialog = aBuilder.create();
                if (headsetOutDialog != null) {
                    return headsetOutDialog;
                } else {
                    DBLog.e(TAG, "headsetOutDialog is null, new failed!");
                }
                break;
            default:
                break;
        }
        return null;
    }

}
