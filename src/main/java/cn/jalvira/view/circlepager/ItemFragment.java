package cn.jalvira.view.circlepager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.entrepreneurship.FinancingActivity;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

/**
 * 画廊中的一页：显示融资项目图片，点击打开该项目详情（FinancingActivity，extra "id"）。
 */
public class ItemFragment extends Fragment {
    private static final String PARAMS_IMAGE = "image";
    private static final String PARAMS_ID = "id";

    public static Fragment create(String image, String id) {
        ItemFragment fragment = new ItemFragment();
        Bundle args = new Bundle();
        args.putString(PARAMS_IMAGE, image);
        args.putString(PARAMS_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_item, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.iv_photo);
        final Bundle arguments = getArguments();
        ImageLoaderUtil.defaultImage(image, arguments.getString(PARAMS_IMAGE));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FinancingActivity.class);
                intent.putExtra("id", arguments.getString(PARAMS_ID));
                startActivity(intent);
            }
        });
        return view;
    }
}
