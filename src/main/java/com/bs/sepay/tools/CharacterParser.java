/*
 * Singleton that turns Chinese characters into toneless lowercase pinyin with pinyin4j, one
 * character at a time, leaving other characters unchanged.
 */
package com.bs.sepay.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**汉字转拼音*/
public class CharacterParser {
	private static CharacterParser instance = new CharacterParser();
	private HanyuPinyinOutputFormat format;

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	//汉字转为拼音（无声调、小写），其他字符不变
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : chs.toCharArray()) {
			// For a character with several readings, only the first one returned is used. For
			// example, "A学" becomes "Axue".
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// A null result (no pinyin for the character) or a format exception both fall back to
			// the character itself.
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
