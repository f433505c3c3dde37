package com.fensalor.util;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A class that manages internationalized strings representing messages.
 */
public class StringManager {
  private ResourceBundle catalog;

  /**
   * The bundle name is the package name plus ".LocalStrings". ResourceBundle.getBundle throws
   * MissingResourceException when no such bundle exists, so creating a manager fails for a package
   * without one.
   */
  protected StringManager(String packageName) {
    String bundleName = packageName + ".LocalStrings";
    catalog = ResourceBundle.getBundle(bundleName);
  }

  /**
   * Get a string from the underlying resource bundle, or the key itself
   * if the key does not exist.
   */
  public String get(String key) {
    try {
      // A missing key prints its stack trace and returns the key itself, so callers always get
      // some text back.
      return catalog.getString(key);
    } catch (MissingResourceException ex) {
      ex.printStackTrace();
      return key;
    }
  }

  /**
   * Get a string from the underlying resource bundle and format it with
   * the given arguments, if there are any.
   */
  public String get(String key, Object[] args) {
    String format = get(key);

    // With null or empty args the pattern is returned as stored, without MessageFormat processing.
    // Otherwise "{0}" in the pattern is replaced by args[0], and so on.
    if (args == null || args.length == 0)
	return format;
    else
	return MessageFormat.format(format, args);
  }

  /**
   * Get a string from the underlying resource bundle and format it with
   * the given object.
   */
  public String get(String key, Object arg) {
    Object[] args = new Object[1];
    args[0] = arg;
    return get(key, args);
  }

  /**
   * Get a string from the underlying resource bundle and format it with
   * the given objects.
   */
  public String get(String key, Object arg1, Object arg2) {
    Object[] args = new Object[2];
    args[0] = arg1;
    args[1] = arg2;
    return get(key, args);
  }

  /**
   * Get a string from the underlying resource bundle and format it with
   * the given objects.
   */
  public String get(String key, Object arg1, Object arg2, Object arg3) {
    Object[] args = new Object[3];
    args[0] = arg1;
    args[1] = arg2;
    args[2] = arg3;
    return get(key, args);
  }

  /**
   * The string managers created so far, keyed by package name.
   */
  private static Hashtable managers = new Hashtable();

  /**
   * Get the string manager for a particular package.
   * @param packageName Name of the package for which a
   *    string manager is required
   */
  public synchronized static StringManager getManager(String packageName) {
    // There is one manager per package name, kept for the life of the class. The method is
    // synchronized, so concurrent first calls share a single instance.
    StringManager manager = (StringManager)managers.get(packageName);
    if (manager == null) {
	manager = new StringManager(packageName);
	managers.put(packageName, manager);
    }
    return manager;
  }

  /**
   * Get the string manager for the package of the class specified.
   *
   * @param cls A class whose package's string manager is to be retrieved
   */
  public static StringManager getManager(Class cls) {
    // Classes in the same package share one manager and one bundle.
    return getManager(cls.getPackage().getName());
  }
}
