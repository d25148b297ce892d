/*
 * Covers the launcher list of no-ads goods as the box server serves it. This includes a row on
 * offer with its tips and struck-through original price, a row the server counts as bought, the
 * header text and the back button. It also covers the error view and its retry when the server
 * cannot be reached, and the pay dialog that a price tap opens. Rows are inflated from the adapter
 * and read directly.
 */
package com.ixtatec.assistant.sdk.biz.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.BoxTestCase;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.widgets.progresslayout.ProgressRelativeLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;
import java.util.ArrayList;

public class NoAdServiceActivityTest extends BoxTestCase {

    /**
     * Builds the launcher and blocks until the asynchronously filled list holds both catalogue
     * goods.
     */
    private static NoAdServiceActivity launcherWithGoods() throws InterruptedException {
        NoAdServiceActivity launcher = Robolectric.buildActivity(NoAdServiceActivity.class).setup().get();
        ListView list = launcher.findViewById(R.id.list_no_ad_service);
        waitFor(() -> list.getCount() == 2);
        return launcher;
    }

    private static View item(NoAdServiceActivity launcher, int position) {
        ListView list = launcher.findViewById(R.id.list_no_ad_service);
        // Each call inflates a fresh row from the adapter instead of reading the list's children.
        return list.getAdapter().getView(position, null, list);
    }

    private static TextView text(View parent, int id) {
        return parent.findViewById(id);
    }

    @Test
    public void showsTheGoodsWithPricesOrTheBoughtText() throws Exception {
        // Marked paid before the launcher loads, so the server answers hasBuy true for these goods
        // and the row checked as bought shows that state.
        server.pay("noad_forever");
        NoAdServiceActivity launcher = launcherWithGoods();

        View offer = item(launcher, 0);
        assertEquals("Every ad page, 30 days", text(offer, R.id.txtId_detail).getText().toString());
        assertEquals("Half price this week", text(offer, R.id.txtId_tips).getText().toString());
        assertEquals(View.VISIBLE, text(offer, R.id.txtId_tips).getVisibility());
        TextView original = text(offer, R.id.txtId_original_price);
        assertEquals("¥12.00", original.getText().toString());
        // The original price is struck through: the STRIKE_THRU bit is set in its paint flags.
        assertNotEquals(0, original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals(View.VISIBLE, text(offer, R.id.txtId_discount_price).getVisibility());
        assertEquals(View.GONE, text(offer, R.id.txtId_buyed).getVisibility());

        View bought = item(launcher, 1);
        assertEquals(View.GONE, text(bought, R.id.txtId_tips).getVisibility());
        assertEquals("Bought", text(bought, R.id.txtId_buyed).getText().toString());
        assertEquals(View.VISIBLE, text(bought, R.id.txtId_buyed).getVisibility());
        assertEquals(View.GONE, text(bought, R.id.txtId_discount_price).getVisibility());
        assertEquals(View.GONE, text(bought, R.id.txtId_original_price).getVisibility());
        // Read from the window rather than from a row: the header's detail text, which the server
        // sends as freeAdContent.
        assertEquals("Buy once: no ads in the assistant.", text(launcher.getWindow().getDecorView(),
                R.id.txtId_detail).getText().toString());

        launcher.findViewById(R.id.img_back).performClick();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void anUnreachableServerShowsTheErrorViewAndRetryLoadsAgain() throws Exception {
        // Binding port 0 and closing the socket yields a port with nothing listening on it, so the
        // launcher's request fails to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Overrides the box.host that startServer set. It is restored below before the retry, and
        // stopServer clears it at the end of the class.
        System.setProperty("box.host", "http://127.0.0.1:" + closed.getLocalPort());
        NoAdServiceActivity launcher = Robolectric.buildActivity(NoAdServiceActivity.class).setup().get();
        ProgressRelativeLayout progress = launcher.findViewById(R.id.progressLayId);
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText appends to found on every poll and matches case-insensitive
        // containment, so only the first match is checked for being shown.
        waitFor(() -> {
            progress.findViewsWithText(found, "Check the network", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty() && found.get(0).isShown();
        });
        assertEquals(View.GONE, launcher.findViewById(R.id.list_no_ad_service).getVisibility());

        // Points the app back at the running server before the retry, so the reload can succeed.
        System.setProperty("box.host", "http://127.0.0.1:" + server.port());
        found.clear();
        progress.findViewsWithText(found, "Retry", View.FIND_VIEWS_WITH_TEXT);
        // The text search also matches any non-button view whose text contains Retry, so only a
        // Button is clicked.
        found.removeIf(view -> !(view instanceof Button));
        found.get(0).performClick();
        ListView list = launcher.findViewById(R.id.list_no_ad_service);
        // Retry loads again: the list, GONE while the error showed, must refill to two goods and
        // be shown.
        waitFor(() -> list.getCount() == 2 && list.isShown());
    }

    @Test
    public void tappingThePriceOpensThePayDialogForThoseGoods() throws Exception {
        NoAdServiceActivity launcher = launcherWithGoods();
        // Tapping row 0's discounted price starts NoAdDialogActivity for that row's goods. The
        // recorded intent is then run by hand, as the host would run it.
        item(launcher, 0).findViewById(R.id.txtId_discount_price).performClick();

        Intent started = shadowOf(launcher).getNextStartedActivity();
        NoAdDialogActivity dialog = Robolectric.buildActivity(NoAdDialogActivity.class, started).setup().get();
        assertEquals("No ads for 30 days", text(dialog.getWindow().getDecorView(), R.id.txtId_title).getText().toString());
        assertEquals("Pay ¥6.00 and the ads are off for 30 days.", text(dialog.getWindow().getDecorView(),
                R.id.txtId_detail).getText().toString());
        // Opened for goods rather than for an ad page, the dialog hides its link to the goods
        // list.
        assertEquals(View.GONE, dialog.findViewById(R.id.txtId_to_no_ad_service).getVisibility());
    }
}
