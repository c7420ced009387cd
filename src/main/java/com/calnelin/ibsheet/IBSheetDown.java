/*
 * Turns a delimited request payload describing one or more grid sheets into a downloadable file in
 * xls, xlsx, csv, txt, json, xml or hml form, written to a servlet response, any output stream or
 * a server file. Parsing happens first, in setData: the payload is split into per-sheet parsers,
 * the file type comes from the first sheet's file name, and mode overrides come from the first
 * sheet's extended parameters. Callers may then change settings and append rows. A download lazily
 * creates the one handler matching fileType, can pull paged rows from a registered callback, can
 * wrap the result in a zip, and finally finishes and closes every handler. Cookies tell the
 * browser whether the download finished or failed.
 */
package com.calnelin.ibsheet;

import com.calnelin.ibsheet.excel.ExcelPOIHandler;
import com.calnelin.ibsheet.excel.ExcelPrintSetup;
import com.calnelin.ibsheet.excel.XLSHandler;
import com.calnelin.ibsheet.excel.XLSXHandler;
import com.calnelin.ibsheet.hwpml.HMLHandler;
import com.calnelin.ibsheet.text.CSVHandler;
import com.calnelin.ibsheet.text.JsonHandler;
import com.calnelin.ibsheet.text.XMLHandler;
import com.calnelin.ibsheet.util.CommonUtil;
import com.calnelin.ibsheet.util.DirectDown2ExcelCallbackInterface;
import com.calnelin.ibsheet.util.MemoryMonitor;
import com.calnelin.ibsheet.util.Version;
import com.calnelin.ibsheet.util.ZipFileHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds the state of one download; close() nulls the sheets and handlers and then refuses to run
 * again, so an instance yields one file.
 */
public class IBSheetDown {
	// Log Write 설정
	private boolean logWrite = false;
	/**
	 * startTime is set when parsing begins and endTime is reset at close, so the total time logged
	 * by close covers parsing plus writing.
	 */
	private long startTime = 0;
	private long endTime = 0;

	// temp Folder 생성 (zip을 위해)
	private boolean zipFile = false;
	/**
	 * Filled by setZipFolder with a fresh random subfolder on each zip download, and deleted again
	 * once the zip is written.
	 */
	private String tempDir;

	// 기타 설정 
	private boolean useRowMode = true;
	private boolean useTempFile = false;
	private boolean useSimpleMode = false;
	private boolean usePoi = true;
	private boolean useSxssMode = true;
	private boolean useXssfMode = false;
	/**
	 * -1 until set by setExcelBuffer or the BUFFER parameter; createExcel replaces it with -99
	 * when POI is used with SXSS turned off.
	 */
	private int rowBuffer = -1;
	private OutputStream output = null;
	
	/**
	 * checkPOI turns POI off when this is below 1.5.
	 */
	private double jVersion;	 	// Version of jdk
	/**
	 * Both come from the first sheet's ColDelim and RowDelim, and only createTXT uses them.
	 */
	private String textSpliter = null;
	private String textLine = null;
	
	/**
	 * Stays -1 until setImageProcessType, which maps any value outside 0..3 to 0.
	 */
	private int imageProcessType = -1; 
	private boolean useGroupTree = true;
	private ExcelPrintSetup printSetup = null;
	/**
	 * Filled in createExcel from the first sheet, where its "Svg" entry is read.
	 */
	private Map<String, String> extendParamMap;	
	
	private double colWidthRatio = 1;
	
	// direct down2excel 여부
	private boolean isDirect = false;
	private DirectDown2ExcelCallbackInterface callbackEvent;
	
	// direct down2excel 용 page callback 등록
	public void EventRegistration( DirectDown2ExcelCallbackInterface event ){
		isDirect = true;
		callbackEvent = event;
	}
	
	/**
	 * Constructor
	 * 
	 * @throws Exception
	 */
	public IBSheetDown() throws Exception {	
		// With no request nothing is parsed here; data must come later through setService or
		// setData(String).
		this(null, null);
	}
	
	public IBSheetDown(HttpServletRequest req, HttpServletResponse res) throws Exception {	
		this(req, res, false);
	}
	
	/**
	 * Constructor
	 * 
	 * @param req
	 *            HttpServletRequest
	 * @param res
	 *            HttpServletResponse
	 * @throws Exception
	 */
	public IBSheetDown(HttpServletRequest req, HttpServletResponse res, boolean logWrite) throws Exception {	
		this(req,res, logWrite, 0);
	}
	
	public IBSheetDown(HttpServletRequest req, HttpServletResponse res, int delimMode) throws Exception {	
		this(req,res, false, delimMode);
	}
	
	/**
	 * The delimiters are set before setService because setService may parse the payload at once,
	 * and parsing splits on them.
	 */
	public IBSheetDown(HttpServletRequest req, HttpServletResponse res, boolean logWrite, int delimMode) throws Exception {	
		CommonUtil.setDirectory();
			
		// jdk version
		jVersion = CommonUtil.getVersion();

		// Setting
		this.logWrite = logWrite;  
		setDelimMode(delimMode);
		
		// service Check
		if(req != null && res != null) {
			this.setService(req, res);
		}
	}
	
	/**
	 * set Req, Resp
	 * 
	 * @param req
	 *            HttpServletRequest
	 * @param res
	 *            HttpServletResponse
	 * @throws Exception
	 */
	public void setService(HttpServletRequest req, HttpServletResponse res)
			throws Exception {

		// The request and response are kept for later header, cookie and parameter use; the
		// payload is parsed only if none is held yet, so a second setService call does not parse
		// again.
		this.req = req;
		this.res = res;
		
		// set domain
		CommonUtil.setDomain(req);
		
		if (sheetData == null || "".equals(sheetData)) {
			this.setData();
		}
	}

	private String webServerDomain;
	
	/**
	 * The domain is pushed only into sheets that are already parsed.
	 */
	public void setWebServerDomain(String wds) {
		webServerDomain = wds;
	
		if (sheets != null) {
			for (IBSheetDataParser p : sheets) {
				p.getSheetData().setWebServerDomain(webServerDomain);
			}
		}
	}
	
	public String getWebServerDomain() {
		return webServerDomain;
	}
	
	/**
	 * Request Data를 설정
	 * 
	 * @throws Exception
	 */
	public void setData()
	throws Exception {
		setData(null);
	}
	
