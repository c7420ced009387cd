package com.calnelin.ibsheet.excel;

import com.calnelin.ibsheet.excel.xlsx.Workbook;
import com.calnelin.ibsheet.excel.xlsx.Worksheet;
import com.calnelin.ibsheet.excel.xlsx.cell.Cell;
import com.calnelin.ibsheet.util.CellUtil;

import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * POI 없이 xlsx 를 쓴다. 시트를 프로젝트의 xlsx 모델(Workbook)에 담았다가 finish 에서 패키지로 쓴다.
 * 행은 메모리에 두므로 rowBuffer, useTempFile 은 쓰지 않는다.
 */
public class XLSXHandler extends CustomExcelHandler {
	private OutputStream out;
	private Workbook wb = new Workbook();
	private Worksheet ws;

	public XLSXHandler(OutputStream out, int rowBuffer, boolean useRowMode, boolean useTempFile, boolean useSimpleMode) {
		super(useSimpleMode);
		this.out = out;
	}

	protected void createSheet(String name) {
		ws = wb.addSheet(name);
		wb.setFont(sheet.getDefaultFontName(), sheet.getDefaultFontSize());
	}

	protected void writeCell(int row, int col, Object value, String format, String align, boolean header, String bg, String fontColor) {
		boolean border = sheet.getSheetDesign() < 2;
		if (value instanceof Date) format = excelDateFormat(format);
		int style = wb.getStyles().getStyleIndex(format, header && sheet.isHeaderFontBold(), fontColor, bg, align, border);
		String v = null;
		if (value instanceof Double) {
			double d = (Double) value;
			v = d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
		} else if (value instanceof Date) {
			v = String.valueOf(serial((Date) value));
		} else if (value != null) {
			ws.setCell(row, col, new Cell((String) value, false, style));
			return;
		}
		ws.setCell(row, col, new Cell(v, true, style));
	}

	/** 엑셀 날짜 일련번호 (1900 날짜 체계, 1900-03-01 이후) */
	private static double serial(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		Calendar base = Calendar.getInstance();
		base.clear();
		base.set(1899, Calendar.DECEMBER, 30);
		long ms = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)
				- base.getTimeInMillis() - base.get(Calendar.ZONE_OFFSET) - base.get(Calendar.DST_OFFSET);
		return ms / 86400000d;
	}

	protected void setColumn(int col, int widthPixel, boolean hidden) {
		ws.setColumn(col, widthPixel / 7.0, hidden);
	}

	protected void merge(int r1, int c1, int r2, int c2) {
		ws.addMerge(CellUtil.getCellNum(r1, c1) + ":" + CellUtil.getCellNum(r2, c2));
	}

	/** 그림을 새 시트(Chart n)에 넣는다. */
	protected void addPicture(byte[] png, int width, int height) {
		wb.addSheet("Chart" + (wb.getSheetCount() + 1)).setPicture(png, width, height);
	}

	public void finish() throws Exception {
		wb.saveTo(out);
	}

	public void close() {
		wb = null;
		ws = null;
		sheet = null;
		parent = null;
	}
}
