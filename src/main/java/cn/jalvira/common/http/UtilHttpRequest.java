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

/**
 * Each getter lazily builds one Retrofit service proxy, stores it in a static field and returns
 * that same proxy on every later call. Getters that share an interface differ only in which
 * Retrofit instance or base URL they are bound to.
 */
public class UtilHttpRequest {
    private static ICalendar newsICalendar;
    private static IDayListenResource newsIDayListenResource;
    private static IMeetingResource newsIMeetingResource;
    /**
     * Same interface as newsIMeetingResource, but bound to Cmd.HttpUrls instead of the no-argument
     * Retrofit instance. The two are kept apart so each caller reaches its own base URL.
     */
    private static IMeetingResource newsIMeetingResources;
    private static INewsResource newsINewsResource;
    /**
     * Bound to Cmd.HttpWebUrl through GetRetrofitInstanceWeb. The other two INewsResource fields
     * both use Cmd.HttpUrls.
     */
    private static INewsResource newsINewsResourcess;
    private static INewsResource newsINewsResources;
    private static ITechnologyResource newsITechnologyResource;
    private static ITechnologyResource newsITechnologyResources;
    private static IUploadFile newsIUploadFile;
    private static IContactsResource contactsResource;
    private static IToDoResource toDoResource;
    /**
     * Kept separate from newsIUploadFile so the URL-specific proxy does not replace the default
     * one.
     */
    private static IUploadFile newsIUploadFileWithUrl;
    private static IServerResource newsIServerResource;
    private static IServerResource newsIServerResources;
    private static IHomeResource newsIHomeResource;
    private static ICoinResource newsICoinResource;
    private static IOrgResource newsIOrgResource;
    private static IDownFile downFile;
    private static IRedbagResource newsIRedbagResource;
    private static IMyWealth newsIMyWealth;
    private static IJNXDNResource ijnxdnResource;
    private static IJNXDN1Resource ijnxdn1Resource;
    private static IUserResource newsIUserResource;
    private static IEntrepreneurResource newsResource;
    private static IGroupResource newsIGroupResource;
    private static ILivePlaying newsILiving;
    private static ISignResource newsISignResource;
    private static IForumResource newsIForumResource;

