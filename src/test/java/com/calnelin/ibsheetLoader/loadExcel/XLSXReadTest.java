/*
 * Checks the XLSX reading path at several levels. IBSheetLoad.directLoadExcel reads lo_goods.xlsx
 * with and without POI (USE_POI=0), and XLSXTest writes the sheet back for a cell-by-cell
 * comparison. The SAX handlers StringParser, StyleParser and SheetParser are fed small
 * hand-written XML. XLSXLoader and ExcelPOILoader read the resource file and a generated macro
 * workbook.
 */
package com.calnelin.ibsheetLoader.loadExcel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calnelin.ibsheet.excel.xlsx.cell.CellStyle;
import com.calnelin.ibsheet.util.CELL_TYPE;
import com.calnelin.ibsheetLoader.IBSheetLoad;
import com.calnelin.ibsheetLoader.loadExcel.parseXLSX.SheetParser;
import com.calnelin.ibsheetLoader.loadExcel.parseXLSX.StringParser;
import com.calnelin.ibsheetLoader.loadExcel.parseXLSX.StyleParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XLSXReadTest {
	/** Made in LibreOffice: Goods (text, integers, decimals, dates, a formula, A6:A7 merged, an empty row 4) and Second. */
	static final File GOODS = new File("src/test/resources/lo_goods.xlsx");
	/**
	 * SaveName gives the keys of each returned row map, and HeaderRows 1 marks the first sheet row
	 * as the header.
	 */
	static final String TAG = "<SheetID>s1</SheetID><SaveName>name|qty|price|day|total</SaveName><HeaderText>Name|Qty|Price|Day|Total</HeaderText>"
			+ "<HeaderRows>1</HeaderRows><RecordType>Text|Int|Float|Date|Float</RecordType><RecordFormat>||#,##0.00|yyyy-MM-dd|</RecordFormat>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Uses an IBSheetLoad with no request. setData must come before directLoadExcel, and the
	 * ExtendParam is appended to the shared TAG.
	 */
	static List<Map<String, String>> load(String extendParam) throws Exception {
		IBSheetLoad load = new IBSheetLoad();
		load.setData(TAG + extendParam, GOODS.getPath());
		return load.directLoadExcel();
	}

	@Test
	public void xlsxWithoutPoiGivesThePoiRows() throws Exception {
		List<Map<String, String>> rows = load("<ExtendParam>USE_POI=0</ExtendParam>");
		// Comparing toString forms requires the same keys, values and row order from both paths.
		assertEquals(load("").toString(), rows.toString());
		// The sheet has 7 rows: 7 minus the header minus the empty fourth row leaves 5.
		assertEquals(5, rows.size());
		Map<String, String> apple = rows.get(0);
		assertEquals(Arrays.asList("apple", "3", "1.5", "20240115000000", "4.5"),
				Arrays.asList(apple.get("name"), apple.get("qty"), apple.get("price"), apple.get("day"), apple.get("total")));
		// The fifth row comes from A7, which lies under the A6:A7 merge and so carries A6's text.
		assertEquals("merged", rows.get(4).get("name"));
	}

	@Test
	public void xlsxWrittenBack() throws Exception {
		IBSheetLoad load = new IBSheetLoad();
		load.setData(TAG, GOODS.getPath());
		File out = tmp.newFile("back.xlsx");
		load.XLSXTest(Files.newOutputStream(out.toPath()));
		Workbook back = WorkbookFactory.create(out);
		Workbook src = WorkbookFactory.create(GOODS);
		DataFormatter f = new DataFormatter();
		assertEquals(2, back.getNumberOfSheets());
		// Covers the 7-row, 5-column block of the first sheet. A missing row counts as empty text.
		for (int r = 0; r <= 6; r++) {
			for (int c = 0; c < 5; c++) {
				Sheet a = src.getSheetAt(0);
				Sheet b = back.getSheetAt(0);
				// The source is formatted with a formula evaluator, so the copy must hold the
				// computed text of the formula column.
				String expected = a.getRow(r) == null ? "" : f.formatCellValue(a.getRow(r).getCell(c), src.getCreationHelper().createFormulaEvaluator());
				assertEquals(r + "," + c, expected, b.getRow(r) == null ? "" : f.formatCellValue(b.getRow(r).getCell(c)));
			}
		}
		assertEquals("A6:A7", back.getSheetAt(0).getMergedRegion(0).formatAsString());
	}

	/**
	 * Runs any SAX DefaultHandler over a UTF-8 string and returns that handler, so the test can
	 * read the state it collected.
	 */
	static <T extends org.xml.sax.helpers.DefaultHandler> T parse(T handler, String xml) throws Exception {
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
		return handler;
	}

	@Test
	public void sharedStringsJoinRunsWithoutPhonetics() throws Exception {
		// The rich item's runs "ri" and "ch" join into "rich", the phonetic rPh text "x" is
		// dropped, and an empty t element yields an empty string.
		StringParser sp = parse(new StringParser(), "<sst><si><t>plain</t></si><si><r><t>ri</t></r><r><t>ch</t></r><rPh><t>x</t></rPh></si><si><t/></si></sst>");
		assertEquals(Arrays.asList("plain", "rich", ""), sp.getStrings());
	}

	@Test
	public void builtInAndCustomNumberFormats() throws Exception {
		File styles = tmp.newFile("styles.xml");
		Files.write(styles.toPath(), ("<styleSheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"><numFmts count=\"1\">"
				+ "<numFmt numFmtId=\"164\" formatCode=\"yyyy\\-mm\\-dd\"/></numFmts><cellXfs count=\"3\"><xf numFmtId=\"0\"/><xf numFmtId=\"14\"/>"
				+ "<xf numFmtId=\"164\"/></cellXfs></styleSheet>").getBytes("UTF-8"));
		// Styles are looked up by their cellXfs index. Id 0 has no format string, so its format is
		// null. The built-in id 14 maps to "m/d/yy" without a numFmts entry. Custom id 164 is read
		// from numFmts with its backslashes kept. A null index gives a style with no format.
		CellStyle cs = StyleParser.parse(styles);
		assertNull(cs.getStyle(0).getNumFmt());
		assertEquals(14, cs.getStyle(1).getNumFmtId());
		assertEquals("m/d/yy", cs.getStyle(1).getNumFmt());
		assertEquals("yyyy\\-mm\\-dd", cs.getStyle(2).getNumFmt());
		assertNull(cs.getStyle(null).getNumFmt());
	}

	@Test
	public void sheetCellsMergesAndLimits() throws Exception {
		// The limits of 2 and 2 show in the asserts: row 3 and column C are not kept.
		SheetParser sp = parse(new SheetParser(Arrays.asList("zero", "one"), 2, 2),
				"<worksheet><sheetData><row r=\"1\"><c r=\"A1\" t=\"s\"><v>1</v></c><c r=\"B1\" s=\"3\"><v>2.5</v></c><c r=\"C1\"><v>9</v></c></row>"
						+ "<row r=\"2\"><c r=\"A2\" t=\"inlineStr\"><is><t>in</t></is></c><c r=\"B2\"><f>A1</f><v>7</v></c></row>"
						+ "<row r=\"3\"><c r=\"A3\"><v>0</v></c></row></sheetData><mergeCells><mergeCell ref=\"A1:B2\"/></mergeCells></worksheet>");
		assertEquals(2, sp.getData().size());
		// A t="s" cell's value 1 is an index into the shared list, so A1 becomes "one".
		assertEquals("one", sp.getData().get(0).get("A1"));
		assertEquals("2.5", sp.getData().get(0).get("B1"));
		assertEquals(null, sp.getData().get(0).get("C1"));
		assertEquals("in", sp.getData().get(1).get("A2"));
		// For a formula cell, the cached value in v is read, not the formula.
		assertEquals("7", sp.getData().get(1).get("B2"));
		assertEquals(Integer.valueOf(3), sp.getStyle().get(0).get("B1"));
		// An inlineStr cell is typed TEXT. A plain number is GENERAL even when it has a style
		// index.
		assertEquals(CELL_TYPE.TEXT, sp.getType().get(1).get("A2"));
		assertEquals(CELL_TYPE.GENERAL, sp.getType().get(0).get("B1"));
		assertEquals(Integer.valueOf(2), sp.getColCount());
		// Each merge is kept as its first and last cell references.
		assertArrayEquals(new String[] { "A1", "B2" }, sp.getMergeCell().get(0));
	}

	@Test
	public void xlsxLoaderFillsMergesAndConvertsDates() throws Exception {
		XLSXLoader loader = new XLSXLoader(GOODS);
		// getData(true) returns one list per sheet, each row a list that includes the header row.
		List<List<String>> rows = loader.getData(true).get(0);
		loader.close();
		// Row index 6 is A7: the merged A6 text is copied in, and the date is returned as a
		// 14-digit yyyyMMddHHmmss string.
		assertEquals(Arrays.asList("merged", "2", "2", "20240402000000", "4"), rows.get(6));
		// The empty fourth row keeps its place as an empty list, so row indexes match sheet rows.
		assertEquals(Arrays.asList(), rows.get(3));
	}

	@Test
	public void textEndingInPointZeroAndMacroWorkbooks() throws Exception {
		Workbook wb = new XSSFWorkbook();
		// Text that looks like a number ending in ".0" must come back unchanged. The workbook is
		// plain XSSF saved under an .xlsm name.
		wb.createSheet("a").createRow(0).createCell(0).setCellValue("Ver 2.0");
		wb.createSheet("b");
		File xlsm = tmp.newFile("macro.xlsm");
		try (OutputStream out = Files.newOutputStream(xlsm.toPath())) {
			wb.write(out);
		}
		XLSXLoader loader = new XLSXLoader(xlsm);
		assertEquals("Ver 2.0", loader.getData().get(0).get(0).get(0));
		loader.close();
		ExcelPOILoader poi = new ExcelPOILoader(xlsm);
		assertEquals("Ver 2.0", poi.getData().get(0).get(0).get(0));
		poi.close();
		// no sheet limit
		poi = new ExcelPOILoader(xlsm, "xlsx", false, 0, 0, 0, "");
		// Both sheets are counted, including the empty sheet "b".
		assertEquals(2, poi.getSheetNum());
		poi.close();
	}
}
