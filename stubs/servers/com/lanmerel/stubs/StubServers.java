package com.lanmerel.stubs;

import java.io.IOException;

/**
 * Starts the stand-in servers of this machine that the app needs: the HTTP stand-in of the
 * maker's servers (LocalServer, with each service's paths).
 */
public class StubServers {
    public final LocalServer http;

    private StubServers(LocalServer http) {
        this.http = http;
    }

    public static StubServers start() throws IOException {
        LocalServer http = new LocalServer(Integer.getInteger("stub.port", 0));
        ResourceServer.register(http);
        FileServer.register(http);
        AccountServer.register(http);
        AuthorizationServer.register(http);
        ImServerApi.register(http);
        return new StubServers(http.start());
    }

    public void stop() {
        http.stop();
    }
}
