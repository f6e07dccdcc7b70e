/*
 * Robolectric tests of the meeting sign-up form, reached from the home tab through the meeting
 * list and the detail screen's enter control. The tests fill fields by their numbered ids and
 * check that each refusal shows its toast and leaves the Store unchanged: no new SMS outbox row
 * after asking for a code, and no new ticket after submitting. The lookups show the first
 * attendee's fields numbered from 1000 and an added attendee's from 2000.
 */
package cn.jalvira.media;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.meeting.MeetingActivity;
import cn.jalvira.activity.homePage.meeting.MeetingDetailActivity;
import cn.jalvira.activity.homePage.meeting.MeetingSignUpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The phone check the form runs before it asks for the SMS code or submits (CMTool.getIsMobile) has
 * its pattern blanked in the code, so it refuses every mobile: the form and its refusals are what can be run.
 */
public class MediaSignUpTest extends MediaTestBase {

    /** From the home tab to the sign-up form of a meeting. */
    private MeetingSignUpActivity openSignUp(String meetingName) {
        Activity home = openTab(R.id.tab_home);
        click(home.findViewById(R.id.text_meeting_more));
        MeetingActivity meetings = nextStarted(MeetingActivity.class);
        android.widget.ListView list = (android.widget.ListView) meetings.findViewById(R.id.list_meeting);
        waitFor("meeting list", () -> rowTexts(list).contains(meetingName));
        tapRowWith(list, meetingName);
        MeetingDetailActivity detail = nextStarted(MeetingDetailActivity.class);
        waitFor("detail", () -> meetingName.equals(((TextView) detail.findViewById(R.id.text_title)).getText().toString()));
        // The enter layout on the detail screen is what opens the form.
        click(detail.findViewById(R.id.layout_enter));
        return nextStarted(MeetingSignUpActivity.class);
    }

    /**
     * The cast requires an EditText; a missing id gives null, which the assertNotNull checks rely
     * on.
     */
    private static EditText field(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    /** The form of a meeting (its price, the meeting's extra fields), 代报名 and the SMS code request. */
    @Test
    public void signUpForm() {
        signIn("zhangsan", "123456");
        MeetingSignUpActivity form = openSignUp("2035新动能产业发展峰会");
        assertEquals("2035新动能产业发展峰会", ((TextView) form.findViewById(R.id.text_meeting_name)).getText().toString());
        assertEquals("免费", ((TextView) form.findViewById(R.id.text_ticket_price)).getText().toString());
        List<String> shown = texts(form.findViewById(R.id.layout_other));
        // name, mobile and email, then the meeting's own fields (单位 required, 职务 optional)
        assertTrue(shown.containsAll(java.util.Arrays.asList("姓名", "手机", "邮箱", "单位", "职务", "（必填）", "（选填）")));
        // Five fields for the first attendee: the three fixed ones and the meeting's two own
        // fields.
        for (int i = 0; i < 5; i++) {
            assertNotNull("field " + i, field(form, 1000 + i));
        }
        // 代报名 adds a second attendee's fields
        click(form.m_textRight1);
        // id 1 is looked up as the mark of the added attendee's block.
        assertNotNull(form.findViewById(1));
        assertNotNull(field(form, 2003));
        field(form, 1000).setText("张三");
        field(form, 1001).setText("13800000001");
        // The outbox size before the request, so the refusal can be shown to send nothing.
        int sent = Store.all("smsoutbox").size();
        click(form.findViewById(R.id.text_sendcode));
        assertEquals("请填写正确的手机号", latestToast());
        assertEquals(sent, Store.all("smsoutbox").size());
    }

    /** A paid meeting's price reaches the form; 代报名 stops at the quota; no submit without the SMS code. */
    @Test
    public void priceQuotaAndPhoneCheck() {
        // Sets meeting 1002's people to 58 before the form loads; with that, one extra attendee
        // can be added and the next add is refused.
        Store.update("meetings", Store.where("meetingid", "1002"), m -> m.put("people", 58));
        signIn("zhangsan", "123456");
        MeetingSignUpActivity form = openSignUp("知识产权保护实务培训会");
        assertEquals("200", ((TextView) form.findViewById(R.id.text_ticket_price)).getText().toString());
        click(form.m_textRight1);
        assertNotNull(form.findViewById(1));
        click(form.m_textRight1);
        assertEquals("报名人数已到上限，不能继续添加", latestToast());
        field(form, 1000).setText("张三");
        field(form, 1001).setText("13800000001");
        field(form, 1002).setText("zhangsan@example.com");
        // The ticket count before submitting, compared again after the refusal.
        int tickets = Store.find("meetingtickets", Store.where("meetingid", "1002")).size();
        click(form.findViewById(R.id.button_enter));
        assertEquals("请填写正确的验证码", latestToast());
        // The submit control must stay enabled after the refusal, so the user can try again.
        assertTrue(form.findViewById(R.id.button_enter).isEnabled());
        assertEquals(tickets, Store.find("meetingtickets", Store.where("meetingid", "1002")).size());
    }
}
