/*
 * Every check goes through isValidatedAllIdcard, which first converts 15-digit input and then
 * validates the 18-character form, so both lengths share one path. The helpers test digits,
 * province prefix, birth date and check character, stopping at the first failure. The class keeps
 * no state besides its constant tables.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号码校验 (GB 11643-1999)
 * An 18-character number is 17 digits plus a check character (0-9 or X) computed from the weighted
 * sum of the 17 digits modulo 11; a 15-digit number is the old form (two-digit year, no check
 * character). Both must start with a known province code and hold a real birth date that is not
 * in the future.
 */
public class IdcardValidator {

	private static final String[] PROVINCE_CODES = {"11", "12", "13", "14", "15", "21", "22", "23",
			"31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51",
			"52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91"};

	/**
	 * The weight for each of the 17 leading digits, applied by position in checkCode.
	 */
	private static final int[] POWER = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

	/**
	 * Indexed by the weighted sum modulo 11 to give the expected 18th character.
	 */
	private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

	/**
	 * True for a valid 15- or 18-character number (a 15-digit one is first converted to 18).
	 */
	public boolean isValidatedAllIdcard(String idcard) {
		if (idcard == null) {
			return false;
		}
		if (idcard.length() == 15) {
			// A 15-digit number that fails conversion becomes null, which isValidate18Idcard
			// rejects. Any length other than 15 or 18 is rejected there too.
			idcard = convertIdcarBy15bit(idcard);
		}
		return isValidate18Idcard(idcard);
	}

	/**
	 * Turns a valid 15-digit number into its 18-character form ("19" added to the year, check
	 * character appended). Returns null when the number is not a valid 15-digit one.
	 */
	public String convertIdcarBy15bit(String idcard) {
		if (!isDigits(idcard)) {
			return null;
		}
		// Positions 6 to 11 of the old form hold yyMMdd, read as 19yy, so "850315" is checked as
		// 19850315.
		if (!isProvinceCode(idcard.substring(0, 2)) || !isBirthDate("19" + idcard.substring(6, 12))) {
			return null;
		}
		String idcard17 = idcard.substring(0, 6) + "19" + idcard.substring(6);
		return idcard17 + checkCode(idcard17);
	}

	private boolean isValidate18Idcard(String idcard) {
		if (idcard == null || idcard.length() != 18) {
			return false;
		}
		String idcard17 = idcard.substring(0, 17);
		if (!isDigits(idcard17)) {
			return false;
		}
		if (!isProvinceCode(idcard17.substring(0, 2)) || !isBirthDate(idcard17.substring(6, 14))) {
			return false;
		}
		// toUpperCase lets a lowercase x match the check character X.
		return Character.toUpperCase(idcard.charAt(17)) == checkCode(idcard17);
	}

	private char checkCode(String idcard17) {
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Worked example: seventeen 1s give 1 × (sum of POWER) = 100, and 100 % 11 = 1 selects
			// '0'.
			sum += (idcard17.charAt(i) - '0') * POWER[i];
		}
		return CHECK_CODES[sum % 11];
	}

	private boolean isDigits(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) < '0' || s.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}

	private boolean isProvinceCode(String code) {
		for (String provinceCode : PROVINCE_CODES) {
			if (provinceCode.equals(code)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * yyyyMMdd, strictly parsed (no roll-over of month or day), from 1900 up to today.
	 */
	private boolean isBirthDate(String yyyyMMdd) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects a date such as 19990230 instead of rolling it into March.
		sdf.setLenient(false);
		try {
			Date date = sdf.parse(yyyyMMdd);
			// The parsed date is the start of that day, so today's date passes and tomorrow's
			// fails.
			return Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900 && !date.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
}
