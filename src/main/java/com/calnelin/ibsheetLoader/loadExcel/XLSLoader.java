/*
 * Reads every sheet of a legacy Excel workbook through jxl into nested lists of sheets, rows and
 * cell strings, rewriting date cells into uniform text along the way. The constructor opens the
 * workbook and records the sheet names. getData builds the whole result once and keeps it in
 * dataList, which close discards. Row and column limits are checked for each sheet before it is
 * read, and date output depends on the cell's format string, dateToTimeStamp and, when
 * serverFormatAdjustment is set, a column pattern from recordFormat. Optional merge processing
 * fills the empty cells of each merged range from its top-left cell.
 */
package com.calnelin.ibsheetLoader.loadExcel;

import com.calnelin.ibsheet.util.CommonUtil;
import com.calnelin.ibsheetLoader.IBSheetLoaderInterface;
import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.Range;
import jxl.Sheet;
import jxl.Workbook;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class XLSLoader implements IBSheetLoaderInterface{

	private Workbook wb;
	
	private List<String> sheetNames;
	public XLSLoader(File file, boolean dateToTimeStamp, int maxRows, int maxColumns) throws Exception{		
		wb = Workbook.getWorkbook(file);
		sheetNames = new ArrayList<String>();
		// Names are captured once here, so getSheetNames still returns them after close, while
		// getSheetNum then returns 0.
		for(int snum=0;snum<wb.getNumberOfSheets();snum++) sheetNames.add(wb.getSheet(snum).getName());
		
		this.dateToTimeStamp = dateToTimeStamp;
		this.maxRows = maxRows;
		this.maxColumns = maxColumns;

	}

	public XLSLoader(File file) throws Exception{		
		// 65536 rows and 256 columns are the grid limits of the .xls format, so by default a sheet
		// that jxl can open never exceeds them.
		this(file, false, 65536, 256);
	}
	public XLSLoader(File file, int maxRows, int maxColumns) throws Exception{		
		this(file, false, maxRows, maxColumns);
	}


	private boolean dateToTimeStamp = false;

	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();


	private int maxRows = 65536;
	
	private int maxColumns = 256;

	private boolean logWrite;
	@Override
	public void setLog(boolean logWrite) {
		this.logWrite = logWrite;
	}

	/**
	 * Clearing dataList as well as the workbook means a later getData starts fresh, and with wb
	 * null it returns an empty list.
	 */
	public void close(){
		if(wb!=null){ 
			wb.close();
			wb = null;
		}
		if(dataList!=null){ 
			dataList.clear();
			dataList=null;
		}		
	}

	public int getSheetNum() {
		if (wb!=null) return wb.getNumberOfSheets();
		else return 0;
	}
	public List<String> getSheetNames() {
		return sheetNames;
	}
	

	/**
	 * Goes through getData, so it prints whatever result is cached, merged or not, and builds one
	 * without merging if none is cached yet.
	 */
	public void print() throws Exception{

		List<List<List<String>>> datalist = this.getData();

		for(int snum=0;snum<datalist.size();snum++){
			List<List<String>> s = datalist.get(snum);
			for(int i=0;i<s.size();i++){
				List<String> r = s.get(i);
				for(int j=0;j<r.size();j++){
					System.out.println("SHEET "+snum+" row "+i+" cell "+j+" = "+r.get(j));
				}
			}
		}

	}


	/**
	 * Null means not built yet; getData fills it and close clears it.
	 */
	private List<List<List<String>>> dataList = null;



	public List<List<List<String>>> getData() throws Exception{
		return this.getData(false);
	}
	public List<List<List<String>>> getData(boolean mergeProcess) throws Exception{
		return this.getData(mergeProcess,null);
	}

	public List<List<List<String>>> getData(boolean mergeProcess,List<String[]> recordFormat) throws Exception{
		// Once built, the cached result is returned whatever mergeProcess and recordFormat a later
		// call passes.
		if(dataList!=null) return dataList;
		dataList = new ArrayList<List<List<String>>>();
		if(wb!=null){
			Sheet sheet;
			boolean isDate = false;
			for(int snum=0;snum<wb.getNumberOfSheets();snum++){
				sheet =wb.getSheet(snum);
				// A limit of zero or less turns the check off. dataList is reset before throwing
				// so a retry does not return a half-built result.
				if( maxRows >0 && sheet.getRows()>maxRows ) { dataList = null; throw new Exception("-1^OverMaxRow"); }
				if( maxColumns >0 && sheet.getColumns()>maxColumns ) { dataList = null; throw new Exception("-3^maxColumns["+maxColumns+"] Over"); }
				if(sheet!=null){
					List<List<String>> rows = new ArrayList<List<String>>(); 
					for(int i=0;i< sheet.getRows();i++ ){
						List<String> cells = new ArrayList<String>(); 
						if(sheet.getRow(i)!=null){
							for(int j=0; j < sheet.getColumns() ; j++){
								Cell cell= sheet.getCell(j,i);
								if( cell!=null ){
									isDate = false;
									String cellText = cell.getContents();

									String fs;
									try{


										// Any failure to read the format leaves fs null, which
										// sends NUMBER cells to the serial-date branch further
										// down.
										fs = cell.getCellFormat().getFormat().getFormatString();
										String fs2 = "";
										String _fs= "";
										if(fs!=null && fs.equalsIgnoreCase("M/d/yy")) {
											_fs = "MM/dd/yyyy";
											fs2 = "yyyy-MM-dd";
										}else if(fs!=null && fs.equalsIgnoreCase("M/d/yy H:mm")) {
											_fs = "MM/dd/yyyy HH:mm";
											fs2 = "yyyy-MM-dd HH:mm";
										}

										// If the US text fails to parse, cellText and fs keep
										// their original values.
										if(!"".equals(fs2)){

											try{
												// 이 항목 별도로 처리하기.
												SimpleDateFormat sf = new SimpleDateFormat(_fs);
												Date d = sf.parse(cellText);
												sf = new SimpleDateFormat(fs2);


												cellText = sf.format(d);
												fs= fs2;
											}catch(Exception e){}
										}
									}catch(Exception ex){							
										fs = null;
									}

									// A format counts as a date only if it contains yy, mm, dd, hh
									// or ss in any case; otherwise fs is left as it is.
									if(fs==null||(fs.toLowerCase().indexOf("yy")<0 && fs.toLowerCase().indexOf("mm")<0 && fs.toLowerCase().indexOf("dd")<0	&& fs.toLowerCase().indexOf("hh")<0&& fs.toLowerCase().indexOf("ss")<0))
									{

									}else {
										// Backslash escapes after date letters are dropped, and a
										// lone m\ or mm\ becomes M or MM here.
										fs = fs.replace("yy\\", "yy").replace("mm\\", "MM").replace("dd\\", "dd").replace("y\\", "y").replace("m\\", "M").replace("d\\", "d");
										// 특정 데이터 포맷의 경우 별도 처리가 필요하다.
										if(fs.indexOf("\"")>-1) {
											isDate = true;
											fs = fs.replace("\"", "").replace("\\", "");
											cellText = cellText.replace("\"", "").replace("\\", "");
										}		

										if(fs.indexOf("yyyymmdd")>-1) {
											fs = fs.replace("yyyymmdd", "yyyy-mm-dd");
										}
										// m or mm next to a year or day is the month; after h or before s it stays minutes.
										fs = fs.replaceAll("(?<=[yd][^a-zA-Z]{0,2})(?<![mM])mm(?![mM])|(?<![mM])mm(?![mM])(?=[^a-zA-Z]{0,2}[yd])", "MM")
												.replaceAll("(?<=[yd][^a-zA-Z]{0,2})(?<![mM])m(?![mM])|(?<![mM])m(?![mM])(?=[^a-zA-Z]{0,2}[yd])", "M");
									}


									if(cell.getType()== CellType.DATE || isDate){
										try{
											Date d;
											if(cell.getType()== CellType.DATE) {
												// jxl 은 셀의 날짜를 GMT 로 준다. 엑셀 일련값으로 되돌려 POI 처럼 읽는다.
												// jxl 이 1900-01-01 ~ 1900-02-28 의 값에 더한 하루는 뺀다.
												double serial = ((DateCell) cell).getDate().getTime() / 86400000d + 25569;
												d = CommonUtil.getJavaDate(serial >= 2 && serial < 61 ? serial - 1 : serial);
											} else {
											// A lone h becomes HH, so "h:mm" is parsed as "HH:mm".
											if(fs.indexOf("hh")<0 &&fs.indexOf("h")>-1) {
												fs = fs.replace("h", "HH");
											}
											SimpleDateFormat sf = new SimpleDateFormat(fs);
											d = sf.parse(cellText);
											}
											// Without timestamps a date at 09:30 on 5 January 2024
											// is written as "20240105093000". Server adjustment
											// needs recordFormat non-null, with a pattern at index
											// j in its first entry.
											if(dateToTimeStamp) cells.add(String.valueOf(d.getTime()));
											else{
												
												// 서버 포맷으로 전환 여부 - 밀리세컨이 없음.
												if(serverFormatAdjustment) cells.add(new SimpleDateFormat(recordFormat.get(0)[j]).format(d));
												else cells.add(new SimpleDateFormat("yyyyMMddHHmmss").format(d));
											}
										}catch(ParseException | IllegalArgumentException e){
											//invalid data 일 경우 처리. (IllegalArgumentException: AM/PM 처럼 Java 에 없는 형식 글자)
											if(fs.startsWith("dd")){
												// Day-first text that fails to parse is normalised
												// to digits; "3.1.24" becomes "030124". A length of
												// 6, 8 or 14 picks the day-first pattern, and any other
												// length keeps fs.
												cellText = cellText.replace(" ","").replace("/", ".").replace("-", ".");
												// The split keeps empty pieces because of the -1
												// limit, and each piece shorter than two characters
												// gets a leading zero, so an empty piece becomes
												// "0".
												if(cellText.indexOf(".")>-1){
													String xx = "";
													String x[] = cellText.split("\\.",-1);
													for(  String t :x ) {
														if(t.length()<2) t = "0"+t;
														xx+=t;
													}
													cellText = xx;
												}
												cellText = cellText.replace(".", "");
												if(cellText.length()==6) {
													fs = "ddMMyy";
												}
												else if(cellText.length()==8) {
													fs = "ddMMyyyy";
												}
												else if(cellText.length()==14){
													fs = "ddMMyyyyHHmmss";
												}
												SimpleDateFormat sf = new SimpleDateFormat(fs);

												try{
													Date d = sf.parse(cellText);
													// A successful reparse is written as yyyy-MM-dd,
													// unlike the yyyyMMddHHmmss used for parsed dates
													// above.
													fs = "yyyy-MM-dd";
													sf = new SimpleDateFormat(fs);
													cellText = sf.format(d);
													cells.add(cellText);
												}catch(ParseException ex){
													cells.add(cellText);
												}

											}else cells.add(cellText);
											
										}								

									}else {
										
										// A number whose format could not be read is taken as an
										// Excel serial and written as yyyy-MM-dd or as a
										// timestamp. Text that does not parse as a double is kept
										// unchanged.
										if(fs ==null && cell.getType() == CellType.NUMBER) {
											try{
												Date d = CommonUtil.getJavaDate(Double.parseDouble(cellText));
												fs= "yyyy-MM-dd";
												if(dateToTimeStamp) cells.add(String.valueOf(d.getTime()));
												else {
													SimpleDateFormat sf = new SimpleDateFormat(fs);
													cells.add(sf.format(d));
												}
											}catch(Exception ex){
												cells.add(cellText);
											}
										}
										else if(cell.getType() == CellType.NUMBER){ cells.add(cellText); }
										else if(cell.getType() == CellType.LABEL) cells.add(cellText);
										else if(cell.getType() == CellType.EMPTY) cells.add(cellText); 
										else try{
											//text or others cellType 				
											cells.add( cellText );
										}catch(Exception e){}
									}
								}
							}
						}
						// Every row is added, even an empty one, so row indexes in the list match
						// the sheet's row numbers.
						rows.add(cells); 
					}

					// merge cell의 경우. 병합 셀의 빈 셀에 왼쪽 위 셀의 값을 채움.
					if(mergeProcess){


						Range ra = null;
						String val = null;
						// Runs after all rows are read, so the copied value is already the
						// converted text. The size checks skip positions past the end of short
						// rows, and only null or empty cells are overwritten.
						for (int i = 0; i < sheet.getMergedCells().length; i++) {
							ra = sheet.getMergedCells()[i];
							int r1 = ra.getTopLeft().getRow();
							int c1 = ra.getTopLeft().getColumn();
							int r2 = ra.getBottomRight().getRow();
							int c2 = ra.getBottomRight().getColumn();
							val = null;
							if( rows.size()>r1 && rows.get(r1).size()>c1) val = rows.get(r1).get(c1);
							if(val!=null){
								for (int r = r1; r <= r2; r++) {
									for (int c = c1; c <= c2; c++) {
										if( rows.size()>r && rows.get(r).size()>c  && (rows.get(r).get(c)==null || "".equals(rows.get(r).get(c)) ) ) rows.get(r).set(c, val);
									}
								}
							}
						}



					}

					// Sheets are appended in workbook order, so an index in dataList matches the
					// jxl sheet number.
					dataList.add(rows); 

				}
			}
		}
		return dataList;

	}





	//서버의 changeDataFormat
	private boolean serverFormatAdjustment=false;
	/**
	 * This has to be set before the first getData, because the result is cached after that call.
	 */
	public void setServerFormatAdjustment(boolean serverFormatAdjustment){
		this.serverFormatAdjustment = serverFormatAdjustment;
	}

	
}
