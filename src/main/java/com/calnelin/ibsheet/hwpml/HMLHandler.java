/*
 * Builds an HMLDocument from sheet data and writes it to a file path or to a caller's stream. The
 * font, size and orientation setters only take effect before the first addSheet. That call runs
 * init once, which creates the shared document and copies those settings into it. Each addSheet
 * then appends an optional title line, a table built row by row, and an optional SVG chart, and
 * finish serializes everything added so far.
 */
package com.calnelin.ibsheet.hwpml;

import com.calnelin.ibsheet.IBSheetData;
import com.calnelin.ibsheet.IBSheetDataParser;
import com.calnelin.ibsheet.IBSheetDown;
import com.calnelin.ibsheet.IBSheetHandlerInterface;
import com.calnelin.ibsheet.util.CELL_TYPE;
import com.calnelin.ibsheet.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HMLHandler implements IBSheetHandlerInterface {
	private String pageEncoding = "UTF-8";	
	private String fileName=null;
	private OutputStream os;
	private boolean logWrite;
	private IBSheetDown parent;
	private String headerFontColor="#FFFFFF";
	private String headerBackColor="#4466AA";
    private boolean headerFontBold=true;
    private boolean isLandscape=true;
    private String fontName = "함초롬돋움";
    private short fontSize = 10;
	private HMLDocument helper=null;
	
	public HMLHandler(String fileName){
		this.fileName=fileName;
	}
	public HMLHandler(OutputStream os){
		this.os=os;
	}
	public void setLog(boolean b){
		this.logWrite =b;
	}
	public void setParent(IBSheetDown parent){
		this.parent=parent;
	}
	public void setFontName(String font){
		if(font==null || "".equals(font)) return;
		// Rewrites one spelling of a font name to its spaced form; a null or empty name keeps the
		// current font.
		if("맑은고딕".equals(font)) font = "맑은 고딕";
		this.fontName = font;
	}
	public void setFontSize(short size){
		this.fontSize = size;
	}

	public void setLandscape(boolean b){
		this.isLandscape=b;
	}
	/**
	 * Each call creates a new document, so a second call drops whatever was already added;
	 * addSheet calls it only while helper is null.
	 */
	public void init() throws Exception {
		helper = new HMLDocument(pageEncoding, isLandscape);
		helper.setHeaderBgColor(headerBackColor);
		helper.setHeaderFontColor(headerFontColor);
		helper.setHeaderFontBold(headerFontBold);
		helper.setFontDataName(fontName);
		helper.setFontDataHeight(fontSize);
		helper.setFontheaderName(fontName);
		helper.setFontHeaderHeight(fontSize);
		helper.makeHml();
	}
	/**
	 * Output goes only through finish; this always returns null.
	 */
	public byte[] getBytes() throws Exception {
		return null;
	}
	public int getSheetNum(){
		return 0;
	}
	
	public void addSheetParser(List<IBSheetDataParser> sheets) throws Exception {
		if(sheets!=null){
			for(IBSheetDataParser x:sheets){
				addSheet(x.getSheetData());
				x.close();
				x=null;
			}
		}		
	}
	public void addSheet(IBSheetData s) throws Exception {
		if(helper==null){
			// Orientation is read only from the sheet that triggers document creation. "true" in
			// any case or "1" gives landscape, any other non-empty value gives portrait, and an
			// empty or absent value keeps the setLandscape setting.
			if(s.getExtendParam("Landscape")!=null && !"".equals(s.getExtendParam("Landscape"))){
				if("true".equalsIgnoreCase(s.getExtendParam("Landscape")) || "1".equals(s.getExtendParam("Landscape"))){
					this.isLandscape=true;
				}else{
					this.isLandscape=false;
				}
			}
			init();
		}
		
    	HmlDocTable tb=new HmlDocTable();
    	int rowHeight=700;
    	int cellWidth = HmlDocTable.DEFAULT_WIDTH;
    	if(s.isDownHeader() && s.getHeaderRows()>0){
    		for(int i=0;i<s.getHeaderRows();i++){    			
    			rowHeight = 700;
    			try{
    				// A positive height is scaled by 80, so 20 becomes 1600; zero, a negative
    				// value or a failing lookup keeps 700.
    				if(s.getHeaderRowHeight(i)>0) rowHeight = (int)(s.getHeaderRowHeight(i)*80);
    			}catch(Exception e){}
    			int rnum = tb.addHeaderRow(rowHeight);
    			String[] cells = s.getHeaderArray(i);
				// Line breaks are stripped so each header cell stays on one line; this loop runs
				// over the saved-column count, not the array length.
				for(int c=0; c<s.getSaveNames().size(); c++){
					if(cells[c].indexOf("\r")>-1 || cells[c].indexOf("\n")>-1){
						cells[c] = CommonUtil.replace(CommonUtil.replace(cells[c],"\r","") , "\n" ,"");
					}
				}
    			tb.addCellsArray(rnum, cells);
    		}
    	}

    	for(int i=0; i < s.getDataRows(); i++){
			rowHeight = 700;
			try{
				if(s.getRowHeight(i)>0) rowHeight = (int)(s.getRowHeight(i)*80);
			}catch(Exception e){}
			int rnum = tb.addDataRow(rowHeight);
			String[] cells = s.getCellArray(i, true);
			for(int c=0; c<cells.length; c++){
				if(cells[c].indexOf("\r")>-1 || cells[c].indexOf("\n")>-1){
					cells[c] = CommonUtil.replace(CommonUtil.replace(cells[c],"\r","") , "\n" ,"");
				}
			}
			tb.addCellsArray(rnum, cells);
        }

    	// The title is added before the table, so it appears above it.
    	if(s.getTitleText() != null && !"".equals(s.getTitleText())){
    		helper.addLine(s.getTitleText(), s.getTitleAlign());
    	}

    	for(int i=0; i<tb.getColSize(); i++){
    		cellWidth = HmlDocTable.DEFAULT_WIDTH;
    		try{
    			// Same scaling as row height, so a width of 100 becomes 8000; otherwise the
    			// table's default width is used.
    			if(s.getColWidth(i)>0) cellWidth = s.getColWidth(i)*80;
    		}catch(Exception e){}
    		tb.setCellWidth(i, cellWidth);
    		CELL_TYPE c = s.getType(s.getSaveName(i));
    		// Numeric columns are right-aligned whatever the column align says; other columns use
    		// that align or fall back to Left.
    		if(c==CELL_TYPE.FLOAT || c==CELL_TYPE.INT)
    			tb.setCellAlign(i,"Right");
    		else if(s.getColAlign(i)!=null && !"".equals(s.getColAlign(i)))
        		tb.setCellAlign(i, s.getColAlign(i));
    		else
    			tb.setCellAlign(i,"Left");    		
    	}
    	
    	helper.addtable(tb);
    	
    	try{
	    	String svg = s.getExtendParam("svg");
	    	// Any failure while decoding or adding the chart is caught, so the table already added
	    	// stays in the document; each literal "undefined" in the decoded SVG becomes "100".
	    	if(!"".equals(svg)){
	    		svg = CommonUtil.replace(URLDecoder.decode(svg, pageEncoding) ,"undefined","100");
	    		helper.addSvgImage(svg ,1.0);
	    	}
    	}catch(Exception e){};  //차트추가 로직    	
	}
	public void addChart(String svg, Map<String, String> extendParamMap)
			throws Exception {

	}
	public void addChart(String svg, String chartPos, Map<String, String> extendParamMap)
			throws Exception {
		
	}
	public void addChart(Map<String, String> extendParamMap) throws Exception {
		
		
	}
	/**
	 * Needs a document from an earlier addSheet, init or makeHMLImage; a file name wins over a
	 * stream, and with neither nothing is written.
	 */
	public void finish() throws Exception {
		if(fileName!=null)
			helper.toStream(new FileOutputStream(new File(fileName)));
		else if(os!=null)
			helper.toStream(os);
	}
	/**
	 * Only drops references; the caller's stream is not closed here.
	 */
	public void close() {
		parent = null;
		if(helper!=null) helper = null;
	}
	public void addChartWithoutBatik(HashMap<String, String> chartData)
			throws Exception {
		
	}
	
	/**
	 * If no document exists yet, this creates one without the header colors and font settings that
	 * init applies; a title with no alignment is centered.
	 */
	public void makeHMLImage(String svg, String titleText, String titleAlign ) throws Exception {
		if(helper==null){
			helper = new HMLDocument(pageEncoding, isLandscape);
			helper.makeHml();
		}
		
		if(titleText != null && !"".equals(titleText)){
			if(titleAlign == null || "".equals(titleAlign)) titleAlign = "center";
    		helper.addLine(titleText, titleAlign);
    	}		

		String nsvg = URLDecoder.decode(svg, pageEncoding).replace("undefined","100");
		helper.addSvgImage(nsvg ,1.0);
	}
}
