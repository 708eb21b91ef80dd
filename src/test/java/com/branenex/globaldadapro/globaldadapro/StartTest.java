package com.branenex.globaldadapro.globaldadapro;

import android.app.Activity;

import com.branenex.globaldadapro.globaldadapro.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.server();
        StubServer.reset();
        StubServer.state().ads.clear();
    }

    @Test
    public void launcherOpensTheTabsWithGoodsThenTheClassifyTabShowsCategories() {
        Activity main = Host.launch();
        assertEquals(MainActivity.class, main.getClass());
        String goods = StubServer.state().goods.get(0).goods_name;
        assertTrue(Host.pump(() -> Host.texts(main).toString().contains("首页, 分类, 购物车, 我的"), 10000));
        assertTrue("home shows the server's goods", Host.pump(() -> Host.texts(main).stream().anyMatch(t -> t.contains(goods.substring(0, 4))), 15000));

        main.findViewById(R.id.rl_classify).performClick();
        String category = StubServer.state().categories.stream().filter(c -> "0".equals(c.parent_id)).findFirst().get().cat_name;
        assertTrue("classify shows the server's categories", Host.pump(() -> Host.texts(main).contains(category), 15000));
    }
}
