package com.calnelin.ibsheet.excel;

import java.io.File;

import org.apache.poi.util.DefaultTempFileCreationStrategy;

/**
 * POI 임시 파일(SXSSF 의 시트 데이터 등)을 정해진 폴더에 만든다. CommonUtil.setPoiTempFileFolder 가 등록한다.
 */
public class POITempFileCreationStrategy extends DefaultTempFileCreationStrategy {

	public POITempFileCreationStrategy(File dir) {
		super(dir);
	}
}
