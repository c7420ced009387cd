package com.calnelin.ibsheet.excel;

import com.calnelin.ibsheet.IBSheetData;
import com.calnelin.ibsheet.IBSheetDataParser;
import com.calnelin.ibsheet.IBSheetDown;
import com.calnelin.ibsheet.IBSheetHandlerInterface;
import com.calnelin.ibsheet.poi.IBCellStyle;
import com.calnelin.ibsheet.poi.IBCellStyleInterface;
import com.calnelin.ibsheet.poi.IBCellStylePOI317;
import com.calnelin.ibsheet.poi.IBCellStylePOI4;
import com.calnelin.ibsheet.poi.IBCellStylePOI5;
import com.calnelin.ibsheet.util.CELL_TYPE;
import com.calnelin.ibsheet.util.CellUtil;
import com.calnelin.ibsheet.util.CommonUtil;
import com.calnelin.ibsheet.util.ImageHelper;
import com.calnelin.ibsheet.util.ReportData;
import com.calnelin.ibsheet.util.SVGHelper;
import com.calnelin.ibsheet.util.Version;
import com.calnelin.ibsheetLoader.loadExcel.ExcelPOILoader.IBCellType;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.util.ZipSecureFile;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.streaming.SheetDataWriter;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFDataValidation;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFShape;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPositiveSize2D;
import org.openxmlformats.schemas.drawingml.x2006.spreadsheetDrawing.CTMarker;
import org.openxmlformats.schemas.drawingml.x2006.spreadsheetDrawing.CTOneCellAnchor;
import org.openxmlformats.schemas.drawingml.x2006.spreadsheetDrawing.CTPicture;

@SuppressWarnings("all")
public class ExcelPOIHandler implements IBSheetHandlerInterface {