	/**
	 * A non-empty dataStr takes precedence over the request's "Data" parameter, and empty sheet
	 * segments are skipped; for example "A" + delimSheet + delimSheet + "B" yields two parsers.
	 */
	public void setData( String dataStr )
	throws Exception {
		// 시작시간
		CommonUtil.log(Version.getSheetVersion(), logWrite);
		CommonUtil.log("Down2Excel start...", logWrite);
		startTime = System.currentTimeMillis();
		CommonUtil.log(MemoryMonitor.showMemory(), logWrite);
		
		if (dataStr != null && !"".equals(dataStr))
			sheetData = dataStr; // sheetData from parameter
		else
			this.getRequestData();  // sheetData set
		 
		// sheetData Parsing(sheet individual)
		sheets = new ArrayList<IBSheetDataParser>();

		String[] arr = sheetData.split( delimSheet );
		for( String sheetStr : arr ){
			if (sheetStr == null || "".equals(sheetStr))
				continue;
			
			// Custom markup delimiters from setMarkupTagDelimiter are turned back into angle
			// brackets before each sheet is parsed, so they only take effect if set before
			// parsing.
			if (!startTag1.equals("<") ) 
				sheetStr = CommonUtil.replace(sheetStr, startTag1, "<");
			
			if (!startTag2.equals(">") ) 
				sheetStr = CommonUtil.replace(sheetStr, startTag2, ">");
			
			if (!closingTag1.equals("</") ) 
				sheetStr = CommonUtil.replace(sheetStr, closingTag1, "</");
			
			if (!closingTag2.equals(">") ) 
				sheetStr = CommonUtil.replace(sheetStr, closingTag2, ">");
			
			IBSheetDataParser p = new IBSheetDataParser(sheetStr, useRowMode, null, delimTitle);
			sheets.add(p);
			sheetStr = null;
		}

		// file config
		if ( arr != null && arr.length > 0 ) { 
			// The file name and all settings below come from the first parsed sheet only.
			fileName = sheets.get(0).getSheetData().getFileName();
			
			// fileType 결정
			if ( fileName.toLowerCase().endsWith(".xls") ) fileType = "xls";
			else if ( fileName.toLowerCase().endsWith(".xlsx") ) fileType = "xlsx";
			else if ( fileName.toLowerCase().endsWith(".csv") ) fileType = "csv";
			else if ( fileName.toLowerCase().endsWith(".txt") ) fileType = "txt";
			else if ( fileName.toLowerCase().endsWith(".json") ) fileType = "json";
			else if ( fileName.toLowerCase().endsWith(".xml") ) fileType = "xml";
			else if ( fileName.toLowerCase().endsWith(".hml") ) fileType = "hml";
			else {
				// 명시적으로 강제다운로드시 확장자가 없는 것도 있어 이경우 SheetWork가 없다면 txt로 다운 
				if(fileName.indexOf(".") > -1) {
					// A name with a dot but an unknown extension, such as "report.dat", becomes
					// txt when there is no SheetWork parameter, or gets ".xlsx" or ".hml" appended
					// for Down2Excel or Down2Hml; any other SheetWork value keeps the default
					// "xls" type.
					String work = req == null ? null : req.getParameter("SheetWork");
					if(work == null || "".equals(work)) {
						fileType = "txt";
						
					} else {
						if ( "Down2Excel".equals(work) ) { fileName += ".xlsx"; fileType = "xlsx";
						} else if ( "Down2Hml".equals(work) ) { fileName += ".hml"; fileType = "hml";
						}
					}
				} else {
					// A name with no dot at all gets ".xlsx", for example "report" becomes
					// "report.xlsx".
					fileName += ".xlsx";
					fileType = "xlsx";
				}
			}
			CommonUtil.log("fileName=" + fileName + ", fileType="+fileType, logWrite);
			
			// real values
			useRowMode = setMode(useRowMode, "USE_ROW_MODE");
			usePoi = setMode(usePoi, "USE_POI");
			useTempFile = setMode(useTempFile, "USE_TEMP_FILE");
			useSimpleMode = setMode(useSimpleMode, "USE_SIMPLE_MODE"); // excel only
			useSxssMode = setMode(useSxssMode, "USE_SXSS"); // excel only
			zipFile = setMode(zipFile, "ZIP_FILE");
			 
			// txt 
			textSpliter = sheets.get(0).getSheetData().getColDelim();
			textLine = sheets.get(0).getSheetData().getRowDelim();
			// The ColDelim and RowDelim parameters are consulted only when the sheet gives neither
			// delimiter.
			if ( (textSpliter == null || "".equals(textSpliter)) && (textLine == null || "".equals(textLine))) {
				textSpliter = setModeString(textSpliter, "ColDelim");
				textLine = setModeString(textLine, "RowDelim");
			}
			if ( "txt".equals(fileType) && textLine.indexOf("\n") > -1 ) {
				// The lookbehind converts only bare line feeds, so "\n" becomes "\r\n" while an
				// existing "\r\n" stays as it is.
				textLine = textLine.replaceAll("(?<!\r)\n", "\r\n");
			}
			
			// The LANDSCAPE parameter is applied first, then the sheet's DocOrientation overrides
			// it when it is landscape or portrait, in any case; other orientation values keep the
			// parameter's result.
			isLandscape = setMode(isLandscape, "LANDSCAPE");
			if (sheets.get(0).getSheetData().getDocOrientation() != null) {
				if ("landscape".equals(sheets.get(0).getSheetData().getDocOrientation().toLowerCase())) {
					isLandscape = true;
				} else if ("portrait".equals(sheets.get(0).getSheetData().getDocOrientation().toLowerCase())) {
					isLandscape = false;
				}
			}
			
			// A non-numeric BUFFER keeps the previous value, and the stack trace is printed only
			// when logging is on.
			rowBuffer = setModeInt(rowBuffer, "BUFFER"); // 1 ~ n 사용
			// COL_SIZE goes through setColWidthRatio, so a negative value becomes 1 and is pushed
			// to every sheet.
			setColWidthRatio(setModeDouble(colWidthRatio, "COL_SIZE"));
			
			if ("xls".equals(fileType) || "xlsx".equals(fileType)) {
				this.checkPOI();
			}
			
			// token for down cookie
			downCookie = sheets.get(0).getSheetData().getDownloadTokenValue();
			
			arr = null;
		}

		// optimize
		dataStr = null;
		if (rowData != null) { rowData.clear(); rowData = null; }

		// 소요시간
		endTime = System.currentTimeMillis();
		CommonUtil.log("##  전문분석 소요시간 : " + ((endTime - startTime) / 1000.0f) + "초", logWrite);
		
	}
	
	/**
	 * Turns POI off for excel types when the JDK is older than 1.5 or the needed POI class cannot
	 * be loaded: the streaming workbook class for xlsx and the HSSF workbook class for xls; any
	 * other type is left alone.
	 */
	private void checkPOI() {
		// poi requires jdk 1.5 or later
		if ( "xlsx".equals(fileType) ) {
			if (usePoi) { 
				if (jVersion < 1.5) {
					usePoi = false;
				} else {
					try {
						Class.forName("org.apache.poi.xssf.streaming.SXSSFWorkbook");
					} catch (ClassNotFoundException e) {
						CommonUtil.log("POI Library not found!", logWrite);
						usePoi = false;
					} catch (Error e) {
						CommonUtil.log("POI Version was not matched!", logWrite);
						usePoi = false;
					}
				}
			}
			
			if (!usePoi) CommonUtil.log("excel mode=custom", logWrite);
			else CommonUtil.log("excel mode=POI", logWrite);
			
		} else if ( "xls".equals(fileType) ) {
			if (usePoi) { 
				if (jVersion < 1.5) {
					usePoi = false;
				} else {
					try {
						Class.forName("org.apache.poi.hssf.usermodel.HSSFWorkbook");
					} catch (ClassNotFoundException e) {
						CommonUtil.log("POI Library not found!", logWrite);
						usePoi = false;
					} catch (Error e) {
						CommonUtil.log("POI Version was not matched!", logWrite);
						usePoi = false;
					}
				}
			}
			
			if (!usePoi) CommonUtil.log("excel mode=custom", logWrite);
			else CommonUtil.log("excel mode=POI", logWrite);
		}
	}
	
