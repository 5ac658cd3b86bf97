/*
 * Puts a single-line search field above an ItemSelectorListView and passes each text change to the
 * list as its search term. The list is created in the constructor so that setFeedKey can reach it
 * before initView. initView builds the field, adds both children and then starts the list's own
 * setup. viewDidDisappear and updateDetail simply pass through to the list.
 */
package com.elrito.zdnet.fragments.itemSelector;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrito.zdnet.R;
import com.elrito.zdnet.SelectItemsActivity;

public class ItemSelectorView extends RelativeLayout {

    private EditText mEditText;
    private ItemSelectorListView mListView;
    private SelectItemsActivity mActivity;

    public ItemSelectorView(Context context) {
        super(context);

        // Created here rather than in initView so that setFeedKey can reach the list before
        // initView runs.
        mListView = new ItemSelectorListView(context);
    }

    public void setFeedKey(String feedKeyForIndex) {
        if(mListView != null)
            mListView.setFeedKey(feedKeyForIndex);
    }

    /**
     * All setup happens in initView; attach does only the framework's own work.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void initView() {
        mActivity = (SelectItemsActivity) this.getContext();

        mEditText = new EditText(mActivity);
        // The list's BELOW layout rule refers to this id, so the field needs one before the list's
        // layout parameters are built.
        mEditText.setId(1000);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int dpValue = 10; // margin in dips
        float d = mActivity.getResources().getDisplayMetrics().density;

        // Converts dips to pixels. For example, density 2.0 gives 20 pixels, and density 1.5 gives
        // 15 because the cast truncates.
        int margin = (int)(dpValue * d);

        lp.leftMargin = margin;
        lp.rightMargin = margin;
        lp.bottomMargin = margin;

        Drawable searchIcon = mActivity.getResources().getDrawable(R.drawable.ic_action_search);

        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        mEditText.setLayoutParams(lp);
        // Moving focus left or up from the field keeps focus on the field.
        mEditText.setNextFocusLeftId(mEditText.getId());
        mEditText.setNextFocusUpId(mEditText.getId());
        mEditText.setHint(mActivity.getResources().getString(R.string.search));
        mEditText.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);
        mEditText.setSingleLine();

        LayoutParams lpList = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lpList.addRule(RelativeLayout.BELOW, mEditText.getId());
        mListView.setLayoutParams(lpList);

        // The search key only hides the keyboard, because filtering already happens as the text
        // changes. Returning true consumes the action, and other actions fall through to default
        // handling.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputMethodManager = (InputMethodManager)  mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(mEditText != null) {
                    String text = mEditText.getText().toString();
                    if(mListView != null)
                        mListView.setSearchText(text);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Both children are added before the list's initView runs. That initView casts its context
        // to SelectItemsActivity and needs the feed key to be set already.
        this.addView(mEditText);
        this.addView(mListView);

        if(mListView != null) {
            mListView.initView();
        }
    }

    public void viewDidDisappear() {
        if(mListView != null)
            mListView.viewDidDisappear();
    }

    public void updateDetail() {
        if(mListView != null)
            mListView.updateDetail();
    }
}
