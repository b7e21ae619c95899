/*
 * Checks the rating and exit dialogs MainActivity raises, through the inherited login, start,
 * latestDialog and click helpers. The rating checkbox and the exit dialog's neutral button each
 * leave a choice behind. The tests read that choice by building a fresh activity with start() and
 * seeing it finish without showing a dialog.
 */
package br.com.velnemex.fgtslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;

import br.com.velnemex.fgtslite.views.MainActivity;

public class BaseRateActivityTest extends StandInTestBase {

    @Test
    public void backWithBalancesAsksForARatingAndLaterLeaves() {
        MainActivity main = login(PIS, SENHA, false);
        // With balances on screen, back brings up the rating dialog with its checkbox visible, and
        // its negative button then closes the activity.
        main.onBackPressed();

        Dialog rate = latestDialog();
        assertTrue(rate.isShowing());
        assertEquals(View.VISIBLE, rate.findViewById(R.id.checkbox).getVisibility());
        click(rate, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnTheLoginFormOpensTheExitOrTheRateDialog() {
        MainActivity main = start();
        main.onBackPressed();

        AlertDialog dialog = (AlertDialog) latestDialog();
        assertTrue(dialog.isShowing());
        // Back on the login form may open either dialog, so the test tells them apart by the
        // neutral button: if it is visible, this is the exit dialog, whose neutral label is the
        // nunca string.
        boolean exit = dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE;
        if (exit) {
            assertEquals(main.getString(R.string.nunca), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        } else {
            assertNotNull(dialog.findViewById(R.id.checkbox));
        }
    }

    @Test
    public void rateOpensTheStorePageAndTheCheckboxIsRemembered() {
        MainActivity main = start();
        main.showRateDialog(null);
        Dialog rate = latestDialog();
        ((CheckBox) rate.findViewById(R.id.checkbox)).setChecked(true);
        click(rate, DialogInterface.BUTTON_POSITIVE);

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is requested through a market URI holding the app's package.
        assertEquals("market://details?id=br.com.velnemex.fgtslite", store.getDataString());

        // Checking the box before the positive click is remembered, so a later activity finishes
        // at once on showRateDialog and the latest dialog is not showing.
        MainActivity next = start();
        next.showRateDialog(null);
        assertTrue(next.isFinishing());
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void exitDialogSharesTheAppAndNeverIsRemembered() {
        MainActivity main = start();
        main.showExitDialog();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Aplicativo para consultar Saldo FGTS."));

        MainActivity second = start();
        second.showExitDialog();
        click(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(second.isFinishing());

        // The neutral click on second is remembered too, so the third exit request finishes
        // without asking.
        MainActivity third = start();
        third.showExitDialog();
        assertTrue(third.isFinishing());
    }
}
