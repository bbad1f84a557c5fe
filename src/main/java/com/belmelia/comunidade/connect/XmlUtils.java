package com.belmelia.comunidade.connect;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Hashtable;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.helpers.AttributesImpl;

/**
 * Static helpers for flat XML output, whole-file reads and writes, and Base64 text.
 */
public class XmlUtils {

		public static String toXml (Hashtable<String, String> data) {
			return toXml(data,null);
		}
		
		/**
		 * Each key becomes a child of root element Data, plain entries first, then CDATA entries,
		 * each group in Hashtable order. Null values give empty elements. On failure the error is
		 * only printed and the text written so far is returned.
		 */
		public static String toXml (Hashtable<String, String> data, Hashtable<String, String> dataCdata) {
			StringWriter sb = new StringWriter();

			try {
				StreamResult ecResult = new StreamResult(sb);
				SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory
						.newInstance();
				TransformerHandler ecoutputHandler = tf.newTransformerHandler();
				Transformer serializer = ecoutputHandler.getTransformer();
				serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				serializer.setOutputProperty(OutputKeys.INDENT, "yes");
				ecoutputHandler.setResult(ecResult);

				ecoutputHandler.startDocument();

				// One attributes object is shared and cleared each time, so no element carries
				// attributes.
				AttributesImpl attr = new AttributesImpl();
				ecoutputHandler.startElement("", "", "Data", attr);

				if (data != null) {
					for (String key : data.keySet()) {
						attr.clear();
						ecoutputHandler.startElement("", "", key, attr);
						String value = data.get(key);
						if (value == null){
							value= "";
						}
						ecoutputHandler.characters(value.toCharArray(), 0, value.length());
						ecoutputHandler.endElement("", "", key);
					}
				}
				if (dataCdata!= null) {
					for (String key : dataCdata.keySet()) {
						attr.clear();
						ecoutputHandler.startElement("", "", key, attr);
						String value = dataCdata.get(key);
						if (value == null){
							value= "";
						}
						// Inside the CDATA section, characters such as < and & stay literal
						// instead of being escaped.
						ecoutputHandler.startCDATA();
						ecoutputHandler.characters(value.toCharArray(), 0, value.length());
						ecoutputHandler.endCDATA();
						ecoutputHandler.endElement("", "", key);
					}
				}

				ecoutputHandler.endElement("", "", "Data");

				ecoutputHandler.endDocument();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return sb.toString();

		}
		
	    
	    public static byte[] readFile(String file) 
	    {
	        return readFile(new File(file));
	    }

	    /**
	     * Returns the whole file in an array sized from its length, or null if it cannot be opened
	     * or read; errors are printed, not thrown.
	     */
	    public static byte[] readFile(File file) 
	    {
	        FileInputStream fis;
	        
	        try 
	        {
	            fis = new FileInputStream(file);   

	            byte[] b = new byte[(int)file.length()];
	            
	            fis.read(b);
	            
	            fis.close();
	            
	            return b;
	            
	        } 
	        catch(FileNotFoundException fnfE) 
	        {
	            System.out.println("File not found" + fnfE);
	        } 
	        catch(IOException ioE) 
	        {
	            System.out.println("Exception while reading the file " + ioE);
	        }
	        
	        return null;
	    }

	    /**
	     * Writes the given array of bytes to disk 
	     * 
	     * Note: this method will overwrite existing files
	     * 
	     * @return  True if the data was written, false otherwise 
	     */
	    public static boolean writeFile(byte[] data, String fileName)
	    {
	        try (FileOutputStream out = new FileOutputStream(fileName))
	        {
	            out.write(data);
	            
	            return true;
	        }
	        catch(FileNotFoundException fnfE) 
	        {
	            System.out.println("FileNotFoundException : " + fnfE);
	        }
	        catch(IOException ioE) 
	        {
	            System.out.println("IOException : " + ioE);
	        }
	        
	        return false;
	    }

	    /**
	     * Serializes an array of bytes to a string
	     * 
	     * Note: this method will encode the array using the BASE64 codec
	     * 
	     * @return  String object representing the serialized array of bytes 
	     */
	    public static String  serialize(byte[] data) 
	    {
	        // Base64.DEFAULT pads and breaks lines; 3 bytes give 4 characters,
	        // and 5 bytes give 8 ending in one '='.
	        return new String(Base64.encode(data, Base64.DEFAULT));
	    }
	    
	    
	    
	    /**
	     * Deserializes a string object to an array of bytes
	     * 
	     * Note: this method will decode the string using the BASE64 codec
	     * 
	     * @return  Array of bytes 
	     */
	    public static byte[] deserialize(String data) 
	    {
	        return Base64.decode(data, Base64.DEFAULT);
	    }
	    
	    /**
	     * A round trip through all four helpers; the copy should match the source byte for byte.
	     */
	    public static void main(String args[]) 
	    {
	        writeFile(deserialize(serialize(readFile("d:\\esb\\caderno.pdf"))), "d:\\esb\\cadernoback.pdf");
	        
	    }
		
		
		
		
}
