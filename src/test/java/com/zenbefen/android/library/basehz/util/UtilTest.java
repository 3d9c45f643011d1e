/*
 * Checks how Util.getUrl builds API URLs from the static Constants, and that Util.save and
 * Util.find cache data per URL in a FinalDb table.
 */
package com.zenbefen.android.library.basehz.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenbefen.android.library.basehz.bean.DBListBean;
import com.zenbefen.android.library.basehz.constant.Constants;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void getUrlPutsAppkeyRightAfterTheCallersQueryInEveryPathForm() {
        // These static fields are read by getUrl, so they are set before each call.
        Constants.API_HOST = "http://h/api/";
        Constants.APP_KEY = "K";
        Constants.APP_ID = "I";
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("cid", "7");
        // With no "?", one is added before appkey; a trailing "?" is reused; an existing "?id=12"
        // is followed by "&appkey=K&appid=I" and then the map's entries in insertion order.
        assertEquals("http://h/api/app.php?appkey=K&appid=I", Util.getUrl("app.php", null));
        assertEquals("http://h/api/m_plant.php?appkey=K&appid=I", Util.getUrl("m_plant.php?", null));
        String url = Util.getUrl("seekhelp_sort.php?id=12", map);
        assertEquals("http://h/api/seekhelp_sort.php?id=12&appkey=K&appid=I&cid=7", url);
        // SendHelpActivity recovers the id this way
        assertEquals("12", url.substring(url.indexOf("?id=") + 4, url.indexOf("&appkey")));
    }

    @Test
    public void cacheKeepsOneRowPerUrlAndFindsNothingForAnEmptyUrl() {
        FinalDb fdb = FinalDb.create(RuntimeEnvironment.getApplication(), "test.db", false, 1, null);
        // The URL contains quotes, to check that it is stored and matched exactly. A second save
        // under the same URL replaces the first, leaving one row.
        Util.save(fdb, DBListBean.class, "[1]", "http://h/a.php?x='1'");
        Util.save(fdb, DBListBean.class, "[2]", "http://h/a.php?x='1'");
        Util.save(fdb, DBListBean.class, "[3]", "http://h/b.php");

        DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, "http://h/a.php?x='1'");
        assertEquals("[2]", bean.getData());
        assertEquals(1, fdb.findAllByWhere(DBListBean.class, "url=?", "http://h/a.php?x='1'").size());
        // An empty URL or a null database gives null instead of a row.
        assertNull(Util.find(fdb, DBListBean.class, ""));
        assertNull(Util.find(null, DBListBean.class, "http://h/b.php"));
    }
}
