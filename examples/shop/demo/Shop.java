package demo;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The example service endpoint interface: a string, two ints, a value type and an array.
 */
public interface Shop extends Remote {

	String hello(String name) throws RemoteException;

	int add(int a, int b) throws RemoteException;

	Item make(String name, int qty) throws RemoteException;

	int[] twice(int[] values) throws RemoteException;
}
