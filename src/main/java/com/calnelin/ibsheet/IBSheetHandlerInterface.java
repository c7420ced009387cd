/*
 * Declares the operations of a handler that is attached to an IBSheetDown parent, takes sheet
 * data, parser lists and charts, and yields the finished document as bytes, with finish, close and
 * logging control.
 */
package com.calnelin.ibsheet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IBSheetHandlerInterface
{
	void setParent(IBSheetDown excelParent);

	byte[] getBytes() throws Exception;

	int getSheetNum();

	void addSheetParser(List<IBSheetDataParser> userdata) throws Exception;

	void addSheet(IBSheetData sheetData) throws Exception;

	void addChart(Map<String, String> userdata) throws Exception;

	void addChart(String chartType, Map<String, String> chartData) throws Exception;

	void addChart(String chartType, String objectName, Map<String, String> chartData) throws Exception;

	void addChartWithoutBatik(HashMap<String, String> chartData) throws Exception;

	void finish() throws Exception;
	
	void close();
	
	void setLog(boolean log_write);
}
