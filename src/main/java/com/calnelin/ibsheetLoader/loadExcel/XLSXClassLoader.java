/*
 * Loads an xlsx file into the project's Workbook model. The constructor unzips the file into a
 * unique temp folder and reads shared strings, styles and the sheet list. It then SAX-parses each
 * sheet into a SheetParser and copies values, style indices and merge ranges into Worksheets. The
 * temp folder is removed in a finally block whether loading succeeds or fails. setLog only affects
 * logging of later loads, since all work happens inside the constructor.
 */
package com.calnelin.ibsheetLoader.loadExcel;

import com.calnelin.ibsheet.excel.xlsx.Workbook;
import com.calnelin.ibsheet.excel.xlsx.Worksheet;
import com.calnelin.ibsheet.excel.xlsx.cell.Cell;
import com.calnelin.ibsheet.excel.xlsx.cell.CellStyle;
import com.calnelin.ibsheet.util.CELL_TYPE;
import com.calnelin.ibsheet.util.CellUtil;
import com.calnelin.ibsheet.util.CommonUtil;
import com.calnelin.ibsheet.util.ZipFileHandler;
import com.calnelin.ibsheetLoader.loadExcel.parseXLSX.SheetParser;
import com.calnelin.ibsheetLoader.loadExcel.parseXLSX.StringParser;
import com.calnelin.ibsheetLoader.loadExcel.parseXLSX.StyleParser;
import com.calnelin.ibsheetLoader.loadExcel.parseXLSX.WorkbookParser;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * xlsx 파일을 parseXLSX 의 파서들로 읽어 프로젝트의 xlsx 모델(Workbook)에 담는다. 셀 값, 숫자 형식, 병합을 옮기며
 * 수식은 파일에 저장된 결과 값으로 옮긴다. getWb().saveTo(out) 로 다시 xlsx 로 쓸 수 있다.
 */
public class XLSXClassLoader {
	private boolean logWrite;
	private Workbook wb;

	public XLSXClassLoader(File file) throws Exception {
		// A random UUID suffix keeps concurrent loads from sharing or deleting each other's
		// extraction folder.
		String tempFolder = CommonUtil.getTempDir() + UUID.randomUUID().toString();
		try {
			ZipFileHandler.unzip(file, tempFolder);
			File xl = new File(tempFolder, "xl");
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			StringParser sp = new StringParser();
			// sharedStrings.xml is optional. Without it the list stays empty, and any "s" cell
			// index would fail during sheet parsing.
			if (new File(xl, "sharedStrings.xml").exists()) parser.parse(new File(xl, "sharedStrings.xml"), sp);
			File styles = new File(xl, "styles.xml");
			// A default CellStyle is used when the package has no styles.xml.
			wb = new Workbook(styles.exists() ? StyleParser.parse(styles) : new CellStyle());
			List<String> strings = sp.getStrings();
			for (String[] info : WorkbookParser.parse(new File(xl, "workbook.xml"))) {
				// The sheet is added before the file checks, so a missing or out-of-folder sheet
				// file still appears as an empty worksheet under its name.
				Worksheet ws = wb.addSheet(info[0]);
				File f = new File(xl, info[1]);
				if (!f.exists() || !XLSXLoader.isWithin(new File(tempFolder), f)) continue;
				// Each sheet gets a fresh handler, because SheetParser accumulates state and caps
				// reading at 1,048,576 rows and 16,384 columns.
				SheetParser sheet = new SheetParser(strings, 1024 * 1024, 16 * 1024);
				parser.parse(f, sheet);
				for (int r = 0; r < sheet.getData().size(); r++) {
					for (Map.Entry<String, String> e : sheet.getData().get(r).entrySet()) {
						int[] rc = CellUtil.getCellRange(e.getKey());
						// A cell counts as numeric only if it was not typed as text and its value
						// parses as a number, so a string cell holding "007" stays text.
						boolean number = sheet.getType().get(r).get(e.getKey()) != CELL_TYPE.TEXT && CommonUtil.isNumeric(e.getValue());
						ws.setCell(rc[0], rc[1], new Cell(e.getValue(), number, sheet.getStyle().get(r).get(e.getKey())));
					}
				}
				// Merge refs come back as {first, last} cells and are rejoined into the "A1:C3"
				// form.
				for (String[] m : sheet.getMergeCell()) ws.addMerge(m[0] + ":" + m[1]);
				CommonUtil.log("XLSXClassLoader sheet " + info[0] + " rows=" + sheet.getData().size(), logWrite);
			}
		} finally {
			CommonUtil.deleteDir(tempFolder);
		}
	}

	public void setLog(boolean logWrite) {
		this.logWrite = logWrite;
	}

	public Workbook getWb() {
		return wb;
	}
}
