// Calls the installed shop service (examples/shop) twice: through DII, where the program names
// the operation and its types, and through a proxy configured from the service's WSDL.
// Run as a single-file program with the launchers' classpath:
//   java -cp "stubs/server/target/lib/*" examples/CallService.java http://127.0.0.1:6888/shop/shop

import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceFactory;

public class CallService {

    public static void main(String[] args) throws Exception {
        String location = args[0];
        String ns = "http://wsdlruntime.org/wsdl/shop";
        QName xsdInt = new QName("http://www.w3.org/2001/XMLSchema", "int");
        ServiceFactory factory = ServiceFactory.newInstance();

        Call call = factory.createService(new QName(ns, "shop")).createCall();
        call.setTargetEndpointAddress(location);
        call.setOperationName(new QName(ns, "add"));
        call.addParameter("a", xsdInt, ParameterMode.IN);
        call.addParameter("b", xsdInt, ParameterMode.IN);
        call.setReturnType(xsdInt);
        System.out.println("DII   add(2, 3)    = " + call.invoke(new Object[] {2, 3}));

        // The port is found by the interface's simple name: Shop, then Shop_Port.
        Service service = factory.createService(new URL(location + "?wsdl"), new QName(ns, "shop"));
        Shop shop = (Shop) service.getPort(Shop.class);
        System.out.println("proxy hello(\"Ann\") = " + shop.hello("Ann"));
        System.out.println("proxy add(4, 5)    = " + shop.add(4, 5));
    }
}

/**
 * The operations of the shop this program calls through the proxy; no generated class is needed.
 */
interface Shop extends Remote {

    String hello(String name) throws RemoteException;

    int add(int a, int b) throws RemoteException;
}
