/*
 * Tests PromptDlg's prompts and its edit dialog: which listener each button runs, that a button or
 * back closes the prompt, and that a message repeated while shown is dropped. The button helper
 * here is also used by DemoAppScreensTest to press dialog buttons by their text.
 */
package com.xm.ui.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PromptDlgTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Depth-first search of a view tree for a visible Button whose text equals text; hidden
     * buttons are skipped so a dialog's unused button can't match, and null means none was found.
     */
    public static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText()) && view.getVisibility() == View.VISIBLE) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void buttonRunsItsListenerAndClosesThePrompt() {
        int[] clicks = {0, 0};
        // The third argument is run by OK and the fourth by Cancel, as the counts show.
        PromptDlg.onShow(activity, "Delete the recording?", v -> clicks[0]++, v -> clicks[1]++);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        button(dialog.getWindow().getDecorView(), "Cancel").performClick();
        assertEquals(0, clicks[0]);
        assertEquals(1, clicks[1]);
        assertFalse(dialog.isShowing());
        // a button clears the message, so it may be asked again at once
        PromptDlg.onShow(activity, "Delete the recording?", v -> clicks[0]++, null);
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        assertEquals(1, clicks[0]);
        // so does closing with back, where the message sets the title's gravity
        PromptDlg.onShow(activity, "Format the card?", null, null, android.view.Gravity.CENTER);
        Dialog formatting = ShadowDialog.getLatestDialog();
        // cancel stands for the back key; the dialog's cancel and dismiss listeners run from
        // messages on the main looper, so idling lets them clear the message before it is shown
        // again.
        formatting.cancel();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        PromptDlg.onShow(activity, "Format the card?", null, null, android.view.Gravity.CENTER);
        assertTrue(ShadowDialog.getLatestDialog() != formatting && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sameMessageWithinFiveSecondsIsDropped() {
        PromptDlg.onShow(activity, "Camera offline", null);
        Dialog first = ShadowDialog.getLatestDialog();
        // The same text again right away adds no dialog, so the latest one is still the first.
        PromptDlg.onShow(activity, "Camera offline", null);
        assertEquals(first, ShadowDialog.getLatestDialog());
        PromptDlg.onShow(activity, "Storage full", null);
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void editDialogHandsTheInputToItsListener() {
        String[] result = {null};
        Boolean[] positive = {null};
        PromptDlg.onShowEditDialog(activity, "Name", "cam", content -> result[0] = content, (d, isPositive) -> positive[0] = isPositive);
        // getInstance returns the dialog that onShowEditDialog showed for this activity, and the
        // second show below reuses it, which is why its decor view is searched again.
        EditDialog dialog = EditDialog.getInstance(activity);
        dialog.setInputText("porch");
        button(dialog.getWindow().getDecorView(), "OK").performClick();
        assertEquals("porch", result[0]);
        assertTrue(positive[0]);
        assertFalse(dialog.isShowing());
        PromptDlg.onShowEditDialog(activity, "Name", "cam", content -> result[0] = content, (d, isPositive) -> positive[0] = isPositive);
        // Cancel passes false and skips the input listener, so result keeps the first value.
        button(dialog.getWindow().getDecorView(), "Cancel").performClick();
        assertFalse(positive[0]);
        assertEquals("porch", result[0]);
    }
}
