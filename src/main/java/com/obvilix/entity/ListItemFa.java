/*
 * Listitem variant whose own empty-default thumb field hides the one inherited from Items.
 */
package com.obvilix.entity;

public class ListItemFa extends Listitem {

	private static final long serialVersionUID = -7750756622509893834L;
	public String thumb = "";
}
