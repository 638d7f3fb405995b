/*
 * Carries one push message's text in its public info field.
 */
package com.ellavel.push;

public class pushinfo {
	public String info;
}
