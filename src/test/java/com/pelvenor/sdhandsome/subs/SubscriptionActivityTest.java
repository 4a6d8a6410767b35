/*
 * Opens SubscriptionActivity with the billing tab's intent and checks its state when the billing
 * service is unavailable: the title shows a message, no price rows are added, and isPremium stays
 * false.
 */
package com.pelvenor.sdhandsome.subs;

import static com.pelvenor.sdhandsome.AppSupport.open;
import static com.pelvenor.sdhandsome.AppSupport.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvenor.sdhandsome.R;
import com.pelvenor.sdhandsome.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {
    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void billingUnavailableIsShownAndAppStaysUnpaid() {
        SubscriptionActivity subs = open(SubscriptionActivity.class, tab(server, R.id.tab_billing));
        // The looper is idled so that work the activity posted runs before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Billing service unavailable on device.",
                ((TextView) subs.findViewById(R.id.billingTitle)).getText().toString());
        assertEquals(0, ((LinearLayout) subs.findViewById(R.id.priceItems)).getChildCount());
        assertFalse(Utils.isPremium);
    }
}
