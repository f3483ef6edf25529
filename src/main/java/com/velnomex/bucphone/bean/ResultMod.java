/*
 * Its type parameter lets one paged shape carry rows of any bean, such as Video.
 */
package com.velnomex.bucphone.bean;

import java.util.List;

/**
 * The portal's paged answer: status 1 is success, total counts every row, rows is this page.
 */
public class ResultMod<T> {
	public int status;
	public int total;
	public List<T> rows;
}
