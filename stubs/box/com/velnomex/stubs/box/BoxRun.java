/*
 * Runs the TV box stand-in alone, under Robolectric, until stopped (Ctrl-C):
 * mvn -q test -Dtest=BoxRun -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.velnomex.stubs.box;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BoxRun {

    @Test
    public void run() throws Exception {
        new BoxStandIn(RuntimeEnvironment.getApplication(), new File(System.getProperty("build.dir"), "box")).start();
        while (true) {
            BoxStandIn.runMainLooper(1000);
        }
    }
}