	// use for direct down2excel
	public void setDirectRequestData()
	throws Exception {
		
		if(sheets != null) {
			for(int i=0; i < sheets.size(); i++) {
				
				String dataName = "SHEETDATA";
				if (i > 0) { dataName += i; }
				
				if(req.getAttribute(dataName) != null) {
					@SuppressWarnings("unchecked")
					List<Object> list = (List<Object>) req.getAttribute(dataName);
					appendMultiData(i, list);
				}
			}
		}

		isDirect = true;
	}

	/**
	 * Zip File 여부
	 * 
	 * @param zipFile
	 *            boolean
	 */
	public void setZipFile(boolean zipFile) {
		this.zipFile = zipFile;
	}

	/**
	 * Row 데이터 처리모드 Row로 다운로드를 받음으로써 속도는 향상되는 장점이있지만 자동칼럼 넓이 조절이 동작마가지 않음
	 * 
	 * @param useRowMode
	 *            boolean true - row 모드 false - sheet 모드
	 */
	public void setUseRowMode(boolean useRowMode) {
		this.useRowMode = useRowMode;
	}

	/**
	 * POI 사용 여부
	 * 
	 * @param usePoi
	 *            boolean
	 */
	public void setUsePOI(boolean usePoi) {
		this.usePoi = usePoi;
	}

	/**
	 * 자동칼럼 넓이적용시 메모리 부하를 줄이기 위하여 메모리 모드에서 임시 파일로 저장하여 넓이를 조절하는 기능 사용여부
	 * 
	 * @param useTempFile
	 *            boolean
	 */
	public void setUseTempFile(boolean useTempFile) {
		this.useTempFile = useTempFile;
	}

	/**
	 * 자동 칼럼넓이 기능을 동작하지 않게 함으로 메모리 부하를 줄일 수 있다.
	 * 
	 * @param useSimpleMode
	 *            boolean
	 */
	public void setUseSimpleMode(boolean useSimpleMode) {
		this.useSimpleMode = useSimpleMode;
	}
	
	/**
	 * Flush Buffer Size 설정(Temp File 사용시 무시)
	 * 
	 * @param bufferSize
	 *            int
	 * @see #setUseTempFile
	 */
	public void setExcelBuffer(int bufferSize) {
		// Because the constructor with a request parses at once, calling this afterwards overrides
		// the BUFFER parameter.
		this.rowBuffer = bufferSize;
	}

	/**
	 * POI 사용 시 SXSS를 사용할지 여부를 결정함. 사용하지 않을 경우 On memory 제한으로 이용에 주의를 요함..
	 * 
	 * @param useSxss
	 */
	public void setUseSXSS(boolean useSxss) {
		this.useSxssMode = useSxss;	
	}
	
	/**
	 * Temp Folder사용 유무
	 * true 설정시 temp 파일 사용
	 * @param useTempFolder
	 */
	public void setXlsxTempFolderMode(boolean useTempFolder) {
		this.useXssfMode = useTempFolder;
	}
	public boolean getXlsxTempFolderMode() {
		return this.useXssfMode;
	}

	/**
	 * Col width adjust ratio 설정(음수이면 1)
	 * 
	 * @param ratio
	 *            double
	 */
	public void setColWidthRatio(double ratio) {
		// A negative ratio becomes 1, for example -0.5 gives 1, while 0 is kept; the value reaches
		// sheets that are already parsed.
		if (ratio < 0) ratio = 1;
		this.colWidthRatio = ratio;
		
		if (sheets != null) {
			for (IBSheetDataParser p : sheets) {
				p.getSheetData().setColWidthRatio(ratio);
			}
		}

	}
	
	public void setColWidthRatio(String ratio) {
		// Double.parseDouble throws for a null or non-numeric string, so this overload needs a
		// parseable number.
		Double colRatio = Double.parseDouble(ratio);
		if (colRatio < 0) colRatio = 1D;
		this.colWidthRatio = colRatio;
		
		if (sheets != null) {
			for (IBSheetDataParser p : sheets) {
				p.getSheetData().setColWidthRatio(colRatio);
			}
		}
	}
	
	public void setColWidthRatio() {
		this.colWidthRatio = 1;
		if (sheets != null) {
			for (IBSheetDataParser p : sheets) {
				p.getSheetData().setColWidthRatio(this.colWidthRatio);
			}
		}
	}

	// Header 문자셋 설정
	private String encoding = "UTF-8";

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	
	//== Excel
	private String sheetData; // Data included multiple sheets
	private String fileName;
	private String downCookie;
	private String fileType = "xls"; // default xls
	private HttpServletRequest req;
	private HttpServletResponse res;
	@SuppressWarnings("unused")
	private Map<String, String> rowData = null;
	
	// Sheet 별로 Parsing된 객체를 담음.
	private List<IBSheetDataParser> sheets;
	
	public byte[] getDownError() throws UnsupportedEncodingException {
		return getDownError("");
	}

	public byte[] getDownError( String msg ) throws UnsupportedEncodingException {
		return getDownError(-500, msg);
	}

	/**
	 * Sets the error cookie and, only if no content type is set yet, uses HTML in the configured
	 * encoding, then returns a script that posts the error to the opener window or else the
	 * parent.
	 */
	public byte[] getDownError( int code, String msg ) throws UnsupportedEncodingException {
		// 프로그래스바 제어를 위해 쿠키를 설정한다.
		setDownErrorCookie();
		
		if (res.getContentType() == null || res.getContentType().isEmpty()) {
			res.setContentType("text/html;charset="+encoding);
		}
		
		// In Java each \\\" yields backslash-quote, which the single-quoted JS literal reduces to
		// a plain quote, so the page receives JSON such as {"Code" : -500, "Message" : "..."}.
		String errorData = 	"{\\\"Code\\\" : " + String.valueOf(code) + 
							", \\\"Message\\\" : \\\"" + escapeErrorMessage(msg) + "\\\"}"
							;
		String result = "<script>" +
						"var targetWnd = null; " +
						"if(opener!=null) {targetWnd = opener;} else {targetWnd = parent;} " +
						"targetWnd.postMessage('IBSheetDown2ExcelError^^" + errorData + "', '*');"
						+ "</script>";
		
		return result.getBytes(encoding);
	}

