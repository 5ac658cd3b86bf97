package com.elrito.zdnet.dialogs;

import android.os.Bundle;
import android.view.View;

import com.elrito.zdnet.R;
import com.elrito.zdnet.model.UserDataService;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.SeekBar;

/**Dialog that allows to the user change the font size*/
public class ReadabilityDialog extends DialogFragment {


    private int originalFont;
    private SeekBar fontSeekBar;

    private AlertDialogListener listener;

    //Used to do the initial inflate and set the seekbar
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The value read at creation is the baseline used to detect a change.
        originalFont = UserDataService.getInstance().getFontSize();

        View view = getLayoutInflater().inflate(R.layout.dialog_brightness, null, false);
        builder.setView(view);

        //Set the seek bar properly
        fontSeekBar = (SeekBar) view.findViewById(R.id.seekBarFont);
        // The stored font size is used directly as the slider position, so it must lie within the
        // slider's range.
        fontSeekBar.setProgress(originalFont);
        return builder.create();
    }

    //Saves the font size if it changed and notifies the listener
    @Override
    public void onPause()
    {
        super.onPause();
        // onPause also runs when the host pauses with the dialog open. An unchanged slider saves
        // nothing and sends no notification.
        if(originalFont != fontSeekBar.getProgress())
        {
            UserDataService.getInstance().setFontSize(fontSeekBar.getProgress());
            if(listener != null)
            {
                listener.onFinishEditDialog(this);
            }
        }
    }

    public AlertDialogListener getListener() {
        return listener;
    }

    public void setListener(AlertDialogListener listener) {
        this.listener = listener;
    }
}
