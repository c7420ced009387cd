package com.calnelin.ibsheetLoader.loadCSV;

import com.calnelin.ibsheetLoader.IBSheetLoaderInterface;
import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class CSVLoader implements IBSheetLoaderInterface{
	private CSVReader reader ;
	private InputStreamReader fr;

	public CSVLoader(File file) throws Exception {
		this(file, null, "");
	}
	public CSVLoader(File file, String encoding, Character spliter) throws Exception {
		this(file, encoding, String.valueOf(spliter), null);
	}
	
	public CSVLoader(File file, String encoding, String spliter) throws Exception {
		this(file, encoding, spliter, null);
	}

	public CSVLoader(File file, String encoding, Character spliter, Character quot) throws Exception {
		this(file, encoding, String.valueOf(spliter), quot);
	}
	
	public CSVLoader(File file, String encoding, String spliter, Character quot) throws Exception {
		if(encoding==null || "".equals(encoding)){
			fr = new FileReader(file);
			this.encoding = fr.getEncoding();
		}else{
			this.encoding = encoding;
			FileInputStream in = new FileInputStream(file);
			try {
				fr = new InputStreamReader(in, this.encoding);
			} catch (IOException ex) {
				in.close();
				throw ex;
			}
		}
		if(spliter==null || "".equals(spliter)){
			csvSpliter = ',';
			csvFullSpliter = String.valueOf(csvSpliter);
			csvSpliterLen = 1;
		}else{
			csvSpliter = spliter.charAt(0);
			csvFullSpliter = spliter;
			char[] temp = spliter.toCharArray();
			csvSpliterLen = temp.length;
			if(temp.length>1) {
				char[] temp2 = new char[temp.length-1];
				for (int i = 1; i < temp.length; i++) {
					temp2[i-1] = temp[i];
				}
				csvFullSpliterBehind = String.valueOf(temp2);
			}else {
				csvFullSpliterBehind = "";
			}
		}
		if(quot==null) quot = 0;
		reader = new CSVReader(fr, 
				(spliter==null || "".equals(spliter))? ',':spliter.charAt(0), quot, escape);

		sheetNames = new ArrayList<String>();
		sheetNames.add("Sheet");
	}
	
	private String encoding = "UTF-8";
	private List<String> sheetNames;
	private char csvSpliter = ',';
	private String csvFullSpliter = "";
	private String csvFullSpliterBehind = "";
	private int csvSpliterLen = 1;
	private char escape = "\u0006".charAt(0);
	private boolean logWrite = false;
	public void setLog(boolean b) {
		this.logWrite = b;
	}
	public String getEncoding() {
		return encoding;
	}
	public InputStreamReader getFileReader() {
		return fr;
	}
	public void close() {
		if(fr != null) {
			try {
				fr.close();
			}catch(IOException ignore){}
			fr = null;
		}
		if(reader != null) {
			try {
				reader.close();
			}catch(IOException ignore){}
			reader = null;
		}
		if(dataList != null) {
			dataList.clear();
			dataList = null;
		}
	}
	public int getSheetNum() {
		return 1;
	}

	public List<String> getSheetNames() {
		return sheetNames;
	}

	public void print() throws IOException  {
		List<List<List<String>>> datalist = getData();
		for (int snum = 0; snum < datalist.size(); snum++) {
			List<List<String>> s = datalist.get(snum);
			for (int i = 0; i < s.size(); i++) {
				List<String> r = s.get(i);
				for (int j = 0; j < r.size(); j++) {
					System.out.println("SHEET " + snum + " row " + i + " cell " + j + " = " + r.get(j));
				}
			}
		}
	}

	private List<List<List<String>>> dataList = null;
	public List<List<List<String>>> getData(boolean mergeProcess) throws IOException {
		
		return getData();
	}
	public List<List<List<String>>> getData(boolean mergeProcess, List<String[]> recordFormat) throws Exception {
		 
		return getData();
	}
	public List<List<List<String>>> getData() throws IOException {
		if (dataList != null) {
			return dataList;
		}

		dataList = new ArrayList<List<List<String>>>();
		if (reader != null ) {
			List<List<String>> rows = new ArrayList<List<String>>();
			String[] nextLine;
			while( ( nextLine = reader.readNext() ) != null )
				{
					if(nextLine != null){
						List<String> cells= new ArrayList<String>();
						if(csvSpliterLen == 1) {
							for (String cellData : nextLine) {
								cells.add(cellData);
							}							
						}else {
							// 여러 글자 구분자: 첫 글자로 나뉜 값을 다시 이어 붙인 뒤 전체 구분자로 분리
							String _tarr = "";
							for(int i=0; i<nextLine.length;i++)
								_tarr += ((i>0)?String.valueOf(csvSpliter):"") + nextLine[i];

							if ("ColLength".equals(csvFullSpliter))
								cells.add(_tarr);
							else {
								String[] temp =  _tarr.split(Pattern.quote(csvFullSpliter),-1);
								cells = Arrays.asList( temp );
							}
						}
							rows.add(cells);
					}

				}
				dataList.add(rows);
		}

		return  dataList;
	}

	@Override
	public void setServerFormatAdjustment(boolean b) {
		 
		
	}


}
