/*
 * Feeds CheckEndpoint nested types that break the rules for a remote endpoint, and expects a
 * WSGenException whose message contains a fragment naming the fault. Good passes checkEndpoint and
 * then serves as the interface for checkEndpointImpl. That method must refuse a class that does
 * not implement Good and one that is abstract.
 */
package com.fensalor.xml.rpc.tools.wsgen;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.junit.Test;

public class CheckEndpointTest {

	public interface NotRemote { String a() throws RemoteException; }
	public interface WithConstant extends Remote { int MAX = 1; }
	public interface NoRemoteException extends Remote { String a(); }
	/**
	 * IllegalStateException is unchecked, and the refusal message is expected to name it.
	 */
	public interface Unchecked extends Remote { String a() throws RemoteException, IllegalStateException; }
	public interface BadReturn extends Remote { NoDefault a() throws RemoteException; }
	public interface BadParameter extends Remote { void a(NoDefault n) throws RemoteException; }
	/**
	 * Accepted even though it declares IOException besides RemoteException and takes an int array.
	 */
	public interface Good extends Remote { String a(int[] v) throws RemoteException, java.io.IOException; }
	/** not a value type: no public no-argument constructor */
	public static class NoDefault { public NoDefault(int i) { } }
	/**
	 * Implements Good but is abstract, so only the concreteness check can refuse it.
	 */
	public static abstract class AbstractGood implements Good { }

	@Test
	public void endpointRefusals() {
		// Each row holds the type to check and the fragment its refusal must contain. NoDefault,
		// being a class, trips the interface check first.
		Object[][] bad = { { NoDefault.class, "not an interface" }, { NotRemote.class, "java.rmi.Remote" },
				{ WithConstant.class, "constants: MAX" }, { NoRemoteException.class, "does not throw java.rmi.RemoteException" },
				{ Unchecked.class, "throws java.lang.IllegalStateException" }, { BadReturn.class, "return type" },
				{ BadParameter.class, "parameter of type " + NoDefault.class.getName() } };
		for (int i = 0; i < bad.length; i++) {
			try {
				// fail throws an AssertionError, which the catch does not take, so any type that
				// is accepted fails the test.
				CheckEndpoint.checkEndpoint((Class) bad[i][0]);
				fail(bad[i][1].toString());
			} catch (WSGenException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(bad[i][1].toString()));
			}
		}
	}

	@Test
	public void implementationRefusals() throws WSGenException {
		// Good must pass first, otherwise the test ends here with WSGenException.
		CheckEndpoint.checkEndpoint(Good.class);
		Object[][] bad = { { NoDefault.class, "does not implement" }, { AbstractGood.class, "concrete" } };
		for (int i = 0; i < bad.length; i++) {
			try {
				CheckEndpoint.checkEndpointImpl(Good.class, (Class) bad[i][0]);
				fail(bad[i][1].toString());
			} catch (WSGenException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(bad[i][1].toString()));
			}
		}
	}
}
