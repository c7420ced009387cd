package com.calnelin.ibsheetLoader;

import com.calnelin.ibsheet.IBSheetDown;
import com.calnelin.ibsheet.util.CommonUtil;
import com.calnelin.ibsheet.util.LoadExcelCallbackInterface;
import com.calnelin.ibsheet.util.MemoryMonitor;
import com.calnelin.ibsheet.util.ReqUtil;
import com.calnelin.ibsheet.util.Version;
import com.calnelin.ibsheetLoader.loadCSV.CSVLoader;
import com.calnelin.ibsheetLoader.loadExcel.ExcelPOILoader;
import com.calnelin.ibsheetLoader.loadExcel.XLSLoader;
import com.calnelin.ibsheetLoader.loadExcel.XLSXClassLoader;
import com.calnelin.ibsheetLoader.loadExcel.XLSXLoader;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.mozilla.universalchardet.UniversalDetector;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 컨트롤러 단에서 IBSheet 의 파일 업로드 요청을 처리하는 클래스입니다.<br>
 * 생성자에서 HttpServletRequest, HttpServletResponse 를 전달받으며, 파일의 정보와 설정 파라미터 등을 담고 업로드된 파일의 내용을 values 값으로 할당하는 Json String으로 브라우저에 전달하게 됩니다.
 */
public class IBSheetLoad {
	private boolean logWrite = false;
	private long startTime = 0;
	private long endTime = 0;
	private File srcFile = null;
	private String fileType;
	private String fileName;
	private boolean usePoi = true; // use Poi, basic setting. 
	private String textSpliter = null;
	private String delimParam = "\\|";
	private String delimMulti = "\\^";
	private boolean autodetectCSV = false;
	private boolean autodetectEncoding = true;
	private boolean skipEmptyRow = true;
	private boolean mergeProcess = true;
	private String sheetWork = "";
	private boolean numberCellText = false;
	private String workbookPassword = "";
	private List<String> errorMessages = new ArrayList<String>();
	private boolean lastHeaderRowMatch = false;
	
	/** 파일 업로드 처리를 초기화합니다.(로그 기능 미사용) */
	public IBSheetLoad() throws Exception {
		this(null, null);
	}
	
	/** 파일 업로드 처리를 초기화합니다.(로그 기능 미사용)
	 * @param req HttpServletRequest
	 * @param res HttpServletResponse
	 */
	public IBSheetLoad(HttpServletRequest req, HttpServletResponse res) throws Exception  {
		this(req, res, false);
	}
	
	/** 파일 업로드 처리를 초기화합니다.
	 * @param req HttpServletRequest
	 * @param res HttpServletResponse
	 * @param logWrite 로그 기능 사용여부 (true, false)
	 * @see com.calnelin.ibsheet.util.CommonUtil#setDomain(HttpServletRequest)
	 */
	public IBSheetLoad(HttpServletRequest req, HttpServletResponse res, boolean logWrite) throws Exception  {
		this(req, res, null, logWrite);
	}
	
	/** 파일 업로드 처리를 초기화합니다.(로그 기능 미사용)
	 * @param req HttpServletRequest
	 * @param res HttpServletResponse
	 * @param tempPath 업로드되는 파일을 임시 저장할 로컬 폴더
	 */
	public IBSheetLoad(HttpServletRequest req, HttpServletResponse res, String tempPath) throws Exception  {
		this(req, res, tempPath, false);
	}
	
	/** 파일 업로드 처리를 초기화합니다.
	 * @param req HttpServletRequest
	 * @param res HttpServletResponse
	 * @param tempPath 업로드되는 파일을 임시 저장할 로컬 폴더
	 * @param logWrite 로그 기능 사용여부 (true, false)
	 * @see com.calnelin.ibsheet.util.CommonUtil#setDomain(HttpServletRequest)
	 */
	public IBSheetLoad(HttpServletRequest req, HttpServletResponse res, String tempPath, boolean logWrite) throws Exception  {
		this.logWrite = logWrite;
		this.tempPath = tempPath;
		if (req != null && res != null) {
			setService(req, res);
		} 
	}
	
	/** HttpServletRequest, HttpServletResponse를 설정합니다.
	 * 생성자에서 request, response를 전달받지 않을 경우 사용합니다.
	 * @param req HttpServletRequest 
	 * @param res HttpServletResponse
	 * @throws Exception 요청 크기가 가용 메모리보다 클 경우 에러정보("-11^IBSheet_Server_OutOfMemory")를 전달합니다.
	 */
	public void setService(HttpServletRequest req, HttpServletResponse res) throws Exception{
		this.req = req;
		this.res = res;
		CommonUtil.setDomain(req);
		if (req.getContentLength() > Runtime.getRuntime().freeMemory()) {
			throw new Exception("-11^IBSheet_Server_OutOfMemory");
		}
	}
	
	private String webServerDomain;
	/** 웹서버 정보를 설정합니다. (예 : http://127.0.0.1:8080) */
	public void setWebServerDomain(String webServerDomain){
		this.webServerDomain = webServerDomain;
	}
	
	/** 설정된 웹서버정보를 반환합니다. (예 : http://127.0.0.1:8080) */
	public String getWebServerDomain() {
		return webServerDomain;
	}
	
	private String encoding = "UTF-8";
	/** 기본인코딩 (ex. EUC-KR, UTF-8) */
	public void setEncoding(String encoding) { 
		this.encoding = encoding;
	}
	
	private HttpServletRequest req;
	private HttpServletResponse res;
	private String sheetData;
	private List<Map<String, String>> configMap;
	private IBSheetLoaderInterface loader;
	
	private boolean serverFormatAdjustment = false;
	private LoadExcelCallbackInterface callbackEvent;
	
	/** 
	 * 날짜 데이터를 서버에서 지정 형식으로 변환할 경우 true로 설정합니다.
	 * @param serverFormatAdjustment 서버에서 날짜 형식 변환 (true, false)
	 */
	public void setServerFormatAdjustment(boolean serverFormatAdjustment) {
		this.serverFormatAdjustment = serverFormatAdjustment;
	}
	
	/** 콜백인터페이스를 연결합니다.
	 * @param event 콜백인터페이스 구현체
	 * @see com.calnelin.ibsheet.util.LoadExcelCallbackInterface
	 */
	public void EventRegistration(LoadExcelCallbackInterface event) {
		callbackEvent = event; 
	}
	/** 
	 * 동작 중지. 임시로 저장된 임시파일과 참조변수들을 삭제합니다.<br>
	 * 작업 완료시 반드시 호출해주시길 권장합니다.
	 */
	public void close() {
		if (loader != null) {
			loader.close();
			loader = null;
		}
		if (srcFile != null) {
			if (!srcFile.delete()) srcFile.deleteOnExit();
		}
		sheetData = null;
		if (configMap != null) {
			configMap.clear();
			configMap = null;
		}
		endTime = System.currentTimeMillis();
		CommonUtil.log("##  " + "업로드 총 소요시간 : "+ (float)(endTime - startTime)/1000 + "초", logWrite);
		CommonUtil.log("LoadExcel End...", logWrite);
		CommonUtil.log(MemoryMonitor.showMemory(), logWrite);
	}
	
	/** 요청에서 설정 파라미터와 업로드 파일을 읽습니다.
	 * Content-Type 이 없는 요청에는 클라이언트 파일찾기 버튼을 누르는 스크립트를 전달합니다.
	 */
	public void setData() throws Exception {
		setData(null, null);
	}
	
	/** 업로드 파일 정보를 읽습니다.
	 * @param filePath 업로드 파일 경로
	 */
	public void setData(String filePath) throws Exception  {
		setData(null, filePath);
	}
	
	/** 설정 파라미터와 업로드 파일의 경로를 설정합니다.
	 * @param dataStr 설정 파라미터를 String으로 전달
	 * @param filePath 업로드 파일 경로 (설정 파라미터에 같은 정보가 설정되어 있을 경우 파라미터의 값을 무시하고 전달되는 값을 사용합니다.)
	 */
	public void setData(String dataStr, String filePath) throws Exception  {
		// 파일찾기, 크로스도메인 스크립트로 이미 응답한 요청은 다시 읽지 않는다.
		if (res != null && res.isCommitted()) return;
		if (req != null && (req.getContentType() == null || "".equals(req.getContentType())) ) {
			setHeader();
			OutputStream out = res.getOutputStream();
			if (req.getAttribute("ibClick") != null && !"".equals(req.getAttribute("ibClick"))) {
				out.write(("").getBytes());			
			} else {
				req.setAttribute("ibClick", "on");
				out.write(getClick().getBytes(encoding));
			}
			out.flush();
			out.close();
			return;
		}
		CommonUtil.log(Version.getSheetVersion(), logWrite);
		CommonUtil.log("Load File start...", logWrite);
		startTime = System.currentTimeMillis();
		CommonUtil.log(MemoryMonitor.showMemory(), logWrite);	
		if (filePath != null && !"".equals(filePath)) {
			// 파일은 호출한 쪽이 저장해 둔 것을 쓰고, 설정은 dataStr 이 없으면 요청의 ColumnTag 파라미터에서 읽는다.
			sheetData = (dataStr != null && !"".equals(dataStr)) ? dataStr : CommonUtil.getRequestData(req, encoding, null, "ColumnTag");
			srcFile = new File(filePath);
			fileType = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();			
			fileName = srcFile.getName();
		} else {			
			try {
				getRequestData(true);	
			} catch (Exception ex) {
				if (logWrite) ex.printStackTrace();	
				if (ex != null && ex.getMessage() != null && ex.getMessage().indexOf("extension not supported") > -1) {
					throw ex;
				}
				setHeader();
				OutputStream out = res.getOutputStream();
				out.write(getCrossLoader().getBytes(encoding));
				out.flush();
				out.close();
				return;
			}
		}
		
		if (startTag1.equals("<") == false) sheetData = CommonUtil.replace(sheetData, startTag1, "<");
		if (startTag2.equals(">") == false) sheetData = CommonUtil.replace(sheetData, startTag2, ">");
		if (closingTag1.equals("</") == false) sheetData = CommonUtil.replace(sheetData, closingTag1, "</");
		if (closingTag2.equals(">") == false) sheetData = CommonUtil.replace(sheetData, closingTag2, ">");
		
		configMap = new ArrayList<Map<String, String>>();
		String[] sheetDatas = sheetData.split(delimSheet, -1);
		for (int i=0; i<sheetDatas.length; i++) {
			configMap.add(CommonUtil.getTagMap(sheetDatas[i]));
		}
		if (req != null) setExtendParam(0);
		String serverFile = getParam(0, "ServerFile");
		String crossDomain = getParam(0, "CrossDomain");
		if (req != null && "1".equals(crossDomain) && (serverFile == null || "".equals(serverFile)) ) {
			setHeader();
			OutputStream out = res.getOutputStream();
			out.write(getCrossLoader().getBytes(encoding));
			out.flush();
			out.close();
			return;
		}
		if ( (srcFile == null || !srcFile.exists()) && serverFile != null && !"".equals(serverFile) ) {
			File serverSrcFile = resolveServerFile(serverFile);
			if (serverSrcFile != null) srcFile = serverSrcFile;
		}

		textSpliter = getParam(0, "Deli");
		if (textSpliter == null || "".equals(textSpliter)) textSpliter = getParam(0, "ColSeparator");
		String isSkip = getParam(0, "SkipEmptyRow");
		if ("false".equals(isSkip) || "0".equals(isSkip)) skipEmptyRow = false;
		workbookPassword = getParam(0, "WorkbookPassword");
		endTime = System.currentTimeMillis();
		CommonUtil.log("##  " + "파일로드 소요시간 : "+ (float)(endTime - startTime)/1000 + "초", logWrite);
		CommonUtil.log("fileType=" + fileType, logWrite);
	}
	
