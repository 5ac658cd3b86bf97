/*
 * Builds a story tile for the more-stories carousel: it inflates a thumbnail, a frame and a title,
 * loads the thumbnail through the app's shared image loader, and reports taps to a listener as an
 * index. setStory must come before initView, which reads the story, and the context must be a
 * MainActivity.
 */
package com.elrito.zdnet.fragments.storydetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrito.zdnet.MainActivity;
import com.elrito.zdnet.R;
import com.elrito.zdnet.ZDNetApp;
import com.elrito.zdnet.model.VOs.StoryDetailVO;
import com.elrito.zdnet.utils.ImageLoader;

import org.holoeverywhere.widget.FrameLayout;

public class MoreStoriesItem extends FrameLayout{

	private MoreStoriesItemListener listener;
	private TextView titleLabel;
	private ImageView frameImage;
	private ImageView imageView;
	private ImageLoader imageLoader;
	private StoryDetailVO mStory;
	
	public MoreStoriesItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MoreStoriesItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MoreStoriesItem(Context context) {
		super(context);
	}
	
	
	public void setStory(StoryDetailVO stvo){
		this.mStory = stvo;
	}

	public void initView(){
		MainActivity act = (MainActivity) getContext();		
		act.getLayoutInflater().inflate(R.layout.item_more_carousel, this);
		
		imageView = (ImageView) findViewById(R.id.item_thumb);
		frameImage = (ImageView) findViewById(R.id.item_frame);
		titleLabel = (TextView) findViewById(R.id.more_item_title_label);
		
		// Tiles start unselected; the overridden setSelected below drives the frame later.
		frameImage.setSelected(false);
		imageLoader = ZDNetApp.getImageloader();
		imageLoader.DisplayImage(mStory.getThumbnailURL(), imageView);
		titleLabel.setText(mStory.getTitle());
		
	
		this.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(listener != null){
					// The tag must be an Integer set by whoever builds the carousel, holding 1000
					// plus the index. For example, tag 1003 gives index 3, and any tag below 1000
					// is ignored.
					int pos = (Integer) v.getTag();
					pos = pos - 1000;//tags are offset by 1000
					if(pos >= 0)
						listener.itemTapped(pos);
				}
			}});
		
	}
	
	/**
	 * Mirrors selection onto the frame image so its drawable state follows the tile; frameImage
	 * exists only after initView.
	 */
	@Override
	public void setSelected(boolean b){
		super.setSelected(b);
		frameImage.setSelected(b);		
	}
	
	public MoreStoriesItemListener getListener() {
		return listener;
	}

	public void setListener(MoreStoriesItemListener listener) {
		this.listener = listener;
	}
	
}
