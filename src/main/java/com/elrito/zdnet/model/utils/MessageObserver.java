/*
 * Base observer that casts each update argument to Message and passes it to updateWithMessage for
 * subclasses.
 */
package com.elrito.zdnet.model.utils;

import java.util.Observable;
import java.util.Observer;

public class MessageObserver implements Observer{
	
	@Override
	public void update(Observable observable, Object obj) {
		
		Message message =(Message)obj;
		updateWithMessage(observable, message);
		
	}
	
	public void updateWithMessage(Observable observable, Message message){
		
		
	}

}