	private File resolveServerFile(String serverFile) throws IOException {
		File base = new File(tempPath == null ? "" : tempPath).getCanonicalFile();
		File target = new File(serverFile);
		if (!target.isAbsolute()) target = new File(base, serverFile);
		target = target.getCanonicalFile();
		String basePath = base.getPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (target.getPath().startsWith(prefix)) return target;
		return null;
	}
	
	/** 업로드된 파일을 분석하며 분석기 Instance를 생성합니다.(setData 선요청) */
	public void loadFile() throws Exception {
		if (srcFile == null) {
			setData();
		}
		loadFile(srcFile);
	}
	
	/** 업로드된 파일을 분석하며 분석기 Instance를 생성합니다.(setData 선요청). 파일 분석해야 할 경우 호출합니다.(ex. 정보조회, 정보값 호출 등)
	 * @param filePath 업로드 파일 경로
	 */
	public void loadFile(String filePath) throws Exception {
		loadFile(filePath, false);
	}
	
	/** 업로드된 파일을 분석하며 분석기 Instance를 생성합니다.(setData 선요청). 파일 분석해야 할 경우 호출합니다.(ex. 정보조회, 정보값 호출 등)
	 * @param filePath 업로드 파일 경로
	 * @param deleteSrcFile 전달된 업로드 임시파일을 삭제할지 여부
	 */
	public void loadFile(String filePath, boolean deleteSrcFile) throws Exception {
		if (srcFile == null) {
			setData();
		}
		File file = new File(filePath);
		if (file.exists() && file.isFile()) {
			CommonUtil.log("file : "+ filePath +" , exist. load file...", logWrite);
			loadFile(file, deleteSrcFile);
			return;
		}
		throw new FileNotFoundException();
	}
	
	/** 업로드된 파일을 분석하며 분석기 Instance를 생성합니다.(setData 선요청). 파일 분석해야 할 경우 호출합니다.(ex. 정보조회, 정보값 호출 등)
	 * @param file 업로드 임시 파일
	 */
	public void loadFile(File file) throws Exception {
		loadFile(file, false);
	}
	
	/** 업로드된 파일을 분석하며 분석기 Instance를 생성합니다.(setData 선요청). 파일 분석해야 할 경우 호출합니다.(ex. 정보조회, 정보값 호출 등)
	 * @param file 업로드 임시 파일
	 * @param deleteSrcFile 전달된 업로드 임시파일을 삭제할지 여부
	 */
	public void loadFile(File file, boolean deleteSrcFile) throws Exception {
		if (fileType == null && file == null) return;
		
		if (deleteSrcFile && srcFile != null) {
			srcFile.delete();
			srcFile = file;
		}
		
		if (maxFileSize != 0) {
			if (file.length() > maxFileSize) throw new Exception("-10^OverMaxFileSize"); // file size over. 
		}
		
		CommonUtil.log("file : [" + fileName + "]  Parse Start", logWrite);
		if ("xls".equals(fileType) || "xlsx".equals(fileType) || "xlt".equals(fileType) || "xltx".equals(fileType) || "cell".equals(fileType)) {
			if (usePoi) {
				if (CommonUtil.getVersion() < 1.5) {
					usePoi = false;
				} else {
					if ("cell".equals(fileType)) {
						usePoi = false;
					} else if (getExtendParam(0, "USE_POI")!=null && !"".equals(getExtendParam(0, "USE_POI")) && ("false".equalsIgnoreCase(getExtendParam(0, "USE_POI")) || "0".equals(getExtendParam(0, "USE_POI")))) {
						usePoi = false;
					}
				}
			}
			if (usePoi) {
				try {
					Class.forName("org.apache.poi.xssf.usermodel.XSSFWorkbook");
					String loadMode = getParam(0, "Mode");
					if (loadMode != null && overLimitAllow && ("xlsx".equals(fileType) || "xltx".equals(fileType) || "cell".equals(fileType))) {
						usePoi = false;
					}
				} catch (ClassNotFoundException e) {
					CommonUtil.log("POI Library not found!", logWrite);
					usePoi = false;
				} catch (Error er) {
					CommonUtil.log("POI Version was not matched!", logWrite);
					usePoi = false;
				}
			}
			if (usePoi) {
				CommonUtil.log(fileType + " POI TYPE", logWrite);
				if (overLimitAllow) {
					loader = new ExcelPOILoader(file,fileType, false, maxRowsLimit, maxColsLimit, maxWorkSheets, workbookPassword);
				} else {
					loader = new ExcelPOILoader(file,fileType, workbookPassword);
				}
				loader.setLog(logWrite);
			} else {
				CommonUtil.log(fileType + " TYPE", logWrite);
				if ("xls".equals(fileType) || "xlt".equals(fileType)) {
					loader = new XLSLoader(file, maxRows, maxColumns);
					loader.setLog(logWrite);
				} else if ("xlsx".equals(fileType) || "xltx".equals(fileType) || "cell".equals(fileType)) {
					if (overLimitAllow) {
						loader = new XLSXLoader(file, maxRowsLimit, maxColsLimit, maxWorkSheets);
					} else {
						loader = new XLSXLoader(file);
					}
					((XLSXLoader)loader).setNumberCellText(numberCellText);
					loader.setLog(logWrite);
				}
			}
			loader.setServerFormatAdjustment(serverFormatAdjustment);
		} else if ("csv".equals(fileType)) {
			CommonUtil.log("CSV TYPE", logWrite);
			String fileEncoding = "";
			if (autodetectEncoding) {
				fileEncoding = getFileEncoding(file);
			} else {
				fileEncoding = getParam(0, "Encoding");
				if (fileEncoding.isEmpty()) fileEncoding = encoding;
			}
			
			if (autodetectCSV) {
				loader = new CSVLoader(file, fileEncoding, Character.valueOf(','), Character.valueOf('\"'));
			} else if (textSpliter != null && !"".equals(textSpliter)) {
				loader = new CSVLoader(file, fileEncoding, textSpliter, Character.valueOf('\"'));
			} else {
				loader = new CSVLoader(file, fileEncoding, "");
			}
			loader.setLog(logWrite);
		} else {
			CommonUtil.log(fileType + " : TEXT TYPE, Encoding="+ encoding, logWrite);
			if (textSpliter == null || "".equals(textSpliter)) textSpliter = "\t";
			if (autodetectEncoding) {
				loader = new CSVLoader(file, getFileEncoding(file), textSpliter);
			} else {
				String _encoding = getParam(0, "Encoding");
				if (_encoding.isEmpty()) _encoding = encoding;
				loader = new CSVLoader(file, _encoding, textSpliter);
			}
			loader.setLog(logWrite);
		}
	}
	
