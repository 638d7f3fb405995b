/*
 * Generic serializable holder pairing a date string and integer type with an untyped list and an
 * object payload.
 */
package com.obvilix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Data implements Serializable {
	private static final long serialVersionUID = 1L;
	public String date;
	public int type;
	public List list = new ArrayList();
	public Object obj;

}
