package com.pelvenor.sdhandsome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.chromium.net.CronetEngine;
import org.chromium.net.UrlRequest;
import org.chromium.net.UrlResponseInfo;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

public class HttpPickerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Runs a request through HttpPicker as MainActivity does and waits for its end. */
    private void fetch(String url) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        HttpPicker picker = new HttpPicker() {
            @Override
            public void onSucceeded(UrlRequest request, UrlResponseInfo info) {
                done.countDown();
            }
        };
        new CronetEngine.Builder(null).build().newUrlRequestBuilder(url, picker, executor).build().start();
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void storesTheFirstLineInBackupLinkWhenTheChainNamesTxtElseInWebLink() throws Exception {
        Files.writeString(folder.newFile("feature.txt").toPath(), "https://play.example/new\nsecond\n");
        Files.writeString(folder.newFile("web").toPath(), "https://web.example/page");
        StandInServer server = new StandInServer(folder.getRoot());
        String base = server.start();
        Utils.backupLink = Utils.webLink = "";
        fetch(base + "feature");   // redirected to feature.txt
        assertEquals("https://play.example/new", Utils.backupLink);
        assertEquals("", Utils.webLink);
        fetch(base + "web");
        assertEquals("https://web.example/page", Utils.webLink);
        fetch(base + "missing");   // a 404 stores nothing
        assertEquals("https://web.example/page", Utils.webLink);
        server.stop();
        executor.shutdown();
    }
}