	// message is placed in a JSON string inside a JS string literal inside a script tag
	public static String escapeErrorMessage( String msg ) {
		// Escapes for three layers at once. A backslash becomes four, which JS reduces to two and
		// JSON to one. A double quote becomes three backslashes and a quote, which JS reduces to
		// \" and JSON to a quote. A single quote is escaped for the JS literal. "<" becomes \x3c
		// so the text can never close the script tag. CR and LF become \\r and \\n, which JSON
		// finally turns back into the control characters. A null message returns null.
		if (msg == null) return null;
		return msg.replace("\\", "\\\\\\\\")
				.replace("\"", "\\\\\\\"")
				.replace("'", "\\'")
				.replace("<", "\\x3c")
				.replace("\r", "\\\\r")
				.replace("\n", "\\\\n");
	}
	
	//=====================================================================================================================

	// File Type별 Handler
	private IBSheetHandlerInterface excel = null;
	private CSVHandler csv = null;
	private HMLHandler hml = null;
	private JsonHandler json = null;
	private XMLHandler xml = null;

	/**
	 * Hands each sheet's data to the handler and then closes its parser, so the parsers cannot be
	 * used after this.
	 */
	protected void addSheet(IBSheetHandlerInterface excel) throws Exception {
		if (excel == null || sheets == null) return;

		for (IBSheetDataParser sheet : sheets) {
			excel.addSheet(sheet.getSheetData());
			sheet.close();
			sheet = null;
		}
	}

	/**
	 * Writes to a server file, then finishFile finishes the handlers, closes this instance and
	 * closes the file stream.
	 */
	public void createExcel(String fileName) throws Exception {
		output = new FileOutputStream(new File(fileName));
		createExcel(output);
		finishFile();
	} 

	public void createExcel() throws Exception {
		// Sets no headers; downToBrowser is the path that also sets the download headers.
		createExcel(res.getOutputStream());
	}  
	/**
	 * Checks for POI again at write time, always against the streaming workbook class, even for
	 * xls. Without POI, xls uses XLSHandler and every other type uses XLSXHandler; with POI,
	 * ExcelPOIHandler handles both.
	 */
	public void createExcel(OutputStream out) throws Exception {
		this.output = out;
		
		// class check
		if (usePoi) { 
			try {
				Class.forName("org.apache.poi.xssf.streaming.SXSSFWorkbook");
			} catch (ClassNotFoundException e) {
				CommonUtil.log("POI Library not found!", logWrite);
				usePoi = false;
			} catch (Error e) {
				CommonUtil.log("POI Version was not matched!", logWrite);
				usePoi = false;
			}
		}
		
		if (!usePoi) {
			if ( "xls".equals(fileType) ) {
				excel = new XLSHandler(output, useRowMode, useSimpleMode);
				excel.setLog(logWrite);
				excel.setParent(this);
				
			} else {
				excel = new XLSXHandler(output, rowBuffer, useRowMode, useTempFile, useSimpleMode);
				excel.setLog(logWrite);
				excel.setParent(this);
			}
		} else {
			if (!useSxssMode) rowBuffer = -99; 
			double poiVersion = Version.getPOIVersionD();
			// For POI versions below 3.13 the temp-folder mode is forced on before the handler is
			// built.
			if (poiVersion < 3.13) {
				setXlsxTempFolderMode(true);
			}
			
			excel = new ExcelPOIHandler(fileType, output, rowBuffer, useRowMode, useSimpleMode, useXssfMode);
			excel.setLog(logWrite);
			excel.setParent(this);
		}
		
		extendParamMap = sheets.get(0).getSheetData().getExtendParamMap();
		HashMap<String, String> chartData = sheets.get(0).getSheetData().getChartData();
		
		// excel 생성
		excel.addSheetParser(sheets);
		
		// The Svg value is split on the encoded closing svg tag, which is then appended back to
		// each piece, so "A%3C%2Fsvg%3EB%3C%2Fsvg%3E" gives two charts, "A" and "B", each with the
		// tag; split drops the trailing empty piece.
		String svg = extendParamMap.get("Svg");
		if ( svg != null && !"".equals(svg)){
			String[] svgArr = svg.split("%3C%2Fsvg%3E");
			for(int i = 0; i < svgArr.length; i++){
				excel.addChart(svgArr[i]+"%3C%2Fsvg%3E", extendParamMap);
			}
		}
		if( chartData != null ||"".equals(chartData)){
			excel.addChartWithoutBatik(chartData);
		}
	}
	
	public void createHML( String fileName ) throws Exception {
		createHML(new FileOutputStream(new File(fileName)));
		finishFile();
	}
	
	public void createHML() throws Exception {
		createHML(res.getOutputStream());
	}
	
	/**
	 * Uses the orientation worked out in setData, or the one set later by setLandscape.
	 */
	public void createHML( OutputStream out ) throws Exception {
		this.output = out;
		hml = new HMLHandler(output);
		hml.setLog(logWrite);
		hml.setParent(this);
		hml.setLandscape(isLandscape);
		
		// hml 생성
		hml.addSheetParser(sheets);
	}

	public void createCSV( String fileName ) throws Exception {
		createCSV(new FileOutputStream(new File(fileName)));
		finishFile();
	}

	public void createCSV() throws Exception {
		createCSV(res.getOutputStream());
	}

	public void createCSV( OutputStream out ) throws Exception {
		// CSV defaults to EUC-KR, while TXT defaults to the instance encoding; in both cases the
		// first sheet's DownloadEncoding wins when it is set.
		String _encoding = "EUC-KR";
		if (sheets.size() > 0) {
			if (sheets.get(0).getSheetData().getDownloadEncoding() != null 
					&& !"".equals(sheets.get(0).getSheetData().getDownloadEncoding())) {
				_encoding = sheets.get(0).getSheetData().getDownloadEncoding();
			}
		}
		this.output = out;
		
		csv = new CSVHandler("csv", _encoding, output);
		csv.setLog(logWrite);
		csv.setParent(this);

		// csv 생성
		csv.addSheetParser(sheets);
	}

	public void createTXT( String fileName ) throws Exception {
		createTXT(new FileOutputStream(new File(fileName)));
		finishFile();
	}

	public void createTXT() throws Exception {
		createTXT(res.getOutputStream());
	}

