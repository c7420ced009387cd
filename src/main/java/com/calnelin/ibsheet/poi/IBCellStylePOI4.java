/*
 * Maps the same short and int style codes onto POI's enum-based API with direct calls and no
 * reflection. Each setter translates a code through an if-chain that has a default for unknown
 * codes. The getters return the enum's getCode value. Bold weight is reduced to a boolean, with
 * 700 meaning bold and 400 meaning regular.
 */
package com.calnelin.ibsheet.poi;

import java.awt.Color;

import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFColor;

public class IBCellStylePOI4 implements IBCellStyleInterface {
	public IBCellStylePOI4() {
	}
	/**
	 * style 값에 맞는 FillPatternType을 설정함		 
	 * @param cellStyle
	 * @param style
	 */
	public void setFillPattern(CellStyle cellStyle, short style){
		// Only 1 gives a solid fill; every other code, including unknown ones, clears the fill.
		FillPatternType tmp = FillPatternType.NO_FILL;
		if(style==1) tmp = FillPatternType.SOLID_FOREGROUND;
		cellStyle.setFillPattern(tmp);
	}
	public void setBorder(CellStyle cellStyle, short style){
		// Only 1 gives THIN on all four sides and anything else gives NONE, unlike getBorderStyle,
		// where an unknown code becomes THIN.
		BorderStyle tmp = BorderStyle.NONE;
		if(style==1){ 
			tmp = BorderStyle.THIN;
		}
		cellStyle.setBorderRight(tmp);
		cellStyle.setBorderLeft(tmp);
		cellStyle.setBorderTop(tmp);
		cellStyle.setBorderBottom(tmp);
	}
	public void setAlignment(CellStyle cellStyle, short style){ 
		// Codes other than 2, 3 and 5 all fall back to LEFT, so 0 and 1 give the same result.
		HorizontalAlignment tmp = HorizontalAlignment.LEFT;
    	if(style==3) tmp = HorizontalAlignment.RIGHT ;
    	else if(style==2) tmp = HorizontalAlignment.CENTER ;
    	else if(style==5) tmp = HorizontalAlignment.JUSTIFY ;    	
    	cellStyle.setAlignment(tmp);	
	}
	public void setVerticalAlignment(CellStyle cellStyle, short style){
		// CENTER is the default, so 1 and any unknown code give CENTER; only 0, 2 and 3 change it.
		VerticalAlignment tmp =  VerticalAlignment.CENTER;
		if(style==0) tmp = VerticalAlignment.TOP ;
		else if(style==2) tmp = VerticalAlignment.BOTTOM ;
		else if(style==3) tmp = VerticalAlignment.JUSTIFY ;    	
		cellStyle.setVerticalAlignment(tmp);
	}
	public void setCellType(Cell cell, int style){
		// 0 is numeric, 1 string, 2 formula, 4 boolean, 5 error, and any other code is blank.
		// POI 4 refuses FORMULA here: setCellFormula, which follows, sets that type itself.
		CellType tmp = CellType.BLANK;
		if(style==2) return;
		else if(style==0) tmp = CellType.NUMERIC;
		else if(style==1) tmp = CellType.STRING;
		else if(style==5) tmp = CellType.ERROR;
		else if(style==4) tmp = CellType.BOOLEAN;
		cell.setCellType(tmp);
	}
	
	public void setBoldweight(Font font, short style){
		// Only exactly 700 sets bold; 600 or 800 give a regular font.
		font.setBold(style==700);
	}
	public short getBoldweight(Font font){
		// Maps back to 700 or 400, so a weight of 600 set earlier reads back as 400.
		return font.getBold() ? (short) 700 : (short) 400;
	}	
		 
	//setCellStyle COLOR를 리턴함		 		
	public short getColorIndex(short style){
		// Any code other than 101 or 102 gives -1 instead of a color index.
		if(style==102) return HSSFColor.HSSFColorPredefined.BLACK.getIndex(); 
		else if(style==101) return HSSFColor.HSSFColorPredefined.WHITE.getIndex();
		else return -1;		
	}
	
