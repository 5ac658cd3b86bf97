/*
 * A fragment screen for writing a comment on a story or a share message, working in one of three
 * modes set with setType before it is shown. The host must be a MainActivity: onAttach stores it,
 * onResume switches its toolbar icons and ads, and checkText keeps its send button enabled in step
 * with the text fields through two TextWatchers. onCreateView binds the views, onViewCreated hides
 * or fills them from the type and the ShareItem, and onSendPressed either posts through
 * FeedDataService (COMMENTS) or closes the screen. The post result arrives later through a
 * MessageObserver matched by a random request id.
 */
package com.elrito.zdnet.fragments.comments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrito.zdnet.MainActivity;
import com.elrito.zdnet.R;
import com.elrito.zdnet.ZDNetApp;
import com.elrito.zdnet.model.feedParsing.FeedDataService;
import com.elrito.zdnet.model.utils.Message;
import com.elrito.zdnet.model.utils.MessageObserver;
import com.elrito.zdnet.utils.BaseFragment;
import com.elrito.zdnet.utils.ShareItem;

import java.util.Observable;
import java.util.UUID;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.Toast;

public class CommentComposer extends BaseFragment {

    public enum CommentComposerType {
        COMMENTS,
        LINKEDIN,
        TWITTER
    }

    /**
     * Set in onAttach; the toolbar, send button, ads and toasts all go through this host.
     */
    private MainActivity mContext;

    private ImageView thumbnail;
    private TextView title;
    private TextView subTitle;
    private TextView twitter_label;
    private EditText commentBody;
    private EditText commentTitle;
    /**
     * Read once in onViewCreated, so setItem must come before the view is created; null hides the
     * preview row.
     */
    private ShareItem item;
    private RelativeLayout mainRowContainer;
    private String storyId;
    /**
     * With a null type, no branch in onSendPressed or checkText runs, the title field stays
     * visible and onResume focuses it.
     */
    private CommentComposerType type;

    /**
     * Passed unchanged with storyId to doPostComment; this class never checks either for null.
     */
    private String parentId;

    public ShareItem getItem() {
        return item;
    }

    public void setItem(ShareItem item) {
        this.item = item;
    }

