package com.norbera.common;

import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.util.ArrayList;
import java.util.TreeMap;

public class NorbeRaXmlIndexer 
{	
	public interface NorbeRaXmlIndexerHandler
	{
		String CreateUID(String elem, ArrayList<String> attrName, ArrayList<String> attrVal, int index);		
	};
	
	private static final String TAG = "NorbeRaXmlIndexer";
	private static int LINE_BYTE_LEN = 24;
	
	private RandomAccessFile raf;	
	private NorbeRaXmlIndexerHandler handler;
	
	private String filename; // the XML filename
	private String topElem; // the top level element (norbera)
	private String tarElem; // the target element we want to index (ex. speaker, exhibitor, item, session)	
	private String subElem;
	
	private final int CNT = 0;
	private final int START = 1;
	private final int STOP = 2;
	private final int OPEN = 3;
	
	private byte buffer[];
	private char cBuffer[];
	
	// variables used for search for single element
	StringBuffer stringBuffer;
    StringBuffer attrNameBuffer;
    StringBuffer attrValBuffer;
    StringBuffer elemTagBuffer;
    TreeMap<String, Integer> map;
    ArrayList<String> nameList;
	
	public NorbeRaXmlIndexer(String filename, String topElement, String targetElement, String attrElement, NorbeRaXmlIndexerHandler ndlr)
	{
		raf = null;
		handler = null;
		this.filename = "";
		topElem = "";
		tarElem = "";
		subElem = "";
				
		buffer = new byte[LINE_BYTE_LEN];
		cBuffer = new char[LINE_BYTE_LEN];
		
		map = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
		nameList = new ArrayList<String>();
		
		stringBuffer = new StringBuffer();
	    attrNameBuffer = new StringBuffer();
	    attrValBuffer = new StringBuffer();
	    elemTagBuffer = new StringBuffer();		
		
		handler = ndlr;
		this.filename = filename;
		topElem = topElement;
		tarElem = targetElement;
		subElem = attrElement;
	}
	