	private List<IBSheetData> sheets;
	private Map<String,Sheet> sheetMap;
	private int sheetNum = 0;
	private Workbook wb;
	private List<String> sheetNames;
	@SuppressWarnings("unused")
	private File f;
	private boolean finished = false;
	private OutputStream os;
	private String fileType;
	private boolean useDesignFile = false;
	private int rowBuffer = -1;
	private int ROW_LIMIT = 1000000;
	public void setLog(boolean logWrite) {
		this.logWrite = logWrite;
	}
	private Map<String, CellStyle> styleMap;
	private Map<String, Font> fontMap;
	private Map<String, Short> formatMap;
	private Map<String, ImageHelper> imageMap;
	private Map<String, Integer> pictureMap;
	private List<String> chartNames = new ArrayList<String>();
	private int chartindex = 1;
	private boolean logWrite;
	private static POITempFileCreationStrategy strategy = null;
	private IBSheetDown parent;
	private static IBCellStyleInterface ibCellStyle = null;
	public static IBCellStyleInterface getIBCellStyle() {
		if (ibCellStyle == null) {
			try {
				if (Version.getPOIVersionD() >= 5.0) {
					ibCellStyle = new IBCellStylePOI5();
				}else if (Version.getPOIVersionD() >= 4.0) {
					ibCellStyle = new IBCellStylePOI4();
				}else if (Version.getPOIVersionD() >= 3.17) {
					ibCellStyle = new IBCellStylePOI317();
				}else {
					ibCellStyle = new IBCellStyle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ibCellStyle;
	}
	public void setParent(IBSheetDown parent) {
		this.parent = parent;
	}
	private boolean useXssfMode = false;
	public ExcelPOIHandler (String fileType, String fileName, int rowBuffer, boolean useRowMode, boolean useSimpleMode, boolean useXssfMode) throws Exception {
		this(fileType, new FileOutputStream(new File(fileName)), rowBuffer, useRowMode, useSimpleMode, useXssfMode);
		closeOs = true;
	}
	// 파일 이름으로 연 스트림은 finish 가 닫는다
	private boolean closeOs = false;
	public ExcelPOIHandler (String fileType, OutputStream os, int rowBuffer, boolean useRowMode, boolean useSimpleMode, boolean useXssfMode) {
		this.useRowMode = useRowMode;
		this.useSimpleMode = useSimpleMode;
		this.useXssfMode = useXssfMode;
		if (rowBuffer == -99 || rowBuffer > 99) {
			this.rowBuffer = rowBuffer;
		}
		this.fileType = fileType;
	    setFileType(fileType);
		this.os = os;
		this.sheetNames = new ArrayList<String>();
		getIBCellStyle();
	}
	private boolean useRowMode = false;
	private boolean useSimpleMode = false;
	private String webServerDomain;
	public void setFileType(String fileType) {
	    if ("xlsx".equals(fileType) && useXssfMode) {
	    	wb = new XSSFWorkbook();
	    } else if ("xlsx".equals(fileType) && rowBuffer != -99) {
			wb = new SXSSFWorkbook(rowBuffer);
			CommonUtil.setPoiTempFileFolder();
		} else if ("xlsx".equals(fileType) && rowBuffer == -99) {
			wb = new SXSSFWorkbook(-1);
			CommonUtil.setPoiTempFileFolder();
		} else if("xls".equals(fileType)) {
			wb = new HSSFWorkbook();
			this.ROW_LIMIT = 65535;
		}
	}
	public byte[] getBytes() throws Exception {
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			wb.write(bos);
		}finally {
			if (bos != null) {
				bos.close();
			}
		}
		return bos.toByteArray();
	}
	@Override
	public int getSheetNum() {
		return sheetNum;
	}
	@Override
	public void addSheetParser(List<IBSheetDataParser> sheets) throws Exception {
		/*
		Data 를 Parsing 하면서 Sheet 단위로 엑셀에 추가한다.
		*/
		if (sheets != null) {
			for (IBSheetDataParser x : sheets) {
				addSheet(x.getSheetData());
				x.close();
				x = null;
			}
		}
	}
	private Sheet lastSheet = null;
	@Override
	public void addSheet(IBSheetData s) throws Exception {
		CommonUtil.log("POI addSheet "+ s.getSheetName(), logWrite);
		if (s.getWebServerDomain() != null && !"".equals(s.getWebServerDomain())) {
			webServerDomain = s.getWebServerDomain();
		}
		/*
		Sheet 를 생성하고 Sheet 이름을 계속적으로 쌓아두면서 Sheet 이름이 같으면 변경해준다.
		*/
		int sheetStartRow = 0;
		Sheet sheet = null;
		/*
		 * Design 파일을 넘기는 경우 즉 App 서버의 Design 명을 넘기는 경우 파일을 읽어서 해당 시트와 매핑하여 셀 디자인 복사해서 출력함.
		*/
		Sheet [] designs = null;
		String sheetName = null;
		if (styleMap != null) {
			styleMap.clear();
		}
		if (sheets == null) {
			sheets = new ArrayList<IBSheetData>();
		}
		sheets.add(s);
		/*
		Design File 을 읽는다.
		*/
		if (s.getTempFile() != null && !"".equals(s.getTempFile())) {
			if (s.getTempRoot() != null && !"".equals(s.getTempRoot())) {
				if (!s.getTempRoot().endsWith("/") && !s.getTempRoot().endsWith("\\")) {
					if (s.getTempRoot().indexOf("\\") > -1) {
						s.setTempRoot(s.getTempRoot()+"\\");
					}else {
						s.setTempRoot(s.getTempRoot()+"/");
					}
				}
			}
			CommonUtil.log("Design File = "+ s.getTempRoot()+s.getTempFile(), logWrite);
			File f = new File(s.getTempRoot()+s.getTempFile());
			if (f != null && f.isFile() && f.exists()) {
				useDesignFile = true;
				if (s.getTempFile().toLowerCase().endsWith(".xlsx")) {
					if ("xls".equals(fileType)) {
						CommonUtil.log("Design File = XLSX, Target File = XLS ... LOAD CANCEL", logWrite);
						useDesignFile = false;
					}else {
						CommonUtil.log("Design File = XLSX, Target File = XLSX ... LOAD FILE OK", logWrite);
						FileInputStream in = new FileInputStream(f);
						try {
							wb = new XSSFWorkbook(in);
						} finally {
							in.close();
						}
					}
				}else {
					if ("xlsx".equals(fileType)) {
						CommonUtil.log("Design File = XLS, Target File = XLSX ... LOAD CANCEL", logWrite);
						useDesignFile = false;
					}else {
						CommonUtil.log("Design File = XLS, Target File = XLS ... LOAD FILE OK", logWrite);
						wb = new HSSFWorkbook(new FileInputStream(f));
					}
				}
			}else {
				CommonUtil.log("File Not Exist. Load Fail.", logWrite);
			}
		}
 		CommonUtil.log("Download Option : StartRow = "+ s.getStartRow(), logWrite);
		CommonUtil.log("Download Option : Down Header = "+ s.isDownHeader(), logWrite);
		CommonUtil.log("Download Option : Header Rows = "+ s.getHeaderRows(), logWrite);
		CommonUtil.log("Download Option : Sum Rows = "+ s.getSumRow().size(), logWrite);
		CommonUtil.log("Download Option : Title Rows = "+ s.getTitleRows(), logWrite);
		CommonUtil.log("Download Option : TopArea Rows = "+s.getTopRows(), logWrite);
		CommonUtil.log("Download Option : BottomArea Rows = "+ s.getBottomRows(), logWrite);
		int rowIdx = 0;
		int dataRowIdx = 0;
		int startCol = s.getStartCol();
		int headerRows = (s.isDownHeader() ? s.getHeaderRows() : 0) + s.getTitleRows() + s.getTopRows() + s.getStartRow();
		int maxRowNum = ROW_LIMIT - headerRows - s.getBottomRows() + 1;
		List<Integer> rowNums = new ArrayList<Integer>();
		if (s.getDataRows() > maxRowNum) {
			for (int i = 0 ; i < s.getDataRows()/maxRowNum; i++) {
				rowNums.add(maxRowNum);
			}
			if (s.getDataRows() % maxRowNum > 0) {
				rowNums.add(s.getDataRows() % maxRowNum);
			}
		}else {
			rowNums.add(s.getDataRows());
		}
		if (lastSheet != null && s.isAppendPrevSheet() && (rowNums.get(0) + (lastSheet.getLastRowNum() + 1)) > maxRowNum) {
			int overflow = (rowNums.get(0) + (lastSheet.getLastRowNum() + 1))- maxRowNum;
			rowNums.set(0, maxRowNum - (lastSheet.getLastRowNum() + 1));
			if (rowNums.size() > 1) {
				int lastNum = rowNums.get(rowNums.size() - 1);
				if (lastNum + overflow > maxRowNum) {
					rowNums.set(rowNums.size() - 1, maxRowNum);
					rowNums.add(lastNum + overflow - maxRowNum);
				}else {
					rowNums.set(rowNums.size() - 1, lastNum + overflow);
				}
			}else {
				rowNums.add(overflow);
			}
		}
		/*
		 * Body 에 Write 할때 사용 하는 변수이다.
		*/
		String cellText = "";
		String cellBG = "";
		String cellFontColor = "";
		String footerCellType = "";
		String footerCellAlign = "";
		String cellRowSpan = "";
		String cellColSpan = "";
		String cellFormat = "";
		String footerMergeValue = "";
		String cellTextString = "";
		int footerStartRow = 0;
		int footerStRow = 0;
		int lastLevel = 0;
		List<Map<String,String>> groupSet = new ArrayList<Map<String,String>>();
		List<String> footerMergeList = new ArrayList<String>();
		String recordFormat = "";
		String cellAlign = "";
		String cellVAlign = "";
		Row row = null;
		Cell cell = null;
		/*
		Header 에 대해 조건에 따라 출력한다.
		*/
		List<String> saveNames = s.getSaveNames();
		ReportData reportData = s.getReportXML();
		Pattern pattern = Pattern.compile("\u0001");
		for (int snum = 0 ; snum < rowNums.size(); snum ++) {
			int r = rowNums.get(snum);
			/*
			 * Multi Sheet 경우 Sheet 이름 생성해준다.
			 * 뒤에 1부터 시작하는 번호를 매겨 준다.
			*/
			sheetName = s.getSheetName();
			if (lastSheet != null && sheets.size() > 0) {
				int suffix = 1;
				String nSheetName = sheetName;
				while (sheetNames.indexOf(nSheetName) > -1) {
					nSheetName = sheetName + suffix;
					suffix++;
				}
				sheetName = nSheetName;
			}
			if (snum > 0) {
				sheetName = sheetName + "("+snum+")";
			}
			if (sheetNames.indexOf(sheetName) > -1) {
				sheetName = sheetName + "(0)";
			}
			sheetNames.add(sheetName);
			sheetStartRow = 0;
			if (reportData != null && !"".equals(reportData.StartRow)) {
				sheetStartRow = Integer.parseInt(reportData.StartRow)-1;
			}
			if (lastSheet != null && s.isAppendPrevSheet() && snum == 0) {
				sheet = lastSheet;
				sheetStartRow = sheet.getLastRowNum()+1;
			}else {
				if (useDesignFile) {
					if (snum == 0) {
						designs = new Sheet[rowNums.size()];
						for (int i = 0 ; i < rowNums.size(); i++) {
						    if (i == 0) {
						    	designs[0] = wb.getSheetAt(s.getSheetNo());
						    }else {
						    	designs[i] = wb.cloneSheet(s.getSheetNo());
						    	wb.setSheetName(wb.getSheetIndex(designs[i]), sheetName + "(" + i + ")");
						    }
						}
					}
					sheet = designs[snum];
				}else {
					sheet = wb.createSheet(sheetName);
				}
			}
			lastSheet = sheet;
			/*
			Sheet Custom Setting 하고 Global Sheet Setting 으로 덮어 씌운다.
			*/
			ExcelPrintSetup setup = null;
			if (s.getPrintSetup() != null) {
				setup = s.getPrintSetup();
			}
			if (parent.getPrintSetup() != null) {
				setup = parent.getPrintSetup();
			}
			if (setup != null) {
				PrintSetup ps = sheet.getPrintSetup();
			    ps.setNoColor(!setup.isColorPrint());
			    ps.setLandscape(setup.isLandscape());
			    ps.setPaperSize((short) setup.getPageSizeUnit());
			    sheet.setAutobreaks(setup.isAutoBreak());
			    sheet.setFitToPage(setup.isFitToPage());
			    ps.setFitWidth(setup.isFitWidth() ? (short) 1 : (short) 0);
			    ps.setFitHeight(setup.isFitHeight() ? (short) 1 : (short) 0);
			    if (setup.getTopMargin() > -1) {
			    	sheet.setMargin(Sheet.TopMargin, setup.getTopMarginInch());
			    }
			    if (setup.getBottomMargin() > -1) {
			    	sheet.setMargin(Sheet.BottomMargin, setup.getBottomMarginInch());
			    }
			    if (setup.getHeaderMargin() > -1) {
			    	sheet.setMargin(Sheet.HeaderMargin, setup.getHeaderMarginInch());
			    }
			    if (setup.getFooterMargin() > -1) {
			    	sheet.setMargin(Sheet.FooterMargin, setup.getFooterMarginInch());
			    }
			    if (setup.getLeftMargin() > -1) {
			    	sheet.setMargin(Sheet.LeftMargin, setup.getLeftMarginInch());
			    }
			    if (setup.getRightMargin() > -1) {
			    	sheet.setMargin(Sheet.RightMargin, setup.getRightMarginInch());
			    }
			}
			if (sheetMap == null) {
				sheetMap = new HashMap<String,Sheet>();
			}
			sheetMap.put(s.getId(), sheet);
			/*
			Column Width Setting
			*/
			for (String saveName : saveNames) {
				int colIdx = s.getColumnIndex(saveName);
				if (!useDesignFile) {
					int cellWidth = s.getColWidth(colIdx);
					int colSize = (int) (cellWidth * 32 * s.getDefaultFontSize() / 9 * s.getColWidthRatio());
					if (colSize > 65280) {
						colSize = 65280;
					}
					if (cellWidth > 0) {
						sheet.setColumnWidth(colIdx + startCol, colSize);
					}
				}
				if (!s.isColVisible(saveName)) {
					sheet.setColumnHidden(colIdx+startCol, true);
				}
			}
			/*
			 * 레포트 XML 이 있다면 처리한다. 
			 * 이때 헤더 시작열이 예약어 StartRow 가 있다면 주어진 StartRow 를 배려하여 처리한다. 디폴트는 0 이다. 
			*/
			if (reportData != null) {
				reportData.setReportData(s, wb, sheet, sheetStartRow);
			}
			/*
			 * Header Cell Write 
			 * 보드가 Multi Line 헤더라면 Loop 을 돌면서 Write 한다.
			 * StartRow Write 한다.
			 */
			if (headerRows > 0) {
				if (s.getStartRow() > 0) {
					for (int i = 0; i < s.getStartRow(); i++) {
						row = sheet.getRow(i + sheetStartRow);
						if (row == null) {
							row = sheet.createRow(i + sheetStartRow);
							if (s.getRowHeight() > 0) {
								row.setHeightInPoints(s.getRowHeight());
							}else {
								row.setHeight((short) -1);
							}
						}
						if (startCol > 0) {
							for (int j = 0 ; j < startCol; j++) {
								if (row.getCell(j) == null) {
									cell = row.createCell(j);
								}
							}
						}
						for (int j = 0 ; j < saveNames.size(); j++) {
							cell = row.getCell(j+startCol);
							if (cell == null) {
								cell = row.createCell(j+startCol);
							}
						}
					}
				}
				/*
				 * Title Cell Write 
				*/
				if (s.getTitleRows() > 0) {
					for (int i = 0; i < s.getTitleRows(); i++) {
						row = sheet.getRow(i+s.getStartRow()+sheetStartRow);
						if (row == null) {
							row = sheet.createRow(i+s.getStartRow()+sheetStartRow);
							if (s.getRowHeight() > 0) {
								row.setHeightInPoints(s.getRowHeight());
							}else {
								row.setHeight((short) -1);
							}
						}
						if (startCol > 0) {
							for (int j = 0 ; j < startCol; j++) {
								if (row.getCell(j) == null) {
									cell = row.createCell(j);
								}
							}
						}
						for (int j = 0 ; j < saveNames.size(); j++) {
							cell = row.getCell(j+startCol);
							if (cell == null) {
								cell = row.createCell(j+startCol);
							}
							cell.setCellValue(s.getTitleText(i, j));
							if (!useDesignFile) {
								int x = s.getSheetDesign();
								s.setSheetDesign(2);
								cell.setCellStyle(getCellStyle(s, s.getTitleAlign(), null, null));
								s.setSheetDesign(x);
							}
						}
					}
				}
				/*
				 * Top Cell Write 
				*/
				if (s.getTopRows() > 0) {
					for (int i = 0; i < s.getTopRows(); i++) {
						row = sheet.getRow(i+s.getTitleRows()+s.getStartRow()+sheetStartRow);
						if (row == null) {
							row = sheet.createRow(i+s.getTitleRows()+s.getStartRow()+sheetStartRow);
							float topRowHeight = Float.parseFloat(s.getTopConfig(i, "topHeight"));
							if (topRowHeight > 0) {
								row.setHeightInPoints(topRowHeight);
							}else {
								if (s.getRowHeight() > 0) {
									row.setHeightInPoints(s.getRowHeight());
								}else {
									row.setHeight((short) -1);
								}
							}
						}
						if (startCol > 0) {
							for (int j = 0 ; j < startCol; j++) {
								if (row.getCell(j) == null) {
									cell = row.createCell(j);
								}
							}
						}
						for (int j = 0 ; j < saveNames.size(); j++) {
							cell = row.getCell(j+startCol);
							if (cell == null) {
								cell = row.createCell(j+startCol);
							}
							if (j == 0) {
								cell.setCellValue(s.getTopConfig(i, "topText"));
							}
							if (!useDesignFile) {
								int x = s.getSheetDesign();
								if (!"1".equals(s.getTopConfig(i, "topBorder"))) {
									s.setSheetDesign(2);
								}
								cell.setCellStyle(getTitleStyle(s, i, true));
								s.setSheetDesign(x);
							}
						}
					}
				}
				for (int i = 0; i < headerRows-s.getTitleRows()-s.getTopRows()-s.getStartRow(); i++) {
					row = sheet.getRow(i + s.getTitleRows() + s.getTopRows() + s.getStartRow()+ sheetStartRow);
					if (row == null) {
						row = sheet.createRow(i + s.getTitleRows() + s.getTopRows() + s.getStartRow()+ sheetStartRow);
					}
					if (s.getHeaderRowHeight(i) > 0) {
						row.setHeightInPoints(s.getHeaderRowHeight(i));
					}else {
						if (s.getRowHeight() > 0) {
							row.setHeightInPoints(s.getRowHeight());
						}else {
							row.setHeight((short) -1);
						}
					}
					if (startCol > 0) {
						for (int j = 0 ; j < startCol; j++) {
							if (row.getCell(j) == null) {
								cell = row.createCell(j);
							}
						}
					}
					int colIdx = 0;
					for (String saveName : saveNames) {
						cell = row.getCell(colIdx+startCol);
						if (cell == null) {
							cell = row.createCell(colIdx+startCol);
						}
						cell.setCellValue(s.getHeaders(i, saveName));
						if (!useDesignFile) {
							cell.setCellStyle(getHeaderCellStyle(s, saveName, s.getHeadersBG(i, saveName), s.getHeadersFontColor(i, saveName)));
						}else {
							//디자인 출력모드가 디자인 헤더로 지정되어 있으면 강제로 Cell 에 Style 을 주고 아니면 그대로 냅둠
							if (s.getSheetDesign() == 1) {
								cell.setCellStyle(getHeaderCellStyle(s, saveName, s.getHeadersBG(i, saveName), s.getHeadersFontColor(i, saveName)));
							}
						}
						colIdx ++;
					}
					//레포트가 있는 경우 헤더에 위의 위치를 참조하여 데이터 패턴 설정
					if (reportData != null) {
						String[] headerArr = s.getHeaderArray(i);
						int headerArrLength = headerArr.length;
						reportData.setReportDataDataPattern(s, wb, row, headerArr, headerArrLength);
					}
				}
			}
			if (r > 0) {
				int rIdx = 0;
				boolean isMerged = false;
				String merge = null;
				String mergeLength = null;
				String[] rowData = null;
				String formula = null;
				CELL_TYPE [][] carr = new CELL_TYPE [s.getMultiLineNum()][s.getColumnCount()];
				String[][] rarr = new String[s.getMultiLineNum()][s.getColumnCount()];
				String[][] aarr = new String[s.getMultiLineNum()][s.getColumnCount()];
				String[][] vaarr = new String[s.getMultiLineNum()][s.getColumnCount()];
				for (int i = 0 ; i < s.getMultiLineNum(); i ++) {
					for (int x = 0; x < s.getColumnCount(); x++) {
						carr[i][x] = s.getType(s.getSaveMultiName(i, x));
						rarr[i][x] = s.getRecordFormat(s.getSaveMultiName(i, x));
						aarr[i][x] = s.getColAlign(s.getSaveMultiName(i, x));
						vaarr[i][x] = s.getColVAlign(s.getSaveMultiName(i, x));
					}
				}
				/*
				 * Data Row Write
				*/
				int colIdx = 0;
				for (int i = 0 ; i < r; i++){
					colIdx = 0;
					row = sheet.getRow(i + headerRows + sheetStartRow);
					if (row == null) {
						row = sheet.createRow(i + headerRows + sheetStartRow);
					}
					if (s.getRowHeight(rowIdx) > 0) {
						row.setHeightInPoints(s.getRowHeight(rowIdx));
					}else {
						row.setHeight((short) -1);
					}
					if (startCol > 0) {
						for (int j = 0 ; j < startCol; j++) {
							if (row.getCell(j) == null) {
								cell = row.createCell(j);
							}
						}
					}
					if (snum == 0) {
						rIdx = i;
					}else {
						rIdx = i;
						for (int p = 0; p < snum; p++) rIdx += rowNums.get(p);
					}
					// 로우모드에서 한줄현황의 데이터를 데이터셋으로 처리
					if (useRowMode) {
						rowData = s.getCellArray(rIdx,true);
					}
					for (String saveName : saveNames) {
						String nSaveName;
						formula = "";
						if (useRowMode) {
							if (rowData.length > colIdx ) {
								cellText =  rowData[colIdx];
							}else {
								cellText = "";
							}
						}else {
							cellText  = s.getCellData(rIdx, saveName, true);
						}
						//엑셀 Write 나 CSV Write 시에 32767 Length 보다 크면 에러
						if (cellText.length() > 32767) {
							cellText = cellText.substring(0, 32767);
						}
						nSaveName = saveName;
						if (s.isMultiLine()) {
							nSaveName = s.getSaveMultiName(dataRowIdx, colIdx);
						}
						if (cellText != null && !"".equals(cellText)) {
							if (cellText.indexOf("\r") > -1) {
								cellText = cellText.replaceAll("\r", "");
							}
							if (parent.getUseGroupTree()) {
								if (s.getIsTreeSheet()) {
									if (cellText.indexOf("\u0001") > -1) {
										int level = cellText.length() - cellText.replaceAll("\u0001", "").length();
										if (level < lastLevel) {
											for (int gr = groupSet.size() - 1; gr > -1; gr--) {
											    Map temp = groupSet.get(gr);
											    if (temp.get("ER") == null) {
											    	if ((Integer)temp.get("LVL") > level) {
											    		temp.put("ER", row.getRowNum() -1);
											    	}else if ((Integer)temp.get("LVL") == level) {
											    		break;
											    	}
											    }
									    	}
									    }else if (level > lastLevel) {
									    	Map mp = new HashMap();
									    	mp.put("SR", row.getRowNum());
									    	mp.put("LVL", level);
									    	groupSet.add(mp);
									    }
										lastLevel = level;
									}
								}
								Matcher matcher = pattern.matcher(cellText);
								cellText = matcher.replaceAll(parent.getTreeChar());
							}
						}
						cellTextString = cellText;
						cellBG = null;
						cellFontColor = null;
						if (cellText != null && !"".equals(cellText)) {
							//푸터에 대한 처리를 넣어 준다.
							if (cellText.indexOf("\u0006") > -1) {
								String [] t = cellText.split("\u0006", -1);
								cellText = t[0];
								cellBG = t[1].toUpperCase();
								if (t.length > 2) {
									footerCellType = t[2];
									footerCellAlign = t[3];
									cellRowSpan = t[4];
									cellColSpan = t[5];
									cellFormat = t[6];
									if (t.length > 7) {
										cellFontColor = t[7].toUpperCase();
									}
									if (cellRowSpan != null && !"".equals(cellRowSpan)) {
										footerStartRow = rIdx;
									}
								    if (cellColSpan != null && !"".equals(cellColSpan)) {
								    	footerStartRow = rIdx;
								    }
								}
							}
						}
						if (s.getMergeMode() > 0) {
							int rowSpan = 1;
							int colSpan = 1;
							if (cellRowSpan != null && !"".equals(cellRowSpan)) {
								try {
									rowSpan = Integer.parseInt(cellRowSpan);
								} catch (Exception ex) {
									if (logWrite) {
										ex.printStackTrace();
									}
								}
							}
							if (cellColSpan != null && !"".equals(cellColSpan)) {
								try {
									colSpan = Integer.parseInt(cellColSpan);
								} catch (Exception ex) {
									if (logWrite) {
										ex.printStackTrace();
									}
								}
							}
							if (rowSpan >= 2 || colSpan >= 2) {
							    int startRow = footerStartRow+ s.getHeaderRows();
							    rowSpan = startRow+rowSpan-1;
							    colSpan = colIdx + colSpan - 1;
							    if (startRow <= rowSpan) {
							    	if (colIdx <= colSpan) {
								    	footerMergeValue = startRow+","+colIdx+","+rowSpan+","+colSpan;
								    	footerMergeList.add(footerMergeValue);
							    	}
							    }
							}
							
						}
						if (useSimpleMode) {
							cell = writeCell(row, colIdx+startCol, cellText);
						}else {
							CELL_TYPE c = carr[dataRowIdx][colIdx];
							 recordFormat = rarr[dataRowIdx][colIdx];
							 cellAlign = aarr[dataRowIdx][colIdx];
							 cellVAlign = vaarr[dataRowIdx][colIdx];
							//Merge 저장해둔것을 각 row 마다 확인한다.
							isMerged = s.isMerged(rIdx + headerRows-s.getTitleRows()-s.getTopRows()-s.getStartRow(), colIdx);
							String numberFormat=null;
							if (c==CELL_TYPE.INT||c==CELL_TYPE.FLOAT) {
								if (s.getNumberFormatMode() == 1) {
									if (cellText.indexOf(".") > -1) {
										c = CELL_TYPE.FLOAT;
										numberFormat = "float";
									}else {
										c = CELL_TYPE.INT;
										numberFormat = "int";
										if (recordFormat.indexOf(".") > -1) {
										}
									}
								}else if (s.getNumberFormatMode() == 2) {
									numberFormat ="general";
									recordFormat = "";
								}
							}else if (c == CELL_TYPE.COMBO && cellText != null && parent.isDirect()) {
								if ("TEXT".equalsIgnoreCase(s.getDownCombo())) {
									String x = s.getCodeText(colIdx, cellText);
									if (x != null && !"".equals(x)) {
										cellText = x;
									}
								}
							}
							if (cellTextString.split("\u0006",-1).length == 7) {
								if ("Int".equalsIgnoreCase(footerCellType) || "Float".equalsIgnoreCase(footerCellType)) {
									if (s.getNumberFormatMode() == 1) {
										if (cellText.indexOf(".") > -1) {
											c = CELL_TYPE.FLOAT;
											numberFormat = "float";
										}else {
											c = CELL_TYPE.INT;
											numberFormat = "int";
										}
									}else if (s.getNumberFormatMode() == 2) {
										numberFormat ="general";
										recordFormat = "";
									}
									else {
										if (cellText.indexOf(".") > -1) {
											c = CELL_TYPE.FLOAT;
											numberFormat = "float";
										} else {
											c = CELL_TYPE.INT;
											numberFormat = "int";
										}
									}
								}else {
									c = CELL_TYPE.GENERAL;
									recordFormat = "";
									numberFormat = "general";
								}
								// Custom Footer Style
								if (footerStRow == 0) {
									if (s.getSumRow().size() == 0) {
										footerStRow = rIdx + headerRows;
									}else {
										footerStRow = rIdx + headerRows - 1;
									}
								}
								isMerged = s.isFooterMerged(rIdx + headerRows-s.getTitleRows()-s.getTopRows()-s.getStartRow(), colIdx, footerMergeList);
							}
							if (s.isUseFormula() && (c==CELL_TYPE.INT||c==CELL_TYPE.FLOAT) && cellText != null && !"".equals(cellText)) {
								if (s.getAllSumRows().contains(i) && !s.isMultiLine()){
								    int sRow = headerRows + sheetStartRow;
								    int lRow = i + headerRows + sheetStartRow -1;
								    //최종 Sum Row 나 Sub Sum Row 라면 Sum Bottom 여부에 따라 범위를 정한다.
								    if (s.getSumRow().contains(i)) {
								    	String formulaFunc = "";
								    	if ("AutoSum".equals(s.getRecordType(nSaveName))
								    			|| "AutoAvg".equals(s.getRecordType(nSaveName))) {
								    		if ("AutoSum".equals(s.getRecordType(nSaveName))) {
								    			formulaFunc = "SUM(";
								    		}else {
								    			formulaFunc = "AVERAGE(";
								    		}
								    		if (s.getIsSumBottom()) {
								    			if (s.getSubSumRow().size() > 0) {
									    			for (int sridx = 0; sridx < s.getSubSumRow().size(); sridx++) {
									    				if (s.getIsSubSumBottom()) {
									    					if (sridx == 0) {
									    						sRow = headerRows + sheetStartRow;
													    		lRow = s.getSubSumRow().get(sridx) + headerRows + sheetStartRow - 1;
													    		formula = formulaFunc + CellUtil.getCellNum(sRow, colIdx+startCol) + ":" + CellUtil.getCellNum(lRow, colIdx+startCol) + ")+";

													    	}else {
													    		if (s.getSubSumRow().get(sridx - 1) + 1 != s.getSubSumRow().get(sridx)) {
													    			sRow = s.getSubSumRow().get(sridx - 1) + headerRows + sheetStartRow + 1;
														    		lRow = s.getSubSumRow().get(sridx) + headerRows + sheetStartRow - 1;
														    		formula = formula + formulaFunc+ CellUtil.getCellNum(sRow, colIdx+startCol) + ":" + CellUtil.getCellNum(lRow, colIdx+startCol) + ")+";
												    			}
													    	}
									    				}else {
									    					if (sridx == (s.getSubSumRow().size() -1)) {
													    		sRow = s.getSubSumRow().get(sridx) + headerRows + sheetStartRow + 1;
													    		lRow = r - 2 + headerRows + sheetStartRow;
													    		formula = formula + formulaFunc + CellUtil.getCellNum(sRow, colIdx+startCol) + ":" + CellUtil.getCellNum(lRow, colIdx+startCol) + ")+";
													    	}else {
													    		if (s.getSubSumRow().get(sridx) + 1 != s.getSubSumRow().get(sridx + 1)) {
										    						sRow = s.getSubSumRow().get(sridx) + headerRows + sheetStartRow + 1;
										    						lRow = s.getSubSumRow().get(sridx + 1) + headerRows + sheetStartRow - 1;
													    			formula = formula + formulaFunc + CellUtil.getCellNum(sRow, colIdx+startCol) + ":" + CellUtil.getCellNum(lRow, colIdx+startCol) + ")+";
									    						}
									    					}
									    				}
								    				}
									    			formula = formula.substring(0, formula.length() - 1);
									    		}else {
									    			sRow = headerRows + sheetStartRow;
									    			lRow = r - 2 + headerRows + sheetStartRow;
									    			formula = formulaFunc + (CellUtil.getCellNum(sRow, colIdx+startCol) + ":" + CellUtil.getCellNum(lRow, colIdx+startCol) + ")");
									    		}
								    		}else {
								    			if (s.getSubSumRow().size() > 0) {
									    			for (int sridx = 0; sridx < s.getSubSumRow().size(); sridx++) {
									    				if (s.getIsSubSumBottom()) {
									    					if (sridx == 0) {
									    						sRow = headerRows + sheetStartRow + 1;
													    		lRow = s.getSubSumRow().get(sridx) + headerRows + sheetStartRow - 1;
													    		formula = formulaFunc+ CellUtil.getCellNum(sRow, colIdx+startCol) + ":" + CellUtil.getCellNum(lRow, colIdx+startCol) + ")+";
													    	}else {
													    		if (s.getSubSumRow().get(sridx - 1) + 1 != s.getSubSumRow().get(sridx)) {
													    			sRow = s.getSubSumRow().get(sridx - 1) + headerRows + sheetStartRow + 1;
														    		lRow = s.getSubSumRow().get(sridx) + headerRows + sheetStartRow - 1;
														    		formula = formula + formulaFunc+ CellUtil.getCellNum(sRow, colIdx+startCol) + ":" + CellUtil.getCellNum(lRow, colIdx+startCol) + ")+";
												    			}
													    	}
									    				}else {
									    					if (sridx == (s.getSubSumRow().size() -1)) {
													    		sRow = s.getSubSumRow().get(sridx) + headerRows + sheetStartRow + 1;
													    		lRow = r - 1 + headerRows + sheetStartRow;
													    		formula = formula + formulaFunc+ CellUtil.getCellNum(sRow, colIdx+startCol) + ":" + CellUtil.getCellNum(lRow, colIdx+startCol) + ")+";
													    	}else {
													    		if (s.getSubSumRow().get(sridx) + 1 != s.getSubSumRow().get(sridx + 1)) {
										    						sRow = s.getSubSumRow().get(sridx) + headerRows + sheetStartRow + 1;
										    						lRow = s.getSubSumRow().get(sridx + 1) + headerRows + sheetStartRow - 1;
													    			formula = formula + formulaFunc+ CellUtil.getCellNum(sRow, colIdx+startCol) + ":" + CellUtil.getCellNum(lRow, colIdx+startCol) + ")+";
									    						}
									    					}
									    				}
								    				}
									    			formula = formula.substring(0, formula.length() - 1);
									    		}else {
									    			sRow = headerRows + sheetStartRow + 1;
									    			lRow = r - 1 +  headerRows + sheetStartRow;
									    			formula = formulaFunc + CellUtil.getCellNum(sRow, colIdx+startCol) + ":" + CellUtil.getCellNum(lRow, colIdx+startCol) + ")";
									    		}
								    		}
								    	}
								    }
								}else {
								    formula = s.getCellFormulas(saveName);
								    if (formula != null && !"".equals(formula)) {
								    	String cc = "";
								    	String placeholder = "";
								    	int colNum = 0;
										for (String otherSaveName : saveNames) {
											colNum = saveNames.indexOf(otherSaveName);
											placeholder = "|"+otherSaveName+"|";
											cc = CellUtil.getCellNum(i+headerRows+sheetStartRow, colNum+startCol);
											formula = formula.replace(placeholder, cc);
										}
							    	}
								}
							}
							if (!isMerged) {
								if (c == CELL_TYPE.IMAGE) {
									cell = writeCell(row, colIdx+startCol,"", c, recordFormat, getCellStyleData(s, nSaveName, cellBG, cellFontColor, footerCellAlign, cellFormat, cellTextString, footerCellType));
									addImage(sheet, cellText, row.getRowNum(), colIdx+startCol, row.getRowNum()+1, colIdx+1+startCol);
								}else {
									cell = writeCell(row, colIdx+startCol, cellText, c, recordFormat, getCellStyleData(s, nSaveName, cellBG, cellFontColor, footerCellAlign, cellFormat, cellTextString, footerCellType, numberFormat), formula);
								}
							}else {
								merge = s.getMergedType(rIdx + headerRows-s.getTitleRows()-s.getTopRows()-s.getStartRow(), colIdx);
								mergeLength = s.getMergeLength(rIdx + headerRows-s.getTitleRows()-s.getTopRows()-s.getStartRow(), colIdx);
								if (cellTextString.split("\u0006",-1).length == 7) {
									merge = s.getFooterMergedType(rIdx + headerRows-s.getTitleRows()-s.getTopRows()-s.getStartRow(), colIdx, footerMergeList);
								}
								if (c == CELL_TYPE.IMAGE) {
									cell = writeCell(row, colIdx+startCol,"", c, recordFormat, getCellStyleData(s, nSaveName, cellBG, cellFontColor, footerCellAlign, cellFormat, cellTextString, footerCellType));
									if ("".equals(merge)||"l_t".equals(merge)||"l_o".equals(merge)||"o_t".equals(merge)||"o_o".equals(merge)) {
										int r2 = CommonUtil.getIntL(mergeLength);
										int c2 = CommonUtil.getIntR(mergeLength);
										addImage(sheet, cellText, row.getRowNum(), colIdx+startCol, row.getRowNum()+r2, colIdx+c2+startCol);
									}
								}else {
									if (s.getMergeMode() == 1) {
										cell = writeCell(row, colIdx+startCol, cellText, c, recordFormat, getCellStyleData(s, nSaveName, cellBG, cellFontColor, footerCellAlign, cellFormat, cellTextString, footerCellType, numberFormat), formula);
									}else if (s.getMergeMode() == 2) {
										if ("".equals(merge)||"l_t".equals(merge)||"l_o".equals(merge)||"o_t".equals(merge)||"o_o".equals(merge)) {
											cell = writeCell(row, colIdx+startCol, cellText, c, recordFormat, getCellStyleData(s, nSaveName, cellBG, cellFontColor, footerCellAlign, cellFormat, cellTextString, footerCellType, numberFormat), formula);
										}else {
											cell = writeCell(row, colIdx+startCol, "", c, recordFormat, getCellStyleData(s, nSaveName, cellBG, cellFontColor, footerCellAlign, cellFormat, cellTextString, footerCellType, numberFormat));
											ibCellStyle.setCellType(cell, IBCellType.CELL_TYPE_BLANK);
										}
									}
								}
							}
						}
						colIdx ++;
					}
					if (reportData != null) {
						if (!useRowMode) rowData = s.getCellArray(rIdx,true);
						reportData.setReportDataDataPattern(s, wb, row, rowData, rowData.length);
						reportData.setDefaultFont(wb, cell, s);
					}
					rowIdx++;
					processImage();
					if (s.isMultiLine()) {
						dataRowIdx ++;
						if (dataRowIdx == s.getMultiLineNum()) {
							dataRowIdx = 0;
						}
					}
				}
			}
			int bottomStartRow = sheet.getLastRowNum() + 1;
			int bottomRow = 0;
			/*
			 * Bottom Cell Write 
			*/
			if (s.getBottomRows() > 0) {
				for (int i = 0; i < s.getBottomRows(); i++) {
					bottomRow = bottomStartRow+i;
					row = sheet.getRow(bottomRow);
					if (row == null) {
						row = sheet.createRow(bottomRow);
						float bottomRowHeight = Float.parseFloat(s.getBottomConfig(i, "bottomHeight"));
						if (bottomRowHeight > 0) {
							row.setHeightInPoints(bottomRowHeight);
						}else {
							if (s.getRowHeight() > 0) {
								row.setHeightInPoints(s.getRowHeight());
							}else {
								row.setHeight((short) -1);
							}
						}
					}
					if (startCol > 0) {
						for (int j = 0 ; j < startCol; j++) {
							if (row.getCell(j) == null) {
								cell = row.createCell(j);
							}
						}
					}
					for (int j = 0 ; j < saveNames.size(); j++) {
						cell = row.getCell(j+startCol);
						if (cell == null) {
							cell = row.createCell(j+startCol);
						}
						if (j == 0) {
							cell.setCellValue(s.getBottomConfig(i, "bottomText"));
						}
						if (!useDesignFile) {
							int x = s.getSheetDesign();
							if (!"1".equals(s.getBottomConfig(i, "bottomBorder"))) {
								s.setSheetDesign(2);
							}
							cell.setCellStyle(getTitleStyle(s, i, false));
							s.setSheetDesign(x);
						}
					}
				}
			}
			/*
			 * Column Auto Size
			*/
			boolean isAutoSizeColumn = s.isAutoSizeColumn();
			double poiVersionD = Version.getPOIVersionD();
			if (isAutoSizeColumn) {
				if (sheet instanceof SXSSFSheet && poiVersionD >= 3.14) {
					((SXSSFSheet) sheet).trackAllColumnsForAutoSizing();
				}
			}
			for (String saveName : saveNames) {
				int colIdx = s.getColumnIndex(saveName);
				if (isAutoSizeColumn) {
					sheet.autoSizeColumn(colIdx + startCol);
				}
			}
			if (reportData != null) {
				int colLength = s.getSaveNames().size();
				int rowNumber = s.getDataRows() + s.getHeaderRows() + sheetStartRow;
				reportData.setReportColumnRowSize(reportData, colLength, sheet, rowNumber);
				reportData.setReportLabelBorderSet(s, wb, sheet, colLength, rowNumber);
			}
			if (s.isComboValidation()) {
				String [] formula = null;
				for (int j = 0 ; j < s.getMultiLineNum(); j++) {
					for (int i = 0 ; i < saveNames.size(); i++) {
						String saveName;
						if (s.getMultiLineNum() == 1) {
							saveName = s.getSaveName(i);
						}else {
							saveName = s.getSaveMultiName(j, i);
						}
						if (s.getType(saveName) == CELL_TYPE.COMBO) {
							if (s.getMultiLineNum() == 1) {
								if ("CODE".equalsIgnoreCase(s.getDownCombo())) {
									formula = s.getIbcc(i);
								}else {
									formula = s.getIbct(i);
								}
							}else {
								int multiRow = 0;
								if (j == 0) {
									multiRow = j + i;
								}else {
									multiRow = saveNames.size() + i;
								}
								if ("CODE".equalsIgnoreCase(s.getDownCombo())) {
									formula = s.getIbcc(multiRow);
								}else {
									formula = s.getIbct(multiRow);
								}
							}
							if (formula != null) {
								CellRangeAddressList addressList= new CellRangeAddressList();
								int maxNum = 0;
								if (headerRows == 1) {
									maxNum = rowIdx;
								}else {
									maxNum = rowIdx + headerRows - 1;
								}
								if (footerStRow == 0) {
									if (s.getSumRow().size() == 0) {
										footerStRow = maxNum + s.getMultiLineNum();
									}else {
										footerStRow = maxNum;
									}
								}
								for (int rownum = headerRows+j; rownum <= maxNum ; rownum+=s.getMultiLineNum()) {
									int rowNum = 0;
									if (headerRows == 1) {
										rowNum = rownum - s.getMultiLineNum();
									}else {
										if (s.getMultiLineNum() == 1) {
											int headerRow = headerRows -1;
											rowNum = rownum - s.getMultiLineNum() - headerRow;
										}else {
											rowNum = rownum - s.getMultiLineNum();
										}
									}
									if(!s.getAllSumRows().contains(rowNum)){
										//푸터룰이 적용된 로우는 제외한다.
										if(rownum < footerStRow){
											addressList.addCellRangeAddress(rownum + sheetStartRow, i+startCol, rownum + sheetStartRow, i+startCol);
										}
									}
								}
								if (addressList.countRanges() > 0) {
									try {
										DataValidationHelper dvHelper = sheet.getDataValidationHelper();
										DataValidationConstraint dvConstraint = dvHelper.createExplicitListConstraint(formula);
										DataValidation validation = dvHelper.createValidation(dvConstraint, addressList);
										if (validation instanceof XSSFDataValidation) {
											validation.setSuppressDropDownArrow(true);
											validation.setShowErrorBox(true);
										} else {
											validation.setSuppressDropDownArrow(false);
										}
										sheet.addValidationData(validation);
									} catch (Exception ex) {
										if (logWrite) {
											ex.printStackTrace();
										}
									}
								}
							}
						}
					}
				}
			}
			if (s.getTitleRows() > 0 && s.getUserMergeList() != null && s.getUserMergeList().size() > 0) {
				int r1 = 0;
				int c1 = 0;
				int r2 = 0;
				int c2 = 0;
				//MergeList 가 있는지 확인하고 있다면 루프를 돌면서 Merge 해준다.
				for (int x = 0 ; x < s.getUserMergeList().size(); x++) {
					if (s.getUserMergeList().get(x).indexOf(",") > -1) {
						String[] t = s.getUserMergeList().get(x).split("\\,");
						if (t.length > 3) {
							r1 = Integer.parseInt(t[0])+sheetStartRow;
							c1 = Integer.parseInt(t[1]);
							r2 = r1 - 1 + Integer.parseInt(t[2]);
							c2 = c1 - 1 + Integer.parseInt(t[3]);
							addMerge(sheet, r1, r2, c1, c2);
						}
					}
				}
			}
			/*
			 * Top / Bottom Row Merge
			*/
			if (s.getTopRows() > 0) {
				for (int i = s.getTitleRows() + s.getStartRow() + sheetStartRow; i < s.getTitleRows() + s.getTopRows() + s.getStartRow() + sheetStartRow; i++) {
					addMerge(sheet, i, i, 0+startCol, s.getColumnCount()-1+startCol);
				}
			}
			if (s.getBottomRows() > 0) {
				for (int i = bottomStartRow; i < s.getBottomRows() + bottomStartRow; i++) {
					addMerge(sheet, i, i, 0+startCol, s.getColumnCount()-1+startCol);
				}
			}
			if (s.getMergeList() != null) {
				int r1 = 0;
				int c1 = 0;
				int r2 = 0;
				int c2 = 0;
				//MergeList 가 있는지 확인하고 있다면 루프를 돌면서 Merge 해준다.
				for (int x = 0 ; x < s.getMergeList().size(); x++) {
					if (s.getMergeList().get(x).indexOf(",") > -1) {
						String[] t = s.getMergeList().get(x).split("\\,");
						if (t.length > 3) {
							r1 = Integer.parseInt(t[0]);
							c1 = Integer.parseInt(t[1]);
							r2 = Integer.parseInt(t[2]);
							c2 = Integer.parseInt(t[3]);
							if (!s.isDownHeader()) {
								r1 = r1 - s.getHeaderRows();
								r2 = r2 - s.getHeaderRows();
							}
							r1 = r1 + s.getTitleRows() + s.getTopRows() + s.getStartRow() + sheetStartRow;
							r2 = r2 + s.getTitleRows() + s.getTopRows() + s.getStartRow() + sheetStartRow;
							if (r1 <= ROW_LIMIT && r2 <= ROW_LIMIT) {
								addMerge(sheet, r1, r2, c1+startCol, c2+startCol);
							}
						}
					}
				}
			}
			processImage();
			//Freeze Pane 설정
			if (s.getFreezePane() == 1) {
				sheet.createFreezePane(0, headerRows);
			}else if (s.getFreezePane() == 2) {
				sheet.createFreezePane(s.getFrozenCol(), 0);
			}else if (s.getFreezePane() == 3) {
				sheet.createFreezePane(s.getFrozenCol(), headerRows);
			}
			else if (s.getFreezePane() == 4) {
				sheet.createFreezePane(0, headerRows+s.getFrozenRow());
			}else if (s.getFreezePane() == 5) {
				sheet.createFreezePane(s.getFrozenCol(), headerRows+s.getFrozenRow());
			}
			CommonUtil.log("Sheet Finalize Index="+sheetNum+", SheetName="+sheetName+", total rows="+ sheet.getLastRowNum(), logWrite);
			sheetNum = sheetNum + 1;
		}
		if (groupSet.size() > 0) {
		    int lr = sheet.getLastRowNum();
		    for (int i = 1 ; i < groupSet.size(); i ++) {
		        Map mp = groupSet.get(i);
		        if (mp.get("ER") == null) {
		        	mp.put("ER", lr);
		        }
		        sheet.groupRow((Integer)mp.get("SR"), (Integer)mp.get("ER"));
		    }
		    sheet.setRowSumsBelow(false);
		}
	}
	private void addMerge(Sheet sheet, int r1, int r2, int c1, int c2) {
		if (useDesignFile) {
			for (int i = 0 ; i  < sheet.getNumMergedRegions(); i++) {
				CellRangeAddress region = sheet.getMergedRegion(i);
				if (region.getFirstRow() <= r2 && region.getLastRow() >= r1
						&& region.getFirstColumn() <= c2 && region.getLastColumn() >= c1) {
					CommonUtil.log(" Design File Merge range ("+ region.getFirstRow()
							+","+ region.getFirstColumn()
							+","+ region.getLastRow()
							+","+ region.getLastColumn()
							+") has duplicated sheet range ("
							+ r1+","+ c1+","+ r2+","+ c2+")", logWrite);
					return;
				}
			}
		}
		CellRangeAddress cellRangeAddr = new CellRangeAddress(r1, r2, c1, c2);
		try {
		    sheet.addMergedRegion(cellRangeAddr);
		}catch (Exception ex) {
			if (logWrite) {
				ex.printStackTrace();
			}
		}
	}


	private Cell writeCell(Row row, int colIdx, String cellText) {
		Cell cell = row.getCell(colIdx);
		if (cell == null) {
			cell = row.createCell(colIdx);
		}
		if (cellText != null && !"".equals(cellText)) {
			cell.setCellValue(cellText);
		}else {
			if (!cell.getStringCellValue().isEmpty()) {
				cell.setCellValue("");
			}
		}
		return cell;
	}
	private Cell writeCell(Row row, int colIdx, String cellText, CELL_TYPE c, String recordFormat, CellStyle cellStyle) {
		return writeCell(row, colIdx, cellText, c, recordFormat, cellStyle, null);
	}
	
	private Cell writeCell(Row row, int colIdx, String cellText, CELL_TYPE c, String recordFormat, CellStyle cellStyle, String formula) {
		Cell cell = row.getCell(colIdx);
		if (cell == null) {
			cell = row.createCell(colIdx);
		}
		if (formula != null && !"".equals(formula)) {
			try {
				ibCellStyle.setCellType(cell, IBCellType.CELL_TYPE_FORMULA);
				cell.setCellFormula(formula);
				try {
					if (!CommonUtil.isNumeric(cellText)) {
						cell.setCellValue(cellText);
					}else {
						cell.setCellValue(Double.parseDouble(cellText));
					}
				} catch (Exception ex) {
					if (logWrite) {
						ex.printStackTrace();
					}
				}
			} catch (Exception ex) {
				if (logWrite) {
					ex.printStackTrace();
				}
				cell.setCellValue(cellText);
			}
		}else {
			if (cellText != null && !"".equals(cellText)) {
				if (c == CELL_TYPE.FLOAT || c == CELL_TYPE.INT) {
					if (!CommonUtil.isNumeric(cellText)) {
						cell.setCellValue(cellText);
					}else {
						if (c == CELL_TYPE.INT) {
							if (cellText.indexOf(".")> -1) {
								try {
									cell.setCellValue(Double.parseDouble(cellText));
								} catch (Exception ex) {
									if (logWrite) {
										ex.printStackTrace();
									}
									cell.setCellValue(cellText);
								}
							}else {
								try {
									cell.setCellValue(Long.parseLong(cellText));
								} catch (Exception ex) {
									if (logWrite) {
										ex.printStackTrace();
									}
									cell.setCellValue(cellText);
								}
							}
						}else {
							try {
								double d = Double.parseDouble(cellText);
								float f = Float.parseFloat(cellText);
								if (cellText.indexOf(".") < 0) {
									cell.setCellValue(Long.parseLong(cellText));
								}else {
									cell.setCellValue(Double.parseDouble(cellText));
								}
							} catch (Exception ex) {
								if (logWrite) {
									ex.printStackTrace();
								}
								cell.setCellValue(cellText);
							}
						}
					}
				}else if (c == CELL_TYPE.DATE) {
					SimpleDateFormat sf = new SimpleDateFormat(recordFormat);
					try {
						//recordFormat이 yyyy/mm/dd 이고 yyyymmdd로 데이터가 내려오는 경우 변환한다.
						if (cellText != null && cellText.trim().length() != recordFormat.length()
								&& (cellText.indexOf("/") < 0) && (cellText.indexOf("-") < 0)
								&& (cellText.indexOf(":") < 0)&& (cellText.indexOf(".") < 0)) {
							String tf = recordFormat.replace(" ", "").replace("/","").replace("-", "").replace(".", "").replace(":", "").replace("\"", "");
							if (cellText.trim().length() == tf.length()) {
								SimpleDateFormat xf = new SimpleDateFormat(tf);
								cellText = sf.format(xf.parse(cellText));
							}
						}
						if (recordFormat.equals("HH:mm:ss")) {
							cell.setCellValue(cellText);
						}else if (recordFormat.equals("HH:mm")) {
							cell.setCellValue(cellText);
						}else {
							cell.setCellValue(sf.parse(cellText));
						}
					} catch (ParseException e) {
						if (logWrite) {
							e.printStackTrace();
						}
						cell.setCellValue(cellText);
					}
				}else if (c == CELL_TYPE.CHECK) {
					if ("1".equals(cellText) || "0".equals(cellText)) {
						cell.setCellValue(Integer.parseInt(cellText));
					}else {
						cell.setCellValue(cellText);
					}
				}else {
					if (c == CELL_TYPE.TEXT || (c == CELL_TYPE.COMBO && sheets.get(sheets.size()-1).isTypeToText())) {
						cellStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("Text"));
					}
					cell.setCellValue(cellText);
				}
			}else {
				if (!cell.getStringCellValue().isEmpty()) {
					cell.setCellValue("");
				}else {
					if (c == CELL_TYPE.TEXT) {
						cellStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("Text"));
						ibCellStyle.setCellType(cell, IBCellType.CELL_TYPE_STRING);
					}
				}
			}
		}
		if (!useDesignFile) {
			cell.setCellStyle(cellStyle);
		}
		return cell;
	}
	@Override
	public void finish() throws Exception {
		double poiVersion = Version.getPOIVersionD();
		if (poiVersion >= 3.13) {
			setMinInflateRatio();
		}
		this.finished = true;
		if (this.os != null) {
			wb.write(os);
			if (closeOs) os.close();
		}
		if (this.wb != null) {
			try {
				if (wb instanceof Closeable) {
					((Closeable) wb).close();
				}
			} catch (Exception ex) {
				if (logWrite) {
					ex.printStackTrace();
				}
			}
			if (wb instanceof SXSSFWorkbook) {
				try {
					if (poiVersion > 3.09) {
						SXSSFWorkbookDispose(wb);
					}
					deleteSXSSFTempFiles((SXSSFWorkbook) wb);
				} catch (Exception ex) {
					if (logWrite) {
						ex.printStackTrace();
					}
				}
			}
			wb = null;
		}
	}
	@Override
	public void close() {
		parent = null;
		if (sheetMap != null) {
			sheetMap.clear();
			sheetMap = null;
		}
		if (wb != null) {
			if (wb instanceof SXSSFWorkbook) {
				try {
					deleteSXSSFTempFiles((SXSSFWorkbook) wb);
				}catch (Exception ex){
					if (logWrite) {
						ex.printStackTrace();
					}
				}
			}
			try {
				if (wb instanceof Closeable) {
					((Closeable) wb).close();
				}
			} catch (Exception ex) {
				if (logWrite) {
					ex.printStackTrace();
				}
			}
			wb = null;
		}
		if (sheets != null) {
			for (IBSheetData s : sheets) {
				s.close();
			}
		}
		sheets = null;
	}
	private Font getFont(String fontName, int fontSize, boolean isBold, short fontColor) {
		return getFont(fontName, fontSize, isBold, fontColor, false);
	}
	private Font getFont(String fontName, int fontSize, boolean isBold, short fontColor, boolean isUnder) {
		String key=null;
		key = fontName + "_" + fontSize + "_" + isBold + "_" + fontColor + "_" + isUnder;	
		if (fontMap == null) {
			fontMap = new HashMap<String,Font>();
		}
		if (fontMap.containsKey(key)) {
			return fontMap.get(key);
		}
		Font font = wb.createFont();
		font.setFontHeightInPoints((short) fontSize);
		if (isBold) {
			ibCellStyle.setBoldweight(font, (short) 700);
		}else {
			ibCellStyle.setBoldweight(font, (short) 400);
		}
		if (isUnder) {
			font.setUnderline(Font.U_SINGLE);
		}else {
			font.setUnderline(Font.U_NONE);
		}
		font.setFontName(fontName);
		font.setColor(fontColor);
		fontMap.put(key, font);
		return font;
	}
	private Font getXssfFont(String fontName, int fontSize, boolean isBold, XSSFColor color) {
		return getXssfFont(fontName, fontSize, isBold, color, false);
	}
	private Font getXssfFont(String fontName, int fontSize, boolean isBold, XSSFColor color, boolean isUnder) {
		if (wb instanceof HSSFWorkbook) {
			return getFont(fontName, fontSize, isBold, color.getIndexed());
		}
		String key=null;
		key = fontName + "_" + fontSize + "_" + isBold + "_" + color.getARGBHex() + "_" + isUnder;	
		if (fontMap == null) {
			fontMap = new HashMap<String,Font>();
		}
		if (fontMap.containsKey(key)) {
			return fontMap.get(key);
		}
		XSSFFont font = (XSSFFont) wb.createFont();
		font.setFontHeightInPoints((short) fontSize);
		if (isBold) {
			ibCellStyle.setBoldweight(font, (short) 700);
		}else {
			ibCellStyle.setBoldweight(font, (short) 400);
		}
		if (isUnder) {
			font.setUnderline(Font.U_SINGLE);
		}else {
			font.setUnderline(Font.U_NONE);
		}
		font.setFontName(fontName);
		font.setColor(color);
		fontMap.put(key, font);
		return font;
	}
	private Short getFormat(String format) {
		String key = format;
		if (key != null && !"".equals(key)) {
			if (formatMap == null) {
				formatMap = new HashMap<String, Short>();
			}
			if (formatMap.containsKey(key)) {
				return formatMap.get(key);
			}
			Short x = wb.getCreationHelper().createDataFormat().getFormat(format);
			formatMap.put(key, x);
			return x;
		}else {
			return -1;
		}
	}
	private CellStyle getHeaderCellStyle(IBSheetData s, String saveName, String bg, String color) {
		String align = "center";
		if (!"".equals(s.getHeaderColAlign(saveName))) {
			align = s.getHeaderColAlign(saveName);
		}
		return getCellStyle(s, align, "", true, bg, color);
	}
	private CellStyle getCellStyle(IBSheetData s, String align, String bg, String color) {
		return getCellStyle(s, align, "", false, bg, color);
	}
	private CellStyle getCellStyle(IBSheetData s, String align, String format, boolean isHeader, String bg, String color) {
		String key = null;
		key = align  + "_" + (isHeader ? "Header" :  format) + "_"  + bg + "_" + color;
		if (styleMap == null) {
			styleMap = new HashMap<String, CellStyle>();
		}
		if (styleMap.containsKey(key)) {
			return styleMap.get(key);
		}
		CellStyle cellStyle = wb.createCellStyle();
		ibCellStyle.setVerticalAlignment(cellStyle,VerticalAlignment.CENTER.getCode());
		if ("center".equalsIgnoreCase(align)) {
			ibCellStyle.setAlignment(cellStyle,HorizontalAlignment.CENTER.getCode());
		}else if ("right".equalsIgnoreCase(align)) {
			ibCellStyle.setAlignment(cellStyle,HorizontalAlignment.RIGHT.getCode());
		}else if ("justify".equalsIgnoreCase(align)) {
			ibCellStyle.setAlignment(cellStyle,HorizontalAlignment.JUSTIFY.getCode());
		}else {
			ibCellStyle.setAlignment(cellStyle, HorizontalAlignment.LEFT.getCode());
		}
		if (s.getSheetDesign() == 0 || s.getSheetDesign() == 1) {
			ibCellStyle.setBorder(cellStyle, BorderStyle.THIN.getCode());
		}else {
			ibCellStyle.setBorder(cellStyle, BorderStyle.NONE.getCode());
		}
		short bgColor = ibCellStyle.getColorIndex((short) 101);
		/*
		 * 폰트 컬러 기본난색을 주고 사용자 지정이 있으면 그 값을 넣는다.
		*/
		short fontColor = ibCellStyle.getColorIndex((short) 102);
		if (isHeader) {
			/*
			 * 유저백컬러를 최우선으로 따른다.
			*/
			if (bg != null && !"".equals(bg)) {
				if (!"FFFFFF".equals(bg.toUpperCase())) {
					if ((wb instanceof SXSSFWorkbook) || (wb instanceof XSSFWorkbook)) {
						try {
							((XSSFCellStyle)cellStyle).setFillForegroundColor(ibCellStyle.getXSSFColor(CommonUtil.hex2Rgb(bg)));
						} catch (Exception ex) {
							if (logWrite) {
								ex.printStackTrace();
							}
						}
					}else {
						cellStyle.setFillForegroundColor(getColorIndex(bg));
					}
					ibCellStyle.setFillPattern(cellStyle, FillPatternType.SOLID_FOREGROUND.getCode());
				}
			}else {
				if (s.getHeaderBackColor() != null && !"".equals(s.getHeaderBackColor())) {
					if (!"FFFFFF".equals(s.getHeaderBackColor().toUpperCase())) {
						if ((wb instanceof SXSSFWorkbook) || (wb instanceof XSSFWorkbook)) {
							try {
								((XSSFCellStyle)cellStyle).setFillForegroundColor(ibCellStyle.getXSSFColor(CommonUtil.hex2Rgb(s.getHeaderBackColor())));
							} catch (Exception ex) {
								if (logWrite) {
									ex.printStackTrace();
								}
							}
						}else {
							cellStyle.setFillForegroundColor(getColorIndex(s.getHeaderBackColor()));
						}
						ibCellStyle.setFillPattern(cellStyle, FillPatternType.SOLID_FOREGROUND.getCode());
					}
				}else {
					if (bgColor != ibCellStyle.getColorIndex((short) 101)) {
						cellStyle.setFillForegroundColor(bgColor);
						ibCellStyle.setFillPattern(cellStyle, FillPatternType.SOLID_FOREGROUND.getCode());
					}
				}
			}
			boolean pass = false;
			if (color != null && !color.isEmpty()) {
				try {
					XSSFColor x = ibCellStyle.getXSSFColor(CommonUtil.hex2Rgb(color));
					if ((wb instanceof HSSFWorkbook)) {
						fontColor = getColorIndex(color);
					}else {
						if (x.getIndexed() > 0) {
							fontColor = x.getIndexed();
						}else {
							cellStyle.setFont(getXssfFont(s.getHeaderFontName(), s.getHeaderFontSize(), s.isHeaderFontBold(), x));
							pass = true;
						}
					}
				} catch (Exception ex) {
					if (logWrite) {
						ex.printStackTrace();
					}
					fontColor = ibCellStyle.getColorIndex((short) 102);
				}
			}else {
				if (s.getHeaderFontColor() != null && !"".equals(s.getHeaderFontColor())) {
					if ("000000".equals(s.getHeaderFontColor())) {
						fontColor = ibCellStyle.getColorIndex((short) 102);
					}else {
						if ((wb instanceof SXSSFWorkbook) || (wb instanceof XSSFWorkbook)) {
							try {
								XSSFColor x = ibCellStyle.getXSSFColor(CommonUtil.hex2Rgb(s.getHeaderFontColor()));
								if (x.getIndexed() > 0) {
									fontColor = x.getIndexed();
								}else {
									cellStyle.setFont(getXssfFont(s.getHeaderFontName(), s.getHeaderFontSize(), s.isHeaderFontBold(), x));
									pass = true;
								}
							} catch (Exception ex) {
								if (logWrite) {
									ex.printStackTrace();
								}
								fontColor = ibCellStyle.getColorIndex((short) 102);
							}
						}else {
							fontColor = getColorIndex(s.getHeaderFontColor());
						}
					}
				}else {
					fontColor = ibCellStyle.getColorIndex((short) 102);
				}
			}
			if (!pass) {
				cellStyle.setFont(getFont(s.getHeaderFontName(), s.getHeaderFontSize(), s.isHeaderFontBold(), fontColor));
			}
		}else {
			bgColor = ibCellStyle.getColorIndex((short) 101);
			fontColor = ibCellStyle.getColorIndex((short) 102);
			if (bgColor != ibCellStyle.getColorIndex((short) 101)) {
				ibCellStyle.setFillPattern(cellStyle, FillPatternType.SOLID_FOREGROUND.getCode());
				cellStyle.setFillForegroundColor(bgColor);
			}
			cellStyle.setFont(getFont(s.getDefaultFontName(), s.getDefaultFontSize(), s.isDefaultFontBold(), fontColor));
		}
		if (format != null && !"".equals(format)) {
			cellStyle.setDataFormat(getFormat(format));
		}
		cellStyle.setWrapText(s.isWordWrap());
		styleMap.put(key, cellStyle);
		return cellStyle;
	}
	private CellStyle getCellStyleData(IBSheetData s, String saveName, String bgColor, String color, String footerCellAlign, String recordFormat, String cellTextString, String footerCellType) {
		return getCellStyleData(s, saveName, bgColor, color, footerCellAlign, recordFormat, cellTextString, footerCellType, null);
	}
	private CellStyle getCellStyleData(IBSheetData s, String saveName, String bgColor, String color, String footerCellAlign, String recordFormat, String cellTextString, String footerCellType, String numberFormat) {
		String key = null;
		if (numberFormat != null) {
			key = s.getSheetNo() + "_" + saveName + "_" + numberFormat;
		}else {
			key = s.getSheetNo() + "_" + saveName;
		}
		if (bgColor != null && !"".equals(bgColor)) {
			key = key + "_" + bgColor;
		}
		if (color != null && !"".equals(color)) {
    		key = key + "_f_" + color;
		}
		if (cellTextString.split("\u0006",-1).length == 7) {
			key = key + "_" + footerCellAlign;
			key = key + "_" + recordFormat;
		}
		if (styleMap == null) {
			styleMap = new HashMap<String, CellStyle>();
		}
		if (styleMap.containsKey(key)) {
			return styleMap.get(key);
		}
		CellStyle cellStyle = wb.createCellStyle();
		
		String valign = s.getColVAlign(saveName);
		
		if ("top".equalsIgnoreCase(valign)) {
			ibCellStyle.setVerticalAlignment(cellStyle, VerticalAlignment.TOP.getCode()); 
		}else if ("bottom".equalsIgnoreCase(valign)) {
			ibCellStyle.setVerticalAlignment(cellStyle, VerticalAlignment.BOTTOM.getCode()); 
		}else {
			ibCellStyle.setVerticalAlignment(cellStyle, VerticalAlignment.CENTER.getCode());
		}
		String align = s.getColAlign(saveName);
		if ("center".equalsIgnoreCase(align)) {
			ibCellStyle.setAlignment(cellStyle, HorizontalAlignment.CENTER.getCode());
		}else if ("right".equalsIgnoreCase(align)) {
			ibCellStyle.setAlignment(cellStyle, HorizontalAlignment.RIGHT.getCode());
		}else if ("justify".equalsIgnoreCase(align)) {
			ibCellStyle.setAlignment(cellStyle, HorizontalAlignment.JUSTIFY.getCode());
		}else {
			ibCellStyle.setAlignment(cellStyle, HorizontalAlignment.LEFT.getCode());
		}
		if (s.getSheetDesign() != 2 && s.getSheetDesign() != 3) {
			ibCellStyle.setBorder(cellStyle, BorderStyle.THIN.getCode());
		}else {
			ibCellStyle.setBorder(cellStyle, BorderStyle.NONE.getCode());
		}
		if (bgColor != null && !"".equals(bgColor)) {
			if ((wb instanceof SXSSFWorkbook) || (wb instanceof XSSFWorkbook)) {
				try {
					((XSSFCellStyle)cellStyle).setFillForegroundColor(ibCellStyle.getXSSFColor(CommonUtil.hex2Rgb(bgColor)));
				} catch (Exception ex) {
					if (logWrite) {
						ex.printStackTrace();
					}
				}
			}else {
				cellStyle.setFillForegroundColor(getColorIndex(bgColor));
			}
			ibCellStyle.setFillPattern(cellStyle, FillPatternType.SOLID_FOREGROUND.getCode());
		}
		boolean pass = false;
		short fontColor = ibCellStyle.getColorIndex((short) 102);
		if (color != null && !color.isEmpty()) {
			try {
				XSSFColor x = ibCellStyle.getXSSFColor(CommonUtil.hex2Rgb(color));
				if ((wb instanceof HSSFWorkbook)) {
					fontColor = getColorIndex(color);
				}else {
					if (x.getIndexed() > 0) {
						fontColor = x.getIndexed();
					}else {
						cellStyle.setFont(getXssfFont(s.getDefaultFontName(), s.getDefaultFontSize(), s.isDefaultFontBold(), x));
						pass = true;
					}
				}
			} catch (Exception ex) {
				if (logWrite) {
					ex.printStackTrace();
				}
			}
		}
		if (!pass) {
			cellStyle.setFont(getFont(s.getDefaultFontName(), s.getDefaultFontSize(), s.isDefaultFontBold(), fontColor));
		}
		String format = s.getRecordFormat(saveName);
		if ("general".equals(numberFormat)) {
			format = "";
		}
		if (format != null && !"".equals(format)) {
			if (s.getType(saveName) == CELL_TYPE.DATE) {
				if (format.indexOf("\\") < 0 && format.indexOf("-") <= -1  ) {
					if (format.indexOf("/")> -1) {
						format = format.replace("/", "\\/");
					}else if (format.indexOf(".")> -1) {
						format = format.replace(".", "\\.");
					}else if (format.indexOf(":")> -1) {
						format = format.replace(":", "\\:");
					}else {
						format = "yyyy\\-MM\\-dd";
					}
				}
			}
			else {
				if ("int".equals(numberFormat)) {
					if (format.indexOf(".") > - 1) {
						format = CommonUtil.numberFormatReplace(format, true);
					}else {
						format = CommonUtil.numberFormatReplace(format);
					}
				}else {
					format = CommonUtil.numberFormatReplace(format);
				}
				if (s.isNumberExMode() && (format.endsWith("0") ||  format.endsWith("#"))) {
					if (format.indexOf(".") > -1 && format.endsWith("#")) {
						String[] arr = format.split("[.]", -1);
						if (arr.length > 1) {
							format = arr[0]+"."+arr[1].replaceAll("#", "0");
						}
					}
					format = format + "_ ";
				}
			}
			if (!"Text".equals(s.getRecordType(saveName)) || s.getType(saveName) != CELL_TYPE.GENERAL) {
				cellStyle.setDataFormat(getFormat(format));
			}
		}
		cellStyle.setWrapText(s.isWordWrap());
		if (cellTextString.split("\u0006",-1).length == 7) {
			// Custom Footer Style
			CellStyle footerAlignStyle = wb.createCellStyle();
			footerAlignStyle.cloneStyleFrom(cellStyle);
			ibCellStyle.setVerticalAlignment(footerAlignStyle, VerticalAlignment.CENTER.getCode()); 
			if ("center".equalsIgnoreCase(footerCellAlign)) {
				ibCellStyle.setAlignment(footerAlignStyle, HorizontalAlignment.CENTER.getCode());
			}else if ("right".equalsIgnoreCase(footerCellAlign)) {
				ibCellStyle.setAlignment(footerAlignStyle, HorizontalAlignment.RIGHT.getCode());
			}else if ("left".equalsIgnoreCase(footerCellAlign)) {
				ibCellStyle.setAlignment(footerAlignStyle, HorizontalAlignment.LEFT.getCode());
			}else {
				if ("Int".equalsIgnoreCase(footerCellType) || "Float".equalsIgnoreCase(footerCellType)) {
					ibCellStyle.setAlignment(footerAlignStyle, HorizontalAlignment.RIGHT.getCode());
				}else {
					ibCellStyle.setAlignment(footerAlignStyle, HorizontalAlignment.JUSTIFY.getCode());
				}
			}
			if (s.getNumberFormatMode() == 1) {
				if ("int".equals(numberFormat)) {
					if (recordFormat.indexOf(".") > -1) {
						recordFormat = CommonUtil.numberFormatReplace(recordFormat, true);
					}else {
						recordFormat = CommonUtil.numberFormatReplace(recordFormat);
					}
				}else {
					recordFormat = CommonUtil.numberFormatReplace(recordFormat);
				}
			}else if (s.getNumberFormatMode() == 2) {
				recordFormat = "";
			}
			if (s.isNumberExMode() && (recordFormat.endsWith("0") ||  recordFormat.endsWith("#"))) {
				if (recordFormat.indexOf(".") > -1 && recordFormat.endsWith("#")) {
					String[] arr = recordFormat.split("[.]", -1);
					if (arr.length > 1) {
						recordFormat = arr[0]+"."+arr[1].replaceAll("#", "0");
					}
				}
				recordFormat = recordFormat + "_ ";
			}
			footerAlignStyle.setDataFormat(getFormat(recordFormat));
			styleMap.put(key, footerAlignStyle);
			return footerAlignStyle;
		}else {
			styleMap.put(key, cellStyle);
			return cellStyle;
		}
	}
	private ImageHelper getImg(String path) {
		if (imageMap == null) {
			imageMap = new HashMap<String, ImageHelper>();
		}
		if (imageMap.containsKey(path)) {
			return imageMap.get(path);
		}
		String url = path;
		String lowerCase = path.toLowerCase().trim();
		if (!lowerCase.startsWith("http")) {
			if (webServerDomain != null && !"".equals(webServerDomain)) {
				url = webServerDomain + path;
			}else {
				url = CommonUtil.getDomain() + path;
			}
		}
		try {
			if (!isOnWebServer(url)) throw new IOException("Image not on the web server: " + url);
			ImageHelper ih = new ImageHelper(url);
			imageMap.put(path, ih);
			return ih;
		} catch (Exception ex) {
			if (logWrite) {
				ex.printStackTrace();
			}
			imageMap.put(path, null);
			return null;
		}
	}
	// 요청 데이터의 이미지 주소는 웹 서버(setWebServerDomain, 없으면 요청의 도메인)의 것만 읽는다
	private boolean isOnWebServer(String url) throws IOException {
		String domain = (webServerDomain != null && !"".equals(webServerDomain)) ? webServerDomain : CommonUtil.getDomain();
		if (domain == null) return false;
		URL u = new URL(url), d = new URL(domain);
		return u.getProtocol().equalsIgnoreCase(d.getProtocol()) && u.getHost().equalsIgnoreCase(d.getHost())
				&& (u.getPort() == -1 ? u.getDefaultPort() : u.getPort()) == (d.getPort() == -1 ? d.getDefaultPort() : d.getPort());
	}
	private int getImgIdx(String path) {
		if (pictureMap == null) {
			pictureMap = new HashMap<String, Integer>();
		}
		if (pictureMap.containsKey(path)) {
			return pictureMap.get(path);
		}
		ImageHelper ih = getImg(path);
		if (ih != null && ih.getWidth() > 0 && ih.getHeight() > 0) {
			int idx = 0;
			int typ = 0;
			if ("png".equalsIgnoreCase(ih.getSuffix())) {
				typ = Workbook.PICTURE_TYPE_PNG;
			}else if ("jpg".equalsIgnoreCase(ih.getSuffix())) {
				typ = Workbook.PICTURE_TYPE_JPEG;
			}else if ("jpeg".equalsIgnoreCase(ih.getSuffix())) {
				typ = Workbook.PICTURE_TYPE_JPEG;
			}else {
				typ = Workbook.PICTURE_TYPE_JPEG;
			}
			idx = wb.addPicture(ih.getBytes(), typ);
			pictureMap.put(path, idx);
			pictureMap.put(path+"_width", ih.getWidth());
			pictureMap.put(path+"_height", ih.getHeight());
			pictureMap.put(path+"_type", typ);
			return idx;
		}else {
			pictureMap.put(path, -1);
			return -1;
		}
	}
	private int getImgWidth(String path) {
		if (pictureMap != null && pictureMap.containsKey(path+"_width")) {
			return pictureMap.get(path+"_width");
		}
		return -1;
	}
	private int getImgHeight(String path) {
		if (pictureMap != null && pictureMap.containsKey(path+"_height")) {
			return pictureMap.get(path+"_height");
		}
		return -1;
	}
	private String getImgType(String path) {
		if (pictureMap != null && pictureMap.containsKey(path+"_type")) {
			if (pictureMap.get(path+"_type") == Workbook.PICTURE_TYPE_PNG) {
				return "png";
			}else {
				return "jpg";
			}
		}else {
			return null;
		}
	}
	private Set<Map<String, String>> imageProcessQueue = null;
	private void addImage(Sheet sheet, String path, int r1, int c1, int r2, int c2) {
		if (imageProcessQueue == null) {
			imageProcessQueue = new HashSet<Map<String, String>>();
		}
		Map<String, String> imageProcessMap = new HashMap<String, String>();
		imageProcessMap.put("path", path);
		imageProcessMap.put("r1", String.valueOf(r1));
		imageProcessMap.put("c1", String.valueOf(c1));
		imageProcessMap.put("r2", String.valueOf(r2));
		imageProcessMap.put("c2", String.valueOf(c2));
		imageProcessQueue.add(imageProcessMap);
	}
	private void processImage() {
		if (imageProcessQueue != null && imageProcessQueue.size() > 0) {
			boolean process = true;
			for (Map<String, String> imageProcessMap : imageProcessQueue) {
				String path = imageProcessMap.get("path");
				int r1 = Integer.parseInt(imageProcessMap.get("r1"));
				int c1 = Integer.parseInt(imageProcessMap.get("c1"));
				int r2 = Integer.parseInt(imageProcessMap.get("r2"));
				int c2 = Integer.parseInt(imageProcessMap.get("c2"));
				if (imageProcessMap.containsKey("process")) {
					continue;
				}
				// 이미지가 걸치는 마지막 Row 가 아직 생성되지 않았으면 다음 호출까지 미룬다.
				if (r2 > 0) {
					if (lastSheet == null || lastSheet.getRow(r2-1) == null) {
						process = false;
						break;
					}
				}
				try {
					appendImage(lastSheet, path, r1, c1, r2, c2);
					imageProcessMap.put("process", "ok");
				}catch (Exception ex) {
					if (logWrite) {
						ex.printStackTrace();
					}
					process = false;
				}
			}
			if (process) {
				imageProcessQueue = null;
			}
		}
	}
	private void appendImage(Sheet sheet, String path, int r1, int c1, int r2, int c2) {
		int pictureIdx = getImgIdx(path);
		if (pictureIdx > -1) {
			CreationHelper helper = wb.getCreationHelper();
		    Drawing drawing = sheet.createDrawingPatriarch();
		    ClientAnchor anchor = helper.createClientAnchor();
		    drawing.createPicture(anchor, pictureIdx);
		    int pixel = 0;
		    if ("xlsx".equals(this.fileType)) {
		    	pixel = 9525;
			}else {
				pixel = 15;
			}
		    int imageProcessType = 0;
		    imageProcessType = sheets.get(sheets.size()-1).getImageProcessType();
		    if (parent != null && parent.getImageProcessType() > -1) {
		    	imageProcessType = parent.getImageProcessType();
			}
		    /*PICTURE_ANCHOR_NONE  = 0; 원본 
            PICTURE_ANCHOR_MAX_SCALE              = 1;  0.01~1까지 축소만 가능 원비율
            PICTURE_ANCHOR_CENTER                 = 2;  가운데정렬 원본 
            PICTURE_ANCHOR_CENTER_MAX_SCALE       = 3;  확대축소 정렬 원비율*/
		    if (imageProcessType == 0) {
		    	anchor.setCol1(c1);
			    anchor.setRow1(r1);
			    anchor.setCol2(c2);
			    anchor.setRow2(r2);
			    anchor.setDx1(pixel);
			    anchor.setDx2(0);
			    anchor.setDy1(pixel);
			    anchor.setDy2(0);
			}else {
				anchor.setCol1(c1);
			    anchor.setRow1(r1);
			    anchor.setCol2(c2-1);
			    anchor.setRow2(r2-1);
			    try {
			    	int rowHeight = 0;
				    int colWidth = 0;
					rowHeight = getRowHeight(sheet, r1, r2);
					colWidth = getColWidth(sheet, c1, c2);
					int imgWidth = getImgWidth(path);
			    	int imgHeight = getImgHeight(path);
			    	double scale = 1;
			    	double scaleX = (double) colWidth/imgWidth;
			    	double scaleY = (double) rowHeight/imgHeight;
			    	scaleX = Math.floor(scaleX*100)/100;
			    	scaleY = Math.floor(scaleY*100)/100;
			    	scale = scaleY < scaleX ? scaleY : scaleX;
			    	if (imageProcessType == 1 && scale > 1) {
			    		scale = 1;
					}else if (imageProcessType == 3 && scale < 1) {
						scale = 1;
						if (scaleY < 1) {
							while (rowHeight < imgHeight) {
								sheet.getRow(r1).setHeightInPoints(sheet.getRow(r1).getHeightInPoints() + 1);
								rowHeight = getRowHeight(sheet, r1, r2);
							}
						}
						if (scaleX < 1) {
							while (colWidth < imgWidth) {
								sheet.setColumnWidth(c1, sheet.getColumnWidth(c1) + 1);
								colWidth = getColWidth(sheet, c1, c2);
							}
						}
					}
			    	int dx1 = 0;
				    int dy1 = 0;
			    	int dx2 = 0;
				    int dy2= 0;
				    int imgScaleWidth = (int) (imgWidth*scale);
				    int imgScaleHeight = (int) (imgHeight*scale);
				    dx1 = (colWidth-imgScaleWidth)/2;
				    dy1 = (rowHeight-imgScaleHeight)/2;
				    if (dx1 == 0) {
				    	dx1 = dx1 + 1;
				    	dy1 = dy1 + 1;
					}
				    if (dy1 == 0) {
				    	dy1 = dy1 + 1;
				    	dx1 = dx1 + 1;
					}
				    dx2 = dx1+imgScaleWidth;
				    dy2 = dy1+imgScaleHeight;
					if (r2 > r1 +1) {
						int rowScan = r1;
						while (rowScan <= r2 && dy1 > getRowHeight(sheet, r1, rowScan+1)) {
							rowScan++;
						}
						int dy1Rest = dy1-getRowHeight(sheet, r1, rowScan);
						if (dy1 > 0) {
							dy1 = dy1Rest;
							dy2 = dy1+imgScaleHeight;
							if (r1 != rowScan) {
								r1 = rowScan;
								anchor.setRow1(r1);
							}
						}
						rowScan = r1;
						int dy2Rest = dy2;
						while (rowScan <= r2 && dy2Rest > getRowHeight(sheet, rowScan, rowScan+1)) {
							dy2Rest = dy2Rest - getRowHeight(sheet, rowScan, rowScan+1);
							rowScan++;
						}
						if (dy2Rest > 0) {
							r2 = rowScan+1;
							dy2 = dy2Rest;
							anchor.setRow2(rowScan);
						}
						rowHeight = getRowHeight(sheet, r1, r2);
				    }
					if (c2 > c1+1) {
						int colScan = c1;
						while (dx1 > getColWidth(sheet, c1, colScan+1)) {
							colScan++;
						}
						dx1 = dx1-getColWidth(sheet, c1, colScan);
						dx2 = dx1+imgScaleWidth;
						if (c1 != colScan) {
							c1 = colScan;
							anchor.setCol1(c1);
						}
						colScan = c1;
						int dx2Rest = dx2;
						while (dx2Rest > getColWidth(sheet, colScan, colScan+1)) {
							dx2Rest = dx2Rest - getColWidth(sheet, colScan, colScan+1);
							colScan++;
						}
						c2 = colScan+1;
						dx2 = dx2Rest;
						anchor.setCol2(colScan);
						colWidth = getColWidth(sheet, c1, c2);
				    }
					if ("xlsx".equals(this.fileType)) {
						anchor.setDx1(dx1*pixel);
						anchor.setDy1(dy1*pixel);
						anchor.setDx2(dx2*pixel);
						anchor.setDy2(dy2*pixel);
					}else {
						// HSSF 앵커 오프셋은 셀 폭 1024, 셀 높이 256 기준의 상대값이다.
						dx1 = 1023*dx1/colWidth;
						dy1 = 255*dy1/rowHeight;
						dx2 = 1023*dx2/colWidth;
						dy2 = 255*dy2/rowHeight;
						anchor.setDx1(dx1);
						anchor.setDy1(dy1);
						anchor.setDx2(dx2);
						anchor.setDy2(dy2);
					}
			    }catch (Exception ex) {
			    	if (logWrite) {
			    		ex.printStackTrace();
					}
				}
			}
		}
	}
	private Object getPrivateAttribute(Object containingClass, String fieldToGet) throws NoSuchFieldException, IllegalAccessException {
	    Field declaredField = containingClass.getClass().getDeclaredField(fieldToGet);
	    declaredField.setAccessible(true);
	    Object get = declaredField.get(containingClass);
	    return get;
	}
	private void deleteSXSSFTempFiles(SXSSFWorkbook workbook) throws NoSuchFieldException, IllegalAccessException {
        int numberOfSheets = workbook.getNumberOfSheets();
        for (int i = 0; i < numberOfSheets; i++) {
            SXSSFSheet sheetAt = workbook.getSheetAt(i);
            if (sheetAt instanceof SXSSFSheet) {
                SheetDataWriter sdw = (SheetDataWriter) getPrivateAttribute(sheetAt, "_writer");
                File f = (File) getPrivateAttribute(sdw, "_fd");
                try {
                    f.delete();
                }catch (Exception ex) {
                	if (logWrite) {
                		ex.printStackTrace();
                	}
                }
            }
        }
    }
	private short getColorIndex(String hex) {
		//HSSF 팔레트에서 같은 색을 찾고 없으면 lastColorIndex 위치에 새로 등록한다.
		short ret = ibCellStyle.getColorIndex((short) 101);
		if (wb instanceof HSSFWorkbook) {
			HSSFPalette palette = ((HSSFWorkbook)wb).getCustomPalette();
			Color c = CommonUtil.hex2Rgb(hex);
			try {
				HSSFColor myColor = palette.findColor((byte) c.getRed(),(byte) c.getGreen(),(byte) c.getBlue());
				if (myColor != null) {
					return myColor.getIndex();
				}else {
					palette.setColorAtIndex(lastColorIndex,(byte) c.getRed(),(byte) c.getGreen(),(byte) c.getBlue()); 
					ret = lastColorIndex--;
					return ret;
				}
			} catch (Exception ex) {
				if (logWrite) {
					ex.printStackTrace();
				}
				palette.setColorAtIndex(lastColorIndex,(byte) c.getRed(),(byte) c.getGreen(),(byte) c.getBlue());
				ret = lastColorIndex--;
				return ret;
			}
		}
		return ret;
	}
	private short lastColorIndex = 55;
	public Workbook getWorkbook() {
		return wb;
	}
	private CellStyle getTitleStyle(IBSheetData s, int rowIdx, boolean isTop) {
		/*
		 * 폰트 컬러 기본난색을 주고 사용자 지정이 있으면 그 값을 넣는다.
		*/
		short fontColor = ibCellStyle.getColorIndex((short) 102);
		short backColor = ibCellStyle.getColorIndex((short) 101);
		XSSFColor xssfColor = ibCellStyle.getXSSFColor(CommonUtil.hex2Rgb("000000"));
		String align;
		String fontSize;
		boolean fontBold ;
		boolean fontUnder;
		int excelFontSize = s.getDefaultFontSize();
		String fontName ;
		if (isTop) {
			align = s.getTopConfig(rowIdx, "topAlign");
			fontSize = s.getTopConfig(rowIdx,  "topFontSize");
			fontBold = "1".equals(s.getTopConfig(rowIdx, "topFontBold"));
			fontUnder = "1".equals(s.getTopConfig(rowIdx, "topFontUnder"));
			fontName = s.getTopConfig(rowIdx, "topFontName");
			String topFc = s.getTopConfig(rowIdx, "topFontColor");
			String topBg = s.getTopConfig(rowIdx, "topBackColor");
			if ((wb instanceof SXSSFWorkbook) || (wb instanceof XSSFWorkbook)) {
				if (!"".equals(topFc) && topFc != null) {
					xssfColor = ibCellStyle.getXSSFColor(CommonUtil.hex2Rgb(topFc));  
				}
			}else {
				if (!"".equals(topFc) && topFc != null) {
					fontColor = getColorIndex(topFc);
				}
			}
		    if (!"".equals(topBg) && topBg != null) {
				backColor = getColorIndex(topBg);
			}
		}else {
			align = s.getBottomConfig(rowIdx, "bottomAlign");
			fontSize = s.getBottomConfig(rowIdx,  "bottomFontSize");
			fontBold = "1".equals(s.getBottomConfig(rowIdx, "bottomFontBold"));
			fontUnder = "1".equals(s.getBottomConfig(rowIdx, "bottomFontUnder"));
			fontName = s.getBottomConfig(rowIdx, "bottomFontName");
			String bottomFc = s.getBottomConfig(rowIdx, "bottomFontColor");
			String bottomBg = s.getBottomConfig(rowIdx, "bottomBackColor");
			if ((wb instanceof SXSSFWorkbook) || (wb instanceof XSSFWorkbook)) {
				if (!"".equals(bottomFc) && bottomFc != null) {
					xssfColor = ibCellStyle.getXSSFColor(CommonUtil.hex2Rgb(bottomFc));
				}
			}else {
				if (!"".equals(bottomFc) && bottomFc != null) {
					fontColor = getColorIndex(bottomFc);
				}
			}
		    if (!"".equals(bottomBg) && bottomBg != null) {
				backColor = getColorIndex(bottomBg);
			}
		}
		if (!"".equals(fontSize) && fontSize != null) {
	    	try {
		    	int d = Integer.parseInt(fontSize);
		    	if (d > 0) {
		    		excelFontSize = d;
				}else {
					excelFontSize = s.getDefaultFontSize();
				}
			} catch (Exception ex) {
				if (logWrite) {
					ex.printStackTrace();
				}
				excelFontSize = s.getDefaultFontSize();
			}
		}
	    if ("".equals(fontName) || fontName == null) {
			fontName = s.getDefaultFontName();
		}
	    String key = null;
	    key = align  + "_" + excelFontSize + "_" + fontBold + "_" + fontUnder +  "_" + fontName + "_" + fontColor + "_" + xssfColor + "_" + backColor;
    	if (styleMap == null) {
			styleMap = new HashMap<String, CellStyle>();
		}
		if (styleMap.containsKey(key)) {
			return styleMap.get(key);
		}
		CellStyle cellStyle = wb.createCellStyle();
		ibCellStyle.setVerticalAlignment(cellStyle,VerticalAlignment.CENTER.getCode());
		if ("left".equalsIgnoreCase(align)) {
			ibCellStyle.setAlignment(cellStyle,HorizontalAlignment.LEFT.getCode());
		}else if ("right".equalsIgnoreCase(align)) {
			ibCellStyle.setAlignment(cellStyle,HorizontalAlignment.RIGHT.getCode());
		}else if ("justify".equalsIgnoreCase(align)) {
			ibCellStyle.setAlignment(cellStyle,HorizontalAlignment.JUSTIFY.getCode());
		}else {
			ibCellStyle.setAlignment(cellStyle, HorizontalAlignment.CENTER.getCode());
		}
		if (s.getSheetDesign() == 0 || s.getSheetDesign() == 1) {
			ibCellStyle.setBorder(cellStyle, BorderStyle.THIN.getCode());
		}else {
			ibCellStyle.setBorder(cellStyle, BorderStyle.NONE.getCode());
		}
		
		cellStyle.setRightBorderColor(IndexedColors.PINK.getIndex());
		
		if ((wb instanceof SXSSFWorkbook) || (wb instanceof XSSFWorkbook)) {
			if (isTop) {
				String topBg = s.getTopConfig(rowIdx, "topBackColor");
				if (!"".equals(topBg) && topBg != null) {
					((XSSFCellStyle)cellStyle).setFillForegroundColor(ibCellStyle.getXSSFColor(CommonUtil.hex2Rgb(topBg)));
					ibCellStyle.setFillPattern(cellStyle, FillPatternType.SOLID_FOREGROUND.getCode());
		        }
			}else {
				String bottomBg = s.getBottomConfig(rowIdx, "bottomBackColor");
				if (!"".equals(bottomBg) && bottomBg != null) {
					((XSSFCellStyle)cellStyle).setFillForegroundColor(ibCellStyle.getXSSFColor(CommonUtil.hex2Rgb(bottomBg)));
		            ibCellStyle.setFillPattern(cellStyle, FillPatternType.SOLID_FOREGROUND.getCode());
		        }
			}
			cellStyle.setFont(getXssfFont(fontName, excelFontSize, fontBold, xssfColor, fontUnder));
		}else {
			if (backColor != ibCellStyle.getColorIndex((short) 101)) {
				ibCellStyle.setFillPattern(cellStyle, FillPatternType.SOLID_FOREGROUND.getCode());
				cellStyle.setFillForegroundColor(backColor);
			}
			cellStyle.setFont(getFont(fontName, excelFontSize, fontBold, fontColor, fontUnder));
		}
		cellStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
		cellStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		cellStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
		cellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		cellStyle.setWrapText(s.isWordWrap());
    	styleMap.put(key, cellStyle);
    	return cellStyle;
	}