    public void setType(CommentComposerType type) {
        this.type = type;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    @Override
    public void onSendPressed() {
        // For LINKEDIN and TWITTER the text is only read and null-checked; closing the composer is
        // the only action taken here.
        if (type == CommentComposerType.LINKEDIN) {
            Editable message = commentBody.getText();
            if (message != null) {
                String comment = message.toString();

                if(comment != null) {
                    getFragmentManager().popBackStack();
                }
            }
        }
        if (type == CommentComposerType.COMMENTS) {
            // Both raw fields must be non-empty, the same rule checkText uses, so a title of " "
            // and a body of " " pass here, yet postComment trims them to empty and sends nothing.
            if (commentBody.getText().toString().length() > 0 && commentTitle.getText().toString().length() > 0) {
                postComment();
            }
        }
        if (type == CommentComposerType.TWITTER) {
            Editable message = commentBody.getText();
            if (message != null) {
                String comment = message.toString();

                if(comment != null) {
                    getFragmentManager().popBackStack();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);

        // The thumbnail row is shown only for a non-COMMENTS type with an item; the image is
        // loaded by the shared image loader into the view.
        if(type == CommentComposerType.COMMENTS || item == null){
            mainRowContainer.setVisibility(View.GONE);
        } else {
            ZDNetApp.getImageloader().DisplayImage(item.getImage(), thumbnail);
            title.setText(item.getTitle());
            subTitle.setText(item.getDescription());
        }

        if (type == CommentComposerType.LINKEDIN || type == CommentComposerType.TWITTER) {
            commentTitle.setVisibility(View.GONE);
        }

        // Pre fill out the twitter comment with author info and ZDNet
        if(type != CommentComposerType.TWITTER){
            twitter_label.setVisibility(View.GONE);
        } else {

            if(item != null){
                if(item.getAuthorTwitter() != null){
                    // With an author handle "abc" the body becomes the fixed handle, then " @abc
                    // ", with a trailing space so typed text starts after it.
                    commentBody.setText("@ZDnet @"+ item.getAuthorTwitter() +" ");
                }else{
                    commentBody.setText("@ZDnet ");
                }
            }else{
                commentBody.setText("@ZDnet ");
            }

            // Shown only in TWITTER mode; every other type hides the label above.
            twitter_label.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // toggleAds(false) here pairs with toggleAds(true) in onPause, so ads are off only while
        // this screen is resumed.
        mContext.showMessageIcon(false);
        mContext.showListIcon(false);
        mContext.showWriteIcon(false);
        mContext.showSendIcon(true);
        mContext.showSettingsIcon(true);
        mContext.toggleAds(false);

        // Sets the initial send state, since the watchers only fire after an edit.
        checkText();
        // The title gets focus in COMMENTS mode and with a null type; LINKEDIN and TWITTER hide
        // the title, so the body gets it. SHOW_IMPLICIT asks for the keyboard without forcing it.
        if(type != CommentComposerType.LINKEDIN && type != CommentComposerType.TWITTER) {
            commentTitle.setFocusableInTouchMode(true);
            commentTitle.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(commentTitle, InputMethodManager.SHOW_IMPLICIT);
        } else {
            commentBody.setFocusableInTouchMode(true);
            commentBody.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(commentBody, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * LINKEDIN and TWITTER enable sending even with an empty body; COMMENTS needs both fields
     * non-empty; a null type leaves the button as it was.
     */
    private void checkText() {
        if(type == CommentComposerType.LINKEDIN || type == CommentComposerType.TWITTER){
            mContext.activateSendButton(true);
        }

        if(type == CommentComposerType.COMMENTS) {
            if (commentBody.getText().toString().length() > 0 && commentTitle.getText().toString().length() > 0) {
                mContext.activateSendButton(true);
            } else {
                mContext.activateSendButton(false);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException if the host activity is not a MainActivity.
        mContext = (MainActivity) activity;
        super.onAttach(activity);

    }

    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the body's window token, which closes the keyboard whichever field of this window
        // holds focus.
        imm.hideSoftInputFromWindow(commentBody.getWindowToken(), 0);
        mContext.toggleAds(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment_composer, container, false);
        thumbnail = (ImageView) view.findViewById(R.id.cellThumbnail);
        title = (TextView) view.findViewById(R.id.cellTitle);
        commentBody = (EditText) view.findViewById(R.id.commentBody);
        commentTitle = (EditText) view.findViewById(R.id.commentTitle);
        subTitle = (TextView) view.findViewById(R.id.cellSubtitle);
        twitter_label = (TextView) view.findViewById(R.id.twitter_label);
        mainRowContainer = (RelativeLayout) view.findViewById(R.id.mainRowContainer);

        // Closes the keyboard when the body loses focus, for example when focus moves to another
        // view.
        commentBody.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        // Both watchers re-run checkText after every edit, so the send button follows each
        // keystroke.
        commentTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkText();
            }
        });

        commentBody.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkText();
            }
        });

        commentTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Soft keyboard actions arrive without a key event
                if (actionId == EditorInfo.IME_ACTION_NEXT
                        || (event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Moves focus from the title to the body; returning true consumes the action,
                    // so Enter adds no newline and the IME does nothing further.
                    commentTitle.clearFocus();
                    commentBody.requestFocus();
                    handled = true;
                }

                return handled;

            }
        });
        return view;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getStoryId() {
        return storyId;
    }

    public void postComment() {
        // A fresh id per post lets the observer ignore messages that belong to other requests.
        final UUID req_id = UUID.randomUUID();
        Editable bodyMessage = commentBody.getText();
        Editable titleMessage = commentTitle.getText();
        if (bodyMessage != null) {
            String bodyString = bodyMessage.toString();
            String titleString = titleMessage.toString();
            if (bodyString != null && titleString != null) {
                String trimmedBody = bodyString.trim();
                String trimmedTitle = titleString.trim();

                try {
                    // Unlike the check in onSendPressed, one non-empty trimmed field is enough
                    // here; a title "Hi" with a body of spaces posts an empty body.
                    if (trimmedBody.length() > 0 || trimmedTitle.length() > 0) {
                        FeedDataService.getInstance().doPostComment(req_id, trimmedTitle, trimmedBody, storyId, parentId, new MessageObserver() {
                            @Override
                            public void updateWithMessage(Observable observable, Message message) {
                                // Only the reply to this request is handled: any message text is
                                // shown as a toast, and only success pops the back stack, so after
                                // a failure the typed text stays for another try.
                                if (message.getRequest_id().equals(req_id)) {
                                    if (message.getMessage() != null) {
                                        Toast.makeText(mContext, message.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                    if (message.isSuccess()) {
                                        getFragmentManager().popBackStack();
                                    }
                                }
                            }
                        });

                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
