package com.calnelin.ibsheet.poi;

import java.awt.Color;

import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * POI 5 이후용. POI 5 에는 XSSFColor(java.awt.Color) 생성자가 없어 RGB 바이트로 색을 만든다.
 * 그 밖의 동작은 IBCellStylePOI4 와 같다.
 */
public class IBCellStylePOI5 extends IBCellStylePOI4 {

	@Override
	public XSSFColor getXSSFColor(Color color) {
		return getXSSFColor(new byte[] { (byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue() });
	}
}
