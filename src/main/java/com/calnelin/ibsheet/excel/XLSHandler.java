package com.calnelin.ibsheet.excel;

import com.calnelin.ibsheet.IBSheetData;
import com.calnelin.ibsheet.IBSheetDataParser;
import com.calnelin.ibsheet.IBSheetDown;
import com.calnelin.ibsheet.IBSheetHandlerInterface;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Placeholder until its issue lands: every call fails. */
public class XLSHandler implements IBSheetHandlerInterface {
	public XLSHandler(OutputStream out, boolean useRowMode, boolean useSimpleMode) { throw new UnsupportedOperationException("XLSHandler"); }
	public void setParent(IBSheetDown p) { }
	public byte[] getBytes() { return null; }
	public int getSheetNum() { return 0; }
	public void addSheetParser(List<IBSheetDataParser> d) { }
	public void addSheet(IBSheetData s) { }
	public void addChart(Map<String, String> d) { }
	public void addChart(String t, Map<String, String> d) { }
	public void addChart(String t, String o, Map<String, String> d) { }
	public void addChartWithoutBatik(HashMap<String, String> d) { }
	public void finish() { }
	public void close() { }
	public void setLog(boolean l) { }
}
