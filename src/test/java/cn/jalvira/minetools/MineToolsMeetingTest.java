/*
 * Drives the meeting manager against the Store: each test starts from openMeetings, acts through
 * the base helpers, then checks both the screens and the Store rows the app wrote. The first test
 * follows meeting 2001 from a saved draft (audit -1) to a submitted one (audit 0), reads the
 * review tabs, and deletes returned meeting 2004. editTheDraft opens the single draft for that
 * test and for the intro test. The last test fills a new meeting's form and shows that save stops
 * at the first missing field, with the Store's meeting count unchanged.
 */
package cn.jalvira.minetools;

import android.app.AlertDialog;
import android.text.Html;
import android.widget.ListView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.meeting.MeetingActivity;
import cn.jalvira.activity.mine.mymeeting.MeetingReturnReasonActivity;
import cn.jalvira.activity.mine.mymeeting.MyMeetingApproveListFragment;
import cn.jalvira.activity.mine.mymeeting.MyMeetingCheckListFragment;
import cn.jalvira.activity.mine.mymeeting.MyMeetingReturnListFragment;
import cn.jalvira.activity.mine.mymeeting.MyMeetingDraftListFragment;
import cn.jalvira.activity.mine.mymeeting.MyMeetingManagerActivity;
import cn.jalvira.activity.mine.mymeeting.MyMeetingPostMeetingActivity;
import cn.jalvira.activity.mine.mymeeting.MyMeetingSetlocationActivity;
import cn.jalvira.activity.mine.mymeeting.SetTypeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Publish a meeting: the Draft / Check / Approve / Return tabs; a draft edited, saved and submitted for review;
 * a returned one deleted. (A new meeting's form cannot be sent in this build: its notice phone and e-mail checks
 * use CMTool.getIsMobile / getIsEmail, whose patterns are blank in the first commit and match nothing.)
 */
public class MineToolsMeetingTest extends MineToolsMeetingBase {

    /**
     * A draft is edited (name, poster) and saved, then submitted for review; the tabs list my meetings by state;
     * a returned one shows the reviewer's reason and is deleted.
     */
    @Test
    public void editADraftSaveSubmitAndDeleteAReturnedOne() throws Exception {
        MeetingActivity meetings = openMeetings();
        MyMeetingPostMeetingActivity edit = editTheDraft(meetings);
        // The form opens filled from the stored draft, so its name and start time come from the
        // seeded meeting.
        assertEquals("互联网+制造业对接沙龙", text(edit, R.id.text_name));
        assertEquals("2030-05-10 09:00", text(edit, R.id.text_starttime));
        // Only the name, poster and end time change. The start time stays as loaded, which the
        // endtime - starttime check below relies on.
        typeText(edit, R.id.layout_name, "互联网+制造业对接沙龙（第二期）");
        poster(edit);
        // pickTime keeps the set time, so the end becomes 17:00 on the 11th against a 09:00 start
        // on the 10th.
        pickTime(edit, R.id.layout_endtime, R.id.text_endtime, "2030-05-11 17:00");
        click(edit.findViewById(R.id.layout_save));
        // The save finishes asynchronously; its toast is the sign that the Store row has been
        // written.
        waitFor("the draft saved", () -> "已成功保存草稿".equals(latestToast()));
        assertEquals("互联网+制造业对接沙龙（第二期）", Store.first("meetings", "meetingid", "2001").get("name"));
        Map<String, Object> draft = Store.first("meetings", "meetingid", "2001");
        // audit stays -1 after a draft save; the submit further down has to move it to 0.
        assertEquals(-1L, Store.num(draft.get("audit")));
        // banner holds the uploaded poster's path, which contains upload/.
        assertTrue(Store.str(draft.get("banner")).contains("upload/"));
        // Times are stored in seconds: 09:00 on the 10th to 17:00 on the 11th is one day plus
        // eight hours, 86400 + 28800 = 115200.
        assertEquals(86400L + 8 * 3600L, Store.num(draft.get("endtime")) - Store.num(draft.get("starttime")));

        // submitted for review from the drafts
        MyMeetingManagerActivity again = manager(meetings);
        // A fresh manager reloads the draft list from the Store; rowWith returns 0 once the new
        // name is the first row.
        ListView drafts2 = listOf(again, MyMeetingDraftListFragment.class);
        waitFor("the saved draft", () -> rowWith(drafts2, "互联网+制造业对接沙龙（第二期）") == 0);
        // text_contact in the row's more panel reopens the form, which this time is used to
        // submit.
        click(more(drafts2, 0).findViewById(R.id.text_contact));
        MyMeetingPostMeetingActivity submit = nextStarted(MyMeetingPostMeetingActivity.class);
        click(submit.findViewById(R.id.layout_submit));
        waitFor("submitted", () -> "已成功提交审核".equals(latestToast()));
        assertEquals(0L, Store.num(Store.first("meetings", "meetingid", "2001").get("audit")));

        // the tabs: under review, approved, returned
        MyMeetingManagerActivity tabs = manager(meetings);
        // Each tab header is clicked before its fragment's list is looked up, since listOf needs
        // that fragment's view.
        click(tabs.findViewById(R.id.layout_check));
        ListView checking = listOf(tabs, MyMeetingCheckListFragment.class);
        // The review tab must hold both the meeting just submitted and a seeded one already under
        // review, in any order.
        waitFor("under review", () -> rowWith(checking, "互联网+制造业对接沙龙（第二期）") >= 0 && rowWith(checking, "知识产权运营专题培训") >= 0);
        click(tabs.findViewById(R.id.layout_approve));
        ListView approved = listOf(tabs, MyMeetingApproveListFragment.class);
        // Exactly one approved meeting is listed, and it is the first row.
        waitFor("approved", () -> dataRows(approved) == 1 && rowWith(approved, "济宁市新旧动能转换项目推介会") == 0);
        click(tabs.findViewById(R.id.layout_return));
        ListView returned = listOf(tabs, MyMeetingReturnListFragment.class);
        waitFor("returned", () -> dataRows(returned) == 1);
        // text_check in the returned row's panel opens the reason screen with the reviewer's text.
        click(more(returned, 0).findViewById(R.id.text_check));
        MeetingReturnReasonActivity reason = nextStarted(MeetingReturnReasonActivity.class);
        assertEquals("会议介绍过于简单，请补充议程后重新提交", text(reason, R.id.text_reason));
        // The panel is opened again on the same row; its text_collect entry asks for confirmation,
        // answered with the positive button.
        click(more(returned, 0).findViewById(R.id.text_collect));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion sets meeting 2004's deleted field to 1, and the test looks the row up again to
        // read it.
        waitFor("deleted", () -> Store.num(Store.first("meetings", "meetingid", "2004").get("deleted")) == 1);
        waitFor("the toast", () -> "会议删除成功！".equals(latestToast()));
        // a deleted meeting is gone from my lists
        MyMeetingManagerActivity after = manager(meetings);
        click(after.findViewById(R.id.layout_return));
        ListView returned2 = listOf(after, MyMeetingReturnListFragment.class);
        idle();
        // Waiting for an adapter keeps the zero-row check from passing before the list has loaded
        // at all.
        waitFor("the returned list", () -> returned2.getAdapter() != null);
        assertEquals(0, dataRows(returned2));
    }

