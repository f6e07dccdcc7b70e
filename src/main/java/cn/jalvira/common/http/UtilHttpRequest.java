/*
 * Hands out Retrofit service proxies, each created on the first call to its getter, kept in a
 * static field and returned again on every later call. Each getter fixes a base URL and a
 * RetrofitInstance factory: the no-argument instance, one bound to Cmd.HttpUrls or Cmd.HttpWebUrl,
 * the web, image or XDN variants, or, for IMyWealth, a Retrofit built in place. Several interfaces
 * have two or three getters, each with its own field, so the same endpoints can be reached against
 * different base URLs without one cached proxy replacing another. The base URL is read only when a
 * proxy is first built, so later changes to the Cmd values do not reach proxies already cached.
 */
package cn.jalvira.common.http;

import cn.jalvira.interfaces.ICalendar;
import cn.jalvira.interfaces.ICoinResource;
import cn.jalvira.interfaces.IContactsResource;
import cn.jalvira.interfaces.IDayListenResource;
import cn.jalvira.interfaces.IDownFile;
import cn.jalvira.interfaces.IEntrepreneurResource;
import cn.jalvira.interfaces.IForumResource;
import cn.jalvira.interfaces.IGroupResource;
import cn.jalvira.interfaces.IHomeResource;
import cn.jalvira.interfaces.IJNXDN1Resource;
import cn.jalvira.interfaces.IJNXDNResource;
import cn.jalvira.interfaces.ILivePlaying;
import cn.jalvira.interfaces.IMeetingResource;
import cn.jalvira.interfaces.IMyWealth;
import cn.jalvira.interfaces.INewsResource;
import cn.jalvira.interfaces.IOrgResource;
import cn.jalvira.interfaces.IRedbagResource;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.interfaces.ISignResource;
import cn.jalvira.interfaces.ITechnologyResource;
import cn.jalvira.interfaces.IToDoResource;
import cn.jalvira.interfaces.IUploadFile;
import cn.jalvira.interfaces.IUserResource;
import cn.jalvira.utils.Cmd;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UtilHttpRequest {
    private static ICalendar calendar;
    private static IDayListenResource dayListenResource;
    private static IMeetingResource meetingResource;
    /**
     * Same interface as meetingResource, but bound to Cmd.HttpUrls instead of the no-argument
     * Retrofit instance. The two are kept apart so each caller reaches its own base URL.
     */
    private static IMeetingResource meetingResources;
    /**
     * The INewsResource fields are three separate caches: newsINewsResource and newsINewsResources
     * are both built against Cmd.HttpUrls by the same factory but are distinct proxy objects,
     * while newsINewsResourcess targets Cmd.HttpWebUrl.
     */
    private static INewsResource newsINewsResource;
    private static INewsResource newsINewsResourcess;
    private static INewsResource newsINewsResources;
    private static ITechnologyResource technologyResource;
    private static ITechnologyResource technologyResources;
    private static IUploadFile uploadFile;
    private static IContactsResource contactsResource;
    private static IToDoResource toDoResource;
    /**
     * Kept separate from uploadFile so the URL-specific proxy does not replace the default
     * one.
     */
    private static IUploadFile uploadFileWithUrl;
    private static IServerResource serverResource;
    private static IServerResource serverResources;
    private static IHomeResource homeResource;
    private static ICoinResource coinResource;
    private static IOrgResource orgResource;
    private static IDownFile downFile;
    private static IRedbagResource redbagResource;
    private static IMyWealth myWealth;
    private static IJNXDNResource ijnxdnResource;
    private static IJNXDN1Resource ijnxdn1Resource;
    private static IUserResource userResource;
    private static IEntrepreneurResource entrepreneurResource;
    private static IGroupResource groupResource;
    private static ILivePlaying livePlaying;
    private static ISignResource signResource;
    private static IForumResource forumResource;

    /**
     * Same lazy pattern as every getter below: a null field means not built yet, so the first call
     * creates the proxy against Cmd.HttpUrls and all later calls return that same object.
     */
    public static ICalendar getICalendar() {
        if (calendar == null)
            calendar = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls).create(ICalendar.class);
        return calendar;
    }

    public static IDayListenResource getIDayListenResource() {
        if (dayListenResource == null)
            dayListenResource = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls).create(IDayListenResource.class);
        return dayListenResource;
    }

    /**
     * Uses the no-argument RetrofitInstance, so its base URL comes from that factory rather than
     * from Cmd.HttpUrls, unlike getIMeetingResources.
     */
    public static IMeetingResource getIMeetingResource() {
        if (meetingResource == null)
            meetingResource = RetrofitInstance.GetRetrofitInstance().create(IMeetingResource.class);
        return meetingResource;
    }

    public static IMeetingResource getIMeetingResources() {
        if (meetingResources == null)
            meetingResources = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls).create(IMeetingResource.class);
        return meetingResources;
    }

    public static IMyWealth getIMyWealth() {
        if (myWealth == null){
            // Built directly rather than through RetrofitInstance, against Cmd.HttpUrl, with only
            // a Gson converter and no call adapter. IMyWealth methods must therefore return
            // Retrofit's built-in types such as Call, and their bodies must be Gson-mappable.
            // Callbacks run on the main thread, as RetrofitInstance's do.
            myWealth =  new Retrofit.Builder()
                                .baseUrl(Cmd.HttpUrl)
                                .addConverterFactory(GsonConverterFactory.create())
                                .callbackExecutor(RetrofitInstance.MAIN_THREAD)
                                .build()
                                .create(IMyWealth.class);
        }

        return myWealth;
    }

    public static INewsResource getINewsResource() {
        if (newsINewsResource == null)
            newsINewsResource = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls).create(INewsResource.class);
        return newsINewsResource;
    }

    /**
     * The only getter that uses the web factory, pairing GetRetrofitInstanceWeb with
     * Cmd.HttpWebUrl.
     */
    public static INewsResource getINewsResourcess() {
        if (newsINewsResourcess == null)
            newsINewsResourcess = RetrofitInstance.GetRetrofitInstanceWeb(Cmd.HttpWebUrl).create(INewsResource.class);
        return newsINewsResourcess;
    }

    public static INewsResource getINewsResources() {
        if (newsINewsResources == null)
            newsINewsResources = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls).create(INewsResource.class);
        return newsINewsResources;
    }

    /**
     * getITechnologyResource and getITechnologyResources split the same way as the meeting pair:
     * the default instance here, Cmd.HttpUrls below.
     */
    public static ITechnologyResource getITechnologyResource() {
        if (technologyResource == null)
            technologyResource = RetrofitInstance.GetRetrofitInstance().create(ITechnologyResource.class);
        return technologyResource;
    }

    public static ITechnologyResource getITechnologyResources() {
        if (technologyResources == null)
            technologyResources = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls).create(ITechnologyResource.class);
        return technologyResources;
    }

    public static IUploadFile getIUploadFile() {
        if (uploadFile == null)
            uploadFile = RetrofitInstance.GetRetrofitInstance().create(IUploadFile.class);
        return uploadFile;
    }

    /**
     * The url argument is used only on the first call. After that the cached proxy is returned
     * whatever is passed, so a first call with url A followed by a call with url B still returns
     * the proxy bound to A.
     */
    public static IUploadFile getIUploadFile(String url) {
        if (uploadFileWithUrl == null)
            uploadFileWithUrl = RetrofitInstance.GetRetrofitInstanceImage(url).create(IUploadFile.class);
        return uploadFileWithUrl;
    }

    public static IContactsResource getIContactsResource() {
        if (contactsResource == null)
            contactsResource = RetrofitInstance.GetRetrofitInstance().create(IContactsResource.class);
        return contactsResource;
    }

    public static IToDoResource getIToDoResource() {
        if (toDoResource == null)
            toDoResource = RetrofitInstance.GetRetrofitInstance().create(IToDoResource.class);
        return toDoResource;
    }

    /**
     * getIServerResource and getIServerResources share an interface but differ in base URL:
     * Cmd.HttpUrls here, Cmd.HttpWebUrl below.
     */
    public static IServerResource getIServerResource() {
        if (serverResource == null)
            serverResource = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls).create(IServerResource.class);
        return serverResource;
    }

    /**
     * Although it targets Cmd.HttpWebUrl, it goes through the plain GetRetrofitInstance factory,
     * not GetRetrofitInstanceWeb as getINewsResourcess does.
     */
    public static IServerResource getIServerResources() {
        if (serverResources == null)
            serverResources = RetrofitInstance.GetRetrofitInstance(Cmd.HttpWebUrl).create(IServerResource.class);
        return serverResources;
    }

    public static IHomeResource getIHomeResource() {
        if (homeResource == null)
            homeResource = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls).create(IHomeResource.class);
        return homeResource;
    }

    public static ICoinResource getICoinResource() {
        if (coinResource == null)
            coinResource = RetrofitInstance.GetRetrofitInstance().create(ICoinResource.class);
        return coinResource;
    }

    public static IOrgResource getIOrgResource() {
        if (orgResource == null)
            orgResource = RetrofitInstance.GetRetrofitInstance().create(IOrgResource.class);
        return orgResource;
    }

    public static IDownFile getIDownFile() {
        if (downFile == null)
            downFile = RetrofitInstance.GetRetrofitInstance().create(IDownFile.class);
        return downFile;
    }

    public static IRedbagResource getIRedbagResource() {
        if (redbagResource == null)
            redbagResource = RetrofitInstance.GetRetrofitInstance().create(IRedbagResource.class);
        return redbagResource;
    }

    /**
     * The two XDN getters use separate factories and URLs: GetXDNRetrofitInstance with
     * Cmd.HttpXDNUrls here, GetXDN1RetrofitInstance with Cmd.HttpXDNUrl below.
     */
    public static IJNXDNResource getIJNXDNResource() {
        if (ijnxdnResource == null)
            ijnxdnResource = RetrofitInstance.GetXDNRetrofitInstance(Cmd.HttpXDNUrls).create(IJNXDNResource.class);
        return ijnxdnResource;
    }

    public static IJNXDN1Resource getIJNXDN1Resource() {
        if (ijnxdn1Resource == null)
            ijnxdn1Resource = RetrofitInstance.GetXDN1RetrofitInstance(Cmd.HttpXDNUrl).create(IJNXDN1Resource.class);
        return ijnxdn1Resource;
    }

    public static IUserResource getIUserResource() {
        if (userResource == null)
            userResource = RetrofitInstance.GetRetrofitInstance().create(IUserResource.class);
        return userResource;
    }

    public static IEntrepreneurResource getIEntrepreneurResource() {
        if (entrepreneurResource == null)
            entrepreneurResource = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls).create(IEntrepreneurResource.class);
        return entrepreneurResource;
    }

    public static IGroupResource getIGroupResource() {
        if (groupResource == null)
            groupResource = RetrofitInstance.GetRetrofitInstance().create(IGroupResource.class);
        return groupResource;
    }

    /**
     * Returns the ILivePlaying proxy, built on the no-argument instance like the other
     * default-instance getters.
     */
    public static ILivePlaying getILiveing() {
        if (livePlaying == null)
            livePlaying = RetrofitInstance.GetRetrofitInstance().create(ILivePlaying.class);
        return livePlaying;
    }

    public static ISignResource getISignResource() {
        if (signResource == null)
            signResource = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls).create(ISignResource.class);
        return signResource;
    }

    public static IForumResource getIForumResource() {
        if (forumResource == null)
            forumResource = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls).create(IForumResource.class);
        return forumResource;
    }

}
