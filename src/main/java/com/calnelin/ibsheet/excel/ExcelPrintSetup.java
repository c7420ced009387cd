package com.calnelin.ibsheet.excel;

import java.util.Map;

/**
 * 엑셀 시트의 인쇄 설정. IBSheetDown.setPrintSetup 으로 모든 시트에 주거나, 요청의 PrintSetup 설정으로 시트마다 준다.
 * 여백은 cm 단위이며 음수이면 엑셀 기본값을 쓴다.
 */
public class ExcelPrintSetup {
	private boolean colorPrint = true;
	private boolean landscape = false;
	private int pageSizeUnit = 9; // A4
	private boolean autoBreak = false;
	private boolean fitToPage = false;
	private boolean fitWidth = false;
	private boolean fitHeight = false;
	private double topMargin = -1;
	private double bottomMargin = -1;
	private double headerMargin = -1;
	private double footerMargin = -1;
	private double leftMargin = -1;
	private double rightMargin = -1;

	public ExcelPrintSetup() {
	}

	/** 요청의 "이름=값" 설정(ColorPrint, Landscape, PageSize, AutoBreak, FitToPage, FitWidth, FitHeight, *Margin) */
	public ExcelPrintSetup(Map<String, String> setting) {
		for (Map.Entry<String, String> e : setting.entrySet()) {
			String k = e.getKey();
			String v = e.getValue();
			boolean on = "1".equals(v) || "true".equalsIgnoreCase(v);
			if ("ColorPrint".equalsIgnoreCase(k)) colorPrint = on;
			else if ("Landscape".equalsIgnoreCase(k)) landscape = on;
			else if ("PageSize".equalsIgnoreCase(k)) setPageSize(v);
			else if ("AutoBreak".equalsIgnoreCase(k)) autoBreak = on;
			else if ("FitToPage".equalsIgnoreCase(k)) fitToPage = on;
			else if ("FitWidth".equalsIgnoreCase(k)) fitWidth = on;
			else if ("FitHeight".equalsIgnoreCase(k)) fitHeight = on;
			else if ("TopMargin".equalsIgnoreCase(k)) topMargin = Double.parseDouble(v);
			else if ("BottomMargin".equalsIgnoreCase(k)) bottomMargin = Double.parseDouble(v);
			else if ("HeaderMargin".equalsIgnoreCase(k)) headerMargin = Double.parseDouble(v);
			else if ("FooterMargin".equalsIgnoreCase(k)) footerMargin = Double.parseDouble(v);
			else if ("LeftMargin".equalsIgnoreCase(k)) leftMargin = Double.parseDouble(v);
			else if ("RightMargin".equalsIgnoreCase(k)) rightMargin = Double.parseDouble(v);
		}
	}

	/** 용지 이름(LETTER, LEGAL, A3, A4, A5, B4, B5) 또는 엑셀 용지 번호 */
	public void setPageSize(String pageSize) {
		String p = pageSize.trim().toUpperCase();
		if ("LETTER".equals(p)) pageSizeUnit = 1;
		else if ("LEGAL".equals(p)) pageSizeUnit = 5;
		else if ("A3".equals(p)) pageSizeUnit = 8;
		else if ("A4".equals(p)) pageSizeUnit = 9;
		else if ("A5".equals(p)) pageSizeUnit = 11;
		else if ("B4".equals(p)) pageSizeUnit = 12;
		else if ("B5".equals(p)) pageSizeUnit = 13;
		else pageSizeUnit = Integer.parseInt(p);
	}

	public int getPageSizeUnit() { return pageSizeUnit; }
	public boolean isColorPrint() { return colorPrint; }
	public void setColorPrint(boolean colorPrint) { this.colorPrint = colorPrint; }
	public boolean isLandscape() { return landscape; }
	public void setLandscape(boolean landscape) { this.landscape = landscape; }
	public boolean isAutoBreak() { return autoBreak; }
	public void setAutoBreak(boolean autoBreak) { this.autoBreak = autoBreak; }
	public boolean isFitToPage() { return fitToPage; }
	public void setFitToPage(boolean fitToPage) { this.fitToPage = fitToPage; }
	public boolean isFitWidth() { return fitWidth; }
	public void setFitWidth(boolean fitWidth) { this.fitWidth = fitWidth; }
	public boolean isFitHeight() { return fitHeight; }
	public void setFitHeight(boolean fitHeight) { this.fitHeight = fitHeight; }

	public double getTopMargin() { return topMargin; }
	public void setTopMargin(double cm) { this.topMargin = cm; }
	public double getBottomMargin() { return bottomMargin; }
	public void setBottomMargin(double cm) { this.bottomMargin = cm; }
	public double getHeaderMargin() { return headerMargin; }
	public void setHeaderMargin(double cm) { this.headerMargin = cm; }
	public double getFooterMargin() { return footerMargin; }
	public void setFooterMargin(double cm) { this.footerMargin = cm; }
	public double getLeftMargin() { return leftMargin; }
	public void setLeftMargin(double cm) { this.leftMargin = cm; }
	public double getRightMargin() { return rightMargin; }
	public void setRightMargin(double cm) { this.rightMargin = cm; }

	// 엑셀 여백은 인치 단위 (1 inch = 2.54 cm)
	public double getTopMarginInch() { return topMargin / 2.54; }
	public double getBottomMarginInch() { return bottomMargin / 2.54; }
	public double getHeaderMarginInch() { return headerMargin / 2.54; }
	public double getFooterMarginInch() { return footerMargin / 2.54; }
	public double getLeftMarginInch() { return leftMargin / 2.54; }
	public double getRightMarginInch() { return rightMargin / 2.54; }
}
