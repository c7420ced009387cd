/*
 * Checks the writer that builds workbooks without POI, chosen by `USE_POI=0` in ExtendParam. The
 * `download` helper posts one sheet request twice in a single Data parameter through IBSheetDown
 * into a mock response. It then parses the returned bytes back with POI's WorkbookFactory. The two
 * tests then check the same layout through `assertSheet`, one for the xlsx path and one for the
 * xls path, and each adds a check on how its format stores the header fill colour.
 */
package com.calnelin.ibsheet.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnelin.ibsheet.DownRequest;
import com.calnelin.ibsheet.IBSheetDown;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class NoPoiDownTest {

	/**
	 * Returns the parsed download, so the file name's extension alone picks xlsx or xls output.
	 */
	static Workbook download(String fileName) throws Exception {
		// Column 3 has an empty ColWidth entry and column 4 is hidden by ColVisible; MergeList
		// joins A1:A2 and B1:C1 over the two header rows.
		DownRequest sheet = new DownRequest().tag("FileName", fileName).tag("SheetName", "Goods").tag("ExtendParam", "USE_POI=0")
				.tag("SaveName", "name|qty|price|day|memo").tag("RecordType", "Text|Int|Float|Date|Text")
				.tag("RecordFormat", "||#,##0.00|yyyy-MM-dd|").tag("ColWidth", "140|70|70||70").tag("ColVisible", "1|1|1|1|0")
				.tag("HeaderText", "Goods|Amount|Amount|Day|Memo^Goods|Qty|Price|Day|Memo").tag("MergeList", "0,0,1,0|0,1,0,2")
				.tag("HeaderBackColor", "4466AA").row("apple", "3", "1.5", "2024-01-15", "x").row("pear", "10", "0.25", "20240201", "y");
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/down2excel");
		// Passing the same request twice yields two sheets with the same SheetName, which the test
		// expects to be renamed Goods1.
		req.addParameter("Data", DownRequest.data(sheet, sheet));
		MockHttpServletResponse res = new MockHttpServletResponse();
		new IBSheetDown(req, res).downToBrowser();
		return WorkbookFactory.create(new ByteArrayInputStream(res.getContentAsByteArray()));
	}

	static void assertSheet(Workbook wb) {
		assertEquals(2, wb.getNumberOfSheets());
		assertEquals("Goods1", wb.getSheetName(1));
		Sheet s = wb.getSheetAt(0);
		assertEquals("Goods", s.getRow(0).getCell(0).getStringCellValue());
		// The caret in HeaderText gives two header rows (0 and 1), so apple lands on row 2 and
		// pear on row 3.
		assertEquals("pear", s.getRow(3).getCell(0).getStringCellValue());
		assertEquals(10, s.getRow(3).getCell(1).getNumericCellValue(), 0);
		assertEquals(0.25, s.getRow(3).getCell(2).getNumericCellValue(), 0);
		assertEquals("#,##0.00", s.getRow(3).getCell(2).getCellStyle().getDataFormatString());
		// Pear's day is sent as 20240201 without dashes and must still be read back as a date.
		assertEquals("2024-02-01", new SimpleDateFormat("yyyy-MM-dd").format(s.getRow(3).getCell(3).getDateCellValue()));
		// ColWidth 140 is expected as 20 characters of 256 units each, with a tolerance of 1.
		assertEquals(20 * 256, s.getColumnWidth(0), 1);
		// no ColWidth: the sheet's default width
		assertEquals(8 * 256, s.getColumnWidth(3), 1);
		assertTrue(s.isColumnHidden(4));
		assertTrue(s.getMergedRegions().contains(CellRangeAddress.valueOf("B1:C1")));
	}

	@Test
	public void xlsxWithoutPoi() throws Exception {
		Workbook wb = download("goods.xlsx");
		assertTrue(wb instanceof XSSFWorkbook);
		assertSheet(wb);
		// XSSF reports the colour as ARGB, so the six-digit HeaderBackColor gains an FF alpha
		// prefix.
		assertEquals("FF4466AA", ((XSSFCellStyle) wb.getSheetAt(0).getRow(0).getCell(0).getCellStyle()).getFillForegroundXSSFColor().getARGBHex());
	}

	@Test
	public void xlsWithoutPoi() throws Exception {
		Workbook wb = download("goods.xls");
		assertTrue(wb instanceof HSSFWorkbook);
		assertSheet(wb);
		short fill = wb.getSheetAt(0).getRow(0).getCell(0).getCellStyle().getFillForegroundColor();
		// The xls fill is a custom palette slot, and the palette's hex string doubles each byte,
		// so 44, 66 and AA read as 4444:6666:AAAA.
		assertEquals("4444:6666:AAAA", ((HSSFWorkbook) wb).getCustomPalette().getColor(fill).getHexString());
	}
}
