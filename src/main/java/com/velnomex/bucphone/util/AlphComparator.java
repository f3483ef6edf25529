/*
 * Sorts FileInfo objects by the natural string order of their letter values; any other argument
 * type fails the cast.
 */
package com.velnomex.bucphone.util;

import com.velnomex.bucphone.bean.FileInfo;

import java.util.Comparator;

public class AlphComparator implements Comparator<Object>
{

	@Override
	public int compare(Object arg0, Object arg1)
	{
		FileInfo info1 = (FileInfo) arg0;
		FileInfo info2 = (FileInfo) arg1;
		return info1.getLetter().compareTo(info2.getLetter());

	}

}
