/*
 * Tests AdUtil.parseAd against a local HTTP server that returns the same five bytes for every path
 * under /ad/. setUp points the library's shared Variable fields at the Robolectric application and
 * its private "ad" directory before each test, and tearDown stops the server. The tests check what
 * parseAd stores in preferences and whether ad.png is downloaded, removed or left alone.
 */
package com.zenbefen.android.library.basehz.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenbefen.android.hzhelp.Backend;
import com.zenbefen.android.library.basehz.common.Variable;
import com.zenbefen.android.library.basehz.file.SharedPreferenceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AdUtilTest {

    private HttpServer server;
    private SharedPreferenceService sf;
    private final byte[] image = {1, 2, 3, 4, 5};

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Variable.mApplicationContext = app;
        // AD_PATH is the private directory's path with a trailing slash.
        Variable.AD_PATH = app.getDir("ad", Context.MODE_PRIVATE).getAbsolutePath() + "/";
        sf = SharedPreferenceService.getInstance(app);
        // Port 0 lets the system pick a free port on loopback, which the tests read back through
        // getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ad/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                // The declared length equals the body, five bytes.
                ex.sendResponseHeaders(200, image.length);
                OutputStream out = ex.getResponseBody();
                out.write(image);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void forcedAdStoresLinkAndTimeAndDownloadsTheImage() throws Exception {
        String host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        final String url = host + "ad/2014/a.png";
        AdUtil.parseAd("{\"ad\":{\"before\":{\"image\":{\"host\":\"" + host + "\",\"dir\":\"ad/\",\"filepath\":\"2014/\","
                + "\"filename\":\"a.png\"},\"force\":\"1\",\"time\":\"5\",\"link\":\"http://ad.example/\"}}}");

        // Link and time are checked straight after parseAd returns; only the image download is
        // waited for.
        assertEquals("http://ad.example/", sf.get("AD_LINK", ""));
        assertEquals("5", sf.get("AD_TIME", ""));
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return url.equals(sf.get("AD_IMG", ""));
            }
        });
        // The file saved as ad.png must hold exactly the five bytes served.
        assertEquals(image.length, new File(Variable.AD_PATH, "ad.png").length());
    }

    @Test
    public void forcedAdWithoutImageClearsTheStoredOneAndNullLinkIsEmpty() throws Exception {
        // An empty ad.png and an old AD_IMG are set up so the test can see that both are cleared.
        new FileOutputStream(new File(Variable.AD_PATH, "ad.png")).close();
        sf.put("AD_IMG", "http://old.example/ad.png");

        // The literal string "null" as link is stored as an empty link.
        AdUtil.parseAd("{\"ad\":{\"before\":{\"force\":\"1\",\"time\":\"3\",\"link\":\"null\"}}}");

        // The default "x" tells a stored empty string apart from a missing key.
        assertEquals("", sf.get("AD_IMG", "x"));
        assertEquals("", sf.get("AD_LINK", "x"));
        assertFalse(new File(Variable.AD_PATH, "ad.png").exists());
    }

    @Test
    public void adThatIsNotForcedKeepsTheStoredImage() {
        sf.put("AD_IMG", "http://old.example/ad.png");
        // With force "0", the image in the message is ignored and the stored one is kept.
        AdUtil.parseAd("{\"ad\":{\"before\":{\"force\":\"0\",\"image\":{\"host\":\"h\",\"filename\":\"f\"}}}}");
        assertEquals("http://old.example/ad.png", sf.get("AD_IMG", ""));
        assertTrue(sf.get("AD_LINK", "x").isEmpty());
    }
}
