package com.calnelin.ibsheet.excel.xlsx.cell;

/** Placeholder until its issue lands: every call fails. */
public class CellStyle {
	public CellStyle getStyle(Integer idx) { throw new UnsupportedOperationException("xlsx"); }
	public String getNumFmt() { return null; }
	public int getNumFmtId() { return -1; }
}
