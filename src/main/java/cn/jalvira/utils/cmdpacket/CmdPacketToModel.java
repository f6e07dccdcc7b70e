/*
 * Turns a JSON array of packet strings into CmdPacket objects and then into model objects, one per
 * non-null element and in input order. onFetchCmdPacket is the shared first step. The other
 * methods hand each packet to a model constructor or an IMCImpl reader, merge packet attributes
 * into one map, or filter search results by user id.
 */
package cn.jalvira.utils.cmdpacket;

import cn.jalvira.MyApplication;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.ImsExpertInfo;
import cn.jalvira.model.ImsMeetingTicket;
import cn.jalvira.model.ImsMyCoin;
import cn.jalvira.model.ImsNews;
import cn.jalvira.model.ImsNewsAlert;
import cn.jalvira.model.ImsPolicyAlert;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.impl.IMCImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * HTTP 列表应答是 JSON 数组，每个元素是一个 "<name=value>..." 格式的包文本。
 * 这里把它们解析成 CmdPacket，再按各模型自己读取包属性的方式转成模型对象。结果保持原顺序。
 */
public class CmdPacketToModel {

    /**
     * 每个非 null 元素解析成一个新的 CmdPacket（属性互不串用）；null 元素跳过。
     */
    public static List<CmdPacket> onFetchCmdPacket(List list) {
        // A null list gives an empty list, so every caller can loop over the result without
        // checking.
        List<CmdPacket> packets = new ArrayList<CmdPacket>();
        if (list == null) {
            return packets;
        }
        for (Object item : list) {
            if (item == null) {
                continue;
            }
            CmdPacket packet = new CmdPacket();
            // String elements pass through toString unchanged; other element types contribute
            // their toString text.
            packet.SetString(item.toString());
            packets.add(packet);
        }
        return packets;
    }

    /**
     * 政策/新闻列表：与 ImsNews.parse 相同（title、content 取普通字段）。
     */
    public static List<ImsNews> onFetchImsNews(List list) {
        List<ImsNews> result = new ArrayList<ImsNews>();
        for (CmdPacket packet : onFetchCmdPacket(list)) {
            // The false flag selects the plain title and content fields; onFetchNewsInterpretation
            // passes true.
            result.add(new ImsNews(packet, false));
        }
        return result;
    }

    /**
     * 政策解读列表：标题优先取 policytitle（为空时取 title），内容取 policydetail。
     * 列表界面用字符串 m_szNewsID 打开详情，所以同时把 newsid 放进 m_szNewsID。
     */
    public static List<ImsNews> onFetchNewsInterpretation(List list) {
        List<ImsNews> result = new ArrayList<ImsNews>();
        for (CmdPacket packet : onFetchCmdPacket(list)) {
            ImsNews news = new ImsNews(packet, true);
            // Overwrites m_szNewsID with the raw newsid attribute after construction, whatever the
            // constructor set.
            news.m_szNewsID = packet.GetAttrib("newsid");
            result.add(news);
        }
        return result;
    }

    /**
     * 订阅的政策新闻列表，按 IMCImpl.PopCmdPacketToImsNews 读取。
     */
    public static List<ImsNews> onFetchPopCmdPacketToImsNews(List list) {
        List<ImsNews> result = new ArrayList<ImsNews>();
        for (CmdPacket cp : onFetchCmdPacket(list)) {
            ImsNews imsNews = new ImsNews();
            // IMCImpl fills the empty ImsNews in place.
            IMCImpl.PopCmdPacketToImsNews(cp, imsNews);
            result.add(imsNews);
        }
        return result;
    }

    public static List<ImsNewsAlert> onFetchNewsAlert(List list) {
        List<ImsNewsAlert> result = new ArrayList<ImsNewsAlert>();
        for (CmdPacket packet : onFetchCmdPacket(list)) {
            result.add(new ImsNewsAlert(packet));
        }
        return result;
    }

