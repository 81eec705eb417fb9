package com.renvato.forall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renvato.forAll.time2021.rfdscdz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        StandIn.setUp();
        AppInfo.allData = null;
    }

    @Test
    public void startUpChainLoadsConfigAndSettings() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(a.findViewById(R.id.show_pl), a.recyclerView);
        assertTrue(a.loadingDialog.isShowing());

        assertTrue(StandIn.idleUntil(() -> AppInfo.allData != null, 10000));
        assertEquals(StandIn.base(), MainActivity.serverUrl);
        assertEquals("App15Key-7f3a", MainActivity.serverKey);
        assertTrue(StandIn.log().contains("GET /Apps/App15/api.php User-Agent=App15Key-7f3a -> 200"));
        assertEquals("1 in false store", AppInfo.pl + " " + AppInfo.inOut + " " + AppInfo.upd + " " + AppInfo.updInStOrSer);
        assertEquals("market://details?id=com.renvato.forAll.time2021.rfdscdz", AppInfo.link);
        assertEquals("00000000-0000-0000-0000-000000000015", AppInfo.one);
        assertEquals("{\"interstitial_1\":{\"network\":\"standin\",\"unit\":\"interstitial_1\"}}", AppInfo.allData);
    }
}
