/*
 * Converts between integer ids and task numbers built from a type prefix plus the id zero-padded
 * to eight digits.
 */
package com.dortanix.jweb.utils;

public class IdGenerator {

	public static int generateId(int type, String taskId) {
		String result = null;
		if (1 == type || 2 == type) {
			// Types 1 and 2 drop a two-letter prefix, types 3 and 4 a three-letter one; type 1
			// with "TG00000042" parses to 42.
			result = taskId.substring(2);
		} else if (3 == type || 4 == type) {
			result = taskId.substring(3);
		}
		if (StringUtils.isBlank(result)) {
			return 0;
		}
		return Integer.parseInt(result);
	}

	public static String generateTaskNo(int type, int id) {
		StringBuilder qid = new StringBuilder();
		if (1 == type) {
			qid.append("TG");
		} else if (2 == type) {
			qid.append("FL");
		} else if (3 == type) {
			qid.append("TGT");
		} else if (4 == type) {
			qid.append("FLT");
		}
		qid.append(appendZero(id, 8));
		return qid.toString();
	}

	/**
	 * Pads on the left: 42 with length 8 gives "00000042"; a number already that long comes back
	 * unchanged.
	 */
	public static String appendZero(int num, int length) {
		String tmpString = String.valueOf(num);
		for (int i = tmpString.length(); i < length; i++) {
			tmpString = "0" + tmpString;
		}
		return tmpString;
	}
	
	public static void main(String[] args) {
		int id = generateId(1, "TG0123456789");
		System.out.println(id);
	}
}
