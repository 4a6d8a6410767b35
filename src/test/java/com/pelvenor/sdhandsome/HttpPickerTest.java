/*
 * Drives HttpPicker through a Cronet request to the server rule and checks which static Utils
 * field the response text ends up in. Each fetch blocks on a latch for up to ten seconds until
 * onSucceeded runs. Cronet also reports an HTTP 404 through onSucceeded, so the missing-file fetch
 * still releases the latch. One single-thread executor runs every callback across the three
 * fetches and is shut down at the end.
 */
package com.pelvenor.sdhandsome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.chromium.net.CronetEngine;
import org.chromium.net.UrlRequest;
import org.chromium.net.UrlResponseInfo;
import org.junit.Rule;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

public class HttpPickerTest {
    @Rule
    public StandInServer server = new StandInServer();
    /**
     * One executor serves all three fetches, so their callbacks run one after another on the same
     * thread, never on the test thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Runs a request through HttpPicker as MainActivity does and waits for its end. */
    private void fetch(String url) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The override only counts the latch down and does not call super.
        HttpPicker picker = new HttpPicker() {
            @Override
            public void onSucceeded(UrlRequest request, UrlResponseInfo info) {
                done.countDown();
            }
        };
        // A new engine is built for every fetch; the request starts at once and the latch is
        // awaited below.
        new CronetEngine.Builder(null).build().newUrlRequestBuilder(url, picker, executor).build().start();
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void storesTheFirstLineInBackupLinkWhenTheChainNamesTxtElseInWebLink() throws Exception {
        Files.writeString(new File(server.folder(), "feature.txt").toPath(), "https://play.example/new\nsecond\n");
        Files.writeString(new File(server.folder(), "web").toPath(), "https://web.example/page");
        String base = Utils.SECURE_DOMAIN;   // the server, where the rule pointed the app
        // Both fields are static and outlive earlier tests, so they are cleared first; the empty
        // webLink check then shows that the .txt redirect filled only backupLink.
        Utils.backupLink = Utils.webLink = "";
        fetch(base + "feature");   // redirected to feature.txt
        assertEquals("https://play.example/new", Utils.backupLink);
        assertEquals("", Utils.webLink);
        fetch(base + "web");
        assertEquals("https://web.example/page", Utils.webLink);
        fetch(base + "missing");   // a 404 stores nothing
        assertEquals("https://web.example/page", Utils.webLink);
        executor.shutdown();
    }
}
