package com.lanmero.connector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** One stand-in server and one Main for all tests of a class; each test class runs in a JVM of its own. */
abstract class MainSession {
    static StandIn server;
    static Console console;

    @BeforeAll
    static void start() throws Exception {
        server = new StandIn();
        console = new Console();
    }

    @AfterAll
    static void stop() {
        server.close();
    }
}
