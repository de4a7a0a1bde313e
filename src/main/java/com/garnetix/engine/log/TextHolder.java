/*
 * Holds one string value; the name argument is not stored.
 */
package com.garnetix.engine.log;

public final class TextHolder {
	public String value;
	public TextHolder(String name,String value){
		this.value = value;
	}
}
