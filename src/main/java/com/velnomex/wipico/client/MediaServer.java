/*
 * Wraps NanoHTTPD's SimpleWebServer with a check: each request URI is resolved against the first
 * root and served only if its canonical path lies under the canonical path of a shared folder.
 */
package com.velnomex.wipico.client;

import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's HTTP server for the box's players: a URL's path is a file's path under the root, and
 * only files inside the shared folders are served, Range requests included, from the constructor on
 * until stop().
 */
public class MediaServer extends SimpleWebServer {

    private final List<String> sharedPaths = new ArrayList<String>();

    public MediaServer(int port, File wwwroot, List<File> shared) throws IOException {
        super(null, port, wwwroot, true);
        for (File folder : shared) {
            // The trailing separator stops /sdcard/Music from also admitting /sdcard/Music2.
            sharedPaths.add(folder.getCanonicalPath() + File.separator);
        }
        start();
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            // The canonical form removes .. and symlinks, so /sdcard/Music/../secret.txt resolves
            // outside the folder and is refused.
            String path = new File(rootDirs.get(0), session.getUri()).getCanonicalPath();
            for (String folder : sharedPaths) {
                if (path.startsWith(folder)) {
                    return super.serve(session);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return getForbiddenResponse("Not shared.");
    }
}
