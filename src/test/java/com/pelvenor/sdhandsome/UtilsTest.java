/*
 * Tests two static Utils checks: which ISO alpha-3 country codes are excluded from consent, and
 * how getIpInfo sets isPremiumCountry from the country in the IP answer served by the rule's
 * server. getIpInfo answers in the background, so the second test polls the flag.
 */
package com.pelvenor.sdhandsome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

public class UtilsTest {
    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void consentIsAskedInTheEeaUkAndSwitzerlandOnly() {
        // The six codes that must still be asked for consent; an empty code counts as excluded,
        // like any code outside the list.
        for (String iso3 : new String[]{"DEU", "FRA", "NOR", "ISL", "GBR", "CHE"}) assertFalse(iso3, Utils.isExcludedCountry(iso3));
        for (String iso3 : new String[]{"USA", "KOR", "JPN", ""}) assertTrue(iso3, Utils.isExcludedCountry(iso3));
    }

    @Test
    public void aCountryWithoutConsentIsAPremiumCountry() throws Exception {
        File answer = new File(server.folder(), "ip.json");
        Utils.URL_IP_INFO = Utils.SECURE_DOMAIN + answer.getName();
        // An answer with no country field leaves the flag false.
        String[][] cases = {{"{\"ip\":\"1.2.3.4\",\"country\":\"US\"}", "true"},
                {"{\"ip\":\"1.2.3.4\",\"country\":\"DE\"}", "false"}, {"{\"ip\":\"127.0.0.1\"}", "false"}};
        for (String[] c : cases) {
            Files.writeString(answer.toPath(), c[0]);
            // The flag starts at the opposite of the expected value, so the loop below can only
            // end early once getIpInfo has written it.
            Utils.isPremiumCountry = !Boolean.parseBoolean(c[1]);
            Utils.getIpInfo(null);
            // Polls for up to five seconds, 100 rounds of 50 ms.
            for (int i = 0; i < 100 && Utils.isPremiumCountry != Boolean.parseBoolean(c[1]); i++) Thread.sleep(50);
            assertEquals(c[0], Boolean.parseBoolean(c[1]), Utils.isPremiumCountry);
        }
    }
}