	/**
	 * @param file -> the XML file to read from
	 * @param elemHier -> list of element names in hierarchy
	 *                    ex. xml:
	 *					     <norbera>
	 *						    <people>
	 *						       <speakers>
	 *						          <speaker>
	 *					    elemHier: {norbera, people, speakers, speaker}	
	 * @param elemHierLevel -> Where are we starting in elemHier list
	 * @param elemPos	-> this is set to our location in terms of bytes in the file
	 * @param attrName	-> this is the list of attribute names for the current element
	 * @param attrVal	-> this is the list of attribute values for the current element
	 * 
	 *  ****************************************** ELEMPOS **************************************
	 *  
	 *  ELEMPOS[0] -> position to start counting from, set to where the element ended
     *  ELEMPOS[1] -> start of element
     *  ELEMPOS[2] -> end of element
     *  ELEMPOS[3] -> 0 = element will be closed (single line) -> <element x=y/>
     *             -> 1 = element has value and will be closed later (multiple lines) -> <element x="y">
     *             -> -1 = element not found (end of doc?)
     *             -> -2 = attribute on single tag
     *             
     *  ********************************** ATTR/ATTRVAL *****************************************
     *  assuming we have the following: <item attr="val">  this is what gets populated in attr/attrVal
     *       attr[0] = "attr"
     *       attrVal[0] = "val"
	 * 
	 * @return true if the element was found
	 */
	public boolean FindElement(RandomAccessFile file, ArrayList<String> elemHier, int elemHierLevel, ArrayList<Integer> elemPos, ArrayList<String> attrName, ArrayList<String> attrVal)
	{
		// start looking at end of last element or beginning of elem
		int start = 0;
        int state = 0;
        int byteRead = 0;
        boolean closeElem = false; // is this element closed here
        boolean hasAttr = false;
        
        // ELEMPOS[0] -> position to start counting from
        // ELEMPOS[1] -> start of element
        // ELEMPOS[2] -> end of element
        // ELEMPOS[3] -> 0 = element will be closed (single line) 
        //            -> 1 = element has value and will be closed later
        // setting OPEN element flag to true
        start = elemPos.get(0);         
        elemPos.set(OPEN, 1); 
        
        while (state != 7)
        {
        	try {
	        	if ((byteRead = file.read()) != -1)
	        	{	        	
		            if (state == 0)
		            {
		                // we moved back to parsing mode
		                if ((char) byteRead == '<')
		                {
		                    // we have found an element                                       
		                    if (elemTagBuffer.length() > 0)
		                    {
		                    	elemTagBuffer.delete(0, elemTagBuffer.length());
		                    }
		                    if (attrNameBuffer.length() > 0)
		                    {
		                    	attrNameBuffer.delete(0, attrNameBuffer.length());
		                    }
		                    if (attrValBuffer.length() > 0)
		                    {
		                    	attrValBuffer.delete(0, attrValBuffer.length());
		                    }		                    
		                    elemPos.set(START, start);		                    
		                    state = 1;
		                }
		            }
		            else if (state == 1)
		            {
		                char ch = (char)byteRead;
		                if (ch == ' ')
		                {
		                	if (elemTagBuffer.toString().equals(elemHier.get(elemHierLevel)) == true)
		                    {
		                        // this was a match continue looking for attributes & value    
		                        state = 2;
		                    }
		                    else
		                    {
		                    	// no match keep looking
		                        state = 0;
		                    }
		                }
		                else
		                {
		                	if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'))
		                	{
		                		if (closeElem == true)
		                		{
		                			closeElem = false;
		                			hasAttr = true;
		                		}
		                		elemTagBuffer.append(ch);
		                	}	
		                	else if (ch == '/')
		                	{
		                		// closing val
		                		closeElem = true;
		                	}
		                	else if (ch == '>')
		                	{
		                		//end of current element	                		
		                		if (elemTagBuffer.toString().equals(elemHier.get(elemHierLevel)) == true)
		                	    {
		                			elemPos.set(STOP, start + 1);
		                			if (closeElem == true)
		                        	{
		                        		elemPos.set(OPEN, 0);
		                        		state = 7;
		                        	}
		                        	else
		                        	{
		                        		if (hasAttr == false)
		                        		{
		                        			state = 7;
		                        		}
		                        		else
		                        		{	                        			
		                        			elemPos.set(OPEN, -2); // attribute on single tag
		                        			state = 0;
		                        		}
		                        	}
		                    	}
		                    	else
		                    	{
		                    		// no match keep looking
		                            state = 0;
		                    	}	                		
		                	}
		                }
		            }
		            else if (state == 6)
		            {
		                if ((char)byteRead == '>')
		                {
		                	state = 7;
		                }
		            }
		            else if (state == 2)
		            {
		                char ch = (char)byteRead;
		                if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'))
		                {
		                    attrNameBuffer.append(ch);  
		                    state = 3;
		                }
		                else if (ch == '/')
		                {
		                	elemPos.set(OPEN, 0);
		                }
		                else if (ch == '>')
		                {
		                	//End Elem
		                    state = 7;
		                }
		            }
		            else if (state == 3)
		            {
		                char ch = (char)byteRead;
		                if (ch == '=')
		                {
		                    // add attribute and move to value                    
		                    attrName.add(attrNameBuffer.toString());		                    
		                    attrNameBuffer.delete(0, attrNameBuffer.length());
		                    state = 4;
		                }
		                else
		                {
		                	if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'))
		                		attrNameBuffer.append(ch);
		                }
		            }
		            else if (state == 4)
		            {
		                if ((char)byteRead == '"')
		                {
		                    state = 5;
		                }
		            }
		            else if (state == 5)
		            {		            	
		            	char ch = (char)byteRead;
		                if (ch == '"')
		                {		                	
		                	attrVal.add(attrValBuffer.toString());		                    
		                	attrValBuffer.delete(0, attrValBuffer.length());
		                    state = 2;
		                }
		                else
		                {
		                    if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9'))
		                    {
		                        attrValBuffer.append(ch);
		                    }
		                }
		            }
		            start++;
	        	}
	            else
	            {
		        	// if byteRead == -1 then we reached end of file
		        	elemPos.set(OPEN, -1);
		        	return false;
		        }
        	} catch (IOException e) {
	    		String strEx = "IOException: " + e.getLocalizedMessage();
	    		LogUtil.e(TAG, strEx);
	    		return false;
	    	}
        }
        
        if (nameList.size() == 0)
        {
        	nameList.add("");
        }
        nameList.set(0, stringBuffer.toString());        
        elemPos.set(0, start); // set where this element ended so we can start at here later
		return true;
	}
	
