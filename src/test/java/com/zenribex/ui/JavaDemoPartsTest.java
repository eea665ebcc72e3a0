/*
 * Robolectric tests that drive the demo app's Java screens, presenters and adapter after an
 * account login made before each test. Each test builds a real or plain activity and triggers a
 * login, a presenter update or a fragment navigation. It then drains the main looper with idle(),
 * so that queued callbacks have run. Results are read back from the latest toast, the next started
 * intent, the latest dialog or the lists that stub views fill. NavFragment is a minimal fragment
 * subclass that lets the test reach the base fragment's turnToActivity overloads and its
 * presenter's device id.
 */
package com.zenribex.ui;

import static com.xm.kotlin.DemoAppScreensTest.firstText;
import static com.xm.ui.widget.dialog.PromptDlgTest.button;
import static com.xm.kotlin.DemoAppScreensTest.idle;
import static com.xm.kotlin.DemoAppScreensTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.manager.base.BaseManager;
import com.xm.activity.account.login.view.XMLoginActivity;
import com.xm.activity.base.XMBaseFragment;
import com.xm.activity.base.XMBasePresenter;
import com.xm.kotlin.DemoAppScreensTest;
import com.xm.kotlin.device.devset.ability.contract.XMDevAbilityContract;
import com.xm.kotlin.main.XMMainActivity;
import com.xm.kotlin.main.devlist.contract.XMDeviceListContract;
import com.xm.ui.widget.ListSelectItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JavaDemoPartsTest {

    /**
     * Delegates to DemoAppScreensTest's own login, so every test here starts from the account
     * state that login leaves behind.
     */
    @Before
    public void loginToAccount() {
        new DemoAppScreensTest().loginToAccount();
    }

    @Test
    public void javaLoginOpensTheKotlinMainScreenOrToastsTheErrorId() {
        XMLoginActivity screen = Robolectric.buildActivity(XMLoginActivity.class).setup().get();
        // A wrong password keeps the screen open and toasts the failure text with the error id
        // appended.
        login(screen, "demo", "nope");
        assertEquals("Login failed:-10101", ShadowToast.getTextOfLatestToast());
        login(screen, "demo", "demo123");
        // shadowOf records the started intent without launching it, so only the target class name
        // is checked.
        assertEquals(XMMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shellMainActivityShowsItsLayout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no layout of its own beyond the shell's, the first text found under the content
        // view is the title.
        assertEquals("XM Fun Video", firstText(main.findViewById(android.R.id.content)));
    }

    @Test
    public void devAbilityPresenterFillsAndSortsTheAbilitiesOrPromptsTheFailure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Collects each onUpdateDevAbilityResult flag in the order the presenter reports it.
        List<Boolean> results = new ArrayList<>();
        XMDevAbilityContract.IXMDevAbilityView view = new XMDevAbilityContract.IXMDevAbilityView() {
            public Activity getActivity() { return activity; }
            public void onUpdateDevAbilityResult(boolean isSuccess) { results.add(isSuccess); }
        };
        DevAbilityPresenter presenter = new DevAbilityPresenter(view);
        presenter.setDevId("xm0000000000001");
        presenter.updateDevAbility();
        // updateDevAbility answers asynchronously, and idle() runs the queued work so the callback
        // has fired before the asserts.
        idle();
        assertEquals(List.of(true), results);
        // Six abilities come back sorted, with index 0 named DoubleStream and index 4 in the
        // OtherFunction category and enabled.
        assertEquals(6, presenter.getAbilityCount());
        assertEquals("DoubleStream", presenter.getAbilityEnable(0).getName());
        assertEquals("OtherFunction", presenter.getAbilityEnable(4).getCategory());
        assertTrue(presenter.getAbilityEnable(4).isEnabled());
        presenter.updateDevAbility();
        idle();
        // A second update leaves the count at 6, so a refresh replaces the list rather than
        // appending to it.
        assertEquals(6, presenter.getAbilityCount());

        DevAbilityPresenter offline = new DevAbilityPresenter(view);
        offline.setDevId("xm0000000000002");
        offline.updateDevAbility();
        idle();
        // The second device id makes the presenter show a prompt dialog whose first text is the
        // failure with its error id.
        assertEquals("Operation failed:-10005", firstText(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        // By the time OK is clicked, the view has received a second result, this one for the
        // failed update.
        assertEquals(2, results.size());
    }

    @Test
    public void devListPresenterAndAdapterListTheCamerasAndRefreshTheirState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        XMDeviceListContract.IXMDeviceListView view = new XMDeviceListContract.IXMDeviceListView() {
            public void onDevItemClick(View v, String devId, int position) { events.add("click " + devId); }
            public void onUpdateDevStateResult() { events.add("updated"); }
        };
        DevListPresenter presenter = new DevListPresenter(view);
        DevListAdapter adapter = new DevListAdapter(view);
        // The adapter is empty until setDevIds hands it the presenter's list.
        assertEquals(0, adapter.getItemCount());
        adapter.setDevIds(presenter.getDevList());
        presenter.updateDevState();
        idle();
        // The state refresh reports once, and no click has happened yet.
        assertEquals(List.of("updated"), events);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // A RecyclerView creates no rows until measured and laid out; 1000 by 2000 is room enough
        // for all three rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(3, list.getChildCount());
        ListSelectItem<?, ?> first = (ListSelectItem<?, ?>) list.getChildAt(0);
        // Each row's second child shows its device's state, 1 for the first device and 0 for the
        // second.
        assertEquals("在线状态:1", ((TextView) first.getChildAt(1)).getText().toString());
        assertEquals("在线状态:0", ((TextView) ((ListSelectItem<?, ?>) list.getChildAt(1)).getChildAt(1)).getText().toString());
        list.getChildAt(2).performClick();
        // Index 0 holds the earlier "updated" event, so the click lands at index 1 and carries the
        // third device's id.
        assertEquals("click xm0000000000003", events.get(1));
    }

    public static class NavFragment extends XMBaseFragment<XMBasePresenter<BaseManager>> {
        @Override
        public XMBasePresenter<BaseManager> getPresenter() {
            // No presenter is supplied here, and setDevId below goes through the base class's
            // presenter field.
            return null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Gives the base class an empty FrameLayout as rootLayout before its onCreateView
            // runs, so the fragment gets a view without a layout resource.
            rootLayout = new FrameLayout(getContext());
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        /**
         * Package-private pass-through that sets the device id the navigation helpers read from
         * the presenter.
         */
        void setDevId(String devId) {
            presenter.setDevId(devId);
        }
    }

    @Test
    public void turnToActivityFormsCarryTheDevId() {
        // The host's devId differs from the one set on the fragment, so each assert shows which
        // source was used.
        XMLoginActivity host = Robolectric.buildActivity(XMLoginActivity.class,
                new Intent().putExtra("devId", "xm0000000000001")).setup().get();
        NavFragment fragment = new NavFragment();
        // commitNow attaches the fragment at once, so it has a host activity before turnToActivity
        // is called.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "nav").commitNow();
        fragment.setDevId("xm0000000000003");
        Bundle extras = new Bundle();
        // The bundle carries its own conflicting devId to show which value wins.
        extras.putString("devId", "other");
        extras.putInt("chn", 2);

        fragment.turnToActivity(XMMainActivity.class);
        assertEquals("xm0000000000003", shadowOf(host).getNextStartedActivity().getStringExtra("devId"));
        fragment.turnToActivity(XMMainActivity.class, extras);
        Intent withBundle = shadowOf(host).getNextStartedActivity();
        assertEquals("xm0000000000003", withBundle.getStringExtra("devId"));
        // The bundle's other extras pass through, while devId is taken from the presenter rather
        // than the bundle.
        assertEquals(2, withBundle.getIntExtra("chn", 0));
        // The key/value pair form behaves the same way: the pair's devId "other" is replaced by
        // the presenter's id.
        fragment.turnToActivity(XMMainActivity.class, new Object[][]{{"chn", 1}, {"devId", "other"}});
        assertEquals("xm0000000000003", shadowOf(host).getNextStartedActivity().getStringExtra("devId"));
        // the key form is the host activity's: its own devId goes with the nested bundle
        fragment.turnToActivity(XMMainActivity.class, "args", extras);
        Intent keyed = shadowOf(host).getNextStartedActivity();
        assertEquals("xm0000000000001", keyed.getStringExtra("devId"));
        assertNotNull(keyed.getBundleExtra("args"));
    }
}
