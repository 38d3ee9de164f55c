/*
 * Tests the dialogs of AP_Popups under Robolectric: buttons are pressed on the latest AlertDialog,
 * and the index that the game receives is read back through received(). The buttons map as
 * positive to 0, negative to 1 and neutral to 2. Canceling answers with the index each popup
 * chooses. The loader dialog is a single dialog that is reused and updated. The rate popup opens
 * the store listing.
 */
package com.prilerio.androidprimitive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AP_PopupsTest extends PluginTestBase {

    private AP_Popups popups() {
        return AndroidPrimitive.Instance.Popups();
    }

    private void press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // The callback is posted, so it only reaches the log after the main looper idles.
        idle();
    }

    private void cancel() {
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
    }

    private static String popup(String index) {
        return "AP_PopupCallback to Game with result " + index;
    }

    @Test
    public void eachButtonSendsItsIndex() {
        popups().DisplayOneButtonPopup("Title", "Message", "Ok");
        press(DialogInterface.BUTTON_POSITIVE);
        popups().DisplayTwoButtonPopup("Title", "Message", "Yes", "No");
        press(DialogInterface.BUTTON_NEGATIVE);
        popups().DisplayThreeButtonPopup("Title", "Message", "Yes", "No", "Later");
        press(DialogInterface.BUTTON_NEUTRAL);

        assertEquals(Arrays.asList(popup("0"), popup("1"), popup("2")), received());
    }

    @Test
    public void aCancelAnswersAsEachPopupSays() {
        popups().DisplayOneButtonPopup("Title", "Message", "Ok");
        cancel();
        popups().DisplayTwoButtonPopup("Title", "Message", "Yes", "No");
        cancel();
        popups().DisplayThreeButtonPopup("Title", "Message", "Yes", "No", "Later");
        cancel();

        // A cancel gives 0 on the one-button popup and 1 on both the two- and three-button popups,
        // not the neutral 2.
        assertEquals(Arrays.asList(popup("0"), popup("1"), popup("1")), received());
    }

    @Test
    public void theLoaderDialogIsShownUpdatedAndHidden() {
        popups().DisplayLoaderDialog("Loading", "Please wait");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        popups().DisplayLoaderDialog("Saving", "Almost done");
        // A second call updates the dialog already showing instead of opening a new one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("Saving", shadowOf(dialog).getTitle());
        assertEquals("Almost done", shadowOf(dialog).getMessage());

        popups().HideLoaderDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateOpensTheStoreAndEachButtonSendsItsIndex() {
        popups().DisplayRatePopup("com.company.game", "Rate", "Like it?", "Rate", "Never", "Later");
        press(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.company.game", store.getDataString());

        popups().DisplayRatePopup("com.company.game", "Rate", "Like it?", "Rate", "Never", "Later");
        press(DialogInterface.BUTTON_NEGATIVE);
        popups().DisplayRatePopup("com.company.game", "Rate", "Like it?", "Rate", "Never", "Later");
        press(DialogInterface.BUTTON_NEUTRAL);

        assertEquals(Arrays.asList(popup("0"), popup("1"), popup("2")), received());
    }

    @Test
    public void rateWithNoStoreAppStillSendsItsIndex() {
        // With activity checks on, starting an activity that nothing resolves throws
        // ActivityNotFoundException; the index must be sent anyway.
        shadowOf(activity.getApplication()).checkActivities(true);
        popups().DisplayRatePopup("com.company.game", "Rate", "Like it?", "Rate", "Never", "Later");
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList(popup("0")), received());
    }
}