	/**
	 * 
	 * @param raf -> the XML file to read from
	 * @param elemPos -> this is set to our location in terms of bytes in the file
	 *                elemPos[0] -> start of element name
	 *                elemPos[1] -> not used
	 *                elemPos[2] -> end of element name
	 *                elemPos[3] -> type of element	                                     
	 * @param eleName -> receives the element name at position 0
	 * @return true if an element name was read
	 */
	public boolean FindElementName(RandomAccessFile raf, ArrayList<Integer> elemPos, ArrayList<String> eleName)
	{
		boolean isAttr = false;
		boolean isClosing = false;
		boolean isOpening = false;
		boolean done = false;
        	
        int byteRead;                  
        StringBuffer tmpElemName = new StringBuffer();
        
        while (!done)
        {	        
        	try 
        	{
				if ((byteRead = raf.read()) != -1)
				{	
					char ch = (char)byteRead;
					if (ch == ' ' || ch == '>' || (tmpElemName.length() > 0 && ch == '/'))
					{
						// found first attribute - isAttr is set to true so we don't update tmpElemName
						isAttr = true;
					}
					
					if (ch == '/')
					{
						if (tmpElemName.length() == 0)
						{
							// if first char is "/" then this is a closing element
							isClosing = true;
						}
						else
						{
							// if we already have chars in tmpElemName then this is a self closing element
							isOpening = true;
						}
					}
					
				    if (ch == '>')
				    {
				    	elemPos.set(2, elemPos.get(0)); // STOP is currently same as START
				    	if (isOpening)
				    	{
				    		elemPos.set(3, 0); // nothing inside element, done with element
				    	}
				    	else if (isClosing)
				    	{
				    		elemPos.set(3, -1); // this is a closing element
				    	}
				    	else
				    	{
				    		elemPos.set(3, 1); // opening element, we are not done with it
				    	}
				    			    	
				        // done with finding element                                    
				        done = true;
				    }
				    else
				    {
				    	// reset closing element flag this is not where it is close
				    	if (isOpening)
				    	{
				    		isOpening = false;
				    	}
				    }
				    if (!isAttr)
					{
						// store first attribute in tmpElemName
						tmpElemName.append(ch);
					}
				    
				    if (byteRead <= 255) // 1 byte
				    {
				    	elemPos.set(0, elemPos.get(0) + 1);
				    }
				    else if (byteRead <= 65535) // 2 bytes or less
				    {
				    	elemPos.set(0, elemPos.get(0) + 3);
				    }
				    else if (byteRead <= 16777215) // 3 bytes or less
				    {
				    	elemPos.set(0, elemPos.get(0) + 3);
				    }
				    else if (byteRead <= -1)
				    {
				    	elemPos.set(0, elemPos.get(0) + 4);
				    }				    
				}
				else
				{
		        	// if byteRead == -1 then we reached end of file
		        	elemPos.set(3, -1);
		        	return false;
		        }
			} 
        	catch (IOException e) 
			{
	    		String strEx = "IOException: " + e.getLocalizedMessage();
	    		LogUtil.e(TAG, strEx);
	    		return false;
			}
	    }
        
        if (eleName.size() == 0)
        {
        	eleName.add("");
        }
        eleName.set(0, tmpElemName.toString());        
        return true;
	}
	
	public boolean WriteIndexHeader(int numItems, RandomAccessFile raf)
	{
		int i = 0;
		
		for (i = 0; i < LINE_BYTE_LEN; ++i)
		{
			buffer[i] = ' ';
			if (i == LINE_BYTE_LEN-1)
			{
				buffer[i] = '\n';
			}
		}
		
		String strNum = numItems + "";
		strNum.getBytes(0, strNum.length(), buffer, 0);
		
		try 
		{
			raf.write(buffer);
		} 
		catch (IOException e) 
		{
			String strEx = "Unable to write: " + e.getLocalizedMessage();
			LogUtil.e(TAG, strEx);
			return false;
		}	        
		
		return true;
	}
	
