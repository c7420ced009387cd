/*
 * Reads an Excel workbook with Apache POI and turns its sheets into nested string lists indexed by
 * sheet, row and column. The constructors open a file stream and choose an HSSF or XSSF workbook
 * by file type. When a password is given and the file opens as an OLE2 container, they decrypt it
 * instead. They then record the sheet names up to the sheet limit and create a formula evaluator.
 * getData builds the lists on its first call, caches them in dataList and returns the cache
 * afterwards. close releases the stream and workbook and drops the cache, so data must be read
 * before closing.
 */
package com.calnelin.ibsheetLoader.loadExcel;

import com.calnelin.ibsheet.IBSheetException;
import com.calnelin.ibsheet.excel.ExcelPOIHandler;
import com.calnelin.ibsheet.poi.IBCellStyleInterface;
import com.calnelin.ibsheet.util.CommonUtil;
import com.calnelin.ibsheet.util.Version;
import com.calnelin.ibsheetLoader.IBSheetLoaderInterface;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.crypt.Decryptor;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelPOILoader implements IBSheetLoaderInterface{

	/**
	 * When true, date cells become epoch milliseconds as text; otherwise they are formatted as
	 * yyyyMMddHHmmss.
	 */
	private boolean dateToTimeStamp = false;
	/**
	 * Opened in the constructor, consumed by the workbook constructor and closed in close().
	 */
	private FileInputStream fs;
	private Workbook wb;
	private List<String> sheetNames;
	/**
	 * Zero means no limit for rows and columns; for sheets, zero or less means all sheets.
	 */
	private int maxRows = 0, maxColumns = 0, maxWorkSheets = 0;
	private FormulaEvaluator evaluator;

	private List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
	private boolean logWrite;
	public void setLog(boolean logWrite){
		this.logWrite = logWrite;
	}

	/**
	 * Defaults: no row or column limit and at most 100 sheets.
	 */
	public ExcelPOILoader(File file, String fileType, boolean dateToTimeStamp, String workbookPassword) throws Exception{
		this(file, fileType, dateToTimeStamp, 0, 0, 100, workbookPassword);
	}

	public ExcelPOILoader(File file, String fileType, String workbookPassword) throws Exception{
		this(file, fileType, false, workbookPassword);
	}

	public ExcelPOILoader(File file, boolean dateToTimeStamp, String workbookPassword) throws Exception{
		// The type is chosen by whether the lowercased name contains ".xlsx", ".xltx" or ".xlsm".
		// Every other name is opened as "xls".
		this(file, file.getName().toLowerCase().matches(".*\\.(xlsx|xltx|xlsm).*") ? "xlsx" : "xls",  dateToTimeStamp, workbookPassword);
	}

	public ExcelPOILoader(File file, String workbookPassword) throws Exception{
		this(file, file.getName().toLowerCase().matches(".*\\.(xlsx|xltx|xlsm).*") ? "xlsx" : "xls",  false, workbookPassword);
	}

	public ExcelPOILoader(File file) throws Exception{
		this(file, file.getName().toLowerCase().matches(".*\\.(xlsx|xltx|xlsm).*") ? "xlsx" : "xls",  false, "");
	}

	/**
	 * workbookPassword must be non-null, since isEmpty is called on it. An empty password skips
	 * decryption.
	 */
	public ExcelPOILoader(File file, String fileType, boolean dateToTimeStamp, int maxRows, int maxColumns, int maxWorkSheets, String workbookPassword) throws Exception{
		this.fs = new FileInputStream(file);
		double poiVersion = 0;
		if(!workbookPassword.isEmpty()){
			try{
				poiVersion = Version.getPOIVersionD();
				// With POI below 3.16 for xls/xlt, or below 3.11 for other types, the password is
				// dropped and the file opens unencrypted. If the version lookup throws, the stack
				// trace is printed and the password is kept.
				if("xls".equals(fileType) || "xlt".equals(fileType)){
					if(poiVersion < 3.16) workbookPassword = "";
				}else{
					if(poiVersion < 3.11) workbookPassword = "";
				}
			}catch(Exception ex){ex.printStackTrace();}
		}



		// isEncrypted opens the file by path, so the stream fs is still unread when
		// createPasswordWorkbook receives it.
		if(workbookPassword.isEmpty() == false && isEncrypted(file)){
			createPasswordWorkbook(fs, fileType, workbookPassword);
		}else{
			// Only "xls" and "xlt" select HSSF; any other type string goes to XSSF.
			if("xls".equals(fileType) || "xlt".equals(fileType)){
				this.wb = new HSSFWorkbook(this.fs);
			}else{
				try{
					this.wb = new XSSFWorkbook(this.fs);
				}catch(IOException ex){
					throw ex;
				}catch(Exception ex){
					// Matches any class name containing POIXMLException after its first character,
					// which a package-qualified name satisfies. HSSF is then tried on the same
					// stream.
					String className = ex.getClass().getName();
					if(className.lastIndexOf("POIXMLException") > 0){
						this.wb = new HSSFWorkbook(this.fs);
					}else{
						throw ex;
					}
				}
			}
		}



		this.maxRows = maxRows;
		this.maxColumns = maxColumns;
		this.maxWorkSheets = maxWorkSheets;
		// Example: 5 sheets with maxWorkSheets 100 gives 5; with maxWorkSheets 3 it gives 3.
		int sheetCnt = this.maxWorkSheets > 0 ? (this.wb.getNumberOfSheets() > this.maxWorkSheets ? this.maxWorkSheets : this.wb.getNumberOfSheets()) : this.wb.getNumberOfSheets();

		// Names are fixed here, using the same limit as getData, so a list index matches a getData
		// sheet index.
		this.sheetNames = new ArrayList<String>();
		for(int snum = 0; snum< sheetCnt; snum++){
			this.sheetNames.add(this.wb.getSheetAt(snum).getSheetName());
		}
		this.dateToTimeStamp = dateToTimeStamp;
		// Created after wb is assigned; getFormulaCellType depends on it.
		evaluator = this.wb.getCreationHelper().createFormulaEvaluator();
	}

	/**
	 * 워크북을 닫고 읽어둔 데이터를 비운다.
	 */
	public void close(){
		// Each step swallows its own exception so the later steps still run. The workbook is
		// closed only when it implements Closeable.
		try{
			this.fs.close();
		}catch(Exception ex){}
		if(this.wb != null){
			try{
				if(this.wb instanceof Closeable) ((Closeable)this.wb).close();
			}catch(Exception ex){}
			this.wb = null;
		}
		// After this, getData would rebuild from a null workbook and return an empty list.
		if(this.dataList != null){
			this.dataList.clear();
			this.dataList = null;
		}
	}

	public int getSheetNum(){
		// A maxWorkSheets of zero or less means all sheets.
		if(this.wb != null) return this.maxWorkSheets > 0 ? Math.min(this.wb.getNumberOfSheets(),this.maxWorkSheets) : this.wb.getNumberOfSheets();
		return 0;
	}

	public List<String> getSheetNames(){
		// Returns the field's own list instance, not a copy made here.
		return this.sheetNames;
	}

	/**
	 * 읽은 내용을 시트, 행, 셀 순으로 순회한다. 출력은 하지 않는다.
	 * @throws Exception
	 */
	public void print() throws Exception{
		// Calling this builds the cache with mergeProcess false if nothing has been read yet.
		List<List<List<String>>> datalist = this.getData();
		for(int snum=0; snum<datalist.size(); snum++){
			List<List<String>> s = datalist.get(snum);
			for(int i=0; i<s.size(); i++){
				List<String> r = s.get(i);
				for(int j=0; j<r.size(); j++){
				}
			}
		}
	}



	/**
	 * 병합 영역 안에서의 위치를 돌려준다.
	 * 0: 병합 시작 셀, 1: 행 방향 병합 셀, 2: 열 방향 병합 셀, -1: 병합되지 않음.
	 * @param sheet
	 * @param mergeList
	 * @param r
	 * @param c
	 * @return
	 */
	private int isMerged(Sheet sheet, List<CellRangeAddress> mergeList, int r, int c){
		// Regions are checked in order and the first match decides. Result 1 tests only the row
		// range and 2 only the column range. Example: region rows 2-4, cols 1-3 gives 0 at (2,1)
		// and 1 at (3,7).
		if(mergeList != null){
			for(CellRangeAddress ra: mergeList){
				int r1 = ra.getFirstRow();
				int r2 = ra.getLastRow();
				int c1 = ra.getFirstColumn();
				int c2 = ra.getLastColumn();
				if(r == r1 && c == c1) return 0;
				if(r > r1 && r <= r2 ) return 1;
		        if(c > c1 && c <= c2 ) return 2;
			}
		}
		return -1;
	}

	// 주어진 위치가 속한 병합 영역의 첫번째 셀을 돌려준다.
	private Cell getMergedFirstCell(Sheet sheet, List<CellRangeAddress> mergeList, int r, int c){
		if(mergeList != null){
			for(CellRangeAddress ra: mergeList){
				int r1 = ra.getFirstRow();
				int r2 = ra.getLastRow();
				int c1 = ra.getFirstColumn();
				int c2 = ra.getLastColumn();
		        // Bounds are inclusive. Returns null when no region contains (r,c) or mergeList is
		        // null.
		        if(r >= r1 && c >= c1 && r <= r2 && c <= c2){
		        	return sheet.getRow(r1).getCell(c1);
		        }
			}
		}
		return null;
	}
	/**
	 * Null until the first getData call; reset to null by close().
	 */
	private List<List<List<String>>> dataList = null;

	public List<List<List<String>>> getData() throws Exception{
		return getData(false);
	}


	/**
	 * 각각의 시트는 List<List<String>> 데이타를 가지고 있다.
	 * getData()[시트번호][Row번호][Column번호] 가 되며 시트번호 0부터 시작한다.
	 * @return List<List<List<String>>>
	 * @throws Exception
	 */
	public List<List<List<String>>> getData(boolean mergeProcess) throws Exception{
		return getData(mergeProcess, null);
	}


	public List<List<List<String>>> getData(boolean mergeProcess, List<String[]> recordFormat) throws Exception{
		// Once built, the cached lists are returned whatever mergeProcess is passed later. The
		// first call decides whether merged cells were filled.
		if(this.dataList != null){
			return this.dataList;
		}
		this.dataList = new ArrayList<List<List<String>>>();
		if(this.wb != null){
			Sheet sheet = null;
			Row row = null;
			Cell cell = null;
			int sheetCnt = this.maxWorkSheets > 0 ? (this.wb.getNumberOfSheets() > this.maxWorkSheets ? this.maxWorkSheets : this.wb.getNumberOfSheets()) : this.wb.getNumberOfSheets();
			for(int snum=0; snum<sheetCnt; snum++){
				sheet = this.wb.getSheetAt(snum);
				if(sheet != null){
					List<List<String>> rows = new ArrayList<List<String>>();
					// 첫 행 이전은 빈 행으로 채운다.
					if(sheet.getFirstRowNum() > 0){
						for(int i=0; i <sheet.getFirstRowNum(); i++){
							rows.add(new ArrayList<String>());
						}
					}

					// rowCnt is an end index, not a count. Example: lastRowNum 9 with maxRows 5
					// gives 5, with 20 gives 10, and with 0 gives 10. If the first row is 3 and
					// maxRows is 5, only rows 3 and 4 are read.
					int rowCnt = this.maxRows != 0 ? (this.maxRows > sheet.getLastRowNum() + 1 ? sheet.getLastRowNum() + 1: this.maxRows ): sheet.getLastRowNum() + 1;

					int r1,r2,c1,c2;
					int colCnt = 0;
					for(int i=sheet.getFirstRowNum(); i<rowCnt; i++){
						row = sheet.getRow(i);
						List<String> cells = new ArrayList<String>();
						// A missing row still adds an empty list, keeping later row indices
						// aligned.
						if(row != null){
							// getLastCellNum is one past the last cell, and the loop is inclusive.
							// Example: cells 0-5 give lastCellNum 6, so j runs 0..6 and index 6
							// yields "". With maxColumns 4, j runs 0..3.
							colCnt = this.maxColumns != 0 ? Math.min(this.maxColumns -1, (int) row.getLastCellNum()) : (int) row.getLastCellNum();
							for(int j=0; j<(colCnt +1); j++){
								cell = row.getCell(j);
								if(cell != null){
									short numFmt = cell.getCellStyle().getDataFormat();
									// This local fs is a format string that shadows the stream
									// field.
									String fs = cell.getCellStyle().getDataFormatString();
									try{
										// && binds tighter, so a cell takes the date path in any
										// of three cases. It may be numeric and date-formatted, or
										// have a format containing "yy" or m"월", or have format
										// index 55, 56 or 58. A text cell with such a format
										// reaches getDateCellValue, and the catch below then takes
										// its string.
										if((ExcelPOIHandler.getIBCellStyle().isCellType(cell, IBCellType.CELL_TYPE_NUMERIC)) && DateUtil.isCellDateFormatted(cell) || (fs != null && !"".equals(fs) && (fs.indexOf("yy") > -1||fs.indexOf("m\"월\"") > -1)) || (numFmt == 55 || numFmt == 56 || numFmt == 58) ){
											try{
												if(this.dateToTimeStamp == true){
													cells.add(String.valueOf(cell.getDateCellValue().getTime()));
												}else{
													fs = "yyyyMMddHHmmss";
													SimpleDateFormat sf = new SimpleDateFormat(fs);
													cells.add(sf.format(cell.getDateCellValue()));
												}
											}catch(Exception ex){
												if(ExcelPOIHandler.getIBCellStyle().isCellType(cell, IBCellType.CELL_TYPE_NUMERIC)){
													cells.add(String.valueOf(cell.getNumericCellValue()));
												}else{
													cells.add(cell.getStringCellValue());
												}
											}
										}else{
											if(ExcelPOIHandler.getIBCellStyle().isCellType(cell, IBCellType.CELL_TYPE_NUMERIC)){
												// String.valueOf(double) turns large values into
												// scientific notation. For example, 12345678901.0
												// becomes "1.2345678901E10". In that case the cell
												// is set to string type and its string text is used.
												String t = String.valueOf(cell.getNumericCellValue());
												if(t.indexOf("E") > -1 || t.indexOf("[+]") > -1){
													ExcelPOIHandler.getIBCellStyle().setCellType(cell, IBCellType.CELL_TYPE_STRING);
													t =  cell.getStringCellValue();
												}
												// A format containing "." keeps a trailing ".0";
												// otherwise, for example, "3.0" becomes "3".
												if(fs != null && fs.indexOf(".") > -1){
													t = CommonUtil.fixExcelValue(t);
													cells.add(t);
												}else{
													t = CommonUtil.fixExcelValue(t);
													if(t.endsWith(".0")) t = t.replace(".0", "");
													cells.add(t);
												}
											}else if(ExcelPOIHandler.getIBCellStyle().isCellType(cell, IBCellType.CELL_TYPE_FORMULA)){
												try{
													// Boolean and string results go through
													// getFormulaCellValue. A numeric result uses the
													// same steps as a plain numeric cell.
													int formulaCellType = this.getFormulaCellType(cell);
													if(formulaCellType != IBCellType.CELL_TYPE_NUMERIC){
														cells.add(this.getFormulaCellValue(cell, formulaCellType));
													}else{
														String t = String.valueOf(cell.getNumericCellValue());
														if(t.indexOf("E") > -1 || t.indexOf("[+]") > -1){
															ExcelPOIHandler.getIBCellStyle().setCellType(cell, IBCellType.CELL_TYPE_STRING);
															t =  cell.getStringCellValue();
														}
														if(fs != null && fs.indexOf(".") > -1){
															t = CommonUtil.fixExcelValue(t);
															cells.add(t);
														}else{
															t = CommonUtil.fixExcelValue(t);
															if(t.endsWith(".0")) t = t.replace(".0", "");
															cells.add(t);
														}
													}
												}catch(Exception ex){
													// If evaluation or reading fails, the cell's string
													// value is used.
													cells.add(cell.getStringCellValue());
												}
											}else if(ExcelPOIHandler.getIBCellStyle().isCellType(cell, IBCellType.CELL_TYPE_STRING)){
												cells.add(cell.getStringCellValue());
											}else if(ExcelPOIHandler.getIBCellStyle().isCellType(cell, IBCellType.CELL_TYPE_BLANK)){
												cells.add("");
											}else{
												try{
													cells.add(cell.getStringCellValue());
												}catch(Exception ex){
													cells.add("");
												}
											}
										}
									}catch(Exception ex){
										// Any failure in the type checks falls back to the string
										// value, then to "".
										try{
											cells.add(cell.getStringCellValue());
										}catch(Exception ex2){cells.add("");}
									}
								}else{
									cells.add("");
								}
							}
							if(cells.size() > 0){
								// Only one trailing "" is removed. Example: ["a","",""] becomes
								// ["a",""].
								if("".equals(cells.get(cells.size() -1))){
									cells.remove(cells.size() -1);
								}
							}
						}
						rows.add(cells);
					}
					// 병합 영역의 빈 셀을 첫번째 셀의 값으로 채운다.
					if(mergeProcess){
						CellRangeAddress ra = null;
						String val = null;
						for(int m=0; m<sheet.getNumMergedRegions(); m++){
							ra = sheet.getMergedRegion(m);
							r1 = ra.getFirstRow();
					        r2 = ra.getLastRow();
					        c1 = ra.getFirstColumn();
					        c2 = ra.getLastColumn();
					        val = null;
					        // val stays null when the top-left cell was not read, for example a
					        // row past maxRows, and then the region is skipped.
					        if(rows.size() > r1 && rows.get(r1).size() > c1) val = rows.get(r1).get(c1);
					        if(val == null){

					        }else{
					        	for(int r = r1; r<=r2; r++){
							        for(int c = c1; c<=c2; c++){
							        	if(rows.size() > r  && rows.get(r).size() > c){
							        		if(rows.get(r).get(c) == null || "".equals(rows.get(r).get(c))){
							        			rows.get(r).set(c, val);
							        		}
							        	}
							        }
						        }
					        }
				        }
					}
					this.dataList.add(rows);
				}
			}
		}
		return this.dataList;
	}

	/**
	 * 암호가 설정된 워크북을 연다. 암호는 Base64로 인코딩되어 전달된다.
	 * @param fs
	 * @param fileType
	 * @param workbookPassword
	 * @throws Exception
	 */
	private void createPasswordWorkbook(FileInputStream fs, String fileType, String workbookPassword) throws Exception{
		try{
			// The decoded bytes become a String with the platform default charset.
			byte[] bPlainTxt = Base64.decodeBase64(workbookPassword);
			workbookPassword = new String(bPlainTxt, 0, bPlainTxt.length);
			POIFSFileSystem npoiFs = new POIFSFileSystem(fs);
			if("xls".equals(fileType) || "xlt".equals(fileType)){
				createPasswordHssfWorkbook(npoiFs, workbookPassword);
			}else{
				EncryptionInfo info = null;
				try{
					info = new EncryptionInfo(npoiFs);
				}catch(Exception ex){System.out.println(ex.getMessage()); throw ex;}
				Decryptor d = Decryptor.getInstance(info);

				// A wrong password and every other failure in this method surface as
				// IBSheetException "Incorrect password error.".
				if (!d.verifyPassword(workbookPassword)) {
					throw new IBSheetException(-1, "Incorrect password error.", null);
		        }
				try{
					this.wb = new XSSFWorkbook(d.getDataStream(npoiFs));
				}catch(Exception ex){
					String className = ex.getClass().getName();
					if(className.lastIndexOf("POIXMLException") > 0){
						this.wb = new HSSFWorkbook(fs);
					}else{
						throw ex;
					}
				}
			}
		}catch(Exception e){
			throw new IBSheetException(-1, "Incorrect password error.", e);
		}
	}


	private void createPasswordHssfWorkbook(POIFSFileSystem npoiFs, String workbookPassword) throws Exception{
		// The password is set through a static POI method, so finally clears it and later HSSF
		// opens do not pick it up.
		Biff8EncryptionKey.setCurrentUserPassword(workbookPassword);

		try{
			this.wb = new HSSFWorkbook(npoiFs);
		}catch(Exception e){
			throw e;
		}finally{
			Biff8EncryptionKey.setCurrentUserPassword(null);
		}
	}
	
	/**
	 * Any file POIFS can open as OLE2 counts, which covers plain xls as well as encrypted OOXML.
	 * An OfficeXmlFileException means an unencrypted OOXML package. Any other IOException is
	 * treated as encrypted.
	 */
	private boolean isEncrypted(File file) {
		try {
			new POIFSFileSystem(file).close();
			return true; // OLE2 컨테이너
		} catch (OfficeXmlFileException e) {
			return false;  // 일반 OOXML 파일
		} catch (IOException e){
			return true;
		}
	}


	private boolean serverFormatAdjustment = false;

	public void setServerFormatAdjustment(boolean serverFormatAdjustment){
		this.serverFormatAdjustment = serverFormatAdjustment;
	}


	private int getFormulaCellType(Cell cell){
		// Types are decided from the evaluated result rather than the cell's stored type.
		CellValue calcCell = this.evaluator.evaluate(cell);
		IBCellStyleInterface ibCellStyle = ExcelPOIHandler.getIBCellStyle();
		if(ibCellStyle.isCellValueType(calcCell, IBCellType.CELL_TYPE_NUMERIC)){
			return IBCellType.CELL_TYPE_NUMERIC;
		}
		if(ibCellStyle.isCellValueType(calcCell, IBCellType.CELL_TYPE_BOOLEAN)){
			return IBCellType.CELL_TYPE_BOOLEAN;
		}
		if(ibCellStyle.isCellValueType(calcCell, IBCellType.CELL_TYPE_STRING)){
			return IBCellType.CELL_TYPE_STRING;
		}
		// Other result kinds return 1, which equals CELL_TYPE_STRING, so they take the string
		// path.
		return 1;
	}

	/**
	 * Values are read from the cell's own getters, not from the evaluator's CellValue. Any type
	 * other than boolean or string gives "".
	 */
	private String getFormulaCellValue(Cell cell, int cellType){
		String value = "";
		switch (cellType) {
			case IBCellType.CELL_TYPE_BOOLEAN:
				value = String.valueOf(cell.getBooleanCellValue());
				break;
			case IBCellType.CELL_TYPE_STRING:
				value = cell.getStringCellValue();
				break;
			default:
				value = "";
		}
		return value;
	}

	/**
	 * Integer codes passed to the style helper's isCellType, isCellValueType and setCellType.
	 */
	public static interface IBCellType {
		/** Numeric cell type (whole numbers, fractional numbers, dates) */
		public static final int CELL_TYPE_NUMERIC = 0;
		/** String (text) cell type */
		public static final int CELL_TYPE_STRING = 1;
		/** Formula cell type */
		public static final int CELL_TYPE_FORMULA = 2;
		/** Blank cell type */
		public static final int CELL_TYPE_BLANK = 3;
		/** Boolean cell type */
		public static final int CELL_TYPE_BOOLEAN = 4;
		/** Error cell type */
		public static final int CELL_TYPE_ERROR = 5;
	}

}
