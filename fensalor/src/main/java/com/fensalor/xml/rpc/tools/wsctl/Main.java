/*
 * Command-line tool that manages web services on a server. It parses options (-s host:port, -u,
 * -p) and then one command (install, uninstall, list, start, stop or restart) with its operands,
 * fills in defaults and prompts for a missing password. It then carries out the command through a
 * WSCtlManager built from the server, port and credentials. Install first requires the archive's
 * manifest to mark it as an enterprise archive that names a server equal to the target host:port;
 * main exits 0 on success and 1 on failure.
 */
package com.fensalor.xml.rpc.tools.wsctl;

import com.fensalor.util.StringManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class Main
{
  private String command;
  private String serverName;
  private String port;
  private String username;
  private String password;
  private String webServiceName;
  private String archiveFile;
  private static StringManager sm =
    StringManager.getManager(Main.class);
  private PrintStream out;

  private Main(PrintStream out)
  {
    this.out = out;
  }

  /**
   * Returns false when parsing fails, when an install check fails, or when any command throws,
   * after printing the trace; restart is a stop followed by a start.
   */
  public boolean run(String[] args)
  {
    if (!parseArguments(args))
      return false;

    try
    {
      // Check if the file has a valid host info in the manifest
      if (command.equals("install")) {
        if (! isValid(archiveFile)) {
          out.println(sm.get("wsctl.archiveFile.invalidation", archiveFile));
          return false;
        }

        String host = getHost(archiveFile);
        // A localhost target is replaced by the machine's host name, so it can match the name
        // written in the manifest.
        serverName = LocalhostToHostname(serverName);
        // Exact, case-sensitive string match: the manifest's server value must read name:port,
        // e.g. a target host with port 6888 needs the value host:6888.
        if (! host.equals(serverName + ":" + port)) {
          out.println(sm.get("wsctl.host.notEquals", host, serverName + ":" + port));
          return false;
        }

        int pos = host.lastIndexOf(':');
        if (pos != -1) {
          serverName = host.substring(0,pos);
          port       = host.substring(pos+1);
        }

        File file = new File(archiveFile);
        WSCtlManager wscm =
          new WSCtlManager(serverName,port,username,password);
        wscm.installWebService(webServiceName, file.getCanonicalPath(), null, null, "auto");
      }
      else if (command.equals("uninstall"))
      {
        WSCtlManager wscm =
          new WSCtlManager(serverName,port,username,password);
        wscm.uninstallWebService(webServiceName);
      }
      else if (command.equals("list"))
      {
        WSCtlManager wscm =
          new WSCtlManager(serverName,port,username,password);
        printWebServiceInfos(wscm.getWebServiceInfos());
      }
      else if (command.equals("start"))
      {
        WSCtlManager wscm =
          new WSCtlManager(serverName,port,username,password);
        wscm.startWebService(webServiceName);
      }
      else if (command.equals("stop"))
      {
        WSCtlManager wscm =
          new WSCtlManager(serverName,port,username,password);
        wscm.stopWebService(webServiceName);
      }
      else if (command.equals("restart"))
      {
        WSCtlManager wscm =
          new WSCtlManager(serverName,port,username,password);
        wscm.stopWebService(webServiceName);
        wscm.startWebService(webServiceName);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }

    return true;
  }

   /**
    * Splits at the last colon, swaps a server part equal to localhost in any case for the local
    * host name, and rejoins the port. For example, LOCALHOST:80 becomes the machine's name plus
    * :80. If the lookup fails, localhost is kept.
    */
   private String LocalhostToHostname(String hostname) {
     if (hostname == null) {
       return null;
     }
     String server = null;
     String port = null;
     //
     // Parse host and port information
     //
     int pos = hostname.lastIndexOf(':');
     if (pos != -1) {
       server = hostname.substring(0, pos);
       port = hostname.substring(pos + 1);
     }
     else {
       server = hostname;
     }

     if ("localhost".equalsIgnoreCase(server)) {
       try {
         server = InetAddress.getLocalHost().getHostName();
       }
       catch (UnknownHostException e) {
          /* ignore */
       }
     }
     if (port != null) {
       return server + ":" + port;
     } else {
       return server;
     }
   }

  /**
   * True only when the jar opens, has a manifest, its main attribute Enterprise-Archive is exactly
   * True, and a server attribute is present; any IOException gives false.
   */
  private boolean isValid(String archiveFile) {
    Manifest man;
    try {
      JarFile jar = new JarFile(archiveFile);
      try {
        man = jar.getManifest();
      } finally {
        jar.close();
      }
    } catch (IOException e) {
      return false;
    }
    if (man == null)
      return false;
    Attributes global = man.getMainAttributes();
    java.lang.String value = global.getValue("Enterprise-Archive");
    String server = global.getValue("server");
    if ((value != null) && value.equals("True") && (server != null))
      return true;
    else
      return false;
  }

  /**
   * Called only after isValid has passed, so the manifest and its server attribute are known to
   * exist here.
   */
  private String getHost(String appname) throws Exception {
     JarFile jar = new JarFile(appname);
     Manifest man = jar.getManifest();
     jar.close();
     Attributes global = man.getMainAttributes();
     return global.getValue("server");
  }

  /**
   * Prints a title and a 78-dash rule, then one row per service, reusing the same buffer for every
   * row.
   */
  private void printWebServiceInfos(WebServiceInfo[] infoArray)
  {
    char[] line = new char[78];

    out.println(sm.get("wsctl.list.title"));
    Arrays.fill(line, '-');
    out.println(line);

    for (int i=0; i<infoArray.length; i++)
    {
      formatLine(line, infoArray[i].getName(),
                       infoArray[i].getDescription(),
                       infoArray[i].getStateString()
                );
      out.println(line);
    }
  }

  /**
   * Fixed columns over the 78-char buffer: name at 0 with width 20, description at 21 with width
   * 46, and state at 68 with width 10, which ends exactly at the last char.
   */
  private void formatLine(char[] line, String name, String description, String state)
  {
    Arrays.fill(line, ' ');
    formatCell(line, 0, 20, name);
    formatCell(line, 21, 46, description);
    formatCell(line, 68, 10, state);
  }

  /**
   * Copies up to max_len-3 chars and then writes dots up to max_len. For width 20, a 25-char name
   * shows its first 17 chars plus "...", while a name of 17 chars or fewer is copied whole.
   */
  private void formatCell(char[] line, int start, int max_len, String s)
  {
    if (s==null)
      return;
    for (int i=0; i<s.length(); i++)
    {
      if (i < max_len-3)
        line[start+i] = s.charAt(i);
      else if (i < max_len)
        line[start+i] = '.';
      else
        return;
    }
  }

  /**
   * Options must come before the command, and each of -s, -u and -p takes the next argument. A
   * missing operand raises ArrayIndexOutOfBoundsException, which is turned into the usage text,
   * and so is any trailing extra argument.
   */
  private boolean parseArguments(String[] args)
  {
    int argIndex = 0;
    try
    {
      while(argIndex < args.length)
      {
        if (args[argIndex].equals("-s"))
        {
          argIndex++;
          // Splits at the last colon; without a colon, only the server is set and the port falls
          // back to the default below.
          String serverport = args[argIndex];
          int pos = serverport.lastIndexOf(':');
          if (pos != -1)
          {
            serverName = serverport.substring(0,pos);
            port       = serverport.substring(pos+1);
          }
          else
            serverName = serverport;
        }
        else if (args[argIndex].equals("-u"))
        {
          argIndex++;
          username = args[argIndex];
        }
        else if (args[argIndex].equals("-p"))
        {
          argIndex++;
          password = args[argIndex];
        }
        else if (args[argIndex].startsWith("-"))
        {
          printUsage(sm.get("wsctl.unknown.option", args[argIndex]));
          return false;
        }
        else
          break;
        argIndex++;
      }

      command = args[argIndex++];
      if (command.equals("install"))
      {
        // Install needs both a service name and an archive path after the command.
        if(argIndex+2 > args.length)
        {
          printUsage(null);
          return false;
        }
        webServiceName = args[argIndex++];
        archiveFile = args[argIndex++];
      }
      else if (command.equals("list"))
      {
        // No more args
      }
      else if (command.equals("start") || command.equals("stop") ||
               command.equals("uninstall") || command.equals("restart"))
      {
        webServiceName = args[argIndex++];
      }
      else
      {
        printUsage(sm.get("wsctl.unknown.option", command));
        return false;
      }

      if (argIndex < args.length)
      {
        printUsage(null);
        return false;
      }
    }
    catch(ArrayIndexOutOfBoundsException e)
    {
      printUsage(null);
      return false;
    }

    // Set default values if not provided
    if (serverName == null || serverName.equals(""))
      serverName = "localhost";
    if (port == null || port.equals(""))
      port = "6888";
    if (username == null || username.equals(""))
      username = "admin";
    // The prompt goes to stderr so stdout output stays clean; -p with an empty value skips the
    // prompt, since only null triggers it.
    if (password == null)
    {
      try
      {
        System.err.print(sm.get("wsctl.enter.password"));
        System.err.flush();
        password = readPasswd(System.in);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        return false;
      }
    }

    return true;
  }

  /**
   * @return null on EOF or an empty line
   */
  private String readPasswd(InputStream in)
    throws IOException
  {
    // Reads one byte at a time until LF, EOF, or CR followed by LF or EOF, and each byte becomes
    // one char with no charset decoding.
    char[] lineBuffer;
    char buf[];

    lineBuffer = buf = new char[128];

    int room = buf.length;
    int offset = 0;
    int c;

loop:
    while (true)
    {
      switch (c = in.read())
      {
        case -1:
        case '\n':
          break loop;

        // A CR followed by another byte pushes that byte back and falls through, so the CR itself
        // is stored as a password char.
        case '\r':
          int c2 = in.read();
          if ((c2 != '\n') && (c2 != -1))
          {
            if (!(in instanceof PushbackInputStream))
              in = new PushbackInputStream(in);
            ((PushbackInputStream)in).unread(c2);
          }
          else
            break loop;

        default:
          // Grows the buffer when it is full: at the 129th char, room reaches -1, the new buffer
          // holds 256 chars, and room becomes 256-128-1 = 127, leaving space for the char stored
          // just below.
          if (--room < 0)
          {
            buf = new char[offset + 128];
            room = buf.length - offset - 1;
            System.arraycopy(lineBuffer, 0, buf, 0, offset);
            // We clear the old buffer, so the passwd is not left in memory.
            Arrays.fill(lineBuffer, ' ');
            lineBuffer = buf;
          }
          buf[offset++] = (char) c;
          break;
      }
    }

    if (offset == 0)
      return null;

    String ret = new String(buf, 0, offset);
    // Blanks the buffer once the String is built, so only the returned String holds the password.
    Arrays.fill(buf, ' ');

    return ret;
  }

  private void printUsage(String msg)
  {
    if (msg != null)
    {
      out.println(msg+"\n");
    }

    out.println(sm.get("wsctl.usage"));
  }

  public static void main( String[] args )
  {
    Main wsctl = new Main(System.out);
    // Exit code 0 means the command succeeded and 1 that parsing or the command failed.
    System.exit(wsctl.run(args) ? 0 : 1);
  }
}
