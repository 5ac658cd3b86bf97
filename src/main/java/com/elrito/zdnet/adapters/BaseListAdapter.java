/*
 * Abstract adapter base holding an ArrayList of ValueObject for list views; subclasses implement
 * getView and use the protected inflater, activity and shared image loader. A null list reads as
 * an empty adapter, so the data can be assigned after construction.
 */
package com.elrito.zdnet.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrito.zdnet.ZDNetApp;
import com.elrito.zdnet.model.feedParsing.ValueObject;
import com.elrito.zdnet.utils.ImageLoader;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;

public abstract class BaseListAdapter extends BaseAdapter {

	protected LayoutInflater inflater ;
	protected ArrayList<ValueObject> listElements;
	
	protected Activity activity;

	protected ImageLoader imageLoader;

	public ArrayList<ValueObject> getListElements() {
		return listElements;
	}

	public BaseListAdapter(Activity a){
        super();

        activity = a;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Takes the app-wide loader rather than creating one per adapter.
		imageLoader = ZDNetApp.getImageloader();
	}
	
	public int getCount() {
        if (listElements != null){
		    return listElements.size();
        }else{
            return 0;
        }
	}

	/**
	 * Returns null only when no list is set; an index outside a set list throws from
	 * ArrayList.get.
	 */
	public Object getItem(int position) {
        if (listElements != null){
		    return listElements.get(position);
        }else{
            return null;
        }
	}

	/**
	 * The position doubles as the id, so ids aren't stable when the list changes.
	 */
	public long getItemId(int position){
		return position;
	}

	public abstract View getView(int position, View convertView, ViewGroup parent);

	/**
	 * Stores the given list by reference without copying; passing null empties the adapter.
	 */
	public void updateData(ArrayList<ValueObject>newElements){
		listElements = newElements;
		notifyDataSetChanged();
	}

	/**
	 * Does nothing while no list is set, so the first data must come through updateData; appending
	 * adds into that same list object, which the caller of updateData also sees.
	 */
	public void appendData(ArrayList<ValueObject>newElements){
		if(listElements!=null){
			listElements.addAll(newElements);
		    notifyDataSetChanged();
		}
	}
	
}
