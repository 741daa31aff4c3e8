/*
 * Part of the stand-in for the platform's API server (see ApiServer): runs it by hand.
 */
package com.dornelix.stub.server;

import java.io.File;

/**
 * Starts the API server stand-in: {@code ServerMain <port> [data file]}; runs until stopped.
 */
public class ServerMain {

    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer(args.length > 1 ? new File(args[1]) : ApiServer.DEFAULT_DATA);
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API server stand-in listening at " + server.getUrl());
        Thread.currentThread().join();
    }
}
