/*
 * Turns a posted IBSheet print payload into a PDF or HTML download, or into a file on disk.
 * setData splits the payload into a property header and an HTML body, and fills in the file name,
 * DPI, page size, orientation and download token from the header. print or saveTo then chooses the
 * output type from the file name. A name containing .pdf goes through the xhtmlrenderer PDF
 * renderer with three TrueType fonts, and any other name gets the raw HTML. Request and response
 * must be set before print, the cookie methods or getDownError. Each write path ends in close(),
 * which clears the loaded data and logs timing.
 */
package com.calnelin.ibsheet.converter;

import com.calnelin.ibsheet.IBSheetDown;
import com.calnelin.ibsheet.util.CommonUtil;
import com.calnelin.ibsheet.util.MemoryMonitor;

import com.lowagie.text.DocumentException;

import org.xhtmlrenderer.layout.SharedContext;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;
import org.xhtmlrenderer.resource.FSEntityResolver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class Print2Pdf {
	private Map<String, String> rowData = null;
	private HttpServletRequest req;
	private HttpServletResponse res;
	
	// 전체데이터 
	private String inputData = "";
	
	/**
	 * HTML body of the payload; when it is null or empty, print and saveTo reload it from the
	 * request through setData.
	 */
	private String htmlData = "";
	private String fontFolder = "";
	
	/**
	 * Used to read the request, to parse the HTML when useDTD is false and to encode getDownError
	 * output; printHtml always writes EUC-KR instead.
	 */
	private String encoding = "euc-kr";
	
	/**
	 * Default rendering DPI, equal to the value convert assigns for A4; a recognised pageSize
	 * replaces it at render time.
	 */
	private Integer dpi = 1920;
	private String pageSize;
	private String fileName;
	
	/**
	 * When false, convert rewrites the CSS text 'size: landscape;' to portrait before rendering.
	 */
	private boolean isLandscape = true; // 가로방향
	/**
	 * True hands the HTML string straight to the renderer; false first parses it into a DOM with a
	 * non-validating builder.
	 */
	private boolean useDTD = true;
	private String downloadTokenValue;
	
	// 클래스패스에 등록된 리소스를 사용하기 위한 경로
	private final String RESOURCE_PATH = "static_resource/";
	private boolean logWrite = false;
	private long startTime = 0;
	private long endTime = 0;
	
	public Print2Pdf(){}
	public Print2Pdf(HttpServletRequest req, HttpServletResponse res)
	{
		setRequest(req, res);
	}
	
	public void setRequest(HttpServletRequest req, HttpServletResponse res)
	{
		this.req = req;
		this.res = res;
	}

	public void setUseDTD(boolean useDTD) {
		this.useDTD = useDTD;
	}

	public void setPageEncoding(String encoding)
	{
		this.encoding = encoding;
	}
	
	public void setFontFolder(String fontFolder)
	{
		// Appends '/' unless the path already ends in a slash or backslash, so addFont can
		// concatenate the font file name; the argument must be non-empty.
		if("\\".equals(fontFolder.substring(fontFolder.length()-1)) || "/".equals(fontFolder.substring(fontFolder.length()-1))){
		} else {
			fontFolder = fontFolder + '/';
		}
		this.fontFolder = fontFolder;
	}
	
	public void setDPI(Integer dpi)
	{
		this.dpi=dpi;
		chg = true;
	}
	public void setPageSize(String size)
	{
		this.pageSize=size;
		chg = true;
	}
	
	/**
	 * Set by setDPI and setPageSize; while true, the DPI and PageSize values in the payload header
	 * are ignored, so explicit setter calls made before setData take precedence.
	 */
	private boolean chg = false;

	public void setLandscape(boolean isLandscape) {
		this.isLandscape = isLandscape;
	}
	
	public void setData(String str) throws Exception
	{
		CommonUtil.log("Down2Pdf start...", logWrite);
		startTime = System.currentTimeMillis();
		MemoryMonitor.showMemory();
		CommonUtil.log(MemoryMonitor.showMemory(), logWrite);
		
		if(str == null || "".equals(str))
		{
			str = getData();
		}
		// Drops the payload's last character, then splits at the first char 5: the part before
		// holds properties read by getPropValue, the rest is HTML. A payload without char 5 makes
		// indexOf return -1, and substring then throws.
		this.inputData = str.substring(0, str.length() - 1);
		int pos = this.inputData.indexOf((char)5); 
		String docInfo = this.inputData.substring(0, pos);
		this.htmlData = this.inputData.substring(pos + 1);
		
		this.fileName = CommonUtil.getPropValue(docInfo, "FileName");
		String dpi = CommonUtil.getPropValue(docInfo, "DPI");
		String pageSize = CommonUtil.getPropValue(docInfo, "PageSize");
		this.downloadTokenValue = CommonUtil.getPropValue(docInfo, "downloadTokenValue");
		
		String docOrien = CommonUtil.getPropValue(docInfo, "DocOrientation");
		if(docOrien != null){
			if ("landscape".equals(docOrien.toLowerCase())) {
				this.isLandscape = true;
			} else if ("portrait".equals(docOrien.toLowerCase())) {
				this.isLandscape = false;
			}
		}
		CommonUtil.log("용지방향 : " + (isLandscape?"가로":"세로"), logWrite);
		
		if (dpi != null && !"".equals(dpi) && !chg)
		{	
			setDPI(Integer.parseInt(dpi));
		}
		CommonUtil.log("문서 DPI : " + this.dpi, logWrite);
		
		if(pageSize != null && !"".equals(pageSize) && !chg)
		{
			setPageSize(pageSize);
			CommonUtil.log("문서 PageSize : " + pageSize, logWrite);
		}
		
		// 파일이름 유효성 검사
		if(this.fileName == null || "".equals(this.fileName)) {
			// Example: FileName 'report' becomes 'report.pdf', while 'page.html' is kept and later
			// written out as HTML.
			this.fileName = "IBSheet.pdf";
		}
		if(this.fileName.toLowerCase().indexOf(".pdf") < 0 && this.fileName.toLowerCase().indexOf(".html") < 0)
		{
			this.fileName = this.fileName+".pdf";
		}
		CommonUtil.log("문서 FileName : " + this.fileName, logWrite);
		
		MemoryMonitor.showMemory();
		endTime = System.currentTimeMillis();
		CommonUtil.log("##  전문분석 소요시간 : " + (float)(endTime-startTime)/1000 + "초", logWrite);
	}
	
	public void print() throws Exception
	{
		if (this.htmlData == null || "".equals(this.htmlData))
		{
			setData(null);
		}
		String browser = CommonUtil.getBrowser(this.req);
		String fileName = CommonUtil.getEncodedFilename(this.req, this.fileName);
		
		if ("Opera".equals(browser)) {
			this.res.setHeader("Content-Type", "application/octet-stream;charset=UTF-8");
		} else {
			this.res.setHeader("Content-Type", "application/octet-stream");
		}
		this.res.setHeader("Content-Disposition", "attachment;filename=\"" + fileName + "\";");
		
		// 쉼표 파일명 처리
		if(fileName.endsWith(".pdf") ){
			if(fileName.substring(0, fileName.length()-4).contains(",")){
				fileName = String.format("\"%s\"", fileName);
			}
		}
		res.setHeader("Content-Description", "IBSheet Generated Data");
		// 다운로드 완료 쿠키 설정
		setDownFinish();
		// Output type follows the stored name: '.pdf' anywhere in it renders a PDF, otherwise the
		// HTML body is sent unchanged.
		if (this.fileName != null && this.fileName.toLowerCase().indexOf(".pdf") > -1)
		{
			print(this.res.getOutputStream());
		}
		else
		{
			printHtml(this.res.getOutputStream());
		}
	}
	
	/**
	 * Drops both payload strings and logs the time since setData started; both writers call it
	 * from their finally blocks.
	 */
	public void close() throws Exception {
		this.inputData = null;
		this.htmlData = null;
		CommonUtil.log(MemoryMonitor.showMemory(), logWrite);
		endTime = System.currentTimeMillis();
		String _res = "##  다운로드 총 소요시간 : " + (float)(endTime-startTime)/1000 + "초";
		CommonUtil.log(_res, logWrite);
	}

	// 다운로드 완료 쿠키 설정
	public void setDownFinish() throws Exception
	{
		// A null token means the payload has not been parsed yet, so the request is read first.
		// The token is sent back as the fileDownloadToken cookie on path '/' with a one-hour
		// lifetime.
		if(downloadTokenValue == null) {
			setData(null);
		}
		Cookie cookie = new Cookie("fileDownloadToken", downloadTokenValue);
		cookie.setPath("/");
		cookie.setMaxAge(3600);
		res.addCookie(cookie);
	}
	// 다운로드 에러 쿠키 설정
	public void setDownErrorCookie()
	{
		// Flags a failed download with fileDownloadError=true, using the same path and lifetime as
		// the completion cookie.
		Cookie cookie = new Cookie("fileDownloadError", "true");
		cookie.setPath("/");
		cookie.setMaxAge(3600);
		res.addCookie(cookie);
	}
	
	public void saveTo(String path)
			throws Exception
		{
			if (this.htmlData == null || "".equals(this.htmlData))
			{
				setData(null);
			}
			// Same trailing-separator normalisation as setFontFolder, so resolveInFolder can join
			// folder and name directly.
			if("\\".equals(path.substring(path.length()-1)) || "/".equals(path.substring(path.length()-1))){
			} else {
				path = path + '/';
			}
			File target = resolveInFolder(path, this.fileName);
			FileOutputStream out = new FileOutputStream(target);
			try {
				if (this.fileName != null && this.fileName.toLowerCase().indexOf(".pdf") > -1)
				{
					print(out);
				}
				else
				{
					printHtml(out);
				}
			} finally {
				out.close();
			}
		}
	
	private File resolveInFolder(String folder, String name) throws IOException {
		// Both paths are made canonical so '..' segments are resolved before the prefix test.
		// Example: folder /out/ with name ../x.pdf resolves to /x.pdf, which does not start with
		// /out/, so an IOException is thrown.
		String basePath = new File(folder).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		File target = new File(folder + name).getCanonicalFile();
		if (!target.getPath().startsWith(basePath)) {
			throw new IOException("Invalid file name: " + name);
		}
		return target;
	}
	
	/**
	 * Closes the stream, and the finally block calls close(), which nulls htmlData; printing again
	 * on the same object therefore parses the request anew.
	 */
	private void print(OutputStream os) throws Exception {
		try {
			convert(os);
			os.flush();
			os.close();
		}catch (Exception e){
			throw e;
		} finally {
			close();
		}
	}
	
	private void printHtml(OutputStream os) throws Exception {
		try {
			// Always encodes as EUC-KR, whatever the encoding field holds.
			os.write(this.htmlData.getBytes("EUC-KR"));
			os.flush();
			os.close();
		}catch (Exception e){
			throw e;
		} finally {
			close();
		}
	}
	
	private void convert(OutputStream os) throws Exception {
		try {
			ITextRenderer renderer = new ITextRenderer();
			ITextFontResolver fontResolve = renderer.getFontResolver();
			addFont(fontResolve, "malgun.ttf");
			addFont(fontResolve, "gulim.ttf");
			addFont(fontResolve, "gungsuh.ttf");
			
			// Only that exact text is replaced; other spellings of the page rule stay landscape.
			if(!isLandscape) {
				// PageSize를 세로방향으로 변경
				htmlData = htmlData.replace("size: landscape;", "size: portrait;");
			}
			if(useDTD){
				renderer.setDocumentFromString(this.htmlData);
			} else {
				// Parses without validation and with external general entities switched off;
				// FSEntityResolver handles DTD references during the parse.
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			    dbf.setNamespaceAware(false);
			    dbf.setValidating(false);
			    // 외부 일반 엔티티 참조 차단
			    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			    DocumentBuilder builder = dbf.newDocumentBuilder();
			    builder.setEntityResolver(FSEntityResolver.instance());
			    Document document = 
			      builder.parse(new ByteArrayInputStream(this.htmlData.getBytes(encoding)));
			    renderer.setDocument(document, null);
			}
			SharedContext sc = renderer.getSharedContext();
			
			// A recognised A0–A6 or B0–B6 name overrides any dpi set earlier, including through
			// setDPI. Each A step grows by about 1.41: A4 1920, A3 2715, A2 3840. An unknown name
			// keeps the current dpi.
			if(pageSize != null && !"".equals(pageSize)){
				if( "A0".equalsIgnoreCase(pageSize) ){
					dpi = 7688;
				} else if( "A1".equalsIgnoreCase(pageSize) ){
					dpi = 5430;
				} else if( "A2".equalsIgnoreCase(pageSize) ){
					dpi = 3840;
				} else if( "A3".equalsIgnoreCase(pageSize) ){
					dpi = 2715;
				} else if( "A4".equalsIgnoreCase(pageSize) ){
					dpi = 1920;
				} else if( "A5".equalsIgnoreCase(pageSize) ){
					dpi = 1355;
				} else if( "A6".equalsIgnoreCase(pageSize) ){
					dpi = 960;
				} else if( "B0".equalsIgnoreCase(pageSize) ){
					dpi = 9142;
				} else if( "B1".equalsIgnoreCase(pageSize) ){
					dpi = 6465;
				} else if( "B2".equalsIgnoreCase(pageSize) ){
					dpi = 4570;
				} else if( "B3".equalsIgnoreCase(pageSize) ){
					dpi = 3233;
				} else if( "B4".equalsIgnoreCase(pageSize) ){
					dpi = 2282;
				} else if( "B5".equalsIgnoreCase(pageSize) ){
					dpi = 1610;
				} else if( "B6".equalsIgnoreCase(pageSize) ){
					dpi = 1138;
				}
			}
			sc.setDPI(dpi);
			renderer.layout();
			renderer.createPDF(os);
		} catch (Exception e) {
			throw e;
		}
	}
	
	public byte[] getDownError() throws UnsupportedEncodingException
	{
		return getDownError("");
	}
	public byte[] getDownError(String msg) throws UnsupportedEncodingException
	{
		// The overloads without a code use -500, and the one without a message passes an empty
		// string.
		return getDownError(-500, msg);
	}
	/**
	 * Sets the error cookie and returns a script that posts 'IBSheetDown2ExcelError^^' plus a JSON
	 * object to the opener window, or to the parent frame when there is no opener, with target
	 * origin '*'. The content type is set only when the response has none yet.
	 */
	public byte[] getDownError(int code, String msg) throws UnsupportedEncodingException
	{
		setDownErrorCookie();
		if(res.getContentType() == null || res.getContentType().isEmpty()) {
			res.setContentType("text/html;charset="+encoding);
		}
		
		StringBuffer callback = new StringBuffer();
		callback.append("<script>");
		callback.append("var targetWnd = null; ");
		callback.append("if(opener!=null) {targetWnd = opener;} ");
		callback.append("else {targetWnd = parent;} ");
		callback.append("targetWnd.postMessage('");
		callback.append("IBSheetDown2ExcelError");
		callback.append("^^");
		// The Java escapes put \" into the script, which the single-quoted JavaScript string turns
		// into plain quotes, e.g. {"Code" : -500, "Message" : "..."}.
		callback.append("{\\\"Code\\\" : ");
		callback.append(String.valueOf(code));
		callback.append(", \\\"Message\\\" : \\\"");
		callback.append(IBSheetDown.escapeErrorMessage(msg));
		callback.append("\\\"}");
		callback.append("', '");
		callback.append("*");
		callback.append("');");
		
		callback.append("</script>");
		
		return callback.toString().getBytes(encoding);
	}
	
	private void addFont(ITextFontResolver fontResolve, String fontName)
			throws Exception {
		File font = null;
		// Looks in fontFolder first, then falls back to the classpath under static_resource/. A
		// missing resource makes getResource return null, and the resulting exception is only
		// logged. The font is then skipped because the folder file still does not exist.
		font = new File(fontFolder + fontName);
		if (font == null || !font.exists())
		{
			try{
				URI fontPath = this.getClass().getClassLoader().getResource(RESOURCE_PATH+fontName).toURI();
				font = new File(fontPath);
				
				CommonUtil.log("폰트파일 "+fontName+" Resource : " + font.getPath(), logWrite);
			} catch(Exception e) {
				CommonUtil.log("폰트파일 "+fontName+" Resource Error : " + e.toString(), logWrite);
			}
		}
		if (font.exists())
		{
			try {
				// Registered with the Identity-H encoding and the embedded flag false; a
				// DocumentException is logged and not rethrown, so rendering continues without
				// that font.
				fontResolve.addFont(font.getAbsolutePath(),
					"Identity-H", false);
				CommonUtil.log("폰트파일 "+fontName+" Embed 처리", logWrite);
			} catch (DocumentException e) {
				CommonUtil.log("폰트파일 "+fontName+" Embed 처리 Error : " + e.toString(), logWrite);
			}
		}
	}

	private String getData() throws IOException {
		// Reads the request field named Data in the page encoding through
		// CommonUtil.getRequestData.
		return CommonUtil.getRequestData(this.req, this.encoding, this.rowData, "Data");
	}

	/**
	 * Passed as the flag to every CommonUtil.log call in this class.
	 */
	public void setLog(boolean log_write) {
		this.logWrite = log_write;
	}
	
}
