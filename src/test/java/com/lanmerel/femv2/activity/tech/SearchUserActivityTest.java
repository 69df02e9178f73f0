package com.lanmerel.femv2.activity.tech;

import static com.lanmerel.femv2.AccountScreens.*;
import static com.lanmerel.femv2.TechCircleScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.stubs.AccountServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Finding a technician from the tech-circle tab, their card, and asking them to be friends.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchUserActivityTest {
    @Rule public final AppHost host = AppHost.account();
    private final AppDriver driver = host.driver;

    @Test
    public void findTechnicianOpenTheCardAndAskToBeFriends() {
        MainActivity main = openTechCircleAs(driver, AccountServer.ADMIN_EMAIL, AccountServer.ADMIN_PASSWORD);
        FriendInfoActivity card = openCardFromSearch(driver, main, "mike");
        assertTrue(await(() -> "Mike Ross".equals(text(card, R.id.nick_name_tv)) && "Add friend".equals(text(card, R.id.send_msg))));
        click(card, R.id.send_msg);
        assertTrue(await(() -> "Waiting for an answer".equals(text(card, R.id.send_msg))));
        assertFalse(card.findViewById(R.id.send_msg).isEnabled());
        assertEquals("Friend request sent", toast());
    }
}
