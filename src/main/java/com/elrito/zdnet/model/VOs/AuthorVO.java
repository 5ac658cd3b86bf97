/*
 * Holds one author's display data (name, id, thumbnail URL, a count) plus two UI flags: needToShow
 * starts true and isSelected starts false. Identity rests on authorId alone, because equals and
 * hashCode both use it, so sets and maps treat entries with the same id as one author.
 */
package com.elrito.zdnet.model.VOs;

import com.elrito.zdnet.model.feedParsing.ValueObject;

import java.io.Serializable;

public class AuthorVO implements ValueObject,Serializable{

	private static final long serialVersionUID = -6268809331893624153L;
	private String name;
	private String authorId;
	private String thumbURL;
	private int count;
	private boolean needToShow=true;
	private boolean isSelected=false;
	public boolean isNeedToShow() {
		return needToShow;
	}
	public void setNeedToShow(boolean needToShow) {
		this.needToShow = needToShow;
	}
	
	public String getThumbURL() {
		return thumbURL;
	}
	public void setThumbURL(String thumbURL) {
		this.thumbURL = thumbURL;
	}
	public String getAuthorId() {
		return authorId;
	}
	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	@Override
	public int hashCode() {
		return authorId.hashCode();
	}
	
	
	
	/**
	 * An instance with a null authorId equals nothing but itself, since the id check fails unless
	 * obj is the same reference. The classes must match exactly, so a subclass instance never
	 * equals an AuthorVO.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean b=true;
		if(obj==this){
			b=true;
		}else if(obj==null||obj.getClass()!=this.getClass()){
			b=false;
		}
		else{
			AuthorVO avo=(AuthorVO)obj;
			if(avo.authorId==null||authorId==null){
				b=false;
			}else if(!avo.authorId.equals(this.authorId)){
				b=false;
			}
		}
			
		
		return b;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	

}