    public static List<ImsPolicyAlert> onFetchPolicyAlert(List list) {
        List<ImsPolicyAlert> result = new ArrayList<ImsPolicyAlert>();
        for (CmdPacket packet : onFetchCmdPacket(list)) {
            result.add(new ImsPolicyAlert(packet));
        }
        return result;
    }

    public static List<ImsExpertInfo> onFetchExpert(List list) {
        List<ImsExpertInfo> result = new ArrayList<ImsExpertInfo>();
        for (CmdPacket packet : onFetchCmdPacket(list)) {
            result.add(new ImsExpertInfo(packet));
        }
        return result;
    }

    /**
     * 积分记录
     */
    public static List<ImsMyCoin> OnfechCoin(List list) {
        List<ImsMyCoin> result = new ArrayList<ImsMyCoin>();
        for (CmdPacket packet : onFetchCmdPacket(list)) {
            result.add(new ImsMyCoin(packet));
        }
        return result;
    }

    /**
     * 门票：包里同时带有会议字段，会议部分由 ImsMeetingTicket 的构造一并读取。
     */
    public static List<ImsMeetingTicket> onFetchMeetingTicket(List list) {
        List<ImsMeetingTicket> result = new ArrayList<ImsMeetingTicket>();
        for (CmdPacket packet : onFetchCmdPacket(list)) {
            result.add(new ImsMeetingTicket(packet));
        }
        return result;
    }

    /**
     * 会议详情：把包的全部属性放进一个 Map（属性名 → 还原转义后的文本值）。
     * 有多个包时依次合并，同名属性以后面的包为准；空列表得到空 Map。
     */
    public static Map<String, Object> onFetchMeetingDetail(List list) {
        // LinkedHashMap keeps the order in which names first appear; a later packet's value
        // replaces an earlier one without moving its key.
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (CmdPacket packet : onFetchCmdPacket(list)) {
            for (String name : getAttribNames(packet)) {
                result.put(name, packet.GetAttrib(name));
            }
        }
        return result;
    }

    /**
     * 搜索用户（添加好友）：每个包一个 ImsUserInfo。没有 userid 的包（如 ret 应答）、
     * 同一页里重复的用户以及当前登录用户自己都不放进结果。
     */
    public static List<ImsUserInfo> onFetchSearchUserInfo(BaseActivity activity, List list) {
        // Stays 0 without a MyApplication, so no user is excluded as the local one, because ids of
        // 0 are skipped anyway.
        long localUserId = 0;
        if (activity != null && activity.getApplication() instanceof MyApplication) {
            localUserId = ((MyApplication) activity.getApplication()).GetLocalUserID();
        }
        List<ImsUserInfo> result = new ArrayList<ImsUserInfo>();
        Set<Long> userIds = new HashSet<Long>();
        for (CmdPacket packet : onFetchCmdPacket(list)) {
            // The ImsUserInfo is built before filtering, so packets without a userid are still
            // parsed and then dropped by the 0 check.
            ImsUserInfo userInfo = new ImsUserInfo(packet);
            long userId = userInfo.m_ulUserID;
            // userIds.add returns false for a repeat, so ids 5, 0, 7, 5, 9 with local user 9 yield
            // users 5 and 7.
            if (userId == 0 || userId == localUserId || !userIds.add(userId)) {
                continue;
            }
            result.add(userInfo);
        }
        return result;
    }

    /**
     * 包内属性名。GetString 的值不含 '>'（'>' 以 "/:}" 保存），所以按 '>' 切分后，
     * 每段 '<' 与第一个 '=' 之间就是属性名。
     */
    private static List<String> getAttribNames(CmdPacket packet) {
        List<String> names = new ArrayList<String>();
        // For <a=1><b=x> the split gives <a=1 and <b=x, with the trailing empty piece dropped, so
        // the names are a and b.
        for (String element : packet.GetString().split(">")) {
            int start = element.indexOf('<');
            int equal = element.indexOf('=', start + 1);
            // start == 0 skips pieces with text before '<'; equal > 0 skips pieces without '='.
            if (start == 0 && equal > 0) {
                names.add(element.substring(1, equal));
            }
        }
        return names;
    }
}
