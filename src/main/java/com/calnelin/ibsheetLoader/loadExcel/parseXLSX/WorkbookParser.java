package com.calnelin.ibsheetLoader.loadExcel.parseXLSX;

import java.io.File;
import java.util.List;

/** Placeholder until its issue lands: every call fails. */
public class WorkbookParser {
	public static List<String[]> parse(File f) { throw new UnsupportedOperationException("xlsx"); }
}
