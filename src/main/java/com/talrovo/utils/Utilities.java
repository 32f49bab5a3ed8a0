/*
 * Offers string helpers that scan with indexOf and treat patterns as literal text, not regular
 * expressions. One replaces every occurrence of a pattern, one replaces successive occurrences
 * with successive array entries, and one splits on a delimiter.
 */
package com.talrovo.utils;

import java.util.Vector;

public class Utilities {

	public static String replace(String str, String pattern, String replace) {
		int s = 0;
		int e = 0;
		StringBuffer result = new StringBuffer();

		while ((e = str.indexOf(pattern, s)) >= 0) {
			result.append(str.substring(s, e));
			result.append(replace);
			s = e + pattern.length();
			// When the pattern ends the string, the loop stops here and nothing is left to copy.
			if (s >= str.length())
				break;

		}
		if (s < str.length()) {
			result.append(str.substring(s));
		}
		return result.toString();
	}

	/**
	 * The i-th occurrence gets replace[i], and once the array runs out the rest is copied
	 * unchanged. For example "a?b?c?" with {"1","2"} gives "a1b2c?".
	 */
	public static String replace(String str, String pattern, String replace[]) {
		int s = 0;
		int e = 0;
		int i = 0;
		StringBuffer result = new StringBuffer();

		e = str.indexOf(pattern, 0);
		while (e >= 0 && i < replace.length) {
			result.append(str.substring(s, e));
			result.append(replace[i]);
			i++;
			s = e + pattern.length();
			e = str.indexOf(pattern, e + pattern.length());

		}
		if (s < str.length()) {
			result.append(str.substring(s));
		}
		return result.toString();
	}

	/**
	 * Empty pieces are kept, including a trailing one. For example "a,," split on "," gives
	 * {"a","",""}.
	 */
	public static String[] split(String str, String delimiter) {
		if (str == null) {
			return null;
		}
		if (delimiter == null) {
			return new String[] { str };
		}
		Vector<String> resList = new Vector<String>();
		int dLen = delimiter.length();
		int pos = str.indexOf(delimiter);
		int rPos = 0;
		while (pos != -1) {
			resList.addElement(str.substring(rPos, pos));
			rPos = pos + dLen;
			pos = str.indexOf(delimiter, rPos);
		}
		resList.addElement(str.substring(rPos, str.length()));
		String[] res = new String[resList.size()];
		for (int i = 0; i < resList.size(); i++)
			res[i] = resList.elementAt(i);
		return res;
	}

}