	private String getFileEncoding(File file) {
		String realEncoding = null;
        try {
            byte[] buf = new byte[4096];
            FileInputStream fis = new FileInputStream(file);
            UniversalDetector detector = new UniversalDetector(null);
            int nread;
            while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, nread);
            }
            detector.dataEnd();
            realEncoding = detector.getDetectedCharset();
            if ("WINDOWS-1252".equals(realEncoding)) {
            	realEncoding = null;
            }
            CommonUtil.log("TEXT File Detected Encoding=" + realEncoding, logWrite);
            fis.close();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        return realEncoding;
	}
	
	/** 업로드된 파일의 원본 파일 이름을 반환합니다.(없을 경우 null) */
	public String getFileName() throws Exception {
		if (srcFile == null) {
			setData();
		}
		return fileName;
	}
	
	/** 업로드된 임시파일의 원본을 반환합니다.(setData 선요청) */
	public File getUploadFile() throws Exception {
		if (srcFile == null) {
			setData();
		}
		return srcFile;
	}

	/** 업로드된 임시파일의 파일 이름을 반환합니다.(setData 선요청) */
	public String getUploadFileName() throws Exception {
		if (srcFile == null) {
			setData();
		}
		return srcFile.getName();
	}
	
	/** 업로드된 파일을 분석하며 브라우저에 IBSheet에 로드 명령을 전달합니다.(setData, loadFile 선요청) */
	public void writeToBrowser() throws Exception {
		if (srcFile == null) {
			setData();
		}
		if (loader == null) {
			loadFile();
		}
		if (loader == null) {
			return;
		}
		setHeader();
		OutputStream out = res.getOutputStream();
		for (int i=0; i<configMap.size(); i++) { 
			try {
				out.write(getResponse(i).getBytes(encoding));
			} catch (Exception ex) {
				if (logWrite) ex.printStackTrace();
				throw ex;
			}
		}
		out.flush();
		out.close();
	}
	
	/** 전역 json string을 브라우저에 전달하며 IBsheet에로드 명령을 전달합니다.
	 * @param json 전역 json String
	 */
	public void writeJsonToBrowser(String json) throws Exception {
		setHeader();
		String sheetId = CommonUtil.escapeScript(getParam(0, "SheetID"));
		int sheetAppend = getParamInt(0, "Append");
		int listSize = 0;
		try {
			Object x = new JSONParser().parse(json);
			listSize = ((JSONArray)x).size();
		} catch(Exception ex) {
			if (logWrite) ex.printStackTrace();
			listSize = json.split("\\{").length-1;
		}
		StringBuilder sb = new StringBuilder(1024);
		sb.append("<!doctype html><head>");
		sb.append("<script>window.parent.postMessage(");
		sb.append("'IBSheetOnLoadExcel^"+sheetId+"^"+listSize+"^EXCEL^Append="+sheetAppend);
		sb.append("\u0003");
		sb.append("{");
		sb.append("\"Result\" : {\"Code\":1, \"Message\":\"ExcelDone\"}");
		sb.append(",");
		sb.append("\"data\" : ");
		sb.append(json);
		sb.append("}");
		sb.append("', '*'); </script>");
		sb.append("</head></html>");
		OutputStream out = res.getOutputStream();
		try {
			out.write(sb.toString().getBytes(encoding));
		} catch (Exception ex) {
			if (logWrite) ex.printStackTrace();
			throw ex;
		}
		sb = null;
		out.flush();
		out.close();
	}

	/** 업로드된 파일을 분석하며 전글로벌 json String을 반환합니다.(setData, loadFile 선요청) 
	 * @param encoding 인코딩
	 */
	public String getJsonString(String encoding) throws Exception {
		if (srcFile == null) {
			setData();
		}
		if (loader == null) {
			loadFile();
		}
		if (loader == null) {
			return null;
		}
		if (res != null) setHeader();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i=0; i<configMap.size(); i++) {
			try {
				out.write(getJsonStr(i).getBytes(encoding));
			} catch (Exception ex) {
				if (logWrite) ex.printStackTrace();
				throw ex;
			}
		}
		out.flush();
		out.close();
		return out.toString(encoding);
	}

	/** 업로드된 파일을 분석하며 전글로벌 json String을 반환합니다.(setData, loadFile 선요청) (설정된 기본 인코딩 사용) */
	public String getJsonString() throws Exception {
		return getJsonString(encoding);
	}
	
	/** 분석한 데이터를 json 문자열로 파일에 저장합니다.(setData, loadFile 선요청) 
	 * @param targetFileName 저장할 파일 경로 및 파일명
	 */
	public void writeTo(String targetFileName) throws Exception {
		OutputStream out = new FileOutputStream(new File(targetFileName));
		try {
			writeToStream(out);
		} finally {
			out.close();
		}
	}
	
	/** 분석한 데이터를 json 문자열로 OutputStream에 전달합니다.(setData, loadFile 선요청) 
	 * @param out OutputStream
	 */
	public void writeToStream(OutputStream out) throws Exception {
		if (srcFile == null) {
			setData();
		}
		if (loader == null) {
			loadFile();
		}
		if (loader == null) {
			return;
		}
		for (int i=0; i<configMap.size(); i++) {
			out.write(getDataStr(i).getBytes());
		}
		out.flush();
		out.close();
	}
	
	public void XLSXTest(OutputStream out) throws Exception{
		if (srcFile == null) {
			setData();
		}
		XLSXClassLoader loader = new XLSXClassLoader(srcFile);
		loader.setLog(logWrite);
		loader.getWb().saveTo(out);
		out.flush();
		out.close();
	}
	
	private void getRequestData(boolean both) throws Exception{
		ReqUtil ru = new ReqUtil(req, encoding);
		if (both) sheetData = ru.getRequestData("ColumnTag");
		ReqUtil.FileInfo f = ru.getRequestFile(tempPath);
		srcFile = f.getFile();
		fileType = f.getFileExt();
		fileName = f.getFileName();
	}
	
	/** txt, csv 파일의 열 구분자를 설정합니다.
	 * @param textSpliter ( "," or "|" )
	 */
	public void setTextSpliter(String textSpliter) {
		this.textSpliter = textSpliter;
	}

	public String getTextSpliter(){
		return textSpliter;
	}
	
	/** 엑셀 파일 분석에 Apache POI 라이브러리를 사용할지 설정합니다.
	 * @param usePOI true(기본동작)일 경우 Apache Poi Library 사용.
	 */
	public void setUsePOI(boolean usePOI) {
		this.usePoi = usePOI;
	}
	
	private void setHeader() {
		res.setHeader("Cache-Control", "no-store");
		res.setHeader("Pragma", "no-cache");
		res.setDateHeader("Expires", 0);
		if (req.getProtocol().equals("HTTP/1.1")) res.setHeader("Cache-Control", "no-cache");
	}
	
	private String getClick(){
		return "<script type='text/javascript'>try { parent.document.getElementById('IBSheetLoadExcelFileFinder').click();} catch(e) { window.parent.postMessage('IBSheetLoadExcelFileFinder', '*'); }</script>";
	}
	
	/** CrossDomain=1 설정시 시트 내 파일찾기 버튼을 위한 부속 스크립트를 생성합니다.
	 * @return cross domain 처리용 form, iframe 과 script (이미 처리된 경우 빈 문자열)
	 */
	public String getCrossLoader(){
		if (sheetData != null && sheetData.indexOf("CrossDomainChecked") > -1) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder(1024);
			
			String url = getParam(0, "LoadExcelUrl");
			String sheetId = getParam(0, "SheetID");
			String fileExt = getParam(0, "FileExt");
			
			if (url == null || "".equals(url)) {
				url = req.getRequestURI();
				url = url.substring( url.lastIndexOf("/")+1 );
			}
			sheetData = CommonUtil.replace(sheetData, "CrossDomain", "CrossDomainChecked");
			
			String LoadExcelSheetIDList = "";
			String loadSheetId = getParam(0, "LoadExcelSheetID");
			if (loadSheetId != null && !"".equals(loadSheetId)) {
				String[] LoadExcelSheetID = loadSheetId.split("\\^");
				for (int i=0; i<LoadExcelSheetID.length; i++) {
					if (i > 0) {
						LoadExcelSheetIDList += ",";
					}
					LoadExcelSheetIDList += "'" + CommonUtil.escapeScript(LoadExcelSheetID[i]) + "'";
				}
			}
			String escapedColumnTag = CommonUtil.replace(CommonUtil.replace(sheetData, "&", "&amp;"), "<", "&lt;");
			
			escapedColumnTag = escapedColumnTag.replaceAll("(?i)script>", "IB_XSS_script");
			LoadExcelSheetIDList = LoadExcelSheetIDList.replaceAll("(?i)script>", "IB_XSS_script");
			url = CommonUtil.escapeXml(url.replaceAll("(?i)script>", "IB_XSS_script")).replace("'", "&#39;");
			sheetId = CommonUtil.escapeScript(sheetId.replaceAll("(?i)script>", "IB_XSS_script"));
			fileExt = CommonUtil.escapeScript(fileExt.replaceAll("(?i)script>", "IB_XSS_script"));

			// form, iframe 
			sb.append("<form id=iform action='"+ url +"' enctype='multipart/form-data' method='post'>\r\n");
			sb.append("<textarea name='columnTag'>"+escapedColumnTag+"</textarea>\r\n");
			sb.append("<input type=file name=file id=IBSheetLoadExcelFileFinder>\r\n");
			sb.append("<input type=submit>\r\n");
			sb.append("</form>\r\n");
			sb.append("<iframe id='ifrm' name='ifrm' width='300px' height='300px' src='"+url+"'></iframe>\r\n");
			sb.append("<script type='text/javascript'>\r\n");
			sb.append(" var targetWnd = null;\r\n");
			sb.append(" if (opener!=null) {\r\n");
			sb.append("     targetWnd = opener;\r\n");
			sb.append(" } else {\r\n");
			sb.append("     targetWnd = parent;\r\n");
			sb.append(" }\r\n");
			sb.append(" var D = document.getElementById('iform');\r\n");
			sb.append(" setTimeout(function(){IBSheet_mLoadExcelCheck2(D);},100);\r\n");
			sb.append(" function IBSheet_mLoadExcelCheck2(D)\r\n");
			sb.append(" {\r\n");
			sb.append("     var ff = document.getElementById('IBSheetLoadExcelFileFinder');\r\n");
			sb.append("     if (ff) {\r\n");
			sb.append("         var TheFileExt    = ff.value;\r\n");
			sb.append("         var allowFileType = {};\r\n");
			sb.append("         var allowfileExt  = '"+ fileExt +"';\r\n");
			sb.append("         if (TheFileExt != '')\r\n");
			sb.append("         {\r\n");
			sb.append("             if (allowfileExt != '') {\r\n");
			sb.append("                 var allowfileExtArr = allowfileExt.split('|');\r\n");
			sb.append("                 for (var i = 0, max = allowfileExtArr.length ; i < max ; i++) {\r\n");
			sb.append("                     allowFileType['.' + allowfileExtArr[i]] = 1;\r\n");
			sb.append("                 }\r\n");
			sb.append("             } else {\r\n");
			sb.append("                 allowFileType = {'.':1, '.xls':1, '.xlsx':1};\r\n");
			sb.append("             }\r\n");
			sb.append("             if (TheFileExt.indexOf('.') > -1)\r\n");
			sb.append("             {\r\n");
			sb.append("                 var filename = TheFileExt;\r\n");
			sb.append("                 TheFileExt = TheFileExt.substring(TheFileExt.lastIndexOf('.'), TheFileExt.length).toLowerCase();\r\n");
			sb.append("                 if (allowFileType[TheFileExt])\r\n");
			sb.append("                 {");
			if (!"DirectLoadExcel".equals(req.getParameter("SheetWork"))) {
				sb.append("                     try {\r\n");
				sb.append("                         var LoadExcelSheetIDList = ["+ LoadExcelSheetIDList +"];\r\n");
				sb.append("                         for (var i=0; i<LoadExcelSheetIDList.length; i++) {\r\n");
				sb.append("                             targetWnd.Grids[LoadExcelSheetIDList[i]].ShowProcessDlg('Upload');\r\n");
				sb.append("                         }\r\n");
				sb.append("                     } catch(e) {\r\n");
				sb.append("                         window.parent.postMessage('IBSheetLoadExcelShowProcessDlg', '*');\r\n");
				sb.append("                     }\r\n");
			}
			sb.append("                     D.submit();\r\n");
			sb.append("                     try {\r\n");
			sb.append("                         if (targetWnd.Grids.OnLoadFileSelect) {\r\n");
			sb.append("                             targetWnd.Grids.OnLoadFileSelect(targetWnd.Grids[targetWnd.Grids.g_targetExcelSheetID], 'EXCEL', filename);\r\n");
			sb.append("                         }\r\n");
			sb.append("                     } catch(e) {\r\n");
			sb.append("                         window.parent.postMessage('IBSheetLoadFileSelect^EXCEL^"+sheetId+"\\x03' + filename, '*');\r\n");
			sb.append("                     }\r\n");
			sb.append("                 } else {\r\n");
			sb.append("                     try {\r\n");
			sb.append("                         targetWnd.Grids[targetWnd.Grids.g_targetExcelSheetID].Alert('InvalidExcelFileExtension');\r\n");
			sb.append("                     } catch(e) {\r\n");
			sb.append("                         window.parent.postMessage('IBSheetLoadFileExtError^EXCEL^"+sheetId+"', '*');\r\n");
			sb.append("                     }\r\n");
			sb.append("                 }\r\n");
			sb.append("             } else {\r\n");
			sb.append("                 try {\r\n");
			sb.append("                     targetWnd.Grids[targetWnd.Grids.g_targetExcelSheetID].Alert('InvalidExcelFileExtension');\r\n");
			sb.append("                 } catch(e) {\r\n");
			sb.append("                     window.parent.postMessage('IBSheetLoadFileExtError^EXCEL^"+sheetId+"', '*');\r\n");
			sb.append("                 }\r\n");
			sb.append("             }\r\n");
			sb.append("         } else {\r\n");
			sb.append("             setTimeout(function(){IBSheet_mLoadExcelCheck2(D);},100);\r\n");
			sb.append("         }\r\n");
			sb.append("     } else {\r\n");
			sb.append("         setTimeout(function(){IBSheet_mLoadExcelCheck2(D);},100);\r\n");
			sb.append("     }\r\n");
			sb.append(" };\r\n");
			sb.append("</script>\r\n");
			return sb.toString();
		}
	}
	
	private String getDataStr(int sheetIdx) throws Exception {
		StringBuilder sb = new StringBuilder(1024);
		sb.append("\"data\": [");
		List<List<String[]>> data;
		try {
			data = getDataList(sheetIdx);
		} catch (Exception ex) {
			throw ex;
		}
		if (maxRows > 0 && data.size() > maxRows) {
			throw new Exception("-1^OverMaxRow");
		}
		if (maxColumns > 0 && data.size() > 0 && data.get(0).size() > maxColumns) {
			throw new Exception("-3^OverMaxColumns");
		}
		for (int i=0; i<data.size(); i++) {
			List<String[]> t = data.get(i);
			JSONObject rowJson = new JSONObject();
			for (String[] c : t) {
				rowJson.put(c[0], c[1]);
			}
			if (callbackEvent != null) {
				callbackEvent.callback(rowJson);
			}
			sb.append(CommonUtil.json2Replace(rowJson.toJSONString()));
			if (i < data.size()-1) sb.append(",");
		}
		sb.append("]");
		
		data = null;
		return sb.toString();
	}
	
	private String getFullDataStr(int workSheetCount) throws Exception {
		StringBuilder sb = new StringBuilder(1024);
		String _t = "";
		if ("xls".equals(fileType) || "xlsx".equals(fileType) || "xlt".equals(fileType) || "xltx".equals(fileType) || "cell".equals(fileType)) {
			_t = "excel";
		} else {
			_t = "text";
		}
		sb.append("\"fileType\": ");
		sb.append("\"");
		sb.append(_t);
		sb.append("\"");
		sb.append(",\"fileExt\": ");
		sb.append("\"");
		sb.append(fileType);
		sb.append("\"");
		
		sb.append(", \"fileName\": ");
		sb.append("\"");
		String _fileName = fileName.replace("\\", "/").replace("'", "\\'");
		if (_fileName.indexOf("/")>-1) {
			String[] xx = _fileName.split("/");
			_fileName = xx[xx.length-1];
			if ("".equals(_fileName)) _fileName = fileName.replace("/", "");
		}
		sb.append(_fileName);
		sb.append("\"");
		sb.append(",");
		
		sb.append("\"sheetData\": [");
		if (loader != null) {
			List<List<List<String>>> loaderData = getFullData(0);
			int loaderDataSize = loaderData.size();
			if (loaderDataSize > 0) {
				int sheetNum = 0;
				int size = workSheetCount > 0 ? Math.min(workSheetCount, loaderDataSize) : loaderDataSize;
				for (int i=0; i<size; i++) {
					if (i > 0) sb.append(",");
					int maxCol = 0;
					sheetNum = i+1;
					String sheetName = loader.getSheetNames().get(i);
					sb.append(" { \"sheetName\": ");
					sb.append("\"");
					sb.append(CommonUtil.replace(sheetName, "\"", "\\\\\""));
					sb.append("\"");
					sb.append(", \"sheetNo\": ");
					sb.append("\"");
					sb.append(sheetNum);
					sb.append("\"");
					sb.append(", \"data\": [");
					
					List<List<String>> list = loaderData.get(i);
					if (maxRows > 0 && list.size() > maxRows) {
						throw new Exception("-1^OverMaxRow");
					}
					
					for (int j=0; j<list.size(); j++) {
						if (j > 0) sb.append(",");
						List<String> row = list.get(j);
						JSONObject rowJson = new JSONObject();
						if (maxColumns > 0 && row.size() > maxColumns) {
							throw new Exception("-3^OverMaxColumns");
						}
						
						for (int k=0; k<row.size(); k++) {
							rowJson.put("Col" + k, CommonUtil.replace(CommonUtil.replace(row.get(k), "\r", ""), "\n", "\\n"));
						}
						sb.append(CommonUtil.json2Replace(rowJson.toJSONString()));
						if (row.size() > maxCol) maxCol = row.size();
					}
					sb.append("]");
					sb.append(", \"maxCol\": ");
					sb.append("\"");
					sb.append(maxCol);
					sb.append("\"");
					sb.append(", \"rows\": ");
					sb.append("\"");
					sb.append(list.size());
					sb.append("\"");
					sb.append("}");
				}
			}
			loaderData = null;
		}
		sb.append("]");
		
		return sb.toString();
	}
	
	private String getJsonStr(int sheetIdx) throws Exception {
		StringBuilder sb = new StringBuilder(1024);
		sb.append("[");
		List<List<String[]>> data;
		try {
			data = getDataList(sheetIdx);
		} catch(Exception ex) {
			throw ex;
		}
		if (maxRows > 0 && data.size() > maxRows) {
			throw new Exception("-1^OverMaxRow");
		}
		if (maxColumns > 0 && data.size() > 0 && data.get(0).size() > maxColumns) {
			throw new Exception("-3^maxColumns["+ maxColumns +"] over");
		}
		
		for (int i=0; i<data.size(); i++) {
			List<String[]> t = data.get(i);
			JSONObject rowJson = new JSONObject();
			for (String[] c : t) {
				rowJson.put(c[0], c[1]);
			}
			sb.append(CommonUtil.json2Replace(rowJson.toJSONString()));
			if (i < data.size()-1) sb.append(",");
		}
		sb.append("]");

		data = null;
		return sb.toString();
	}
	
	private List<List<String[]>> getDataList(int sheetIdx) throws Exception {
		getParam(sheetIdx, "SheetID");
		getParam(sheetIdx, "FileExt");
		getParamInt(sheetIdx, "SearchMode");
		getParamInt(sheetIdx, "Append");
		getParamInt(sheetIdx, "MaxCols");
		int headerRows = getParamInt(sheetIdx, "HeaderRows");
		int startRow = getParamInt(sheetIdx, "StartRow");
		int endRow = getParamInt(sheetIdx, "EndRow");
		int startCol = getParamInt(sheetIdx, "StartCol");
		int workSheetNo = getParamInt(sheetIdx, "WorkSheetNo");
		String workSheetName = getParam(sheetIdx, "WorkSheetName");
		getParamInt(sheetIdx, "Merge");
		getParamInt(sheetIdx, "UseJsonAttribute");
		getParamInt(sheetIdx, "UseDOM");
		String loadMode = getParam(sheetIdx, "Mode");
		if (loadMode == null || "".equals(loadMode)) loadMode = "HEADERMATCH";
		List<String[]> saveName = getParamMultiArr(sheetIdx, "SaveName");
		getParamMultiArr(sheetIdx, "SaveNames");
		List<String[]> userSaveName = getParamMultiArr(sheetIdx, "UserSaveName");
		
		List<String[]> headerText = getParamMultiArr(sheetIdx, "HeaderText");
		List<String[]> recordType = getParamMultiArr(sheetIdx, "RecordType");	// format type
		List<String[]> recordFormat = getParamMultiArr(sheetIdx, "RecordFormat"); // format info
		getParamMultiArr(sheetIdx, "DatePattern");	// date format info
		
		String[] columnMapping = getParamArr(sheetIdx, "ColumnMapping");
		
		boolean useColDelim = true;
		String  colLengthStr = getParam(sheetIdx, "ColLength");
		String[] _colLength = getParamArr(sheetIdx, "ColLength");
		String EmptyChar = getParam(sheetIdx, "EmptyChar");
		boolean appendRight = getParamInt(sheetIdx, "FillRight") == 1;
		boolean chkFullSize = getParamInt(sheetIdx, "ColLength2Byte") == 1;
		
		Integer[] arrColLength = new Integer[]{};
		if (colLengthStr != null && !"".equals(colLengthStr)) {
			useColDelim = false;
			if (_colLength.length > 0) {
				arrColLength = new Integer[_colLength.length];
				for (int i=0; i<arrColLength.length; i++) {
					try {
						arrColLength[i] = Integer.parseInt(_colLength[i]);
					} catch(Exception ex) {
						if (logWrite) ex.printStackTrace();
						arrColLength[i] = 0;
					}
				}
			}
		}
		
		if (userSaveName == null || userSaveName.size() == 0 || (userSaveName.size() == 1 && "".equals(userSaveName.get(0)[0].trim()))) {
			if (saveName!=null && saveName.size() > 0 && saveName.get(0).length > 0) {
				userSaveName = saveName;
			}
			if (startRow == 0 && headerRows > 0) {
				startRow = 1; // 헤더가 시작하는 행 (1부터)
				if (!"xls".equals(fileType) && !"xlsx".equals(fileType) && !"xlt".equals(fileType) && !"xltx".equals(fileType) && !"cell".equals(fileType)) {
					startRow = 0;
				}
			}
		} 
		
		CommonUtil.log("PARSE MODE=" + loadMode, logWrite);
		List<List<String[]>> ret = new ArrayList<List<String[]>>();
		List<String[]> nSaveName = new ArrayList<String[]>();
		for(String[] x : userSaveName) {
			if (x==null || x.length < 1 || (x.length == 1 && "".equals(x[0].trim())) ) {}
			else nSaveName.add(x);
		}
		
		int statusColIdx = -1;
		String statusCol = getParam(sheetIdx, "StatusCol");
		String statusColKey = "";
		if (statusCol != null && !"".equals(statusCol)) {
			try {
				statusColIdx = Arrays.asList(saveName.get(0)).indexOf(statusCol);
				statusColKey = nSaveName.get(0)[statusColIdx];
			} catch(Exception ex) {
				if (logWrite) ex.printStackTrace();
			}
		}
		
		if (loader != null) {
			List<List<List<String>>> loaderData = getFullData(startRow, recordFormat);
			if (loaderData.size() <= 0) {
				return ret;
			}
			List<List<String>> list;
			if (workSheetName != null && !"".equals(workSheetName)) {
				CommonUtil.log("Parse Sheet : WorkSheetName [" + workSheetName + "] ", logWrite);
				int idx = 0;
				try {
					int tidx = loader.getSheetNames().indexOf(workSheetName);
					if (tidx > -1) idx = tidx;
				} catch(Exception ex) {
					if (logWrite) ex.printStackTrace();
				}
				list = loaderData.get(idx);
			} else if (loader.getSheetNum() >= workSheetNo && workSheetNo > 0) {
				CommonUtil.log("Parse Sheet : WorkSheetNo [" + workSheetNo + "] ", logWrite);
				list = loaderData.get(workSheetNo-1);
			} else {
				if ("xls".equals(fileType) || "xlsx".equals(fileType) || "xlt".equals(fileType) || "xltx".equals(fileType) || "cell".equals(fileType)) {
					CommonUtil.log("Parse Sheet : First Sheet", logWrite);
				} else {
					CommonUtil.log("Parse File Start", logWrite);
				}
				list = loaderData.get(0);
			}
			CommonUtil.log("Load Option : StartRow=" + startRow, logWrite);
			CommonUtil.log("Load Option : EndRow=" + endRow, logWrite);
			CommonUtil.log("Load Option : StartCol=" + startCol, logWrite);
			CommonUtil.log("Load Option : HeaderRows=" + headerRows, logWrite);
		
			// fixed-length columns: rejoin each row and cut it by ColLength
			if (!useColDelim) {
				List<List<String>> list2 = new ArrayList<List<String>>();
				String src = "";
				int _datalen = 0;
				int _cuts = 0;
				String tmp = "";
				for (int i=0; i<list.size(); i++) {
					src = "";
					List<String> row = list.get(i);
					List<String> row2 = new ArrayList<String>();
					for (int j=0; j<row.size(); j++) {
						src+= row.get(j);
					}
					_datalen = 0;
					_cuts = 0;
					tmp = "";
					for (int j=0; j<arrColLength.length; j++) {
						_datalen = arrColLength[j];
						_cuts = Math.min(_datalen, src.length());
						tmp = src.substring(0, _cuts);
						if (chkFullSize) {
							while (tmp.length() > 0) {
								if (CommonUtil.getLength(tmp, chkFullSize) > _datalen) {
									tmp = tmp.substring(0, tmp.length()-1);
									_cuts --;
								} else {
									break;
								}
							}
						}
						if (tmp.length() > 0) {
							while (tmp.length() > 0 && appendRight) {
								if (EmptyChar.equals(tmp.substring(tmp.length()-1))) {
									tmp = tmp.substring(0,  tmp.length()-1);
								} else {
									break;
								}
							}
							while (tmp.length() > 0 && !appendRight) {
								if (EmptyChar.equals(tmp.substring(0, 1))) {
									tmp = tmp.substring(1);
								} else {
									break;
								}
							}
						}
						row2.add(tmp);
						src = src.substring(_cuts);
					}
					list2.add(row2);
				}
				list = list2;
			}

			int[] columns = new int[nSaveName.get(0).length];
			for (int i=0; i<nSaveName.get(0).length; i++) {
				columns[i] = i;
			}
			
			// user define Column Mapping
			if (columnMapping != null && columnMapping.length > 0 && !getParam(sheetIdx, "ColumnMapping").equals("")) {
				columns = new int[columnMapping.length];
				for (int i=0; i<columnMapping.length; i++) {
					columns[i] = -1;
					try {
						if (!"".equals(columnMapping[i])) { 
							columns[i] = Integer.parseInt(columnMapping[i])-1;
						}
					} catch(Exception ex) {
						if (logWrite) ex.printStackTrace();
					}
				}
				
			} else if (loadMode != null && "HEADERMATCH".equals(loadMode.toUpperCase())) {
				boolean isRowMerge = false;
				boolean isColMerge = false;
				if (list.size() > startRow-1) {
					String[] tHeader = new String[headerText.get(0).length];
					for (int c=0; c<headerText.get(0).length; c++) {
						tHeader[c] = headerText.get(0)[c];
						if (c>0 && headerText.get(0)[c] != null && headerText.get(0)[c].equals(headerText.get(0)[c-1])) isColMerge = true;
					}
					
					if (headerRows < headerText.size()) {
						for (int i=headerText.size()-1; i>=headerRows; i--) {
							headerText.remove(i);
						}
					}
					
					if (headerText.size() > 1 && headerRows > 1) {
						for (int i=1; i<headerText.size(); i++) {
							for (int c=0; c<headerText.get(i).length; c++) {
								String cname = headerText.get(i)[c];
								if (cname != null && !"".equals(cname)) {
									tHeader[c] += "^"+ cname;
									if (cname.equals(headerText.get(i-1)[c])) isRowMerge = true;
									if (c>0 && headerText.get(i)[c] != null && headerText.get(i)[c].equals(headerText.get(i)[c-1])) isColMerge = true;
								}
							}
						}
					}
					for (int i=0; i<tHeader.length; i++) {
						tHeader[i] = CommonUtil.replace(CommonUtil.replace(CommonUtil.replace(tHeader[i], "\n",""), "\r",""), "undefined","");
					}
					CommonUtil.log("Headers From IBSheet : ", logWrite);
					CommonUtil.log(Arrays.asList(tHeader)+"", logWrite);
					List<Map<Integer, String>> _headerRows = new ArrayList<Map<Integer,String>>();
					for (int i=0; i<nSaveName.size(); i++) {
						_headerRows.add(new HashMap<Integer, String>());
					}
					List<String> rHeader = new ArrayList<String>();
					int rownum = startRow == 0 ? 0 : startRow-1;
					int colLength = 0;
					String xname;
					boolean hasFault = false;
					for (int i=0; i<headerText.size(); i++) {
						List<String> row = list.get(rownum);
						if (row.size() > colLength) colLength = row.size();
						for (int c=0; c<row.size(); c++) {
							xname = row.get(c);
							if (isRowMerge && rownum>0 && (xname == null || "".equals(xname))) {
								int rr = rownum;
								while ((xname == null || "".equals(xname)) && rr > -1) {
									try {
										xname = list.get(rr--).get(c);
									} catch (Exception ex) {
										if (logWrite) ex.printStackTrace();
										hasFault = true;
										xname = "";
									}
								}
							}
							if (isColMerge && c>0 && (xname == null || "".equals(xname))) {
								int xx = c;
								while ((xname == null || "".equals(xname)) && xx > -1) {
									try {
										xname = row.get(xx--);
									} catch(Exception ex) {
										if (logWrite) ex.printStackTrace();
										hasFault = true;
										xname = "";
									}
								}
							}
							if (xname != null) {
								if (i == 0) {
									// first row header
									rHeader.add(xname);
								} else {
									// bottom row header
									if (rHeader.size() > c) {
										String x = rHeader.get(c);
										x += "^" + xname;
										rHeader.set(c, x);
									} else {
										rHeader.add("^" + xname);
									}
								}
							}
						}
						rownum ++;
					}
					for (int i=0; i<rHeader.size(); i++) {
						rHeader.set(i, CommonUtil.replace(CommonUtil.replace(rHeader.get(i), "\n",""), "\r",""));
					}
					if (hasFault) {
						if (rHeader.get(rHeader.size()-1) != null) {
							if (rHeader.size() > 2 && rHeader.get(rHeader.size()-2) != null) {
								if (rHeader.get(rHeader.size()-2).equals(rHeader.get(rHeader.size()-1))) rHeader.remove(rHeader.size()-1);
							}
						}
					}
					CommonUtil.log("Headers From File : ", logWrite);
					CommonUtil.log(rHeader + "", logWrite);
					
					List<String> matchedHeader = new ArrayList<String>();
					List<String> matchedSaveName = new ArrayList<String>();
					String cname, hname;
					for (int x=0; x<tHeader.length; x++) {
						cname = tHeader[x];
						l1:
						for (int c=0; c<rHeader.size(); c++) {
							hname = rHeader.get(c).replace("(*)","");
							boolean dup = false;
							if(lastHeaderRowMatch) {
								cname = cname.indexOf("^") > -1 ? cname.substring(cname.lastIndexOf("^")) : cname; 
								hname = hname.indexOf("^") > -1 ? hname.substring(hname.lastIndexOf("^")) : hname; 
							}
							if(cname.replace(" ", "").trim().equals(hname.replace(" ","").trim())) {
								matchedHeader.add(hname);
								// assign the file column to the first save-name row that has not used it yet
								for(int s=0; s<nSaveName.size(); s++) {
									Map<Integer, String> headers = _headerRows.get(s);
									if (nSaveName.get(s) == null || nSaveName.get(s).length <= x) {
										continue;
									}
									if (headers.containsKey(c)) {
										dup = true;
										continue;
									}
									headers.put(c, nSaveName.get(s)[x]);
									matchedSaveName.add(nSaveName.get(s)[x]);
									break;
								}
								// an already used column keeps the search going on the next file column
								if (!dup) break l1;
							}
						}
					}
					
					CommonUtil.log("matching header / saveName : ", logWrite);
					CommonUtil.log(matchedHeader + "", logWrite);
					CommonUtil.log(matchedSaveName + "", logWrite);
					// no matched Header & saveName
					if (strictHeaderMatch && tHeader.length > _headerRows.get(0).size()) {
						throw new Exception("-2^NoMatchedHeader"); // no matched header. 
					} else {
						for(int s=0; s<nSaveName.size(); s++) {
							Map<Integer, String> headers = _headerRows.get(s);
							CommonUtil.log("로드할 Header Row : "+ (s+1) +  "행 = "+ headers, logWrite);
							String[] tSaveName = new String[colLength];
							for (int g=0; g<colLength; g++) {
								if (headers.containsKey(g)) {
									tSaveName[g] = headers.get(g);
								} else {
									tSaveName[g] = "";
								}
							}
							nSaveName.set(s, tSaveName);
						}					
						
						columns = new int[nSaveName.get(0).length];
						for (int i=0; i<nSaveName.get(0).length; i++) {
							if (nSaveName.get(0)[i] != null && !"".equals(nSaveName.get(0)[i])) {
								columns[i] = i;
							} else {
								columns[i] = -1;
							}
						}
					}
				}
			}

			if (loadMode != null && "NOHEADER".equals(loadMode.toUpperCase())) {
				headerRows = 0;
			} else if (loadMode != null && "HEADERSKIP".equals(loadMode.toUpperCase())) {
			}

			int snIdx = 0;
			List<String> row;
			int rowIdx = 0; 
			String format = "";
			String type = "";
			boolean hasStartRow = hasParam(sheetIdx, "StartRow");
			for (int i=0; i<list.size(); i++) {
				if ( ( (!"xls".equals(fileType)&&!"xlsx".equals(fileType)&&!"xlt".equals(fileType)&&!"xltx".equals(fileType)&&!"cell".equals(fileType)) ? ("csv".equals(fileType) ? (((startRow+headerRows-(hasStartRow?1:0)) <= 0 || i >= (startRow+headerRows-(hasStartRow?1:0))) ? true : false) : ((headerRows < 1 || i >= headerRows) ? true : false)) : ( (startRow+headerRows-1) <= 0 || i >= (startRow+headerRows-1) ) ) 
							&& ( endRow <= 0 || i <= endRow ) 
					 ) {
					row = list.get(i);
					List<String[]> t = new ArrayList<String[]>();
					boolean hasStatus = false;
					for (int cellNum=0; cellNum<columns.length; cellNum++) {
						if (cellNum < (startCol-1) || row.size() <= columns[cellNum] || columns[cellNum] <= -1) continue;
						String key = nSaveName.get(snIdx)[cellNum];
						if (loadMode != null && "HEADERMATCH".equals(loadMode.toUpperCase())) {
							for (int j=0; j<userSaveName.get(snIdx).length; j++) {
								if (key.equals(userSaveName.get(snIdx)[j])) {
									format = recordFormat.get(snIdx)[j];
									type = recordType.get(snIdx)[j];
								}
							}
						} else {
							format = recordFormat.get(snIdx)[cellNum];
							type = recordType.get(snIdx)[cellNum];
						}
						if (key != null && !"".equals(key)) {
							String cellData;
							if (statusColKey != null && !"".equals(statusColKey) && key.equals(statusCol)) {
								cellData = "I";
								hasStatus = true;
							} else {
								cellData = row.get(columns[cellNum]);
								if ("Date".equals(type) || "Text".equals(type)) {
									if (format.indexOf("M")>-1 || format.indexOf("H")>-1) {
										if (serverFormatAdjustment) {
											SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMddHHmmss");
											SimpleDateFormat outputFormat = new SimpleDateFormat(format);
											Date date;
											try {
												date = inputFormat.parse(cellData);
												cellData = outputFormat.format(date);
											} catch (ParseException e) {}
										} else {
											String ff = format.trim().replaceAll("[^a-zA-z ]", "");
											// deli check
											String dateDeli = "";
											if (cellData.indexOf("월")>-1 && format.indexOf("MMM") > -1) cellData = cellData.replaceAll("월", "");
											int deliCnt = 0;
											int fromIdx = -1;
											if (cellData.contains(".")) { 
												dateDeli = "\\.";
												while ((fromIdx = cellData.indexOf(".", fromIdx+1)) >= 0) deliCnt ++;
											}
											else if (cellData.contains("/")) {
												dateDeli = "/";
											}
											else if (cellData.contains("-")) {
												dateDeli = "\\-";
											}
											
											if (cellData.isEmpty()||cellData==null||(!cellData.equals("-")&&!cellData.equals(".")&&!cellData.equals("/"))) {
												if (ff.indexOf(" ") > 0 || "YmdHms".equals(ff) || "YmdHm".equals(ff)) {
													if ("".equals(dateDeli)) {
														cellData = cellData.replaceAll(" ", "");
													} else {
														int spacePos = cellData.indexOf(" ");
														String dd="", tt="";
														if (spacePos == -1) {
															dd = cellData;
															tt = "";
														} else {
															dd = cellData.substring(0, spacePos);
															tt = cellData.substring(spacePos+1);
															tt = tt.replaceAll(":", "");
														}
														String[] dateArr = new String[]{};
														if (!"".equals(dateDeli)) dateArr = dd.split(dateDeli, -1);
														
														if (ff.startsWith("yyyyMMdd")) {				//yyyy-MM-dd HH:mm:ss
															cellData = dateArr[0] + String.format("%02d", Integer.parseInt(dateArr[1])) + String.format("%02d", Integer.parseInt(dateArr[2])) + tt;
														} else if (ff.startsWith("MMddyyyy")) {		//MM.dd.yyyy HH:mm:ss
															cellData = dateArr[2] + String.format("%02d", Integer.parseInt(dateArr[0])) + String.format("%02d", Integer.parseInt(dateArr[1])) + tt;
														} else if (ff.startsWith("ddMMyyyy")) {		//dd.MM.yyyy HH:mm:ss
															cellData = dateArr[2] + String.format("%02d", Integer.parseInt(dateArr[1])) + String.format("%02d", Integer.parseInt(dateArr[0])) + tt;
														} else if (ff.startsWith("yyyyMMMdd")) {		//yyyy-MMM-dd HH:mm:ss
															cellData = dateArr[0] + monthStringToNum(dateArr[1]) + String.format("%02d", Integer.parseInt(dateArr[2])) + tt;
														} else if (ff.startsWith("MMMddyyyy")) {		//MMM.dd.yyyy HH:mm:ss
															cellData = dateArr[2] + monthStringToNum(dateArr[0]) + String.format("%02d", Integer.parseInt(dateArr[1])) + tt;
														} else if (ff.startsWith("ddMMMyyyy")) {		//dd.MMM.yyyy HH:mm:ss
															cellData = dateArr[2] + monthStringToNum(dateArr[1]) + String.format("%02d", Integer.parseInt(dateArr[0])) + tt;
														}
													}
												} else {
													String[] dateArr = new String[]{};
													if (!"".equals(dateDeli)) dateArr = cellData.split(dateDeli, -1);
													
													if ("Ymd".equals(ff) || "yyyyMMdd".equals(ff)) {
														if (cellData.length() < 10
																&& dateArr.length > 0
																&& deliCnt != 1) {
															cellData = dateArr[0] + String.format("%02d", Integer.parseInt(dateArr[1])) + String.format("%02d", Integer.parseInt(dateArr[2]));
														}
													} else if ("Ym".equals(ff) || "yyyyMM".equals(ff)) {
														if (cellData.length() < 7
																&& dateArr.length > 0
																) {
															cellData = dateArr[0] + String.format("%02d", Integer.parseInt(dateArr[1]));
														}
													} else if ("MMddyyyy".equals(ff)) {
														if (dateArr.length > 0
																&& deliCnt != 1) {
															cellData = dateArr[2] + String.format("%02d", Integer.parseInt(dateArr[0])) + String.format("%02d", Integer.parseInt(dateArr[1])); //MM.dd.yyyy
														}
													} else if ("ddMMyyyy".equals(ff)) {
														if (dateArr.length > 0
																&& deliCnt != 1) {
															cellData = dateArr[2] + String.format("%02d", Integer.parseInt(dateArr[1])) + String.format("%02d", Integer.parseInt(dateArr[0])); //dd.MM.yyyy
														} 
													} else if ("yyyyMMMdd".equals(ff)) {
														if (dateArr.length > 0
																&& deliCnt != 1) {
															try {
																Integer.parseInt(dateArr[1]);
																if (dateArr[1].length() == 1) dateArr[1] = "0"+ dateArr[1];
															} catch(Exception e) {
																dateArr[1] = monthStringToNum(dateArr[1]);
															}
															cellData = dateArr[0] + dateArr[1] + String.format("%02d", Integer.parseInt(dateArr[2])); //yyyy-MMM-dd
														} 
													} else if ("MMMddyyyy".equals(ff)) {
														if (dateArr.length > 0
																&& deliCnt != 1) {
															try {
																Integer.parseInt(dateArr[0]);
																if (dateArr[0].length() == 1) dateArr[0] = "0"+ dateArr[0];
															} catch (Exception e) {
																dateArr[0] = monthStringToNum(dateArr[0]);
															}
															cellData = dateArr[2] + dateArr[0] + String.format("%02d", Integer.parseInt(dateArr[1])); //MMM.dd.yyyy
														} 
													} else if ("ddMMMyyyy".equals(ff)) {
														if (dateArr.length > 0
																&& deliCnt != 1) {
															try { 
																Integer.parseInt(dateArr[1]);
																if (dateArr[1].length() == 1) dateArr[1] = "0"+ dateArr[1];
															} catch (Exception e) {
																dateArr[1] = monthStringToNum(dateArr[1]);
															}
															cellData = dateArr[2] + dateArr[1] + String.format("%02d", Integer.parseInt(dateArr[0])); //dd.MMM.yyyy
														} 
													} else if ("MMyyyy".equals(ff)) {
														if (dateArr.length > 0) {
															cellData = dateArr[1] + String.format("%02d", Integer.parseInt(dateArr[0])); //MM.yyyy
														}
													} else if ("yyyyMMM".equals(ff)) {
														if (dateArr.length > 0) {
															cellData = dateArr[0] + monthStringToNum(dateArr[1]); //yyyy-MMM
														}
													} else if ("MMMyyyy".equals(ff)) {
														if (dateArr.length > 0) {
															try {
																Integer.parseInt(dateArr[0]);
																if (dateArr[0].length() == 1) dateArr[0] = "0"+ dateArr[0];
															} catch (Exception e) {
																dateArr[0] = monthStringToNum(dateArr[0]);
															}
															cellData = dateArr[1] + dateArr[0]; //MMM.yyyy
														}
													} else if ("ddMM".equals(ff)) {
														if (dateArr.length > 0) {
															cellData = String.format("%02d", Integer.parseInt(dateArr[1])) + String.format("%02d", Integer.parseInt(dateArr[0])); //dd.MM
														}
													} else if ("MMMdd".equals(ff)) {
														if (dateArr.length > 0) {
															cellData = monthStringToNum(dateArr[0]) + String.format("%02d", Integer.parseInt(dateArr[1])); //MMM.dd
														}
													} else if ("ddMMM".equals(ff)) {
														if (dateArr.length > 0) {
															cellData = monthStringToNum(dateArr[1]) + String.format("%02d", Integer.parseInt(dateArr[0])); //dd.MMM
														}
													} else if ("HHmmss".equals(ff) || "HHmm".equals(ff)) {
														if (cellData.length() == 14) {
															cellData = cellData.substring(8, 14);
														}
													}
												}
											}
										}
									}
								}
								cellData = CommonUtil.replace(CommonUtil.replace(cellData, "\r", ""), "\n", "\\n");
							}
							t.add(new String[]{key, cellData});
						}
					}
					if (statusColKey != null && !"".equals(statusColKey) && !hasStatus) {
						t.add(new String[]{statusColKey, "I"});
					}
					try {
						if ( nSaveName.size() != 1 && snIdx != 0 ) {
							List<String[]> xx = ret.get(rowIdx-1);
							for (String[] x : t) {xx.add(x);}
						} else {
							ret.add(t);
							rowIdx ++;
						}
						
						snIdx++;
						if (snIdx >= nSaveName.size()) snIdx = 0;
					} catch(Exception ex) {
						if (logWrite) ex.printStackTrace();
					}
				}
			}
			list = null;
			loaderData = null;
		}
		return ret;
	}
	
	private String monthStringToNum(String mon) {
		mon = mon.toLowerCase();
		if ("jan".equals(mon)) return "01";
		else if ("feb".equals(mon)) return "02";
		else if ("mar".equals(mon)) return "03";
		else if ("apr".equals(mon)) return "04";
		else if ("may".equals(mon)) return "05";
		else if ("jun".equals(mon)) return "06";
		else if ("jul".equals(mon)) return "07";
		else if ("aug".equals(mon)) return "08";
		else if ("sep".equals(mon)) return "09";
		else if ("oct".equals(mon)) return "10";
		else if ("nov".equals(mon)) return "11";
		else if ("dec".equals(mon)) return "12";
		else return "";
	}
	
	/** 파일을 parse 한 정보를 request attribute 에 담아 ExtendParam 의 FP 위치로 forward 합니다.(setData, loadFile 선요청) */
	public void sendDirectToFP() throws Exception {
		sendDirectTo(null);
	}
	
	/** 파일을 parse 한 정보를 request attribute 에 담아 forward 합니다.(setData, loadFile 선요청)<br>
	 * forward 위치 : url 파라미터, 없으면 getExtendParam("FP")
	 * @param url forward 경로
	 * @throws Exception forward 위치가 없거나, 요청의 FP 경로가 애플리케이션 밖이나 WEB-INF/META-INF 일 경우
	 */
	public void sendDirectTo(String url) throws Exception {
		if (srcFile == null) {
			setData();
		}
		if (loader == null) {
			loadFile();
		}
		if (loader == null) {
			return;
		}
		for (int i=0; i<configMap.size(); i++) {
			req.setAttribute("SHEETDATA" + (i>0 ? (i+1) : ""), directLoadExcel(i));
		}
		
		String forwardPath = url;
		boolean fromRequest = false;
		if ( (url == null || "".equals(url)) && getExtendParam(0, "FP") != null && !"".equals(getExtendParam(0, "FP")) ) {
			forwardPath = getExtendParam(0, "FP");
			// 요청이 정한 경로는 이 애플리케이션 안, WEB-INF/META-INF 밖으로만 forward 한다
			fromRequest = true;
			String p = "/" + URLDecoder.decode(forwardPath.split("[?#]", 2)[0], "UTF-8").replace('\\', '/').replace(';', '/') + "/";
			if (p.matches("(?is).*/(\\.\\.|WEB-INF|META-INF)/.*")) {
				throw new Exception("FP is not a path of this application");
			}
		}
		
		if (forwardPath != null && !"".equals(forwardPath)) {
			if (forwardPath.startsWith("/") && !fromRequest) {
				ServletContext context = req.getSession().getServletContext().getContext("/");
				if (context != null) {
					context.getRequestDispatcher(forwardPath).forward(req, res);
				} else {
					String[] dd = forwardPath.split("/", -1);
					if (dd.length > 0) {
						try {
							context = req.getSession().getServletContext().getContext("/"+dd[1]);
						} catch(Exception ex) {
							if (logWrite) ex.printStackTrace();
						}
					}
					if (context != null) {
						forwardPath = forwardPath.substring(forwardPath.indexOf(dd[1])+dd[1].length());
						CommonUtil.log("SEND FORWARD -->  Context:"+ context.getContextPath() +"  ForwardPath:"+ forwardPath, logWrite);
						context.getRequestDispatcher(forwardPath).forward(req, res);
					} else {
						CommonUtil.log("SEND REDIRECT : "+ forwardPath, logWrite);
						res.setStatus(HttpServletResponse.SC_TEMPORARY_REDIRECT);
						res.setHeader("Location", forwardPath);
					}
				}
			} else {
				req.getRequestDispatcher(forwardPath).forward(req, res);
			}
		} else {
			throw new Exception("URL is null");
		}
	}

	/** LoadExcel 메소드 실행 후 업로드된 파일을 분석한 values 값들을 Map 형태로 List 구조로 반환합니다.(setData, loadFile 선요청) 
	 * @return Map List 구조 (key : header names(SaveName...), value : 데이터값)
	 */
	public List<Map<String,String>> directLoadExcel() throws Exception {
		return directLoadExcel(0);
	}
	
	/** 지정한 시트 설정으로 업로드된 파일을 분석한 values 값들을 Map 형태로 List 구조로 반환합니다.(setData, loadFile 선요청) 
	 * @param sheetIdx LoadExcel method에 다수의 IBSheet를 전달한 경우 index 값 (시작 0, 1, ...)
	 * @return Map List 구조 (key : header names(SaveName...), value : 데이터값)
	 */
	public List<Map<String,String>> directLoadExcel(int sheetIdx) throws Exception {
		if (srcFile == null) {
			setData();
		}
		if (loader == null) {
			loadFile();
		}
		if (loader == null) {
			return null;
		}
		
		List<Map<String,String>> dataList = new LinkedList<Map<String,String>>();
		List<List<String[]>> data;
		try {
			data = getDataList(sheetIdx);
		} catch (Exception ex) {
			throw ex;
		}
		if (maxRows > 0 && data.size() > maxRows) {
			throw new Exception("-1^OverMaxRow");
		}
		if (maxColumns > 0 && data.size() > 0 && data.get(0).size() > maxColumns) {
			throw new Exception("-3^OverMaxColumns");
		}
		for (int i=0; i<data.size(); i++) {
			List<String[]> t = data.get(i);
			Map<String, String> tMap = new HashMap<String, String>();
			for (String[] c : t) {
				if (c[1].indexOf("\\n")>-1) {
					c[1] = c[1].replaceAll("\\\\n", "\r\n");
				}
				tMap.put(c[0], c[1]);
			}
			dataList.add(tMap);
		}
		data = null;
		return dataList;
	}

	private String getResponse(int sheetIdx) throws Exception {
		String sheetId = CommonUtil.escapeScript(getParam(sheetIdx, "SheetID"));
		int sheetAppend = getParamInt(sheetIdx, "Append");
		int searchMode = getParamInt(sheetIdx, "SearchMode");
		String loadMode = getParam(sheetIdx, "Mode");
		if (loadMode == null || "".equals(loadMode)) loadMode = "HEADERMATCH";
		if ("FULLTEXT".equals(loadMode.toUpperCase())) {
			return readTextFile(sheetIdx);
		}
		
		int startRow = getParamInt(sheetIdx, "StartRow");
		
		if (loader != null) {
			List<List<List<String>>> loaderData = getFullData(startRow);
			if (loaderData.size() <= 0) {
				return "";
			}
			List<List<String>> list;
			int workSheetNo = getParamInt(sheetIdx, "WorkSheetNo");
			String workSheetName = getParam(sheetIdx, "WorkSheetName");
			if (workSheetName != null && !"".equals(workSheetName)) {
				int idx = 0;
				try {
					int tidx = loader.getSheetNames().indexOf(workSheetName);
					if (tidx > -1) idx = tidx;
				} catch(Exception ex) {
					if (logWrite) ex.printStackTrace();
				}
				list = loaderData.get(idx);
			} else if (loader.getSheetNum() >= workSheetNo && workSheetNo > 1 && loaderData.size() >= workSheetNo) {
				list = loaderData.get(workSheetNo-1);
			} else {
				list = loaderData.get(0);
			}
			String sUnMatchColumn = "";
			int bUnMatchColHidden = 0;
			
			StringBuilder sb = new StringBuilder(1024);
			if (sheetId != null && !"".equals(sheetId)) {
				sb.append("<!doctype html><head>");
				sb.append("<script>");
				sb.append("window.parent.postMessage(");

				if ("FULLLOAD".equals(loadMode.toUpperCase())) {
					sb.append("'IBSheetOnLoadFullExcel^"+sheetId+"^"+list.size()+"^EXCEL^Append="+sheetAppend);
				} else {
					if (req.getParameter("SheetWork") != null && !req.getParameter("SheetWork").equals("LoadExcel")) {
						sheetWork = req.getParameter("SheetWork");
					} else if (req.getAttribute("SheetWork") != null && !req.getAttribute("SheetWork").equals("LoadExcel")) {
						sheetWork = req.getAttribute("SheetWork").toString();
					}
					if (sheetWork.equals("LoadText")) {
						sb.append("'IBSheetOnLoadExcel^"+sheetId+"^"+list.size()+"^TEXT^Append="+sheetAppend);
					} else {
						sb.append("'IBSheetOnLoadExcel^"+sheetId+"^"+list.size()+"^EXCEL^Append="+sheetAppend);
					}
				}
				sb.append("\u0003");
				try {
					String str = "";
					if ("FULLLOAD".equals(loadMode.toUpperCase())) {
						str = getFullDataStr(getParamInt(sheetIdx, "WorkSheetCount"));
					} else {
						str = getDataStr(sheetIdx);
					}
					sb.append("{");
					sb.append("\"Result\" : {\"Code\":1, \"Message\":\"ExcelDone\"}");
					sb.append(",");
					sb.append(str);
					sb.append("}");
					str = null;
				} catch (Exception ex) {
					throw ex;
				}
				sb.append("', '*'); ");
				if (!"".equals(scriptCode)) sb.append(scriptCode);
				sb.append("</script>");
				sb.append("</head></html>");
			} else {
				sb.append("<!doctype html><head>");
				sb.append("<script>var targetWnd = null; ");
				sb.append("if (opener!=null) {targetWnd = opener;} else {targetWnd = parent;} ");
				sb.append("targetWnd."+ sheetId +"_gJson='");
				try {
					String str = getDataStr(sheetIdx);
					sb.append("{");
					sb.append("\"Result\" : {\"Code\":1, \"Message\":\"ExcelDone\"}");
					sb.append(",");
					sb.append(str);
					sb.append("}");
					str = null;
				} catch (Exception ex) {
					if (logWrite) ex.printStackTrace();
					
					String code = "-1";
					String msg = "parse error";
					if (ex.getMessage() != null) {
						try {
							if (ex.getMessage().indexOf("^") > -1) {
								code = ex.getMessage().split("\\^", -1)[0]; 
								Integer.parseInt(code); // the code part must be numeric
								msg = ex.getMessage().split("\\^", -1)[1];
							} else {
								msg = ex.getMessage();
							}
						} catch (Exception ex1) {
							if (logWrite) ex1.printStackTrace();
						}
					}
					sb.append("{");
					sb.append("\"Result\" : {\"Code\":"+code+", \"Message\":\""+msg+"\"}");
					sb.append("}");
				}
				sb.append("';");
				sb.append(( (searchMode==3||searchMode==4) ? "targetWnd['"+sheetId+"'].SetTotalRows("+ list.size() + ", "+ sheetAppend +");" : ""));
				sb.append("targetWnd['"+ sheetId + "'].DoSearchScript('" + sheetId + "_gJson"+ "', {Type:'EXCEL', Append:'"+sheetAppend+"'});");
				sb.append(( bUnMatchColHidden==1 ? "targetWnd['"+sheetId+"'].mUnMatchColHidden('"+ sUnMatchColumn +"');" : ""));
				sb.append("</script></head></body></html>");
			}
			list = null;
			loaderData = null;
			return sb.toString();
		} else {
			return "";
		}
	}
	
	private boolean hasParam(int sheetIdx, String param) {
		if (configMap != null) {
			return configMap.get(sheetIdx).containsKey(param);
		} else {
			return false;
		}
	}
	
	private String getParam(int sheetIdx, String param) {
		if (configMap != null && configMap.get(sheetIdx).containsKey(param)) {
			return configMap.get(sheetIdx).get(param);
		} else {
			return "";
		}
	}
	
	private int getParamInt(int sheetIdx, String param) {
		String x = getParam(sheetIdx, param);
		if (x != null && !"".equals(x)) {
			try {
				return Integer.parseInt(x);
			} catch(Exception ex) {
				if(logWrite) ex.printStackTrace();
				return 0;
			}
		}
		return 0;
	}
	
	private String[] getParamArr(int sheetIdx, String param) {
		return getParam(sheetIdx, param).split(delimParam, -1);
	}
	
	private List<String[]> getParamMultiArr(int sheetIdx, String param) {
		List<String[]> ret = new ArrayList<String[]>();
		String[] t = getParam(sheetIdx, param).split(delimMulti);
		for (String x : t) {
			ret.add( x.split(delimParam, -1) );
		}
		return ret;
	}
	
	private Map<String, String> extendParamMap;
	
	/** 확장변수를 가져옵니다.(setData 선요청). IBSheet 설정코드 내의 ExtendParam 항목에 "key1=value1&key2=value2"의 형태의 변수 값이 존재할 경우 반환합니다.
	 * @param sheetIdx LoadExcel method에 다수의 IBSheet를 전달한 경우 index 값 (시작 0, 1, ...)
	 * @param key 가져오려는 변수의 key값
	 * @return key 에 해당하는 value 값
	 */
	public String getExtendParam(int sheetIdx, String key) throws Exception {
		if (extendParamMap == null) {
			setExtendParam(sheetIdx);
		}
		if (extendParamMap.containsKey(key)) {
			return extendParamMap.get(key);
		} else {
			for(String k : extendParamMap.keySet()) {
				if (k.equalsIgnoreCase(key)) {
					return extendParamMap.get(k);
				}
			}
			return "";
		}
	}
	/** 확장변수를 가져옵니다.(setData 선요청). IBSheet 설정코드 내의 ExtendParam 항목에 "key1=value1&key2=value2"의 형태의 변수 값이 존재할 경우 반환합니다.
	 * @param key 가져오려는 변수의 key값
	 * @return key 에 해당하는 value 값
	 */
	public String getExtendParam(String key) throws Exception {
		return getExtendParam(0, key);
	}
	
	/** IBSheet 설정코드 내의 ExtendParam 항목을 반환합니다.
	 * @param sheetIdx LoadExcel method에 다수의 IBSheet를 전달한 경우 index 값 (시작 0, 1, ...)
	 * @return ExtendParam 의 String 값.
	 */
	public String getExtendParam(int sheetIdx) throws Exception{
		if (extendParamMap == null) {
			setExtendParam(sheetIdx);
		}
		return configMap.get(sheetIdx).get("ExtendParam");
	}
	
	/** IBSheet 설정코드 내의 ExtendParam 항목을 반환합니다.
	 * @return ExtendParam 의 String 값.
	 */
	public String getExtendParam() throws Exception{
		return getExtendParam(0);
	}
	
	/** 시트의 ID를 반환합니다.(setData() 선요청)
	 * @return 시트ID
	 */
	public String getSheetID() throws Exception {
		return getParam(0, "SheetID");
	}
	
	private void setExtendParam(int sheetIdx) throws Exception {
		if (srcFile == null) {
			setData();
		} else {
			if (configMap != null) {
				extendParamMap = new HashMap<String, String>();
				String extendParam = configMap.get(sheetIdx).get("ExtendParam");
				if (extendParam != null && !"".equals(extendParam)) {
					String[] params = extendParam.split("&");
					
					for (int i=0; i<params.length; i++) {
						String[] param = params[i].split("=");
						String value = "";
						if (param.length > 1) value = param[1];
						
						extendParamMap.put(param[0], value);
						if (req != null) {
							req.setAttribute(param[0], value);
						}
					}
				}
			}
		}
	}
	
	private String tempPath = null;
	
	/** 업로드된 파일을 임시 저장하는 경로를 설정합니다.
	 * @param tempPath 임시 저장 경로
	 */
	public void setTempPath(String tempPath){
		this.tempPath = tempPath;
	}
	
	private int maxRows = 0;
	
	/** 파일의 최대 자료건수(행갯수)를 지정합니다. 기본값 0(제한 없음)
	 * @param maxRows 0(무제한) 이상의 갯수
	 */
	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}
	
	private int maxRowsLimit = 1048576;
	
	/** 엑셀확장자의 경우 파일의 최대 자료건수(행갯수)를 지정합니다. 기본값 1048576 (엑셀 xlsx확장자 최대 행 갯수 제한)
	 * @param maxRowsLimit 최대 행 갯수
	 */
	public void setMaxRowsLimit(int maxRowsLimit) {
		this.maxRowsLimit = maxRowsLimit;
	}
	
	private int maxColumns = 0;
	
	/** 파일의 최대 자료 열 갯수를 지정합니다. 기본값 0 (제한 없음)
	 * @param maxColumns 0(무제한) 이상의 갯수
	 */
	public void setMaxColumns(int maxColumns) {
		this.maxColumns = maxColumns;
	}
	
	private int maxColsLimit = 16384;
	
	/** 엑셀확장자의 경우 파일의 최대 자료 열 갯수를 지정합니다. 기본값 16384 (엑셀 xlsx확장자 최대 열 갯수 제한)
	 * @param maxColsLimit 최대 열 갯수
	 */
	public void setMaxColsLimit(int maxColsLimit) {
		this.maxColsLimit = maxColsLimit;
	}
	
	private int maxWorkSheets = 100;
	
	/** 파일의 최대 작업Sheet갯수를 설정합니다. 기본값 100
	 * @param maxWorkSheets 1 이상의 갯수
	 */
	public void setMaxWorkSheets(int maxWorkSheets){
		this.maxWorkSheets = maxWorkSheets;
	}
	
	private boolean strictHeaderMatch = false;
	
	/** 파일의 Header 정보(HeaderText)가 saveName과 일치하지 않을 경우 예외처리(error 전달) 여부를 결정합니다.
	 * @param strictHeaderMatch false(기본값 : header와 일치하지 않더라도 헤더만 일치하는 데이터를 결과로 전달), true = Header, saveName 중 일치하지 않는 부분이 있을 경우 예외처리
	 */
	public void setStrictHeaderMatch(boolean strictHeaderMatch) {
		this.strictHeaderMatch = strictHeaderMatch;
	}
	
	private long maxFileSize = 0;
	
	/** 파일 업로드 최대 사이즈를 설정합니다. 0 이면 제한하지 않습니다.
	 * @param maxFileSize KB 단위
	 */
	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize*1024;
	}
	
	private boolean overLimitAllow = false;
	
	/** xlsx의 최대행/열 제한을 초과허용 여부(BigData Load)를 지정합니다. 기본값 false
	 * @param overLimitAllow 초과 허용 여부
	 */
	public void setOverLimitAllow(boolean overLimitAllow) {
		this.overLimitAllow = overLimitAllow;
	}
	
	/** 로그 기능 사용여부를 설정합니다.
	 * @param logWrite 로그 기능 사용여부 (true, false)
	 */
	public void setLog(boolean logWrite) {
		this.logWrite = logWrite;
		if (loader != null) loader.setLog(logWrite);
	}
	
	private String startTag1 = "<", startTag2 = ">", closingTag1 = "</", closingTag2 = ">";
	
	/**
	 *  mark up 형태의 설정값의 태그 커스터마이징
	 * @param startTag1 시작 첫번째 기호
	 * @param startTag2 시작 두번째 기호
	 * @param closingTag1 종료 첫번째 기호
	 * @param closingTag2 종료 두번째 기호
	 */
	public void setMarkupTagDelimiter(String startTag1, String startTag2, String closingTag1, String closingTag2) {
		this.startTag1 = startTag1;
		this.startTag2 = startTag2;
		this.closingTag1 = closingTag1;
		this.closingTag2 = closingTag2;
	}
	
	private String delimSheet = "\u0003";
	
	/**
	 *  복수의 작업시트 전달 시 구분자 모드 설정 (기본값 0)
	 * @param mode 0 : 0x03 구분, 그 외 : 0x03 _ 0x03 구분
	 */
	public void setDelimMode(int mode) {
		if (mode == 0) 
			delimSheet = "\u0003";
		else 
			delimSheet = "\u0003"+"_"+"\u0003";
	}
	
	/** Text 파일 Load시 delimiter 값이 쉼표가 적용될 경우 자동으로 판별을 시도합니다.
	 * @param autodetectCSV 기본값 false (true의 경우 쉼표가 delimiter인 csv 파일을 우선으로 판별합니다.)
	 */
	public void setAutoDetectCSV(boolean autodetectCSV) {
		this.autodetectCSV = autodetectCSV;
	}
	
	/** Text 파일 Load시 Encoding을 자동으로 판별을 시도합니다. 설정시 LoadExcel에 전달된 Encoding값을 무시하고 적용합니다. 
	 * @param autodetectEncoding 기본값 true. Encoding property가 UTF-8, EUC-KR(CP949) 등의 키릭셋 명이 아닌 기타 변환값 설정시는 false로 설정합니다.
	 */
	public void setAutoDetectEncoding(boolean autodetectEncoding) {
		this.autodetectEncoding = autodetectEncoding;
	}
	
	/** 엑셀 원본의 MergeCell 정보를 전달할지 여부를 결정합니다.
	 * @param mergeProcess 기본값 true
	 */
	public void setMergeProcess(boolean mergeProcess) {
		this.mergeProcess = mergeProcess;
	}
	
	/** 데이터를 읽는 모드일 경우 빈행을 반환하지 않습니다. 
	 * @param skipEmptyRow 기본값 true
	 */
	public void setSkipEmptyRow(boolean skipEmptyRow) {
		this.skipEmptyRow = skipEmptyRow;
	}
	
	private String scriptCode = "";
	
	/** 로드 결과를 postMessage 로 전달한 뒤에 실행할 JavaScript code
	 * @param sc JavaScript Code String
	 */
	public void putScriptCode(String sc){
		scriptCode = sc;
	}
	
	private String readTextFile(int sheetIdx){
		String sheetId = CommonUtil.escapeScript(getParam(sheetIdx, "SheetID"));
		int sheetAppend = getParamInt(sheetIdx, "Append");
		
		StringBuilder sb = new StringBuilder(1024);
		sb.append("<!doctype html><head>");
		sb.append("<script>");
		sb.append("window.parent.postMessage(");
		
		sb.append("'IBSheetOnLoadFullExcel^"+sheetId+"^1^EXCEL^Append="+sheetAppend);
		
		sb.append("\u0003");
		sb.append("{");
		sb.append("\"Result\" : {\"Code\":1, \"Message\":\"ExcelDone\"}"); 
		sb.append(",");
		
		sb.append("\"fileType\": \"text\"");
		sb.append(", \"fileExt\": ");
		sb.append("\"");
		sb.append(fileType);
		sb.append("\"");
		
		sb.append(", \"fileName\": ");
		sb.append("\"");
		String _fileName = fileName.replace("\\", "/").replace("'", "\\'");
		if (_fileName.indexOf("/")>-1) {
			String[] xx = _fileName.split("/");
			_fileName = xx[xx.length-1];
			if ("".equals(_fileName)) _fileName = fileName.replace("/", "");
		}
		sb.append(_fileName);
		sb.append("\"");
		sb.append(",");
		
		sb.append("\"sheetData\": [");
		if (loader != null && loader instanceof CSVLoader) {
			sb.append(" { \"sheetName\": ");
			sb.append("\"");
			sb.append("Sheet");
			sb.append("\"");
			sb.append(", \"sheetNo\": ");
			sb.append("\"");
			sb.append("1");
			sb.append("\"");
			sb.append(", \"data\": \"");
			CSVLoader _loader = (CSVLoader)loader;
			InputStreamReader fr = _loader.getFileReader();
			BufferedReader reader = null;
			try {
				String str = null;
				if (fr != null) {
					reader = new BufferedReader(fr);
					while ((str = reader.readLine()) != null) {
						sb.append(str.replace("\"", "\\\\\"").replace("'", "\\\\'") + "\\\\r\\\\n");
					}
					reader.close(); reader = null;
				}
			} catch (IOException e) {
				if (logWrite) e.printStackTrace();
			} finally {
				reader = null;
				try {loader.close();} catch(Exception ex) {if (logWrite) ex.printStackTrace();}
			}
			
			sb.append("\"");
			sb.append("}");
		}
		sb.append("]");
		sb.append("}");
		sb.append("', '*'); </script>");
		sb.append("</head></html>");
		
		return sb.toString();
	}

	private List<List<List<String>>> getFullData(int startRow) throws Exception {
		return getFullData(startRow, null);
	}
	
	private List<List<List<String>>> getFullData(int startRow, List<String[]> recordFormat) throws Exception {
		if (loader == null) {
			return null;
		}
		if (!skipEmptyRow) {
			return loader.getData(mergeProcess, recordFormat);
		} else {
			List<List<List<String>>> sheets = loader.getData(mergeProcess, recordFormat);
			if (sheets != null) {
				for (List<List<String>> rows : sheets) {
					int rownum= 0;
					boolean hasField;
					Iterator<List<String>> i = rows.iterator();
					while (i.hasNext()) {
						hasField = false;
						List<String> cells = i.next();
						for (String c : cells) {
							if (c != null && !"".equals(c)) {
								hasField = true;
								break;
							}
						}
						if (!hasField && rownum >= startRow) {
							i.remove();
						}
						rownum ++;
					}
					
				}
				return sheets;
			} else {
				return sheets;
			}
		}
	}

	/** 예외처리 후 IBSheet Listener로 Callback 하는 메시지.
	 */
	public byte[] getLoadError() throws UnsupportedEncodingException {
		return getLoadError("");
	}
	
	/** 예외처리 후 IBSheet Listener로 Callback 하는 메시지.
	 * @param msg 파일업로드 중 예외처리 메시지
	 */
	public byte[] getLoadError(String msg) throws UnsupportedEncodingException {
		return getLoadError(-500, msg);
	}

	/** 예외처리 후 IBSheet Listener로 Callback 하는 메시지.
	 * @param code 파일업로드 중 예외 시 전달할 에러코드
	 * @param msg 파일업로드 중 예외처리 메시지
	 */
	public byte[] getLoadError(int code, String msg) throws UnsupportedEncodingException {
		if (res.getContentType() == null || res.getContentType().isEmpty()) {
			res.setContentType("text/html;charset=" + encoding);
		}
		sheetWork = req.getParameter("SheetWork");
		String sheetId = CommonUtil.escapeScript(getParam(0, "SheetID"));
		if (sheetId.isEmpty()) {
			sheetId = "0";
		}
		
		String errorData = "{\\\"Code\\\" : "+ String.valueOf(code) +", \\\"Msg\\\" : \\\""+ IBSheetDown.escapeErrorMessage(msg) +"\\\", \\\"SheetWork\\\" : \\\""+ IBSheetDown.escapeErrorMessage(sheetWork) + "\\\"}";
			
		return ("<script>var targetWnd = null; if(opener!=null) {targetWnd = opener;} else {targetWnd = parent;} " + 
				"targetWnd.postMessage('IBSheetLoadExcelError^" + sheetId + "^" + errorData + "', '*');</script>").getBytes(encoding);
	}

	/** 해당 파일 workbook의 Password를 반환합니다.
	 * @see #setWorkbookPassword(String)
	 */
	public String getWorkbookPassword() throws Exception {
		if (srcFile == null) {
			setData();
		}
		return workbookPassword;
	}
	
	/** 암호가 설정된 workbook 을 열 때 사용할 Password를 설정합니다.
	 * @param workbookPassword workbook 암호
	 */
	public void setWorkbookPassword(String workbookPassword) {
		this.workbookPassword = workbookPassword;
	}
	/** 마지막으로 추가된 에러메시지를 반환합니다. (없을 경우 빈 문자열) */
	public String getLastErrorMessage() {
		if (errorMessages.size() == 0) {
			return "";
		} else {
			return errorMessages.get(errorMessages.size()-1);
		}
	}
	
	public void addErrorMessage(String message) {
		errorMessages.add(message);
	}
	
	/** 셀의 형식이 number일때 load 시 문자로 전달합니다. 기본값 false
	 * @param numberCellText 기본값 false
	 */
	public void setNumberCellText(boolean numberCellText) {
		this.numberCellText = numberCellText;
	}
	
	/** 다중 헤더일 때 마지막 헤더 행의 텍스트만으로 컬럼을 매칭합니다. 기본값 false
	 * @param lastHeaderRowMatch 기본값 false
	 */
	public void setLastHeaderRowMatch(boolean lastHeaderRowMatch) {
		this.lastHeaderRowMatch = lastHeaderRowMatch;
	}
}
