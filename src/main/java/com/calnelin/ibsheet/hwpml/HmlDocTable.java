package com.calnelin.ibsheet.hwpml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HML 문서에 넣을 표. 헤더 행과 데이터 행을 높이(HWPUNIT, 1/7200 inch)와 함께 쌓고, 열마다 너비와 정렬을 둔다.
 * 칸의 값은 \u0006 앞까지만 쓴다(합계 행 칸의 속성은 버린다).
 */
public class HmlDocTable {
	static final int DEFAULT_WIDTH = 3000;

	private List<Boolean> header = new ArrayList<Boolean>();
	private List<Integer> heights = new ArrayList<Integer>();
	private List<String[]> cells = new ArrayList<String[]>();
	private Map<Integer, Integer> widths = new HashMap<Integer, Integer>();
	private Map<Integer, String> aligns = new HashMap<Integer, String>();

	/** @return 추가한 행의 번호 */
	public int addHeaderRow(int height) {
		return addRow(true, height);
	}

	/** @return 추가한 행의 번호 */
	public int addDataRow(int height) {
		return addRow(false, height);
	}

	private int addRow(boolean isHeader, int height) {
		header.add(isHeader);
		heights.add(height);
		cells.add(new String[0]);
		return cells.size() - 1;
	}

	public void addCellsArray(int row, String[] values) {
		String[] v = new String[values.length];
		for (int i = 0; i < v.length; i++) {
			String t = values[i] == null ? "" : values[i];
			v[i] = t.indexOf('\u0006') > -1 ? t.substring(0, t.indexOf('\u0006')) : t;
		}
		cells.set(row, v);
	}

	/** 가장 많은 칸을 가진 행의 칸 수 */
	public int getColSize() {
		int n = 0;
		for (String[] r : cells) n = Math.max(n, r.length);
		return n;
	}

	public void setCellWidth(int col, int width) {
		widths.put(col, width > 0 ? width : DEFAULT_WIDTH);
	}

	/** Left, Center, Right, Justify (대소문자 무관) */
	public void setCellAlign(int col, String align) {
		aligns.put(col, align);
	}

	int getRowCount() { return cells.size(); }
	boolean isHeader(int row) { return header.get(row); }
	int getHeight(int row) { return heights.get(row); }
	String getCell(int row, int col) { return col < cells.get(row).length ? cells.get(row)[col] : ""; }
	String getAlign(int col) { return aligns.containsKey(col) ? aligns.get(col) : "Left"; }

	int getWidth(int col) {
		return widths.containsKey(col) ? widths.get(col) : DEFAULT_WIDTH;
	}
}
