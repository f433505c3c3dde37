// Stand-in for the SAAJ 1.1 API's implementation lookup (package private, used by the factories'
// newInstance methods).
package javax.xml.soap;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Finds and creates the implementation of a factory: the class named by the system property of
 * the factory's name, else the first line of META-INF/services/&lt;factory name&gt; found through
 * the context class loader.
 */
class FactoryFinder {

    static Object find(String factoryId) throws SOAPException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();

        String className = System.getProperty(factoryId);
        if (className == null)
            className = findService(factoryId, loader);
        if (className == null)
            throw new SOAPException("No implementation found for " + factoryId);

        try {
            Class clazz;
            if (loader == null)
                clazz = Class.forName(className);
            else
                clazz = loader.loadClass(className);
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Exception ex) {
            throw new SOAPException("Unable to create " + factoryId + " implementation " + className, ex);
        }
    }

    /**
     * Returns the first line of the service file, trimmed, or null when there is no such file or
     * it gives no name.
     */
    private static String findService(String factoryId, ClassLoader loader) throws SOAPException {
        String resource = "META-INF/services/" + factoryId;
        InputStream in;
        if (loader == null)
            in = ClassLoader.getSystemResourceAsStream(resource);
        else
            in = loader.getResourceAsStream(resource);
        if (in == null)
            return null;

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                String line = reader.readLine();
                if (line == null || line.trim().length() == 0)
                    return null;
                return line.trim();
            } finally {
                reader.close();
            }
        } catch (Exception ex) {
            throw new SOAPException("Unable to read " + resource, ex);
        }
    }
}
