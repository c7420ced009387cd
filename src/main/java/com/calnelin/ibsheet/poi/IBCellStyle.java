/*
 * Calls the POI style, cell and font methods that take or return short and int codes through
 * reflection, so this class can run against a POI whose signatures differ from those it was
 * compiled with. The constructor looks up each Method once into static fields shared by every
 * instance, and each wrapper invokes the cached Method. Any failure, including a call through a
 * field the lookup left null, is printed and turned into a fallback result: -1, 0, false or null
 * depending on the method.
 */
package com.calnelin.ibsheet.poi;

import java.awt.Color;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * poi 버전 관련 호환성을 위해 이 클래스를 사용함.
 *
 */
public class IBCellStyle implements IBCellStyleInterface {
	static Method setFillPattern = null;
	static Method setBorderRight;
	static Method setBorderLeft;
	static Method setBorderTop;
	static Method setBorderBottom;
	static Method setAlignment;
	static Method setVerticalAlignment;
	static Method setCellType;
	static Method setBoldweight;
	static Method getBoldweight;
	static Method getColorIndex;
	static Method getCellType;
	static Method getBorderRight;
	static Method getBorderLeft;
	static Method getBorderTop;
	static Method getBorderBottom;
	static Method getAlignment;
	static Method getVerticalAlignment;
	static Method getFillPattern;
	static Method findFont;
	static Method setRepeatingRowsAndColumns;
	static Method getCellValueType;
	
