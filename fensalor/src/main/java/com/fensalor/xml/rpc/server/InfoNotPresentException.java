package com.fensalor.xml.rpc.server;

/**
 * Thrown when some info(servlet-link, java interface-class, deployment configuration)
 * required for the creation of web component is not present	
 */
public class InfoNotPresentException extends RuntimeException{}
