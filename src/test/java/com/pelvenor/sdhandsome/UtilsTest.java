package com.pelvenor.sdhandsome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UtilsTest {
    @Test
    public void consentIsAskedInTheEeaUkAndSwitzerlandOnly() {
        for (String iso3 : new String[]{"DEU", "FRA", "NOR", "ISL", "GBR", "CHE"}) assertFalse(iso3, Utils.isExcludedCountry(iso3));
        for (String iso3 : new String[]{"USA", "KOR", "JPN", ""}) assertTrue(iso3, Utils.isExcludedCountry(iso3));
    }

    @Test
    public void aCountryWithoutConsentIsAPremiumCountry() throws Exception {
        String[] answer = {""};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Utils.URL_IP_INFO = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        String[][] cases = {{"{\"ip\":\"1.2.3.4\",\"country\":\"US\"}", "true"},
                {"{\"ip\":\"1.2.3.4\",\"country\":\"DE\"}", "false"}, {"{\"ip\":\"127.0.0.1\"}", "false"}};
        for (String[] c : cases) {
            answer[0] = c[0];
            Utils.isPremiumCountry = !Boolean.parseBoolean(c[1]);
            Utils.getIpInfo(null);
            for (int i = 0; i < 100 && Utils.isPremiumCountry != Boolean.parseBoolean(c[1]); i++) Thread.sleep(50);
            assertEquals(c[0], Boolean.parseBoolean(c[1]), Utils.isPremiumCountry);
        }
        server.stop(0);
    }
}
