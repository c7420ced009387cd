package com.calnelin.ibsheet.util;

/**
 * 엑셀 셀 주소 도구. 행과 열 번호는 0부터 센다.
 */
public final class CellUtil {

	private CellUtil() {
	}

	/** (0, 0) -> "A1", (9, 27) -> "AB10" */
	public static String getCellNum(int row, int col) {
		return getColLabel(col) + (row + 1);
	}

	/** 열 번호의 문자 표기. 0 -> "A", 26 -> "AA" */
	private static String getColLabel(int col) {
		StringBuilder sb = new StringBuilder();
		for (int c = col + 1; c > 0; c = (c - 1) / 26) {
			sb.insert(0, (char) ('A' + (c - 1) % 26));
		}
		return sb.toString();
	}

	/** 열 문자의 번호. "A" -> 0, "AA" -> 26 */
	public static int getCellNum(String label) {
		int col = 0;
		for (int i = 0; i < label.length(); i++) {
			char ch = Character.toUpperCase(label.charAt(i));
			if (ch < 'A' || ch > 'Z') break;
			col = col * 26 + (ch - 'A' + 1);
		}
		return col - 1;
	}

	/** 셀 주소의 {행, 열}. "B3" -> {2, 1}. "$B$3" 처럼 고정 표시가 있어도 읽는다. */
	public static int[] getCellRange(String ref) {
		String r = ref.replace("$", "").toUpperCase();
		int i = 0;
		while (i < r.length() && Character.isLetter(r.charAt(i))) i++;
		return new int[] { Integer.parseInt(r.substring(i)) - 1, getCellNum(r.substring(0, i)) };
	}

	/** 엑셀 열 너비 단위(글자 폭의 1/256)를 픽셀로. 기본 글꼴의 글자 폭을 7픽셀로 본다. */
	public static int widthUnits2Pixel(int widthUnits) {
		return Math.round(widthUnits * 7 / 256f);
	}
}
