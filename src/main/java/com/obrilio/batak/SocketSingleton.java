/*
 * Holds one process-wide socket.io client. The first get() builds the instance, whose constructor
 * creates a websocket-only socket to the service address, and later callers receive that same
 * socket.
 */
package com.obrilio.batak;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;

public class SocketSingleton {
    public static final String SERVICE_URL = "http://203.0.113.10:80";
    public static final String SERVICE_TEST_URL2 = "http://203.0.113.10:80";


    private Socket mSocket;

    private static SocketSingleton instance = null;

    private SocketSingleton() {
        mSocket = getServerSocket();
    }

    public static SocketSingleton get() {
        // The unlocked check skips locking once the instance exists; getSync repeats the check
        // under the lock so concurrent first calls still build one instance.
        if (instance == null) {
            instance = getSync();
        }

        return instance;
    }

    private static synchronized SocketSingleton getSync() {
        if (instance == null) {
            instance = new SocketSingleton();
        }

        return instance;
    }

    public Socket getSocket() {
        return mSocket;
    }

    public Socket getServerSocket() {
        try {
            IO.Options opts = new IO.Options();
            opts.transports = new String[]{"websocket"};

            // userId is attached only if the app and its uid are already set when the socket is
            // built.
            if (BatakApplication.getInstance() != null && BatakApplication.getInstance().uid != null)
                opts.query = "userId=" + BatakApplication.getInstance().uid;

            mSocket = IO.socket(com.obrilio.batak.utils.Utils.server(SERVICE_URL), opts);
            return mSocket;
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }
}
