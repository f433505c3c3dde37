/*
 * Holds the element names used in the webservice-config deployment XML, and each constant's
 * Javadoc gives its path from the root. The same literal, such as "name", serves several elements
 * and is told apart only by its parent element. Code matching these names therefore has to know
 * where it is in the tree. The two identifiers at the end name the document type definition for
 * the format.
 */
package com.fensalor.xml.rpc.tools.wsgen;

/**
 * Abstract and holding only static constants, so it is read through its static fields rather than
 * instantiated.
 */
public abstract class DeployConfigTags {

	/** webservice-config */
	public final static String ROOT = "webservice-config";

	/** webservice-config/name */
	public final static String WEBSERVICE_CONFIG_NAME = "name";

	/** webservice-config/context-root */
	public final static String WEBSERVICE_CONFIG_CONTEXTROOT = "context-root";

	/** webservice-config/endpoint */
	public final static String ENDPOINT = "endpoint";

	/** webservice-config/endpoint/name */
	public final static String ENDPOINT_NAME = "name";

	/** webservice-config/endpoint/display-name */
	public final static String ENDPOINT_DISPLAY_NAME = "display-name";

	/** webservice-config/endpoint/description */
	public final static String ENDPOINT_DESCRIPTION = "description";

	/** webservice-config/endpoint/interface */
	public final static String ENDPOINT_INTERFACE = "interface";

	/** webservice-config/endpoint/implement */
	public final static String ENDPOINT_IMPLEMENT = "implement";
	
	/** webservice-config/endpoint-mapping */
	public final static String ENDPOINT_MAPPING = "endpoint-mapping";
	
	/** webservice-config/endpoint-mapping/endpoint-name */
	public final static String MAPPING_ENDPOINT_NAME = "endpoint-name";
	
	/** webservice-config/endpoint-mapping/url-pattern */
	public final static String MAPPING_URL_PATTERN = "url-pattern";
	
	/** webservice-config/endpoint-mapping/handler-chains */
	public final static String MAPPING_CHAINS = "handler-chains";
	
	/** webservice-config/endpoint-mapping/handler-chains/handler-chain */
	public final static String MAPPING_CHAIN = "handler-chain";
	
	/** webservice-config/endpoint-mapping/handler-chains/handler-chain/name */
	public final static String MAPPING_CHAIN_NAME = "name";
	
	/** webservice-config/endpoint-mapping/handler-chains/handler-chain/handler */
	public final static String MAPPING_HANDLER = "handler";
	
	/** webservice-config/endpoint-mapping/handler-chains/handler-chain/handler/class-name */
	public final static String MAPPING_HANDLER_CLASSNAME = "class-name";
	
	/** webservice-config/endpoint-mapping/role */
	public final static String MAPPING_ROLE = "role";
	
	/** webservice-config/endpoint-mapping/role/name */
	public final static String MAPPING_ROLE_NAME = "name";
	
	/** webservice-config/endpoint-mapping/user */
	public final static String MAPPING_USER = "user";
	
	/** webservice-config/endpoint-mapping/group */
	public final static String MAPPING_GROUP = "group";

	/** ******************************************************
	 * public fields
	 * *******************************************************/
	public static final String PUBLIC_ID = "-//Fensalor//DTD Fensalor endpoint-config 1.0//EN";
	/**
	 * Together with PUBLIC_ID, this forms the public and system identifier pair that a DOCTYPE
	 * declaration uses to name the DTD.
	 */
	public static final String SYSTEM_ID = "http://www.fensalor.com/dtds/endpoint-config_1_0.dtd";
}
