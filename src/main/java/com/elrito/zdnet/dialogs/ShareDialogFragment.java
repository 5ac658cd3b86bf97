/*
 * Dialog fragment that lists three fixed share targets, Twitter, LinkedIn and Email, and reports
 * which one was tapped. The caller sets the share item and a listener. On a tap, the click handler
 * records the index in selectedItem and calls the listener, which can read getSelectedItem and
 * getShareItem. ItemAdapter builds each row, reusing recycled views through a ViewHolder.
 */
package com.elrito.zdnet.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrito.zdnet.R;
import com.elrito.zdnet.adapters.BaseListAdapter;
import com.elrito.zdnet.utils.ShareItem;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;

/**Class implementation of the share dialog, allows to share the ShareItem into Twitter, LinkedIn and Email.
 * It show a list of options
 * */
public class ShareDialogFragment extends DialogFragment {

    private ShareItem shareItem;
    private AlertDialogListener listener;

    /**
     * Row count and contents are hard-coded. Positions 0 to 2 are the same indices reported
     * through selectedItem.
     */
    private class ItemAdapter extends BaseListAdapter
    {
        public ItemAdapter(Activity activity)
        {
            super(activity);
        }

        @Override
        public int getCount()
        {
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            View row = convertView;
            ViewHolder holder = null;

            // New rows are inflated and their views cached in a holder; recycled rows reuse the
            // holder stored in their tag.
            if (row == null)
            {
                LayoutInflater inflater = (LayoutInflater) ShareDialogFragment.this.getActivity().getLayoutInflater();
                row = inflater.inflate(R.layout.adapter_sharing_cell, parent, false);
                holder = new ViewHolder();

                holder.thumbnail = (ImageView) row.findViewById(R.id.itemCellThumbnail);
                holder.titleTextView = (TextView) row.findViewById(R.id.itemCellTitle);

                row.setTag(holder);
            } else {
                holder = (ViewHolder)row.getTag();
            }

            String title = "";
            int imgResource = -1;

            // Each position maps to a label and an icon; for example, 1 gives LinkedIn with its
            // logo. getCount limits positions to 0 to 2, so the defaults set above are not used.
            switch (position)
            {
                case 0:
                    title = "Twitter";
                    imgResource = R.drawable.twitter;
                    break;
                case 1:
                    title = "LinkedIn";
                    imgResource = R.drawable.linkedinlogo;
                    break;
                case 2:
                    title = "Email";
                    imgResource = R.drawable.envelope;
                    break;
            }

           holder.thumbnail.setImageResource(imgResource);
            holder.titleTextView.setText(title);
            return row;
        }
    }

    //Index of the chosen share option, -1 until one is picked
    private int selectedItem = -1;

    public int getSelectedItem() {
        return selectedItem;
    }

    public ShareItem getShareItem() {
        return shareItem;
    }

    public void setShareItem(ShareItem shareItem) {
        this.shareItem = shareItem;
    }

    //Builds a single-choice list of the share options
    //And notifies the listener when one is selected
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // -1 leaves no item checked at first. A tap does not dismiss the dialog, so the listener
        // is called while it is still showing.
        builder.setSingleChoiceItems(new ItemAdapter(getSupportActivity()), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedItem=which;
                if(listener != null)
                {
                    listener.onFinishEditDialog(ShareDialogFragment.this);
                }

            }
        });
        return builder.create();
    }

    /**
     * Holds a row's views so getView can skip findViewById on recycled rows.
     */
    static class ViewHolder {
        public ImageView thumbnail;
        public TextView titleTextView;
    }

    public AlertDialogListener getListener() {
        return listener;
    }

    public void setListener(AlertDialogListener listener) {
        this.listener = listener;
    }
}
