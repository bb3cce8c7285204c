/*
 * Stand-in for the security SDK's native number-mark database (com.tencent.tccdb.NumMarker),
 * which is not available here. It knows the same demo numbers and tags (50 to 56) as the main
 * call receiver's table; every other number is unmarked.
 */
package com.tencent.tccdb;

import android.content.Context;

import java.util.HashMap;

public class NumMarker {

	public static class NumMark {
		public String num;
		public String tagName;
		public int tagValue;
		public int count;
	}

	private static final String[] TAG_NAMES = { "harassing", "real_estate_agency", "insurance",
			"advertise", "fraud", "express", "taxi" };

	private static NumMarker instance;

	private final HashMap<String, Integer> marks = new HashMap<String, Integer>();

	private NumMarker() {
		String[] table = { "13000000001", "53", "02800000002", "52", "01000000003", "52",
				"13000000004", "52", "075500000005", "56", "076000000006", "56", "076000000007", "56",
				"13000000008", "51", "13000000009", "54", "13000000010", "53", "13000000011", "51",
				"075500000012", "52", "13000000013", "53", "13000000014", "56", "13000000015", "55",
				"13000000016", "53", "075500000017", "52", "13000000018", "50", "13000000019", "51",
				"076000000020", "55", "075500000021", "52", "076000000022", "55", "076000000023", "55" };
		for (int i = 0; i < table.length; i += 2) {
			marks.put(table[i], Integer.valueOf(table[i + 1]));
		}
	}

	public static synchronized NumMarker getDefault(Context context) {
		if (instance == null) {
			instance = new NumMarker();
		}
		return instance;
	}

	/**
	 * Returns null for a number without a mark.
	 */
	public NumMark getInfoOfNum(String number) {
		Integer tag = number == null ? null : marks.get(number);
		if (tag == null) {
			return null;
		}
		NumMark mark = new NumMark();
		mark.num = number;
		mark.tagValue = tag.intValue();
		mark.tagName = TAG_NAMES[mark.tagValue - 50];
		mark.count = 1;
		return mark;
	}
}
