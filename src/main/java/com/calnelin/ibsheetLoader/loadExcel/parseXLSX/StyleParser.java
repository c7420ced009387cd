package com.calnelin.ibsheetLoader.loadExcel.parseXLSX;

import com.calnelin.ibsheet.excel.xlsx.cell.CellStyle;

import java.io.File;

/** Placeholder until its issue lands: every call fails. */
public class StyleParser {
	public static CellStyle parse(File f) { throw new UnsupportedOperationException("xlsx"); }
}
