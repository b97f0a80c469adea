/*
 * Holds a private static log tag; its instances carry no state.
 */
package com.obbetia.push.util;

public class PushLogTag {
	
	private static String TAG = "Morgan";
	
	public PushLogTag(){
		
	}

}
