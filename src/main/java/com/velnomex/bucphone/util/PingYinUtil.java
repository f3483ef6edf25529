/*
 * Maps a name to its index letter: pinyin4j gives the readings of a Chinese first character, and
 * the first letter of the first reading is taken.
 */
package com.velnomex.bucphone.util;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PingYinUtil {

	// 名称首字的拼音首字母，大写；不是字母或汉字时为 "#"
	public static String getPingYinFirst(String name) {
		if (name == null || name.isEmpty()) {
			return "#";
		}
		char first = name.charAt(0);
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(first);
		if (pinyin != null && pinyin.length > 0) {
			first = pinyin[0].charAt(0);
		}
		first = Character.toUpperCase(first);
		// The result is always one of the strings in SideBar.LETTERS: "apple" gives "A", and "1a"
		// gives "#".
		return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
	}
}
