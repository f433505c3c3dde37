/*
 * Maps XML type names to Decoder instances in a HashMap keyed by the exact name string. The
 * constructor walks the list from TypeHelper.getXMLTypes() and creates one decoder for each listed
 * name, so the map starts with only names that are both listed there and matched by the chain
 * below. DecodeProxy reads decoders through getDecoder, and registerDecoder can add or replace
 * entries later.
 */
package com.fensalor.xml.rpc.encoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.soapencoding.ArrayDecoder;
import com.fensalor.xml.rpc.encoding.soapencoding.Base64BinaryDecoder;
import com.fensalor.xml.rpc.encoding.soapencoding.BooleanDecoder;
import com.fensalor.xml.rpc.encoding.soapencoding.ByteDecoder;
import com.fensalor.xml.rpc.encoding.soapencoding.DateTimeDecoder;
import com.fensalor.xml.rpc.encoding.soapencoding.DecimalDecoder;
import com.fensalor.xml.rpc.encoding.soapencoding.DoubleDecoder;
import com.fensalor.xml.rpc.encoding.soapencoding.ExceptionDecoder;
import com.fensalor.xml.rpc.encoding.soapencoding.FloatDecoder;
import com.fensalor.xml.rpc.encoding.soapencoding.HexBinaryDecoder;
import com.fensalor.xml.rpc.encoding.soapencoding.IntDecoder;
import com.fensalor.xml.rpc.encoding.soapencoding.IntegerDecoder;
import com.fensalor.xml.rpc.encoding.soapencoding.LongDecoder;
import com.fensalor.xml.rpc.encoding.soapencoding.QNameDecoder;
import com.fensalor.xml.rpc.encoding.soapencoding.ShortDecoder;
import com.fensalor.xml.rpc.encoding.soapencoding.StringDecoder;
import com.fensalor.xml.rpc.encoding.soapencoding.ValueTypeDecoder;
import com.fensalor.xml.rpc.encoding.soapencoding.VoidDecoder;

import java.util.HashMap;

import javax.xml.rpc.JAXRPCException;

public class DecoderRegistry {
    static StringManager sm = StringManager.getManager("com.fensalor.xml.rpc.encoding");

    /**
     * Raw map from type name string to Decoder; keys are compared with equals, so spelling and
     * case must match exactly.
     */
    private HashMap registry = new HashMap();

    public DecoderRegistry() {
        initRegistry();
    }

    /**
     * Registering a name a second time replaces the earlier decoder, as HashMap.put does.
     */
    public void registerDecoder(String type, Decoder decoder) {
        registry.put(type, decoder);
    }

    /**
     * Returns null for any name never registered; DecodeProxy turns that null into its NoDecoder
     * exception.
     */
    public Decoder getDecoder(String type) {
        return (Decoder)registry.get(type);
    }

    /**
     * Runs once from the constructor. Every name from TypeHelper must match one of the branches;
     * the first name that matches none throws JAXRPCException, which aborts construction, so a
     * type added to TypeHelper without a branch here makes every new DecoderRegistry fail. The
     * names array must not hold null, since equals is called on each element.
     */
    private void initRegistry() {
        String[] types = TypeHelper.getXMLTypes();
        for(int i = 0; i < types.length; i++ ) {

            // Comparisons are case-sensitive: "array", "struct", "exception" and "Void" carry no
            // prefix while the simple schema types use "xsd:", and each branch registers under the
            // same literal it matched.
            if (types[i].equals("array")) {
                registerDecoder("array", new ArrayDecoder());
            }else
            if (types[i].equals("xsd:boolean")) {
                registerDecoder("xsd:boolean", new BooleanDecoder());
            } else
            if (types[i].equals("xsd:byte")) {
                registerDecoder("xsd:byte", new ByteDecoder());
            }else
            if (types[i].equals("xsd:base64Binary")) {
                registerDecoder("xsd:base64Binary", new Base64BinaryDecoder());
            }else
            if (types[i].equals("xsd:dateTime")) {
                registerDecoder("xsd:dateTime", new DateTimeDecoder());
            }else
            if (types[i].equals("xsd:decimal")) {
                registerDecoder("xsd:decimal", new DecimalDecoder());
            }else
            if (types[i].equals("xsd:double")) {
                registerDecoder("xsd:double", new DoubleDecoder());
            }else
            if (types[i].equals("xsd:float")) {
                registerDecoder("xsd:float", new FloatDecoder());
            }else
            if (types[i].equals("xsd:int")) {
                registerDecoder("xsd:int", new IntDecoder());
            }else
            if (types[i].equals("xsd:integer")) {
                registerDecoder("xsd:integer", new IntegerDecoder());
            }else
            if (types[i].equals("xsd:long")) {
                registerDecoder("xsd:long", new LongDecoder());
            }else
            if (types[i].equals("xsd:short")) {
                registerDecoder("xsd:short", new ShortDecoder());
            }else
            if (types[i].equals("xsd:string")) {
                registerDecoder("xsd:string", new StringDecoder());
            }else
            if (types[i].equals("struct")) {
                // The "struct" name maps to ValueTypeDecoder, while the other branches use a
                // decoder class named after their type.
                registerDecoder("struct", new ValueTypeDecoder());
            }else
            if (types[i].equals("xsd:hexBinary")) {
                registerDecoder("xsd:hexBinary", new HexBinaryDecoder());
            }else
            if (types[i].equals("xsd:QName")) {
                registerDecoder("xsd:QName", new QNameDecoder());
            }else
            if (types[i].equals("exception")) {
                registerDecoder("exception", new ExceptionDecoder());
            }else
            if (types[i].equals("Void")) {
                registerDecoder("Void", new VoidDecoder());
            }else
                throw new JAXRPCException(sm.get("rpc.encoding.NoEncoder", types[i]));

        }

    }
}
