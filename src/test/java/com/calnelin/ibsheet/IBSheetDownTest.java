package com.calnelin.ibsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calnelin.ibsheet.excel.ExcelPrintSetup;
import com.calnelin.ibsheet.util.DirectDown2ExcelCallbackInterface;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class IBSheetDownTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A two-column sheet with two rows. */
	static DownRequest goods(String fileName) {
		return new DownRequest().tag("FileName", fileName).tag("SheetName", "Goods").tag("DownloadTokenValue", "t1")
				.tag("SaveName", "name|qty").tag("RecordType", "Text|Int").tag("HeaderText", "Name|Qty")
				.row("apple", "3").row("pear", "10");
	}

	/** Two-row merged header, every column type, a hidden column, a total row with a formula, a tree and a frozen header. */
	static DownRequest layout(String fileName, String sheetName) {
		return new DownRequest().tag("FileName", fileName).tag("SheetName", sheetName)
				.tag("SaveName", "name|qty|price|day|kind|chk|memo")
				.tag("RecordType", "Text|AutoSum|Float|Date|Combo|CheckBox|Text")
				.tag("RecordFormat", "|#,##0|#,##0.00|yyyy-MM-dd|||")
				.tag("HeaderText", "Goods|Amount|Amount|Day|Kind|Chk|Memo^Goods|Qty|Price|Day|Kind|Chk|Memo")
				.tag("MergeList", "0,0,1,0|0,1,0,2|0,3,1,3|0,4,1,4|0,5,1,5|0,6,1,6")
				.tag("ColVisible", "1|1|1|1|1|1|0").tag("ColWidth", "120|60|80|90|60|40|100")
				.tag("ExtendParam", "COL_SIZE=2").tag("IsTreeSheet", "1").tag("FreezePane", "1")
				.tag("SumRow", "3").tag("UseFormula", "1").tag("HeaderBackColor", "4466AA")
				.tag("ComboCode", "^^^^A|B^^").tag("ComboText", "^^^^Apple|Berry^^").tag("ComboValidation", "1")
				.row("\u0001apple", "3", "1.5", "2024-01-15", "Apple", "1", "x")
				.row("\u0001\u0001red apple", "2", "2.0", "20240116", "Apple", "0", "y")
				.row("\u0001pear", "10", "0.25", "2024-02-01", "Berry", "1", "z")
				.row("Total", "15", "", "", "", "", "");
	}

	static MockHttpServletResponse post(String data) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/down2excel");
		req.addParameter("Data", data);
		MockHttpServletResponse res = new MockHttpServletResponse();
		new IBSheetDown(req, res).downToBrowser();
		return res;
	}

	static Workbook download(String data) throws Exception {
		return WorkbookFactory.create(new ByteArrayInputStream(post(data).getContentAsByteArray()));
	}

	static String text(Sheet s, int row, int col) {
		return s.getRow(row).getCell(col).toString();
	}

	@Test
	public void xlsxThroughPoi() throws Exception {
		Workbook wb = download(DownRequest.data(goods("goods.xlsx")));
		assertTrue(wb instanceof XSSFWorkbook);
		Sheet s = wb.getSheet("Goods");
		assertEquals("Name", text(s, 0, 0));
		assertEquals("apple", text(s, 1, 0));
		assertEquals(10, s.getRow(2).getCell(1).getNumericCellValue(), 0);
	}

	@Test
	public void xlsThroughPoi() throws Exception {
		Workbook wb = download(DownRequest.data(goods("goods.xls")));
		assertTrue(wb instanceof HSSFWorkbook);
		assertEquals("pear", text(wb.getSheet("Goods"), 2, 0));
		assertEquals(3, wb.getSheet("Goods").getRow(1).getCell(1).getNumericCellValue(), 0);
	}

	@Test
	public void gridLayoutInExcel() throws Exception {
		Workbook wb = download(DownRequest.data(layout("layout.xlsx", "First"), layout("layout.xlsx", "Second")));
		assertEquals(2, wb.getNumberOfSheets());
		Sheet s = wb.getSheet("Second");
		assertTrue(s.getMergedRegions().contains(CellRangeAddress.valueOf("B1:C1")));
		assertTrue(s.getMergedRegions().contains(CellRangeAddress.valueOf("A1:A2")));
		assertEquals("…apple", text(s, 2, 0));
		assertEquals(1.5, s.getRow(2).getCell(2).getNumericCellValue(), 0);
		assertEquals("#,##0.00", s.getRow(2).getCell(2).getCellStyle().getDataFormatString());
		assertEquals("2024-01-16", new SimpleDateFormat("yyyy-MM-dd").format(s.getRow(3).getCell(3).getDateCellValue()));
		assertEquals(0, s.getRow(3).getCell(5).getNumericCellValue(), 0);
		assertEquals("SUM(B3:B5)", s.getRow(5).getCell(1).getCellFormula());
		assertTrue(s.isColumnHidden(6));
		assertFalse(s.isColumnHidden(5));
		// 120 px, font 10, COL_SIZE 2
		assertEquals(120 * 32 * 10 / 9 * 2, s.getColumnWidth(0));
		assertEquals(2, s.getPaneInformation().getHorizontalSplitPosition());
		assertEquals(1, s.getRow(3).getOutlineLevel());
		assertEquals(1, s.getDataValidations().size());
	}

	static DownRequest sums(String fileName) {
		return new DownRequest().tag("FileName", fileName).tag("SaveName", "name|qty").tag("RecordType", "Text|AutoSum").tag("HeaderText", "Name|Qty");
	}

	@Test
	public void titleTopAndBottomRowsInOrder() throws Exception {
		Sheet s = download(DownRequest.data(sums("t.xlsx").tag("TitleText", "Goods title|").tag("UserMergeList", "0,0,1,2")
				.tag("TopConfig", "topText=top line|topFontBold=1").tag("BottomConfig", "bottomText=bottom line|bottomHeight=30").row("a", "1"))).getSheetAt(0);
		assertEquals(Arrays.asList("Goods title", "top line", "Name", "a", "bottom line"),
				Arrays.asList(text(s, 0, 0), text(s, 1, 0), text(s, 2, 0), text(s, 3, 0), text(s, 4, 0)));
		assertEquals(30, s.getRow(4).getHeightInPoints(), 0);
		assertTrue(s.getMergedRegions().containsAll(Arrays.asList(CellRangeAddress.valueOf("A1:B1"), CellRangeAddress.valueOf("A2:B2"), CellRangeAddress.valueOf("A5:B5"))));
	}

	@Test
	public void totalsSumTheRowsBetweenSubTotals() throws Exception {
		Sheet s = download(DownRequest.data(sums("s.xlsx").tag("UseFormula", "1").tag("SumRow", "5").tag("SubSumRow", "2|4")
				.row("a", "1").row("b", "2").row("sub", "3").row("c", "4").row("sub", "4").row("total", "7"))).getSheetAt(0);
		assertEquals("SUM(B2:B3)+SUM(B5:B5)", s.getRow(6).getCell(1).getCellFormula());
		s = download(DownRequest.data(sums("s.xlsx").tag("UseFormula", "1").tag("SumRow", "0").tag("IsSumBottom", "0")
				.row("total", "3").row("a", "1").row("b", "2"))).getSheetAt(0);
		assertEquals("SUM(B3:B4)", s.getRow(1).getCell(1).getCellFormula());
	}

	@Test
	public void headerLookAndPrintSetupFromTheCaller() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/down2excel");
		req.addParameter("Data", DownRequest.data(goods("goods.xlsx").tag("ExtendParam", "USE_SXSS=0")));
		MockHttpServletResponse res = new MockHttpServletResponse();
		IBSheetDown down = new IBSheetDown(req, res);
		down.setHeaderBackColor("00FF00");
		down.setHeaderFontColor("FF0000");
		down.setHeaderFontName("Arial");
		down.setHeaderFontSize(14);
		ExcelPrintSetup setup = new ExcelPrintSetup();
		setup.setLandscape(true);
		setup.setPageSize("A3");
		setup.setTopMargin(2.54);
		down.setPrintSetup(setup);
		down.downToBrowser();
		Sheet s = WorkbookFactory.create(new ByteArrayInputStream(res.getContentAsByteArray())).getSheetAt(0);
		XSSFCellStyle header = (XSSFCellStyle) s.getRow(0).getCell(0).getCellStyle();
		assertEquals("FF00FF00", header.getFillForegroundXSSFColor().getARGBHex());
		assertEquals("FFFF0000", header.getFont().getXSSFColor().getARGBHex());
		assertEquals("Arial", header.getFont().getFontName());
		assertEquals(14, header.getFont().getFontHeightInPoints());
		assertTrue(s.getPrintSetup().getLandscape());
		assertEquals(8, s.getPrintSetup().getPaperSize());
		assertEquals(1, s.getMargin(Sheet.TopMargin), 0.0001);
	}

	@Test
	public void rowsPastTheLimitGoOnAnotherSheetOrThePrevious() throws Exception {
		DownRequest big = goods("big.xls");
		for (int i = 0; i < 70000; i++) big.row("r" + i, "" + i);
		Workbook wb = download(DownRequest.data(big));
		assertEquals(2, wb.getNumberOfSheets());
		assertEquals(65536, wb.getSheetAt(0).getPhysicalNumberOfRows());
		assertEquals("r69999", text(wb.getSheetAt(1), wb.getSheetAt(1).getLastRowNum(), 0));

		wb = download(DownRequest.data(goods("a.xlsx"), new DownRequest().tag("FileName", "a.xlsx").tag("SaveName", "name|qty")
				.tag("AppendPrevSheet", "1").row("kiwi", "4")));
		assertEquals(1, wb.getNumberOfSheets());
		assertEquals("kiwi", text(wb.getSheetAt(0), 3, 0));

		// appended rows over three sheets follow on without a gap
		DownRequest more = new DownRequest().tag("FileName", "a.xls").tag("SaveName", "name|qty").tag("AppendPrevSheet", "1");
		for (int i = 0; i < 140000; i++) more.row("r" + i, "" + i);
		wb = download(DownRequest.data(goods("a.xls"), more));
		int next = 0;
		for (int i = 0; i < wb.getNumberOfSheets(); i++) {
			for (Row row : wb.getSheetAt(i)) {
				if (text(wb.getSheetAt(i), row.getRowNum(), 0).startsWith("r")) assertEquals("r" + next++, text(wb.getSheetAt(i), row.getRowNum(), 0));
			}
		}
		assertEquals(140000, next);
	}

	@Test
	public void zippedDownloadLeavesNoFile() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/down2excel");
		req.addParameter("Data", DownRequest.data(goods("goods.xlsx").tag("ExtendParam", "ZIP_FILE=1")));
		MockHttpServletResponse res = new MockHttpServletResponse();
		IBSheetDown down = new IBSheetDown(req, res);
		down.EventRegistration(page -> page > 1 ? null : Arrays.<Object>asList(new Object[] { new Object[] { "kiwi", 7 } }));
		down.downToBrowser();
		assertEquals("attachment;filename=\"goods.xlsx.zip\";", res.getHeader("Content-Disposition"));
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(res.getContentAsByteArray()));
		assertEquals("goods.xlsx", zip.getNextEntry().getName());
		Sheet s = WorkbookFactory.create(zip).getSheetAt(0);
		assertEquals("apple", text(s, 1, 0));
		// the pages are pulled once
		assertEquals(3, s.getLastRowNum());
		Field tempDir = IBSheetDown.class.getDeclaredField("tempDir");
		tempDir.setAccessible(true);
		assertFalse(new File((String) tempDir.get(down)).exists());
	}

	@Test
	public void writtenOnTheServer() throws Exception {
		IBSheetDown down = new IBSheetDown();
		down.setData(DownRequest.data(goods("goods.xlsx")));
		down.saveToFile(tmp.getRoot().getPath());
		assertEquals("pear", text(WorkbookFactory.create(new File(tmp.getRoot(), "goods.xlsx")).getSheetAt(0), 2, 0));

		File file = new File(tmp.getRoot(), "created.xls");
		down = new IBSheetDown();
		down.setData(DownRequest.data(goods("goods.xls")));
		down.createExcel(file.getPath());
		assertEquals("apple", text(WorkbookFactory.create(file).getSheetAt(0), 1, 0));

		file = new File(tmp.getRoot(), "created.csv");
		down = new IBSheetDown();
		down.setData(DownRequest.data(goods("goods.csv")));
		down.createCSV(file.getPath());
		assertTrue(new String(Files.readAllBytes(file.toPath()), "EUC-KR").endsWith("pear,10\r\n"));
	}

	@Test
	public void rowsSuppliedByTheServer() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/down2excel");
		req.addParameter("Data", DownRequest.data(new DownRequest().tag("FileName", "d.xlsx").tag("SaveName", "name|qty")
				.tag("RecordType", "Text|Int").tag("HeaderText", "Name|Qty")));
		List<Object> attr = new ArrayList<Object>();
		attr.add(new Object[] { "attribute", 1 });
		req.setAttribute("SHEETDATA", attr);
		MockHttpServletResponse res = new MockHttpServletResponse();
		IBSheetDown down = new IBSheetDown(req, res);
		down.setDirectRequestData();
		down.appendDataList(new ArrayList<Object>(Arrays.<Object>asList("list", 2)));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", "map");
		map.put("qty", 3);
		down.appendDataMap(map);
		down.appendDataArr(new String[] { "array", "4" });
		down.EventRegistration(new DirectDown2ExcelCallbackInterface() {
			public List<Object> pageCallback(int page) {
				return page > 2 ? null : Arrays.<Object>asList(new Object[] { new Object[] { "page" + page, 4 + page } });
			}
		});
		down.downToBrowser();
		Sheet s = WorkbookFactory.create(new ByteArrayInputStream(res.getContentAsByteArray())).getSheetAt(0);
		String[] names = { "attribute", "list", "map", "array", "page1", "page2" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(s, i + 1, 0));
			assertEquals(i + 1, s.getRow(i + 1).getCell(1).getNumericCellValue(), 0);
		}
	}

	@Test
	public void imageCellsShowThePicture() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] bytes = png.toByteArray();
		final List<String> asked = new ArrayList<String>();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			asked.add(ex.getRequestURI().getPath());
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		http.start();
		try {
			// a path on the web server, and an address on another host that is not read
			MockHttpServletRequest req = new MockHttpServletRequest("POST", "/down2excel");
			req.addParameter("Data", DownRequest.data(new DownRequest().tag("FileName", "img.xlsx").tag("SaveName", "name|pic")
					.tag("RecordType", "Text|Image").tag("HeaderText", "Name|Pic").row("x", "/a.png").row("y", "http://localhost:" + http.getAddress().getPort() + "/b.png")));
			MockHttpServletResponse res = new MockHttpServletResponse();
			IBSheetDown down = new IBSheetDown(req, res);
			down.setWebServerDomain("http://127.0.0.1:" + http.getAddress().getPort());
			down.downToBrowser();
			Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(res.getContentAsByteArray()));
			assertEquals(Arrays.asList("/a.png"), asked);
			assertEquals(1, wb.getAllPictures().size());
			assertTrue(Arrays.equals(bytes, wb.getAllPictures().get(0).getData()));
			assertEquals("", text(wb.getSheetAt(0), 1, 1));
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void tokenCookieOrErrorScript() throws Exception {
		assertEquals("t1", post(DownRequest.data(goods("goods.xlsx"))).getCookie("fileDownloadToken").getValue());

		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/down2excel");
		req.addParameter("Data", "not a sheet");
		MockHttpServletResponse res = new MockHttpServletResponse();
		IBSheetDown down = new IBSheetDown();
		try {
			down.setService(req, res);
			throw new AssertionError("no error");
		} catch (Exception e) {
			res.getOutputStream().write(down.getDownError(e.getMessage()));
		}
		assertEquals("true", res.getCookie("fileDownloadError").getValue());
		assertTrue(res.getContentAsString().contains("IBSheetDown2ExcelError^^{\\\"Code\\\" : -500, \\\"Message\\\" : \\\"Invalid sheet data: no SaveName\\\"}"));
	}
}
