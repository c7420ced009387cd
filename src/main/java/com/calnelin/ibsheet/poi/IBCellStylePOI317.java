/*
 * Reuses the POI 4 adapter but checks a cell's type by calling getCellType reflectively and
 * comparing its Integer result with the code; a failed call prints and returns false.
 */
package com.calnelin.ibsheet.poi;

import java.lang.reflect.Method;

import org.apache.poi.ss.usermodel.Cell;

public class IBCellStylePOI317 extends IBCellStylePOI4 {
	static Method getCellType = null;
	
	public IBCellStylePOI317() {
		try {						
			if(getCellType == null){
				getCellType =  Cell.class.getMethod("getCellType");
			}			
		} catch(Exception e){
			e.printStackTrace();
		}		
	}	
	
	@Override
	public boolean isCellType(Cell cell, int type){
		try {
			if((Integer)getCellType.invoke(cell) == type) return true;
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	 }
}
