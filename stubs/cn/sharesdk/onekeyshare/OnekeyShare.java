// Stand-in for the ShareSDK one-key-share kit's OnekeyShare (cn.sharesdk.onekeyshare). No sharing platform is
// reachable here: show(Context) opens a plain dialog with the title, text and url it was given, a row of platform
// buttons that only close it, and the app's own custom buttons (setCustomerLogo), which close it and run the app's
// listener.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class OnekeyShare {

    private static final String[] PLATFORMS = {"微信好友", "微信朋友圈", "QQ", "QQ空间", "新浪微博"};

    private static class CustomerLogo {
        final Bitmap logo;
        final String label;
        final View.OnClickListener listener;

        CustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
            this.logo = logo;
            this.label = label;
            this.listener = listener;
        }
    }

    private String m_title;
    private String m_titleUrl;
    private String m_text;
    private String m_imageUrl;
    private String m_url;
    private String m_comment;
    private String m_site;
    private String m_siteUrl;
    private String m_venueName;
    private String m_venueDescription;
    /**
     * show() never reads the silent, dialog-mode, theme or SSO settings, so the panel looks and
     * acts the same whatever they are; in the kit, silent mode shares at once without opening the
     * editing page.
     */
    private boolean m_silent;
    private boolean m_dialogMode;
    private boolean m_disableSSO;
    private OnekeyShareTheme m_theme = OnekeyShareTheme.CLASSIC;
    private final List<CustomerLogo> m_customerLogos = new ArrayList<>();

    public void setTitle(String title) {
        m_title = title;
    }

    public void setTitleUrl(String titleUrl) {
        m_titleUrl = titleUrl;
    }

    public void setText(String text) {
        m_text = text;
    }

    public void setImageUrl(String imageUrl) {
        m_imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        m_url = url;
    }

    public void setComment(String comment) {
        m_comment = comment;
    }

    public void setSite(String site) {
        m_site = site;
    }

    public void setSiteUrl(String siteUrl) {
        m_siteUrl = siteUrl;
    }

    public void setVenueName(String venueName) {
        m_venueName = venueName;
    }

    public void setVenueDescription(String venueDescription) {
        m_venueDescription = venueDescription;
    }

    public void setSilent(boolean silent) {
        m_silent = silent;
    }

    public void setTheme(OnekeyShareTheme theme) {
        m_theme = theme;
    }

    public void setDialogMode() {
        m_dialogMode = true;
    }

    public void disableSSOWhenAuthorize() {
        m_disableSSO = true;
    }

    /** Adds a button of the app's own to the share panel. */
    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        m_customerLogos.add(new CustomerLogo(logo, label, listener));
    }

    public String getTitle() {
        return m_title;
    }

    public String getText() {
        return m_text;
    }

    public String getUrl() {
        return m_url;
    }

    public String getImageUrl() {
        return m_imageUrl;
    }

    /** Opens the share panel. */
    public void show(Context context) {
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad / 2, pad, 0);

        if (!TextUtils.isEmpty(m_text)) {
            TextView text = new TextView(context);
            text.setText(m_text);
            content.addView(text);
        }
        String link = !TextUtils.isEmpty(m_url) ? m_url : m_titleUrl;
        if (!TextUtils.isEmpty(link)) {
            TextView url = new TextView(context);
            url.setText(link);
            url.setTextColor(0xFF3366CC);
            url.setPadding(0, pad / 4, 0, pad / 4);
            content.addView(url);
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        HorizontalScrollView scroller = new HorizontalScrollView(context);
        scroller.addView(buttons);
        content.addView(scroller);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(m_title)) {
            builder.setTitle(m_title);
        }
        builder.setView(content);
        builder.setNegativeButton("取消", null);
        final AlertDialog dialog = builder.create();

        for (String platform : PLATFORMS) {
            Button button = new Button(context);
            button.setText(platform);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttons.addView(button);
        }
        for (final CustomerLogo logo : m_customerLogos) {
            View button;
            if (logo.logo != null) {
                ImageButton image = new ImageButton(context);
                image.setImageBitmap(logo.logo);
                image.setContentDescription(logo.label);
                button = image;
            } else {
                Button plain = new Button(context);
                plain.setText(logo.label);
                button = plain;
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (logo.listener != null) {
                        logo.listener.onClick(v);
                    }
                }
            });
            buttons.addView(button);
        }

        if (!(context instanceof Activity) && dialog.getWindow() != null && Build.VERSION.SDK_INT >= 26) {
            // Without an activity the panel needs a window of its own, as the kit's own share screen would.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        dialog.show();
    }
}
