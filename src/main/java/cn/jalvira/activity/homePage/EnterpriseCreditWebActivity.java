package cn.jalvira.activity.homePage;

/**
 * 企信通的信用网页（双公示、红黑名单、信用查询等）。extras与MainWebActivity相同：weburl、title、showShare；
 * 网页的加载、返回、分享和JS接口都由MainWebActivity完成。
 */
public class EnterpriseCreditWebActivity extends MainWebActivity {
}
