package de.blinkt.openvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import de.blinkt.openvpn.AppHost;
import de.blinkt.openvpn.service.SubmitVpnStatusService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import unnamed.PrefsStore;
import unnamed.PrivacyDialog;

public class HomeActivityTest extends AppHost {
    @Test
    public void launchShowsHomeTabWithPrivacyDialogOnFirstRun() {
        HomeActivity home = launchHome();
        assertEquals(0, home.viewPager.getCurrentItem());
        assertEquals(4, home.pagerAdapter.getItemCount());
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof PrivacyDialog);
        assertEquals(SubmitVpnStatusService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("本机", PrefsStore.getString("device_area"));
    }
}
