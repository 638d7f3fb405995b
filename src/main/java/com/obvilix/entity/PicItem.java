/*
 * Items subclass adding an isread flag kept as a string, defaulting to "0".
 */
package com.obvilix.entity;

import java.io.Serializable;

/**
 * 头条实体类
 */

public class PicItem extends Items implements Serializable {
	public String isread = "0";
}
