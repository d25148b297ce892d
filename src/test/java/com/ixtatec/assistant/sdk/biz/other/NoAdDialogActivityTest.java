/*
 * Drives the pay dialog of ad page 7 against the box server. Its texts and pay buttons come from
 * the dialog config, its link opens the goods launcher, and both close and back finish it with
 * result code 1001. One test changes the server's config to hide QQ pay, reloads it and restores
 * it. Another checks that page 8, which has no dialog, finishes at once.
 */
package com.ixtatec.assistant.sdk.biz.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.ixtatec.assistant.PrefsUtils;
import com.ixtatec.assistant.sdk.BoxTestCase;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.other.loader.DialogMsgConfigloader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

public class NoAdDialogActivityTest extends BoxTestCase {

    @Test
    public void showsTheDialogOfTheAdPageAndCloses() throws Exception {
        NoAdDialogActivity dialog = pageDialog(7);
        assertEquals("Tired of ads?", ((TextView) dialog.findViewById(R.id.txtId_title)).getText().toString());
        assertEquals("Turn them off: ¥6.00 for 30 days.",
                ((TextView) dialog.findViewById(R.id.txtId_detail)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txtId_qq_pay).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txtId_wechat_pay).getVisibility());

        // The link starts NoAdServiceActivity. The shadow only records the start, so the dialog's
        // next started intent can be checked.
        dialog.findViewById(R.id.txtId_to_no_ad_service).performClick();
        assertEquals(NoAdServiceActivity.class.getName(),
                shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());

        dialog.findViewById(R.id.txtId_close).performClick();
        assertEquals(1001, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void theConfigHidesQqPayAndBackCloses() throws Exception {
        // First waits for the config loaded at start, so the reload below is what turns QQ pay
        // off.
        waitFor(() -> PrefsUtils.isQqPayEnabled());
        // The server copies this live map into each /box/dialog/config answer, so the put changes
        // what the reload fetches.
        Map<String, Object> config = (Map<String, Object>) server.catalogue.get("dialogConfig");
        config.put("qqPayEnabled", false);
        try {
            new DialogMsgConfigloader(RuntimeEnvironment.getApplication()).startLoading();
            waitFor(() -> !PrefsUtils.isQqPayEnabled());
        } finally {
            // Restored in finally because the server, and so this map, is shared by every test of
            // the class.
            config.put("qqPayEnabled", true);
        }
        NoAdDialogActivity dialog = pageDialog(7);
        assertEquals(View.GONE, dialog.findViewById(R.id.txtId_qq_pay).getVisibility());

        // Back behaves like the close button: the same 1001 result, and the dialog finishes.
        dialog.onBackPressed();
        assertEquals(1001, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void aPageWithoutDialogFinishesAtOnce() throws Exception {
        // pageDialog has already waited for the config, so page 8 finishing here means it has no
        // dialog, not that loading was unfinished.
        assertTrue(pageDialog(8).isFinishing());
        assertFalse(pageDialog(7).isFinishing());
    }
}
