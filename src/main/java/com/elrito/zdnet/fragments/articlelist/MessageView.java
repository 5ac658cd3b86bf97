/*
 * Shows an empty-state message with an optional action button whose text depends on the message
 * type. initView must run first: it reads the host MainActivity from the context, inflates the
 * child layout and wires the button, and refreshView, called by setMessageType, uses those fields.
 * Button clicks go to the MessageListener if one is set.
 */
package com.elrito.zdnet.fragments.articlelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrito.zdnet.MainActivity;
import com.elrito.zdnet.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.LinearLayout;

public class MessageView extends LinearLayout {

	public static final int MESSAGE_TYPE_NO_ITEM = 0;
	public static final int MESSAGE_TYPE_NO_SAVED = 1;
	public static final int MESSAGE_TYPE_NO_TOPIC = 2;
	public static final int MESSAGE_TYPE_NO_AUTHOR = 3;
	public static final int MESSAGE_TYPE_NO_COMMENT = 4;
	private Button actionButton;
	private TextView messageTextView;
	private int messageType;
	private MainActivity mActivity;
	private MessageListener listener;

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {

		this.messageType = messageType;
		// Redraws at once, so initView must already have run or the text view and button are still
		// null.
		refreshView();
	}

	public MessageListener getListener() {
		return listener;
	}
	
	public void setListener(MessageListener listener) {
		this.listener = listener;
	}

	public MessageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MessageView(Context context) {
		super(context);
	}

	public void refreshView() {
		
		
		// A type outside the five constants leaves the text and button unchanged.
		switch (messageType) {
		case MESSAGE_TYPE_NO_ITEM:
			this.messageTextView.setText(mActivity
					.getString(R.string.no_items_message));

			// The no-item and no-saved states offer no action, so the button is hidden; the other
			// three set its label and show it.
			this.actionButton.setVisibility(View.GONE);
			break;
		case MESSAGE_TYPE_NO_SAVED:
			this.messageTextView.setText(mActivity
					.getString(R.string.no_saved_message));
			this.actionButton.setVisibility(View.GONE);
			break;
		case MESSAGE_TYPE_NO_TOPIC:

			this.messageTextView.setText(mActivity
					.getString(R.string.no_topic_message));
			
			this.actionButton.setText(mActivity
					.getString(R.string.select_topic));
			
			this.actionButton.setVisibility(View.VISIBLE);
			break;
		case MESSAGE_TYPE_NO_AUTHOR:

			this.messageTextView.setText(mActivity
					.getString(R.string.no_auth_message));
			this.actionButton.setText(mActivity
					.getString(R.string.select_author));
			this.actionButton.setVisibility(View.VISIBLE);
			break;
			
		case MESSAGE_TYPE_NO_COMMENT:

			this.messageTextView.setText(mActivity
					.getString(R.string.no_comment));
			this.actionButton.setText(mActivity
					.getString(R.string.start_discussion));
			this.actionButton.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void initView() {
		// The cast throws ClassCastException unless the view was built with a MainActivity
		// context.
		mActivity = (MainActivity) this.getContext();
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.layout_message_view);
		actionButton = (Button) v.findViewById(R.id.buttonAction);
		messageTextView = (TextView) v.findViewById(R.id.textViewMessage);

		actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// listener is read on each click, so it can be set or changed after initView; with
				// none set a click does nothing.
				if (listener != null)
					listener.actionButtonPressed();

			}

		});
		addView(v);
	}

	public static interface MessageListener {
		public void actionButtonPressed();
	}
}
