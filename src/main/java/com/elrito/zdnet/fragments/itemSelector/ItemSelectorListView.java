/*
 * Shows a list of authors or topics that the user can pick from, filtered by a search term, and
 * keeps the picks in UserDataService. setFeedKey must run before initView, because the key decides
 * whether rows are authors or topics and whether the list shows the current picks or items fetched
 * through FeedDataService. Every change to the search term, the picks or the fetched items passes
 * through rebuildFilteredArray, which refills filteredItemsArray before it is handed to the
 * adapter. When a row is bound, the adapter's getView recomputes that row's selected flag from
 * selAuthors or selTopics, so the check marks follow the selection lists.
 */
package com.elrito.zdnet.fragments.itemSelector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrito.zdnet.R;
import com.elrito.zdnet.SelectItemsActivity;
import com.elrito.zdnet.adapters.BaseListAdapter;
import com.elrito.zdnet.model.UserDataService;
import com.elrito.zdnet.model.VOs.AuthorVO;
import com.elrito.zdnet.model.VOs.TopicVO;
import com.elrito.zdnet.model.feedParsing.FeedDataService;
import com.elrito.zdnet.model.feedParsing.ValueObject;
import com.elrito.zdnet.model.utils.Message;
import com.elrito.zdnet.model.utils.MessageObserver;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Observable;
import java.util.UUID;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ListView;

public class ItemSelectorListView extends ListView {

    /**
     * Set through setFeedKey. initView calls equals on it, so it must be set before initView runs.
     */
    private String feedKey;

    private SelectItemsActivity mActivity;
    /**
     * Derived from the feed key, but setItemType can override it. It picks the cast used in
     * updateSelectedFlag and the click handler, so a value that does not match the real item class
     * makes those casts throw ClassCastException.
     */
    private int itemType;

    /**
     * Holds the items delivered by the feed request and stays null in selected-items mode.
     * rebuildFilteredArray reads it only when isSelectedItems is false.
     */
    private ArrayList<ValueObject> itemsArray;
    private ArrayList<ValueObject> filteredItemsArray;

    /**
     * The current picks. They are read from UserDataService in initView and updateDetail, and
     * written back after each click and in viewDidDisappear.
     */
    private ArrayList<AuthorVO> selAuthors;
    private ArrayList<TopicVO> selTopics;

    private ItemSelectorAdapter adapter;

    /**
     * Starts empty so that the contains test matches every name before the user types.
     */
    private String searchTerm = "";

    /**
     * True when the list shows only the user's picks rather than the fetched feed items.
     */
    private boolean isSelectedItems = false;

    public ItemSelectorListView(Context context) {
        super(context);
    }

    public ItemSelectorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemSelectorListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String getFeedKey() {
        return feedKey;
    }

