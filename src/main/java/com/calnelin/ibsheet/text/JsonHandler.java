/*
 * Streams sheets as one JSON array. The constructor writes the opening bracket, each addSheet
 * writes one sheet object, and finish closes the array and flushes. addSheet calls must come
 * between the constructor and a single finish call, and close only drops references without
 * closing the stream.
 */
package com.calnelin.ibsheet.text;

import com.calnelin.ibsheet.IBSheetData;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.json.simple.JSONValue;

/**
 * json 다운로드. 시트마다 {"sheetName": 이름, "data": [행, ...]} 이고 행은 SaveName 을 키로 하는 객체다.
 * 전체는 시트들의 배열이다.
 */
public class JsonHandler extends TextHandler {
	private Writer writer;
	/**
	 * Decides whether a comma goes before the next sheet object.
	 */
	private boolean first = true;

	public JsonHandler(String encoding, OutputStream out) throws IOException {
		writer = new OutputStreamWriter(out, encoding);
		writer.write("[");
	}

	public void addSheet(IBSheetData s) throws Exception {
		writer.write(first ? "\r\n" : ",\r\n");
		first = false;
		writer.write("{\"sheetName\":\"" + JSONValue.escape(s.getSheetName()) + "\",\"data\":[");
		for (int r = 0; r < s.getDataRows(); r++) {
			writer.write(r > 0 ? ",\r\n{" : "\r\n{");
			boolean firstCol = true;
			for (int c = 0; c < s.getColumnCount(); c++) {
				String key = s.getSaveMultiName(r, c);
				// Columns with an empty SaveName are skipped, and firstCol keeps the commas
				// correct across those gaps.
				if ("".equals(key)) continue;
				if (!firstCol) writer.write(",");
				firstCol = false;
				// Every value is written as a JSON string, numbers included.
				writer.write("\"" + JSONValue.escape(key) + "\":\"" + JSONValue.escape(getCellText(s, r, c)) + "\"");
			}
			writer.write("}");
		}
		writer.write("]}");
	}

	public void finish() throws Exception {
		writer.write("\r\n]");
		writer.flush();
	}

	public void close() {
		writer = null;
		parent = null;
	}
}
