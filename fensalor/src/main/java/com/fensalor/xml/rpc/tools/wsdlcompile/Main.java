/*
 * Command-line entry point that reads a WSDL file into a WebServiceConfig and hands it to WSGen to
 * generate Java code under a destination directory. generate parses options into fields, reads the
 * WSDL, builds a DeployContext from those fields, and then runs the generator. Each failure is
 * reported and makes generate return false, which main turns into exit status 1; success gives
 * status 0.
 */
package com.fensalor.xml.rpc.tools.wsdlcompile;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.server.WebServiceConfig;
import com.fensalor.xml.rpc.tools.wsdeploy.DeployContext;
import com.fensalor.xml.rpc.tools.wsgen.WSGen;
import com.fensalor.xml.rpc.tools.wsgen.WSGenException;
import com.fensalor.xml.wsdl.WSConfigReader;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public class Main {

	private String wsdlFile = null;
	private String destPath = null;
	private boolean genClientSkelecton = false;
	private boolean genServiceImplSkelecton = false;
	private boolean keep = false;
	private PrintStream out = null;

	private static StringManager sm = StringManager.getManager(Main.class);

	public Main(PrintStream out) {
		this.out = out;
	}

	public boolean generate(String[] args) {
		if (!parseArgs(args)) {
			return false;
		}
		WSConfigReader reader = new WSConfigReader();
		WebServiceConfig conf = null;
		// Any Throwable from reading the WSDL ends the run. The stack trace goes to standard error
		// whatever stream out is, since printStackTrace() is called without an argument.
		try {
			conf = reader.readWSDL(wsdlFile);
		} catch (Throwable e) {
			out.println(sm.get("wsdlc.readwsdl.failed", wsdlFile));
			e.printStackTrace();
			return false;
		}
		DeployContext ctx = prepareContext();
		WSGen gen = new WSGen(ctx);
		try {
			gen.doWSDLToJava(conf);
		} catch (WSGenException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private DeployContext prepareContext() {
		DeployContext ctx = new DeployContext();
		// The destination serves as both the source and the output directory of the generated
		// code.
		ctx.setOutputDir(new File(destPath));
		ctx.setSourceDir(new File(destPath));
		ctx.setGenClientSkelecton(genClientSkelecton);
		ctx.setGenServiceImplSkelecton(genServiceImplSkelecton);
		ctx.setKeep(keep);
		return ctx;
	}

	public static void main(String[] args) {
		Main main = new Main(System.err);

		System.exit((main.generate(args)) ? 0 : 1);
	}

	/**
	 * Options come first, and the first argument not starting with '-' marks the positionals.
	 * There must be at least two of them, the WSDL path and then the destination, and any further
	 * ones are ignored. E.g. {"-client","a.wsdl","gen"} gives pos 1, so wsdlFile is "a.wsdl" and
	 * destPath is "gen". With only options, pos stays args.length and usage is shown.
	 */
	private boolean parseArgs(String[] args) {
		int pos = args.length;

		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.equals("-client")) {
				genClientSkelecton = true;
			} else if ("-impl".equals(arg)) {
				genServiceImplSkelecton = true;
			} else if ("-keep".equals(arg)) {
				keep = true;
			} else if (arg.startsWith("-")) {
				usage(sm.get("wsdlc.unknown.option", arg));
				return false;
			} else {
				pos = i;
				break;
			}
		}

		if ((args.length - pos) >= 2) {
			wsdlFile = args[pos];
			destPath = args[pos + 1];
		} else {
			usage("");
			return false;
		}

		return true;
	}

	private void usage(String msg) {
		if (msg != null)
			out.println(msg + "\n");
		out.println(sm.get("wsdlcompile.usage"));
	}

}
