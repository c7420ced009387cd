package com.calnelin.ibsheet.hwpml;

/** Placeholder until its issue lands: every call fails. */
public class HmlDocTable {
	public int addHeaderRow(int h) { throw new UnsupportedOperationException("HML"); }
	public int addDataRow(int h) { throw new UnsupportedOperationException("HML"); }
	public void addCellsArray(int row, String[] cells) { }
	public int getColSize() { return 0; }
	public void setCellWidth(int col, int w) { }
	public void setCellAlign(int col, String a) { }
}
