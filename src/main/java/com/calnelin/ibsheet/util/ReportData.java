/*
 * Reads a report layout in XML, given either as the document text or as a URL to fetch, into
 * public fields, lists of column widths and row heights, and a list of Label records. It then
 * applies that layout to an Apache POI sheet in xls or xlsx form. The constructor does all of the
 * parsing. Callers then use setReportData for print setup, header and footer,
 * setReportColumnRowSize for sizes, setReportLabelBorderSet for fixed ranges, and
 * setReportDataDataPattern once per data row for rows whose text matches a pattern. The styling
 * methods share the static IBCellStyleInterface and this instance's palette slot counter,
 * paletteIndex_.
 */
package com.calnelin.ibsheet.util;

import com.calnelin.ibsheet.IBSheetData;
import com.calnelin.ibsheet.excel.ExcelPOIHandler;
import com.calnelin.ibsheet.poi.IBCellStyleInterface;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFHeader;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Footer;
import org.apache.poi.ss.usermodel.Header;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public final class ReportData
{
    /**
     * Shared by every ReportData instance and stays null until getIBCellStyle first runs. The
     * constructor calls it before parsing, so instance methods can use the field directly.
     */
    private static IBCellStyleInterface ibCellStyle = null;
    
    /**
     * Takes the helper ExcelPOIHandler picks for the POI version in use, so report styling goes
     * through the same calls as the rest of the workbook.
     */
    public static IBCellStyleInterface getIBCellStyle()
    {
        // If ExcelPOIHandler returns null the field stays null, so the next call asks again. Once
        // a helper is cached, every later call returns that same object.
        if (ibCellStyle == null)
        {
            ibCellStyle = ExcelPOIHandler.getIBCellStyle();
        }
        return ibCellStyle; 
    }
    
	/**
	 * Next custom xls palette slot, starting at 0x38 above the slots ExcelPOIHandler takes from 55
	 * down. Each registered color takes one slot, and the counter is never reset for the life of
	 * this instance. The palette keeps no slot past 0x3F, so later colors get the nearest one.
	 */
	private short paletteIndex_ = 0x38;
	/**
	 * Overwritten by each getExcelFormat call. The methods below work from their own local or
	 * parameter copy of the format, so this field only records the last file name checked.
	 */
	private String excelFormat = "xls";
	
	/**
	 * Font attributes kept as raw attribute text. A missing attribute stays the empty string, so
	 * consumers test for "" rather than null. Bold, Italic, Strikethrough, Superscript and
	 * Subscript count only when they read "true" in any case. UnderLine counts only as "single" or
	 * "double", and Color is "r,g,b", optionally wrapped as RGB(r,g,b).
	 */
	private class ReportFont
	{
		String Name = "";
		String Bold = "";
		String Size = "";
		String Color = "";
		String Italic = "";
		String UnderLine = "";
		String Strikethrough = "";
		String Superscript = "";
		String Subscript = "";
	}
	
	/**
	 * One ColumnWidth element. size is the element text, and col1 and col2 are 1-based columns. An
	 * empty col2 means a single column, and "end" means the column count passed to
	 * setReportColumnRowSize.
	 */
	private class ColumnWidth
	{
		String col1 = "";
		String col2 = "";
		String size = "";
	}
	
	/**
	 * One RowHeight element. size is the element text in points, and row1 and row2 are 1-based
	 * rows. An empty row2 means a single row, and "end" resolves to rowNumber - 1 in
	 * setReportColumnRowSize.
	 */
	private class RowHeight
	{
		String row1 = "";
		String row2 = "";
		String size = "";		
	}
	
	/**
	 * One styled range read from a Label, BorderSet or DataPattern element; type records which,
	 * and each apply method picks records by it. Range bounds are 1-based strings. When applied,
	 * "End" on a bound means the last column or row.
	 */
	private class Label
	{
		String type = "";
		/**
		 * Set only for DataPattern records. SheetCol is the index into the row's text array, and
		 * Word is the text to match, with a leading or trailing "*" acting as a wildcard.
		 */
		String SheetCol = "";
		String Word = "";
		// Range
		String Range_row1 = "";
		String Range_row2 = "";
		String Range_col1 = "";
		String Range_col2 = "";
		/**
		 * Height in points, applied to each row the range covers when not empty. Merge merges the
		 * whole range only when it reads "true".
		 */
		String RowHeight = "";
		String Merge = "";	
		// Alignment
		String Alignment_Horizontal = "";
		String Alignment_Vertical = "";
		// Interior
		String BackColor = "";
		/**
		 * Fill pattern name such as xlGray50, mapped by getFillPattern. When BackColor is set and
		 * Pattern is empty, the styling code uses a solid fill with BackColor as the foreground
		 * instead.
		 */
		String Pattern = "";
		/**
		 * "r,g,b" written as the fill foreground color. Unlike BackColor, no RGB(...) wrapper is
		 * removed before it is split.
		 */
		String PatternColor = "";
		// Format
		String IndentLevel = "";
		/**
		 * Parsed as an integer and passed to setRotation. IndentLevel is likewise parsed as an
		 * integer for setIndention. WrapText counts only as "true".
		 */
		String Orientation = "";
		String WrapText = "";
		/**
		 * Name of a built-in data format, looked up with HSSFDataFormat.getBuiltinFormat for both
		 * xls and xlsx workbooks.
		 */
		String NumberFormatLocal = "";

		// label font
		ReportFont font = new ReportFont();

		// InputText
		String InputText = "";

		/**
		 * Each edge keeps a Style, Weight and Color triple. An edge whose style and weight are
		 * both empty is left as it is. Its color is applied only when it splits on commas into
		 * exactly three parts, so an empty color is skipped.
		 */
		String TopEdge_Style = "";
		String BottomEdge_Style = "";
		String LeftEdge_Style = "";
		String RightEdge_Style = "";
		String InVertical_Style = "";
		String InHorizontal_Style = "";
		String TopEdge_Weight = "";
		String BottomEdge_Weight = "";
		String LeftEdge_Weight = "";
		String RightEdge_Weight = "";
		String InVertical_Weight = "";
		String InHorizontal_Weight = "";
		String TopEdge_Color = "";
		String BottomEdge_Color = "";
		String LeftEdge_Color = "";
		String RightEdge_Color = "";
		String InVertical_Color = "";
		String InHorizontal_Color = "";		
	}
	
	/**
	 * Text of StartRow, ViewCols and Data under IBSheetSet. When several IBSheetSet elements
	 * exist, each overwrites these, so the last one wins.
	 */
	public String StartRow = "";
	public String ViewCols = "";
	public String Data = "";
	/**
	 * A3, A4, B4 or B5, in any case, selects a paper size in setReportData. Any other value leaves
	 * the print setup's paper size unchanged.
	 */
	public String PaperSize = "";
	/**
	 * Only "landscape", in any case, changes the print setup. Any other value, including
	 * "portrait", leaves the orientation as the sheet already has it.
	 */
	public String Orientation = "";
	/**
	 * Margins in centimetres, taken from the attributes of the Margins element. Each empty value
	 * leaves that sheet margin unchanged, and a non-numeric one stops setReportData.
	 */
	public String Margins_Top = "";
	public String Margins_Header = "";
	public String Margins_Left = "";
	public String Margins_Right = "";
	public String Margins_Bottom = "";
	public String Margins_Footer = "";
	/**
	 * When Adjust reads "true", Adjust_value is parsed as the print scale. Adjust is the element's
	 * text and Adjust_value its Value attribute.
	 */
	public String Adjust = "";
	public String Adjust_value = "";
	/**
	 * When Fit reads "true", Fit_Width and Fit_Height are parsed as page counts and fit-to-page is
	 * turned on. Both must be numeric then.
	 */
	public String Fit = "";
	public String Fit_Height = "";
	public String Fit_Width = "";
	/**
	 * Only "true" centers the printout on that axis; other values leave the sheet setting as it
	 * is.
	 */
	public String CenterOnPage_Horizontal = "";
	public String CenterOnPage_Vertical = "";
	/**
	 * 1-based bounds of the rows and columns repeated on each printed page. The constructor turns
	 * an empty value into "0", which setReportData shifts to -1.
	 */
	public String RowsRepeat_Row1 = "";
	public String RowsRepeat_Row2 = "";
	public String ColsRepeat_Col1 = "";
	public String ColsRepeat_Col2 = "";
	/**
	 * Handed as text to sheetData.setExcelRowHeight when not empty, rather than applied to the
	 * sheet here.
	 */
	public String DefaultRowHeight = "";
	/**
	 * Applied to a cell's current font by setDefaultFont. Unlike the header and footer fonts it
	 * also reads Color, Strikethrough, Superscript and Subscript, and it takes its size from a
	 * lowercase "size" attribute.
	 */
	public ReportFont DefaultFont = new ReportFont();
	// Header
	public String Header_Left_Text = "";
	public String Header_Center_Text = "";
	public String Header_Right_Text = "";
	
	// Footer
	public String Footer_Left_Text = "";
	public String Footer_Center_Text = "";
	public String Footer_Right_Text = "";

	/**
	 * Fonts for the six header and footer sections. Only Name, Size, Bold, Italic and UnderLine
	 * are filled in, which is all that getHeaderFooterStr reads.
	 */
	private ReportFont Header_Left_Font = new ReportFont();
	private ReportFont Header_Center_Font = new ReportFont();
	private ReportFont Header_Right_Font = new ReportFont();
	private ReportFont Footer_Left_Font = new ReportFont();
	private ReportFont Footer_Center_Font = new ReportFont();
	private ReportFont Footer_Right_Font = new ReportFont();
	
	/**
	 * Raw lists in document order, cast back by their consumers, so only the matching inner types
	 * may be added. labels holds Label records first, then BorderSet records, then DataPattern
	 * records.
	 */
	public ArrayList reportColumnWidth= new ArrayList();
	public ArrayList reportRowHeight= new ArrayList();
	public ArrayList labels= new ArrayList();
	
	/**
	 * When isData is true, reportURL is parsed as XML text; otherwise it is opened as a URL. Any
	 * exception, whether from the URL, the parse or a bad element, ends parsing with no sign to
	 * the caller. The fields and lists then keep whatever had been read so far.
	 */
	public ReportData(String reportURL, boolean isData) {	
		// Fills the static helper before any styling method of this instance can run. Those
		// methods call ibCellStyle directly without checking it.
		getIBCellStyle();
		try {			
			SAXReader reader = new SAXReader();
			// keep the parser from resolving external entities and DTDs
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (Exception e) {
			}
			Document document;

			// isData chooses between treating the argument as the document itself and treating it
			// as a URL string. A malformed URL throws into the outer catch.
			if (isData) {
				document = reader.read(new StringReader(reportURL));
			} else {
				URL url = new URL(reportURL);
				document = reader.read(url);
			}

			Element RootElement = document.getRootElement();
			
			// Only direct children of the root element are examined here. When an element repeats,
			// each pass overwrites the same fields, so the last occurrence wins.
			Iterator ibSheetSetIterator = RootElement.elementIterator("IBSheetSet");
			while (ibSheetSetIterator.hasNext()) {
				Element PageSet = (Element) ibSheetSetIterator.next();
				StartRow  = getElementText(PageSet, "StartRow");
				ViewCols  = getElementText(PageSet, "ViewCols");
				Data  = getElementText(PageSet, "Data");
			}
			
			// PageSet holds the print settings. Each sub-element is optional, and a missing one
			// leaves its fields as the empty string.
			Iterator pageSetIterator = RootElement.elementIterator("PageSet");
			while (pageSetIterator.hasNext()) {
				Element PageSet = (Element) pageSetIterator.next();
				
				PaperSize = getElementText(PageSet, "PaperSize");
				Orientation  = getElementText(PageSet, "Orientation");
				DefaultRowHeight = getElementText(PageSet, "DefaultRowHeight");
				
				Iterator marginsIterator = PageSet.elementIterator("Margins");
				while (marginsIterator.hasNext()) {
					Element ele = (Element) marginsIterator.next();
					Margins_Header = getAttrValue(ele, "Header");
					Margins_Footer = getAttrValue(ele, "Footer");
					Margins_Top = getAttrValue(ele, "Top");
					Margins_Bottom = getAttrValue(ele, "Bottom");
					Margins_Left = getAttrValue(ele, "Left");
					Margins_Right = getAttrValue(ele, "Right");
				}
				
				Iterator scalingIterator = PageSet.elementIterator("Scaling");
				while (scalingIterator.hasNext()) {
					Element Scaling = (Element) scalingIterator.next();
					// Adjust and Fit are read twice: the element text is the on/off flag, and the
					// Value, Height and Width attributes on the same elements carry the numbers.
					Adjust  = getElementText(Scaling, "Adjust");
					Fit = getElementText(Scaling, "Fit");

					Iterator adjustIterator = Scaling.elementIterator("Adjust");
					while (adjustIterator.hasNext()) {
						Element ele = (Element) adjustIterator.next();
						Adjust_value = getAttrValue(ele, "Value");
					}
					
					Iterator fitIterator = Scaling.elementIterator("Fit");
					while (fitIterator.hasNext()) {
						Element ele = (Element) fitIterator.next();
						Fit_Height = getAttrValue(ele, "Height");
						Fit_Width = getAttrValue(ele, "Width");
					}
				}

				Iterator centerOnPageIterator = PageSet.elementIterator("CenterOnPage");
				while (centerOnPageIterator.hasNext()) {
					Element ele = (Element) centerOnPageIterator.next();
					CenterOnPage_Horizontal = getAttrValue(ele, "Horizontal");
					CenterOnPage_Vertical = getAttrValue(ele, "Vertical");
				}

				Iterator rowsRepeatIterator = PageSet.elementIterator("RowsRepeat");
				while (rowsRepeatIterator.hasNext()) {
					Element ele = (Element) rowsRepeatIterator.next();
					RowsRepeat_Row1 = getAttrValue(ele, "Row1");
					RowsRepeat_Row2 = getAttrValue(ele, "Row2");
				}

				Iterator colsRepeatIterator = PageSet.elementIterator("ColsRepeat");
				while (colsRepeatIterator.hasNext()) {
					Element ele = (Element) colsRepeatIterator.next();
					ColsRepeat_Col1 = getAttrValue(ele, "Col1");
					ColsRepeat_Col2 = getAttrValue(ele, "Col2");
				}

				Iterator defaultFontIterator = PageSet.elementIterator("DefaultFont");
				while (defaultFontIterator.hasNext()) {
					Element ele = (Element) defaultFontIterator.next();
					DefaultFont.Name = getAttrValue(ele, "Name");
					DefaultFont.Bold = getAttrValue(ele, "Bold");
					DefaultFont.Italic = getAttrValue(ele, "Italic");
					// This size comes from a lowercase "size" attribute, while every other Font
					// element in this parser reads "Size".
					DefaultFont.Size = getAttrValue(ele, "size");
					DefaultFont.UnderLine = getAttrValue(ele, "UnderLine");
					DefaultFont.Strikethrough = getAttrValue(ele, "Strikethrough");
					DefaultFont.Superscript = getAttrValue(ele, "Superscript");
					DefaultFont.Subscript = getAttrValue(ele, "Subscript");					
					DefaultFont.Color = getAttrValue(ele, "Color");					
				}
			}

			// A missing repeat bound becomes "0" so that setReportData can parse it. After that
			// method's minus-one shift it becomes -1.
			if ("".equals(RowsRepeat_Row1)) RowsRepeat_Row1 = "0";
			if ("".equals(RowsRepeat_Row2)) RowsRepeat_Row2 = "0";
			if ("".equals(ColsRepeat_Col1)) ColsRepeat_Col1 = "0";
			if ("".equals(ColsRepeat_Col2)) ColsRepeat_Col2 = "0";
			// idx always equals the list size at each add, so add(idx++, cw) appends in document
			// order, the same as add(cw).
			int idx=0;
			Iterator columnWidthIterator = RootElement.elementIterator("ColumnWidth");
			while (columnWidthIterator.hasNext()) {
				ColumnWidth cw = new ColumnWidth();
				Element ColumnWidth1 = (Element) columnWidthIterator.next();
				// The width is the element's text. For example, a ColumnWidth with Col1 "2", Col2
				// "4" and text "12" gives columns 2 to 4 the width 12.
				cw.size = ColumnWidth1.getText();
				cw.col1 = getAttrValue(ColumnWidth1, "Col1");
				cw.col2 = getAttrValue(ColumnWidth1, "Col2");				
				reportColumnWidth.add(idx++, cw);
			}
			
			Iterator rowHeightIterator = RootElement.elementIterator("RowHeight");
			while (rowHeightIterator.hasNext()) {
				RowHeight rh = new RowHeight();
				Element RowHeight1 = (Element) rowHeightIterator.next();
				rh.size  = RowHeight1.getText();
				
				rh.row1 = getAttrValue(RowHeight1, "Row1");
				rh.row2 = getAttrValue(RowHeight1, "Row2");				
				reportRowHeight.add(rh);
			}

			// Each of the three sections reads its Font attributes and its InputText. The text is
			// later wrapped in header codes by getHeaderFooterStr, and repeated sections overwrite
			// earlier ones.
			Iterator customHeaderIterator = RootElement.elementIterator("CustomHeader");
			while (customHeaderIterator.hasNext()) {
				Element CustomHeader = (Element) customHeaderIterator.next();
				
				Iterator leftSectionIterator = CustomHeader.elementIterator("LeftSection");
				while (leftSectionIterator.hasNext()) {
					Element Section = (Element) leftSectionIterator.next();
										
					Iterator fontIterator = Section.elementIterator("Font");
					while (fontIterator.hasNext()) {
						Element ele = (Element) fontIterator.next();
						Header_Left_Font.Name = getAttrValue(ele, "Name");
						Header_Left_Font.Size = getAttrValue(ele, "Size");
						Header_Left_Font.Bold = getAttrValue(ele, "Bold");
						Header_Left_Font.Italic = getAttrValue(ele, "Italic");
						Header_Left_Font.UnderLine = getAttrValue(ele, "UnderLine");
					}
					
					Iterator inputTextIterator = Section.elementIterator("InputText");
					while (inputTextIterator.hasNext()) {
						Element ele = (Element) inputTextIterator.next();
						Header_Left_Text = ele.getText();
					}
				}

				Iterator centerSectionIterator = CustomHeader.elementIterator("CenterSection");
				while (centerSectionIterator.hasNext()) {
					Element Section = (Element) centerSectionIterator.next();
										
					Iterator fontIterator = Section.elementIterator("Font");
					while (fontIterator.hasNext()) {
						Element ele = (Element) fontIterator.next();
						Header_Center_Font.Name = getAttrValue(ele, "Name");
						Header_Center_Font.Size = getAttrValue(ele, "Size");
						Header_Center_Font.Bold = getAttrValue(ele, "Bold");
						Header_Center_Font.Italic = getAttrValue(ele, "Italic");
						Header_Center_Font.UnderLine = getAttrValue(ele, "UnderLine");
					}
					
					Iterator inputTextIterator = Section.elementIterator("InputText");
					while (inputTextIterator.hasNext()) {
						Element ele = (Element) inputTextIterator.next();
						Header_Center_Text = ele.getText();
					}
				}

				Iterator rightSectionIterator = CustomHeader.elementIterator("RightSection");
				while (rightSectionIterator.hasNext()) {
					Element Section = (Element) rightSectionIterator.next();					
					
					Iterator fontIterator = Section.elementIterator("Font");
					while (fontIterator.hasNext()) {
						Element ele = (Element) fontIterator.next();
						Header_Right_Font.Name = getAttrValue(ele, "Name");
						Header_Right_Font.Size = getAttrValue(ele, "Size");
						Header_Right_Font.Bold = getAttrValue(ele, "Bold");
						Header_Right_Font.Italic = getAttrValue(ele, "Italic");
						Header_Right_Font.UnderLine = getAttrValue(ele, "UnderLine");
					}
					
					Iterator inputTextIterator = Section.elementIterator("InputText");
					while (inputTextIterator.hasNext()) {
						Element ele = (Element) inputTextIterator.next();
						Header_Right_Text = ele.getText();
					}
				}
			}

			Iterator customFooterIterator = RootElement.elementIterator("CustomFooter");
			while (customFooterIterator.hasNext()) {
				Element CustomFooter = (Element) customFooterIterator.next();
				
				Iterator leftSectionIterator = CustomFooter.elementIterator("LeftSection");
				while (leftSectionIterator.hasNext()) {
					Element Section = (Element) leftSectionIterator.next();
										
					Iterator fontIterator = Section.elementIterator("Font");
					while (fontIterator.hasNext()) {
						Element ele = (Element) fontIterator.next();
						Footer_Left_Font.Name = getAttrValue(ele, "Name");
						Footer_Left_Font.Size = getAttrValue(ele, "Size");
						Footer_Left_Font.Bold = getAttrValue(ele, "Bold");
						Footer_Left_Font.Italic = getAttrValue(ele, "Italic");
						Footer_Left_Font.UnderLine = getAttrValue(ele, "UnderLine");
					}
					
					Iterator inputTextIterator = Section.elementIterator("InputText");
					while (inputTextIterator.hasNext()) {
						Element ele = (Element) inputTextIterator.next();
						Footer_Left_Text = ele.getText();
					}
				}

				Iterator centerSectionIterator = CustomFooter.elementIterator("CenterSection");
				while (centerSectionIterator.hasNext()) {
					Element Section = (Element) centerSectionIterator.next();
										
					Iterator fontIterator = Section.elementIterator("Font");
					while (fontIterator.hasNext()) {
						Element ele = (Element) fontIterator.next();
						Footer_Center_Font.Name = getAttrValue(ele, "Name");
						Footer_Center_Font.Size = getAttrValue(ele, "Size");
						Footer_Center_Font.Bold = getAttrValue(ele, "Bold");
						Footer_Center_Font.Italic = getAttrValue(ele, "Italic");
						Footer_Center_Font.UnderLine = getAttrValue(ele, "UnderLine");
					}
					
					Iterator inputTextIterator = Section.elementIterator("InputText");
					while (inputTextIterator.hasNext()) {
						Element ele = (Element) inputTextIterator.next();
						Footer_Center_Text = ele.getText();
					}
				}

				Iterator rightSectionIterator = CustomFooter.elementIterator("RightSection");
				while (rightSectionIterator.hasNext()) {
					Element Section = (Element) rightSectionIterator.next();					
					
					Iterator fontIterator = Section.elementIterator("Font");
					while (fontIterator.hasNext()) {
						Element ele = (Element) fontIterator.next();
						Footer_Right_Font.Name = getAttrValue(ele, "Name");
						Footer_Right_Font.Size = getAttrValue(ele, "Size");
						Footer_Right_Font.Bold = getAttrValue(ele, "Bold");
						Footer_Right_Font.Italic = getAttrValue(ele, "Italic");
						Footer_Right_Font.UnderLine = getAttrValue(ele, "UnderLine");
					}
					
					Iterator inputTextIterator = Section.elementIterator("InputText");
					while (inputTextIterator.hasNext()) {
						Element ele = (Element) inputTextIterator.next();
						Footer_Right_Text = ele.getText();
					}
				}
			}

			// Each Range under a Label element becomes its own record, so one element can style
			// several ranges. Repeated CellFormat or BorderStyle children under one Range
			// overwrite earlier values on the same record.
			Iterator labelIterator = RootElement.elementIterator("Label");
			while (labelIterator.hasNext()) {
				Element Ranges = (Element) labelIterator.next();
				
				Iterator rangeIterator = Ranges.elementIterator("Range");
				while (rangeIterator.hasNext()) {
					Label label = new Label();
					label.type = "Label";
					Element Range = (Element) rangeIterator.next();				

					label.Range_row1 = getAttrValue(Range, "Row1");
					label.Range_row2 = getAttrValue(Range, "Row2");
					label.Range_col1 = getAttrValue(Range, "Col1");
					label.Range_col2 = getAttrValue(Range, "Col2");
					label.RowHeight = getAttrValue(Range, "RowHeight");
					// InputText is taken from the first InputText child of the Range, or "" when
					// there is none.
					label.InputText = getElementText(Range, "InputText");
					
					Iterator cellFormatIterator = Range.elementIterator("CellFormat");
					while (cellFormatIterator.hasNext()) {
						Element CellFormat = (Element) cellFormatIterator.next();
						// Merge is child-element text, not an attribute, and counts only as "true"
						// when applied.
						label.Merge = getElementText(CellFormat, "Merge");
										
						Iterator alignmentIterator = CellFormat.elementIterator("Alignment");
						while (alignmentIterator.hasNext()) {
							Element ele = (Element) alignmentIterator.next();
							label.Alignment_Horizontal = getAttrValue(ele, "Horizontal");
							label.Alignment_Vertical = getAttrValue(ele, "Vertical");	
						}
						Iterator interiorIterator = CellFormat.elementIterator("Interior");
						while (interiorIterator.hasNext()) {
							Element ele = (Element) interiorIterator.next();
							label.BackColor = getAttrValue(ele, "BackColor");
							label.Pattern = getAttrValue(ele, "Pattern");
							label.PatternColor = getAttrValue(ele, "PatternColor");
						}
						Iterator fontIterator = CellFormat.elementIterator("Font");
						while (fontIterator.hasNext()) {
							Element ele = (Element) fontIterator.next();
							label.font.Name = getAttrValue(ele, "Name");
							label.font.Bold = getAttrValue(ele, "Bold");
							label.font.Size = getAttrValue(ele, "Size");
							label.font.Color = getAttrValue(ele, "Color");
							label.font.Italic = getAttrValue(ele, "Italic");
							label.font.UnderLine = getAttrValue(ele, "UnderLine");						
							label.font.Strikethrough= getAttrValue(ele, "Strikethrough");
							label.font.Superscript = getAttrValue(ele, "Superscript");
							label.font.Subscript = getAttrValue(ele, "Subscript");					
						}
						Iterator formatIterator = CellFormat.elementIterator("Format");
						while (formatIterator.hasNext()) {
							Element ele = (Element) formatIterator.next();
							label.IndentLevel = getAttrValue(ele, "IndentLevel");
							label.Orientation = getAttrValue(ele, "Orientation");
							label.WrapText = getAttrValue(ele, "WrapText");
							label.NumberFormatLocal = getAttrValue(ele, "NumberFormatLocal");
						}
					}
					Iterator borderStyleIterator = Range.elementIterator("BorderStyle");
					while (borderStyleIterator.hasNext()) {
						Element CellFormat = (Element) borderStyleIterator.next();
						Iterator topEdgeIterator = CellFormat.elementIterator("TopEdge");
						while (topEdgeIterator.hasNext()) {
							Element ele = (Element) topEdgeIterator.next();
							label.TopEdge_Style = getAttrValue(ele, "Style");
							label.TopEdge_Color = getAttrValue(ele, "Color");
							label.TopEdge_Weight = getAttrValue(ele, "Weight");
						}
						Iterator bottomEdgeIterator = CellFormat.elementIterator("BottomEdge");
						while (bottomEdgeIterator.hasNext()) {
							Element ele = (Element) bottomEdgeIterator.next();
							label.BottomEdge_Style = getAttrValue(ele, "Style");
							label.BottomEdge_Color = getAttrValue(ele, "Color");
							label.BottomEdge_Weight = getAttrValue(ele, "Weight");
						}
						Iterator leftEdgeIterator = CellFormat.elementIterator("LeftEdge");
						while (leftEdgeIterator.hasNext()) {
							Element ele = (Element) leftEdgeIterator.next();
							label.LeftEdge_Style = getAttrValue(ele, "Style");
							label.LeftEdge_Color = getAttrValue(ele, "Color");
							label.LeftEdge_Weight = getAttrValue(ele, "Weight");
						}
						Iterator rightEdgeIterator = CellFormat.elementIterator("RightEdge");
						while (rightEdgeIterator.hasNext()) {
							Element ele = (Element) rightEdgeIterator.next();
							label.RightEdge_Style = getAttrValue(ele, "Style");
							label.RightEdge_Color = getAttrValue(ele, "Color");
							label.RightEdge_Weight = getAttrValue(ele, "Weight");
						}
						Iterator inVerticalIterator = CellFormat.elementIterator("InVertical");
						while (inVerticalIterator.hasNext()) {
							Element ele = (Element) inVerticalIterator.next();
							label.InVertical_Style = getAttrValue(ele, "Style");
							label.InVertical_Color = getAttrValue(ele, "Color");
							label.InVertical_Weight = getAttrValue(ele, "Weight");
						}
						Iterator inHorizontalIterator = CellFormat.elementIterator("InHorizontal");
						while (inHorizontalIterator.hasNext()) {
							Element ele = (Element) inHorizontalIterator.next();
							label.InHorizontal_Style= getAttrValue(ele, "Style");
							label.InHorizontal_Color = getAttrValue(ele, "Color");
							label.InHorizontal_Weight = getAttrValue(ele, "Weight");
						}
					}
					labels.add(label);
				}
			}


			// BorderSet ranges are parsed field for field like Label ranges and stored with type
			// "BorderSet". setReportLabelBorderSet then treats both types alike.
			Iterator borderSetIterator = RootElement.elementIterator("BorderSet");
			while (borderSetIterator.hasNext()) {
				Element Ranges = (Element) borderSetIterator.next();
				
				Iterator rangeIterator = Ranges.elementIterator("Range");
				while (rangeIterator.hasNext()) {
					Label label = new Label();
					label.type = "BorderSet";
					Element Range = (Element) rangeIterator.next();				

					label.Range_row1 = getAttrValue(Range, "Row1");
					label.Range_row2 = getAttrValue(Range, "Row2");
					label.Range_col1 = getAttrValue(Range, "Col1");
					label.Range_col2 = getAttrValue(Range, "Col2");
					label.RowHeight = getAttrValue(Range, "RowHeight");
					label.InputText = getElementText(Range, "InputText");
					
					Iterator cellFormatIterator = Range.elementIterator("CellFormat");
					while (cellFormatIterator.hasNext()) {
						Element CellFormat = (Element) cellFormatIterator.next();
						label.Merge = getElementText(CellFormat, "Merge");
										
						Iterator alignmentIterator = CellFormat.elementIterator("Alignment");
						while (alignmentIterator.hasNext()) {
							Element ele = (Element) alignmentIterator.next();
							label.Alignment_Horizontal = getAttrValue(ele, "Horizontal");
							label.Alignment_Vertical = getAttrValue(ele, "Vertical");	
						}
						Iterator interiorIterator = CellFormat.elementIterator("Interior");
						while (interiorIterator.hasNext()) {
							Element ele = (Element) interiorIterator.next();
							label.BackColor = getAttrValue(ele, "BackColor");
							label.Pattern = getAttrValue(ele, "Pattern");
							label.PatternColor = getAttrValue(ele, "PatternColor");
						}
						Iterator fontIterator = CellFormat.elementIterator("Font");
						while (fontIterator.hasNext()) {
							Element ele = (Element) fontIterator.next();
							label.font.Name = getAttrValue(ele, "Name");
							label.font.Bold = getAttrValue(ele, "Bold");
							label.font.Size = getAttrValue(ele, "Size");
							label.font.Color = getAttrValue(ele, "Color");
							label.font.Italic = getAttrValue(ele, "Italic");
							label.font.UnderLine = getAttrValue(ele, "UnderLine");						
							label.font.Strikethrough= getAttrValue(ele, "Strikethrough");
							label.font.Superscript = getAttrValue(ele, "Superscript");
							label.font.Subscript = getAttrValue(ele, "Subscript");					
						}
						Iterator formatIterator = CellFormat.elementIterator("Format");
						while (formatIterator.hasNext()) {
							Element ele = (Element) formatIterator.next();
							label.IndentLevel = getAttrValue(ele, "IndentLevel");
							label.Orientation = getAttrValue(ele, "Orientation");
							label.WrapText = getAttrValue(ele, "WrapText");
							label.NumberFormatLocal = getAttrValue(ele, "NumberFormatLocal");
						}
					}
					Iterator borderStyleIterator = Range.elementIterator("BorderStyle");
					while (borderStyleIterator.hasNext()) {
						Element CellFormat = (Element) borderStyleIterator.next();
						Iterator topEdgeIterator = CellFormat.elementIterator("TopEdge");
						while (topEdgeIterator.hasNext()) {
							Element ele = (Element) topEdgeIterator.next();
							label.TopEdge_Style = getAttrValue(ele, "Style");
							label.TopEdge_Color = getAttrValue(ele, "Color");
							label.TopEdge_Weight = getAttrValue(ele, "Weight");
						}
						Iterator bottomEdgeIterator = CellFormat.elementIterator("BottomEdge");
						while (bottomEdgeIterator.hasNext()) {
							Element ele = (Element) bottomEdgeIterator.next();
							label.BottomEdge_Style = getAttrValue(ele, "Style");
							label.BottomEdge_Color = getAttrValue(ele, "Color");
							label.BottomEdge_Weight = getAttrValue(ele, "Weight");
						}
						Iterator leftEdgeIterator = CellFormat.elementIterator("LeftEdge");
						while (leftEdgeIterator.hasNext()) {
							Element ele = (Element) leftEdgeIterator.next();
							label.LeftEdge_Style = getAttrValue(ele, "Style");
							label.LeftEdge_Color = getAttrValue(ele, "Color");
							label.LeftEdge_Weight = getAttrValue(ele, "Weight");
						}
						Iterator rightEdgeIterator = CellFormat.elementIterator("RightEdge");
						while (rightEdgeIterator.hasNext()) {
							Element ele = (Element) rightEdgeIterator.next();
							label.RightEdge_Style = getAttrValue(ele, "Style");
							label.RightEdge_Color = getAttrValue(ele, "Color");
							label.RightEdge_Weight = getAttrValue(ele, "Weight");
						}
						Iterator inVerticalIterator = CellFormat.elementIterator("InVertical");
						while (inVerticalIterator.hasNext()) {
							Element ele = (Element) inVerticalIterator.next();
							label.InVertical_Style = getAttrValue(ele, "Style");
							label.InVertical_Color = getAttrValue(ele, "Color");
							label.InVertical_Weight = getAttrValue(ele, "Weight");
						}
						Iterator inHorizontalIterator = CellFormat.elementIterator("InHorizontal");
						while (inHorizontalIterator.hasNext()) {
							Element ele = (Element) inHorizontalIterator.next();
							label.InHorizontal_Style= getAttrValue(ele, "Style");
							label.InHorizontal_Color = getAttrValue(ele, "Color");
							label.InHorizontal_Weight = getAttrValue(ele, "Weight");
						}
					}
					labels.add(label);
				}
			}

			// Each Standard becomes one record holding its SheetCol and Word. When it has several
			// Range children, they all write into that same record, so only the last range's
			// values remain.
			Iterator dataPatternIterator = RootElement.elementIterator("DataPattern");
			while (dataPatternIterator.hasNext()) {
				Element DataPattern = (Element) dataPatternIterator.next();
				
				Iterator standardIterator = DataPattern.elementIterator("Standard");
				while (standardIterator.hasNext()) {
					Element Standard = (Element) standardIterator.next();
					
					// Created once per Standard, outside the Range loop, so the Range children
					// below share this object.
					Label label = new Label();
					label.type = "DataPattern";
					label.SheetCol = getAttrValue(Standard, "SheetCol");
					label.Word = getAttrValue(Standard, "Word");
					
					Iterator rangeIterator = Standard.elementIterator("Range");
					while (rangeIterator.hasNext()) {
						Element Range = (Element) rangeIterator.next();				

						label.Range_row1 = getAttrValue(Range, "Row1");
						label.Range_row2 = getAttrValue(Range, "Row2");
						label.Range_col1 = getAttrValue(Range, "Col1");
						label.Range_col2 = getAttrValue(Range, "Col2");
						label.RowHeight = getAttrValue(Range, "RowHeight");
						label.InputText = getElementText(Range, "InputText");
						
						Iterator cellFormatIterator = Range.elementIterator("CellFormat");
						while (cellFormatIterator.hasNext()) {
							Element CellFormat = (Element) cellFormatIterator.next();
							label.Merge = getElementText(CellFormat, "Merge");
											
							Iterator alignmentIterator = CellFormat.elementIterator("Alignment");
							while (alignmentIterator.hasNext()) {
								Element ele = (Element) alignmentIterator.next();
								label.Alignment_Horizontal = getAttrValue(ele, "Horizontal");
								label.Alignment_Vertical = getAttrValue(ele, "Vertical");	
							}
							Iterator interiorIterator = CellFormat.elementIterator("Interior");
							while (interiorIterator.hasNext()) {
								Element ele = (Element) interiorIterator.next();
								label.BackColor = getAttrValue(ele, "BackColor");
								label.Pattern = getAttrValue(ele, "Pattern");
								label.PatternColor = getAttrValue(ele, "PatternColor");
							}
							Iterator fontIterator = CellFormat.elementIterator("Font");
							while (fontIterator.hasNext()) {
								Element ele = (Element) fontIterator.next();
								label.font.Name = getAttrValue(ele, "Name");
								label.font.Bold = getAttrValue(ele, "Bold");
								label.font.Size = getAttrValue(ele, "Size");
								label.font.Color = getAttrValue(ele, "Color");
								label.font.Italic = getAttrValue(ele, "Italic");
								label.font.UnderLine = getAttrValue(ele, "UnderLine");						
								label.font.Strikethrough= getAttrValue(ele, "Strikethrough");
								label.font.Superscript = getAttrValue(ele, "Superscript");
								label.font.Subscript = getAttrValue(ele, "Subscript");					
							}
							Iterator formatIterator = CellFormat.elementIterator("Format");
							while (formatIterator.hasNext()) {
								Element ele = (Element) formatIterator.next();
								label.IndentLevel = getAttrValue(ele, "IndentLevel");
								label.Orientation = getAttrValue(ele, "Orientation");
								label.WrapText = getAttrValue(ele, "WrapText");
								label.NumberFormatLocal = getAttrValue(ele, "NumberFormatLocal");
							}
						}
						Iterator borderStyleIterator = Range.elementIterator("BorderStyle");
						while (borderStyleIterator.hasNext()) {
							Element CellFormat = (Element) borderStyleIterator.next();
							Iterator topEdgeIterator = CellFormat.elementIterator("TopEdge");
							while (topEdgeIterator.hasNext()) {
								Element ele = (Element) topEdgeIterator.next();
								label.TopEdge_Style = getAttrValue(ele, "Style");
								label.TopEdge_Color = getAttrValue(ele, "Color");
								label.TopEdge_Weight = getAttrValue(ele, "Weight");
							}
							Iterator bottomEdgeIterator = CellFormat.elementIterator("BottomEdge");
							while (bottomEdgeIterator.hasNext()) {
								Element ele = (Element) bottomEdgeIterator.next();
								label.BottomEdge_Style = getAttrValue(ele, "Style");
								label.BottomEdge_Color = getAttrValue(ele, "Color");
								label.BottomEdge_Weight = getAttrValue(ele, "Weight");
							}
							Iterator leftEdgeIterator = CellFormat.elementIterator("LeftEdge");
							while (leftEdgeIterator.hasNext()) {
								Element ele = (Element) leftEdgeIterator.next();
								label.LeftEdge_Style = getAttrValue(ele, "Style");
								label.LeftEdge_Color = getAttrValue(ele, "Color");
								label.LeftEdge_Weight = getAttrValue(ele, "Weight");
							}
							Iterator rightEdgeIterator = CellFormat.elementIterator("RightEdge");
							while (rightEdgeIterator.hasNext()) {
								Element ele = (Element) rightEdgeIterator.next();
								label.RightEdge_Style = getAttrValue(ele, "Style");
								label.RightEdge_Color = getAttrValue(ele, "Color");
								label.RightEdge_Weight = getAttrValue(ele, "Weight");
							}
							Iterator inVerticalIterator = CellFormat.elementIterator("InVertical");
							while (inVerticalIterator.hasNext()) {
								Element ele = (Element) inVerticalIterator.next();
								label.InVertical_Style = getAttrValue(ele, "Style");
								label.InVertical_Color = getAttrValue(ele, "Color");
								label.InVertical_Weight = getAttrValue(ele, "Weight");
							}
							Iterator inHorizontalIterator = CellFormat.elementIterator("InHorizontal");
							while (inHorizontalIterator.hasNext()) {
								Element ele = (Element) inHorizontalIterator.next();
								label.InHorizontal_Style= getAttrValue(ele, "Style");
								label.InHorizontal_Color = getAttrValue(ele, "Color");
								label.InHorizontal_Weight = getAttrValue(ele, "Weight");
							}
						}
						// Inside the Range loop, so the same record is added once per Range child.
						// A Standard with two ranges therefore appears twice in labels.
						labels.add(label);
					}
				}
			}			
		} catch (Exception e) {
		}		
	}
	
	/**
	 * Replaces each occurrence of oldStr with newStr, scanning forward, and returns null for a
	 * null str. Callers pass "*" and "" to strip wildcards. For example, "*ab*" becomes "ab" and
	 * "*a*b*" becomes "ab".
	 */
	private String replace(String str, String oldStr, String newStr) {
		int index = 0;
		if (str == null) return null;
		
		while ((index = str.indexOf(oldStr, index)) >= 0) {
			str = str.substring(0, index) + newStr + str.substring(index + oldStr.length());
			// Moving past newStr, not oldStr, puts the scan just after the inserted text, so text
			// inside newStr is never matched again.
			index += newStr.length();
		}
		return str;
	}

	/**
	 * Returns "xlsx" when the name contains ".xlsx" anywhere, matched case-sensitively, and "xls"
	 * for null, empty or any other name; for example "report.XLSX" gives "xls". It also stores the
	 * result in the excelFormat field.
	 */
	public String getExcelFormat(String fileName)
	{
		if (fileName != null && !fileName.isEmpty() && fileName.indexOf(".xlsx") != -1)
		{
			excelFormat = "xlsx";
		}
		else
		{
			excelFormat = "xls";
		}
		return excelFormat;
	}

	/**
	 * Turns a missing attribute into "", so the parsed fields never hold null and the equals("")
	 * and toLowerCase calls on them work.
	 */
	private String getAttrValue(Element ele, String name)
	{
		String retVal = "";
		
		retVal = ele.attributeValue(name);

		return retVal == null ? "" : retVal;
	}

	/**
	 * Returns the text of the first child element with the given name, or "" when there is no such
	 * child.
	 */
	private String getElementText(Element ele, String name)
	{
		String retVal = "";
		
		retVal = ele.elementText(name);

		return retVal == null ? "" : retVal;
	}

	/**
	 * Converts a report width into the units Sheet.setColumnWidth takes (1/256 of a character
	 * width). Widths above 254 get the fixed 255*256, and widths of 1 or less get 450. Other
	 * widths get 450 + 30*floor(width/5) + (width-1)*250, rounded up; for example, 10 gives 450 +
	 * 60 + 2250 = 2760.
	 */
	private int calculateColWidth(double width)
	{
		// widths above 254 characters are capped
		if (width > 254)
		{
			return 255*256;
		}
		else if (width > 1)
		{
			double floor = Math.floor((width / 5d));
			double factor = (6d * 5d) * floor;

			double value =  (450d + factor + (width - 1) * 250d);

			return (int) Math.ceil(value);
		}
		else
		{
			// Equals the formula's result at width 1, and keeps widths below 1 from dropping under
			// 450. For example, the formula would give 325 for 0.5.
			return 65 + 385; // 450
		}
	}

	/**
	 * Builds one header or footer section by putting HSSFHeader formatting codes before the text
	 * and their closing codes after it. Empty text gives "", so the section stays blank even when
	 * a font is set. Italic without a name emits a font code with an empty name. Bold and
	 * underline are closed in the order they were opened.
	 */
	private String getHeaderFooterStr(String text, ReportFont font)
	{
		String pre = "";
		String suf = "";

		if ("".equals(text))
			return "";

		if (!"".equals(font.Name))
		{
			if ("true".equals(font.Italic.toLowerCase()))
				pre += HSSFHeader.font(font.Name, "italic");
			else
				pre += HSSFHeader.font(font.Name, "");
		}
		else
		{
			if ("true".equals(font.Italic.toLowerCase()))
				pre += HSSFHeader.font("", "italic");
		}

		// A non-numeric Size throws here. setReportData's catch then skips every header and footer
		// section that has not been set yet.
		if (!"".equals(font.Size))
			pre += HSSFHeader.fontSize((short) Integer.parseInt(font.Size));

		if ("true".equals(font.Bold.toLowerCase()))
		{
			pre += HSSFHeader.startBold();
			suf += HSSFHeader.endBold();
		}

		if ("single".equals(font.UnderLine.toLowerCase()))
		{
			pre += HSSFHeader.startUnderline();
			suf += HSSFHeader.endUnderline();
		}
		else if ("double".equals(font.UnderLine.toLowerCase()))
		{
			pre += HSSFHeader.startDoubleUnderline();
			suf += HSSFHeader.endDoubleUnderline();
		}

		return pre + text + suf;
	}

	/**
	 * Returns the palette entry nearest the given RGB, so an xls color is matched to the closest
	 * slot rather than stored exactly. Callers that need an exact color first write it into a new
	 * slot with setColorAtIndex, so this lookup finds that slot or an earlier slot holding the
	 * same color.
	 */
	public short getColorIndex(HSSFPalette palette, int red, int green, int blue) throws Exception
	{		
		HSSFColor color = palette.findSimilarColor((byte)red, (byte)green, (byte)blue);
		
		// fall back to white when no similar color is found
		if (color == null) 
		{
			return 9;
		}
		
		return color.getIndex();
	}
	
	/**
	 * Maps a style and weight pair, compared ignoring case, to the border code passed to the
	 * helper's border setters. Any pair not listed gives 0, the same as "none" with an empty
	 * weight. For example, ("Continuous","Thin") gives 1, ("Dash","Medium") gives 8, and
	 * ("Dash","") gives 0.
	 */
	public short getBorderStyle(String style, String weight) 
	{
		short retval = 0;

		if (style != null) style = style.toLowerCase();
		if (weight != null) weight = weight.toLowerCase();
		
		if ("none".equals(style) && "".equals(weight)) {
			retval = (short) 0;
		}else if ("continuous".equals(style) &&  "hairline".equals(weight)) {
			retval = (short) 4;
		} else if ("dot".equals(style) &&  "thin".equals(weight)) {
			retval = (short) 7;
		} else if ("dashdotdot".equals(style) &&  "thin".equals(weight)) {
			retval = (short) 11;
		} else if ("dashdot".equals(style) &&  "thin".equals(weight)) {
			retval = (short) 9;
		} else if ("dash".equals(style) &&  "thin".equals(weight)) {
			retval = (short) 3;
		} else if ("continuous".equals(style) &&  "thin".equals(weight)) {
			retval = (short) 1;
		} else if ("dashdotdot".equals(style) &&  "medium".equals(weight)) {
			retval = (short) 12;
		} else if ("slantdashdot".equals(style) &&  "medium".equals(weight)) {
			retval = (short) 13;
		} else if ("dashdot".equals(style) &&  "medium".equals(weight)) {
			retval = (short) 10;
		} else if ("dash".equals(style) &&  "medium".equals(weight)) {
			retval = (short) 8;
		} else if ("continuous".equals(style) &&  "medium".equals(weight)) {
			retval = (short) 2;
		} else if ("continuous".equals(style) &&  "thick".equals(weight)) {
			retval = (short) 5;
		} else if ("double".equals(style) &&  "thick".equals(weight)) {
			retval = (short) 6;
		}

		return retval;
	}

	/**
	 * Maps an xl-prefixed pattern name, ignoring case, to a fill pattern code. Unknown, empty or
	 * null names give 0, which is POI's no-fill code. For example, "xlSolid" gives 1 and
	 * "xlGray50" gives 2.
	 */
	public short getFillPattern(String pattern) {
		short retval = 0;

		if (pattern != null) pattern = pattern.toLowerCase();

		if ("xlsolid".equals(pattern)) {
			retval = (short) 1;
		} else if ("xlgray75".equals(pattern)) {
			retval = (short) 3;
		} else if ("xlgray50".equals(pattern)) {
			retval = (short) 2;
		} else if ("xlgray25".equals(pattern)) {
			retval = (short) 4;
		} else if ("xlgray16".equals(pattern)) {
			retval = (short) 17;
		} else if ("xlgray8".equals(pattern)) {
			retval = (short) 18;
		} else if ("xlhorizontal".equals(pattern)) {
			retval = (short) 5;
		} else if ("xlvertical".equals(pattern)) {
			retval = (short) 6;
		} else if ("xldown".equals(pattern)) {
			retval = (short) 7;
		} else if ("xlup".equals(pattern)) {
			retval = (short) 8;
}else if ("xlchecker".equals(pattern)) {
			retval = (short) 9;
		} else if ("xlsemigray75".equals(pattern)) {
			retval = (short) 10;
		} else if ("xllighthorizontal".equals(pattern)) {
			retval = (short) 11;
		} else  if ("xllightvertical".equals(pattern)) {
			retval = (short) 12;
		} else  if ("xllightdown".equals(pattern)) {
			retval = (short) 13;
		} else  if ("xllightup".equals(pattern)) {
			retval = (short) 14;
		} else  if ("xlgrid".equals(pattern)) {
			retval = (short) 15;
		} else  if ("xlcrisscross".equals(pattern)) {
			retval = (short) 16;
		}			

	  return retval;
	}	
	
	/**
	 * Scans all workbook styles and returns the index of the first one that agrees with every
	 * attribute the label specifies. Attributes the label leaves empty are not compared, except
	 * alignment, which then must be the new-style default (general, bottom). The style must also
	 * have the label's font and the given data format.
	 */
	public short findCellStyle(Workbook wb, String excelFormat,  HSSFPalette palette, Label label, short dataFormat)
	{	
		try
		{
			// When no font in the workbook matches the label's font, no existing style can match
			// either. The method returns -1 and the caller builds a new style.
			Font font = findFont(wb, excelFormat, palette, label.font);
			if (font == null) return -1;
			// A linear scan over every cell style in the workbook. It returns the first full
			// match, so when several styles match, the one with the lowest index wins.
			for (short i = 0; i < wb.getNumCellStyles(); i++)
			{
				CellStyle label_style = wb.getCellStyleAt(i);
				
				boolean match = true;
				// Font and data format are compared first, before any string splitting or color
				// lookup.
				if (label_style.getFontIndexAsInt() != font.getIndexAsInt() || label_style.getDataFormat() != dataFormat)
				{
					continue;
				}

				//////////////////////////////////////////
				// Border
				//////////////////////////////////////////
				String[] TopEdge_Color = label.TopEdge_Color.split(",");
				// An empty color string splits into a single element, so the color checks below
				// compare a color only when it has exactly three parts.
				String[] BottomEdge_Color = label.BottomEdge_Color.split(",");
				String[] LeftEdge_Color = label.LeftEdge_Color.split(",");
				String[] RightEdge_Color = label.RightEdge_Color.split(",");

				// An edge with both style and weight empty is not compared. Any other pair must
				// equal the style's border code as mapped by getBorderStyle.
				if (label.TopEdge_Style.equals("") && label.TopEdge_Weight.equals(""))
				{

				}
				else if (getBorderStyle(label.TopEdge_Style, label.TopEdge_Weight) != ibCellStyle.getBorderTop(label_style))
				{
					match = false;
					continue;
				}

				if (label.BottomEdge_Style.equals("") && label.BottomEdge_Weight.equals(""))
				{

				}
				else if (getBorderStyle(label.BottomEdge_Style, label.BottomEdge_Weight) != ibCellStyle.getBorderBottom(label_style))
				{
					match = false;
					continue;
				}

				if (label.LeftEdge_Style.equals("") && label.LeftEdge_Weight.equals(""))
				{

				}
				else if (getBorderStyle(label.LeftEdge_Style, label.LeftEdge_Weight) != ibCellStyle.getBorderLeft(label_style))
				{
					match = false;
					continue;
				}

				if (label.RightEdge_Style.equals("") && label.RightEdge_Weight.equals(""))
				{

				}
				else if (getBorderStyle(label.RightEdge_Style, label.RightEdge_Weight) != ibCellStyle.getBorderRight(label_style))
				{
					match = false;
					continue;
				}

				//////////////////////////////////////////
				// Alignment
				//////////////////////////////////////////
				short align = HorizontalAlignment.GENERAL.getCode();
				// Any value other than left, center or right, including "justify" or an unknown
				// word, is compared as GENERAL.
				if ("left".equals(label.Alignment_Horizontal.toLowerCase()))
				{
					align = HorizontalAlignment.LEFT.getCode();
				}
				else if ("center".equals(label.Alignment_Horizontal.toLowerCase()))
				{
					align = HorizontalAlignment.CENTER.getCode();
				}
				else if ("right".equals(label.Alignment_Horizontal.toLowerCase()))
				{
					align = HorizontalAlignment.RIGHT.getCode();
				}

				if (align != ibCellStyle.getAlignment(label_style))
				{
					match = false;
					continue;
				}

				// Vertical alignment starts at BOTTOM, so "bottom", an empty value and any unknown
				// word all match the same styles.
				short valign = VerticalAlignment.BOTTOM.getCode();
				if ("top".equals(label.Alignment_Vertical.toLowerCase()))
				{
					valign = VerticalAlignment.TOP.getCode();
				}
				else if ("center".equals(label.Alignment_Vertical.toLowerCase()))
				{
					valign = VerticalAlignment.CENTER.getCode();
				}
				else if ("bottom".equals(label.Alignment_Vertical.toLowerCase()))
				{
					valign = VerticalAlignment.BOTTOM.getCode();
				}

				if (valign != ibCellStyle.getVerticalAlignment(label_style))
				{
					match = false;
					continue;
				}

				//////////////////////////////////////////
				// Format
				//////////////////////////////////////////

				if (!"".equals(label.IndentLevel.toLowerCase()))
				{
					// A non-numeric IndentLevel or Orientation throws into the catch below, which
					// reports -1, the same as no match.
					if ((short) Integer.parseInt(label.IndentLevel) != label_style.getIndention())
					{
						match = false;
						continue;
					}
				}

				if (!"".equals(label.Orientation.toLowerCase()))
				{
					if ((short) Integer.parseInt(label.Orientation) != label_style.getRotation())
					{
						match = false;
						continue;
					}
				}

				// Wrapping is compared only when WrapText is "true", so a label without it can
				// still match a style that wraps.
				if ("true".equals(label.WrapText.toLowerCase()))
				{
					if (!label_style.getWrapText())
					{
						match = false;
						continue;
					}
				}

				//////////////////////////////////////////
				// Border colors and interior
				//////////////////////////////////////////
				if ("xls".equals(excelFormat))
				{
					// xls colors are compared as palette indexes. The label's color is resolved to
					// its nearest slot, the same lookup used when such styles are created, so
					// close but different colors can match.
					if (TopEdge_Color.length == 3)
					{
						if (getColorIndex(palette, Integer.parseInt(TopEdge_Color[0]), Integer.parseInt(TopEdge_Color[1]),
								Integer.parseInt(TopEdge_Color[2])) != label_style.getTopBorderColor())
						{
							match = false;
							continue;
						}
					}
					if (BottomEdge_Color.length == 3)
					{
						if (getColorIndex(palette, Integer.parseInt(BottomEdge_Color[0]), Integer.parseInt(BottomEdge_Color[1]),
								Integer.parseInt(BottomEdge_Color[2])) != label_style.getBottomBorderColor())
						{
							match = false;
							continue;
						}
					}
					if (LeftEdge_Color.length == 3)
					{
						if (getColorIndex(palette, Integer.parseInt(LeftEdge_Color[0]), Integer.parseInt(LeftEdge_Color[1]),
								Integer.parseInt(LeftEdge_Color[2])) != label_style.getLeftBorderColor())
						{
							match = false;
							continue;
						}
					}
					if (RightEdge_Color.length == 3)
					{
						if (getColorIndex(palette, Integer.parseInt(RightEdge_Color[0]), Integer.parseInt(RightEdge_Color[1]),
								Integer.parseInt(RightEdge_Color[2])) != label_style.getRightBorderColor())
						{
							match = false;
							continue;
						}
					}

					// PatternColor is compared with the fill foreground. BackColor below then
					// either reuses the foreground (solid fill) or checks the fill background.
					if (!"".equals(label.PatternColor))
					{
						String[] color = label.PatternColor.split(",");

						if (getColorIndex(palette, Integer.parseInt(color[0]), Integer.parseInt(color[1]),
								Integer.parseInt(color[2])) != label_style.getFillForegroundColor())
						{
							match = false;
							continue;
						}
					}

					if (!"".equals(label.BackColor))
					{
						String[] color = label.BackColor.split(",");
						// With no Pattern, the style must be a solid fill (the code getFillPattern
						// gives for xlSolid) whose foreground is BackColor, matching how
						// setReportDataDataPattern builds such styles.
						if ("".equals(label.Pattern))
						{
							if (ibCellStyle.getFillPattern(label_style) != 1)
							{
								match = false;
								continue;
							}

							if (getColorIndex(palette, Integer.parseInt(color[0]), Integer.parseInt(color[1]),
									Integer.parseInt(color[2])) != label_style.getFillForegroundColor())
							{
								match = false;
								continue;
							}
						}
						else
						{
							if (getColorIndex(palette, Integer.parseInt(color[0]), Integer.parseInt(color[1]),
									Integer.parseInt(color[2])) != label_style.getFillBackgroundColor())
							{
								match = false;
								continue;
							}
							if (ibCellStyle.getFillPattern(label_style) != getFillPattern(label.Pattern))
							{
								match = false;
								continue;
							}
						}
					}
					else
					{
						// New styles get background 9, which HSSF reads back as 64 (automatic) while
						// the style has no foreground color.
						if (("".equals(label.PatternColor) ? (short) 64 : (short) 9) != label_style.getFillBackgroundColor())
						{
							match = false;
							continue;
						}
						// Without BackColor, the pattern is compared only when the label names
						// one.
						if (!"".equals(label.Pattern))
						{
							if (ibCellStyle.getFillPattern(label_style) != getFillPattern(label.Pattern))
							{
								match = false;
								continue;
							}
						}
					}
				}
				else
				{
					// xlsx colors are compared with XSSFColor.equals against a color built from
					// the label's RGB with alpha 255, the same way the setters build them.
					XSSFColor fixedColor = null;
					if (TopEdge_Color.length == 3)
					{
						fixedColor = ibCellStyle.getXSSFColor(new byte[]{(byte) 255, (byte) Integer.parseInt(TopEdge_Color[0]),
								(byte) Integer.parseInt(TopEdge_Color[1]), (byte) Integer.parseInt(TopEdge_Color[2])});
						
						if (!((XSSFCellStyle)label_style).getTopBorderXSSFColor().equals(fixedColor)) 
						{
							match = false;
							continue;
						}
					}
					if (BottomEdge_Color.length == 3)
					{
						fixedColor = ibCellStyle.getXSSFColor(new byte[]{(byte) 255, (byte) Integer.parseInt(BottomEdge_Color[0]),
								(byte) Integer.parseInt(BottomEdge_Color[1]), (byte) Integer.parseInt(BottomEdge_Color[2])});
						
						if (!((XSSFCellStyle)label_style).getBottomBorderXSSFColor().equals(fixedColor)) 
						{
							match = false;
							continue;
						}
					}
					if (LeftEdge_Color.length == 3)
					{
						fixedColor = ibCellStyle.getXSSFColor(new byte[]{(byte) 255, (byte) Integer.parseInt(LeftEdge_Color[0]),
								(byte) Integer.parseInt(LeftEdge_Color[1]), (byte) Integer.parseInt(LeftEdge_Color[2])});
						
						if (!((XSSFCellStyle)label_style).getLeftBorderXSSFColor().equals(fixedColor)) 
						{
							match = false;
							continue;
						}
					}
					if (RightEdge_Color.length == 3)
					{
						fixedColor = ibCellStyle.getXSSFColor(new byte[]{(byte) 255, (byte) Integer.parseInt(RightEdge_Color[0]),
								(byte) Integer.parseInt(RightEdge_Color[1]), (byte) Integer.parseInt(RightEdge_Color[2])});
						
						if (!((XSSFCellStyle)label_style).getRightBorderXSSFColor().equals(fixedColor)) 
						{
							match = false;
							continue;
						}
					}

					if (!"".equals(label.PatternColor))
					{
						String[] color = label.PatternColor.split(",");

						fixedColor = ibCellStyle.getXSSFColor(new byte[]{(byte) 255, (byte) Integer.parseInt(color[0]),
								(byte) Integer.parseInt(color[1]), (byte) Integer.parseInt(color[2])});
						
						if (!((XSSFCellStyle)label_style).getFillForegroundXSSFColor().equals(fixedColor)) 
						{
							match = false;
							continue;
						}
					}

					if (!"".equals(label.BackColor))
					{
						String[] color = label.BackColor.split(",");
						
						fixedColor = ibCellStyle.getXSSFColor(new byte[]{(byte) 255, (byte) Integer.parseInt(color[0]),
								(byte) Integer.parseInt(color[1]), (byte) Integer.parseInt(color[2])});

						if ("".equals(label.Pattern))
						{
							if (!((XSSFCellStyle)label_style).getFillForegroundXSSFColor().equals(fixedColor)) 
							{
								match = false;
								continue;
							}
							if (ibCellStyle.getFillPattern(label_style) != 1) 
							{
								match = false;
								continue;
							}							
						}
						else
						{
							if (!((XSSFCellStyle)label_style).getFillBackgroundXSSFColor().equals(fixedColor)) 
							{
								match = false;
								continue;
							}
							if (ibCellStyle.getFillPattern(label_style) != getFillPattern(label.Pattern))
							{
								match = false;
								continue;
							}
						}
					}
					else
					{
						// Without BackColor, the xlsx check expects background index 9. Unlike
						// xls, it also compares the pattern when Pattern is empty, and
						// getFillPattern then gives 0.
						if ((short) 9 != label_style.getFillBackgroundColor())
						{
							match = false;
							continue;
						}
						if (ibCellStyle.getFillPattern(label_style) != getFillPattern(label.Pattern)) 
						{
							match = false;
							continue;
						}
					}
				}
				if (match == true) {
					return i;
				}
			}
			return -1;
		}
		catch(Exception e)
		{
		}
		// -1 means either that no style matched or that a comparison threw, for example on a
		// non-numeric color part.
		return -1;
	}

	/**
	 * Applies DefaultFont to the font the cell's current style uses, changing that font in place,
	 * so every style that shares it changes too. The palette is passed only for HSSF workbooks.
	 */
	public void setDefaultFont(Workbook wb, Cell cell, IBSheetData sheetData)
	{
		Font font = null;
		CellStyle cellStyle = cell.getCellStyle();
		// The format comes from the file name while the palette comes from the workbook type, so
		// the two must agree for setFont's xls color branch.
		String excelFormat = getExcelFormat(sheetData.getFileName());

		if (cellStyle instanceof HSSFCellStyle)
		{
			font = ((HSSFCellStyle) cellStyle).getFont(wb);
		}
		else if (cellStyle instanceof XSSFCellStyle)
		{
			font = ((XSSFCellStyle)cellStyle).getFont();
		}
		setFont(excelFormat, wb instanceof HSSFWorkbook ? ((HSSFWorkbook) wb).getCustomPalette() : null, font, DefaultFont);
	}

	/**
	 * Writes the given attributes onto an existing font. Empty attributes keep the font's current
	 * value, and false flags are never written, so this only adds formatting. If Superscript and
	 * Subscript are both "true", the font ends up subscript because that is set last.
	 */
	public void setFont(String excelFormat, HSSFPalette palette, Font font, ReportFont fontdata) 
	{
		if (!"".equals(fontdata.Name.toLowerCase())) 
		font.setFontName(fontdata.Name);
		if (!"".equals(fontdata.Size)) 
		font.setFontHeightInPoints((short)Integer.parseInt(fontdata.Size));
		// Bold goes through the shared helper with weight 700, the same value findFont expects for
		// bold fonts.
		if ("true".equals(fontdata.Bold.toLowerCase())) 
		ibCellStyle.setBoldweight(font, (short) 700);
		if (!"".equals(fontdata.Color)) 
		{
			// A malformed color is dropped inside this try, and the italic, strikeout, underline
			// and offset settings below are still applied.
			try 
			{
				// Strips "RGB(" and the final character in the shared record; for example
				// "RGB(0,128,255)" becomes "0,128,255". Later calls with the same ReportFont then
				// see the plain form.
				if (fontdata.Color.startsWith("RGB")) 
				{
					fontdata.Color = fontdata.Color.substring(4,fontdata.Color.length()-1);
				}
				String[] color = fontdata.Color.split(",");

				if (excelFormat.equals("xls"))
				{
					// Each colored font claims the next palette slot, even when the same color is
					// already in the palette, and then takes the nearest index.
					palette.setColorAtIndex(paletteIndex_++,(byte)Integer.parseInt(color[0]), (byte)Integer.parseInt(color[1]), (byte)Integer.parseInt(color[2]));
					font.setColor(getColorIndex(palette, Integer.parseInt(color[0]), Integer.parseInt(color[1]), Integer.parseInt(color[2])));
				}
				else
				{	
					// xlsx colors go onto the font directly as ARGB with alpha 255, so no palette
					// is used here and palette may be null.
					XSSFFont f = (XSSFFont) font;
					XSSFColor fixedColor = null;
					fixedColor = ibCellStyle.getXSSFColor(new byte[]{(byte) 255, (byte) Integer.parseInt(color[0]),
							(byte) Integer.parseInt(color[1]), (byte) Integer.parseInt(color[2])});
					f.setColor(fixedColor);
					font = f;
				}
			} 
			catch (Exception e) 
			{
			}
		}
		if ("true".equals(fontdata.Italic.toLowerCase())) 
		font.setItalic(true);
		if ("true".equals(fontdata.Strikethrough.toLowerCase())) 
		font.setStrikeout(true);
		if ("single".equals(fontdata.UnderLine.toLowerCase())) 
		font.setUnderline(Font.U_SINGLE);
		else if ("double".equals(fontdata.UnderLine.toLowerCase()))
		font.setUnderline(Font.U_DOUBLE);
		if ("true".equals(fontdata.Superscript.toLowerCase())) 
		font.setTypeOffset(Font.SS_SUPER);
		if ("true".equals(fontdata.Subscript.toLowerCase())) 
		font.setTypeOffset(Font.SS_SUB);
	}	

	/**
	 * Looks for an existing workbook font that matches every attribute the report font implies,
	 * and returns null when none does, so the caller creates one with setFont. An empty Name or
	 * Size falls back to the format's default font name and size, so an unset ReportFont matches
	 * the workbook's default font.
	 */
	public Font findFont(Workbook wb, String excelFormat, HSSFPalette palette, ReportFont fontdata) 
	{
		IBCellStyleInterface ibCellStyle = getIBCellStyle();
		
		short boldWeight = ("true".equals(fontdata.Bold.toLowerCase())) ? (short) 700 : (short) 400;
		String fontName = fontdata.Name;
		if("".equals(fontName) && "xls".equals(excelFormat)) fontName = "Arial";
		else if("".equals(fontName) && "xlsx".equals(excelFormat)) fontName = "Calibri";
		// Sizes are in twentieths of a point: "12" gives 240, and an empty size gives 200 for xls
		// or 220 for xlsx. Any other format string with an empty size stays 0.
		short fontHeight = (!"".equals(fontdata.Size)) ? (short) (Integer.parseInt(fontdata.Size) * 20) : 0;
		if(fontHeight == 0 && "xls".equals(excelFormat)) fontHeight = 200;
		else if(fontHeight == 0 && "xlsx".equals(excelFormat)) fontHeight = 220;
		boolean italic = "true".equals(fontdata.Italic.toLowerCase()) ? true : false;
		boolean strikeout = "true".equals(fontdata.Strikethrough.toLowerCase())? true : false;
		byte underline = (Font.U_NONE & 0xFF); 
		if ("single".equals(fontdata.UnderLine.toLowerCase())) 
			underline = (Font.U_SINGLE & 0xFF);
		else if ("double".equals(fontdata.UnderLine.toLowerCase()))
			underline = (Font.U_DOUBLE & 0xFF);
		short typeOffset = 0;
		// Superscript takes precedence when both flags are "true"; with neither, the offset is
		// SS_NONE.
		if ("true".equals(fontdata.Superscript.toLowerCase())) 
			typeOffset = Font.SS_SUPER;
		else if ("true".equals(fontdata.Subscript.toLowerCase())) 
			typeOffset = Font.SS_SUB;
		else 
			typeOffset = Font.SS_NONE;
		// xls fonts without a color have COLOR_NORMAL
		short fontColor = "xls".equals(excelFormat) ? Font.COLOR_NORMAL : 0;
		XSSFColor rgbColor = null;
		// A malformed color leaves fontColor at its default and rgbColor null, so the search below
		// goes by index.
		if (!"".equals(fontdata.Color)) 
		{
			try 
			{				
				if (fontdata.Color.startsWith("RGB")) 
				{
					fontdata.Color = fontdata.Color.substring(4,fontdata.Color.length()-1);
				}
				String[] color = fontdata.Color.split(",");

				// In xls the nearest palette slot stands in for the color, so a font whose color
				// is close but not identical can match.
				if (excelFormat.equals("xls"))
				{
					fontColor = getColorIndex(palette, Integer.parseInt(color[0]), Integer.parseInt(color[1]),
												Integer.parseInt(color[2]));
				}
				else
				{
					XSSFColor fixedColor = null;
					fixedColor = ibCellStyle.getXSSFColor(new byte[]{(byte) 255, (byte) Integer.parseInt(color[0]),
					(byte) Integer.parseInt(color[1]), (byte) Integer.parseInt(color[2])});
					fontColor = fixedColor.getIndexed();
					rgbColor = fixedColor;
				}
			} 
			catch (Exception e) 
			{
			}
		}

		if (rgbColor != null)
		{
			// An RGB color has no palette index, so the font is looked up by its RGB value.
			for (int i = 0; i < wb.getNumberOfFontsAsInt(); i++)
			{
				// RGB fonts are compared by their ARGB hex string together with bold, height,
				// name, italic, strikeout, offset and underline. Fonts without an XSSF color are
				// skipped.
				XSSFFont f = (XSSFFont) wb.getFontAt(i);
				if (f.getXSSFColor() != null && rgbColor.getARGBHex().equals(f.getXSSFColor().getARGBHex()) && f.getBold() == (boldWeight == 700)
						&& f.getFontHeight() == fontHeight && fontName.equals(f.getFontName()) && f.getItalic() == italic
						&& f.getStrikeout() == strikeout && f.getTypeOffset() == typeOffset && f.getUnderline() == underline) return f;
			}
			return null;
		}
		// All other cases go to the helper's index-based search, with the same attributes as
		// above.
		return ibCellStyle.findFont(wb, boldWeight, fontColor, fontHeight, fontName, italic, strikeout, typeOffset, underline);
	}

	/**
	 * Applies paper size, orientation, margins, scaling, centering, repeating rows and columns,
	 * the default row height, and the header and footer sections to the sheet. Every step shares
	 * one try, so the first value that fails to parse, such as a non-numeric margin, skips all
	 * later steps without notice.
	 */
	public void setReportData(IBSheetData sheetData, Workbook workbook, Sheet sheet, int rowNumber)
	{
		String fileName = sheetData.getFileName();
		String excelFormat = getExcelFormat(fileName);

		try {
			// A3(8),A4(9),B4(12),B5(13)
    		PrintSetup printsetup = sheet.getPrintSetup();
    		if("A3".equals(PaperSize.toUpperCase())) {
    			printsetup.setPaperSize((short)8);
    		} else if("A4".equals(PaperSize.toUpperCase())) {
    			printsetup.setPaperSize((short)9);
    		} else if("B4".equals(PaperSize.toUpperCase())) {
    			printsetup.setPaperSize((short)12);
    		} else if("B5".equals(PaperSize.toUpperCase())) {
    			printsetup.setPaperSize((short)13);
    		}

    		// Orientation
    		if("landscape".equals(Orientation.toLowerCase())) {
	    		printsetup.setLandscape(true);
	    	}

				// margins are converted from centimetres to inches (1 inch = 2.54 cm)
    		if(!"".equals(Margins_Header))
    			printsetup.setHeaderMargin( Double.parseDouble(Margins_Header) / 2.54 );
			
    		if(!"".equals(Margins_Footer))			
    			printsetup.setFooterMargin( Double.parseDouble(Margins_Footer) / 2.54 );

    		if(!"".equals(Margins_Left))
    			sheet.setMargin(Sheet.LeftMargin , Double.parseDouble(Margins_Left) / 2.54 );
    		
			if(!"".equals(Margins_Right))
    			sheet.setMargin(Sheet.RightMargin , Double.parseDouble(Margins_Right) / 2.54 );
			
			if(!"".equals(Margins_Top))     			
    			sheet.setMargin(Sheet.TopMargin , Double.parseDouble(Margins_Top) / 2.54 );
    			
			if(!"".equals(Margins_Bottom))
    			sheet.setMargin(Sheet.BottomMargin , Double.parseDouble(Margins_Bottom) / 2.54 );

    		//   Scaling
    		if("true".equals(Adjust.toLowerCase())) {
    		    // Adjust_value must be numeric when Adjust is "true"; an empty value throws and
    		    // ends the method here.
    		    printsetup.setScale((short)Integer.parseInt(Adjust_value));
    		}
    		
    		if("true".equals(Fit.toLowerCase())) {
    			// Fit-to-page sets both autobreaks and fitToPage before the page counts. Fit_Width
    			// and Fit_Height must both parse, or the method stops here.
    			sheet.setAutobreaks(true);
    			sheet.setFitToPage(true);
    			printsetup.setFitWidth((short)Integer.parseInt(Fit_Width));
    	    		printsetup.setFitHeight((short)Integer.parseInt(Fit_Height));
    		}		

    		// CenterOnPage_Horizontal,  CenterOnPage_Vertical
    		if("true".equals(CenterOnPage_Horizontal.toLowerCase())) {
    			sheet.setHorizontallyCenter(true);
    		}

    		if("true".equals(CenterOnPage_Vertical.toLowerCase())) {
    			sheet.setVerticallyCenter(true);
    		}
        	
    		// Bounds move from 1-based to 0-based; for example, Row1 "1" and Row2 "2" give 0 and
    		// 1, and the constructor's "0" default gives -1.
    		int row1 = (Integer.parseInt(RowsRepeat_Row1) - 1);
    		int row2 = (Integer.parseInt(RowsRepeat_Row2) - 1);
    		int col1 = (Integer.parseInt(ColsRepeat_Col1) - 1);
    		int col2 = (Integer.parseInt(ColsRepeat_Col2) - 1);
    		// Repeating rows and columns are set only for xls; an xlsx sheet keeps whatever it
    		// already has.
    		if ("xls".equals(excelFormat))
    		{
    			ibCellStyle.setRepeatingRowsAndColumns(workbook, 0, col1, col2, row1, row2);
    		}
    			
    		// Passed to sheetData, not to this sheet, and only when the report gives one.
    		if(!"".equals(DefaultRowHeight))
    			sheetData.setExcelRowHeight(DefaultRowHeight);
    			
    		//Header
    		Header header = sheet.getHeader();
    	    	// Every section is written, so a section with empty text is set to "" even if the
    	    	// sheet had header text before.
    	    	header.setLeft( getHeaderFooterStr(Header_Left_Text, Header_Left_Font ) );
    	    	header.setCenter( getHeaderFooterStr(Header_Center_Text, Header_Center_Font) );
    	    header.setRight( getHeaderFooterStr(Header_Right_Text, Header_Right_Font)  );
    			
    		//Footer
    		Footer footer = sheet.getFooter();
    	    	footer.setLeft( getHeaderFooterStr(Footer_Left_Text, Footer_Left_Font ) );
    	    	footer.setCenter( getHeaderFooterStr(Footer_Center_Text, Footer_Center_Font) );
    	    footer.setRight( getHeaderFooterStr(Footer_Right_Text, Footer_Right_Font)  );
		} catch (Exception e) {
		}		
	}

	/**
	 * Applies every Label and BorderSet record from the sheet's ReportData. Each record gets one
	 * new cell style, which goes to every cell in its range. InputText is written into the range's
	 * top-left cell, and the range is merged when asked. nMaxCol and nMaxRow resolve "End" bounds.
	 * Unlike setReportDataDataPattern, no existing style is reused.
	 */
	public void setReportLabelBorderSet(IBSheetData sheetData, Workbook workbook, Sheet sheet, int nMaxCol, int nMaxRow)
	{    
		// Records come from the ReportData held by sheetData, which may be another instance; the
		// palette slot counter used is this instance's.
		ReportData reportData_ = sheetData.getReportXML();
		
		HSSFPalette palette = null;
		if (workbook instanceof HSSFWorkbook)
		{
			palette = ((HSSFWorkbook) workbook).getCustomPalette();
		}
		String fileName = sheetData.getFileName();
		String excelFormat = getExcelFormat(fileName);
		
		if(reportData_ == null) return;

		try {
			int nRangeRow1, nRangeRow2, nRangeCol1, nRangeCol2, label_row;
			short label_col;
			XSSFColor fixedColor = null;

			for(int cnt=0; cnt<reportData_.labels.size();cnt++){
				Label label = (Label) reportData_.labels.get(cnt);

				// Empty bounds become "0" in the record itself. A missing Col2 or Row2 copies the
				// first bound, so Row1 "3" with no Row2 covers row 3 only.
				if("".equals(label.Range_col1)) label.Range_col1 = "0";
				
				if (label.Range_col1.equalsIgnoreCase("End"))
				nRangeCol1 = nMaxCol;
				else nRangeCol1 = Integer.parseInt(label.Range_col1);
				if(label.Range_col2 != null && !label.Range_col2.equals("")) {

				if (label.Range_col2.equalsIgnoreCase("End"))
					nRangeCol2 = nMaxCol;
					else nRangeCol2 = Integer.parseInt(label.Range_col2);
				} else {
					nRangeCol2 = nRangeCol1;
				}

				if("".equals(label.Range_row1)) label.Range_row1 = "0";
				
				// A row bound of "End" gives nMaxRow - 1, while a column bound of "End" gives
				// nMaxCol exactly.
				if (label.Range_row1.equalsIgnoreCase("End"))
				nRangeRow1 = nMaxRow - 1;
				else nRangeRow1 = Integer.parseInt(label.Range_row1);
				if(label.Range_row2 != null && !label.Range_row2.equals("")) {

				if (label.Range_row2.equalsIgnoreCase("End"))
					nRangeRow2 = nMaxRow - 1;
					else nRangeRow2 = Integer.parseInt(label.Range_row2);
				} else {
					nRangeRow2 = nRangeRow1;
				}

				// DataPattern records are skipped here; setReportDataDataPattern styles them row
				// by row.
				if (label.type.equals("Label") || label.type
				.equals("BorderSet")) {
					
					// A fresh style per record, so where records overlap, each later record
					// replaces the earlier one's style on the shared cells.
					CellStyle label_style = workbook. createCellStyle();
					
					// An RGB(...) wrapper on a border color is removed in the record itself, so
					// later passes over the same record see plain r,g,b.
					if (label.TopEdge_Color.startsWith("RGB")) 
						label.TopEdge_Color = label.TopEdge_Color.substring(4,label.TopEdge_Color.length()-1);
					if (label.BottomEdge_Color.startsWith("RGB")) 
						label.BottomEdge_Color = label.BottomEdge_Color.substring(4,label.BottomEdge_Color.length()-1);
					if (label.LeftEdge_Color.startsWith("RGB")) 
						label.LeftEdge_Color = label.LeftEdge_Color.substring(4,label.LeftEdge_Color.length()-1);
					if (label.RightEdge_Color.startsWith("RGB")) 
						label.RightEdge_Color = label.RightEdge_Color.substring(4,label.RightEdge_Color.length()-1);
						
					String[] TopEdge_Color = label.TopEdge_Color.split(",");
					String[] BottomEdge_Color = label.BottomEdge_Color.split(",");
					String[] LeftEdge_Color = label.LeftEdge_Color.split(",");
					String[] RightEdge_Color = label.RightEdge_Color.split(",");
					
					if (!label.TopEdge_Style.equals("") || !label.TopEdge_Weight.equals("")) ibCellStyle.setBorderTop(label_style, getBorderStyle( label.TopEdge_Style, label.TopEdge_Weight));
					if (!label.BottomEdge_Style.equals("") || !label.BottomEdge_Weight.equals("")) ibCellStyle.setBorderBottom(label_style, getBorderStyle( label.BottomEdge_Style, label.BottomEdge_Weight));
					if (!label.LeftEdge_Style.equals("") || !label.LeftEdge_Weight.equals("")) ibCellStyle.setBorderLeft(label_style, getBorderStyle( label.LeftEdge_Style, label.LeftEdge_Weight));
					if (!label.RightEdge_Style.equals("") || !label.RightEdge_Weight.equals("")) ibCellStyle.setBorderRight(label_style, getBorderStyle( label.RightEdge_Style, label.RightEdge_Weight));
					if (excelFormat.equals("xlsx"))
					{
						if (TopEdge_Color.length == 3)
						{
							fixedColor =  ibCellStyle.getXSSFColor(new byte[]{(byte) 255, (byte) Integer.parseInt(TopEdge_Color[0]),
									(byte) Integer.parseInt(TopEdge_Color[1]), (byte) Integer.parseInt(TopEdge_Color[2])});
									((XSSFCellStyle)label_style).setTopBorderColor(fixedColor);
						}
						if (BottomEdge_Color.length == 3)
						{
							fixedColor =  ibCellStyle.getXSSFColor(new byte[]{(byte) 255, (byte) Integer.parseInt(BottomEdge_Color[0]),
									(byte) Integer.parseInt(BottomEdge_Color[1]), (byte) Integer.parseInt(BottomEdge_Color[2])});
									((XSSFCellStyle)label_style).setBottomBorderColor(fixedColor);
						}
						if (LeftEdge_Color.length == 3)
						{
							fixedColor =  ibCellStyle.getXSSFColor(new byte[]{(byte) 255, (byte) Integer.parseInt(LeftEdge_Color[0]),
									(byte) Integer.parseInt(LeftEdge_Color[1]), (byte) Integer.parseInt(LeftEdge_Color[2])});
									((XSSFCellStyle)label_style).setLeftBorderColor(fixedColor);
						}
						if (RightEdge_Color.length == 3)
						{
							fixedColor =  ibCellStyle.getXSSFColor(new byte[]{(byte) 255, (byte) Integer.parseInt(RightEdge_Color[0]),
									(byte) Integer.parseInt(RightEdge_Color[1]), (byte) Integer.parseInt(RightEdge_Color[2])});
									((XSSFCellStyle)label_style).setRightBorderColor(fixedColor);
						}
					}
					else
					{
						// In xls, border colors take the nearest existing palette slot without
						// claiming a new one, unlike the fill colors below.
						if (TopEdge_Color.length == 3) label_style.setTopBorderColor(getColorIndex(palette, Integer.parseInt(TopEdge_Color[0]), Integer.parseInt(TopEdge_Color[1]), Integer.parseInt(TopEdge_Color[2])));
						if (BottomEdge_Color.length == 3) label_style.setBottomBorderColor(getColorIndex(palette, Integer.parseInt(BottomEdge_Color[0]), Integer.parseInt(BottomEdge_Color[1]), Integer.parseInt(BottomEdge_Color[2])));
						if (LeftEdge_Color.length == 3) label_style.setLeftBorderColor(getColorIndex(palette, Integer.parseInt(LeftEdge_Color[0]), Integer.parseInt(LeftEdge_Color[1]), Integer.parseInt(LeftEdge_Color[2])));
						if (RightEdge_Color.length == 3) label_style.setRightBorderColor(getColorIndex(palette, Integer.parseInt(RightEdge_Color[0]), Integer.parseInt(RightEdge_Color[1]), Integer.parseInt(RightEdge_Color[2])));
					}

					// apply for horizontal alignment
					if("left".equals(label.Alignment_Horizontal.toLowerCase())) {
						ibCellStyle.setAlignment(label_style, HorizontalAlignment.LEFT.getCode());
					}else if("center".equals(label.Alignment_Horizontal.toLowerCase())) {
						ibCellStyle.setAlignment(label_style, HorizontalAlignment.CENTER.getCode());
					}else if("right".equals(label.Alignment_Horizontal.toLowerCase())) {
						ibCellStyle.setAlignment(label_style, HorizontalAlignment.RIGHT.getCode());
					}

					// apply for vertical alignment
					if("top".equals(label.Alignment_Vertical.toLowerCase())) {
						ibCellStyle.setVerticalAlignment(label_style, VerticalAlignment.TOP.getCode());
					}else if("center".equals(label.Alignment_Vertical.toLowerCase())) {
						ibCellStyle.setVerticalAlignment(label_style, VerticalAlignment.CENTER.getCode());
					}else if("bottom".equals(label.Alignment_Vertical.toLowerCase())) {
						ibCellStyle.setVerticalAlignment(label_style, VerticalAlignment.BOTTOM.getCode());
					}
					
					// A matching font already in the workbook is reused, so records with equal
					// fonts do not add duplicates. Only when none matches is a new font built with
					// setFont.
					Font font2 = findFont(workbook, excelFormat, palette, label.font);
					if (font2 == null)
					{
						font2 = workbook.createFont();
						setFont(excelFormat, palette, font2, label.font);
					}
					label_style.setFont(font2);
					
					// PatternColor is split as given; only BackColor and the border colors have an
					// RGB(...) wrapper removed in this method.
					if (!"".equals(label.PatternColor)) {
						String[] color = label.PatternColor.split(",");
						
						if (excelFormat.equals("xlsx"))
						{
							fixedColor = ibCellStyle.getXSSFColor(new byte[]{(byte) 255, (byte) Integer.parseInt(color[0]),
									(byte) Integer.parseInt(color[1]), (byte) Integer.parseInt(color[2])});
							((XSSFCellStyle)label_style).setFillForegroundColor(fixedColor);	
						}
						else
						{
							// Writes the exact color into the next palette slot before the lookup,
							// so the nearest index is that slot or an earlier slot with the same
							// color.
							palette.setColorAtIndex(paletteIndex_++,(byte)Integer.parseInt(color[0]), (byte)Integer.parseInt(color[1]), (byte)Integer.parseInt(color[2]));
							label_style.setFillForegroundColor(getColorIndex(palette, Integer.parseInt(color[0]), Integer.parseInt(color[1]), Integer.parseInt(color[2])));
						}
					}

					if (!"".equals(label.BackColor)) {
						if (label.BackColor.startsWith("RGB")) 
							label.BackColor = label.BackColor.substring(4,label.BackColor.length()-1);
						String[] color = label.BackColor.split(",");

						if (excelFormat.equals("xlsx"))
						{
							fixedColor = ibCellStyle.getXSSFColor(new byte[]{(byte) 255, (byte) Integer.parseInt(color[0]),
									(byte) Integer.parseInt(color[1]), (byte) Integer.parseInt(color[2])});
							// Without a Pattern, BackColor becomes a solid fill foreground,
							// replacing any PatternColor foreground set just above. With a
							// Pattern, it becomes the fill background behind the pattern.
							if ("".equals(label.Pattern))
							{
								ibCellStyle.setFillPattern(label_style, (short)1);
								((XSSFCellStyle)label_style).setFillForegroundColor(fixedColor);
							}
							else
							{
								((XSSFCellStyle)label_style).setFillBackgroundColor(fixedColor);
								ibCellStyle.setFillPattern(label_style, getFillPattern( label.Pattern));
							}
						}
						else
						{
							palette.setColorAtIndex(paletteIndex_++,(byte)Integer.parseInt(color[0]), (byte)Integer.parseInt(color[1]), (byte)Integer.parseInt(color[2]));
							if ("".equals(label.Pattern)) {
								ibCellStyle.setFillPattern(label_style, (short)1);
								label_style.setFillForegroundColor(getColorIndex(palette, Integer.parseInt(color[0]), Integer.parseInt(color[1]), Integer.parseInt(color[2])));
							}
							else {
								label_style.setFillBackgroundColor(getColorIndex(palette, Integer.parseInt(color[0]), Integer.parseInt(color[1]), Integer.parseInt(color[2])));
								ibCellStyle.setFillPattern(label_style, getFillPattern( label.Pattern));
							}
						}
					}
					else {
						//sets white
						label_style.setFillBackgroundColor((short)9);
						if (!"".equals(label.Pattern)) {
							ibCellStyle.setFillPattern(label_style, getFillPattern( label.Pattern));
						}
					}

					if (!"".equals(label.IndentLevel.toLowerCase())) label_style.setIndention((short)Integer.parseInt(label.IndentLevel));
					if (!"".equals(label.Orientation.toLowerCase())) label_style.setRotation((short)Integer.parseInt(label.Orientation));
					if ("true".equals(label.WrapText.toLowerCase())) label_style.setWrapText(true);
					// Only built-in format names take effect here. getBuiltinFormat returns -1 for
					// a name that is not in the built-in list.
					if (!"".equals(label.NumberFormatLocal)) label_style.setDataFormat(HSSFDataFormat.getBuiltinFormat(label.NumberFormatLocal));

					// Range bounds are 1-based and each is shifted down by one for POI's 0-based
					// rows and cells. Missing rows and cells are created, so every cell in the
					// rectangle gets the style.
					for (label_row=nRangeRow1; label_row<=nRangeRow2;label_row++) {
						Row row2 = sheet.getRow(label_row - 1);
						if (row2 == null) row2 = sheet.createRow(label_row - 1);
						// The height is set on every row of the range; for example, RowHeight "20"
						// with rows 2 to 4 sets rows 2, 3 and 4 to 20 points.
						if(!"".equals(label.RowHeight)){
							row2.setHeightInPoints(Float.parseFloat(label.RowHeight));
						}
						for (label_col=(short)nRangeCol1; label_col<=(short)nRangeCol2; label_col++) {
							Cell cell = row2.getCell(label_col - 1);
							if (cell == null) cell = row2.createCell(label_col - 1);

							cell.setCellStyle(label_style);

							// Only the top-left cell gets InputText, and only when it is not
							// empty, so values already in the other cells are kept.
							if (label_row == nRangeRow1 && label_col == (short)nRangeCol1) {
								if(!"".equals(label.InputText)) {
									cell.setCellValue(label.InputText);	
								}
							}
						}
					}

					// Merging happens after styling, so every cell in the merged region already
					// carries the style, borders included. The merged region uses the same 0-based
					// shift as the cells.
					if ("true".equals(label.Merge.toLowerCase()))
					{
						sheet.addMergedRegion(new  CellRangeAddress(nRangeRow1 - 1, nRangeRow2 - 1, nRangeCol1 - 1, nRangeCol2 - 1));
					}
				}
			}
		} catch (Exception e) {
		}		
	}

	/**
	 * Applies the ColumnWidth and RowHeight records of reportData_ to the sheet. A column "end"
	 * resolves to columnCount and a row "end" to rowNumber - 1. There is no try here, so a
	 * non-numeric bound or size throws to the caller, and the records before it stay applied.
	 */
	public void setReportColumnRowSize(ReportData reportData_, int columnCnt, Sheet sheet, int rowNumber) {
		if(reportData_ == null) return;

		int startCol = 0, endCol = 0;
		int l, colNo;
		double dColWidth = 0.0;

		for(l=0; l<reportData_.reportColumnWidth.size();  l++){
			ColumnWidth cw = (ColumnWidth) reportData_.reportColumnWidth.get(l);

			// col1 must be numeric; unlike the label ranges, an empty value gets no default here.
			startCol = Integer.parseInt(cw.col1);
			
			if( "end".equals(cw.col2.toLowerCase()) ) {
			endCol = columnCnt;
            
		} else 
            endCol = cw.col2.equals("") ? startCol : Integer.parseInt(cw.col2);
			
			for (colNo=startCol; colNo<=endCol;colNo++)
			{
				// A negative size fits the column to its contents, counting merged cells, then
				// adds 5 units (5/256 of a character) of padding.
				dColWidth = Double.parseDouble(cw.size);
				// a negative width means auto-size
				if (dColWidth < 0)
				{
					sheet.autoSizeColumn(colNo - 1, true);
	                sheet.setColumnWidth(colNo - 1, sheet.getColumnWidth(colNo - 1) + 5);
				}
				else
				{
				// Any other size goes through calculateColWidth; for example, 10 becomes 2760.
				sheet.setColumnWidth(colNo - 1, calculateColWidth(dColWidth));		
				}
			}
		}

		for(l=0; l<reportData_.reportRowHeight.size();  l++){
			RowHeight rw = (RowHeight) reportData_.reportRowHeight.get(l);

			// startCol and endCol are reused here to hold the 1-based row bounds.
			startCol = Integer.parseInt(rw.row1);
						
			if( "end".equals(rw.row2.toLowerCase()) ) {
				// "end" stops at rowNumber - 1, one row before the given row number.
				endCol = rowNumber-1;
			} else
			endCol = rw.row2.equals("") ? startCol : Integer.parseInt(rw.row2);
			
			for (colNo=startCol; colNo<=endCol; colNo++) {
				Row row = sheet.getRow(colNo - 1);
				if (row == null) row = sheet.createRow(colNo - 1);				
				// Prefixing "0" turns an empty size into "0", a height of 0 points, and turns
				// "12.5" into "012.5", which still parses as 12.5. A negative size such as "-1"
				// becomes "0-1" and throws.
				row.setHeightInPoints(Float.parseFloat("0" + rw.size));
			}
		}
	}

	/**
	 * Called for one data row. Each DataPattern record whose Word matches cells[SheetCol] styles
	 * that row's cells from Range_col1 to Range_col2 and sets the row height. A matching existing
	 * style is reused through findCellStyle; otherwise one is built here. The cell keeps its own
	 * data format unless NumberFormatLocal overrides it. Range rows are not read, since the row is
	 * given.
	 */
	public void setReportDataDataPattern(IBSheetData sheetData, Workbook workbook, Row row, String[] cells, int columnCount_) {
		ReportData reportData_ = sheetData.getReportXML();
		HSSFPalette palette = null;
		if (workbook instanceof HSSFWorkbook)
		{
			palette = ((HSSFWorkbook) workbook).getCustomPalette();
		}
		String fileName = sheetData.getFileName();
		String excelFormat = getExcelFormat(fileName);
		
		if(reportData_ == null) return;

		// One try covers all records, so a failure in one record skips every later record for this
		// row.
		try {
			short label_col;
			XSSFColor fixedColor = null;

			for(int cnt=0; cnt<reportData_.labels.size();cnt++){
				Label label = (Label) reportData_.labels.get(cnt);
				
				if (!label.type.equals("DataPattern"))  {
					continue;
				}
				// SheetCol is used directly as the index into cells. A non-numeric value, or one
				// past the array, throws and ends this row's processing.
				short cellIndex = (short) Integer.parseInt(label.SheetCol);
				
				// "*" at either end of Word acts as a wildcard
				boolean bingo = false;
				// "*abc*" matches text containing abc, "abc*" text starting with it and "*abc"
				// text ending with it; anything else must equal the text exactly. A lone "*"
				// strips to "" and so matches every row.
				if (label.Word.startsWith("*") && label.Word.endsWith("*"))
				{
					// replace strips every asterisk, including any in the middle, so "*a*b*"
					// searches for "ab".
					if (cells[cellIndex].indexOf(replace(label.Word, "*", "")) > -1 ) bingo = true;
				}
				else if (label.Word.endsWith("*"))
				{
					if (cells[cellIndex].startsWith(replace(label.Word, "*", "")) ) bingo = true;
				}
				else if (label.Word.startsWith("*"))
				{
					if (cells[cellIndex].endsWith(replace(label.Word, "*", "")) ) bingo = true;
				}
				else if (label.Word.equals(cells[cellIndex]))
				{
					bingo = true;
				}

				if (bingo)
				{
					// Col2 is resolved in the shared record, so after the first match an empty
					// Col2 or "end" stays fixed for every later row. For example, "end" with 8
					// columns stores "8".
					if("".equals(label.Range_col2)) {
						label.Range_col2 = label.Range_col1;
					}else if("end".equals(label.Range_col2.toLowerCase())) {
						label.Range_col2 = String.valueOf(columnCount_);
					}
					// Runs from Col1 - 1 up to but not including Col2, which covers 1-based
					// columns Col1 to Col2 as 0-based cells; for example, Col1 2 and Col2 4 style
					// cells 1, 2 and 3.
					for(label_col=(short)(Integer.parseInt(label.Range_col1) - 1); label_col<(short)Integer.parseInt(label.Range_col2); label_col++) {

						Cell cell = row.getCell(label_col);
						if(cell == null) {
							cell = row.createCell(label_col);
						}
						// NumberFormatLocal, or else the cell's own format
						short dataFormat = "".equals(label.NumberFormatLocal) ? cell.getCellStyle().getDataFormat() : HSSFDataFormat.getBuiltinFormat(label.NumberFormatLocal);
						// The data format is part of the match, so cells with the same look but
						// different formats get separate styles.
						short idx = findCellStyle(workbook, excelFormat,  palette, label, dataFormat);
						CellStyle label_style;
						// -1 covers both no match and a failed comparison, so in either case a new
						// style is built.
						if (idx == -1)
						{
						label_style =workbook. createCellStyle();
					
						String[] TopEdge_Color = label.TopEdge_Color.split(",");
						String[] BottomEdge_Color = label.BottomEdge_Color.split(",");
						String[] LeftEdge_Color = label.LeftEdge_Color.split(",");
						String[] RightEdge_Color = label.RightEdge_Color.split(",");
							
						if (!label.TopEdge_Style.equals("") || !label.TopEdge_Weight.equals("")) ibCellStyle.setBorderTop(label_style, getBorderStyle( label.TopEdge_Style, label.TopEdge_Weight));
						if (!label.BottomEdge_Style.equals("") || !label.BottomEdge_Weight.equals("")) ibCellStyle.setBorderBottom(label_style, getBorderStyle( label.BottomEdge_Style, label.BottomEdge_Weight));
						if (!label.LeftEdge_Style.equals("") || !label.LeftEdge_Weight.equals("")) ibCellStyle.setBorderLeft(label_style, getBorderStyle( label.LeftEdge_Style, label.LeftEdge_Weight));
						if (!label.RightEdge_Style.equals("") || !label.RightEdge_Weight.equals("")) ibCellStyle.setBorderRight(label_style, getBorderStyle( label.RightEdge_Style, label.RightEdge_Weight)); 
						if (excelFormat.equals("xlsx"))
						{
							if (TopEdge_Color.length == 3)
							{
								fixedColor =  ibCellStyle.getXSSFColor(new byte[]{(byte) 255, (byte) Integer.parseInt(TopEdge_Color[0]),
										(byte) Integer.parseInt(TopEdge_Color[1]), (byte) Integer.parseInt(TopEdge_Color[2])});
										((XSSFCellStyle)label_style).setTopBorderColor(fixedColor);
							}
							if (BottomEdge_Color.length == 3)
							{
								fixedColor =  ibCellStyle.getXSSFColor(new byte[]{(byte) 255, (byte) Integer.parseInt(BottomEdge_Color[0]),
										(byte) Integer.parseInt(BottomEdge_Color[1]), (byte) Integer.parseInt(BottomEdge_Color[2])});
										((XSSFCellStyle)label_style).setBottomBorderColor(fixedColor);
							}
							if (LeftEdge_Color.length == 3)
							{
								fixedColor =  ibCellStyle.getXSSFColor(new byte[]{(byte) 255, (byte) Integer.parseInt(LeftEdge_Color[0]),
										(byte) Integer.parseInt(LeftEdge_Color[1]), (byte) Integer.parseInt(LeftEdge_Color[2])});
										((XSSFCellStyle)label_style).setLeftBorderColor(fixedColor);
							}
							if (RightEdge_Color.length == 3)
							{
								fixedColor =  ibCellStyle.getXSSFColor(new byte[]{(byte) 255, (byte) Integer.parseInt(RightEdge_Color[0]),
										(byte) Integer.parseInt(RightEdge_Color[1]), (byte) Integer.parseInt(RightEdge_Color[2])});
										((XSSFCellStyle)label_style).setRightBorderColor(fixedColor);
							}
						}
						else
						{								
							// Each xls border color claims its own palette slot, so a new style
							// with four colored edges uses four slots.
							if (TopEdge_Color.length == 3) 
							{
								palette.setColorAtIndex(paletteIndex_++, (byte) Integer.parseInt(TopEdge_Color[0]), (byte) Integer.parseInt(TopEdge_Color[1]), (byte) Integer.parseInt(TopEdge_Color[2]));
								label_style.setTopBorderColor(getColorIndex(palette, Integer.parseInt(TopEdge_Color[0]), Integer.parseInt(TopEdge_Color[1]), Integer.parseInt(TopEdge_Color[2])));
							}
							if (BottomEdge_Color.length == 3) 
							{
								palette.setColorAtIndex(paletteIndex_++, (byte) Integer.parseInt(BottomEdge_Color[0]), (byte) Integer.parseInt(BottomEdge_Color[1]), (byte) Integer.parseInt(BottomEdge_Color[2]));
								label_style.setBottomBorderColor(getColorIndex(palette, Integer.parseInt(BottomEdge_Color[0]), Integer.parseInt(BottomEdge_Color[1]), Integer.parseInt(BottomEdge_Color[2])));
							}
							if (LeftEdge_Color.length == 3) 
							{
								palette.setColorAtIndex(paletteIndex_++, (byte) Integer.parseInt(LeftEdge_Color[0]), (byte) Integer.parseInt(LeftEdge_Color[1]), (byte) Integer.parseInt(LeftEdge_Color[2]));
								label_style.setLeftBorderColor(getColorIndex(palette, Integer.parseInt(LeftEdge_Color[0]), Integer.parseInt(LeftEdge_Color[1]), Integer.parseInt(LeftEdge_Color[2])));
							}
								if (RightEdge_Color.length == 3) 
								{
								palette.setColorAtIndex(paletteIndex_++, (byte) Integer.parseInt(RightEdge_Color[0]), (byte) Integer.parseInt(RightEdge_Color[1]), (byte) Integer.parseInt(RightEdge_Color[2]));
								label_style.setRightBorderColor(getColorIndex(palette, Integer.parseInt(RightEdge_Color[0]), Integer.parseInt(RightEdge_Color[1]), Integer.parseInt(RightEdge_Color[2])));
								}
						}
								
						// apply for horizontal alignment
						if("left".equals(label.Alignment_Horizontal.toLowerCase())) {
							ibCellStyle.setAlignment(label_style, HorizontalAlignment.LEFT.getCode());
						}else if("center".equals(label.Alignment_Horizontal.toLowerCase())) {
							ibCellStyle.setAlignment(label_style, HorizontalAlignment.CENTER.getCode());
						}else if("right".equals(label.Alignment_Horizontal.toLowerCase())) {
							ibCellStyle.setAlignment(label_style, HorizontalAlignment.RIGHT.getCode());
						}

						// apply for vertical alignment
						if("top".equals(label.Alignment_Vertical.toLowerCase())) {
							ibCellStyle.setVerticalAlignment(label_style, VerticalAlignment.TOP.getCode());
						}else if("center".equals(label.Alignment_Vertical.toLowerCase())) {
							ibCellStyle.setVerticalAlignment(label_style, VerticalAlignment.CENTER.getCode());
						}else if("bottom".equals(label.Alignment_Vertical.toLowerCase())) {
							ibCellStyle.setVerticalAlignment(label_style, VerticalAlignment.BOTTOM.getCode());
						}
								
						Font font2 = findFont(workbook, excelFormat, palette, label.font);
						if (font2 == null)
						{
							font2 = workbook.createFont();
							setFont(excelFormat, palette, font2, label.font);
						}
						label_style.setFont(font2);

							if (!"".equals(label.PatternColor)) {
								String[] color = label.PatternColor.split(",");
									
								if ("xls".equals(excelFormat))
								{
								palette.setColorAtIndex(paletteIndex_++,(byte)Integer.parseInt(color[0]), (byte)Integer.parseInt(color[1]), (byte)Integer.parseInt(color[2]));
								label_style.setFillForegroundColor(getColorIndex(palette, Integer.parseInt(color[0]), Integer.parseInt(color[1]), Integer.parseInt(color[2])));
								}
							else
								{
								XSSFColor nColor = null;
								nColor =  ibCellStyle.getXSSFColor(new byte[]{(byte) 255, (byte) Integer.parseInt(color[0]),
										(byte) Integer.parseInt(color[1]), (byte) Integer.parseInt(color[2])});
										((XSSFCellStyle)label_style).setFillForegroundColor(nColor);
								}
							}

							if (!"".equals(label.BackColor)) {
							String[] color = label.BackColor.split(",");

							if ("xls".equals(excelFormat))
							{	
								palette.setColorAtIndex(paletteIndex_++,(byte)Integer.parseInt(color[0]), (byte)Integer.parseInt(color[1]), (byte)Integer.parseInt(color[2]));
								if ("".equals(label.Pattern)) {
									ibCellStyle.setFillPattern(label_style, (short)1);
									label_style.setFillForegroundColor(getColorIndex(palette, Integer.parseInt(color[0]), Integer.parseInt(color[1]), Integer.parseInt(color[2])));
								}
								else {
									label_style.setFillBackgroundColor(getColorIndex(palette, Integer.parseInt(color[0]), Integer.parseInt(color[1]), Integer.parseInt(color[2])));
									ibCellStyle.setFillPattern(label_style, getFillPattern( label.Pattern));
								}
							}
							else
							{
								XSSFColor nColor = null;
								nColor =  ibCellStyle.getXSSFColor(new byte[]{(byte) 255, (byte) Integer.parseInt(color[0]),
										(byte) Integer.parseInt(color[1]), (byte) Integer.parseInt(color[2])});
								if ("".equals(label.Pattern))
								{
									ibCellStyle.setFillPattern(label_style, (short)1);
									((XSSFCellStyle)label_style).setFillForegroundColor(nColor);
								}
								else
								{
									((XSSFCellStyle)label_style).setFillBackgroundColor(nColor);
									ibCellStyle.setFillPattern(label_style, getFillPattern( label.Pattern));
								}
							}
						}
						else {
							// Index 9 on the fill background is what findCellStyle expects from a
							// style built without BackColor, which lets such styles be found
							// again.
							label_style.setFillBackgroundColor((short)9);
							if (!"".equals(label.Pattern)) {
								ibCellStyle.setFillPattern(label_style, getFillPattern( label.Pattern));
							}
						}

						if (!"".equals(label.IndentLevel.toLowerCase())) label_style.setIndention((short)Integer.parseInt(label.IndentLevel));
						if (!"".equals(label.Orientation.toLowerCase())) label_style.setRotation((short)Integer.parseInt(label.Orientation));
							
						if ("true".equals(label.WrapText.toLowerCase())) label_style.setWrapText(true);
						// Set last, so the new style carries the same data format findCellStyle
						// compared against, and later cells with that format can reuse it.
						label_style.setDataFormat(dataFormat);
						}
						else
						{
							// Reuses the matching style, so cells with equal formatting share one
							// style object instead of adding a new one.
							label_style = workbook.getCellStyleAt(idx);
						}
						
						if(cell != null) {
							int cellType = ibCellStyle.getCellType(cell);
							ibCellStyle.setCellType(cell, cellType);
						}

						workbook.createDataFormat();			
						cell.setCellStyle(label_style);
					}

					// The record's row height is applied once per match, after all its cells are
					// styled; an empty RowHeight leaves the row's height unchanged.
					if("".equals(label.RowHeight)) {
					}else{
						row.setHeightInPoints(Float.parseFloat(label.RowHeight));
					}
				}
			}			
		} catch (Exception e) {
		}		
	}
}
