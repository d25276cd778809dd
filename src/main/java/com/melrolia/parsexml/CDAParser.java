/*
 * Reads one value from the system Resources by a fixed name, parses that text as XML and flattens
 * it into a map from element name to text. parseCDAData fetches and parses the text and returns
 * whether both steps worked. parse walks the tree recursively and fills mMapParam, which
 * getParamData hands back. The map lives as long as the instance, so it is meant to be read after
 * a successful parseCDAData call.
 */
package com.melrolia.parsexml;

import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CDAParser {
	private static final String TAG="CDAParser";
	/**
	 * Never cleared, so repeated parses on one instance add to earlier entries, and a repeated
	 * element name keeps the value met last in document order.
	 */
	private  Map<String,String> mMapParam = new HashMap<String, String>();
	public boolean parseCDAData(String fileName){
		Log.d(TAG, "+ parseCDAData");
		String CDAPath = "@FIHCDA@getHomeWidgetSettings";
        String CDAData = "";
        boolean IsParsed = false;
        Resources resources = Resources.getSystem();
        TypedValue outValue = new TypedValue();
        try{
        	// Any failure here, including a value whose text form is null, is caught below and
        	// leaves CDAData empty, so the method returns false.
        	resources.getValue(CDAPath, outValue, false);
        	CDAData = outValue.coerceToString().toString();
        	Log.e(TAG, "Get CDA data:" + CDAData);
        }catch (Exception e)
        {
            Log.e(TAG, "can't get Config file from CDA!");
        }
        
    	if(CDAData==null||CDAData.length()==0){
    		Log.i(TAG, "CDA data is null!");
    		IsParsed = false;
    		return IsParsed;
    	}
    	DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    	try {
			DocumentBuilder domBuilder = docFactory.newDocumentBuilder();
			// never resolve external entities
			domBuilder.setEntityResolver(new EntityResolver() {
				// Every external DTD or entity reference resolves to empty input, so the parser
				// only ever reads the given string.
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// Read as characters, so text outside ASCII keeps its value.
			InputSource inSourceXml = new InputSource(new StringReader(CDAData));
			Document doc = domBuilder.parse(inSourceXml);
			Element root = doc.getDocumentElement();
			// IsParsed turns true only after parse returns; any checked exception caught below
			// leaves it false.
			parse(root);
			IsParsed = true;
		} catch (ParserConfigurationException e) {
			Log.e(TAG, "ParserConfigurationException");
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			Log.e(TAG, "FileNotFoundException, CDA file not found");
			e.printStackTrace();
		} catch (SAXException e) {
			Log.e(TAG, "SAXException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "IOException");
			e.printStackTrace();
		}
    	Log.d(TAG, "- parseCDAData()");
		return IsParsed;
	}
	private void parse(Node node) {
		Log.d(TAG, "+ parse()");
		NodeList nlChild = node.getChildNodes();
        if (null != nlChild)
        {
            for (int i = 0; i < nlChild.getLength(); i++)
            {
                Node nodeParam = nlChild.item(i);
                if (nodeParam.getNodeType() != Node.ELEMENT_NODE)
                {
                    continue;
                }
                // Only the first child decides the case: an element child (null node value) or
                // whitespace-only text means recurse, otherwise that text is stored. For example
                // <a><b>1</b><c> <d>2</d></c></a> gives b=1 and d=2, and <e>x<f/>y</e> stores only
                // "x" for e.
                Node childNode = nodeParam.getFirstChild();
                if(null!=childNode){
                	 String strValue = childNode.getNodeValue();
                     if(null == strValue){
                     	Log.d(TAG, "strValue == null, start parser");
                     	parse(nodeParam);
                     }else if(strValue.trim().length() == 0){
                     	Log.d(TAG, "strValue.trim().length() == 0, start parser");
                     	parse(nodeParam);
                     }else{
                     	mMapParam.put(nodeParam.getNodeName(), childNode.getNodeValue());
                     }
                }else{
                	// An empty element such as <g/> adds no entry.
                	Log.w(TAG, "childNode = null");
                }
               
                
            }
        }else
        {
        	Log.w(TAG, "nlChild = null");
        }
        Log.d(TAG, "- parse()");
	}
	public Map<String,String> getParamData(){
		return mMapParam;
	}
}
