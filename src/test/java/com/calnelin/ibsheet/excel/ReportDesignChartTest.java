/*
 * Tests four features of IBSheetDown.createExcel: layout and styling from ReportXML, per-row
 * styles from DataPattern rules, filling a design workbook named by TempFile, and charts placed as
 * pictures on sheets of their own. Every case goes through `create`, which writes to a temporary
 * file and reads it back with POI, and the assertions then inspect cells, styles, drawings and
 * pictures. The `goods` and `fruits` helpers build the sheet requests that the tests decorate with
 * extra tags.
 */
package com.calnelin.ibsheet.excel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnelin.ibsheet.DownRequest;
import com.calnelin.ibsheet.IBSheetDown;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportDesignChartTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static DownRequest goods(String fileName) {
		return new DownRequest().tag("FileName", fileName).tag("SaveName", "name|qty").tag("RecordType", "Text|Int")
				.tag("HeaderText", "Name|Qty").row("apple", "3").row("pear", "10");
	}

	/**
	 * Always writes to out.xlsx in the temporary folder, even for xls requests; WorkbookFactory
	 * detects the format from the content, so the xls cases still come back as HSSFWorkbook. The
	 * temp root is set only when a design file must be found in that folder.
	 */
	Workbook create(DownRequest sheet, String root) throws Exception {
		IBSheetDown down = new IBSheetDown();
		down.setData(DownRequest.data(sheet));
		if (root != null) down.setTempRoot(root);
		File file = new File(tmp.getRoot(), "out.xlsx");
		down.createExcel(file.getPath());
		return WorkbookFactory.create(file);
	}

	@Test
	public void reportLayoutOnPoi4() throws Exception {
		// Row and column numbers in the XML are 1-based, so Row1=1 Col1=1 is cell A1. StartRow 3
		// pushes the grid down to the third sheet row, below the two label rows.
		String xml = "<Report><IBSheetSet><StartRow>3</StartRow></IBSheetSet><PageSet><PaperSize>A4</PaperSize><Orientation>Landscape</Orientation></PageSet>"
				+ "<ColumnWidth Col1=\"1\">30</ColumnWidth><RowHeight Row1=\"1\">40</RowHeight>"
				+ "<CustomHeader><CenterSection><InputText>Monthly goods</InputText></CenterSection></CustomHeader>"
				+ "<Label><Range Row1=\"1\" Col1=\"1\" Row2=\"1\" Col2=\"2\"><InputText>Goods report</InputText><CellFormat><Merge>true</Merge>"
				+ "<Alignment Horizontal=\"Center\"/><Font Bold=\"true\" Color=\"255,0,0\"/></CellFormat><BorderStyle>"
				+ "<TopEdge Style=\"Continuous\" Weight=\"Medium\" Color=\"0,0,255\"/><LeftEdge Style=\"Continuous\" Weight=\"Thin\"/></BorderStyle></Range>"
				+ "<Range Row1=\"2\" Col1=\"2\"><InputText>2024-06</InputText><CellFormat><Interior BackColor=\"255,255,0\"/></CellFormat></Range></Label>"
				+ "<BorderSet><Range Row1=\"2\" Col1=\"1\"><BorderStyle><BottomEdge Style=\"Continuous\" Weight=\"Thick\"/></BorderStyle></Range></BorderSet></Report>";
		Workbook wb = create(goods("goods.xlsx").tag("ReportXML", xml), null);
		Sheet s = wb.getSheetAt(0);
		assertTrue(s.getPrintSetup().getLandscape());
		// POI's paper size code 9 is A4.
		assertEquals(9, s.getPrintSetup().getPaperSize());
		assertEquals("Monthly goods", s.getHeader().getCenter());
		assertEquals(7880, s.getColumnWidth(0));
		assertEquals(40, s.getRow(0).getHeightInPoints(), 0);
		// The merge from Col1=1 to Col2=2 on row 1 must be the sheet's first merged region, A1:B1.
		assertEquals(CellRangeAddress.valueOf("A1:B1"), s.getMergedRegion(0));
		Cell label = s.getRow(0).getCell(0);
		assertEquals("Goods report", label.getStringCellValue());
		XSSFCellStyle style = (XSSFCellStyle) label.getCellStyle();
		XSSFFont font = style.getFont();
		assertTrue(font.getBold());
		assertEquals("FFFF0000", font.getXSSFColor().getARGBHex());
		assertEquals(BorderStyle.MEDIUM, style.getBorderTop());
		assertEquals("FF0000FF", style.getTopBorderXSSFColor().getARGBHex());
		assertEquals(BorderStyle.THIN, style.getBorderLeft());
		assertEquals(HorizontalAlignment.CENTER, style.getAlignment());
		// Range Row1=2 Col1=2 is cell B2, which gets the solid yellow fill. The BorderSet range on
		// row 2, column 1 gives A2 its thick bottom edge.
		assertEquals(FillPatternType.SOLID_FOREGROUND, s.getRow(1).getCell(1).getCellStyle().getFillPattern());
		assertEquals(BorderStyle.THICK, s.getRow(1).getCell(0).getCellStyle().getBorderBottom());
		// With StartRow 3 the header sits on row index 2, so the two data rows follow at indexes 3
		// and 4.
		assertEquals("Name", s.getRow(2).getCell(0).getStringCellValue());
		assertEquals("pear", s.getRow(4).getCell(0).getStringCellValue());
	}

	/**
	 * Four rows alternating apple and pear, so after the header apple is on rows 1 and 3 and pear
	 * on rows 2 and 4.
	 */
	static DownRequest fruits(String fileName, String extend, String xml) {
		return new DownRequest().tag("FileName", fileName).tag("ExtendParam", extend).tag("ReportXML", xml).tag("SaveName", "name|qty|memo")
				.tag("RecordType", "Text|Int|Text").tag("HeaderText", "Name|Qty|Memo").row("apple", "3", "").row("pear", "10", "x").row("apple", "5", "").row("pear", "2", "y");
	}

	@Test
	public void dataPatternsStyleTheMatchingRows() throws Exception {
		// The first rule styles apple rows from column 1 to the end, and the second styles only
		// column 1 of pear rows. The wildcard *p* matches both words and sets a 0.00 number format
		// on columns 2 to 4.
		String xml = "<Report><DataPattern>"
				+ "<Standard SheetCol=\"0\" Word=\"apple\"><Range Col1=\"1\" Col2=\"End\"><CellFormat><Interior BackColor=\"255,255,0\"/><Font Color=\"200,100,50\"/></CellFormat></Range></Standard>"
				+ "<Standard SheetCol=\"0\" Word=\"pear\"><Range Col1=\"1\"><CellFormat><Interior BackColor=\"255,255,0\"/><Font Color=\"10,20,200\"/></CellFormat></Range></Standard>"
				+ "<Standard SheetCol=\"0\" Word=\"*p*\"><Range Col1=\"2\" Col2=\"4\"><CellFormat><Format NumberFormatLocal=\"0.00\"/></CellFormat></Range></Standard></DataPattern></Report>";
		// row mode off: the rows are read per cell
		Sheet s = create(fruits("p.xlsx", "USE_ROW_MODE=0", xml), null).getSheetAt(0);
		XSSFCellStyle apple = (XSSFCellStyle) s.getRow(1).getCell(0).getCellStyle();
		assertEquals("FFFFFF00", apple.getFillForegroundXSSFColor().getARGBHex());
		// The font colour 200,100,50 is written in hex as C8, 64 and 32 after the FF alpha.
		assertEquals("FFC86432", apple.getFont().getXSSFColor().getARGBHex());
		// Both apple rows must point at one shared style index, so matching rows reuse a style
		// rather than each creating its own.
		assertEquals(apple.getIndex(), s.getRow(3).getCell(0).getCellStyle().getIndex());
		assertEquals("FF0A14C8", ((XSSFCellStyle) s.getRow(4).getCell(0).getCellStyle()).getFont().getXSSFColor().getARGBHex());
		// the range past the last column styles a new cell
		assertEquals("0.00", s.getRow(2).getCell(3).getCellStyle().getDataFormatString());
		// Column 4 (index 3) is past the three sent columns, yet the wildcard rule still creates
		// the cell there and formats it 0.00, as it does for index 1 on the same row.
		assertEquals("0.00", s.getRow(2).getCell(1).getCellStyle().getDataFormatString());

		// An empty ExtendParam leaves row mode at its default. The xls path must also share one
		// style between the two apple rows.
		HSSFWorkbook wb = (HSSFWorkbook) create(fruits("p.xls", "", xml), null);
		s = wb.getSheetAt(0);
		assertEquals(s.getRow(1).getCell(1).getCellStyle().getIndex(), s.getRow(3).getCell(1).getCellStyle().getIndex());
		HSSFFont font = ((HSSFCellStyle) s.getRow(2).getCell(0).getCellStyle()).getFont(wb);
		assertArrayEquals(new short[] { 10, 20, 200 }, wb.getCustomPalette().getColor(font.getColor()).getTriplet());
		// Without DataPattern, the PageSet DefaultFont colour is expected on a plain data cell,
		// here pear's memo x on row 2, stored as a custom palette entry.
		wb = (HSSFWorkbook) create(fruits("p.xls", "", "<Report><PageSet><DefaultFont Color=\"0,128,64\"/></PageSet></Report>"), null);
		font = wb.getSheetAt(0).getRow(2).getCell(2).getCellStyle().getFont(wb);
		assertArrayEquals(new short[] { 0, 128, 64 }, wb.getCustomPalette().getColor(font.getColor()).getTriplet());
	}

	@Test
	public void designFileFilledWithTheRows() throws Exception {
		// The design workbook holds a bold title in A1 and an empty cell at B3 carrying a 0.000
		// number format, so the test can see which look survives the fill.
		Workbook design = new XSSFWorkbook();
		Sheet ds = design.createSheet("Design");
		CellStyle title = design.createCellStyle();
		Font bold = design.createFont();
		bold.setBold(true);
		title.setFont(bold);
		Cell t = ds.createRow(0).createCell(0);
		t.setCellValue("Goods report");
		t.setCellStyle(title);
		CellStyle number = design.createCellStyle();
		number.setDataFormat(design.createDataFormat().getFormat("0.000"));
		ds.createRow(2).createCell(1).setCellStyle(number);
		design.write(new FileOutputStream(new File(tmp.getRoot(), "design.xlsx")));

		// With StartRow 1 the header goes on row index 1 below the title, and the data starts on
		// row index 2, where the apple quantity 3 meets the preformatted B3.
		Workbook wb = create(goods("goods.xlsx").tag("TempFile", "design.xlsx").tag("StartRow", "1"), tmp.getRoot().getPath());
		Sheet s = wb.getSheet("Design");
		assertEquals("Goods report", s.getRow(0).getCell(0).getStringCellValue());
		assertTrue(wb.getFontAt(s.getRow(0).getCell(0).getCellStyle().getFontIndexAsInt()).getBold());
		assertEquals("Qty", s.getRow(1).getCell(1).getStringCellValue());
		assertEquals(3, s.getRow(2).getCell(1).getNumericCellValue(), 0);
		// The value written into B3 keeps the design cell's own 0.000 format rather than a new
		// one.
		assertEquals("0.000", s.getRow(2).getCell(1).getCellStyle().getDataFormatString());
		assertEquals("pear", s.getRow(3).getCell(0).getStringCellValue());

		// more rows than an xls sheet holds: the design sheet is copied for the rest
		HSSFWorkbook xls = new HSSFWorkbook();
		xls.createSheet("Design").createRow(0).createCell(0).setCellValue("Goods report");
		xls.write(new FileOutputStream(new File(tmp.getRoot(), "design.xls")));
		DownRequest big = goods("big.xls").tag("TempFile", "design.xls").tag("StartRow", "1");
		for (int i = 0; i < 70000; i++) big.row("r" + i, "" + i);
		wb = create(big, tmp.getRoot().getPath());
		assertEquals(2, wb.getNumberOfSheets());
		// The 70000 rows pass the xls row limit, so the overflow sheet is a copy of the design
		// sheet, title included, and it holds the last row r69999.
		assertEquals("Goods report", wb.getSheetAt(1).getRow(0).getCell(0).getStringCellValue());
		assertEquals("r69999", wb.getSheetAt(1).getRow(wb.getSheetAt(1).getLastRowNum()).getCell(0).getStringCellValue());
	}

	@Test
	public void chartsOnSheetsOfTheirOwn() throws Exception {
		String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"300\" height=\"150\"><rect width=\"40\" height=\"100\" fill=\"red\"/></svg>";
		// The SVG is URL-encoded inside ExtendParam because & separates its parameters. ChartName
		// names the chart sheet, which follows the data sheet at index 1.
		Workbook wb = create(goods("goods.xlsx").tag("ExtendParam", "Svg=" + URLEncoder.encode(svg, "UTF-8") + "&ChartName=Sales"), null);
		assertEquals("Sales", wb.getSheetName(1));
		assertEquals(1, ((XSSFDrawing) wb.getSheetAt(1).getDrawingPatriarch()).getCTDrawing().sizeOfOneCellAnchorArray());
		// The chart is the workbook's only picture, and the SVG declared 300 wide is expected to
		// be rendered 800 pixels wide through POI.
		assertEquals(800, ImageIO.read(new ByteArrayInputStream(wb.getAllPictures().get(0).getData())).getWidth());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB), "png", png);
		String url = "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray());
		// A base64 data URL chart with ChartPos=1 is expected as the first sheet, and its PNG
		// keeps the 120-pixel width it was drawn with.
		wb = create(goods("goods.xlsx").tag("ChartData", "Data=" + url + "&ChartName=Image&ChartPos=1"), null);
		assertEquals("Image", wb.getSheetName(0));
		assertEquals(1, ((XSSFDrawing) wb.getSheetAt(0).getDrawingPatriarch()).getCTDrawing().sizeOfOneCellAnchorArray());
		assertEquals(120, ImageIO.read(new ByteArrayInputStream(wb.getAllPictures().get(0).getData())).getWidth());

		// without POI: each chart a picture on a sheet of its own after the rows
		wb = create(goods("goods.xlsx").tag("ExtendParam", "USE_POI=0&Svg=" + URLEncoder.encode(svg, "UTF-8")).tag("ChartData", "Data=" + url), null);
		// Without POI the data sheet gets the default name Sheet1, and the SVG and then the PNG
		// chart get Chart2 and Chart3 after it.
		assertEquals(Arrays.asList("Sheet1", "Chart2", "Chart3"), Arrays.asList(wb.getSheetName(0), wb.getSheetName(1), wb.getSheetName(2)));
		assertEquals("pear", wb.getSheetAt(0).getRow(2).getCell(0).getStringCellValue());
		for (int i = 1; i <= 2; i++) {
			XSSFPicture pic = (XSSFPicture) ((XSSFDrawing) wb.getSheetAt(i).getDrawingPatriarch()).getShapes().get(0);
			// On this path the SVG picture keeps its declared 300-pixel width instead of the 800
			// seen through POI.
			assertEquals(i == 1 ? 300 : 120, ImageIO.read(new ByteArrayInputStream(pic.getPictureData().getData())).getWidth());
		}
	}
}
