/*
 * Drives the demo app's screens under Robolectric against the simulated cameras: login, the main
 * tabs, the device list, the ability list and live view. Before each test the simulated cameras
 * are reset and the demo account logs in, so the screens opened afterwards see three devices.
 * idle() runs the work posted to the main looper after each action that posts it, and dialogs are
 * found through ShadowDialog and PromptDlgTest.button.
 */
package com.xm.kotlin;

import static com.xm.ui.widget.dialog.PromptDlgTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.MsgContent;
import com.manager.account.BaseAccountManager;
import com.manager.account.XMAccountManager;
import com.manager.db.DevDataCenter;
import com.xm.kotlin.account.login.view.XMLoginActivity;
import com.xm.kotlin.device.devset.ability.view.XMDevAbilityActivity;
import com.xm.kotlin.device.monitor.view.XMMonitorActivity;
import com.xm.kotlin.main.XMMainActivity;
import com.xm.kotlin.main.devlist.view.XMDeviceListFragment;
import com.xm.ui.widget.ButtonCheck;
import com.xm.ui.widget.ListSelectItem;
import com.xm.ui.widget.dialog.EditDialog;
import com.xm.ui.widget.dialog.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import demo.xm.com.libxmfunsdk.R;
import sim.SimulatedCameras;

@RunWith(RobolectricTestRunner.class)
public class DemoAppScreensTest {

