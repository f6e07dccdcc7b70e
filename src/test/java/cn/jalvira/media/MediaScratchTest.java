package cn.jalvira.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.meeting.MeetingActivity;
import cn.jalvira.activity.homePage.meeting.MeetingDetailActivity;
import cn.jalvira.host.AppTestBase;
import cn.jalvira.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

// scratch: looks at screens (deleted before hand-over)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaScratchTest extends AppTestBase {

    static void shot(Activity a, String name, int h) throws Exception {
        View decor = a.getWindow().getDecorView();
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        int hh = h > 0 ? h : dm.heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(hh, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, hh);
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, hh, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("/tmp/media-shots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("/tmp/media-shots/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + ": " + texts(decor));
    }

    static void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) { idle(); Thread.sleep(30); }
    }

    @Test
    public void meetings() throws Exception {
        signIn("zhangsan", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        settle(1500);
        click(home.findViewById(R.id.text_meeting_more));
        MeetingActivity list = nextStarted(MeetingActivity.class);
        settle(1500);
        shot(list, "meeting_list", 0);
        Intent in = new Intent(app(), MeetingDetailActivity.class).putExtra("meetingbaseid", "1001");
        MeetingDetailActivity d = Robolectric.buildActivity(MeetingDetailActivity.class, in).setup().get();
        settle(1500);
        shot(d, "meeting_detail", 2400);
    }
}
