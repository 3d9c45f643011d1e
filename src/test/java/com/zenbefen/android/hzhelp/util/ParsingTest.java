/*
 * Checks that JsonUtil turns server JSON into DataBean and HelpUserBean values, including the
 * conversion of image objects into full URLs. It also checks how error bodies are recognised and
 * which phone numbers NeedHelpDetailActivity.isMobileNO accepts.
 */
package com.zenbefen.android.hzhelp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenbefen.android.hzhelp.bean.DataBean;
import com.zenbefen.android.hzhelp.bean.HelpUserBean;
import com.zenbefen.android.hzhelp.needhelp.NeedHelpDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ParsingTest {

    static final String IMG = "{\"host\":\"http://h/\",\"dir\":\"files/\",\"filepath\":\"2014/\",\"filename\":\"a.jpg\"}";

    @Test
    public void requestListAsTheServerSendsIt() throws Exception {
        // The first video's img becomes getVideo and its m3u8 becomes getM3u8; the two pic images
        // give a two-entry list.
        ArrayList<Serializable> list = JsonUtil.getDataJsonArrayList("[{\"id\":\"7\",\"title\":\"t\",\"member_avatar\":" + IMG
                + ",\"pic\":[" + IMG + "," + IMG + "],\"video\":[{\"img\":" + IMG + ",\"m3u8\":\"http://h/v.m3u8\",\"is_audio\":\"0\"}],"
                + "\"create_time\":\"1400000000\",\"account_name\":\"\"}]");
        DataBean bean = (DataBean) list.get(0);
        assertEquals("7", bean.getDataId());
        assertEquals("http://h/files/2014/a.jpg", bean.getMember_avatar());
        assertEquals(2, bean.getPics().size());
        assertEquals("http://h/files/2014/a.jpg", bean.getVideo());
        assertEquals("http://h/v.m3u8", bean.getM3u8());
        // Both a nested empty array and an empty string give an empty list rather than an
        // exception.
        assertTrue(JsonUtil.getDataJsonArrayList("[[]]").isEmpty());
        assertTrue(JsonUtil.getDataJsonArrayList("").isEmpty());
    }

    @Test
    public void userListCarriesTheIdTheAvatarAndThePasswordFlag() throws Exception {
        HelpUserBean user = JsonUtil.getUserBeanList("[{\"member_id\":\"9\",\"member_name\":\"n\",\"access_token\":\"t\","
                + "\"mobile\":\"13800000000\",\"is_exist_password\":\"0\",\"avatar\":" + IMG + "}]").get(0);
        assertEquals("9", user.getMemberId());
        assertEquals("http://h/files/2014/a.jpg", user.getAvatarUrl());
        // The getter spelled is_exit returns the server's is_exist_password value unchanged.
        assertEquals("0", user.getIs_exit_password());
        assertEquals("13800000000", user.getMobile());
    }

    @Test
    public void anErrorBodyIsAnErrorWithEitherKey() {
        // ErrorText alone is enough to mark a body as an error, with or without ErrorCode; a body
        // with only result is not one.
        assertTrue(JsonUtil.isErrorData("{\"ErrorCode\":\"0x0021\",\"ErrorText\":\"该帐号已被绑定\"}", null));
        assertTrue(JsonUtil.isErrorData("{\"ErrorText\":\"该帐号已被绑定\"}", null));
        assertFalse(JsonUtil.isErrorData("{\"result\":\"1\"}", null));
    }

    @Test
    public void joinDialogAcceptsMobilesAndLandlinesOnly() {
        // Accepted: an eleven-digit mobile starting 138, an area code with a dash, and a bare
        // eight-digit number. Rejected: the 154 prefix, three digits, and the empty string.
        assertTrue(NeedHelpDetailActivity.isMobileNO("13812345678"));
        assertTrue(NeedHelpDetailActivity.isMobileNO("0571-87654321"));
        assertTrue(NeedHelpDetailActivity.isMobileNO("87654321"));
        assertFalse(NeedHelpDetailActivity.isMobileNO("15412345678"));
        assertFalse(NeedHelpDetailActivity.isMobileNO("123"));
        assertFalse(NeedHelpDetailActivity.isMobileNO(""));
    }
}
