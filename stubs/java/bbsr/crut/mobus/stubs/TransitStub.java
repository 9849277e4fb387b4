// Stand-in for the app's transit web service, used by tests and the README's start run.
// No canned replies: every reply is computed from the data file and state kept in memory.
package bbsr.crut.mobus.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;

/** The stand-in server on 127.0.0.1; port 0 picks a free port. */
public final class TransitStub {
    private final HttpServer server;
    private final TransitData data;
    private final Dispatcher dispatcher = new Dispatcher();

    private TransitStub(HttpServer server, TransitData data) {
        this.server = server;
        this.data = data;
    }

    public static TransitStub start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            TransitStub stub = new TransitStub(server, TransitData.load("/transit-data.json"));
            new RouteMethods(stub.data).register(stub.dispatcher);
            new PassCardMethods(stub.data).register(stub.dispatcher);
            new AccountMethods(stub.data).register(stub.dispatcher);
            new TripMethods(stub.data).register(stub.dispatcher);
            new AnnouncementMethods(stub.data).register(stub.dispatcher);
            new FeedbackMethods(stub.data).register(stub.dispatcher);
            new PassPurchaseMethods(stub.data, stub.baseUrl()).register(stub.dispatcher);
            new JourneyMethods(stub.data).register(stub.dispatcher);
            new TicketMethods(stub.data, stub.baseUrl()).register(stub.dispatcher);
            server.createContext("/", stub.dispatcher);
            server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + Dispatcher.PREFIX;
    }

    public TransitData data() { return data; }

    public void stop() { server.stop(0); }

    public static void main(String[] args) {
        TransitStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(stub.baseUrl());
    }
}
