/*
 * Holds one news or policy article as public fields, filled either from a CmdPacket whose named
 * attributes map onto the fields, or from an Android Parcel when the object is passed between
 * components. parse turns a list of packet strings into articles, always using the non-policy
 * field mapping. writeToParcel and the Parcel constructor form a pair that must move the same
 * fields in the same order and with the same types, because a Parcel carries no field names.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsNews implements Parcelable {
    public static final String PAR_KEY = "cn.jalvira.model.ImsNews";
    /**
     * Android looks up this public static CREATOR to rebuild instances, and createFromParcel hands
     * the Parcel to the protected Parcel constructor.
     */
    public static final Creator<ImsNews> CREATOR = new Creator<ImsNews>() {
        @Override
        public ImsNews createFromParcel(Parcel in) {
            return new ImsNews(in);
        }

        @Override
        public ImsNews[] newArray(int size) {
            return new ImsNews[size];
        }
    };
    public long m_ulNewsID;
    public long m_ulWebNewsID;
    public String m_szNewsID;//文章id
    public String m_szTitle;
    public String m_strTitle;
    public long m_ulDate;
    public String m_szPlace;
    public String m_szDepartment;
    public String m_szProvince;
    public String m_strProvince;
    public String m_szCity;
    public String m_strCity;
    public String m_szDistrict;
    public String m_strDistrict;
    public String m_szIndustry;
    public String m_strIndustry;
    public String m_szField;
    public String m_strField;
    public String m_szScale;
    public String m_strScale;
    public String m_szType;
    public String m_strType;
    public String m_strPolicytitle;//本地政策标题
    public long m_ulViewCount;
    public String m_szContent;
    public String m_szPic;
    public long m_ulCommentCount;
    public String m_szDetail;
    public String m_szPolicypic;
    public long m_szSort;//本地政策排序字段
    public long m_policySort;//政策排序字段
    public long m_ulReadDate;
    /**
     * m_szArticleId, isShowTop and isRead are set by neither constructor here and are not written
     * to the Parcel, so they come back as null or 0 after unparcelling.
     */
    public String m_szArticleId;
    public String m_szPolicyTags;
    public long m_ulAddTime;
    public long m_ulIsCollection;
    public String m_strSource;
    public String m_szReadUrl;
    public String m_strPlace;
    public int isShowTop;
    public int isRead;

    /**
     * Copies attributes by name from cmd. is_new selects the policy mapping: the title comes from
     * policytitle unless that is null or empty, in which case title is used, and the content comes
     * from policydetail. Otherwise title and content are read directly. m_szNewsID and every
     * m_str* field except m_strSource are left untouched here.
     */
    public ImsNews(CmdPacket cmd, boolean is_new) {
        m_ulNewsID = cmd.GetAttribUL("newsid");
        m_ulWebNewsID = cmd.GetAttribUL("web_newsid");
        if (is_new) {
            // Example: with policytitle empty and title "A", m_szTitle becomes "A"; with
            // policytitle "B", it becomes "B" whatever title holds.
            if (cmd.GetAttrib("policytitle") == null || cmd.GetAttrib("policytitle").length() == 0) {
                m_szTitle = cmd.GetAttrib("title");
            } else {
                m_szTitle = cmd.GetAttrib("policytitle");
            }
            m_szContent = cmd.GetAttrib("policydetail");
        } else {
            m_szTitle = cmd.GetAttrib("title");
            m_szContent = cmd.GetAttrib("content");
        }
        m_ulDate = cmd.GetAttribUL("date");
        m_ulViewCount = cmd.GetAttribUL("viewcount");
        m_szPlace = cmd.GetAttrib("place");
        m_szDepartment = cmd.GetAttrib("department");
        m_szProvince = cmd.GetAttrib("province");
        m_szCity = cmd.GetAttrib("city");
        m_szDistrict = cmd.GetAttrib("district");
        m_szIndustry = cmd.GetAttrib("industry");
        m_szField = cmd.GetAttrib("field");
        m_szScale = cmd.GetAttrib("scale");
        m_szPic = cmd.GetAttrib("pic");
        m_szType = cmd.GetAttrib("type");
        m_ulCommentCount = cmd.GetAttribUL("commentcount");
        // m_szDetail reads policydetail under either mapping, so with is_new it holds the same
        // value as m_szContent.
        m_szDetail = cmd.GetAttrib("policydetail");
        m_szPolicypic = cmd.GetAttrib("policypic");
        m_ulIsCollection = cmd.GetAttribUL("iscollection");
        m_ulAddTime = cmd.GetAttribUL("addtime");
        // These four attribute keys are spelled exactly like the field names, unlike the lowercase
        // keys above, and the packet must use that same spelling for the values to arrive.
        m_szSort = cmd.GetAttribUL("m_szSort");
        m_policySort = cmd.GetAttribUL("m_policySort");
        m_szPolicyTags = cmd.GetAttrib("policytags");
        m_szReadUrl = cmd.GetAttrib("m_szReadUrl");
        m_strSource = cmd.GetAttrib("m_strSource");
    }

    /**
     * Builds one CmdPacket per string, loads it with SetString and maps it with is_new false,
     * keeping input order. An empty list yields an empty list, and a null list throws
     * NullPointerException at size().
     */
    public static List<ImsNews> parse(ArrayList<String> packet) {
        List<ImsNews> list = new ArrayList<>();
        int i = 0;
        for (; i < packet.size(); i++) {
            String data = packet.get(i);
            CmdPacket cmd = new CmdPacket();
            cmd.SetString(data);
            ImsNews imsNews = new ImsNews(cmd, false);
            list.add(imsNews);
        }
        return list;
    }

    /**
     * Leaves every field at its Java default (null or 0); ImsNewsMark uses it as its initial
     * article.
     */
    public ImsNews() {
    }

    /**
     * Must read exactly what writeToParcel writes: twelve strings, one long, a string, two longs,
     * then the rest in matching order. A new field has to go at the same position in both methods,
     * or every later value is read from the wrong slot.
     */
    protected ImsNews(Parcel in) {
        m_szNewsID = in.readString();
        m_strTitle = in.readString();
        m_strPlace = in.readString();
        m_strProvince = in.readString();
        m_strCity = in.readString();
        m_strDistrict = in.readString();
        m_strIndustry = in.readString();
        m_strField = in.readString();
        m_strScale = in.readString();
        m_strType = in.readString();
        m_strPolicytitle = in.readString();
        m_strSource = in.readString();
        m_ulNewsID = in.readLong();
        m_szTitle = in.readString();
        m_ulDate = in.readLong();
        m_ulViewCount = in.readLong();
        m_szContent = in.readString();
        m_szPlace = in.readString();
        m_szDepartment = in.readString();
        m_szProvince = in.readString();
        m_szCity = in.readString();
        m_szDistrict = in.readString();
        m_szIndustry = in.readString();
        m_szField = in.readString();
        m_szScale = in.readString();
        m_szPic = in.readString();
        m_szType = in.readString();
        m_szPolicyTags = in.readString();
        m_szReadUrl = in.readString();
        m_ulReadDate = in.readLong();
        m_ulWebNewsID = in.readLong();
        m_ulCommentCount = in.readLong();
        m_szDetail = in.readString();
        m_szPolicypic = in.readString();
        m_ulIsCollection = in.readLong();
        m_ulAddTime = in.readLong();
        m_szSort = in.readLong();
        m_policySort = in.readLong();
    }

    /**
     * 0 means the parcelled data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags goes unused because no nested Parcelable is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_szNewsID);
        dest.writeString(m_strTitle);
        dest.writeString(m_strPlace);
        dest.writeString(m_strProvince);
        dest.writeString(m_strCity);
        dest.writeString(m_strDistrict);
        dest.writeString(m_strIndustry);
        dest.writeString(m_strField);
        dest.writeString(m_strScale);
        dest.writeString(m_strType);
        dest.writeString(m_strPolicytitle);
        dest.writeString(m_strSource);
        dest.writeLong(m_ulNewsID);
        dest.writeString(m_szTitle);
        dest.writeLong(m_ulDate);
        dest.writeLong(m_ulViewCount);
        dest.writeString(m_szContent);
        dest.writeString(m_szPlace);
        dest.writeString(m_szDepartment);
        dest.writeString(m_szProvince);
        dest.writeString(m_szCity);
        dest.writeString(m_szDistrict);
        dest.writeString(m_szIndustry);
        dest.writeString(m_szField);
        dest.writeString(m_szScale);
        dest.writeString(m_szPic);
        dest.writeString(m_szType);
        dest.writeString(m_szPolicyTags);
        dest.writeString(m_szReadUrl);
        dest.writeLong(m_ulReadDate);
        dest.writeLong(m_ulWebNewsID);
        dest.writeLong(m_ulCommentCount);
        dest.writeString(m_szDetail);
        dest.writeString(m_szPolicypic);
        dest.writeLong(m_ulIsCollection);
        dest.writeLong(m_ulAddTime);
        dest.writeLong(m_szSort);
        dest.writeLong(m_policySort);
    }
}
