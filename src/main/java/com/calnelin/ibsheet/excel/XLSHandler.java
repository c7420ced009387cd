package com.calnelin.ibsheet.excel;

import com.calnelin.ibsheet.util.CommonUtil;

import java.awt.Color;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import jxl.CellView;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * POI 없이 xls 를 jxl 로 쓴다. 색은 xls 팔레트의 칸을 바꿔 쓰며, 차트(Svg 확장 파라미터와 차트 이미지)는 시트마다 한 장씩 그림으로 넣는다.
 */
public class XLSHandler extends CustomExcelHandler {
	/** 바꿔 쓸 팔레트 칸 */
	private static final Colour[] SLOTS = { Colour.OCEAN_BLUE, Colour.PLUM, Colour.IVORY, Colour.LIGHT_TURQUOISE, Colour.TAN,
			Colour.BLUE_GREY, Colour.GREY_80_PERCENT, Colour.PLUM2, Colour.LIGHT_TURQUOISE2 };

	private WritableWorkbook wb;
	private WritableSheet ws;
	private Map<String, WritableCellFormat> formats = new HashMap<String, WritableCellFormat>();
	private Map<String, Colour> colours = new HashMap<String, Colour>();

	public XLSHandler(OutputStream out, boolean useRowMode, boolean useSimpleMode) throws Exception {
		super(useSimpleMode);
		wb = Workbook.createWorkbook(out);
	}

	protected void createSheet(String name) {
		ws = wb.createSheet(name, wb.getNumberOfSheets());
	}

	protected void writeCell(int row, int col, Object value, String format, String align, boolean header, String bg, String fontColor) throws Exception {
		WritableCellFormat f = format(format, align, header, bg, fontColor, value instanceof Date);
		if (value instanceof Double) {
			ws.addCell(new jxl.write.Number(col, row, (Double) value, f));
		} else if (value instanceof Date) {
			// jxl 은 Date 를 UTC 시각으로 읽으므로 같은 날짜, 시각의 UTC 값으로 넘긴다.
			Calendar local = Calendar.getInstance();
			local.setTime((Date) value);
			Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			utc.clear();
			utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DATE), local.get(Calendar.HOUR_OF_DAY),
					local.get(Calendar.MINUTE), local.get(Calendar.SECOND));
			ws.addCell(new DateTime(col, row, utc.getTime(), f));
		} else {
			ws.addCell(new Label(col, row, value == null ? "" : (String) value, f));
		}
	}

	private WritableCellFormat format(String format, String align, boolean header, String bg, String fontColor, boolean date) throws Exception {
		String key = format + "|" + align + "|" + header + "|" + bg + "|" + fontColor + "|" + date;
		WritableCellFormat f = formats.get(key);
		if (f != null) return f;
		WritableFont font = new WritableFont(WritableFont.createFont(sheet.getDefaultFontName()), sheet.getDefaultFontSize(),
				header && sheet.isHeaderFontBold() ? WritableFont.BOLD : WritableFont.NO_BOLD);
		if (!"".equals(fontColor)) font.setColour(colour(fontColor));
		if ("".equals(format)) f = new WritableCellFormat(font);
		else if (date) f = new WritableCellFormat(font, new jxl.write.DateFormat(format));
		else f = new WritableCellFormat(font, new NumberFormat(format));
		if ("center".equalsIgnoreCase(align)) f.setAlignment(Alignment.CENTRE);
		else if ("right".equalsIgnoreCase(align)) f.setAlignment(Alignment.RIGHT);
		else if ("left".equalsIgnoreCase(align)) f.setAlignment(Alignment.LEFT);
		else if ("justify".equalsIgnoreCase(align)) f.setAlignment(Alignment.JUSTIFY);
		f.setVerticalAlignment(VerticalAlignment.CENTRE);
		if (sheet.getSheetDesign() < 2) f.setBorder(Border.ALL, BorderLineStyle.THIN);
		if (!"".equals(bg)) f.setBackground(colour(bg));
		formats.put(key, f);
		return f;
	}

	/** "RRGGBB" 색을 팔레트 칸에 둔다. 칸이 모자라면 마지막 칸을 다시 쓴다. */
	private Colour colour(String hex) {
		Colour c = colours.get(hex);
		if (c == null) {
			c = SLOTS[Math.min(colours.size(), SLOTS.length - 1)];
			Color rgb = CommonUtil.hex2Rgb(hex);
			wb.setColourRGB(c, rgb.getRed(), rgb.getGreen(), rgb.getBlue());
			colours.put(hex, c);
		}
		return c;
	}

	protected void setColumn(int col, int widthPixel, boolean hidden) {
		CellView view = ws.getColumnView(col);
		if (widthPixel > 0) view.setSize(widthPixel * 256 / 7);
		view.setHidden(hidden);
		ws.setColumnView(col, view);
	}

	protected void merge(int r1, int c1, int r2, int c2) throws Exception {
		ws.mergeCells(c1, r1, c2, r2);
	}

	/** 그림을 새 시트에 넣는다. */
	protected void addPicture(byte[] png, int width, int height) throws Exception {
		WritableSheet chart = wb.createSheet("Chart" + (wb.getNumberOfSheets() + 1), wb.getNumberOfSheets());
		// 크기는 열(64픽셀), 행(20픽셀) 단위
		chart.addImage(new WritableImage(1, 1, width / 64.0, height / 20.0, png));
	}

	public void finish() throws Exception {
		if (wb.getNumberOfSheets() == 0) wb.createSheet("Sheet1", 0);
		wb.write();
		wb.close();
	}

	public void close() {
		wb = null;
		ws = null;
		sheet = null;
		parent = null;
	}
}