	/**
	 * The lookups run in order. If one fails, it and every later field stay null. setFillPattern
	 * is already set by then, so the lookups are not tried again. They run once, under the class lock.
	 */
	public IBCellStyle() {
		// A failed lookup is printed and the constructor still returns, so the object exists but
		// calls through the null fields fall back.
		try {						
			synchronized (IBCellStyle.class) {
			if(setFillPattern == null){
				setFillPattern =  CellStyle.class.getMethod("setFillPattern", short.class);
				
				setBorderRight  =  CellStyle.class.getMethod("setBorderRight", short.class);
				setBorderLeft   =  CellStyle.class.getMethod("setBorderLeft", short.class);
				setBorderTop    =  CellStyle.class.getMethod("setBorderTop", short.class);
				setBorderBottom =  CellStyle.class.getMethod("setBorderBottom", short.class);				
				setAlignment =  CellStyle.class.getMethod("setAlignment", short.class);
				setVerticalAlignment =  CellStyle.class.getMethod("setVerticalAlignment", short.class);				
				setCellType =  Cell.class.getMethod("setCellType", int.class);
				getCellType =  Cell.class.getMethod("getCellType");
				
				setBoldweight =  Font.class.getMethod("setBoldweight", short.class);
				getBoldweight =  Font.class.getMethod("getBoldweight");	
				
				getBorderRight =  CellStyle.class.getMethod("getBorderRight");
				getBorderLeft  =  CellStyle.class.getMethod("getBorderLeft");
				getBorderTop   =  CellStyle.class.getMethod("getBorderTop");
				getBorderBottom=  CellStyle.class.getMethod("getBorderBottom");
				getAlignment   =  CellStyle.class.getMethod("getAlignment");
				getVerticalAlignment =  CellStyle.class.getMethod("getVerticalAlignment");
				getFillPattern =  CellStyle.class.getMethod("getFillPattern");
				// The lookup needs the exact parameter list, with the bold weight as a short
				// rather than a boolean.
				findFont = 		Workbook.class.getMethod("findFont", short.class, short.class, short.class, String.class, boolean.class, boolean.class, short.class, byte.class);		
				setRepeatingRowsAndColumns = Workbook.class.getMethod("setRepeatingRowsAndColumns", int.class, int.class, int.class, int.class, int.class);
				// This getCellType belongs to CellValue, the evaluator's result, not to Cell.
				getCellValueType = CellValue.class.getMethod("getCellType");
			}
			}
			
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * setFillPattern을 invoke로 처리		 
	 * @param cellStyle
	 * @param style
	 */
	public void setFillPattern(CellStyle cellStyle, short style){
		try{
			setFillPattern.invoke(cellStyle, style);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * All four sides share one try, so if one side fails, the sides after it stay unchanged.
	 */
	public void setBorder(CellStyle cellStyle, short style){
		try{
			setBorderRight.invoke(cellStyle, style);
			setBorderLeft.invoke(cellStyle,style);
			setBorderTop.invoke(cellStyle, style);
			setBorderBottom.invoke(cellStyle, style);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setAlignment(CellStyle cellStyle, short style){ 
		try{
			setAlignment.invoke(cellStyle, style);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setVerticalAlignment(CellStyle cellStyle, short style){
		try{
			setVerticalAlignment.invoke(cellStyle, style);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void setCellType(Cell cell, int style){
		try{
			setCellType.invoke(cell, style);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * The weight code is passed to the reflected setter unchanged.
	 */
	public void setBoldweight(Font font, short style){
		try{
			setBoldweight.invoke(font, style);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public short getBoldweight(Font font){
		try{
			// The result is unboxed from Short; a failed call yields -1.
			return (Short) getBoldweight.invoke(font);			
		}catch(Exception e){
			e.printStackTrace();			
		}
		return -1;
		
	}	
	//setCellStyle COLOR를 리턴함		 		
	public short getColorIndex(short style){
		// Answered without reflection; any code other than 101 or 102 gives -1.
		if(style==102) return 8; 
		else if(style==101) return 9;
		else return -1;
	}
	
	public boolean isCellType(Cell cell, int type){
		try {
			// The Integer result is unboxed and compared by value; a failed call reports false,
			// the same as a mismatch.
			if((Integer)getCellType.invoke(cell) == type) return true;
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * The border getters return -1 on failure, while the alignment getters below return 0.
	 */
	public short getBorderRight(CellStyle cellStyle){
		try {
			return (Short)getBorderRight.invoke(cellStyle);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		
	}
	public short getBorderLeft(CellStyle cellStyle){
		try {
			return (Short)getBorderLeft.invoke(cellStyle);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	public short getBorderTop(CellStyle cellStyle){
		try {
			return (Short)getBorderTop.invoke(cellStyle);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	public short getBorderBottom(CellStyle cellStyle){
		try {
			return (Short)getBorderBottom.invoke(cellStyle);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	public short getAlignment(CellStyle cellStyle){
		try {
			return (Short)getAlignment.invoke(cellStyle);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}		
	}
	public short getVerticalAlignment(CellStyle cellStyle){
		try {
			return (Short)getVerticalAlignment.invoke(cellStyle);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}	
	}
	public short getFillPattern(CellStyle cellStyle){
		try {
			return (Short)getFillPattern.invoke(cellStyle);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}		
	}

	/**
	 * Sets one side only, unlike setBorder, which sets all four.
	 */
	public void setBorderRight(CellStyle cellStyle, short style){
		try{
			setBorderRight.invoke(cellStyle,style);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setBorderLeft(CellStyle cellStyle, short style){
		try{
			setBorderLeft.invoke(cellStyle,style);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void setBorderTop(CellStyle cellStyle, short style){
		try{
			setBorderTop.invoke(cellStyle,style);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void setBorderBottom(CellStyle cellStyle, short style){
		try{
			setBorderBottom.invoke(cellStyle,style);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Unlike isCellType, this returns the raw code, or -1 when the call fails.
	 */
	public int getCellType(Cell cell){
		try{
			return (Integer)getCellType.invoke(cell);
		}catch(Exception e){
			e.printStackTrace();
			return -1;
		}	
	}
	
	/**
	 * The weight is passed as a short; a failed lookup or call returns null, which callers must
	 * handle.
	 */
	public Font findFont(Workbook wb, short boldWeight, short fontColor, short fontHeight, String fontName
						, boolean italic, boolean strikeout, short typeOffset, byte underline){
		try{
			return (Font)findFont.invoke(wb, boldWeight, fontColor, fontHeight, fontName
					, italic, strikeout, typeOffset, underline);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}			
	}

	public XSSFColor getXSSFColor(byte[] color){
		try{
			// The constructor is looked up on every call rather than cached, and a failure returns
			// null.
			Class<?> xssfColorClass = XSSFColor.class;
			Constructor<?> constructor = xssfColorClass.getConstructor(byte[].class);
			XSSFColor colorInstance = (XSSFColor) constructor.newInstance((Object)color);
			return colorInstance;
		}catch(Exception e){
			e.printStackTrace();
			return null; 
	  	}
	}
	
	/**
	 * Arguments are passed in this order: sheet index, first and last column, then first and last
	 * row.
	 */
	public void setRepeatingRowsAndColumns(Workbook wb, int sheetIdx, int col1, int col2, int row1, int row2){
		try{
	   	   setRepeatingRowsAndColumns.invoke(wb, sheetIdx, col1, col2, row1, row2);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public XSSFColor getXSSFColor(Color color) {
		return new XSSFColor(color);
	}
	
	@Override
	public boolean isCellValueType(CellValue cell, int type){
		try {
			if((Integer)getCellValueType.invoke(cell) == type) return true;
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	 }
	
}
