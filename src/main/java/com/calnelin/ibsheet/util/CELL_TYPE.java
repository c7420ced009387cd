package com.calnelin.ibsheet.util;

/**
 * 셀의 자료형. 시트 컬럼의 RecordType 에서 정해지며 엑셀 셀의 값과 서식을 결정한다.
 */
public enum CELL_TYPE {
	INT, FLOAT, DATE, TEXT, COMBO, CHECK, IMAGE, GENERAL
}
