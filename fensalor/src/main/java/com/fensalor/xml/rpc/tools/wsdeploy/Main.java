/*
 * Command-line deploy tool that reads options and two or three file arguments, builds a scratch
 * directory tree, generates web service code from the source, and then installs the target file on
 * a server unless -b was given. run drives the whole flow. It calls parseArgs first, because
 * parseArgs fills the file and connection fields that prepareContext later copies into the
 * DeployContext handed to WSGen. Once run gets past argument parsing, its finally block removes
 * the scratch tree on every exit path.
 */
package com.fensalor.xml.rpc.tools.wsdeploy;

import com.fensalor.util.FileUtil;
import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.server.WebServiceConfig;
import com.fensalor.xml.rpc.tools.wsctl.WSCtlManager;
import com.fensalor.xml.rpc.tools.wsdeploy.config.DeployConfig;
import com.fensalor.xml.rpc.tools.wsgen.WSGen;
import com.fensalor.xml.rpc.tools.wsgen.WSGenException;
import com.fensalor.xml.rpc.tools.wsgen.WebServiceConfigBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PushbackInputStream;
import java.util.Arrays;

public class Main {

	/**
	 * Connection defaults used when -s or -u is absent; parseArgs also restores the host and port
	 * defaults if -s leaves either one empty.
	 */
	private String username = "admin";
	private String password = null;
	private String server = "localhost";
	private String port = "6888";
	private boolean onlyBuild = false;
	private PrintStream out = null;
	
	private String config =null;
	private boolean setConfig=false;
	private String classpath=null;
	private boolean keep=false;
	private File sourceFile = null;
	private File targetFile = null;
	private File clientFile = null;
	private File tempDir = null;
	/**
	 * Either the source directory itself or tempDir/source, where an archive source is unpacked.
	 */
	private File sourceDir = null;	// EAR source dir
	private File serverDir = null;	// EAR server dir
	private File clientDir = null;	// EAR client dir
	private File outputDir = null;	// JAR output dir
	DeployContext ctx = null;
	
	private static StringManager sm = 
		StringManager.getManager(Main.class);

	private Main(PrintStream out) {
		this.out = out;
	}

	public static void main(String[] args) {
		Main main = new Main(System.err);
		// Exit status is 0 when run succeeds and 1 for any failure, including bad arguments.
		System.exit(main.run(args) ? 0 : 1);
	}

	public boolean run(String[] args) {
		if (parseArgs(args) == false)
			return false;

		Thread hook = null;
		try {
	        // The paths are compared as given, not resolved, and the optional client file is
	        // checked the same way.
	        if(sourceFile.equals(targetFile))
	            throw new WSGenException(sm.get("wsdeploy.same.file"));    
	        if(clientFile != null && sourceFile.equals(clientFile))
	        	throw new WSGenException(sm.get("wsdeploy.same.file"));
	        
            tempDir = FileUtil.makeTempDir("ear", null);
            if(!tempDir.exists())
                tempDir.mkdirs();
            hook = new Thread() {
                public void run() {
                }
            };
            Runtime.getRuntime().addShutdownHook(hook);
            
            // A directory source is used in place, while an archive gets its own subdirectory
            // under tempDir to unpack into.
            if(sourceFile.isDirectory()){
                // directory
                sourceDir = sourceFile;
            }else{
                // create sourceDir first
                sourceDir = new File(tempDir, "source");
                sourceDir.mkdirs();
            }            
            
            serverDir = new File(tempDir, "server");
            serverDir.mkdirs();
            
            clientDir = new File(tempDir, "client");
            clientDir.mkdirs();
            
            outputDir = new File(tempDir, "output");
            outputDir.mkdirs();
            
            // unpack jar file, if it is a file
            if(sourceFile.isFile()){
                FileUtil.unpackJarFile(sourceFile, sourceDir);
            }
			
			//prepare deploy context.
			ctx = prepareContext();			
			
			//before deploy, the war archives must be generated.
            //generating code!
            WSGen gen = new WSGen(ctx);
            WebServiceConfig wsconf = WebServiceConfigBuilder.build(
            		ctx.getConfig(),ctx.getSourceDir());
            gen.doGenerated(wsconf);
            // Returning here still runs the finally block, so the scratch tree under tempDir is
            // removed before the tool exits.
            if(onlyBuild)
            	return true;
            
            //deploy wsdl
            String serviceName = ctx.getConfig().getServiceName();
			// The prompt goes to stderr and one line is read from stdin; readPasswd returns null
			// for an empty line.
			if (password == null) {
				System.err.print(sm.get("wsdeploy.enter.password"));
				System.err.flush();
				password = readPasswd(System.in);
			}
			WSCtlManager ctl = new WSCtlManager(server, port, username, password);
			// The canonical path gives the server an absolute, resolved location for the target
			// file.
			ctl.installWebService(serviceName,
					targetFile.getCanonicalPath(),
					null, null, "auto");
			
			return true;
			
		}catch(WSGenException ex){
			out.println("ERROR: " + ex.getMessage());
			return false;
		}catch(Exception ex){
			out.println("ERROR: ");
			ex.printStackTrace(out);
		    return false;
		}finally{
		   if (hook != null)
			   Runtime.getRuntime().removeShutdownHook(hook);
		   FileUtil.removeDir(tempDir);
		}

	}