    public static ICalendar getICalendar() {
        if (newsICalendar == null)
            newsICalendar = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls).create(ICalendar.class);
        return newsICalendar;
    }

    public static IDayListenResource getIDayListenResource() {
        if (newsIDayListenResource == null)
            newsIDayListenResource = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls).create(IDayListenResource.class);
        return newsIDayListenResource;
    }

    /**
     * Uses the no-argument instance, unlike getIMeetingResources, which passes Cmd.HttpUrls.
     */
    public static IMeetingResource getIMeetingResource() {
        if (newsIMeetingResource == null)
            newsIMeetingResource = RetrofitInstance.GetRetrofitInstance().create(IMeetingResource.class);
        return newsIMeetingResource;
    }

    public static IMeetingResource getIMeetingResources() {
        if (newsIMeetingResources == null)
            newsIMeetingResources = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls).create(IMeetingResource.class);
        return newsIMeetingResources;
    }

    public static IMyWealth getIMyWealth() {
        if (newsIMyWealth == null){
            // Built directly rather than through RetrofitInstance, against Cmd.HttpUrl, with only
            // a Gson converter and no call adapter. IMyWealth methods must therefore return
            // Retrofit's built-in types such as Call, and their bodies must be Gson-mappable.
            // Callbacks run on the main thread, as RetrofitInstance's do.
            newsIMyWealth =  new Retrofit.Builder()
                                .baseUrl(Cmd.HttpUrl)
                                .addConverterFactory(GsonConverterFactory.create())
                                .callbackExecutor(RetrofitInstance.MAIN_THREAD)
                                .build()
                                .create(IMyWealth.class);
        }

        return newsIMyWealth;
    }

    public static INewsResource getINewsResource() {
        if (newsINewsResource == null)
            newsINewsResource = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls).create(INewsResource.class);
        return newsINewsResource;
    }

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

    public static ITechnologyResource getITechnologyResource() {
        if (newsITechnologyResource == null)
            newsITechnologyResource = RetrofitInstance.GetRetrofitInstance().create(ITechnologyResource.class);
        return newsITechnologyResource;
    }

    public static ITechnologyResource getITechnologyResources() {
        if (newsITechnologyResources == null)
            newsITechnologyResources = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls).create(ITechnologyResource.class);
        return newsITechnologyResources;
    }

    public static IUploadFile getIUploadFile() {
        if (newsIUploadFile == null)
            newsIUploadFile = RetrofitInstance.GetRetrofitInstance().create(IUploadFile.class);
        return newsIUploadFile;
    }

    /**
     * The url is only used on the first call. Later calls return the cached proxy whatever url
     * they pass, so one process can upload to only one such address.
     */
    public static IUploadFile getIUploadFile(String url) {
        if (newsIUploadFileWithUrl == null)
            newsIUploadFileWithUrl = RetrofitInstance.GetRetrofitInstanceImage(url).create(IUploadFile.class);
        return newsIUploadFileWithUrl;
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

    public static IServerResource getIServerResource() {
        if (newsIServerResource == null)
            newsIServerResource = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls).create(IServerResource.class);
        return newsIServerResource;
    }

    public static IServerResource getIServerResources() {
        // Same Cmd.HttpWebUrl as getINewsResourcess, but created through GetRetrofitInstance
        // rather than GetRetrofitInstanceWeb.
        if (newsIServerResources == null)
            newsIServerResources = RetrofitInstance.GetRetrofitInstance(Cmd.HttpWebUrl).create(IServerResource.class);
        return newsIServerResources;
    }

    public static IHomeResource getIHomeResource() {
        if (newsIHomeResource == null)
            newsIHomeResource = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls).create(IHomeResource.class);
        return newsIHomeResource;
    }

    public static ICoinResource getICoinResource() {
        if (newsICoinResource == null)
            newsICoinResource = RetrofitInstance.GetRetrofitInstance().create(ICoinResource.class);
        return newsICoinResource;
    }

    public static IOrgResource getIOrgResource() {
        if (newsIOrgResource == null)
            newsIOrgResource = RetrofitInstance.GetRetrofitInstance().create(IOrgResource.class);
        return newsIOrgResource;
    }

    public static IDownFile getIDownFile() {
        if (downFile == null)
            downFile = RetrofitInstance.GetRetrofitInstance().create(IDownFile.class);
        return downFile;
    }

    public static IRedbagResource getIRedbagResource() {
        if (newsIRedbagResource == null)
            newsIRedbagResource = RetrofitInstance.GetRetrofitInstance().create(IRedbagResource.class);
        return newsIRedbagResource;
    }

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
        if (newsIUserResource == null)
            newsIUserResource = RetrofitInstance.GetRetrofitInstance().create(IUserResource.class);
        return newsIUserResource;
    }

    public static IEntrepreneurResource getIEntrepreneurResource() {
        if (newsResource == null)
            newsResource = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls).create(IEntrepreneurResource.class);
        return newsResource;
    }

    public static IGroupResource getIGroupResource() {
        if (newsIGroupResource == null)
            newsIGroupResource = RetrofitInstance.GetRetrofitInstance().create(IGroupResource.class);
        return newsIGroupResource;
    }

    public static ILivePlaying getILiveing() {
        if (newsILiving == null)
            newsILiving = RetrofitInstance.GetRetrofitInstance().create(ILivePlaying.class);
        return newsILiving;
    }

    public static ISignResource getISignResource() {
        if (newsISignResource == null)
            newsISignResource = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls).create(ISignResource.class);
        return newsISignResource;
    }

    public static IForumResource getIForumResource() {
        if (newsIForumResource == null)
            newsIForumResource = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls).create(IForumResource.class);
        return newsIForumResource;
    }

}
