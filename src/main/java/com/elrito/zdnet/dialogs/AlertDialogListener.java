package com.elrito.zdnet.dialogs;

import org.holoeverywhere.app.DialogFragment;

/** Listener class to wake the confirmation functions after a dialog closes.*/
public interface AlertDialogListener {
    /**
     * Called by Login on success, by Readability on a font change, and by Share on selection.
     */
    void onFinishEditDialog(DialogFragment dialog);
    void onCancel(DialogFragment dialog);
}
