package com.velnomex.wipico.client;

import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.io.IOException;

/**
 * The phone's HTTP server for the box's players: files under the root, Range requests included,
 * from the constructor on until stop().
 */
public class MediaServer extends SimpleWebServer {

    public MediaServer(int port, File wwwroot) throws IOException {
        super(null, port, wwwroot, true);
        start();
    }
}