	/**
	 * Options must come before the file arguments, and the first argument not starting with "-"
	 * ends the option scan. After it, two or three positional arguments must remain: source,
	 * target and an optional client file. If every argument is an option, optend stays at
	 * args.length and the usage message is printed.
	 */
	private boolean parseArgs(String[] args) {
		int i = 0;
		int optend = args.length;
		try {
			boolean setServer = false;
			for (; i < args.length; i++) {
				if (args[i].equals("-s")) {
					if (i + 1 >= args.length) {
						printUsage(sm.get("wsdeploy.option.requires.argument", "-s"));
						return false;
					}
					if (setServer) {
						printUsage(sm.get("wsdeploy.option.already.seen", "-s"));
						//Server or hostname has been set!
					}
					String serverport = args[++i];									
					// The split is at the last colon, so "host:7001" gives server "host" and port
					// "7001". Without a colon, only the server changes and the previous port is
					// kept.
					int pos = serverport.lastIndexOf(':');
					if (pos != -1) {
						server = serverport.substring(0, pos);
						port = serverport.substring(pos + 1);
					} else {
						server = serverport;					
					}										
					setServer = true;
					
				} else if (args[i].equals("-u")) {
					// When -u or -p is the last argument, args[++i] reads past the end; the catch
					// block below turns that into the usage message.
					username = args[++i];
				} else if (args[i].equals("-p")) {
					password = args[++i];
				}else if (args[i].equals("-d")) {
					if (i + 1 >= args.length) {
						printUsage(sm.get("wsdeploy.option.requires.argument", "-d"));
						return false;
					}
					if (setConfig) {
						//config has been set!
						printUsage(sm.get("wsdeploy.option.already.seen", "-d"));						
					}
					config = args[++i];
					setConfig = true;
				}else if (args[i].equals("-b")) {
					//don't deploy ,only generate service and relative stubs.
					onlyBuild = true;
				}else if(args[i].startsWith("-")){
					printUsage(sm.get("wsdeploy.unknown.option", args[i]));
					return false;
				}else{
					optend  = i;
					break;
				}
			}
			// Example: "-b src.jar out.war" sets optend to 1, leaving 2 file arguments, which
			// passes; "-b src.jar" leaves 1 and fails.
			if (args.length - optend < 2) {
				printUsage(null);//必须包含两个文件
				return false;
			}
			//生成所需文件文件查找
			sourceFile = new File(args[optend]);
			targetFile = new File(args[optend + 1]);
			if(args.length - optend == 3) {
				clientFile = new File(args[optend + 2]);
			}
			if(args.length - optend > 3) {
				printUsage(sm.get("wsdeploy.unknown.option", args[optend + 3]));
				return false;
			}
			// "-s :" produces an empty host and port, and both are reset to their defaults here.
			if (server == null || server.equals("")) {
				server = "localhost";
			}
			if (port == null || port.equals("")) {
				port = "6888";
			}
			return true;
		} catch (ArrayIndexOutOfBoundsException e) {
			printUsage(null);//option required!
			return false;
		}
	}

	/**
	 * Copies the parsed fields into a new context. It loads the config from the -d path or from
	 * config.xml at the root of sourceDir, then stamps it with server:port, which DeployConfig may
	 * rewrite for localhost.
	 */
	private DeployContext prepareContext() throws WSGenException{
		DeployContext ctx = new DeployContext();
		ctx.setConfigFile(config);
		ctx.setSourceDir(sourceDir);
		ctx.setServerDir(serverDir);
		ctx.setClientDir(clientDir);
		ctx.setOutputDir(outputDir);
		ctx.SetSourceFile(sourceFile);
		ctx.setTargetFile(targetFile);
		ctx.setClientFile(clientFile);
		ctx.setClasspath(classpath);
		ctx.setKeep(keep);
		ctx.setOnlyBuild(onlyBuild);
		
		//set config
		DeployConfig dc = null;
		if(setConfig) {
			dc  = BuildConfig.parseConfig(config);
		}else {
			dc = BuildConfig.parseConfig(sourceDir.getPath()+File.separator+"config.xml");
		}
		String hostname = server + ":" + port;
		dc.setHostName(hostname);
		ctx.setConfig(dc);
				
		return ctx;
	}
	
	
	private void printUsage(String msg) {
		if (msg != null)
			out.println(msg);
		out.println(sm.get("wsdeploy.usage"));
	}

	/**
	 * Reads single bytes up to "\n", "\r\n" or end of stream, without storing the terminator. A
	 * "\r" followed by any other byte is stored, and that next byte is pushed back to be read on
	 * the next pass.
	 */
	private String readPasswd(InputStream in) throws IOException {
		char[] lineBuffer;
		char[] buf;

		buf = lineBuffer = new char[128];

		int room = buf.length;
		int offset = 0;
		int c;

		loop: while (true) {
			switch (c = in.read()) {
			case -1:
			case '\n':
				break loop;

			case '\r':

				int c2 = in.read();
				if ((c2 != '\n') && (c2 != -1)) {
					if (!(in instanceof PushbackInputStream)) {
						in = new PushbackInputStream(in);
					}
					((PushbackInputStream) in).unread(c2);
				} else
					break loop;

			default:
				// The buffer grows by 128 each time. Example: on the 129th character, room drops
				// to -1, so a 256-char buffer is made and room becomes 256-128-1=127, leaving one
				// slot for the character stored just below.
				if (--room < 0) {
					buf = new char[offset + 128];
					room = buf.length - offset - 1;
					System.arraycopy(lineBuffer, 0, buf, 0, offset);
					// The old buffer is blanked before being dropped, so the typed characters
					// don't linger there; the final buffer is blanked the same way after the
					// String is built.
					Arrays.fill(lineBuffer, ' ');
					lineBuffer = buf;
				}
				buf[offset++] = (char) c;
				break;
			}
		}

		if (offset == 0) {
			return null;
		}

		String ret = new String(buf, 0, offset);
		Arrays.fill(buf, ' ');
		return ret;
	}
}
