package com.calnelin.ibsheet.poi;

import java.awt.Color;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * POI 버전마다 다른 셀 스타일 API 를 같은 숫자 코드로 다루기 위한 인터페이스.
 * 코드는 POI 3 의 상수 값과 같다 (정렬 1 왼쪽, 2 가운데, 3 오른쪽, 5 양쪽 / 세로 0 위, 1 가운데, 2 아래 /
 * 테두리 0 없음, 1 얇게 / 채우기 1 단색 / 굵기 700 굵게, 400 보통 / 셀 0 숫자, 1 문자, 2 수식, 3 빈칸, 4 논리, 5 오류).
 */
public interface IBCellStyleInterface {

	void setFillPattern(CellStyle cellStyle, short style);

	void setBorder(CellStyle cellStyle, short style);

	void setAlignment(CellStyle cellStyle, short style);

	void setVerticalAlignment(CellStyle cellStyle, short style);

	void setCellType(Cell cell, int style);

	void setBoldweight(Font font, short style);

	short getBoldweight(Font font);

	/** 101 은 흰색, 102 는 검정의 색 번호 */
	short getColorIndex(short style);

	boolean isCellType(Cell cell, int type);

	short getBorderRight(CellStyle cellStyle);

	short getBorderLeft(CellStyle cellStyle);

	short getBorderTop(CellStyle cellStyle);

	short getBorderBottom(CellStyle cellStyle);

	short getAlignment(CellStyle cellStyle);

	short getVerticalAlignment(CellStyle cellStyle);

	short getFillPattern(CellStyle cellStyle);

	void setBorderRight(CellStyle cellStyle, short style);

	void setBorderLeft(CellStyle cellStyle, short style);

	void setBorderTop(CellStyle cellStyle, short style);

	void setBorderBottom(CellStyle cellStyle, short style);

	int getCellType(Cell cell);

	Font findFont(Workbook wb, short boldWeight, short fontColor, short fontHeight, String fontName,
			boolean italic, boolean strikeout, short typeOffset, byte underline);

	/** ARGB(4바이트) 또는 RGB(3바이트) */
	XSSFColor getXSSFColor(byte[] color);

	void setRepeatingRowsAndColumns(Workbook wb, int sheetIdx, int col1, int col2, int row1, int row2);

	XSSFColor getXSSFColor(Color color);

	boolean isCellValueType(CellValue cell, int type);
}
