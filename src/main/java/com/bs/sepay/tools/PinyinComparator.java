/*
 * Puts schools whose letter is A to Z first and all others after, ties broken by the full pinyin
 * of the name. A null letter counts as "#".
 */
package com.bs.sepay.tools;

import com.bs.sepay.entity.SchoolBean;

import java.util.Comparator;

/**按拼音首字母排序学校，非字母（如"#"）排在最后*/
public class PinyinComparator implements Comparator<SchoolBean> {

	@Override
	public int compare(SchoolBean o1, SchoolBean o2) {
		String l1 = letter(o1);
		String l2 = letter(o2);
		boolean a1 = l1.matches("[A-Z]");
		boolean a2 = l2.matches("[A-Z]");
		if (a1 != a2) {
			return a1 ? -1 : 1;
		}
		// For example, "B" against "#": B is a letter, so it sorts first. Lowercase letters were
		// uppercased before the test.
		int c = l1.compareTo(l2);
		if (c != 0) {
			return c;
		}
		CharacterParser parser = CharacterParser.getInstance();
		return parser.getSelling(o1.getSchoolname()).compareTo(parser.getSelling(o2.getSchoolname()));
	}

	private String letter(SchoolBean bean) {
		return bean.getSortLetters() == null ? "#" : bean.getSortLetters().toUpperCase();
	}
}
