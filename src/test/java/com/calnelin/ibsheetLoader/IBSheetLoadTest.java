package com.calnelin.ibsheetLoader;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class IBSheetLoadTest {
	static final String TAG = "<SheetID>sheet1</SheetID><SaveName>name|qty</SaveName><HeaderText>Name|Qty</HeaderText>"
			+ "<HeaderRows>1</HeaderRows><RecordType>Text|Int</RecordType><RecordFormat>|</RecordFormat>";

	/** A workbook with the rows given, the first row being the header. */
	static byte[] workbook(Workbook wb, Object[]... rows) throws Exception {
		Sheet s = wb.createSheet("Goods");
		for (int r = 0; r < rows.length; r++) {
			Row row = s.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				Object v = rows[r][c];
				if (v instanceof Number) row.createCell(c).setCellValue(((Number) v).doubleValue());
				else row.createCell(c).setCellValue(String.valueOf(v));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return out.toByteArray();
	}

	@Test
	public void xlsxThroughPoi() throws Exception {
		byte[] file = workbook(new XSSFWorkbook(), new Object[] { "Name", "Qty" }, new Object[] { "apple", 3 }, new Object[] { "pear", 10 });
		MockHttpServletResponse res = new MockHttpServletResponse();
		IBSheetLoad load = new IBSheetLoad(Upload.request(TAG, "goods.xlsx", file), res);
		load.writeToBrowser();
		load.close();
		String out = res.getContentAsString();
		assertTrue(out, out.contains("IBSheetOnLoadExcel^sheet1^") && out.contains("{\"qty\":\"3\",\"name\":\"apple\"},{\"qty\":\"10\",\"name\":\"pear\"}"));
	}
}
