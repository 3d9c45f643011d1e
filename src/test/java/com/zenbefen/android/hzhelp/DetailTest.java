/*
 * Exercises the help request detail screen against the server on Backend.PORT: reading a request
 * with its photos, answer, recommendation, comments and link, then joining, following and
 * commenting, plus the full-screen photo viewer and the video player. Each test opens
 * NeedHelpDetailActivity through open, which waits until the list becomes visible. Later the test
 * reloads with onRefresh and polls labels with waitText or list rows with waitComment. Tests that
 * change a request first log in a new member, and each uses a request id no other test in this
 * class uses, since the server keeps its data for the whole run.
 */
package com.zenbefen.android.hzhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenbefen.android.hzhelp.bean.DataBean;
import com.zenbefen.android.hzhelp.common.SmartLinkClickSpan;
import com.zenbefen.android.hzhelp.common.Variable;
import com.zenbefen.android.hzhelp.needhelp.CommentActivity;
import com.zenbefen.android.hzhelp.needhelp.ImageViewerActivity;
import com.zenbefen.android.hzhelp.needhelp.NeedHelpDetailActivity;
import com.zenbefen.android.hzhelp.needhelp.PlayVideoActivity;
import com.zenbefen.android.hzhelp.setting.LoginActivity;
import com.zenbefen.android.hzhelp.webview.WebViewActivity;
import com.zenbefen.android.widget.xlistview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class DetailTest extends AppTestBase {

    /**
     * Starts the detail screen with the request id and the from value as extras. The list turning
     * visible is taken as the end of the first load, so callers can read the header fields
     * straight away.
     */
    static NeedHelpDetailActivity open(String id, int from) throws Exception {
        Intent intent = new Intent().putExtra("id", id).putExtra("from", from);
        final NeedHelpDetailActivity detail = Robolectric.buildActivity(NeedHelpDetailActivity.class, intent).setup().get();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.listView).getVisibility() == View.VISIBLE;
            }
        });
        return detail;
    }

    static String text(NeedHelpDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the TextView shows exactly the expected text; it is used after onRefresh, whose
     * result arrives asynchronously.
     */
    static void waitText(final NeedHelpDetailActivity a, final int id, final String expected) throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(text(a, id));
            }
        });
    }

    /**
     * Polls the list's adapter until some row's DataBean has this content. The adapter may be null
     * before data arrives, and the loop tolerates that.
     */
    static void waitComment(NeedHelpDetailActivity detail, final String content) throws Exception {
        final XListView list = (XListView) detail.findViewById(R.id.listView);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter rows = ListsTest.rows(list);
                for (int i = 0; rows != null && i < rows.getCount(); i++) {
                    if (content.equals(((DataBean) rows.getItem(i)).getContent())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Polls for the latest toast text; a leftover toast with the same text would match at once.
     */
    static void waitToast(final String expected) throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void readARequestWithItsAnswerRecommendationCommentsAndLink() throws Exception {
        // Request 1 has an answer, a recommendation, one comment, two photos on each side and one
        // link in the answer text.
        NeedHelpDetailActivity detail = open("1", 4);
        assertEquals("正在帮办", text(detail, R.id.header_first_center));
        assertEquals("3路公交早高峰太挤", text(detail, R.id.need_detail_content_tv));
        assertEquals("已回答", text(detail, R.id.need_detail_help_tv2));
        assertEquals("早上7点前坐车会好一些。", text(detail, R.id.need_detail_recommend_content_tv));
        assertEquals("1", text(detail, R.id.need_help_detail_comment_count_tv));
        waitComment(detail, "我也遇到过，支持加班次！");

        android.view.ViewGroup photos = (android.view.ViewGroup) detail.findViewById(R.id.need_detail_pic_img_layout);
        assertEquals(2, photos.getChildCount());
        // Tapping a photo opens ImageViewerActivity with that photo's URL. Only the end of each
        // URL is checked, because the host part is the server's address.
        photos.getChildAt(1).performClick();
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("url").endsWith("/img/FB8C00.png"));
        android.view.ViewGroup answerPhotos = (android.view.ViewGroup) detail.findViewById(R.id.need_detail_reply_pic_img_layout);
        assertEquals(2, answerPhotos.getChildCount());
        answerPhotos.getChildAt(0).performClick();
        viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("url").endsWith("/img/00ACC1.png"));

        TextView answer = (TextView) detail.findViewById(R.id.need_detail_gold_content_tv);
        assertTrue(answer.getText().toString().contains("查看新时刻表"));
        // The answer's link is a ClickableSpan in the Spanned text. Calling onClick directly opens
        // WebViewActivity, which is then built to check the URL it loads.
        ClickableSpan[] links = ((Spanned) answer.getText()).getSpans(0, answer.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(answer);
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("http://bus.example/3", shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // a link with a stray % opens nothing, and nothing crashes
        new SmartLinkClickSpan(detail, "http://bus.example/优惠50%").onClick(answer);
        // null here means the malformed link started nothing, because the WebViewActivity intent
        // was already taken off the queue above.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void loggedOutJoinOpensLogin() throws Exception {
        // AppTestBase left the session empty, so joining sends the user to LoginActivity instead
        // of showing the phone dialog.
        NeedHelpDetailActivity detail = open("2", 5);
        detail.findViewById(R.id.need_detail_joint_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void joinRefusesABadNumberThenJoinsAndCancels() throws Exception {
        Backend.loginNewMember();
        NeedHelpDetailActivity detail = open("14", 5);
        // The count is read before any change, so the later check is relative to whatever the
        // server already holds.
        String before = text(detail, R.id.need_help_detail_joint_count_tv);

        detail.findViewById(R.id.need_detail_joint_btn).performClick();
        // Joining asks for a phone number in an AlertDialog. "12345" is refused with a toast, and
        // the button is clicked again to get a fresh dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.input_tel_et)).setText("12345");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitToast("请输入正确的电话号码");

        detail.findViewById(R.id.need_detail_joint_btn).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.input_tel_et)).setText("13812345678");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitToast("联名成功");
        // After a successful join the button label switches at once, but the count needs a reload:
        // with before at "3", the test waits for "4".
        assertEquals("取消联名", text(detail, R.id.need_detail_joint_btn));
        detail.onRefresh();
        waitText(detail, R.id.need_help_detail_joint_count_tv, String.valueOf(Integer.parseInt(before) + 1));

        // Clicking again cancels the join, and the label goes back to the join text.
        detail.findViewById(R.id.need_detail_joint_btn).performClick();
        waitToast("取消联名成功");
        assertEquals("我要联名", text(detail, R.id.need_detail_joint_btn));
    }

    @Test
    public void followAndUnfollow() throws Exception {
        Backend.loginNewMember();
        NeedHelpDetailActivity detail = open("15", 5);
        // A new member follows request 15, so after a refresh the follow count is expected to read
        // "1", and "0" after unfollowing.
        detail.findViewById(R.id.need_detail_attention_btn).performClick();
        waitToast("关注成功");
        assertEquals("取消关注", text(detail, R.id.need_detail_attention_btn));
        detail.onRefresh();
        waitText(detail, R.id.need_help_detail_attention_count_tv, "1");
        detail.findViewById(R.id.need_detail_attention_btn).performClick();
        waitToast("取消关注成功");
        detail.onRefresh();
        waitText(detail, R.id.need_help_detail_attention_count_tv, "0");
    }

    @Test
    public void commentIsRefusedEmptyThenShownInTheDetail() throws Exception {
        Backend.loginNewMember();
        NeedHelpDetailActivity detail = open("16", 5);
        // The comment button starts CommentActivity, and the test builds it from that intent so
        // the comment posts for the logged-in member.
        detail.findViewById(R.id.need_detail_comment_btn).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        // Empty content is refused locally. A successful send shows a toast and finishes the
        // comment screen.
        comment.findViewById(R.id.comment_send_btn).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) comment.findViewById(R.id.comment_edit)).setText("我家附近就有，地址是文一路 100 号");
        comment.findViewById(R.id.comment_send_btn).performClick();
        waitToast("发送评论成功");
        assertTrue(comment.isFinishing());

        // The detail screen does not update itself; onRefresh reloads it to show the new count and
        // row.
        detail.onRefresh();
        waitText(detail, R.id.need_help_detail_comment_count_tv, "1");
        waitComment(detail, "我家附近就有，地址是文一路 100 号");

        // ten more: the second page holds the eleventh and not the recommended answer
        for (int i = 0; i < 10; i++) {
            // Ten more comments go straight to the server's comment endpoint with the member's
            // token, which pushes the first comment down to eleventh place.
            new java.net.URL("http://127.0.0.1:" + Backend.PORT + "/api/seekhelp_comment_create.php?cid=16&content=c" + i
                    + "&access_token=" + Variable.SETTING_USER_TOKEN).openStream().close();
        }
        detail.onRefresh();
        XListView list = (XListView) detail.findViewById(R.id.listView);
        // The first page shows ten rows. onLoadMore fetches the next page, and index 10, the
        // eleventh row, holds the first comment posted.
        ListsTest.waitRows(list, 10);
        detail.onLoadMore();
        ListsTest.waitRows(list, 11);
        assertEquals("我家附近就有，地址是文一路 100 号", ((DataBean) ListsTest.rows(list).getItem(10)).getContent());
    }

    @Test
    public void photoOpensFullScreenAndATapClosesIt() throws Exception {
        // The viewer loads the given URL itself. The image turns visible and the progress view
        // goes away once loading is done, and a tap on the image closes the screen.
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1:" + Backend.PORT + "/img/43A047.png");
        final ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        final View image = viewer.findViewById(R.id.image_viewer_img);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return image.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, viewer.findViewById(R.id.progressView).getVisibility());
        image.performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void videoPlayerClosesWhenPlaybackEnds() {
        Intent intent = new Intent().putExtra("video_url", "http://127.0.0.1:" + Backend.PORT + "/files/v.mp4");
        // The player hands the video_url extra straight to its VideoView. The shadow lets the test
        // fire the prepared and completion callbacks by hand, passing null for the player.
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.video);
        assertEquals("http://127.0.0.1:" + Backend.PORT + "/files/v.mp4", shadowOf(video).getVideoURIString());
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(video).getOnPreparedListener().onPrepared(null); // prepared again on return from the background
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // Completion alone finishes the player, even after two prepares.
        assertTrue(player.isFinishing());
    }
}