    /**
     * For example, "a_sel" gives authors in selected mode and "t_auth_" gives authors from the
     * feed. "t_sel" gives topics in selected mode, and any other key gives topics from the feed.
     */
    public void setFeedKey(String feedKey) {
        this.feedKey = feedKey;

        if (feedKey.equals("t_auth_") || feedKey.equals("a_sel")) {
            itemType = SelectItemsActivity.ITEM_TYPE_AUTHORS;
        } else {
            itemType = SelectItemsActivity.ITEM_TYPE_TOPICS;
        }

        if (feedKey.equals("a_sel") || feedKey.equals("t_sel")) {
            isSelectedItems = true;
        } else {
            isSelectedItems = false;
        }
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * lastIndexOf compares with the value object's equals. An item therefore counts as selected
     * when an equal entry is in the list, even if that entry is a different object from the one
     * the feed delivered. A null list means nothing is selected.
     */
    private void updateSelectedFlag(ValueObject vo) {
        if(itemType == SelectItemsActivity.ITEM_TYPE_AUTHORS) {
            AuthorVO avo = (AuthorVO) vo;
            if (selAuthors == null) {
                avo.setSelected(false);
            } else {
                int ind = selAuthors.lastIndexOf(vo);

                if (ind >= 0) {
                    avo.setSelected(true);
                } else {
                    avo.setSelected(false);
                }
            }
        } else {
            TopicVO tvo = (TopicVO) vo;
            if (selTopics == null) {
                tvo.setSelected(false);
            } else {
                int ind = selTopics.lastIndexOf(vo);

                if (ind >= 0) {
                    tvo.setSelected(true);
                } else {
                    tvo.setSelected(false);
                }
            }

        }
    }

    /**
     * Does nothing until the adapter exists, so a call made before the adapter is built leaves
     * filteredItemsArray as it was. Matching is a case-insensitive substring test in Locale.US:
     * the term "Lin" keeps the name "Marlin". The source is the selection list in selected mode
     * and itemsArray otherwise.
     */
    private void rebuildFilteredArray() {
        if (adapter != null) {
            filteredItemsArray = new ArrayList<>();

            if (isSelectedItems) {
                if (itemType == SelectItemsActivity.ITEM_TYPE_AUTHORS) {
                    for (int i = 0; i < selAuthors.size(); i++) {
                        ValueObject vo = selAuthors.get(i);

                        if (vo instanceof AuthorVO) {
                            AuthorVO avo = (AuthorVO) vo;
                            if (avo.getName().toLowerCase(Locale.US).contains(searchTerm.toLowerCase(Locale.US))) {
                                filteredItemsArray.add(avo);
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < selTopics.size(); i++) {
                        ValueObject vo = selTopics.get(i);

                        if (vo instanceof TopicVO) {
                            TopicVO tvo = (TopicVO) vo;
                            if (tvo.getTopicName().toLowerCase(Locale.US).contains(searchTerm.toLowerCase(Locale.US))) {
                                filteredItemsArray.add(tvo);
                            }
                        }
                    }
                }
            } else {
                // In feed mode, elements of either value type are kept whatever itemType says.
                // Elements of any other class are dropped.
                for (int i = 0; i < itemsArray.size(); i++) {
                    ValueObject vo = itemsArray.get(i);

                    if (vo instanceof TopicVO) {
                        TopicVO tvo = (TopicVO) vo;
                        if (tvo.getTopicName().toLowerCase(Locale.US).contains(searchTerm.toLowerCase(Locale.US))) {
                            filteredItemsArray.add(tvo);
                        }
                    } else if (vo instanceof AuthorVO) {
                        AuthorVO avo = (AuthorVO) vo;
                        if (avo.getName().toLowerCase(Locale.US).contains(searchTerm.toLowerCase(Locale.US))) {
                            filteredItemsArray.add(avo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Casts the context to SelectItemsActivity and needs feedKey to be set. In selected mode the
     * adapter is built at once from the selection list. Otherwise the list has no adapter until
     * the feed request answers.
     */
    public void initView() {

        mActivity = (SelectItemsActivity)this.getContext();

        selAuthors = UserDataService.getInstance().getAuthors();
        selTopics = UserDataService.getInstance().getTopics();

        // Toggles the clicked item in the matching selection list, then rebuilds the filtered
        // list, refreshes the adapter and writes the list back to UserDataService straight away.
        // In selected mode, unchecking an item removes it from the source list, so its row
        // vanishes after the rebuild.
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemType == SelectItemsActivity.ITEM_TYPE_AUTHORS) {
                    if (adapter != null) {
                        AuthorVO avo = (AuthorVO) adapter.getItem(position);

                        if (avo != null) {
                            // Adding does not set the flag to true here. getView recomputes the
                            // flag from the selection list through updateSelectedFlag when the row is
                            // bound again.
                            if (avo.isSelected()) {
                                avo.setSelected(false);
                                if (selAuthors == null) {
                                    selAuthors = new ArrayList<AuthorVO>();
                                }
                                // remove uses equals and drops only the first equal entry.
                                selAuthors.remove(avo);
                            } else {
                                if (selAuthors == null) {
                                    selAuthors = new ArrayList<AuthorVO>();
                                }
                                selAuthors.add(avo);
                            }
                        }
                    }
                } else {
                    if (adapter != null) {
                        TopicVO tvo = (TopicVO) adapter.getItem(position);

                        if (tvo != null) {
                            if (tvo.isSelected()) {
                                tvo.setSelected(false);
                                if (selTopics == null) {
                                    selTopics = new ArrayList<TopicVO>();
                                }
                                selTopics.remove(tvo);
                            } else {
                                if (selTopics == null) {
                                    selTopics = new ArrayList<TopicVO>();
                                }
                                selTopics.add(tvo);
                            }
                        }
                    }

                }
                rebuildFilteredArray();
                if (adapter != null) {
                    adapter.updateData(filteredItemsArray);
                }
                adapter.notifyDataSetChanged();

                if (itemType == SelectItemsActivity.ITEM_TYPE_AUTHORS) {
                    UserDataService.getInstance().setAuthors(selAuthors);
                } else {
                    UserDataService.getInstance().setTopics(selTopics);
                }
            }
        };

        setOnItemClickListener(itemClickListener);

        if(feedKey.equals("a_sel") || feedKey.equals("t_sel")) {
            adapter = new ItemSelectorAdapter(mActivity);
            isSelectedItems = true;
            rebuildFilteredArray();
            adapter.updateData(filteredItemsArray);
            setAdapter(adapter);
        } else {
            isSelectedItems = false;
            // A fresh id for each call lets the observer ignore messages that answer other
            // requests made through the same feed service.
            final UUID req_id = UUID.randomUUID();
            FeedDataService.getInstance().updateFeed(feedKey, null, req_id, false, true, null, new MessageObserver() {
                @Override
                public void updateWithMessage(Observable observable, Message message) {
                    if (message.getRequest_id().equals(req_id)) {
                        ArrayList<ValueObject> items = message.getVos();
                        // A null item list leaves the view without an adapter, so later search and
                        // click updates have nothing to refresh.
                        if (items != null) {
                            adapter = new ItemSelectorAdapter(mActivity);
                            itemsArray = items;
                            rebuildFilteredArray();
                            adapter.updateData(filteredItemsArray);
                            setAdapter(adapter);
                        }
                    }
                }
            });
        }
    }

    /**
     * Re-reads the picks from UserDataService and refreshes the rows. In selected mode this also
     * changes which rows appear.
     */
    public void updateDetail() {
        selAuthors = UserDataService.getInstance().getAuthors();
        selTopics = UserDataService.getInstance().getTopics();

        rebuildFilteredArray();

        if (adapter != null) {
            adapter.updateData(filteredItemsArray);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes back only the selection list that matches itemType.
     */
    public void viewDidDisappear() {
        if (itemType == SelectItemsActivity.ITEM_TYPE_AUTHORS) {
            UserDataService.getInstance().setAuthors(selAuthors);
        } else {
            UserDataService.getInstance().setTopics(selTopics);
        }
    }

    /**
     * Null must not be passed here, because rebuildFilteredArray calls toLowerCase on the search term.
     */
    public void setSearchText(String text) {
        searchTerm = text;
        rebuildFilteredArray();
        if (adapter != null) {
            adapter.updateData(filteredItemsArray);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds rows for the filtered list and reuses recycled row views through the ViewHolder stored
     * as each row's tag.
     */
    private class ItemSelectorAdapter extends BaseListAdapter {

        public ItemSelectorAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;

            // A row is inflated only when there is no recycled view. The holder saves repeating
            // findViewById each time the row is bound.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.adapter_item_layout);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.text = (TextView) rowView.findViewById(R.id.itemCellTitle);
                viewHolder.image = (ImageView) rowView.findViewById(R.id.itemCellThumbnail);
                viewHolder.checkbox = (CheckBox) rowView.findViewById(R.id.itemCellCheckbox);
                rowView.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder) rowView.getTag();

            Object obj = getItemAtPosition(position);

            if (itemType == SelectItemsActivity.ITEM_TYPE_AUTHORS) {

                holder.image.setVisibility(View.VISIBLE);

                if (obj instanceof AuthorVO) {
                    AuthorVO avo = (AuthorVO) obj;
                    // The flag is recomputed before the checkbox is set, so a recycled row shows
                    // the current selection rather than a value left over from an earlier click.
                    updateSelectedFlag(avo);
                    holder.text.setText(avo.getName());
                    holder.checkbox.setChecked(avo.isSelected());
                    imageLoader.DisplayImage(avo.getThumbURL(), holder.image);
                }
            } else {

                // Topic rows hide the thumbnail view, and no image is loaded for them.
                holder.image.setVisibility(View.GONE);

                if (obj instanceof TopicVO) {
                    TopicVO tvo = (TopicVO) obj;
                    updateSelectedFlag(tvo);
                    holder.checkbox.setChecked(tvo.isSelected());
                    holder.text.setText(tvo.getTopicName());
                }
            }

            return rowView;
        }
    }

    /**
     * Caches a row's child views. getView stores it as the row's tag and reads it back.
     */
    static class ViewHolder {
        public TextView text;
        public ImageView image;
        public CheckBox checkbox;
    }
}