	public void createTXT( OutputStream out ) throws Exception {
		String _encoding = this.encoding;
		if (sheets.size() > 0) {
			if (sheets.get(0).getSheetData().getDownloadEncoding() != null 
					&& !"".equals(sheets.get(0).getSheetData().getDownloadEncoding())) {
				_encoding = sheets.get(0).getSheetData().getDownloadEncoding();
			}
		}
		this.output = out;
		
		// Reuses the CSV handler in "txt" mode and configures it before init: the line break is
		// the configured one or CRLF, escape and quote characters are cleared, and the separator
		// is the configured one or a tab.
		csv = new CSVHandler("txt", _encoding, output);
		csv.setLog(logWrite);
		csv.setParent(this);
		
		// check textLine
		if (textLine != null && !"".equals(textLine)) csv.setFileLine(textLine);  // 설정값 우선 그외 txt는 \r\n으로 된다.
		else csv.setFileLine("\r\n");
		// check Escape
		csv.setFileEscapeNull();
		// set CSV format
		csv.setFileQuoteNull();
		// check textSpliter
		if (textSpliter != null && !"".equals(textSpliter)) csv.setFileSpliter(textSpliter); 	// 설정값 우선 그외 txt는 \t로 된다.
		else csv.setFileSpliterTab(); 
		// init runs after every format setting, so all settings are in place before rows are
		// written.
		csv.init();

		// csv 생성
		csv.addSheetParser(sheets);
	}
	public String getTextSpliter() {
		return this.textSpliter;
	}
	/**
	 * Also updates a handler that already exists, so this takes effect after createTXT too.
	 */
	public void setTextSpliter(String spliter) {
		if (csv != null) csv.setFileSpliter(spliter);
		this.textSpliter = spliter;
	}
	public String getTextLine() {
		return this.textLine;
	}
	public void setTextLine(String line) {
		if (csv != null) csv.setFileLine(line);
		this.textLine = line;
	}

	public void createJson( String fileName ) throws Exception {
		createJson(new FileOutputStream(new File(fileName)));
		finishFile();
	}

	public void createJson() throws Exception {
		createJson(res.getOutputStream());
	}

	public void createJson( OutputStream out ) throws Exception {
		this.output = out;
		
		json = new JsonHandler(encoding, output);
		json.setLog(logWrite);
		json.setParent(this);
		
		// Json 생성
		json.addSheetParser(sheets);
	}
	
	public void createXML( String fileName ) throws Exception {
		createXML(new FileOutputStream(new File(fileName)));
		finishFile();
	}

	public void createXML() throws Exception {
		createXML(res.getOutputStream());
	}

	public void createXML( OutputStream out ) throws Exception {
		this.output = out;
		
		xml = new XMLHandler(encoding, output);
		xml.setLog(logWrite);
		xml.setParent(this);
		
		// XML 생성
		xml.addSheetParser(sheets);
	}
	
	/**
	 * Creates the handler for the current fileType only if none exists yet, so repeated calls
	 * never replace it; unknown types create nothing.
	 */
	@SuppressWarnings("resource")
	private void checkCreate(OutputStream out) throws Exception {
		
		if (excel == null && ( "xls".equals(fileType) || "xlsx".equals(fileType) )) {
			createExcel(out);
		} else if (csv == null && "csv".equals(fileType)) {
			createCSV(out);
		} else if (csv == null && "txt".equals(fileType)) {
			createTXT(out);
		} else if (hml == null && "hml".equals(fileType)) {
			createHML(out);
		} else if (json == null && "json".equals(fileType)) {
			createJson(out);
		} else if (xml == null && "xml".equals(fileType)) {
			createXML(out);
		}
	}

	// file save
	public void saveToFile( String path ) throws Exception {
		// A null path does nothing; a missing separator is added, ".zip" is appended in zip mode,
		// and the name must stay inside the folder.
		if (path == null) return;
		if (!path.endsWith("/") && !path.endsWith("\\") )
			path += "/";

		String fName = fileName;
		if ( zipFile ) fName += ".zip";

		OutputStream out = new FileOutputStream(resolveInFolder(path, fName));
		try {
			this.downToStream(out);
		} finally {
			out.close();
		}
	}

	// resolves a file name against a folder and keeps the result inside that folder
	private static File resolveInFolder(String folder, String name) throws IOException {
		// Both paths are made canonical, and the target must start with the folder path plus a
		// separator. For example, folder /data with name ../x resolves to /x and is rejected, and
		// an empty name resolves to /data itself, which also fails the check.
		File dir = new File(folder).getCanonicalFile();
		File target = new File(dir, name).getCanonicalFile();
		String dirPath = dir.getPath();
		if (!dirPath.endsWith(File.separator)) dirPath += File.separator;
		if (!target.getPath().startsWith(dirPath)) {
			throw new IOException("Invalid file name: " + name);
		}
		return target;
	}

	public void downToBrowser() throws Exception {
		// Headers go first because setFileHeader calls res.reset(), which would discard any body
		// already buffered.
		this.setFileHeader();
		this.downToStream(res.getOutputStream());
	}

	public void setFileHeader() throws Exception {
		// The reset clears earlier headers and cookies, so the finish cookie set at the end of
		// this method is the one that survives.
		res.reset();
		String browserName = CommonUtil.getBrowser(req);

		String destFileName = null;
		if ( zipFile ) {
			destFileName = CommonUtil.getEncodedFilename(req, fileName + ".zip");
		} else {
			destFileName = CommonUtil.getEncodedFilename(req, fileName);
		}
		
		// Only Opera gets an explicit UTF-8 charset on the octet-stream type.
		if ("Opera".equals(browserName)) {
			res.setHeader("Content-Type", "application/octet-stream;charset=UTF-8");
		} else {
			res.setHeader("Content-Type", "application/octet-stream");
		}

		res.setHeader("Content-Disposition", "attachment;filename=\"" + destFileName +"\";");
		res.setHeader("Content-Description", "JSP Generated Data");
		
		// 파일이름에 하나라도 콤마(,)가 포함된경우는 따옴표(")로 쌓인다.
		if(destFileName.endsWith(fileType)) {
			String tmpStr = destFileName.substring(0, destFileName.length()-4);
			if(tmpStr.contains(",")) {
				destFileName = String.format("\"%s\"",destFileName);
			}
		}
			
		// Lets script from another origin read Content-Disposition, and so the file name.
		res.setHeader("Access-Control-Expose-Headers", "Content-Disposition");
		setDownFinish();
	}

	// output to Stream
	private void downToStream(OutputStream out, boolean zipFileChecked) throws Exception {
		// direct down2excel Using temp data
		if (isDirect && callbackEvent !=null && zipFileChecked) {
			setDirectDown2ExcelCallbackData();
		}

		if (zipFile && zipFileChecked) {
			this.setZipFolder();

			// zip파일로 작성 temp 폴더가 있는 경우 해당 폴더 안에 작성
			ZipFileHandler zip = new ZipFileHandler();

			if (tempDir != null && !"".equals(tempDir)) {
				
				// The inner file goes into the fresh temp folder, and its name is checked against
				// that folder in the same way as saveToFile.
				File f = resolveInFolder(tempDir, fileName);
				CommonUtil.isNewFile(tempDir, fileName);
				FileOutputStream fs = new FileOutputStream(f);
				try {
					downToStream(fs, false);
				} catch (Exception ex) {
					fs.close();
					CommonUtil.deleteDir(tempDir);
					throw ex;
				}
				fs.flush();
				// The file is flushed before it is added to the zip, and closed afterwards.
				zip.addFile(fileName, f);
				fs.close();
				fs = null;
					
			} else {
				// MEMORY
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				downToStream(baos, false);
				baos.flush();
				zip.addFile(fileName, baos.toByteArray());
				baos.close();
				baos = null;
			}
			
			// The archive is written to the caller's stream, after which the temp folder is
			// deleted.
			zip.writeZipFile(out);
			zip = null;
			
			// temp dir delete
			CommonUtil.deleteDir(tempDir);
		} else {
			// Without zip, the handler is created if needed, and finish both completes the file
			// and closes this instance.
			this.checkCreate(out);
	
			// finalize
			this.finish();
		}
		
		// 스트림 종료 시 오류는 무시
		try {
			// The stream is closed in both branches, and a failure while closing is only printed
			// when logging is on.
			out.flush();
			out.close();
		} catch (Exception ex) {
			if (logWrite) ex.printStackTrace();
		}
	}
	public void downToStream(OutputStream out) throws Exception {
		downToStream(out, true);
	}