	public boolean isCellType(Cell cell, int type){
		// Unknown codes are compared against BLANK, so a type of 3 or 9 is true for a blank cell.
		CellType tmp = CellType.BLANK;
		if(type==2) tmp = CellType.FORMULA;
		else if(type==0) tmp = CellType.NUMERIC;
		else if(type==1) tmp = CellType.STRING;
		else if(type==5) tmp = CellType.ERROR;
		else if(type==4) tmp = CellType.BOOLEAN;
		if(cell.getCellType() == tmp) return true;
		else return false;
	 }
	/**
	 * The per-side border setters map the code through getBorderStyle, and the getters return the
	 * same codes (BorderStyle, HorizontalAlignment, VerticalAlignment, FillPatternType and CellType
	 * codes), so a style read back compares equal to the code it was built from.
	 */
	@Override
	public void setBorderRight(CellStyle cellStyle, short style) { cellStyle.setBorderRight(getBorderStyle(style)); }
	@Override
	public void setBorderLeft(CellStyle cellStyle, short style) { cellStyle.setBorderLeft(getBorderStyle(style)); }
	@Override
	public void setBorderTop(CellStyle cellStyle, short style) { cellStyle.setBorderTop(getBorderStyle(style)); }
	@Override
	public void setBorderBottom(CellStyle cellStyle, short style) { cellStyle.setBorderBottom(getBorderStyle(style)); }
	@Override
	public short getBorderRight(CellStyle cellStyle) { return cellStyle.getBorderRight().getCode(); }
	@Override
	public short getBorderLeft(CellStyle cellStyle) { return cellStyle.getBorderLeft().getCode(); }
	@Override
	public short getBorderTop(CellStyle cellStyle) { return cellStyle.getBorderTop().getCode(); }
	@Override
	public short getBorderBottom(CellStyle cellStyle) { return cellStyle.getBorderBottom().getCode(); }
	@Override
	public short getAlignment(CellStyle cellStyle) { return cellStyle.getAlignment().getCode(); }
	@Override
	public short getVerticalAlignment(CellStyle cellStyle) { return cellStyle.getVerticalAlignment().getCode(); }
	@Override
	public short getFillPattern(CellStyle cellStyle) { return cellStyle.getFillPattern().getCode(); }
	@Override
	public int getCellType(Cell cell) { return cell.getCellType().getCode(); }
	@Override
	public Font findFont(Workbook wb, short boldWeight, short fontColor,
			short fontHeight, String fontName, boolean italic, boolean strikeout,
			short typeOffset, byte underline) {
		// A weight of exactly 700 searches for a bold font; any other weight searches for a
		// regular one.
		return wb.findFont(boldWeight == 700, fontColor, fontHeight, fontName, italic, strikeout, typeOffset, underline);
	}
	/**
	 * Four bytes are read as ARGB and three as RGB.
	 */
	@Override
	public XSSFColor getXSSFColor(byte[] color) {
		return new XSSFColor(color, null);
	}
	/**
	 * A negative row or column pair leaves that repeat unset.
	 */
	@Override
	public void setRepeatingRowsAndColumns(Workbook wb, int sheetIdx,
			int col1, int col2, int row1, int row2) {
		Sheet sheet = wb.getSheetAt(sheetIdx);
		// Each range uses -1 for the unused axis; for example, row1 0 and row2 1 with both columns
		// -1 repeat only the first two rows.
		if (row1 > -1 && row2 > -1) sheet.setRepeatingRows(new CellRangeAddress(row1, row2, -1, -1));
		if (col1 > -1 && col2 > -1) sheet.setRepeatingColumns(new CellRangeAddress(-1, -1, col1, col2));
	}
	
	public BorderStyle getBorderStyle(short style){
		// Codes 0 through 13 each select their own style; anything else, such as 14 or -1, falls
		// back to THIN.
		BorderStyle tmp = BorderStyle.THIN;
		
		if(style==0) tmp=BorderStyle.NONE ;
		else if(style==4) tmp=BorderStyle.DOTTED ;
		else if(style==7) tmp=BorderStyle.HAIR ;
		else if(style==11) tmp=BorderStyle.DASH_DOT_DOT ;
		else if(style==9) tmp=BorderStyle.DASH_DOT ;
		else if(style==3) tmp=BorderStyle.DASHED ;
		else if(style==1) tmp=BorderStyle.THIN ;
		else if(style==12) tmp=BorderStyle.MEDIUM_DASH_DOT_DOT ;
		else if(style==13) tmp=BorderStyle.SLANTED_DASH_DOT ;
		else if(style==10) tmp=BorderStyle.MEDIUM_DASH_DOT ;
		else if(style==8) tmp=BorderStyle.MEDIUM_DASHED ;
		else if(style==2) tmp=BorderStyle.MEDIUM ;
		else if(style==5) tmp=BorderStyle.THICK ;
		else if(style==6) tmp=BorderStyle.DOUBLE ;
		else tmp=BorderStyle.THIN ;
		
		return tmp;
	}
	public XSSFColor getXSSFColor(Color color){
		return new XSSFColor(color);
	}
	
	public boolean isCellValueType(CellValue cell, int type){
		// Same code mapping as isCellType, applied to the type of an evaluated CellValue.
		CellType tmp = CellType.BLANK;
		if(type==2) tmp = CellType.FORMULA;
		else if(type==0) tmp = CellType.NUMERIC;
		else if(type==1) tmp = CellType.STRING;
		else if(type==5) tmp = CellType.ERROR;
		else if(type==4) tmp = CellType.BOOLEAN;
		if(cell.getCellType() == tmp) return true;
		else return false;
	 }
	
}
