package cn.jalvira.services;

import android.app.Activity;
import android.widget.AdapterView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.entrepreneurship.EntrepreneurShipNewActivity;
import cn.jalvira.activity.homePage.entrepreneurship.FinancingActivity;
import cn.jalvira.main.MainActivity;

import org.junit.Test;

import standin.server.Store;

import static org.junit.Assert.assertNotNull;

/** Job 12: the entrepreneurship hub, opened from the home tab's "更多项目". */
public class ServicesEntrepreneurTest extends ServicesTestBase {

    @Test
    public void projectsListOpenAndFavourite() {
        signIn("zhangsan", "123456");
        MainActivity main = start();
        Activity home = tab(main, R.id.tab_home);
        home.findViewById(R.id.text_project_more).performClick();
        EntrepreneurShipNewActivity hub = nextStarted(EntrepreneurShipNewActivity.class);
        AdapterView<?> list = (AdapterView<?>) hub.findViewById(R.id.list_view);
        tapItem(list, "工业设备远程运维平台");
        FinancingActivity project = nextStarted(FinancingActivity.class);
        waitText(project.getWindow().getDecorView(), "300万元");
        click(project.findViewById(R.id.layout_favorite));
        waitFor("favourite stored", () -> Store.first("sysfavorites", r -> "711".equals(Store.str(r.get("relId")))
                && "xmstartup".equals(Store.str(r.get("category"))) && Store.num(r.get("userid")) == 1) != null);
    }
}
