package com.calnelin.ibsheet.excel;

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
		assertEquals(9, s.getPrintSetup().getPaperSize());
		assertEquals("Monthly goods", s.getHeader().getCenter());
		assertEquals(7880, s.getColumnWidth(0));
		assertEquals(40, s.getRow(0).getHeightInPoints(), 0);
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
		assertEquals(FillPatternType.SOLID_FOREGROUND, s.getRow(1).getCell(1).getCellStyle().getFillPattern());
		assertEquals(BorderStyle.THICK, s.getRow(1).getCell(0).getCellStyle().getBorderBottom());
		assertEquals("Name", s.getRow(2).getCell(0).getStringCellValue());
		assertEquals("pear", s.getRow(4).getCell(0).getStringCellValue());
	}

	@Test
	public void designFileFilledWithTheRows() throws Exception {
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

		Workbook wb = create(goods("goods.xlsx").tag("TempFile", "design.xlsx").tag("StartRow", "1"), tmp.getRoot().getPath());
		Sheet s = wb.getSheet("Design");
		assertEquals("Goods report", s.getRow(0).getCell(0).getStringCellValue());
		assertTrue(wb.getFontAt(s.getRow(0).getCell(0).getCellStyle().getFontIndexAsInt()).getBold());
		assertEquals("Qty", s.getRow(1).getCell(1).getStringCellValue());
		assertEquals(3, s.getRow(2).getCell(1).getNumericCellValue(), 0);
		assertEquals("0.000", s.getRow(2).getCell(1).getCellStyle().getDataFormatString());
		assertEquals("pear", s.getRow(3).getCell(0).getStringCellValue());
	}

	@Test
	public void chartsOnSheetsOfTheirOwn() throws Exception {
		String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"300\" height=\"150\"><rect width=\"40\" height=\"100\" fill=\"red\"/></svg>";
		Workbook wb = create(goods("goods.xlsx").tag("ExtendParam", "Svg=" + URLEncoder.encode(svg, "UTF-8") + "&ChartName=Sales"), null);
		assertEquals("Sales", wb.getSheetName(1));
		assertEquals(1, ((XSSFDrawing) wb.getSheetAt(1).getDrawingPatriarch()).getCTDrawing().sizeOfOneCellAnchorArray());
		assertEquals(800, ImageIO.read(new ByteArrayInputStream(wb.getAllPictures().get(0).getData())).getWidth());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB), "png", png);
		String url = "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray());
		wb = create(goods("goods.xlsx").tag("ChartData", "Data=" + url + "&ChartName=Image&ChartPos=1"), null);
		assertEquals("Image", wb.getSheetName(0));
		assertEquals(1, ((XSSFDrawing) wb.getSheetAt(0).getDrawingPatriarch()).getCTDrawing().sizeOfOneCellAnchorArray());
		assertEquals(120, ImageIO.read(new ByteArrayInputStream(wb.getAllPictures().get(0).getData())).getWidth());

		// without POI: each chart a picture on a sheet of its own after the rows
		wb = create(goods("goods.xlsx").tag("ExtendParam", "USE_POI=0&Svg=" + URLEncoder.encode(svg, "UTF-8")).tag("ChartData", "Data=" + url), null);
		assertEquals(Arrays.asList("Sheet1", "Chart2", "Chart3"), Arrays.asList(wb.getSheetName(0), wb.getSheetName(1), wb.getSheetName(2)));
		assertEquals("pear", wb.getSheetAt(0).getRow(2).getCell(0).getStringCellValue());
		for (int i = 1; i <= 2; i++) {
			XSSFPicture pic = (XSSFPicture) ((XSSFDrawing) wb.getSheetAt(i).getDrawingPatriarch()).getShapes().get(0);
			assertEquals(i == 1 ? 300 : 120, ImageIO.read(new ByteArrayInputStream(pic.getPictureData().getData())).getWidth());
		}
	}
}