	/**
	 * Write the index item to the writer
	 * @param idx -> index number
	 * @param elem -> element we are indexing
	 * @param attr -> attributes in element (list)
	 * @param attrVal -> attribute values in element (list)
	 * @param pos -> position in bytes for start of element
	 * @param writer -> writer for the index file
	 * @return -> true if the item was written
	 */
	public boolean WriteIndexItem(int idx, String elem, ArrayList<String> attr, ArrayList<String> attrVal, int pos, Writer writer)
	{
		int i = 0;
		
		if (idx == 0)
		{
			// First row
			for (i = 0; i < LINE_BYTE_LEN; ++i)
			{
				cBuffer[i] = ' ';
			}
			
			try
			{
				writer.write(cBuffer, 0, LINE_BYTE_LEN);
			}
			catch (IOException e)
			{
				String strEx = "Unable to write: " + e.getLocalizedMessage();
				LogUtil.e(TAG, strEx);
			    return false;
			}
		}
		
		for (i = 0; i < LINE_BYTE_LEN; ++i)
		{
			buffer[i] = ' ';
		}

		// create UID for element
		String val = handler.CreateUID(elem, attr, attrVal, idx);
		val += "," + pos;

		// add val to the buffer
		val.getBytes(0, val.length(), buffer, 0);

		for (i = 0; i < LINE_BYTE_LEN; ++i)
		{
			cBuffer[i] = (char)buffer[i];
			if (i == LINE_BYTE_LEN-1)
			{
				cBuffer[i] = '\n';
			}
		}
		
		try
		{
			writer.write(cBuffer, 0, LINE_BYTE_LEN);
		}
		catch (IOException e)
		{
			String strEx = "Unable to write: " + e.getLocalizedMessage();
			LogUtil.e(TAG, strEx);
		    return false;
		}
		
		return true;
	}
	
	public static String GetIndexFilePath(String fileName)
	{		
		return FilesUtil.getFile("", fileName.substring(0, fileName.length() - 4) + ".idx");
	}
	
	public RandomAccessFile GetIndexFile()
	{
		if (raf == null)
		{
			String path = GetIndexFilePath(filename);
			File f = new File(path);
			try 
			{
				raf = new RandomAccessFile(f, "r");
			}
			catch (FileNotFoundException e) 
			{		    				
				String strError = "GetOffset: Unable to create RandomAccessFile: " + path;
	    		LogUtil.e(TAG, strError);		    		
			}
		}
		return raf;
	}
	
	public int GetNumIndices()
	{
		int numItems = -1;
		RandomAccessFile indexRaf = GetIndexFile();
		
		if (indexRaf != null)
		{
			long currLen = 0;
			try {
				currLen = indexRaf.length();
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}

			numItems = (int) (currLen / LINE_BYTE_LEN);
			numItems -=2;
		}
		
		return numItems;
	}
	
	public long GetOffset(int idx)
	{
		long ret = -1;
	    RandomAccessFile indexRaf = null;
	    
	    try 
	    {
	    	indexRaf = GetIndexFile();
	    	if (indexRaf != null)
	    	{
	    		if ((LINE_BYTE_LEN * idx) < indexRaf.length())
	    		{	    			
	    			indexRaf.seek(LINE_BYTE_LEN*(idx+1));
	    			indexRaf.read(buffer, 0, LINE_BYTE_LEN);
    				String line = new String(buffer);

    				String[] sNum = line.split(",");
    				ret = Integer.parseInt(sNum[1].trim());			    				
	    		}
	    		else
	    		{
	    			String strEx = "GetOffset: index exceeds length of index file";
	    			LogUtil.e(TAG, strEx);
	    		}
	    	}
	    	else
	    	{
	    		String strEx = "GetOffset: Unable to create random access file";
	    		LogUtil.e(TAG, strEx);
	    	}
	    } 
	    catch (IOException e) 
	    {
	    	String strEx = "GetOffset exception: " + e.getLocalizedMessage();
	    	LogUtil.e(TAG, strEx);
	    }

	    return ret;
	}
	
	public String GetUID(int idx)
	{
		String ret = "";
	    RandomAccessFile indexRaf = null;
	    
	    try 
	    {
	    	indexRaf = GetIndexFile();
	    	if (indexRaf != null)
	    	{
	    		if ((LINE_BYTE_LEN * idx) < indexRaf.length())
	    		{	    			
	    			indexRaf.seek(LINE_BYTE_LEN*(idx+1));
	    			indexRaf.read(buffer, 0, LINE_BYTE_LEN);
    				String line = new String(buffer);

    				String[] sUID = line.split(",");
    				ret = sUID[0];			    				
	    		}
	    		else
	    		{
	    			String strEx = "GetUID: index exceeds length of index file";
	    			LogUtil.e(TAG, strEx);
	    		}
	    	}
	    	else
	    	{
	    		String strEx = "GetUID: Unable to create random access file";
	    		LogUtil.e(TAG, strEx);
	    	}
	    } 
	    catch (IOException e) 
	    {
	    	String strEx = "GetUID exception: " + e.getLocalizedMessage();
	    	LogUtil.e(TAG, strEx);
	    }

	    return ret;
	}
	
