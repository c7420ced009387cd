/*
 * SAX handler that turns one worksheet XML into per-row maps keyed by cell address. startElement
 * tracks the current row, column, cell type and style. characters collects text only while inside
 * a value element, and endElement stores the finished cell into the parallel data, style and type
 * lists. Merge ranges are gathered as they are met. An instance must be used for one parse only,
 * since nothing is reset between documents.
 */
package com.calnelin.ibsheetLoader.loadExcel.parseXLSX;

import com.calnelin.ibsheet.util.CELL_TYPE;
import com.calnelin.ibsheet.util.CellUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * xlsx 워크시트의 SAX 핸들러. 행마다 셀 주소("A1")별 값, 스타일 번호, 자료형을 모으고 병합 범위를 읽는다.
 * 값은 파일에 적힌 그대로(숫자, 날짜 일련번호, 수식의 결과)이며 공유 문자열은 그 문자열로 바꾼다.
 * 문자열 셀의 자료형은 TEXT, 그 밖은 GENERAL 이다. maxRow 행, maxCol 열을 넘는 셀은 읽지 않는다.
 */
public class SheetParser extends DefaultHandler {
	private List<String> sharedStrings;
	private int maxRow;
	private int maxCol;

	/**
	 * data, style and type are parallel lists indexed by 0-based row, each holding a map from cell
	 * address such as "B3" to that cell's value, style index or type.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private List<Map<String, Integer>> style = new ArrayList<Map<String, Integer>>();
	private List<Map<String, CELL_TYPE>> type = new ArrayList<Map<String, CELL_TYPE>>();
	private List<String[]> mergeCells = new ArrayList<String[]>();
	private int colCount = 0;

	/**
	 * Starting at -1 makes a first row without an r attribute become row 0.
	 */
	private int row = -1;
	private int col = -1;
	private String cellType;
	private int cellStyle;
	private StringBuilder value;
	private boolean inValue;

	public SheetParser(List<String> sharedStrings, int maxRow, int maxCol) {
		this.sharedStrings = sharedStrings;
		this.maxRow = maxRow;
		this.maxCol = maxCol;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes a) {
		String name = StringParser.local(qName);
		if ("row".equals(name)) {
			String r = a.getValue("r");
			// The r attribute is 1-based, so r="5" becomes row 4. Without it, rows are assumed to
			// follow one another.
			row = r != null ? Integer.parseInt(r) - 1 : row + 1;
			col = -1;
		} else if ("c".equals(name)) {
			String r = a.getValue("r");
			// Without an r attribute the cell is taken to be the next column after the previous
			// one.
			col = r != null ? CellUtil.getCellRange(r)[1] : col + 1;
			cellType = a.getValue("t");
			String s = a.getValue("s");
			// Cells without an s attribute use style index 0.
			cellStyle = s != null ? Integer.parseInt(s) : 0;
			// A fresh buffer per cell means a cell with no value element is stored as "".
			value = new StringBuilder();
		} else if ("v".equals(name) || ("t".equals(name) && "inlineStr".equals(cellType))) {
			inValue = true;
		} else if ("mergeCell".equals(name)) {
			String[] ref = a.getValue("ref").split(":");
			// A single-cell ref such as "A1" is stored as {"A1","A1"}.
			mergeCells.add(new String[] { ref[0], ref.length > 1 ? ref[1] : ref[0] });
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (inValue) value.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = StringParser.local(qName);
		if ("v".equals(name) || "t".equals(name)) {
			inValue = false;
		} else if ("c".equals(name) && row < maxRow && col < maxCol) {
			String v = value.toString();
			boolean text = "s".equals(cellType) || "inlineStr".equals(cellType) || "str".equals(cellType);
			// A shared-string cell holds an index into sharedStrings, for example "3" becomes the
			// fourth string read by StringParser.
			if ("s".equals(cellType) && v.length() > 0) v = sharedStrings.get(Integer.parseInt(v.trim()));
			// Rows are padded so that list index equals row number: if the first cell is in row 4,
			// rows 0 to 3 get empty maps.
			while (data.size() <= row) {
				data.add(new HashMap<String, String>());
				style.add(new HashMap<String, Integer>());
				type.add(new HashMap<String, CELL_TYPE>());
			}
			String ref = CellUtil.getCellNum(row, col);
			data.get(row).put(ref, v);
			style.get(row).put(ref, cellStyle);
			type.get(row).put(ref, text ? CELL_TYPE.TEXT : CELL_TYPE.GENERAL);
			// colCount is one past the highest column index stored, so a last cell in column C
			// (index 2) gives 3.
			colCount = Math.max(colCount, col + 1);
		}
	}

	/** 행 번호 순(0부터)의 셀 주소별 값. 셀이 없는 행은 빈 Map */
	public List<Map<String, String>> getData() { return data; }
	public List<Map<String, Integer>> getStyle() { return style; }
	public List<Map<String, CELL_TYPE>> getType() { return type; }
	public Integer getColCount() { return colCount; }
	/** {첫 셀, 끝 셀} 주소 */
	public List<String[]> getMergeCell() { return mergeCells; }
}
