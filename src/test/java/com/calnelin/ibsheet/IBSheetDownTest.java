package com.calnelin.ibsheet;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class IBSheetDownTest {

	static DownRequest grid(String fileName) {
		return new DownRequest().tag("FileName", fileName).tag("SheetName", "Goods")
				.tag("SaveName", "name|qty|price|day").tag("RecordType", "Text|Int|Float|Date")
				.tag("RecordFormat", "|#,##0|#,##0.00|yyyy-MM-dd").tag("ColWidth", "100|60|80|90")
				.tag("HeaderText", "Name|Qty|Price|Day")
				.row("apple", "3", "1.5", "2024-01-15").row("pear", "10", "0.25", "2024-02-01");
	}

	static Workbook download(String data) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/down2excel");
		req.addParameter("Data", data);
		MockHttpServletResponse res = new MockHttpServletResponse();
		new IBSheetDown(req, res).downToBrowser();
		return WorkbookFactory.create(new ByteArrayInputStream(res.getContentAsByteArray()));
	}

	@Test
	public void xlsxThroughPoi() throws Exception {
		Workbook wb = download(DownRequest.data(grid("goods.xlsx")));
		Sheet s = wb.getSheet("Goods");
		assertEquals("Name", s.getRow(0).getCell(0).getStringCellValue());
		assertEquals("apple", s.getRow(1).getCell(0).getStringCellValue());
		assertEquals(10, s.getRow(2).getCell(1).getNumericCellValue(), 0);
		assertEquals(0.25, s.getRow(2).getCell(2).getNumericCellValue(), 0);
		assertEquals("2024-01-15", new SimpleDateFormat("yyyy-MM-dd").format(s.getRow(1).getCell(3).getDateCellValue()));
		assertEquals("yyyy-MM-dd", s.getRow(1).getCell(3).getCellStyle().getDataFormatString());
	}
}
