/*
 * Adapts a list of StoryDetailVO values into adapter_content_list rows showing title, author and
 * date, and a thumbnail loaded by the shared image loader. Rows are recycled through a ViewHolder
 * stored as the row's tag. An optional SelectionAdapterDelegate decides per item whether the row
 * gets the selected background.
 */
package com.elrito.zdnet.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrito.zdnet.R;
import com.elrito.zdnet.model.VOs.StoryDetailVO;
import com.elrito.zdnet.model.feedParsing.ValueObject;
import com.elrito.zdnet.utils.Utils;

import java.util.ArrayList;

import org.holoeverywhere.app.Activity;

public class ContentListAdapter extends BaseListAdapter {

	/**
	 * Static holder for the list values
	 */
	private static class ViewHolder{

        public TextView title;
        public TextView subtitle;
        public ImageView thumb;

    }

	private SelectionAdapterDelegate delegate;
	
	public ContentListAdapter(Activity activity ,ArrayList<ValueObject> listNews){
		super(activity);
		// Passing null here yields an empty adapter rather than an error.
		super.updateData(listNews);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
        ViewHolder holder;
        
        // A null convertView means no row to recycle: inflate one and attach a fresh holder;
        // otherwise reuse the holder saved in the tag.
        if(convertView==null){
        	vi = inflater.inflate(R.layout.adapter_content_list, null);
        	
        	holder = new ViewHolder();
        	holder.title = (TextView)vi.findViewById(R.id.cellTitle);
        	holder.subtitle = (TextView)vi.findViewById(R.id.cellSubtitle);

			holder.thumb=(ImageView)vi.findViewById(R.id.cellThumbnail);

        	vi.setTag(holder);
        }else{
        	holder = (ViewHolder)vi.getTag();
        }
        
        boolean isSel = false;
    	try{

    		// An element that isn't a StoryDetailVO throws ClassCastException, caught below,
    		// leaving the row's texts and image unchanged and isSel false.
    		StoryDetailVO element = (StoryDetailVO)listElements.get(position);

				// Without a delegate nothing counts as selected.
				isSel = (delegate!=null && delegate.isItemSelected(element));


				imageLoader.DisplayImage(element.getThumbnailURL(), holder.thumb);
								
				holder.title.setText(element.getTitle());
				// The pub date is passed as epoch milliseconds from getTime for formatting with
				// the author.
				holder.subtitle.setText( Utils.getStringFromAuthorAndDate(element.getAuthor(), element.getPubDate().getTime()) );

        }catch(ClassCastException e){}

        /**********************/
        //Set the backgrounds
        if(isSel){
            vi.setBackgroundResource(R.drawable.list_background_sel);
        }else{
            vi.setBackgroundResource(R.drawable.list_background);
        }
        /**********************/
        
		return vi;
	}

	public SelectionAdapterDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(SelectionAdapterDelegate delegate) {
		this.delegate = delegate;
	}

}
