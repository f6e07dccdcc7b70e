/*
 * Pins how CmdPacketToModel turns list replies into packets, maps and models. A reply is a list
 * whose entries are "<name=value>" packet strings. onFetchCmdPacket parses each entry into its own
 * CmdPacket. Each typed converter then reads its own attribute names into the matching model's
 * fields. The tests cover the edges that list screens depend on: null entries and null replies,
 * undone escapes, attributes missing from a packet, fallbacks between attribute names, merging of
 * several packets into one map, and dropping of duplicate or user-less packets.
 */
package cn.jalvira.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.jalvira.model.ImsExpertInfo;
import cn.jalvira.model.ImsMeetingTicket;
import cn.jalvira.model.ImsMyCoin;
import cn.jalvira.model.ImsNews;
import cn.jalvira.model.ImsNewsAlert;
import cn.jalvira.model.ImsPolicyAlert;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.cmdpacket.CmdPacketToModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * List replies are JSON arrays of "<name=value>" packet strings; these are the rules the list
 * screens rely on when turning them into packets and models.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsCmdPacketToModelTest {

    @Test
    public void packetsAreParsedInOrderEachOnItsOwnWithEscapesUndone() {
        List<Object> reply = new ArrayList<Object>();
        // Inside a value, the escape sequence "/:}" must come back as ">", while a lone "<" in a
        // value stays as it is. Three entries with a null among them must give two packets.
        reply.add("<title=a/:}b><note=x<y><count=7>");
        reply.add(null);
        reply.add("<title=second>");

        List<CmdPacket> packets = CmdPacketToModel.onFetchCmdPacket(reply);

        assertEquals(2, packets.size());
        assertEquals("a>b", packets.get(0).GetAttrib("title"));
        assertEquals("x<y", packets.get(0).GetAttrib("note"));
        // GetAttribUL reads the same text value as a number, so "7" comes back as 7.
        assertEquals(7, packets.get(0).GetAttribUL("count"));
        // The second packet does not inherit the first one's attributes.
        assertEquals("second", packets.get(1).GetAttrib("title"));
        // An attribute that is absent from a packet reads as an empty string, not null. A null
        // reply gives an empty list, not a null one.
        assertEquals("", packets.get(1).GetAttrib("note"));
        assertTrue(CmdPacketToModel.onFetchCmdPacket(null).isEmpty());
    }

    @Test
    public void newsConvertersReadTheirOwnKeys() {
        // One packet carries the attributes of all three news converters at once, so each
        // assertion shows which attribute names a converter reads and which it ignores.
        List<String> reply = Collections.singletonList(
                "<newsid=12><title=T><policytitle=PT><content=C><policydetail=PD><date=99>");

        ImsNews news = CmdPacketToModel.onFetchImsNews(reply).get(0);
        assertEquals(12, news.m_ulNewsID);
        assertEquals("T", news.m_szTitle);
        assertEquals("C", news.m_szContent);

        ImsNews reading = CmdPacketToModel.onFetchNewsInterpretation(reply).get(0);
        assertEquals("PT", reading.m_szTitle);
        assertEquals("PD", reading.m_szContent);
        // The interpretation converter keeps the news id as a string, while the plain news
        // converter gives it as a number.
        assertEquals("12", reading.m_szNewsID);
        // Without a policy title the plain title is used.
        assertEquals("T", CmdPacketToModel.onFetchNewsInterpretation(
                Collections.singletonList("<title=T><policydetail=PD>")).get(0).m_szTitle);

        // The subscription converter reads the policy detail into its own detail field and keeps
        // the plain title and content.
        ImsNews subscribed = CmdPacketToModel.onFetchPopCmdPacketToImsNews(reply).get(0);
        assertEquals("T", subscribed.m_szTitle);
        assertEquals("C", subscribed.m_szContent);
        assertEquals("PD", subscribed.m_szDetail);
        assertEquals(99, subscribed.m_ulDate);
    }

    @Test
    public void typedConvertersFillTheModelsFields() {
        ImsNewsAlert alert = CmdPacketToModel.onFetchNewsAlert(
                Collections.singletonList("<alertid=3><city=济宁市><matchnum=5>")).get(0);
        assertEquals(3, alert.m_ulAlertID);
        assertEquals("济宁市", alert.m_strCity);
        assertEquals(5, alert.m_ulMatchNum);

        ImsPolicyAlert policyAlert = CmdPacketToModel.onFetchPolicyAlert(
                Collections.singletonList("<id=4><policyid=8><title=P>")).get(0);
        assertEquals(4, policyAlert.m_ulID);
        assertEquals(8, policyAlert.m_ulPolicyID);
        assertEquals("P", policyAlert.m_szTitle);

        ImsExpertInfo expert = CmdPacketToModel.onFetchExpert(
                Collections.singletonList("<expertid=6><expertname=王><iscollection=1>")).get(0);
        assertEquals(6, expert.m_ulExpertID);
        assertEquals("王", expert.m_strExpertName);
        assertEquals(1, expert.m_ulIsCollection);

        // Coin values may be negative: the second packet's -30 is a spending that brings the
        // running sum from 500 down to 470.
        List<ImsMyCoin> coins = CmdPacketToModel.OnfechCoin(
                Arrays.asList("<value=200><sumvalue=500>", "<value=-30><sumvalue=470>"));
        assertEquals(200, coins.get(0).m_ulCoin);
        assertEquals(-30, coins.get(1).m_ulCoin);
        assertEquals(470, coins.get(1).m_ulSumvalue);

        // Attributes with a ticket prefix fill the ticket itself, while the others fill the
        // meeting held inside it.
        ImsMeetingTicket ticket = CmdPacketToModel.onFetchMeetingTicket(Collections.singletonList(
                "<ticket_ticketid=21><ticket_code=AB12><meetingid=9><name=年会>")).get(0);
        assertEquals(21, ticket.m_ulTicketID);
        assertEquals("AB12", ticket.m_szCode);
        assertEquals(9, ticket.m_imsMeeting.m_ulMeetingID);
        assertEquals("年会", ticket.m_imsMeeting.m_szName);
    }

    @Test
    public void meetingDetailMergesAllAttributesLaterPacketsWin() {
        // All attributes of all packets are merged into one map as strings, and a later packet
        // overwrites an earlier one. Here the city A is replaced by B, which leaves three keys.
        // Escapes are undone here as well.
        Map<String, Object> detail = CmdPacketToModel.onFetchMeetingDetail(
                Arrays.asList("<meetingid=9><brief=a/:}b><city=A>", "<city=B>"));

        assertEquals("9", detail.get("meetingid"));
        assertEquals("a>b", detail.get("brief"));
        assertEquals("B", detail.get("city"));
        assertEquals(3, detail.size());
        assertTrue(CmdPacketToModel.onFetchMeetingDetail(new ArrayList<Object>()).isEmpty());
    }

    @Test
    public void searchedUsersSkipRepeatsAndPacketsWithoutUser() {
        // Of four packets, the one without a user id is dropped, and so is the second packet for
        // user 5, so two users remain in their first-seen order.
        List<ImsUserInfo> users = CmdPacketToModel.onFetchSearchUserInfo(null, Arrays.asList(
                "<userid=5><nickname=甲><username=a>",
                "<ret=empty>",
                "<userid=5><nickname=甲><username=a>",
                "<userid=7><nickname=乙><username=b>"));

        assertEquals(2, users.size());
        assertEquals(5, users.get(0).m_ulUserID);
        assertEquals("乙", users.get(1).m_szNickName);
    }
}