    /** Opens my one draft for editing from the meeting manager's Draft tab. */
    private MyMeetingPostMeetingActivity editTheDraft(MeetingActivity meetings) {
        // The wait demands exactly one row, so the seeded data must give this user a single draft;
        // its panel's text_contact opens the edit form.
        MyMeetingManagerActivity manager = manager(meetings);
        ListView drafts = listOf(manager, MyMeetingDraftListFragment.class);
        waitFor("my drafts", () -> dataRows(drafts) == 1);
        click(more(drafts, 0).findViewById(R.id.text_contact));
        return nextStarted(MyMeetingPostMeetingActivity.class);
    }

    /** A draft's intro typed on two lines is shown as text and saved as HTML that keeps both lines. */
    @Test
    public void aDraftsIntroKeepsItsLines() {
        // The intro is typed with a line break. The form shows it as plain text while the Store
        // keeps HTML, so Html.fromHtml must turn the stored text back into both lines.
        MeetingActivity meetings = openMeetings();
        MyMeetingPostMeetingActivity edit = editTheDraft(meetings);
        String intro = "上午：主题报告与项目路演\n下午：分组对接与现场洽谈";
        typeText(edit, R.id.layout_meetingcontent, intro);
        // trim lets surrounding whitespace in the shown text pass; the two lines and the break
        // between them must match.
        assertEquals(intro, text(edit, R.id.text_meetingcontent).trim());
        click(edit.findViewById(R.id.layout_save));
        waitFor("the draft saved", () -> "已成功保存草稿".equals(latestToast()));
        // brief is the stored intro. The check passes only if the break was kept as markup that
        // the parser turns back into a newline.
        String brief = Store.str(Store.first("meetings", "meetingid", "2001").get("brief"));
        assertEquals(intro, Html.fromHtml(brief).toString().trim());
    }

    /** A new meeting's form checks its fields in order before anything is sent: the poster is missing. */
    @Test
    public void aNewMeetingIsNotSentWithoutItsPoster() {
        // This form is reached through the menu's 发布会议 entry, not through the manager.
        MeetingActivity meetings = openMeetings();
        meetings.action_Right1Image(meetings.findViewById(R.id.m_right1_image));
        menu(meetings, "发布会议");
        MyMeetingPostMeetingActivity post = nextStarted(MyMeetingPostMeetingActivity.class);
        // Only a click on the picker's technology-service row is made before its result goes back
        // to the form.
        pick(post, R.id.layout_type, SetTypeActivity.class, p -> click(p.findViewById(R.id.layout_technology_service)));
        typeText(post, R.id.layout_name, "济宁科技成果转化对接会");
        // Location takes three popups in turn. Each pickPlace reads the latest popup, so province
        // has to come before city and city before district.
        pick(post, R.id.layout_location, MyMeetingSetlocationActivity.class, p -> {
            pickPlace(p, R.id.layout_province, "山东省");
            pickPlace(p, R.id.layout_city, "济南市");
            pickPlace(p, R.id.layout_district, "历下区");
            p.action_Right1(null);
        });
        // The chosen places come back joined by commas, in the order picked.
        assertEquals("山东省,济南市,历下区", text(post, R.id.text_location));
        // With no detailed address, save stops at that field first, before the poster is checked.
        click(post.findViewById(R.id.layout_save));
        assertEquals("请输入会议详细地址", latestToast());
        typeText(post, R.id.layout_specific_location, "济南市会展中心B馆");
        // The count is taken here, so a row inserted by the second save would show up in the
        // comparison.
        int before = Store.all("meetings").size();
        click(post.findViewById(R.id.layout_save));
        assertEquals("请上传会议宣传海报", latestToast());
        // idle lets pending work run before the count is compared, so a late insert would still be
        // caught.
        idle();
        assertEquals(before, Store.all("meetings").size());
    }
}
