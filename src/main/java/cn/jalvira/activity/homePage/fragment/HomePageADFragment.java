/*
 * Shows one home-page ad banner and opens its destination when the image is tapped. The static
 * create method copies the ad's image URL, type, package, target, id name and meeting id, plus a
 * position, into the arguments bundle. onCreateView reads them back: it loads the image from the
 * URL, and its click handler reads the type. Type "1" builds an activity class by reflection from
 * package plus target; type "0" opens MainWebActivity with the target as its URL. Two helpers
 * convert between Base64 text and Bitmap.
 */
package cn.jalvira.activity.homePage.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.MainWebActivity;
import cn.jalvira.model.HomeAD;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.XCRoundRectImageView;

import java.io.ByteArrayOutputStream;

public class HomePageADFragment extends Fragment {

    private static final String PARAMS_POSITION = "position";
    private static final String PARAMS_URL = "url";

    private HomeAD model;
    private ImageView ivPhoto;

    private TextView nameView;
    /**
     * Both model and its parameter map are dereferenced, so neither may be null. Values go into
     * the arguments bundle so that onCreateView can read them back on later view creations.
     */
    public static Fragment create(HomeAD model,String position) {
        HomePageADFragment homePageFragment = new HomePageADFragment();
        Bundle args = new Bundle();
        args.putString(PARAMS_URL, model.getStrImage());
        args.putString("strType",model.getStrType());
        args.putString("strPacket",model.getStrPacket());
        args.putString("strTarget",model.getStrTarget());
        args.putString("idName",model.getMapParamaters().getIdName());
        args.putString("meetingid",model.getMapParamaters().getMeetingid());
        args.putString(PARAMS_POSITION, position);
        homePageFragment.setArguments(args);
        return homePageFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page_ad, container, false);
        nameView = (TextView) view.findViewById(R.id.name);
        // The layout view must really be an XCRoundRectImageView, or this cast throws
        // ClassCastException.
        ivPhoto = (XCRoundRectImageView) view.findViewById(R.id.iv_photo);
        // Captured as final so the click listener reads the same bundle each time it fires.
        final Bundle arguments = this.getArguments();
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty type makes the tap do nothing.
                if (arguments.getString("strType")!=null && !arguments.getString("strType").equals("")) {
                    String strType = arguments.getString("strType").trim();
                    //0 网页  1 原生
                    if (strType.equals(1 + "")) {
                        // For example, package "a.b" and target "C" give "a.b.C". If that class
                        // cannot be found, clazz stays null and the tap is ignored.
                        String clazzName = arguments.getString("strPacket") + "." + arguments.getString("strTarget");
                        Class clazz = null;
                        try {
                            clazz = Class.forName(clazzName);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (clazz != null) {
                            // The PolicyListActivity target gets fixed extras instead of the
                            // id-name/meeting-id pair.
                            if (arguments.getString("strTarget").equals("PolicyListActivity")) {
                                Intent intent = new Intent(getActivity(), clazz);
                                intent.putExtra("isHideTopView", true);
                                intent.putExtra("showShare", false);
                                intent.putExtra("title", "疫情政策");
                                getActivity().startActivity(intent);
                                // The slide transition is applied to the host's parent activity,
                                // so the host must be embedded in one.
                                getActivity().getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            }else {
                                Intent intent = new Intent(getActivity(), clazz);
                                String idname = arguments.getString("idName");
                                // A numeric meeting id is sent as a long under the key idName,
                                // otherwise as a string. For example, "42" becomes 42L, while
                                // "abc" stays "abc".
                                if (CMTool.isInteger(arguments.getString("meetingid"))){
                                    intent.putExtra(idname, Long.parseLong(arguments.getString("meetingid")));
                                }else {
                                    intent.putExtra(idname, arguments.getString("meetingid"));
                                }
                                getActivity().startActivity(intent);
                                getActivity().getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            }
                        }
                    } else if (strType.equals(0 + "")) {
                        // A web ad with no target URL is ignored.
                        if (arguments.getString("strTarget")==null || arguments.getString("strTarget").equals("") ){
                            return;
                        }
                        Intent intent = new Intent(getActivity(), MainWebActivity.class);
                        intent.putExtra("weburl",arguments.getString("strTarget"));
                        intent.putExtra("title", "详情");
                        getActivity().startActivity(intent);
                        getActivity().getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                }

            }
        });
        ImageLoaderUtil.defaultImage(ivPhoto,arguments.getString(PARAMS_URL));
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Decodes Base64 text with the DEFAULT flag into a bitmap. Malformed input is caught and
     * yields null, and BitmapFactory also returns null for bytes that are not an image.
     */
    public Bitmap stringtoBitmap(String string) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    /**
     * Encodes the bitmap as PNG, where the quality value is ignored because PNG is lossless. It
     * returns Base64 text, which the DEFAULT flag wraps into lines.
     */
    public String bitmaptoString(Bitmap bitmap)
    {
        String string = null;
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            bitmap.compress( Bitmap.CompressFormat.PNG, 100, bStream );
            byte[] bytes = bStream.toByteArray();
            string = Base64.encodeToString(bytes, Base64.DEFAULT);
            return string;
    }
}
