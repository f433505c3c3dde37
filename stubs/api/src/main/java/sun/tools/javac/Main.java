// Stand-in for the old JDK compiler entry sun.tools.javac.Main (gone from JDK 9 on): the
// constructor and compile method that WSGen.compile calls, handing on to the system Java compiler.
package sun.tools.javac;

import java.io.OutputStream;
import java.io.PrintStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Runs the Java compiler with command-line arguments, writing its messages to a given stream.
 */
public class Main {

    private OutputStream out;
    private String program;

    /**
     * @param out     where the compiler's messages go
     * @param program the program name (kept for messages)
     */
    public Main(OutputStream out, String program) {
        this.out = out;
        this.program = program;
    }

    /**
     * Compiles with the given javac arguments. Returns true when the compiler reports success.
     */
    public boolean compile(String[] args) {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null) {
            new PrintStream(out, true).println(program + ": no Java compiler in this runtime");
            return false;
        }
        return compiler.run(null, out, out, args) == 0;
    }
}