	public static boolean IndexExists(String fileName)
	{
		String spath = fileName.substring(0, fileName.length() - 4);
		String sPath = "/data/data/" + App.data().getPackageName() + "/files/" + spath + ".idx";
		
		File f = new File(sPath);
		if (f.exists() == true)
		{
			return true;
		}
		else
		{
			String strEx = "Index does not exist " + sPath;
			LogUtil.e(TAG, strEx);
			return false;
		}
	}
	
	public int GetElementIndex(String uid)
	{
		if(map.size() == 0)
		{
			GenerateMap();
		}
		
		return map.containsKey(uid) ? map.get(uid) : -1;
	}
	
	public boolean GenerateMap()
	{
		// keep track of UID in map
        int nIndices = GetNumIndices();

        for (int i = 0; i < nIndices; ++i)
        {
            // read through index file and retrieve uid
            String strUID = GetUID(i);

            if (strUID == null)
            {
                continue;
            }

            // keep track of each uid separate
            map.put(strUID, i);
        }
        
        return true;
	}
	
	public NorbeRaElement GetElement(String uid)
	{
		if (map.size() == 0)
		{
			GenerateMap();
		}
		
		NorbeRaElement el = null;
		Integer idx = map.get(uid);
		if (idx != null)
		{
			el = GetElement(idx);
		}
		
		return el;
	}
	
	public NorbeRaElement GetElement(int indexOfElement)
	{
		NorbeRaElement element = null;
		RandomAccessFile raf = null;
		
		if (indexOfElement < GetNumIndices()) 
        {
            long startOfElement = GetOffset(indexOfElement) - 1;
            long endOfElement = GetOffset(indexOfElement + 1) - 1;
            
            if (startOfElement != -1) 
            {
                try 
                {
                	String strPath = "/data/data/" + App.data().getPackageName() + "/files/" + filename;
            		File f = new File(strPath);
            		        		
            		try 
            		{
            			raf = new RandomAccessFile(f, "r");
            			
			            raf.seek(startOfElement);
			            
			            long byteLength = endOfElement - startOfElement;
			            
			            if (byteLength > 0)
			            {
			            	// we know our start and end, read it all in
			                byte[] tmpBytes = new byte[(int)byteLength];
			                
			            	raf.read(tmpBytes, 0, (int)byteLength);
			                
			                ByteArrayInputStream tmpInputStream = new ByteArrayInputStream(tmpBytes);
			                element = new NorbeRaElement(tmpInputStream);
			            }
			            else
			            {
			            	LogUtil.e(TAG, "Invalid offset difference: " + endOfElement + "-" + startOfElement + "= " + byteLength);
			            }
            		} catch (FileNotFoundException e) {
                		String strError = "FileNotFoundException: " + e.getLocalizedMessage();
			    		LogUtil.e(TAG, strError);
	                }
                } 
                catch (IOException e) 
                {
                    String strError = "IOException: " + e.getLocalizedMessage();
		    		LogUtil.e(TAG, strError);
                }
                
                if (raf != null)
                {
                	try 
                	{
                		raf.close();
                	}
                	catch (IOException e)
                	{
                		String strError = "IOException: " + e.getLocalizedMessage();
			    		LogUtil.e(TAG, strError);
                	}
                }
            }
        }
		
		return element;
	}
	
	public boolean Validate()
	{
		return Validate("/data/data/" + App.data().getPackageName() + "/files/" + filename.substring(0, filename.length() - 4) + ".idx");
	}
	
	public static boolean Validate(String sFilePath)
	{
		boolean valid = false;
		byte buffer[] = new byte[LINE_BYTE_LEN];
		RandomAccessFile randFile = null;
		try
		{
			File file = new File(sFilePath);
			try
			{
		        randFile = new RandomAccessFile(file, "r");
		    }
		    catch (FileNotFoundException e)
		    {
		    	String strError = "GetOffset: Unable to create RandomAccessFile"; 
	    		LogUtil.e(TAG, strError);
		    }
	    
		    if (randFile != null)
		    {			    				    	
		    	long currLen = file.length();

		    	long numItems = (currLen / LINE_BYTE_LEN) -2;
		    	
		    	// check first line to see what number is inside
		    	randFile.read(buffer, 0, LINE_BYTE_LEN);	
		    	randFile.close();
				String line = new String(buffer);
				
				int numCheck = 0;
				line = line.trim();
				if (!line.equals(""))
				{
					numCheck = Integer.parseInt(line.trim());
				}
				
				if (numCheck == numItems)
				{
					valid = true;
				}
		    }
		    else
		    {
		    	String strError = "GetOffset: Unable to create random access file";
	    		LogUtil.e(TAG, strError);
		    }
		}
		catch (IOException e)
		{
			String strError = "GetOffset exception: " + e.getLocalizedMessage();
    		LogUtil.e(TAG, strError);
		}
		
		return valid;
	}
	
