/*
 * Decodes a SOAP-encoded one-dimensional array into a Java array whose class comes from the
 * element's WSDL type info. decode checks the arguments and that the type is a single-dimension
 * array, then follows an href of the form "#id" to the referenced element in the body. It sizes
 * the result from that element's arrayType attribute through newArrayInstance. Each child is
 * decoded in document order by DecodeProxy with the single member info and stored at the next
 * index, and any failure in that stage surfaces as a JAXRPCException.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.DecodeProxy;
import com.fensalor.xml.rpc.encoding.Decoder;
import com.fensalor.xml.rpc.encoding.EncodingConstants;
import com.fensalor.xml.rpc.server.ElementInfo;
import com.fensalor.xml.rpc.server.InfoNotPresentException;
import com.fensalor.xml.rpc.server.MemberInfo;
import com.fensalor.xml.rpc.server.WSDLTypeInfo;
import com.fensalor.xml.rpc.utils.XmlUtils;

import java.lang.reflect.Array;
import java.util.Iterator;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;

/**
 * 从SOAPElement解码数组
 * 
 *  只支持一维数组，元素按顺序解码，无需声明偏移量。
 */
public class ArrayDecoder implements Decoder{

    private static StringManager sm=StringManager.getManager("com.fensalor.xml.rpc.encoding.soapencoding");

    public Object decode(SOAPElement content,ElementInfo elementInfo) throws JAXRPCException,IllegalArgumentException{
        if(content==null){
            throw new IllegalArgumentException(sm.get("rpc.encoding.soapencoding.decoder.illegalargument","ArrayDecoder.decode()","content","null"));
        }
        if(elementInfo==null){
            throw new IllegalArgumentException(sm.get("rpc.encoding.soapencoding.decoder.illegalargument","ArrayDecoder.decode()","typeInfo","null"));
        }

        WSDLTypeInfo typeInfo=(WSDLTypeInfo)elementInfo.getTypeInfo();
        // Starts as the element itself and is replaced only when an href points elsewhere, so
        // later steps read the children and arrayType from the referenced element.
        SOAPElement refElement=content;
        Object result=null;

        Class typeClass=null;
        Class componentType=null;
        try{
            typeClass=typeInfo.getTypeclass();
            if(typeClass==null){
                throw new InfoNotPresentException();
            }
        }catch(InfoNotPresentException inpe){
            // A null class is handled the same as a missing one: both become a JAXRPCException
            // naming the element.
            throw new JAXRPCException(sm.get("rpc.encoding.ParamNotInit",elementInfo.getName()+"'s xml type"),inpe);     
        }    
        if(!typeClass.isArray()){
            throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.typeerror",elementInfo.getName(),"array"));
        }

        componentType=typeClass.getComponentType();
        if(componentType.isArray()){
            throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.notsupport","multi-dimensional array"));
        }  

        String href=content.getAttributeValue(EncodingConstants.ATTR_REFERENCE_NAME);
        // Only a non-empty href beginning with '#' is followed, so "#a1" looks up id "a1". An href
        // without '#' is ignored, and the element itself is decoded.
        if(href!=null && !href.equals("") && href.charAt(0)=='#'){
            href=href.substring(1);
            refElement=XmlUtils.getElementFromSoapBody(content,href);
            if(refElement==null){
                throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.noid",href));
            }
        }

        // Counts the children of the resolved element. This count must equal the length declared
        // in arrayType.
        int length=0;
        for(Iterator elements=refElement.getChildElements();
            elements.hasNext();){
            elements.next();
            length++;        
        }

        DecodeProxy proxy = DecodeProxy.getInstance();  
        //得到数组成员信息
        MemberInfo[] memberInfos=typeInfo.getMemberInfos();
        // An array type carries exactly one member info, for the component, and it is applied to
        // every child.
        if(memberInfos.length!=1){
            throw new JAXRPCException(sm.get("rpc.encoding.ParamNotInit",elementInfo.getName()+"'s member info type"));
        }   
       
        try{         
            result=newArrayInstance(refElement,componentType); 
            //未声明数组长度时只接受空内容
            if((result==null && length>0) || (result!=null && Array.getLength(result)!=length)){
                throw new IllegalArgumentException("error array length");
            }
            int i=0;
            for(Iterator decodeElements=refElement.getChildElements();
                decodeElements.hasNext();){               
                SOAPElement element=(SOAPElement)decodeElements.next(); 
                Object decoded=proxy.decode(element, memberInfos[0]);
                // For a primitive component type, Array.set unwraps the decoded wrapper, so a null
                // or mismatched value throws here and is wrapped by the catch below.
                Array.set(result,i,decoded);
                i++;
            }               
            return result;
        }catch(Exception e){
            throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.failed","Array"),e);
        }
    }
   
    /**
     * 
     * 从soapElement的arrayType属性实例化数组对象，没有该属性或没有指定长度时返回空
     */
    private Object newArrayInstance(SOAPElement content,Class componentType){

        String arrayType=content.getAttributeValue(EncodingConstants.ATTR_ARRAY_TYPE_NAME);
        if(arrayType==null) return null;

        // Uses the last bracket pair. "xsd:int[3]" yields "3" and allocates a componentType array
        // of length 3 after checking the element has three children, while "xsd:int[2,3]" gives
        // "2,3", which parseInt rejects.
        int leftIndex=arrayType.lastIndexOf('[');
        int rightIndex=arrayType.lastIndexOf(']');
        if(leftIndex==-1 || rightIndex==-1 || leftIndex>rightIndex){
            throw new JAXRPCException("array type format error :"+arrayType);
        }
        String lengthStr=arrayType.substring(leftIndex+1,rightIndex);
        if(lengthStr.trim().length()>0){
            try{
                int length=Integer.parseInt(lengthStr.trim());
                if(length!=countChildElements(content)){
                    throw new IllegalArgumentException("error array length");
                }
                return Array.newInstance(componentType,length);
            }catch(NumberFormatException e){
                throw new JAXRPCException("array type format error :"+arrayType,e);
            }
        }else{
            return null; //未指定长度
        }
    }

    private static int countChildElements(SOAPElement content){
        int count=0;
        for(Iterator it=content.getChildElements();it.hasNext();){
            it.next();
            count++;
        }
        return count;
    }
}
