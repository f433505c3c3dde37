/*
 * Writes a byte[] or Byte[] as lowercase hexadecimal text typed xsd:hexBinary, two characters per
 * byte, adding the type attribute before the null check.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Encoder;
import com.fensalor.xml.rpc.encoding.EncodingConstants;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

public class HexBinaryEncoder implements Encoder {
    static StringManager sm =
        StringManager.getManager("com.fensalor.xml.rpc.encoding.soapencoding");
        
    private boolean nodeType = true;
    
	public void encode(Object obj, SOAPElement content) throws SOAPException {
        if(nodeType) {  //add a attribute.
			content.addAttribute(EncodingConstants.ATTR_TYPE_NAME, "xsd:hexBinary");
		}
		if(obj == null) {
			return;
		}
		byte [] bytes = null;
		if(obj instanceof byte[]) {
			bytes = (byte[])obj;
		}
		else if(obj instanceof Byte[]) {
			// Boxed arrays are unboxed element by element into a new primitive array of the same
			// length.
			Byte [] b = (Byte [])obj;
			bytes = new byte[b.length];
			for(int i=0; i<b.length; i++) {
				bytes[i] = b[i].byteValue();
			}
		}
		else {
			throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.intputObjTypeError",
			                                 "byte[] or Byte[] "+obj));
		}
		//add text node.
		String result = getString(bytes);
		content.addTextNode(result);
	}


	/**
	 * Return a String object representing this byte array's binary data.
	 */
	static String getString(byte[] value) {
		// The output length is exactly twice the input length, so the buffer never grows.
		StringBuffer sb = new StringBuffer(value.length*2);

		for(int i=0;i<value.length;i++) {
			// Shifting a negative byte keeps its sign bits, which showHex masks off: byte -1
			// shifts to -1, masks to 15 and gives "f".
			sb.append(showHex(value[i]>>4));
			sb.append(showHex(value[i]&0x0F));
		}
		return sb.toString();
	}
	
	static char showHex(int value) {
		// Keeps only the low four bits, so every input maps to one of "0"-"9" or "a"-"f"; for
		// example, 11 gives 'b'.
		value &= 0x0f;
		if(value >= 10)
			return (char)((value-10)+'a');
		return (char)(value+'0');
	}
}
