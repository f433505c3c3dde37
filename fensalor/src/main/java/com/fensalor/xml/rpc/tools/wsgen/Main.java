/*
 * Command-line tool that turns a web application, given as a directory or an archive, into an EAR
 * and optionally a client JAR. generate parses arguments into fields and rejects a target or
 * client path equal to the source. It then builds a temporary directory with source, server,
 * client and output subdirectories and unpacks an archive source. Next it prepares a
 * DeployContext, builds the WebServiceConfig and runs WSGen. Every failure is printed to out and
 * yields false, and the finally block removes the temporary directory on every path past parsing.
 * main maps the result to exit status 0 or 1.
 */
package com.fensalor.xml.rpc.tools.wsgen;

import com.fensalor.util.FileUtil;
import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.server.WebServiceConfig;
import com.fensalor.xml.rpc.tools.wsdeploy.BuildConfig;
import com.fensalor.xml.rpc.tools.wsdeploy.DeployContext;
import com.fensalor.xml.rpc.tools.wsdeploy.config.DeployConfig;

import java.io.File;
import java.io.PrintStream;
import java.util.Vector;

public class Main {

	private PrintStream out = null;
	
	/** The server name holder. */
	private String server = "localhost:6888";

	/** The config file holder. */
	private String config = null;
	/**
	 * Set when -d gave a config path; otherwise prepareContext uses config.xml inside the source
	 * directory.
	 */
	private boolean setConfig = false;
	
	/** The javac options holder. */
	private Vector javacOpts = new Vector();

	/** The system classpath holder. */
	private String classpath = null;
	
	/** Whether to keep the generated files. */
	private boolean keep = false;

	/** The source WAR holder. */
	private File sourceFile = null;

	/** The target EAR holder. */
	private File targetFile = null;

	/** The client Jar file.  */
	private File clientFile = null;
	
	/** The temporary directory. */
	private File tempDir = null;

	/** The source directory holder. */
	private File sourceDir = null;

	/** The server directory holder. */
	private File serverDir = null;

	/** The client directory holder. */
	private File clientDir = null;

	/** The target directory holder. */
	private File outputDir = null;

	/**
	 * Kept so getDeployContext can return it after generate; it stays null until prepareContext
	 * succeeds.
	 */
	private DeployContext ctx = null;
	
	/** The string resource manager object. */
	private static StringManager sm = StringManager.getManager(Main.class);
	
	public Main(PrintStream out){
		this.out = out;
	}
	
	public boolean generate(String[] args) {

		// Parsing command line arguments.
		if(!parseArgs(args))
			return false;

		Thread hook = null;
		try {
			if (sourceFile.equals(targetFile)) {
				usage(sm.get("wsgen.same.file"));
				return false;
			}
			if(clientFile != null && sourceFile.equals(clientFile)) {
				usage(sm.get("wsgen.same.file"));
				return false;
			}
			// Create temporary directory for generation.
			tempDir = FileUtil.makeTempDir("ear", null);
			if (!tempDir.exists())
				tempDir.mkdirs();

			hook = new Thread() {
				public void run() {
				}
			};
			Runtime.getRuntime().addShutdownHook(hook);

			// A directory source is used in place, while an archive is unpacked into
			// tempDir/source below, so later steps always read from sourceDir.
			if (sourceFile.isDirectory()) {
				sourceDir = sourceFile;
			} else {
				sourceDir = new File(tempDir, "source");
				sourceDir.mkdirs();
			}

			serverDir = new File(tempDir, "server");
			serverDir.mkdirs();

			clientDir = new File(tempDir, "client");
			clientDir.mkdirs();

			outputDir = new File(tempDir, "output");
			outputDir.mkdirs();

			// Unpacks the source archive when it is a file.
			if (sourceFile.isFile())
				FileUtil.unpackJarFile(sourceFile, sourceDir);

			// This must follow the directory setup, since prepareContext reads sourceDir and the
			// other directories set just above.
			ctx = prepareContext();

			// Creates an WSGen object and does generates.
			WSGen gen = new WSGen(ctx);
			
			// Builds the service description from the config parsed in prepareContext, resolved
			// against the source directory.
			WebServiceConfig wsconf = WebServiceConfigBuilder.build(ctx.getConfig(), ctx.getSourceDir());
			
			gen.doGenerated(wsconf);
			
		} catch (WSGenException ex) {
			out.println("ERROR: " + ex.getMessage());
			ex.printStackTrace(out);
			return false;
		} catch (Exception ex) {
			out.println("ERROR: ");
			ex.printStackTrace(out);
			return false;
		} finally {
			if (hook != null)
				Runtime.getRuntime().removeShutdownHook(hook);
			// Removes the temporary directory.
			FileUtil.removeDir(tempDir);
		}
		return true;
	}