	// 서버 파일로 만든 것(create*(fileName))을 마무리하고 닫는다.
	private void finishFile() throws Exception {
		this.finish();
		output.close();
	}

	// finish
	private void finish() throws Exception {
		// Every handler that exists is finished before close releases them.
		if (excel != null) excel.finish();

		if (csv != null) csv.finish();

		if (hml != null) hml.finish();

		if (json != null) json.finish();
		
		if (xml != null) xml.finish();
		
		this.close();
	}
	private boolean isFin = false;
	public void close() throws Exception {
		// isFin makes close run only once; it closes each handler and parser and drops the
		// references.
		if (isFin) return;
		
		CommonUtil.log(MemoryMonitor.showMemory(), logWrite);
		endTime = System.currentTimeMillis();
		String totalTime = "##  다운로드 총 소요시간 : " + ((endTime - startTime) / 1000.0f) + "초";
		CommonUtil.log(totalTime, logWrite);
	    
		if (excel != null) {
			excel.close();
			excel = null;
		}
		
		sheetData = null;

		if (csv != null) {
			csv.close();
			csv = null;
		}

		if (hml != null) {
			hml.close();
			hml = null;
		}

		if (json != null) {
			json.close();
			json = null;
		}
		
		if (xml != null) {
			xml.close();
			xml = null;
		}
		
		if (rowData != null) { rowData.clear(); rowData = null; }
		
		// sheets clear (Close Sheet, Parser)
		if (sheets != null) {
			for (IBSheetDataParser sheet : sheets) { sheet.close(); sheet = null; }
			sheets.clear();
			sheets = null;
		}
		
		isFin = true;
		CommonUtil.log("Down2Excel End...", logWrite);
		CommonUtil.log(MemoryMonitor.showMemory(), logWrite);
	}

	/**
	 * 첨부파일 다운로드 완료 후 쿠키에 설정하여 이후 동작할 수 있게 있도록 한다.
	 * 쿠키 이름과 경로는 고정값임.
	 */
	public void setDownFinish() {
	    // The cookie name and path are fixed and it lasts one hour; its value is the token taken
	    // from the first sheet.
	    Cookie cookie = new Cookie("fileDownloadToken", downCookie);
	    cookie.setPath("/");
	    cookie.setMaxAge(60*60);
	    res.addCookie(cookie);
	}
	
	/**
	 * 다운로드 에러 시 사용할 쿠키 설정
	 */
	public void setDownErrorCookie() {
	    // A fixed flag cookie, also valid for one hour at the root path.
	    Cookie errorCookie = new Cookie("fileDownloadError", "true");
	    errorCookie.setPath("/");
	    errorCookie.setMaxAge(60*60);
	    res.addCookie(errorCookie);
	}
	
	// create handler writing to the response stream
	private void checkCreate() 
	throws Exception {
		
		// Same lazy creation as the stream variant, but writing to the response, and HML throws
		// because it cannot take appended rows.
		if (excel == null && ("xls".equals(fileType) || "xlsx".equals(fileType))) {
			createExcel();
		} else if (csv == null && "csv".equals(fileType)) {
			createCSV();
		} else if (csv == null && "txt".equals(fileType)) {
			createTXT();
		} else if (json == null && "json".equals(fileType)) {
			createJson();
		} else if (xml == null && "xml".equals(fileType)) {
			createXML();
		} else if (hml == null && "hml".equals(fileType)) {
			throw new Exception("HML type does not support add line");
		}
	}

	// add Line
	// null로 입력된 데이터는 ""로 세팅 처리함
	public void appendDataMap( Map<String, Object> line ) throws Exception {
		// The index-free overloads append to the last sheet, for example index 2 when there are
		// three sheets.
		this.appendDataMap(sheets.size()-1, line);
	}

	public void appendDataList( List<Object> line ) throws Exception {
		this.appendDataList(sheets.size()-1, line);
	}

	public void appendDataArr( Object[] line ) throws Exception {
		this.appendDataArr(sheets.size()-1, line);
	}

	/**
	 * Values are turned into strings, null becomes "" and carriage returns are removed. The
	 * caller's map is cleared afterwards, so it cannot be reused.
	 */
	public void appendDataMap( int snum, Map<String, Object> line ) throws Exception {

		IBSheetDataParser p = sheets.get(snum);
		Map<String, String> nLine = new HashMap<String, String>();
		
		String key = "";
		Iterator<String> it = line.keySet().iterator(); 

		while(it.hasNext()) {
			key = it.next();
			// 데이터 null처리
			if (line.get(key) == null) {
				nLine.put(key, "");
			} else {
				nLine.put(key, String.valueOf(line.get(key)).replaceAll("\r", ""));
			}
		}
		
		line.clear();
		line = null;

		p.getSheetData().appendCellDataMap(nLine);
	}

	/**
	 * Null becomes "", but carriage returns are kept here, and the caller's list is cleared
	 * afterwards.
	 */
	public void appendDataList( int snum, List<Object> line ) throws Exception {

		IBSheetDataParser p = sheets.get(snum);
		List<String> nLine = new ArrayList<String>();
		
		for (Object value : line) {
			// 데이터 null처리
			if (value == null) {
				nLine.add("");
			} else {
				nLine.add(String.valueOf(value));
			}
		}
		
		line.clear();
		line = null;

		p.getSheetData().appendCellDataList(nLine);
	}

	/**
	 * Only the local reference is dropped; the caller's array is not changed.
	 */
	public void appendDataArr( int snum, Object[] line ) throws Exception {

		IBSheetDataParser p = sheets.get(snum);
		String[] nLine = new String[line.length];
		
		for (int i = 0; i < line.length; i++) {
			
			// 데이터 null처리
			if (line[i] == null) {
				nLine[i] = "";
			} else {
				nLine[i] = String.valueOf(line[i]).replaceAll("\r", "");
				
			}
		}
		
		line = null;

		p.getSheetData().appendCellDataArr(nLine);
	}

