package com.mitadex.color;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mitadex.color.activity.HomeActivity;
import com.mitadex.color.view.TabLayoutEx;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTest {

    @Test
    public void startShowsHomeWithDrawerTabsAndVipButton() throws Exception {
        assertTrue(app() instanceof AppEx);
        HomeActivity home = launchHome();
        assertSame(home.getToolbar(), home.getSupportActionBar() == null ? null : home.getToolbar());
        assertNotNull(home.findViewById(R.id.nav_view));
        assertTrue(home.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertEquals(View.VISIBLE, home.findViewById(R.id.vip_fab).getVisibility());
        ViewPager pager = home.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        waitFor("the first category's pictures", () -> {
            TabLayoutEx tabs = home.findViewById(R.id.header_tabs);
            RecyclerView list = home.findViewById(R.id.page_list_recycler_view);
            return tabs != null && tabs.getTabCount() > 0 && list != null && list.getAdapter().getItemCount() > 0;
        });
    }
}
