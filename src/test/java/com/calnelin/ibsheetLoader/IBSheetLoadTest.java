package com.calnelin.ibsheetLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calnelin.ibsheet.util.LoadExcelCallbackInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class IBSheetLoadTest {
	/** Columns of the LibreOffice-made lo_goods.xlsx / .xls: Name, Qty, Price, Day, Total (one header row). */
	static final String GOODS = "<SheetID>s1</SheetID><SaveName>name|qty|price|day|total</SaveName><HeaderText>Name|Qty|Price|Day|Total</HeaderText>"
			+ "<HeaderRows>1</HeaderRows><RecordType>Text|Int|Float|Date|Float</RecordType><RecordFormat>||#,##0.00|yyyy-MM-dd|</RecordFormat>";
	static List<Map<String, String>> goodsRows() {
		return expect("name", "apple", "qty", "3", "price", "1.5", "day", "20240115000000", "total", "4.5", "/",
			"name", "pear", "qty", "10", "price", "0.25", "day", "20240201000000", "total", "2.5", "/",
			"name", "plum", "qty", "7", "price", "2.75", "day", "20240331000000", "total", "19.25", "/",
			"name", "merged", "qty", "1", "price", "1", "day", "20240401000000", "total", "1", "/",
			"name", "merged", "qty", "2", "price", "2", "day", "20240402000000", "total", "4");
	}
	/** Two header rows, the first merged over Qty and Price, as the workbook of twoRowHeader(). */
	static final String TWO_ROWS = "<SheetID>s1</SheetID><SaveName>kind|qty|price</SaveName><HeaderText>구분|금액|금액^구분|수량|단가</HeaderText>"
			+ "<HeaderRows>2</HeaderRows><RecordType>Text|Int|Float</RecordType><RecordFormat>||</RecordFormat>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	interface Setup {
		void apply(IBSheetLoad load) throws Exception;
	}

	/** The rows of an answer's "data" array. */
	@SuppressWarnings("unchecked")
	static List<Map<String, String>> rows(String out) throws Exception {
		int i = out.indexOf("\"data\": [");
		assertTrue(out, i > -1);
		return (List<Map<String, String>>) new JSONParser().parse(out.substring(i + 8, out.indexOf(']', i) + 1));
	}

	/** Rows given as key, value, key, value... with "/" between rows. */
	static List<Map<String, String>> expect(String... kv) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> row = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i++) {
			if ("/".equals(kv[i])) {
				list.add(row);
				row = new HashMap<String, String>();
			} else {
				row.put(kv[i], kv[++i]);
			}
		}
		list.add(row);
		return list;
	}

	static byte[] resource(String name) throws Exception {
		return Files.readAllBytes(Paths.get("src/test/resources", name));
	}

	/** The servlet path: the upload answered by writeToBrowser, or by getLoadError on an exception. */
	static String post(String columnTag, String fileName, byte[] file, Setup setup) throws Exception {
		MockHttpServletResponse res = new MockHttpServletResponse();
		IBSheetLoad load = new IBSheetLoad(Upload.request(columnTag, fileName, file), res);
		try {
			if (setup != null) setup.apply(load);
			load.writeToBrowser();
		} catch (Exception e) {
			res.getOutputStream().write(load.getLoadError(e.getMessage()));
		} finally {
			load.close();
		}
		return new String(res.getContentAsByteArray(), "UTF-8");
	}

	/** 구분|금액(merged over two)|... header, then rows; the fourth row left empty, A6:A7 merged. */
	static byte[] twoRowHeader() throws Exception {
		Workbook wb = new XSSFWorkbook();
		Sheet s = wb.createSheet("상품");
		Object[][] rows = { { "구분", "금액", "금액" }, { "구분", "수량", "단가" }, { "사과", 3, 1.5 }, { "배", 10, 0.25 }, null, { "자두", 7, 2.75 }, { "", 1, 1.0 } };
		for (int r = 0; r < rows.length; r++) {
			if (rows[r] == null) continue;
			Row row = s.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				if (rows[r][c] instanceof String) row.createCell(c).setCellValue((String) rows[r][c]);
				else row.createCell(c).setCellValue(((Number) rows[r][c]).doubleValue());
			}
		}
		s.addMergedRegion(CellRangeAddress.valueOf("A1:A2"));
		s.addMergedRegion(CellRangeAddress.valueOf("B1:C1"));
		s.addMergedRegion(CellRangeAddress.valueOf("A6:A7"));
		Sheet second = wb.createSheet("Second");
		second.createRow(0).createCell(0).setCellValue("Name");
		second.createRow(1).createCell(0).setCellValue("kiwi");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return out.toByteArray();
	}

	@Test
	public void xlsxThroughPoi() throws Exception {
		String out = post(GOODS, "goods.xlsx", resource("lo_goods.xlsx"), null);
		assertTrue(out, out.startsWith("<!doctype html><head><script>window.parent.postMessage('IBSheetOnLoadExcel^s1^6^EXCEL^Append=0\u0003"));
		assertEquals(goodsRows(), rows(out));
	}

	@Test
	public void xlsThroughPoi() throws Exception {
		assertEquals(goodsRows(), rows(post(GOODS, "goods.xls", resource("lo_goods.xls"), null)));
	}

	@Test
	public void xlsWithoutPoi() throws Exception {
		// jxl gives each cell as it is shown: Price in its #,##0.00 format
		List<Map<String, String>> rows = rows(post(GOODS + "<ExtendParam>USE_POI=0</ExtendParam>", "goods.xls", resource("lo_goods.xls"), null));
		List<Map<String, String>> expected = goodsRows();
		String[] prices = { "1.50", "0.25", "2.75", "1.00", "2.00" };
		for (int i = 0; i < prices.length; i++) expected.get(i).put("price", prices[i]);
		assertEquals(expected, rows);
	}

	@Test
	public void textFilesInTheirEncodingAndDelimiters() throws Exception {
		String tag = "<SheetID>s1</SheetID><SaveName>kind|qty</SaveName><HeaderText>구분|수량</HeaderText><HeaderRows>1</HeaderRows><RecordType>Text|Int</RecordType><RecordFormat>|</RecordFormat>";
		String text = "구분,수량\r\n사과나무,3\r\n배나무 열매,10\r\n";
		List<Map<String, String>> rows = expect("kind", "사과나무", "qty", "3", "/", "kind", "배나무 열매", "qty", "10");
		assertEquals(rows, rows(post(tag, "a.csv", text.getBytes("EUC-KR"), null)));
		assertEquals(rows, rows(post(tag, "a.csv", text.getBytes("UTF-8"), null)));
		assertEquals(rows, rows(post(tag, "a.txt", text.replace(",", "\t").getBytes("UTF-8"), null)));
		assertEquals(rows, rows(post(tag + "<Deli>|</Deli>", "a.txt", text.replace(",", "|").getBytes("UTF-8"), null)));
	}

	@Test
	public void fixedLengthColumnsCountWideCharactersTwice() throws Exception {
		String tag = "<SheetID>s1</SheetID><SaveName>kind|qty|price</SaveName><RecordType>Text|Int|Float</RecordType><RecordFormat>||</RecordFormat>"
				+ "<Mode>NOHEADER</Mode><ColLength>6|3|6</ColLength><ColLength2Byte>1</ColLength2Byte>";
		assertEquals(expect("kind", "사과  ", "qty", "003", "price", "001.50", "/", "kind", "배    ", "qty", "010", "price", "000.25", "/", "kind", "자두  ", "qty", "007", "price", ""),
				rows(post(tag, "fixed.txt", "사과  003001.50\r\n배    010000.25\r\n자두  007\r\n".getBytes("UTF-8"), null)));
	}

	@Test
	public void passwordProtectedWorkbook() throws Exception {
		POIFSFileSystem fs = new POIFSFileSystem();
		Encryptor enc = new EncryptionInfo(EncryptionMode.agile).getEncryptor();
		enc.confirmPassword("secret");
		try (OutputStream os = enc.getDataStream(fs)) {
			os.write(resource("lo_goods.xlsx"));
		}
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		fs.writeFilesystem(file);
		String password = "<WorkbookPassword>" + Base64.getEncoder().encodeToString("secret".getBytes()) + "</WorkbookPassword>";
		assertEquals(goodsRows(), rows(post(GOODS + password, "goods.xlsx", file.toByteArray(), null)));
		String wrong = "<WorkbookPassword>" + Base64.getEncoder().encodeToString("nope".getBytes()) + "</WorkbookPassword>";
		assertTrue(post(GOODS + wrong, "goods.xlsx", file.toByteArray(), null).contains("IBSheetLoadExcelError^s1^{\\\"Code\\\" : -500, \\\"Msg\\\" : \\\"-1^Incorrect password error.\\\""));
	}

	@Test
	public void twoRowHeaderMatchesWithMergesAndEmptyRows() throws Exception {
		List<Map<String, String>> expected = expect("kind", "사과", "qty", "3", "price", "1.5", "/", "kind", "배", "qty", "10", "price", "0.25", "/",
				"kind", "자두", "qty", "7", "price", "2.75", "/", "kind", "자두", "qty", "1", "price", "1");
		assertEquals(expected, rows(post(TWO_ROWS, "a.xlsx", twoRowHeader(), null)));
		// POI writes General numbers as 3.0
		assertEquals(expected, rows(post(TWO_ROWS + "<ExtendParam>USE_POI=0</ExtendParam>", "a.xlsx", twoRowHeader(), null)));
		expected.add(2, new HashMap<String, String>());
		assertEquals(expected, rows(post(TWO_ROWS + "<SkipEmptyRow>0</SkipEmptyRow>", "a.xlsx", twoRowHeader(), null)));
	}

	@Test
	public void headerlessAndMappedModes() throws Exception {
		String cols = "<SheetID>s1</SheetID><SaveName>a|b|c</SaveName><RecordType>Text|Text|Text</RecordType><RecordFormat>||</RecordFormat>";
		assertEquals(expect("a", "구분", "b", "금액", "c", "금액"), rows(post(cols + "<Mode>NOHEADER</Mode>", "a.xlsx", twoRowHeader(), null)).subList(0, 1));
		assertEquals(expect("a", "사과", "b", "3", "c", "1.5"), rows(post(cols + "<Mode>HEADERSKIP</Mode><HeaderRows>2</HeaderRows>", "a.xlsx", twoRowHeader(), null)).subList(0, 1));
		assertEquals(expect("kind", "1.5", "qty", "3", "price", "사과"), rows(post(TWO_ROWS + "<ColumnMapping>3|2|1</ColumnMapping>", "a.xlsx", twoRowHeader(), null)).subList(0, 1));
		assertEquals(expect("b", "3", "c", "1.5", "/", "b", "10", "c", "0.25"),
				rows(post(cols + "<Mode>NOHEADER</Mode><StartRow>3</StartRow><EndRow>3</EndRow><StartCol>2</StartCol>", "a.xlsx", twoRowHeader(), null)));
		String status = TWO_ROWS.replace("kind|qty|price", "st|kind|qty|price").replace("구분|금액", "상태|구분|금액").replace("^구분", "^상태|구분")
				.replace("Text|Int|Float", "Status|Text|Int|Float").replace("||", "|||") + "<StatusCol>st</StatusCol>";
		assertEquals(expect("st", "I", "kind", "사과", "qty", "3", "price", "1.5"), rows(post(status, "a.xlsx", twoRowHeader(), null)).subList(0, 1));
	}

	@Test
	public void otherWorksheetsAndWholeFiles() throws Exception {
		String name = "<SheetID>s1</SheetID><SaveName>n</SaveName><HeaderText>Name</HeaderText><HeaderRows>1</HeaderRows><RecordType>Text</RecordType><RecordFormat></RecordFormat>";
		assertEquals(expect("n", "kiwi"), rows(post(name + "<WorkSheetName>Second</WorkSheetName>", "a.xlsx", twoRowHeader(), null)));
		assertEquals(expect("n", "kiwi"), rows(post(name + "<WorkSheetNo>2</WorkSheetNo>", "a.xlsx", twoRowHeader(), null)));
		String full = post("<SheetID>s1</SheetID><Mode>FULLLOAD</Mode>", "a.xlsx", twoRowHeader(), null);
		assertTrue(full, full.contains("'IBSheetOnLoadFullExcel^s1^6^EXCEL^Append=0\u0003") && full.contains("\"fileName\": \"a.xlsx\"")
				&& full.contains("{ \"sheetName\": \"Second\", \"sheetNo\": \"2\", \"data\": [{\"Col0\":\"Name\"},{\"Col0\":\"kiwi\"}], \"maxCol\": \"1\", \"rows\": \"2\"}"));
		String text = post("<SheetID>s1</SheetID><Mode>FULLTEXT</Mode>", "O'Brien.txt", "a\tb\r\n\"c\"\r\n".getBytes("UTF-8"), null);
		assertTrue(text, text.contains("\"fileName\": \"O\\'Brien.txt\"") && text.contains("\"sheetData\": [ { \"sheetName\": \"Sheet\", \"sheetNo\": \"1\", \"data\": \"a\tb\\\\r\\\\n\\\\\"c\\\\\"\\\\r\\\\n\"}]"));
	}

	@Test
	public void otherOutputs() throws Exception {
		File file = tmp.newFile("goods.xlsx");
		Files.write(file.toPath(), resource("lo_goods.xlsx"));
		IBSheetLoad direct = new IBSheetLoad();
		direct.setData(GOODS, file.getPath());
		List<Map<String, String>> rows = direct.directLoadExcel();
		assertEquals(5, rows.size());
		assertEquals("19.25", rows.get(2).get("total"));
		assertEquals(goodsRows(), new JSONParser().parse(direct.getJsonString()));
		File korean = tmp.newFile("korean.xlsx");
		Files.write(korean.toPath(), twoRowHeader());
		IBSheetLoad euckr = new IBSheetLoad();
		euckr.setData(TWO_ROWS, korean.getPath());
		assertEquals(rows(post(TWO_ROWS, "a.xlsx", twoRowHeader(), null)), new JSONParser().parse(euckr.getJsonString("EUC-KR")));
		IBSheetLoad limited = new IBSheetLoad();
		limited.setData(GOODS, file.getPath());
		limited.setMaxRows(3);
		try {
			limited.getJsonString();
			fail("a sheet over MaxRows is no JSON");
		} catch (Exception e) {
			assertEquals("-1^OverMaxRow", e.getMessage());
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		direct.writeToStream(stream);
		assertEquals(goodsRows(), rows(stream.toString("UTF-8")));

		MockHttpServletRequest req = Upload.request(GOODS, "goods.xlsx", resource("lo_goods.xlsx"));
		MockHttpServletResponse res = new MockHttpServletResponse();
		IBSheetLoad load = new IBSheetLoad(req, res);
		load.sendDirectTo("result.jsp");
		assertEquals("result.jsp", res.getForwardedUrl());
		assertEquals(rows.toString(), req.getAttribute("SHEETDATA").toString());
		res = new MockHttpServletResponse();
		new IBSheetLoad(Upload.request(GOODS + "<ExtendParam>FP=/result.jsp</ExtendParam>", "goods.xlsx", resource("lo_goods.xlsx")), res).sendDirectTo(null);
		assertEquals("/result.jsp", res.getForwardedUrl());
		res = new MockHttpServletResponse();
		try {
			new IBSheetLoad(Upload.request(GOODS + "<ExtendParam>FP=/WEB-INF/web.xml</ExtendParam>", "goods.xlsx", resource("lo_goods.xlsx")), res).sendDirectTo(null);
			fail("WEB-INF is not forwarded to");
		} catch (Exception e) {
			assertEquals(null, res.getForwardedUrl());
		}

		res = new MockHttpServletResponse();
		load = new IBSheetLoad(Upload.request(GOODS, "goods.xlsx", resource("lo_goods.xlsx")), res);
		load.EventRegistration(new LoadExcelCallbackInterface() {
			@SuppressWarnings("unchecked")
			public void callback(JSONObject row) {
				row.put("name", row.get("name") + "!");
			}
		});
		load.writeToBrowser();
		assertTrue(new String(res.getContentAsByteArray(), "UTF-8").contains("\"name\":\"plum!\""));

		res = new MockHttpServletResponse();
		load = new IBSheetLoad(Upload.request(GOODS, "goods.xlsx", resource("lo_goods.xlsx")), res);
		load.setData();
		load.writeJsonToBrowser("[{\"a\":\"1\"}]");
		assertTrue(res.getContentAsString().contains("'IBSheetOnLoadExcel^s1^1^EXCEL^Append=0\u0003{\"Result\" : {\"Code\":1, \"Message\":\"ExcelDone\"},\"data\" : [{\"a\":\"1\"}]}'"));
	}

	@Test
	public void settingsFromTheRequestAndAFileSavedByTheCaller() throws Exception {
		File file = tmp.newFile("saved.xlsx");
		Files.write(file.toPath(), resource("lo_goods.xlsx"));
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/loadexcel");
		req.setContentType("application/x-www-form-urlencoded");
		req.addParameter("ColumnTag", GOODS);
		MockHttpServletResponse res = new MockHttpServletResponse();
		IBSheetLoad load = new IBSheetLoad(req, res);
		load.setData(file.getPath());
		load.writeToBrowser();
		assertEquals(goodsRows(), rows(new String(res.getContentAsByteArray(), "UTF-8")));
	}

	@Test
	public void fileFinderAndCrossDomainScripts() throws Exception {
		MockHttpServletResponse res = new MockHttpServletResponse();
		new IBSheetLoad(new MockHttpServletRequest("POST", "/app/loadexcel"), res).writeToBrowser();
		assertTrue(res.getContentAsString().contains("parent.document.getElementById('IBSheetLoadExcelFileFinder').click();"));

		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/app/loadexcel");
		req.setContentType("application/x-www-form-urlencoded");
		req.addParameter("ColumnTag", "<SheetID>s1</SheetID><CrossDomain>1</CrossDomain>");
		res = new MockHttpServletResponse();
		new IBSheetLoad(req, res).writeToBrowser();
		String form = res.getContentAsString();
		// the browser sends the textarea's text back as it was
		assertTrue(form, form.startsWith("<form id=iform action='loadexcel' enctype='multipart/form-data' method='post'>\r\n"
				+ "<textarea name='columnTag'>&lt;SheetID>s1&lt;/SheetID>&lt;CrossDomainChecked>1&lt;/CrossDomainChecked></textarea>"));
		res = new MockHttpServletResponse();
		new IBSheetLoad(Upload.request(GOODS + "<CrossDomain>1</CrossDomain><LoadExcelUrl>loadexcel?user=O'Brien</LoadExcelUrl><FileExt>xls|csv'</FileExt>",
				"a.xlsx", resource("lo_goods.xlsx")), res).writeToBrowser();
		form = res.getContentAsString();
		assertTrue(form, form.startsWith("<form id=iform action='loadexcel?user=O&#39;Brien' ") && form.contains("var allowfileExt  = 'xls|csv\\'';"));
	}

	@Test
	public void limitsAndErrorsTellTheGrid() throws Exception {
		byte[] goods = resource("lo_goods.xlsx");
		assertTrue(post(GOODS, "goods.xlsx", goods, l -> l.setMaxRows(3)).contains("\\\"Msg\\\" : \\\"-1^OverMaxRow\\\""));
		assertTrue(post(GOODS, "goods.xlsx", goods, l -> l.setMaxColumns(2)).contains("\\\"Msg\\\" : \\\"-3^OverMaxColumns\\\""));
		assertTrue(post(GOODS, "goods.xlsx", goods, l -> l.setMaxFileSize(1)).contains("\\\"Msg\\\" : \\\"-10^OverMaxFileSize\\\""));
		assertTrue(post(GOODS.replace("Name|Qty", "Name|Count"), "goods.xlsx", goods, l -> l.setStrictHeaderMatch(true)).contains("\\\"Msg\\\" : \\\"-2^NoMatchedHeader\\\""));
		// no ColumnTag field: the answer without a SheetID, with the error result
		assertTrue(post(null, "goods.xlsx", goods, null).contains("_gJson='{\"Result\" : {\"Code\":-1, \"Message\":"));
		MockHttpServletRequest req = Upload.request(GOODS.replace("s1", "s'1"), "goods.xlsx", goods);
		req.addParameter("SheetWork", "Load'Excel");
		IBSheetLoad load = new IBSheetLoad(req, new MockHttpServletResponse());
		load.setData();
		assertTrue(new String(load.getLoadError("can't read \"a.xlsx\""), "UTF-8").endsWith("targetWnd.postMessage('IBSheetLoadExcelError^s\\'1^{\\\"Code\\\" : -500, "
				+ "\\\"Msg\\\" : \\\"can\\'t read \\\\\\\"a.xlsx\\\\\\\"\\\", \\\"SheetWork\\\" : \\\"Load\\'Excel\\\"}', '*');</script>"));
		assertTrue(post(GOODS, "goods.pdf", goods, null).contains("'IBSheetLoadExcelError^0^{\\\"Code\\\" : -500, \\\"Msg\\\" : \\\"pdf extension not supported\\\""));
	}

	@Test
	public void datesFollowTheColumnFormat() throws Exception {
		String tag = "<SheetID>s1</SheetID><SaveName>a|b|c</SaveName><HeaderText>A|B|C</HeaderText><HeaderRows>1</HeaderRows><RecordType>Date|Date|Date</RecordType>"
				+ "<RecordFormat>yyyy-MM-dd|MM/dd/yyyy|yyyy-MM-dd HH:mm</RecordFormat>";
		assertEquals(expect("a", "20240305", "b", "20231231", "c", "202401021345"),
				rows(post(tag, "d.csv", "A,B,C\r\n2024.3.5,12/31/2023,2024-1-2 13:45\r\n".getBytes("UTF-8"), null)));
		String noon = "<SheetID>s1</SheetID><SaveName>c</SaveName><HeaderText>C</HeaderText><HeaderRows>1</HeaderRows><RecordType>Date</RecordType><RecordFormat>yyyy-MM-dd HH:mm</RecordFormat>";
		assertEquals(expect("c", "2024-01-15 12:30"), rows(post(noon, "d.csv", "C\r\n20240115123000\r\n".getBytes("UTF-8"), l -> l.setServerFormatAdjustment(true))));
	}

	@Test
	public void xlsDatesWithoutPoiAsThroughPoi() throws Exception {
		Workbook wb = new HSSFWorkbook();
		Row head = wb.createSheet("d").createRow(0), row = wb.getSheetAt(0).createRow(1);
		String[] formats = { "m/d/yy", "yyyy-mm-dd", "h:mm", "hh:mm", "h:mm" };
		for (int c = 0; c < formats.length; c++) {
			head.createCell(c).setCellValue("D" + c);
			CellStyle style = wb.createCellStyle();
			style.setDataFormat(wb.createDataFormat().getFormat(formats[c]));
			row.createCell(c).setCellStyle(style);
			row.getCell(c).setCellValue(c < 4 ? 45306 + 13.75 / 24 : 13.75 / 24);
		}
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		wb.write(file);
		String tag = "<SheetID>s1</SheetID><SaveName>a|b|c|d|e</SaveName><HeaderText>D0|D1|D2|D3|D4</HeaderText><HeaderRows>1</HeaderRows>"
				+ "<RecordType>Date|Date|Date|Date|Date</RecordType><RecordFormat>||||</RecordFormat>";
		List<Map<String, String>> poi = rows(post(tag, "d.xls", file.toByteArray(), null));
		assertEquals("20240115134500", poi.get(0).get("a"));
		assertEquals(poi, rows(post(tag + "<ExtendParam>USE_POI=0</ExtendParam>", "d.xls", file.toByteArray(), null)));
	}

	@Test
	public void xlsTextInQuotedDateFormatsWithoutPoi() throws Exception {
		Workbook wb = new HSSFWorkbook();
		Row head = wb.createSheet("d").createRow(0), row = wb.getSheetAt(0).createRow(1);
		String[][] cells = { { "yyyy\"년\" mm\"월\" dd\"일\"", "2024년 03월 15일" }, { "dd\".\"mm\".\"yyyy", "15-3-2024" }, { "h\"시\" mm\"분\" AM/PM", "1시 45분 PM" } };
		for (int c = 0; c < cells.length; c++) {
			head.createCell(c).setCellValue("D" + c);
			CellStyle style = wb.createCellStyle();
			style.setDataFormat(wb.createDataFormat().getFormat(cells[c][0]));
			row.createCell(c).setCellStyle(style);
			row.getCell(c).setCellValue(cells[c][1]);
		}
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		wb.write(file);
		String tag = "<SheetID>s1</SheetID><SaveName>a|b|c</SaveName><HeaderText>D0|D1|D2</HeaderText><HeaderRows>1</HeaderRows>"
				+ "<RecordType>Text|Text|Text</RecordType><RecordFormat>||</RecordFormat><ExtendParam>USE_POI=0</ExtendParam>";
		assertEquals(expect("a", "20240315000000", "b", "2024-03-15", "c", "1시 45분 PM"), rows(post(tag, "d.xls", file.toByteArray(), null)));
	}
}
