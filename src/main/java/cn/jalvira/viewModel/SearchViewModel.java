/*
 * Fills a caller-supplied list with SearchModel entries that describe the search categories
 * offered for a given type code. GetSearchModel is the public entry and dispatches on the code to
 * one private builder per supported type. Each builder appends new entries without clearing the
 * list, so earlier contents stay and repeated calls add duplicates. An entry pairs a label made of
 * 找, the category text and a colon, the bare category text, an icon_search_* image and the
 * matching icon_searches_* image.
 */
package cn.jalvira.viewModel;

import cn.jalvira.R;
import cn.jalvira.model.SearchModel;

import java.util.List;

public class SearchViewModel {
    /**
     * Type codes passed to GetSearchModel as nType. They are used as switch case labels, so they
     * must stay distinct compile-time constants.
     */
    public static final int SearchAll = 0;
    public static final int SearchPolicy = 1;

    public static final int SearchTechnology = 2;

    public static final int SearchContacts = 3;
    public static final int AddContacts = 4;
    public static final int SearchMeeting=5;
    public static final int SearchServer=6;
    public static final int SearchDaylisten=7;
    public static final int SearchServerOrg=8;
    public static final int SearchOrgManager=9;
    public static final int SearchOrgNotice=10;
    public static final int SearchCYT=11;
    /**
     * Category texts for the all-categories list, in display order. GetAllSearch walks this array
     * by index and reads the same index from m_allImage and m_allKeyImage. All three arrays must
     * therefore keep the same length (15 each) and order, or that loop throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String[] m_allName={"好友","群组","专家","企业","服务机构","政策资讯","政策解读","每日一听","技术供应","技术需求"
    ,"会议","空间","慕课","融资项目","投资机构(人)"};
    /**
     * icon_searches_* drawables stored as each entry's m_nRemindImage, aligned by index with
     * m_allName.
     */
    private static int[] m_allKeyImage={
            R.mipmap.icon_searches_friend
            ,R.mipmap.icon_searches_group
            ,R.mipmap.icon_searches_expert
            ,R.mipmap.icon_searches_company
            ,R.mipmap.icon_searches_organization
            ,R.mipmap.icon_searches_ask
            ,R.mipmap.icon_searches_interpretation
            ,R.mipmap.icon_searches_listen
            ,R.mipmap.icon_searches_supply
            ,R.mipmap.icon_searches_require
            ,R.mipmap.icon_searches_meeting
            ,R.mipmap.icon_searches_space
            ,R.mipmap.icon_searches_mooc
            ,R.mipmap.icon_searches_financing
            ,R.mipmap.icon_searches_invest

    };
    /**
     * icon_search_* drawables stored as each entry's m_nImage, aligned by index with m_allName
     * just like m_allKeyImage.
     */
    private static int[] m_allImage={
           R.mipmap.icon_search_friend
            ,R.mipmap.icon_search_group
            ,R.mipmap.icon_search_expert
            ,R.mipmap.icon_search_company
            ,R.mipmap.icon_search_organization
            ,R.mipmap.icon_search_ask
            ,R.mipmap.icon_search_interpretation
            ,R.mipmap.icon_search_listen
            ,R.mipmap.icon_search_supply
            ,R.mipmap.icon_search_require
            ,R.mipmap.icon_search_meeting
            ,R.mipmap.icon_search_space
            ,R.mipmap.icon_search_mooc
            ,R.mipmap.icon_search_financing
            ,R.mipmap.icon_search_invest

    };
    /**
     * Appends the entries for nType to aModels. A code with no case here, such as SearchMeeting
     * (5) or any value outside the constants, leaves the list unchanged. aModels must be non-null,
     * since every builder calls add on it.
     */
    public static void GetSearchModel(int nType, List<SearchModel> aModels){
        switch (nType){
            case SearchAll:
                GetAllSearch(aModels);
                break;
            case SearchPolicy:
                GetPolicySearch(aModels);
                break;
            case SearchTechnology:
                GetTechnologySearch(aModels);
                break;
            case SearchContacts:
                GetContactsSearch(aModels);
                break;
            case AddContacts:
                GetAddContactsSearch(aModels);
                break;
            case SearchServer:
                GetServerSearch(aModels);
                break;
            case SearchCYT:
                GetServerCyt(aModels);
                break;
        }
    }
    /**
     * For i = 0 the label becomes 找好友: and the remind content is 好友, with both images taken from
     * index 0 of the icon arrays. The loop bound comes only from m_allName, which is why the icon
     * arrays must not be shorter.
     */
    private static void GetAllSearch(List<SearchModel> aModels){
        for (int i=0;i<m_allName.length;i++){
            SearchModel model=new SearchModel();
            model.m_nImage=m_allImage[i];
            model.m_szType="找"+m_allName[i]+":";
            model.m_szRemindContent=m_allName[i];
            model.m_nRemindImage=m_allKeyImage[i];
            aModels.add(model);
        }
    }
    /**
     * Appends three fixed policy entries in this order. The first two use the declare and policy
     * drawable pairs, which the static arrays do not contain.
     */
    private static void GetPolicySearch(List<SearchModel> aModels){
        SearchModel model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_declare;
        model.m_szType="找申报快讯:";
        model.m_szRemindContent="申报快讯";
        model.m_nRemindImage=R.mipmap.icon_searches_declare;
        aModels.add(model);

        model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_policy;
        model.m_szType="找最新政策:";
        model.m_szRemindContent="最新政策";
        model.m_nRemindImage=R.mipmap.icon_searches_policy;
        aModels.add(model);

        model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_interpretation;
        model.m_szType="找政策解读:";
        model.m_szRemindContent="政策解读";
        model.m_nRemindImage=R.mipmap.icon_searches_interpretation;
        aModels.add(model);
    }
    private static void GetTechnologySearch(List<SearchModel> aModels){
        SearchModel model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_expert;
        model.m_szType="找专家:";
        model.m_szRemindContent="专家";
        model.m_nRemindImage=R.mipmap.icon_searches_expert;
        aModels.add(model);
        model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_supply;
        model.m_szType="找技术供应:";
        model.m_szRemindContent="技术供应";
        model.m_nRemindImage=R.mipmap.icon_searches_supply;
        aModels.add(model);

        model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_require;
        model.m_szType="找技术需求:";
        model.m_szRemindContent="技术需求";
        model.m_nRemindImage=R.mipmap.icon_searches_require;
        aModels.add(model);
    }
    /**
     * Appends only the friend and group entries. The AddContacts builder starts with these same
     * two entries and then adds more.
     */
    private static void GetContactsSearch(List<SearchModel> aModels){
        SearchModel model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_friend;
        model.m_szType="找好友:";
        model.m_szRemindContent="好友";
        model.m_nRemindImage=R.mipmap.icon_searches_friend;
        aModels.add(model);
        model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_group;
        model.m_szType="找群组:";
        model.m_szRemindContent="群组";
        model.m_nRemindImage=R.mipmap.icon_searches_group;
        aModels.add(model);
    }
    /**
     * Appends five entries: friend, group, expert, service organization, then company. In
     * m_allName company comes before service organization, so this list is not a slice of the
     * all-categories list.
     */
    private static void GetAddContactsSearch(List<SearchModel> aModels){
        SearchModel model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_friend;
        model.m_szType="找好友:";
        model.m_szRemindContent="好友";
        model.m_nRemindImage=R.mipmap.icon_searches_friend;
        aModels.add(model);

        model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_group;
        model.m_szType="找群组:";
        model.m_szRemindContent="群组";
        model.m_nRemindImage=R.mipmap.icon_searches_group;
        aModels.add(model);

        model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_expert;
        model.m_szType="找专家:";
        model.m_szRemindContent="专家";
        model.m_nRemindImage=R.mipmap.icon_searches_expert;
        aModels.add(model);

        model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_organization;
        model.m_szType="找服务机构:";
        model.m_szRemindContent="服务机构";
        model.m_nRemindImage=R.mipmap.icon_searches_organization;
        aModels.add(model);

        model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_company;
        model.m_szType="找企业:";
        model.m_szRemindContent="企业";
        model.m_nRemindImage=R.mipmap.icon_searches_company;
        aModels.add(model);
    }
    /**
     * Appends two entries: the service organization entry, built from name[0], and a service entry
     * using the icon_search_server pair.
     */
    private static void GetServerSearch(List<SearchModel> aModels) {
        String[] name={"服务机构","","员工","通知"};

        SearchModel model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_organization;
        model.m_szType="找"+name[0]+":";
        model.m_szRemindContent=name[0];
        model.m_nRemindImage=R.mipmap.icon_searches_organization;
        aModels.add(model);

        model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_server;
        model.m_szType="找服务:";
        model.m_szRemindContent="服务";
        model.m_nRemindImage=R.mipmap.icon_searches_server;
        aModels.add(model);
    }
    /**
     * Appends seven entries for SearchCYT in this order: space, MOOC, financing project, investor,
     * meeting, policy and service organization.
     */
    private static void GetServerCyt(List<SearchModel> aModels) {
        SearchModel model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_space;
        model.m_szType="找空间:";
        model.m_szRemindContent="空间";
        model.m_nRemindImage=R.mipmap.icon_searches_space;
        aModels.add(model);

        model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_mooc;
        model.m_szType="找慕课:";
        model.m_szRemindContent="慕课";
        model.m_nRemindImage=R.mipmap.icon_searches_mooc;
        aModels.add(model);

        model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_financing;
        model.m_szType="找融资项目:";
        model.m_szRemindContent="融资项目";
        model.m_nRemindImage=R.mipmap.icon_searches_financing;
        aModels.add(model);

        model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_invest;
        model.m_szType="找投资机构(人):";
        model.m_szRemindContent="投资机构(人)";
        model.m_nRemindImage=R.mipmap.icon_searches_invest;
        aModels.add(model);

        model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_meeting;
        model.m_szType="找会议:";
        model.m_szRemindContent="会议";
        model.m_nRemindImage=R.mipmap.icon_searches_meeting;
        aModels.add(model);

        model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_ask;
        // Here the label is 找政策: while the remind content is 政策资讯. So m_szType is not always 找
        // plus m_szRemindContent plus a colon, and code that derives one from the other must not
        // assume it.
        model.m_szType="找政策:";
        model.m_szRemindContent="政策资讯";
        model.m_nRemindImage=R.mipmap.icon_searches_ask;
        aModels.add(model);

        model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_organization;
        model.m_szType="找服务机构:";
        model.m_szRemindContent="服务机构";
        model.m_nRemindImage=R.mipmap.icon_searches_organization;
        aModels.add(model);
    }
}