    @Before
    public void loginToAccount() {
        SimulatedCameras.reset();
        // Logs in through the account manager directly; the empty listener ignores the outcome,
        // and the idle afterwards runs whatever the login posted to the main looper before a test
        // opens its screen.
        XMAccountManager.getInstance().login("demo", "demo123", 6, new BaseAccountManager.OnAccountManagerListener() {
            public void onSuccess(int msgId) { }
            public void onFailed(int msgId, int errorId) { }
            public void onFunSDKResult(Message msg, MsgContent ex) { }
        });
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Passes devId as the "devId" extra (null for a screen that needs no device) and runs create,
     * start and resume through setup.
     */
    static <T extends Activity> T open(Class<T> cls, String devId) {
        return Robolectric.buildActivity(cls, new Intent().putExtra("devId", devId)).setup().get();
    }

    /**
     * Fills both login fields, taps the login button and idles, so that the result (a toast or a
     * started activity) is there to check.
     */
    public static void login(Activity screen, String user, String password) {
        ((TextView) screen.findViewById(R.id.et_account_username)).setText(user);
        ((TextView) screen.findViewById(R.id.et_account_pwd)).setText(password);
        screen.findViewById(R.id.login_page_btn_login).performClick();
        idle();
    }

    /**
     * Only a dialog that is still on screen counts, so a prompt closed by its button makes this
     * null.
     */
    private static Dialog showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void loginOpensTheMainScreenOrToastsTheErrorId() {
        XMLoginActivity screen = Robolectric.buildActivity(XMLoginActivity.class).setup().get();
        // A wrong password toasts its error id and hides the loading dialog again.
        login(screen, "demo", "wrong");
        assertEquals("Login failed:" + XMAccountManager.ERROR_PASSWORD, ShadowToast.getTextOfLatestToast());
        assertFalse(LoadingDialog.getInstance(screen).isShowing());
        login(screen, "", "demo123");
        assertEquals("Login failed:" + XMAccountManager.ERROR_NO_ACCOUNT, ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity takes the next queued start, so null here shows that neither
        // failed login opened a screen.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        login(screen, "demo", "demo123");
        assertEquals(XMMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenTabButtonsSwitchTabsAndShowTheSameDeviceListAgain() {
        XMMainActivity main = open(XMMainActivity.class, null);
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(list instanceof XMDeviceListFragment);
        // checkedTabs gives one digit per tab, device list first; 1000 means only the device list
        // is checked.
        assertEquals("1000", checkedTabs(main));
        // Tapping media twice leaves it checked rather than toggling it off, and the list fragment
        // is hidden, not removed, since the same instance comes back below.
        main.findViewById(R.id.media).performClick();
        main.findViewById(R.id.media).performClick();
        idle();
        assertEquals("0100", checkedTabs(main));
        assertEquals(View.GONE, list.getView().getVisibility());
        main.findViewById(R.id.devicelist).performClick();
        idle();
        assertEquals("1000", checkedTabs(main));
        assertEquals(View.VISIBLE, list.getView().getVisibility());
        assertSame(list, main.getSupportFragmentManager().findFragmentById(R.id.content));
        // Recreated, as on a rotation, it shows the restored list and adds no second one.
        XMMainActivity rotated = Robolectric.buildActivity(XMMainActivity.class).setup().recreate().get();
        idle();
        assertEquals(1, rotated.getSupportFragmentManager().getFragments().size());
        assertEquals("1000", checkedTabs(rotated));
    }

    /**
     * Joins the ButtonCheck values of the four tabs in the order device list, media, cloud,
     * personal.
     */
    private static String checkedTabs(Activity main) {
        StringBuilder values = new StringBuilder();
        for (int id : new int[]{R.id.devicelist, R.id.media, R.id.cloudserver, R.id.personal}) {
            values.append(((ButtonCheck) main.findViewById(id)).getBtnValue());
        }
        return values.toString();
    }

    @Test
    public void deviceListShowsEachCameraWithItsRefreshedStateAndOpensItsAbilities() {
        XMMainActivity main = open(XMMainActivity.class, null);
        RecyclerView list = main.findViewById(R.id.rv_dev_list);
        // Without a measure and a layout the RecyclerView has no child views to read; the 1000 x
        // 2000 box holds all three rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(3, list.getAdapter().getItemCount());
        // Each row reads name, device id and online state.
        assertEquals("Front door xm0000000000001 在线状态:1", row(list, 0));
        assertEquals("Garage xm0000000000002 在线状态:0", row(list, 1));
        // The loading dialog shown for the state refresh is closed again once the rows are filled.
        assertFalse(LoadingDialog.getInstance(main).isShowing());
        // Tapping the third row opens the ability screen for its device, which is passed as the
        // devId extra.
        list.getChildAt(2).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(XMDevAbilityActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("xm0000000000003", next.getStringExtra("devId"));
    }

    /**
     * Reads the first two TextViews in the item's first child group and the TextView that is its
     * second child, joined by single spaces.
     */
    private static String row(RecyclerView list, int index) {
        ListSelectItem<?, ?> item = (ListSelectItem<?, ?>) list.getChildAt(index);
        StringBuilder texts = new StringBuilder();
        for (TextView t : new TextView[]{(TextView) ((android.view.ViewGroup) item.getChildAt(0)).getChildAt(0),
                (TextView) ((android.view.ViewGroup) item.getChildAt(0)).getChildAt(1), (TextView) item.getChildAt(1)}) {
            texts.append(texts.length() > 0 ? " " : "").append(t.getText());
        }
        return texts.toString();
    }

    @Test
    public void abilitiesAreListedByNameAndAFailureIsPrompted() throws Exception {
        XMDevAbilityActivity screen = open(XMDevAbilityActivity.class, "xm0000000000001");
        ListView list = screen.findViewById(R.id.lv_dev_ability);
        // Each line reads name, then the group in parentheses, then on or off, separated by two
        // spaces.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("DoubleStream  (EncodeFunction)  on", list.getAdapter().getItem(0));
        assertEquals("SmartEncode  (EncodeFunction)  off", list.getAdapter().getItem(2));
        assertEquals("VideoBlind  (AlarmFunction)  off", list.getAdapter().getItem(5));
        // A refresh (the presenter's getter is protected).
        java.lang.reflect.Method presenter = com.xm.kotlin.base.XMBaseActivity.class.getDeclaredMethod("getPresenter");
        // getPresenter is protected, hence the reflection; after the refresh the count is still 6,
        // so a refresh replaces the list rather than adding to it.
        presenter.setAccessible(true);
        ((com.xm.kotlin.device.devset.ability.presenter.XMDevAbilityPresenter) presenter.invoke(screen)).updateDevAbility();
        idle();
        assertEquals(6, list.getAdapter().getCount());

        // For the second device the ability request fails, and the error code shows in a prompt
        // that OK closes.
        open(XMDevAbilityActivity.class, "xm0000000000002");
        assertEquals("Operation failed:-10005", firstText(showing().getWindow().getDecorView()));
        button(showing().getWindow().getDecorView(), "OK").performClick();
        assertEquals(null, showing());
    }

    /**
     * Depth-first search for the first TextView that is not a Button (Button extends TextView);
     * null when the tree has none.
     */
    public static String firstText(android.view.View view) {
        if (view instanceof TextView && !(view instanceof android.widget.Button)) return ((TextView) view).getText().toString();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((android.view.ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    @Test
    public void liveViewClosesTheWaitDialogOnPlayStopsOnPauseAndRetriesAWrongPassword() {
        // After setup the loading dialog has been shown and is already hidden, since play started;
        // a wait dialog shown by hand is then hidden by pause.
        ActivityController<XMMonitorActivity> live = Robolectric.buildActivity(XMMonitorActivity.class,
                new Intent().putExtra("devId", "xm0000000000001")).setup();
        LoadingDialog wait = LoadingDialog.getInstance(live.get());
        assertTrue(ShadowDialog.getShownDialogs().contains(wait));
        assertFalse(wait.isShowing());
        live.get().showWaitDialog();
        live.pause();
        idle();
        assertFalse(wait.isShowing());

        // For the third device the password dialog comes up together with the loading dialog; the
        // password entered there is stored in DevDataCenter, and after the retry the loading
        // dialog is hidden.
        XMMonitorActivity porch = open(XMMonitorActivity.class, "xm0000000000003");
        EditDialog password = EditDialog.getInstance(porch);
        assertTrue(password.isShowing());
        assertTrue(LoadingDialog.getInstance(porch).isShowing());
        password.setInputText("hall1234");
        button(password.getWindow().getDecorView(), "OK").performClick();
        idle();
        assertEquals("hall1234", DevDataCenter.getInstance().getDevInfo("xm0000000000003").getSdbDevInfo().getLoginPsw());
        assertFalse(LoadingDialog.getInstance(porch).isShowing());
    }
}