	/**
	 * Options come before the positionals and end at the first argument without a leading '-'.
	 * -server/-s, -d and -classpath/-cp each consume the next argument and fail if there is none,
	 * and a second -classpath fails. The positionals are source, target and an optional client,
	 * with ".ear" or ".jar" appended when missing, and a fourth is rejected. E.g. "-s h:80 app.war
	 * out" gives optend 2, source app.war, target out.ear and no client.
	 */
	private boolean parseArgs(String[] args) {
		int optend = args.length;
		boolean setServer = false;
		for (int i = 0; i < args.length; i++) {
			//First, parse the local options.
			String arg = args[i];
			if (arg.equals("-keep")||arg.equals("-keepgenerated")) {
				keep = true;
			}else if(arg.equals("-server")||arg.equals("-s")){
				if (i + 1 >= args.length) {
					usage(sm.get("wsgen.option.requires.argument", "-server or -s"));
					return false;
				}
				if(setServer){
				   usage(sm.get("wsgen.option.already.seen", "-server or -s"));
				}
				server = args[++i];
				setServer = true;
			} else if (arg.equals("-d")) {
				if (i + 1 >= args.length) {
					usage(sm.get("wsgen.option.requires.argument", "-d"));
					return false;
				}
				if(setConfig){
					usage(sm.get("wsgen.option.already.seen", "-d"));
				}
				config = args[++i];
				setConfig = true;
			} else if(arg.equals("-classpath")||arg.equals("-cp")){
				if(i+1>=args.length){
					usage(sm.get("wsgen.option.requires.argument","-classpath or -cp"));
					return false;
				}
				if (null != classpath){
				    usage(sm.get("wsgen.option.already.seen", "-classpath or -cp"));
				    return false;
				}
				classpath = args[++i];
			}else if(args[i].startsWith("-")) {
				usage(sm.get("wsgen.unknown.option", args[i]));
				return false;
			}else{
				optend = i;
				break;
			}
		}
		if((args.length-optend)<2){
			usage(null);
			return false;
		}
		sourceFile = new File(args[optend]);
		String target = args[optend+1];
		if(target.endsWith(".ear")){
			targetFile = new File(target);
		}else{
			targetFile = new File(target+".ear");
		}
		if(args.length-optend==3){
			String client = args[optend+2];
			if(client.endsWith(".jar")){
				clientFile = new File(client);
			}else{
				clientFile = new File(client+".jar");
			}
		}
		if(args.length-optend>3){
			usage(sm.get("wsgen.unknown.option",args[optend+3]));
			return false;
		}
		return true;
	}

	/**
	 * Prepares the deploy context by calling the methods that retrive the
	 * necessary arguments to make the deploy context.
	 */
	private DeployContext prepareContext() throws WSGenException{

		DeployContext ctx = new DeployContext();

		// Sets up the context parameters.
		ctx.setSourceDir(sourceDir);
		ctx.setServerDir(serverDir);
		ctx.setClientDir(clientDir);
		ctx.setOutputDir(outputDir);
		ctx.SetSourceFile(sourceFile);
		ctx.setTargetFile(targetFile);
		ctx.setClientFile(clientFile);
		ctx.setClasspath(classpath);
		ctx.setJavacOpts(javacOpts);
		ctx.setKeep(keep);

		if(setConfig){
			ctx.setConfigFile(config);
		}else{
			ctx.setConfigFile(sourceDir.getPath()+File.separator+"config.xml");
		}
		
		// Parses the config file named above, then takes the host from -server or -s, or the
		// default when neither was given.
		DeployConfig dc = BuildConfig.parseConfig(ctx.getConfigFile());
		dc.setHostName(server);
		ctx.setConfig(dc);

		return ctx;
	}

	/**
	 * Valid only after the arguments were parsed; before that targetFile is null and this throws
	 * NullPointerException.
	 */
	public String getTargetFile(){
		return this.targetFile.getPath();
	}
	public DeployContext getDeployContext(){
		return this.ctx;
	}
	/**
	 * A null message prints only the usage text; a non-null one is printed first, followed by a
	 * blank line.
	 */
	private void usage(String msg) {

		if (msg != null)
			out.println(msg + "\n");
		out.println(sm.get("wsgen.usage"));

	}

	public static void main(String[] args) {
		Main main = new Main(System.err);
		System.exit((main.generate(args))?0:1);
	}
}