	public boolean Index()
	{
		String filePath = FilesUtil.getFile("", filename);
		LogUtil.i(TAG, "Indexing: " + filePath);
		File tmpFile = new File(filePath);
		
		// open the file to search for tarElem
		RandomAccessFile raf = null;
		try
		{
			raf = new RandomAccessFile(tmpFile, "r");
		}
		catch (FileNotFoundException e)
		{
			LogUtil.i(TAG, "file exception");
			return false;
		}
		
		try
		{
			// open the index file writer
			String strPath = FilesUtil.getFile("", filename.substring(0, filename.length() - 4) + ".idx");
			LogUtil.i(TAG, "Writing index to: " + strPath);
			FileWriter fw = new FileWriter(strPath);			
		    
		    // get indexes and offsets of tarElem
		    int count = 0;
			
        	ArrayList<String> eleHeir = new ArrayList<String>();
			ArrayList<Integer> elemPos = new ArrayList<Integer>();
        	
        	eleHeir.add(topElem);
			eleHeir.add(tarElem);
			
			Integer offset = 0;
			elemPos.add(offset); // for first row we start at the beginning
			elemPos.add(offset);
			elemPos.add(offset);
			elemPos.add(offset);
			
			boolean foundEle = true;
			
			foundEle = FindElement(raf, eleHeir, 0, elemPos, new ArrayList<String>(), new ArrayList<String>());
			if (foundEle)
			{
				LogUtil.i(TAG, "Element(" + eleHeir.get(0) + ") = " + elemPos.get(1));
				Integer start = 0;
				
				while (start != -1)
				{
					ArrayList<String> attrName = new ArrayList<String>();
					ArrayList<String> attrVal = new ArrayList<String>();
					
					if (FindElement(raf, eleHeir, 1, elemPos, attrName, attrVal) == true)
					{
						LogUtil.i(TAG, "Element(" + eleHeir.get(1) + ") = " + elemPos.get(1));
						
						int cntAttr = attrName.size();
						for (int i = 0; i < cntAttr; i++)
						{
							LogUtil.i(TAG, "    Attr(" + attrName.get(i) + "=" + attrVal.get(i) + ") = " + elemPos.get(1));
						}
						
						// write to index
						WriteIndexItem(count, eleHeir.get(0), attrName, attrVal, elemPos.get(1), fw);
    					count++;
					}
					else
					{
						start = elemPos.get(OPEN);
					}
				}
				
				WriteIndexItem(count, eleHeir.get(0), null, null, elemPos.get(STOP) + 1, fw);
			}		
			
			// make sure to close the file writer
			try
			{
				fw.flush();
				fw.close();
			}
			catch (IOException e)
			{
				String strEx = "Unable to close: " + e.getLocalizedMessage();
				LogUtil.e(TAG, strEx);
			    return false;
			}
			
			// write the number of items in the index file					
		    RandomAccessFile indexRandFile = null;
		    File indexFile;
		    try
		    {		    	
		    	String sPath = "/data/data/" + App.data().getPackageName() + "/files/" + filename.substring(0, filename.length() - 4) + ".idx";
    			LogUtil.i(TAG, "Writing index num items to: " + sPath);
			    indexFile = new File(sPath);
			    indexRandFile = new RandomAccessFile(indexFile, "rw");		    
		    }
		    catch (IOException e)
			{
		    	String strEx = "Unable to open: " + e.getLocalizedMessage();
				LogUtil.e(TAG, strEx);
				return false;
			}
			
			if (WriteIndexHeader(count, indexRandFile) == false)
			{
				return false;
			}
	        
	        try
	        {
	        	indexRandFile.close();
	        }
	        catch (IOException e)
			{
	        	String strEx = "Unable to close: " + e.getLocalizedMessage();
				LogUtil.e(TAG, strEx);
			    return false;
			}
		}
		catch (IOException e)
		{
			String strEx = "Unable to open: " + e.getLocalizedMessage();
			LogUtil.e(TAG, strEx);
		    return false;
		}
		
		return true;
	}
}