	// Multi Insert
	public void appendMultiData( List<Object> line ) throws Exception {

		if (line.size() > 0) {
			Object o1 = line.get(0);

			if (o1 instanceof java.util.List) {
				for (Object value : line) {
					this.appendDataList( (List<Object>)value );
				}
			} else if (o1 instanceof java.util.Map) {
				for (Object value : line) {
					this.appendDataMap( (Map<String, Object>)value );
				}
			} else if (o1.getClass().isArray()) {
				for (Object value : line) {
					this.appendDataArr( (Object[])value );
				}
			} else {
				throw new Exception("List format invalidate.");
			}

		}
	}

	/**
	 * Same dispatch as the overload without an index, but aimed at sheet snum.
	 */
	public void appendMultiData( int snum, List<Object> line ) throws Exception {

		if (line.size() > 0) {
			Object o1 = line.get(0);

			if (o1 instanceof java.util.List) {
				for (Object value : line) {
					this.appendDataList( snum, (List<Object>)value );		
				}
			} else if (o1 instanceof java.util.Map) {
				for (Object value : line) {
					this.appendDataMap( snum, (Map<String, Object>)value );
				}
			} else if (o1.getClass().isArray()) {
				for (Object value : line) {
					this.appendDataArr( snum, (Object[])value );
				}
			} else {
				throw new Exception("List format invalidate.");
			}
		}
	}

	// get Request data
	private void getRequestData() throws IOException {
		// Reads the "Data" parameter in the configured encoding.
		this.sheetData = CommonUtil.getRequestData(req, encoding, rowData, "Data");
		
		if (rowData != null) { rowData.clear(); rowData = null; }
	}

	// read mode from extend params
	private boolean setMode(boolean o, String param) {
		boolean mode = o;
		
		String value = sheets.get(0).getSheetData().getExtendParam(param);
		if (value != null && !"".equals(value)) {
			if ("true".equalsIgnoreCase(value)) mode = true;
			else if ("false".equalsIgnoreCase(value)) mode = false;
			else if ("1".equals(value)) mode = true;
			else if ("0".equals(value)) mode = false;
		}
		
		return mode;
	}
	private String setModeString(String o, String param) {
		String mode = o;
		
		String value = sheets.get(0).getSheetData().getExtendParam(param);
		if (value != null && !"".equals(value)) {
			mode = value;
		}
		
		return mode;
	}
	
	/**
	 * A parse failure keeps o and prints the stack trace only when logging is on.
	 */
	private int setModeInt(int o, String param) {
		int mode = o;
		
		String value = sheets.get(0).getSheetData().getExtendParam(param);
		if (value != null && !"".equals(value)) {
			try {
				mode = Integer.parseInt(value);
			} catch (Exception ex) {
				if (logWrite) ex.printStackTrace();
			}
		}
		
		return mode;
	}
	
	private double setModeDouble(double o, String param) {
		double mode = o;
		
		String value = sheets.get(0).getSheetData().getExtendParam(param);
		if (value != null && !"".equals(value)) {
			try {
				mode = Double.parseDouble(value);
			} catch (Exception ex) {
				if (logWrite) ex.printStackTrace();
			}
		}
		
		return mode;
	}
	
	public String getExtendParam( String param ) {
		// Returns "" when no sheets were parsed.
		if ( sheets.size() > 0 ) return sheets.get(0).getSheetData().getExtendParam(param);
		else 					 return "";
	}

	// Zip파일로 받게 될 경우에만 임시폴더로 받을 수 있도록
	private void setZipFolder() {
		// 임시 폴더 아래의 새 폴더
		tempDir = CommonUtil.getTempDir() + UUID.randomUUID().toString() + File.separator;
	}

	public String getFileName() {
		if ( sheets.size() > 0 ) return sheets.get(0).getSheetData().getFileName();
		else 					 return "";
	}
	public String getWorkbookPassword() {
		if ( sheets.size() > 0 ) return sheets.get(0).getSheetData().getWorkbookPassword();
		else 					 return "";
	}

	private String treeChar = "…";
	public void setTreeChar(String treeChar) {
		// Setting the default "…" again is ignored; any other value is stored and pushed to the
		// parsed sheets.
		if (!"…".equals(treeChar)) {
			this.treeChar = treeChar;
			
			if (sheets != null) {
				for (IBSheetDataParser p : sheets) {
					p.getSheetData().setTreeChar(treeChar);
				}
			}
		}
	}
	
	public String getTreeChar() {
		return treeChar;
	}
	
	private String tempRoot;
	public void setTempRoot(String path) {
		this.tempRoot = path;
		
		if (sheets != null ) {
			for (IBSheetDataParser p : sheets) {
				p.getSheetData().setTempRoot(path);
			}
		}
	}
	
	public String getTempRoot() {
		return this.tempRoot;
	}
	
	public void setHeaderFontColor( String hfc ) {
		if (sheets != null) {
			for (IBSheetDataParser p : sheets) {
				p.getSheetData().setHeaderFontColor(hfc);
			}
		}
	}
	public void setHeaderBackColor( String hbc ) {
		if (sheets != null) {
			for (IBSheetDataParser p : sheets) {
				p.getSheetData().setHeaderBackColor(hbc);
				
				// The header background is reinitialised right after the colour changes, so the
				// new colour is used.
				p.getSheetData().initHeaderBG();
			}
		}
	}

	public void setHeaderFontBold( boolean hfb ) {
		if (sheets != null) {
			for (IBSheetDataParser p : sheets) {
				p.getSheetData().setHeaderFontBold(hfb);
			}
		}
	}

	public void setHeaderFontName( String hfn ) {
		if (sheets != null) {
			for (IBSheetDataParser p : sheets) {
				p.getSheetData().setHeaderFontName(hfn);
			}
		}
	}

	public void setHeaderFontSize( int hfs ) {
		if (sheets != null) {
			for (IBSheetDataParser p : sheets) {
				p.getSheetData().setHeaderFontSize(hfs);
			}
		}
	}
	
	public void setFontName( String name ) {
		if (sheets != null) {
			for (IBSheetDataParser p : sheets) {
				// Sets both the body and header font, unlike setHeaderFontName, which sets the
				// header only.
				p.getSheetData().setDefaultFontName(name);
				p.getSheetData().setHeaderFontName(name);
			}
		}
	}
	
	public void setFontSize( int size ) {
		if (sheets != null) {
			for (IBSheetDataParser p : sheets) {
				p.getSheetData().setDefaultFontSize(size);
				p.getSheetData().setHeaderFontSize(size);
			}
		}
	}

	public void setWordWrap( boolean isWordWrap ) {
		if (sheets != null) {
			for(IBSheetDataParser p : sheets) {
				p.getSheetData().setWordWrap(isWordWrap);
			}
		}
	}
	
	public void setNumberExMode( boolean isNumberExMode ) {
		if (sheets != null) {
			for(IBSheetDataParser p : sheets) {
				// Sheets receive the flag as "1" or "0".
				p.getSheetData().setNumberExMode(isNumberExMode ? "1" : "0");
			}
		}
	}
	
