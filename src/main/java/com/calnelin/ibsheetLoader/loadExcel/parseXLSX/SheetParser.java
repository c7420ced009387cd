package com.calnelin.ibsheetLoader.loadExcel.parseXLSX;

import com.calnelin.ibsheet.util.CELL_TYPE;

import java.util.List;
import java.util.Map;

import org.xml.sax.helpers.DefaultHandler;

/** Placeholder until its issue lands: every call fails. */
public class SheetParser extends DefaultHandler {
	public SheetParser(List<String> strings, int maxRow, int maxCol) { throw new UnsupportedOperationException("xlsx"); }
	public List<Map<String, String>> getData() { return null; }
	public List<Map<String, Integer>> getStyle() { return null; }
	public List<Map<String, CELL_TYPE>> getType() { return null; }
	public Integer getColCount() { return null; }
	public List<String[]> getMergeCell() { return null; }
}
