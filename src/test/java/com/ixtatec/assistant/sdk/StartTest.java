/*
 * Opens the launcher of the no-ads goods against the box server and checks that its list shows the
 * catalogue's two goods, printing each one's title and discounted price along the way.
 */
package com.ixtatec.assistant.sdk;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.biz.other.NoAdServiceActivity;
import com.ixtatec.assistant.sdk.biz.other.bean.NoAdListBean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;

public class StartTest extends BoxTestCase {

    /**
     * The README's start runs the stand-in as its own program and names it with -Dbox.host.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        // The in-process server is started only when box.host is still unset, so a server already
        // named from outside is used as it is.
        if (System.getProperty("box.host") == null) {
            BoxTestCase.startServer();
        }
    }

    @AfterClass
    public static void stopServer() {
        // server stays null when the class start was skipped, and then nothing here stops it and
        // the box.host set from outside is kept.
        if (server != null) {
            BoxTestCase.stopServer();
        }
    }

    @Test
    public void theLauncherShowsTheGoodsOfTheCatalogue() throws Exception {
        NoAdServiceActivity launcher = Robolectric.buildActivity(NoAdServiceActivity.class).setup().get();
        ListView list = launcher.findViewById(R.id.list_no_ad_service);
        // The list fills asynchronously, and waitFor idles the main looper until the adapter holds
        // both catalogue entries.
        waitFor(() -> list.getCount() == 2);
        for (int i = 0; i < list.getCount(); i++) {
            NoAdListBean.DataBean.GoodsListBean goods = (NoAdListBean.DataBean.GoodsListBean) list.getItemAtPosition(i);
            System.out.println("goods: " + goods.getTitle() + " " + goods.getDiscountPrice());
        }
        // getView with a null convertView inflates a fresh row for position 0, so its title can be
        // read without the list's own children.
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.txtId_title);
        assertEquals("No ads for 30 days", title.getText().toString());
    }
}
