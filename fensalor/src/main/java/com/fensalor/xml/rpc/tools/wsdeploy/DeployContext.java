/*
 * Holds the settings for one deployment run: source, server, client and output locations, the
 * config file path and its parsed DeployConfig, the password, javac options, classpath and several
 * boolean switches. Each setter stores the value it is given with no check, so null is accepted
 * and the getters return it as stored. Every boolean starts false, and every field that is not a
 * boolean or the Vector starts null. The only method that combines fields is toString.
 */
package com.fensalor.xml.rpc.tools.wsdeploy;

import com.fensalor.xml.rpc.tools.wsdeploy.config.DeployConfig;

import java.io.File;
import java.util.Vector;

public class DeployContext {
	// the source directory.
    private File sourceDir = null;
    // the target directory for the server.	
    private File serverDir = null;
    // the target directory for the client.
    private File clientDir = null;
    private File sourceFile = null;
    private File targetFile = null;
    private File clientFile = null;
    private File outputDir = null;

    
    // the config file shows the service informations.
    private String configFile = null;
    /**
     * Kept apart from configFile: setting the path does not fill this field, so it stays null
     * until setConfig is called.
     */
    private DeployConfig config = null;
    
    /**
     * Returned as stored and also written into the toString output.
     */
    private String password = null;
    //would you like to only create the webservice-config.xml 
    //so users can control the service's informations.
    private boolean onlyBuild = Boolean.FALSE.booleanValue();
    
    // if set 'keep', the orginal temp-file will be kept.
    private boolean keep = Boolean.FALSE.booleanValue();
    
    /**
     * Starts as an empty Vector rather than null, so callers can add options through getJavacOpts
     * without setting one first.
     */
    private Vector javacOpts = new Vector();
    
    private String classpath = null;
    
    private boolean genClientSkelecton = Boolean.FALSE.booleanValue();
    private boolean genServiceImplSkelecton = Boolean.FALSE.booleanValue();
    // ---------------------------------------------------------- Public method
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * Reports just onlyBuild and password, one per line, under a fixed heading. For example, with
	 * the defaults the result is the heading, then "onlyBuild: false", then "password: null".
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("DeployConfig: \n");
		sb.append("onlyBuild: ");sb.append(isOnlyBuild());sb.append("\n");
		sb.append("password: ");sb.append(getPassword());sb.append("\n");
		return sb.toString();
	}
	
	public boolean isOnlyBuild() {
		return onlyBuild;
	}
	
	public void setOnlyBuild(boolean onlyBuild) {
		this.onlyBuild = onlyBuild;
	}

	public File getSourceDir(){
		return this.sourceDir;
	}
	
	public void setSourceDir(File sourceDir){
		this.sourceDir = sourceDir;
	}
	    
	public File getServerDir(){
		return this.serverDir;
	}
	
	public void setServerDir(File targetDir){
		this.serverDir = targetDir;
	}
    
	public File getClientDir(){
		return this.clientDir;
	}
	
	public void setClientDir(File clientDir){
		this.clientDir = clientDir;
	}
    
    public File getOutputDir(){
    	return this.outputDir;
    }
    
    public void setOutputDir(File outputDir){
    	this.outputDir = outputDir;
    }
    
    public File getSourceFile(){
    	return this.sourceFile;
    }
    
    public void SetSourceFile(File sourceFile){
    	this.sourceFile = sourceFile;
    }    
    
    public File getTargetFile(){
    	return this.targetFile;
    }
    
    public void setTargetFile(File targetFile){
    	this.targetFile = targetFile;
    }
    
    public File getClientFile(){
    	return this.clientFile;
    }
    
    public void setClientFile(File clientFile){
    	this.clientFile = clientFile;
    }

	public DeployConfig getConfig() {
		return config;
	}
	
	public void setConfig(DeployConfig config) {
		this.config = config;
	}

	public Vector getJavacOpts() {
		return javacOpts;
	}

	/**
	 * Replaces the held reference instead of copying the elements, so later changes to the
	 * caller's Vector show through getJavacOpts.
	 */
	public void setJavacOpts(Vector javacOpts) {
		this.javacOpts = javacOpts;
	}

	public String getClasspath() {
		return classpath;
	}

	public void setClasspath(String classpath) {
		this.classpath = classpath;
	}

	public boolean isKeep() {
		return keep;
	}

	public void setKeep(boolean keep) {
		this.keep = keep;
	}

	public String getConfigFile() {
		return configFile;
	}

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	public boolean isGenClientSkelecton() {
		return genClientSkelecton;
	}

	public void setGenClientSkelecton(boolean genClientSkelecton) {
		this.genClientSkelecton = genClientSkelecton;
	}

	public boolean isGenServiceImplSkelecton() {
		return genServiceImplSkelecton;
	}

	public void setGenServiceImplSkelecton(boolean genServiceImplSkelecton) {
		this.genServiceImplSkelecton = genServiceImplSkelecton;
	}

}