	private String startTag1 = "<";
	private String startTag2 = ">";
	private String closingTag1 = "</";
	private String closingTag2 = ">";
	/**
	 * Only setData reads these, so they must be set before parsing, which means using a
	 * constructor without a request.
	 */
	public void setMarkupTagDelimiter(String startTag1, String startTag2, String closingTag1, String closingTag2) {
		this.startTag1 = startTag1;
		this.startTag2 = startTag2;
		this.closingTag1 = closingTag1;
		this.closingTag2 = closingTag2;
	}
	
	private String delimSheet = "\03";
	private String delimTitle = "\02";
	
	/**
	 * Mode 0 uses single-character separators; any other value wraps an underscore between two of
	 * that character. Like the tag delimiters, this only affects later parsing.
	 */
	public void setDelimMode(int n) {
		if (n == 0){
			delimSheet = "\03";
			delimTitle = "\02";	
		} else {
			delimSheet = "\03" + "_" + "\03";
			delimTitle = "\02" + "_" + "\02";
		}
	}
	
	private boolean isLandscape = true;
	/**
	 * Used by createHML, where it overrides the orientation from setData.
	 */
	public void setLandscape(boolean landscape) {
		this.isLandscape = landscape;
	}
	
	// set Log output mode
	public void setLog(boolean logWrite) {
		// Passes the flag only to the first existing handler in the order excel, csv, hml, json,
		// xml.
		this.logWrite = logWrite;
		
		if (excel != null) excel.setLog(logWrite);
		else if (csv != null) csv.setLog(logWrite);
		else if (hml != null) hml.setLog(logWrite);
		else if (json != null) json.setLog(logWrite);
		else if (xml != null) xml.setLog(logWrite);
	}

	// set File Type (강제)
	public void setFileType( String fileType ) {
		this.setFileType(fileType, false);
	}
	public void setFileType( String fileType, boolean ignoreFileExtension ) {
		// Drops a recognised extension first, for example "data.csv" with ("xlsx", true) becomes
		// "data" and then "data.xlsx".
		if (ignoreFileExtension) {
			String extKind = "xls xlsx cell csv json xml hml txt"; //key 워드
			String ext = this.fileName.substring(this.fileName.lastIndexOf(".")+1);
			if (extKind.indexOf(ext) > -1) {
				this.fileName = this.fileName.substring(0, this.fileName.lastIndexOf("."));//파일명변경
			}
		}
		
		if ("xls".equalsIgnoreCase(fileType)) {
			this.fileType = "xls";
			if (!this.fileName.toLowerCase().endsWith(".xls")) { 
				this.fileName += ".xls"; 
			}
			
		} else if ("xlsx".equalsIgnoreCase(fileType)) {
			this.fileType = "xlsx";
			if (!this.fileName.toLowerCase().endsWith(".xlsx")) { this.fileName += ".xlsx"; }
			
		} else if ("cell".equalsIgnoreCase(fileType)) {
			this.fileType = "xlsx";
			if (!this.fileName.toLowerCase().endsWith(".cell")) { this.fileName += ".cell"; }
			
		} else if ("excel".equalsIgnoreCase(fileType)) {
			if (this.fileName.toLowerCase().endsWith(".xls")) { this.fileType = fileType = "xls"; }
			else if (this.fileName.toLowerCase().endsWith(".xlsx")) { this.fileType = fileType = "xlsx"; }
			else if (this.fileName.toLowerCase().endsWith(".cell")) { this.fileType = fileType = "xlsx"; }
			else { this.fileType = fileType = "xls"; this.fileName += ".xls"; }
			
		} else if ("csv".equalsIgnoreCase(fileType)) {
			this.fileType = "csv"; 
			if (!this.fileName.toLowerCase().endsWith(".csv")) { this.fileName += ".csv"; }
			
		} else if ("json".equalsIgnoreCase(fileType)) {
			this.fileType = "json";
			if (!this.fileName.toLowerCase().endsWith(".json")) { this.fileName += ".json"; }
			
		} else if ("xml".equalsIgnoreCase(fileType)) {
			this.fileType = "xml";
			if (!this.fileName.toLowerCase().endsWith(".xml")) { this.fileName += ".xml"; }

		} else if ("hml".equalsIgnoreCase(fileType)) {
			this.fileType = "hml";
			if (!this.fileName.toLowerCase().endsWith(".hml")) { this.fileName += ".hml"; }
			
		} else if ("txt".equalsIgnoreCase(fileType)) {
			// txt leaves the file name unchanged.
			this.fileType = "txt";
			
		} else {
			// Any unrecognised type falls back to xls.
			this.fileType = "xls"; 
			if (!this.fileName.toLowerCase().endsWith(".xls")) { this.fileName += ".xls"; }
			
		} 
		
		// The new name is written back to the first sheet, which getFileName reads.
		if (sheets.size() > 0) {
			sheets.get(0).getSheetData().setFileName(fileName);
		}
		
		CommonUtil.log(" 강제 타입설정 fileType=" + fileType, logWrite);
		
		if ( "xls".equals(fileType) || "xlsx".equals(fileType) ) {
			this.checkPOI();
		}
		
	}
	
	public void setUseGroupTree(boolean useGroupTree) {
		this.useGroupTree = useGroupTree;
	}
	public boolean getUseGroupTree() {
		return this.useGroupTree;
	}
	
	public void setImageProcessType(int typ) {
		// Out-of-range values become 0, for example 5 gives 0 while 2 is kept.
		if ( typ < 0 || typ > 3 ) typ = 0;
		imageProcessType = typ; 
	}
	public int getImageProcessType() {
		return imageProcessType;
	}
	
	public void setPrintSetup(ExcelPrintSetup ps){
		this.printSetup = ps;
	}
	public ExcelPrintSetup getPrintSetup(){
		return this.printSetup;
	}
	
	public boolean isDirect() {
		return isDirect;
	}
	public boolean isAllTypeToText() {
		if ( sheets.size() > 0 ) return sheets.get(0).getSheetData().isAllTypeToText();
		return false;
	}
	public boolean isTextToGeneral() {
		if ( sheets.size() > 0 ) return sheets.get(0).getSheetData().isTextToGeneral();
		return false;
	}
	public boolean isTypeToText() {
		// True only when all types are converted to text and text is not turned back into general.
		if(this.isAllTypeToText() && !this.isTextToGeneral() ) {
			return true;
		}
		return false; 
	}
	
	/**
	 * Requests pages 1, 2, 3 and so on until the callback returns null, appending each page to the
	 * last sheet; an empty page adds nothing and the loop moves on.
	 */
	private void setDirectDown2ExcelCallbackData() throws Exception {
		int pageNum = 1;
		List page;
		
		while((page = callbackEvent.pageCallback(pageNum++)) != null) {
			appendMultiData(page);
		}
	}
	
}