	public void addChart (Map<String, String> extendParamMap) throws Exception {
		String svg = null;
		try {
			svg = extendParamMap.get("Svg");
			String chartPos = extendParamMap.get("ChartPos");
			addChart(svg, chartPos, extendParamMap);
		}catch (Exception e) {
			if (logWrite) {
				e.printStackTrace();
			}
		}
	}
		
	public void addChart (String svg, Map<String, String> extendParamMap) throws Exception {
		try {
			String chartPos = extendParamMap.get("ChartPos");
			addChart(svg, chartPos, extendParamMap);
		}catch (Exception e) {
			if (logWrite) {
				e.printStackTrace();
			}
		}
	}
	public void addChart (String svg, String chartPos, Map<String, String> extendParamMap) throws Exception {
		try {
			String imageWidth = extendParamMap.get("ImageWidth");
			String chartName = extendParamMap.get("ChartName");
			int width = 800;
			int chartN = 0;
			String name = "Chart";
			if (svg != null && !"".equals(svg)) {
				svg = URLDecoder.decode(svg, "UTF-8").replace("undefined", "100");
				if (chartPos != null && !"".equals(chartPos)) {
					chartN = Integer.parseInt(chartPos);
				}
				String[] arSVG = svg.split("\\|");
				int chartLen = arSVG.length;
				String[] arrChartName = new String[chartLen];
				if (chartName != null && !"".equals(chartName)) {
					arrChartName = chartName.split("\\|");
				}
				String[] arrImageWidth = new String[chartLen];
				if (imageWidth != null && !"".equals(imageWidth)) {
					arrImageWidth = imageWidth.split("\\|");
				}
				for (int i = 0; i < chartLen; i++) {
					try {
						if (arrImageWidth.length > i) {
							if (arrImageWidth[i] != null && !"".equals(arrImageWidth[i])) {
								width = Integer.parseInt(arrImageWidth[i]);
								if (width < 400) {
									width = 800;
								} else if (width > 8000) {
									width = 800;
								}
							}
						}else {
							width = 800;
						}
						if (arrChartName.length > i) {
							name = arrChartName[i];
						}else {
							name = "Chart";
						}
					}catch (Exception e) {
						if (logWrite) {
							e.printStackTrace();
						}
					}
					name = getChartName(name);
					svg2Image(wb, arSVG[i], name, chartN, width, i);
				}
			}
		}catch (Exception e) {
			if (logWrite) {
				e.printStackTrace();
			}
		}
	}
	private void svg2Image(Workbook workbook, String svg, String chartName, int chartPos, int width, int chartIndex) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		SVGHelper r = new SVGHelper(new StringReader(svg));
		r.setBackgroundColor(Color.white);
		r.setImageWidth(width);
		BufferedImage img = null;
		byte[] bytes = null;
		try {
			img = r.createBufferedImage();
			ImageIO.write(img, "png", bos);
			bos.flush();
			bytes = bos.toByteArray();
		}catch (Exception e) {
			if (logWrite) {
				e.printStackTrace();
			}
		} finally {
			try {
				bos.close();
			}catch (Exception ex) {
				if (logWrite) {
					ex.printStackTrace();
				}
			}
		}
		Sheet sheet = null;
		sheet = workbook.createSheet(chartName);
        if (chartPos == 1) {
        	workbook.setSheetOrder(chartName, chartIndex++);
        	workbook.setSelectedTab(0);
        }
        int picIndex = workbook.addPicture(bytes, Workbook.PICTURE_TYPE_PNG);
        if (workbook instanceof HSSFWorkbook) {
        	ClientAnchor anchor = new HSSFClientAnchor();
            Drawing drawing = sheet.createDrawingPatriarch();
            anchor.setCol1(1);
            anchor.setRow1(1);
            Picture picture = drawing.createPicture(anchor, picIndex);
            picture.resize();
        }else {
        	ClientAnchor anchor = new XSSFClientAnchor();
            Drawing drawing = sheet instanceof SXSSFSheet ? ((SXSSFWorkbook) workbook).getXSSFWorkbook().getSheet(chartName).createDrawingPatriarch() : sheet.createDrawingPatriarch();
        	int cx = 0;
        	int cy = 0;
        	cx = img.getWidth() * 9525;
        	cy = img.getHeight() * 9525;
            anchor.setCol1(1);
            anchor.setRow1(1);
            anchor.setDx1(0);
            anchor.setDy1(0);
            anchor.setDx2(cy);
            anchor.setDy2(cx);
            createPicture((XSSFClientAnchor) anchor, picIndex, drawing);
        }
	}
	public void addChartWithoutBatik(HashMap<String, String> chartData) throws Exception {
		try {
			String imageWidth = chartData.get("Width");
			String chartName = chartData.get("ChartName");
			String url = chartData.get("Data");
			String chartPos = chartData.get("ChartPos");
			int width = 800;
			int chartN = 0;
			String name = "Chart";
			if (url != null && !"".equals(url)) {
				if (chartPos != null && !"".equals(chartPos)) {
					chartN = Integer.parseInt(chartPos);
				}
				if (width < 400) {
					width = 800;
				}else if (width > 8000) {
					width = 800;
				}
				if (chartName != null && !chartName.isEmpty()) {
					name = chartName;
				}
				name = getChartName(name);
				downChartImage(wb, url, name, chartN, width, 0);
			}
		}catch (Exception e) {
			if (logWrite) {
				e.printStackTrace();
			}
		}
	}
	private void downChartImage(Workbook workbook, String imgUrl, String chartName, int chartPos, int width, int chartIndex) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		BufferedImage img = null;
		byte[] bytes = null;
		try {
			String imageData = imgUrl.split(",")[1]; // 파일 타입과 인코딩 타입 정보 들어있는부분 제외
            bytes = Base64.decodeBase64(imageData);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
            img = ImageIO.read(inputStream);
            ImageIO.write(img, "png", bos);
			bos.flush();
			bytes = bos.toByteArray();
		}catch (Exception e) {
			if (logWrite) {
				e.printStackTrace();
			}
		} finally {
			try {
				bos.close();
			}catch (Exception ex) {
				if (logWrite) {
					ex.printStackTrace();
				}
			}
		}
		Sheet sheet = null;
		sheet = workbook.createSheet(chartName);
        if (chartPos == 1) {
        	workbook.setSheetOrder(chartName, chartIndex++);
        	workbook.setSelectedTab(0);
        }
        int picIndex = workbook.addPicture(bytes, Workbook.PICTURE_TYPE_PNG);
        if (workbook instanceof HSSFWorkbook) {
        	ClientAnchor anchor = new HSSFClientAnchor();
			Drawing drawing = sheet.createDrawingPatriarch();
            anchor.setCol1(1);
            anchor.setRow1(1);
            Picture picture = drawing.createPicture(anchor, picIndex);
            picture.resize();
        }else {
        	ClientAnchor anchor = new XSSFClientAnchor();
			Drawing drawing;
			if (sheet instanceof XSSFSheet) {
				drawing = (XSSFDrawing) sheet.createDrawingPatriarch();
			}else if (sheet instanceof SXSSFSheet){
				drawing = ((SXSSFWorkbook) sheet.getWorkbook()).getXSSFWorkbook().getSheet(sheet.getSheetName()).createDrawingPatriarch();
			}else {
				drawing = (XSSFDrawing) sheet.createDrawingPatriarch();
			}
        	int cx = 0;
        	int cy = 0;
        	cx = img.getWidth() * 9525;
        	cy = img.getHeight() * 9525;
            anchor.setCol1(1);
            anchor.setRow1(1);
            anchor.setDx1(0);
            anchor.setDy1(0);
            anchor.setDx2(cy);
            anchor.setDy2(cx);
            createPicture((XSSFClientAnchor) anchor, picIndex, drawing);
        }
	}
	private String getChartName(String name) {
		String newChartName = name;
		do {
			if (newChartName == null || "".equals(newChartName)) {
				newChartName  = "Chart";
			}
		} while (this.chartNames.contains(newChartName.toLowerCase()) && (newChartName = newChartName + " (" + (this.chartindex++) + ")" ) !=null || this.sheetNames.stream().anyMatch(newChartName::equalsIgnoreCase) && (newChartName = newChartName + " (" + (this.chartindex++) + ")" ) !=null);
		this.chartNames.add(newChartName.toLowerCase());
		return newChartName;
	}
	private int getRowHeight(Sheet sheet, int r1, int r2) {
		int rowHeight = 0;
		for (int i = r1; i < r2; i++) {
			if (sheet.getRow(i) != null) {
				rowHeight = rowHeight + (int)sheet.getRow(i).getHeightInPoints();
			}else {
				rowHeight = rowHeight + 21;
			}
		}
		rowHeight = rowHeight + (rowHeight/3);
		return rowHeight;
	}
	private int getColWidth(Sheet sheet, int c1, int c2) {
		int colWidth = 0;
		for (int i = c1; i < c2; i++) {
			colWidth = colWidth + sheet.getColumnWidth(i);
		}
		colWidth = CellUtil.widthUnits2Pixel(colWidth);
		int fontSize = sheets.get(sheets.size()-1).getDefaultFontSize();
		// 기본 폰트 크기(11)와 다르면 xlsx 의 컬럼 폭을 보정한다.
		if ("xlsx".equals(this.fileType) && fontSize != 11) {
			colWidth = (int) (colWidth + (colWidth * (11-fontSize) * 0.155));
		}
		return colWidth;
	}
	private void setMinInflateRatio() {
		ZipSecureFile.setMinInflateRatio(0);
	}
	private void SXSSFWorkbookDispose(Workbook wb) {
		((SXSSFWorkbook) wb).dispose();
	}
	public static XSSFPicture createPicture(XSSFClientAnchor anchor, int pictureIndex, Drawing drawing) throws Exception {
		//Reimplementation of XSSFDrawing.createPicture using reflection on the non-public POI members
		Method m;
        m = XSSFDrawing.class.getDeclaredMethod("addPictureReference", int.class);
        m.setAccessible(true);
        PackageRelationship rel = (PackageRelationship) m.invoke(drawing, pictureIndex);

        long shapeId = 1 + ((XSSFDrawing) drawing).getCTDrawing().sizeOfOneCellAnchorArray();
        CTOneCellAnchor ctAnchor = createOneCellAnchor((XSSFDrawing) drawing, anchor);
        CTPicture ctShape = ctAnchor.addNewPic();

        m = XSSFPicture.class.getDeclaredMethod("prototype");
        m.setAccessible(true);
        CTPicture ctp = (CTPicture) m.invoke(null);

        ctShape.set(ctp);
        ctShape.getNvPicPr().getCNvPr().setId(shapeId);

        Constructor<XSSFPicture> picCon = XSSFPicture.class.getDeclaredConstructor(XSSFDrawing.class, CTPicture.class);
        picCon.setAccessible(true);

        XSSFPicture shape = picCon.newInstance(drawing, ctShape);

        //set the anchor
        Field f = XSSFShape.class.getDeclaredField("anchor");
        f.setAccessible(true);
        f.set(shape, anchor);

        //set picture reference
        m = XSSFPicture.class.getDeclaredMethod("setPictureReference", PackageRelationship.class);
        m.setAccessible(true);
        m.invoke(shape, rel);
        return shape;
    }
    public static CTOneCellAnchor createOneCellAnchor(XSSFDrawing drawing, XSSFClientAnchor anchor) throws Exception {
        int pixel2emu = 1;
        CTOneCellAnchor ctAnchor = drawing.getCTDrawing().addNewOneCellAnchor();

        //picture size
        long toRowOff = (Long) anchor.getTo().getClass().getMethod("getRowOff").invoke(anchor.getTo());
        long toColOff = (Long) anchor.getTo().getClass().getMethod("getColOff").invoke(anchor.getTo());    
        long fromRowOff = (Long) anchor.getFrom().getClass().getMethod("getRowOff").invoke(anchor.getFrom());
        long fromColoff = (Long) anchor.getFrom().getClass().getMethod("getColOff").invoke(anchor.getFrom());
        long cx = (toRowOff - fromRowOff) * pixel2emu;
        long cy = (toColOff - fromColoff) * pixel2emu;

        CTPositiveSize2D size ;
        if (Version.getPOIVersionD() > 5) {
	        Class<?> dFactoryClass = Class.forName("org.apache.xmlbeans.impl.schema.DocumentFactory");
	        Constructor<?> dFactoryConstructor = dFactoryClass.getDeclaredConstructor(SchemaTypeSystem.class, String.class);
	        
	        Class<?> typeSystemHolderClass = Class.forName("org.apache.poi.schemas.ooxml.system.ooxml.TypeSystemHolder");
	        Field typeSystemField = typeSystemHolderClass.getDeclaredField("typeSystem");
	        typeSystemField.setAccessible(true);
	        
	        Object typeSystem = typeSystemField.get(null);
	        
		     Object dFactoryInstance = dFactoryConstructor.newInstance(typeSystem, "ctpositivesize2d0147type");
		     
		     Method newInstance = dFactoryClass.getMethod("newInstance");
	         size =  (CTPositiveSize2D) newInstance.invoke(dFactoryInstance);
        }else {
        	size = CTPositiveSize2D.Factory.newInstance();
        }
        size.setCx(cx);
        size.setCy(cy);
        ctAnchor.setExt(size);

        //position
        ctAnchor.setFrom(anchor.getFrom());
        CTMarker m2 = ctAnchor.getFrom();
        Method getColOffMethod = m2.getClass().getMethod("getColOff");
        long mFromColOff = (Long) getColOffMethod.invoke(m2);
        Method getRowOffMethod = m2.getClass().getMethod("getRowOff");
        long mFromRowOff = (Long) getRowOffMethod.invoke(m2);
        
        if (Version.getPOIVersionD() > 5) {
		    Method setColOff = m2.getClass().getMethod("setColOff", Object.class);
		    Method setRowOff = m2.getClass().getMethod("setRowOff", Object.class);
		    
		    setColOff.invoke(m2, mFromColOff * pixel2emu);
	        setRowOff.invoke(m2, mFromRowOff * pixel2emu);
        }else {
        	m2.setColOff(mFromColOff * pixel2emu);
        	m2.setRowOff(mFromRowOff * pixel2emu);
        }
        ctAnchor.addNewClientData();
        
        try {
            Method mt = XSSFClientAnchor.class.getDeclaredMethod("setFrom", CTMarker.class);
            mt.setAccessible(true);
            mt.invoke(anchor, ctAnchor.getFrom());
        } catch (Exception e) {
            throw new RuntimeException("handle me", e);
        }
        return ctAnchor;
    }
}
