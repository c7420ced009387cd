package com.calnelin.ibsheet.excel.xlsx.cell;

/**
 * xlsx 워크시트의 셀: 숫자(엑셀 날짜 일련번호 포함) 또는 문자열, 그리고 스타일 번호(CellStyle 안의 순서).
 */
public class Cell {
	private String value;
	private boolean number;
	private int style;

	public Cell(String value, boolean number, int style) {
		this.value = value;
		this.number = number;
		this.style = style;
	}

	public String getValue() {
		return value;
	}

	public boolean isNumber() {
		return number;
	}

	public int getStyle() {
		return style;
	}
}
