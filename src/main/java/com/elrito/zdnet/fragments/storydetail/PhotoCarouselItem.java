/*
 * A frame holding one image view whose picture is loaded from a URL by the app's shared image
 * loader. setImageURL must be called before initView, which creates the view and starts the load.
 */
package com.elrito.zdnet.fragments.storydetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elrito.zdnet.ZDNetApp;
import com.elrito.zdnet.utils.ImageLoader;

import org.holoeverywhere.widget.FrameLayout;

public class PhotoCarouselItem extends FrameLayout{
	private ImageView imageView;
	private String imgUrl;
	private ImageLoader imgLoader;
	
	public PhotoCarouselItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhotoCarouselItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PhotoCarouselItem(Context context) {
		super(context);
	}
	
	public void setImageURL(String imgUrlStr){
		imgUrl = imgUrlStr;
	}
	
	public void initView(){
		imageView = new ImageView(getContext());
		// The image fills the frame in both directions.
		imageView.setLayoutParams(new LayoutParams(
    			LayoutParams.MATCH_PARENT, 
    			LayoutParams.MATCH_PARENT));
		imgLoader = ZDNetApp.getImageloader();
		imgLoader.DisplayImage(imgUrl, imageView);
		addView(imageView);
	}
	
}
