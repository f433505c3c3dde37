package com.fensalor.xml.rpc.tools.util;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * <p>Description: A line writer that keeps an indentation level; every line it prints starts
 * with the current indentation.</p>
 */

public class IndentationWriter extends BufferedWriter
{
  /**
   * Spaces added for each indentation level.
   */
  private static final int STEP = 4;

  private int level = 0;

  public IndentationWriter(Writer out)
  {
    super(out);
  }

  /**
   * Prints s on a line of its own at the current indentation.
   */
  public void pln(String s) throws IOException {
    for(int i = 0; i < level * STEP; i++)
      write(' ');
    write(s);
    newLine();
  }

  /**
   * Prints an empty line.
   */
  public void pln() throws IOException {
    newLine();
  }

  /**
   * Prints s, then indents the lines that follow one level more.
   */
  public void plnI(String s) throws IOException {
    pln(s);
    I();
  }

  /**
   * Outdents one level, then prints s.
   */
  public void Opln(String s) throws IOException {
    O();
    pln(s);
  }

  /**
   * Indents one level more.
   */
  public void I() {
    level++;
  }

  /**
   * Outdents one level.
   */
  public void O() {
    level--;
  }
}
