/*
 * Drives CropImageActivity through its full start with a 300x200 PNG written to a temporary
 * folder. The test presses the confirm text and checks the activity's result. A confirmed crop
 * must finish the activity with RESULT_OK and return two square images. Their sides may not exceed
 * the picture's shorter side, and the large file's name starts with the given user id and an
 * underscore. size() reads only the image bounds of a written file, and findText looks for the
 * confirm button by its exact text.
 */
package cn.jalvira.view.dealhead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * 裁剪头像：一张 300x200 的图片裁完返回正方形的大图和小图。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewsCropImageTest {

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void confirmReturnsSquareImages() throws Exception {
        File source = m_folder.newFile("photo.png");
        // A new BufferedImage is all black; only its 300x200 size matters to the crop.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", source);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class);
        intent.putExtra("path", source.getAbsolutePath());
        intent.putExtra("userid", "7");
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // The looper is run once after setup, so work the screen posts while it starts has
        // finished before the tap.
        shadowOf(Looper.getMainLooper()).idle();

        findText(activity.getWindow().getDecorView(), "确定").performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        int[] big = size(shadow.getResultIntent().getStringExtra("bigpath"));
        int[] small = size(shadow.getResultIntent().getStringExtra("path"));
        assertEquals(big[0], big[1]);
        // The square side may be at most 200, the picture's shorter side, so the crop never
        // reaches beyond the image.
        assertTrue(big[0] > 0 && big[0] <= 200);
        assertEquals(small[0], small[1]);
        // The large file's name starts with the user id given in the intent, here 7 followed by an
        // underscore.
        assertTrue(new File(shadow.getResultIntent().getStringExtra("bigpath")).getName().startsWith("7_"));
    }

    private static int[] size(String path) {
        assertTrue(new File(path).isFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only the width and height are read into the options, and no
        // bitmap is built.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    private static View findText(View view, String text) {
        // The match must be exact, unlike the contains match of the services helpers, so a longer
        // label holding the same text is not tapped.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
