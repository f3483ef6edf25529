package com.velnomex.bucphone.util;

import com.velnomex.bucphone.bean.FileInfo;

import java.util.Comparator;

public class AlphComparator implements Comparator<Object>
{

	@Override
	public int compare(Object arg0, Object arg1)
	{
		// Both arguments must be FileInfo with a non-null letter, or this throws.
		FileInfo user1 = (FileInfo) arg0;
		FileInfo user2 = (FileInfo) arg1;
		return user1.getLetter().compareTo(user2.getLetter());

	}

}
