/*
 * Drives the main screen's lists under Robolectric against the local backend. It builds
 * MainActivity, waits for an XListView to reach an exact row count, pages on with the footer row,
 * triggers a refresh through the tab's fragment, and opens detail screens by clicking rows and
 * reading the intent Robolectric recorded. The helpers are static so other tests can reuse them:
 * SendHelpTest calls myArea and waitText. The offline tests point Constants.API_HOST at a separate
 * port, so what shows is either the cached copy or the load-fail layout.
 */
package com.zenbefen.android.hzhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbefen.android.hzhelp.goldhelp.GoldDetailActivity;
import com.zenbefen.android.hzhelp.needhelp.NeedHelpDetailActivity;
import com.zenbefen.android.hzhelp.setting.LoginActivity;
import com.zenbefen.android.library.basehz.constant.Constants;
import com.zenbefen.android.widget.xlistview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class ListsTest extends AppTestBase {

    static MainActivity main() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // view pager and lists exist before the test touches them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static ListAdapter rows(XListView lv) {
        // XListView wraps its data adapter in a HeaderViewListAdapter for its header and footer
        // rows. This unwraps it so that only data rows are counted, and answers null while no
        // adapter has been set.
        return lv.getAdapter() == null ? null : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    static void waitRows(final XListView lv, final int n) throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The count must match exactly, so a list that overshoots (say 12 rows when 10 are
                // awaited) never satisfies the wait.
                return rows(lv) != null && rows(lv).getCount() == n;
            }
        });
    }

    static Intent clickRow(MainActivity main, XListView lv, int i) {
        // Builds row i afresh with no convert view and clicks that view, so the click reaches
        // whatever listener the adapter attached to it.
        rows(lv).getView(i, null, lv).performClick();
        // Pops the next activity Robolectric recorded as started, or null when the click started
        // nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the main screen's 我的地盘 tab and returns its page. */
    static View myArea(MainActivity main) throws Exception {
        ((RadioGroup) main.findViewById(R.id.helping_btn).getParent()).check(R.id.needhelp_btn);
        Backend.settle();
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so position
        // 3 is the page that checking needhelp_btn switches to; getView stays null until that
        // fragment has been created.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":3").getView();
    }

    static void waitText(final View v, final String text) throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hasText(v, text);
            }
        });
    }

    static boolean hasText(View v, String text) {
        // A view that is not VISIBLE hides its whole subtree, so no match inside it counts. The
        // text must equal a TextView's full text, not just a part of it.
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        // Searches children depth-first and stops at the first match.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Pages on with the footer (查看更多), refreshes back to the first page, and pages on again. */
    static void pagesAgainAfterARefresh(MainActivity main, int tab, XListView lv, int all) throws Exception {
        // The footer is the wrapping adapter's last row, after all data rows. The same footer view
        // object is clicked again after the refresh.
        View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        footer.performClick();
        // With 10 rows per page, the second page gives min(all, 20): for all = 12 the wait is for
        // 12 rows, for all = 30 it is for 20.
        waitRows(lv, Math.min(all, 20));
        ((XListView.IXListViewListener) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab)).onRefresh();
        // The onRefresh call on the tab's fragment just above must bring the list back to its
        // first page of 10 rows before paging on again.
        waitRows(lv, 10);
        footer.performClick();
        waitRows(lv, Math.min(all, 20));
    }

    @Test
    public void helpingTabPagesTenThenTheRestAndOpensADetail() throws Exception {
        MainActivity main = main();
        XListView lv = (XListView) main.findViewById(R.id.help_listView);
        waitRows(lv, 10);
        // Tab 0 holds 12 requests on the backend, so paging stops at 12 rows.
        pagesAgainAfterARefresh(main, 0, lv, 12);
        Intent detail = clickRow(main, lv, 0);
        assertEquals(NeedHelpDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen learns which list opened it from the from extra: 4 for this tab, 5 for
        // the newest tab.
        assertEquals(4, detail.getIntExtra("from", 0));
    }

    @Test
    public void newestTabListsRequestsNewestFirst() throws Exception {
        MainActivity main = main();
        ((RadioGroup) main.findViewById(R.id.helping_btn).getParent()).check(R.id.newhelp_btn);
        XListView lv = (XListView) main.findViewById(R.id.new_listView);
        waitRows(lv, 10);
        com.zenbefen.android.hzhelp.bean.DataBean first = (com.zenbefen.android.hzhelp.bean.DataBean) rows(lv).getItem(0);
        com.zenbefen.android.hzhelp.bean.DataBean second = (com.zenbefen.android.hzhelp.bean.DataBean) rows(lv).getItem(1);
        // create_time is a numeric string; the first two rows must be in non-increasing order.
        assertTrue(Long.parseLong(first.getCreate_time()) >= Long.parseLong(second.getCreate_time()));
        assertEquals(5, clickRow(main, lv, 0).getIntExtra("from", 0));
        // The expected total comes from the backend itself (up to 100 unpushed requests), so
        // paging stops at min(that count, 20).
        pagesAgainAfterARefresh(main, 1, lv, new org.json.JSONArray(ProfileTest.get("api/seekhelp.php?is_push=0&count=100")).length());
    }

    static void waitGoldName(final GoldDetailActivity detail) throws Exception {
        waitText(detail.findViewById(R.id.gold_help_detail_name_tv), "城管帮手");
    }

    @Test
    public void goldHelperDetailSendsALoggedOutUserToLogin() throws Exception {
        MainActivity main = main();
        ((RadioGroup) main.findViewById(R.id.helping_btn).getParent()).check(R.id.goldhelp_btn);
        XListView lv = (XListView) main.findViewById(R.id.listView);
        // The gold helper tab shows exactly 4 rows; row 1 opens the detail whose name is then
        // awaited.
        waitRows(lv, 4);
        Intent intent = clickRow(main, lv, 1);
        // Robolectric does not launch the recorded intent by itself, so the test builds the detail
        // activity from it.
        GoldDetailActivity detail = Robolectric.buildActivity(GoldDetailActivity.class, intent).setup().get();
        waitGoldName(detail);
        detail.findViewById(R.id.gold_help_detail_help_btn).performClick();
        // With no member logged in, the help button starts the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myAreaLoggedOutShowsTheEmptyTextOfEachSubTab() throws Exception {
        View root = myArea(main());
        RadioGroup subTabs = (RadioGroup) root.findViewById(R.id.raido_group);
        String[] empty = {"快去求助吧", "尚无联名", "尚无关注", "尚无内容"};
        for (int i = 0; i < 4; i++) {
            // check takes a view id and i is passed as one, so the sub-tab radio buttons must
            // carry ids 0 to 3 for each to be selected in turn.
            subTabs.check(i);
            waitText(root, empty[i]);
        }
    }

    static XListView filledList(View v) {
        // Returns the first XListView in depth-first order that has at least one data row, or null
        // when there is none.
        if (v instanceof XListView && rows((XListView) v) != null && rows((XListView) v).getCount() > 0) {
            return (XListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            XListView found = filledList(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void myAreaJoinedListPagesTenThenTheRest() throws Exception {
        org.json.JSONObject me = Backend.loginNewMember();
        // Twelve joins made directly on the backend, for cid 1 to 12, give two more rows than one
        // page of 10.
        for (int cid = 1; cid <= 12; cid++) {
            new java.net.URL("http://127.0.0.1:" + Backend.PORT + "/api/seekhelp_joint_create.php?tel=13812345678&cid=" + cid
                    + "&access_token=" + me.getString("access_token")).openStream().close();
        }
        final View root = myArea(main());
        ((RadioGroup) root.findViewById(R.id.raido_group)).check(1);
        // Sub-tab 1 was just selected; its list is found by searching the page rather than by id.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return filledList(root) != null;
            }
        });
        XListView lv = filledList(root);
        waitRows(lv, 10);
        // Clicking the footer row loads the remaining 2 of the 12 rows.
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
        waitRows(lv, 12);
    }

    @Test
    public void offlineTheCachedCopyIsShown() throws Exception {
        // A second backend on its own port serves only this test, so it can be shut down without
        // touching Backend.PORT.
        Process server = Backend.start(18090);
        Constants.API_HOST = "http://127.0.0.1:18090/mobile/api/app/";
        // The first, online pass fills the caches: the help list, then the gold detail for sort_id
        // 2.
        waitRows((XListView) main().findViewById(R.id.help_listView), 10);
        Intent gold = new Intent().putExtra("sort_id", "2");
        waitGoldName(Robolectric.buildActivity(GoldDetailActivity.class, gold).setup().get());
        server.destroy();
        // Waiting for the process to exit ensures the port is closed before the offline pass
        // begins.
        server.waitFor();

        XListView lv = (XListView) main().findViewById(R.id.help_listView);
        waitRows(lv, 10);
        // A fresh main screen still shows the 10 cached rows, and its failed refresh shows the
        // load-fail toast.
        assertEquals("加载失败，点击重试", ShadowToast.getTextOfLatestToast());

        // the gold helper's cached detail stays when its refresh fails
        ShadowToast.reset();
        GoldDetailActivity detail = Robolectric.buildActivity(GoldDetailActivity.class, gold).setup().get();
        AccountTest.waitToast("加载失败，点击重试");
        waitGoldName(detail);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.content_layout).getVisibility());
    }

    @Test
    public void offlineWithoutCacheShowsTheLoadFailLayout() throws Exception {
        // No server is started on port 18091 and nothing was cached from it, so the first load
        // fails outright.
        Constants.API_HOST = "http://127.0.0.1:18091/mobile/api/app/";
        MainActivity main = main();
        // no_data_layout is looked up as a sibling under the list's parent.
        final View noData = ((View) main.findViewById(R.id.help_listView).getParent()).findViewById(R.id.no_data_layout);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return noData.getVisibility() == View.VISIBLE;
            }
        });
    }
}
