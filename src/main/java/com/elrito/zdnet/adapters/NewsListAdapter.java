/*
 * Binds rows of a database cursor to the same adapter_content_list layout, reading title, author,
 * publish time and thumbnail URL by column name for the current row. For selection it builds a
 * StoryDetailVO from that row and asks the optional delegate, which sets the highlighted or normal
 * background. Unlike ContentListAdapter it keeps no view holder, so each bind looks up its
 * subviews again.
 */
package com.elrito.zdnet.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrito.zdnet.R;
import com.elrito.zdnet.ZDNetApp;
import com.elrito.zdnet.model.VOs.StoryDetailVO;
import com.elrito.zdnet.utils.ImageLoader;
import com.elrito.zdnet.utils.Utils;

import org.holoeverywhere.LayoutInflater;

public class NewsListAdapter extends CursorAdapter {

	private LayoutInflater inflater ;
	private ImageLoader imageLoader;
	private SelectionAdapterDelegate delegate;
	
	public NewsListAdapter(Context context, Cursor c, int flags) {
        // The flags are passed unchanged to CursorAdapter, which handles cursor observation.
        super(context, c, flags);
        inflater = LayoutInflater.from(context);
        
        imageLoader = ZDNetApp.getImageloader();
    }

	/**
	 * Called with the cursor already moved to the row being bound, so every column read refers to
	 * that row.
	 */
	@Override
	public void bindView(View view, Context ctx, Cursor cursor) {

		TextView title = (TextView)view.findViewById(R.id.cellTitle);
    	title.setText(cursor.getString(cursor.getColumnIndex("fititle")));

    	TextView subtitle = (TextView)view.findViewById(R.id.cellSubtitle);
    	// The "fipubdate" column is read as a long and handed with the author to the shared date
    	// formatter.
    	subtitle.setText( Utils.getStringFromAuthorAndDate( cursor.getString(cursor.getColumnIndex("fiauthor")), cursor.getLong(cursor.getColumnIndex("fipubdate"))) );

		ImageView imageView = (ImageView)view.findViewById(R.id.cellThumbnail);		
		imageLoader.DisplayImage(cursor.getString(cursor.getColumnIndex("fithumburl")), imageView);
		
		
		// The StoryDetailVO is built from the cursor's current position, and only when a delegate
		// is set, since && short-circuits on null.
		boolean isSel = (delegate!=null && delegate.isItemSelected(StoryDetailVO.generateFromCursorAtPosition(cursor, cursor.getPosition())));
	
		 /**********************/
        //Set the backgrounds
        if(isSel){
            view.setBackgroundResource(R.drawable.list_background_sel);
        }else{
            view.setBackgroundResource(R.drawable.list_background);
        }
        /**********************/
	}

	/**
	 * Inflates a bare row; bindView fills it right after, so nothing is set here.
	 */
	public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
	
	    return inflater.inflate(R.layout.adapter_content_list);
	}

	public SelectionAdapterDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(SelectionAdapterDelegate delegate) {
		this.delegate = delegate;
	}

}
