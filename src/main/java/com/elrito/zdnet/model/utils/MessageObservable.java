/*
 * Observable subclass that sends Message objects to observers, either passed in or built from a
 * string.
 */
package com.elrito.zdnet.model.utils;

import java.util.Observable;

public class MessageObservable extends Observable{

	public void notifyObserversWithMessage(String message, Message messageObject) {

		notifyObservers(messageObject);

	}
	
	public void  notifyObserversWithMessage(String message) {
		
		notifyObservers(new Message(message));
	
	}
	

}
