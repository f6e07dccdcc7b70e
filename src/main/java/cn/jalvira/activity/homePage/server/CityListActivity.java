/*
 * Shows a sectioned, pick-one city list and returns the chosen name to the caller through
 * setResult. getCityNames builds a fixed "current location" row, a fixed nationwide row, and the
 * cities tagged with uppercase pinyin initials. ListAdapter records where each section starts in
 * the shared m_alphaIndexer and m_sections, then regroups the cities by initial. The letter side
 * bar reads those two fields to scroll the list. A floating overlay window shows the touched
 * letter and is hidden by OverlayThread 1.5 s after the last touch; onDestroy detaches it.
 */
package cn.jalvira.activity.homePage.server;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.PoliticalMap;
import cn.jalvira.view.MyGridView;
import cn.jalvira.view.citylist.CityModel;
import cn.jalvira.view.citylist.MyLetterListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;

public class CityListActivity extends BaseActivity {
    private ListView m_CityLit;
    private MyLetterListView m_letterListView;
    /**
     * Maps a section key (a letter, "定位" or "全部") to the index where that section starts. The
     * index is taken from the list as it stood before ListAdapter regrouped it. The empty map made
     * in initVariables is replaced in the ListAdapter constructor.
     */
    private HashMap<String, Integer> m_alphaIndexer;
    /**
     * Same length as the list given to the adapter. Only the slots where a new section starts hold
     * its key; every other slot stays null.
     */
    private String[] m_sections;
    private Handler m_handler;
    private OverlayThread m_overlayThread;
    private TextView m_overlay;
    private WindowManager m_windowManager;
    private BaseAdapter m_adapter;
    private ArrayList<CityModel> m_CityNames;

    @Override
    public int getMainLayout() {
        return R.layout.activity_city_list;
    }

    @Override
    protected void initVariables() {
        // Built before the views exist; ListAdapter later removes its first two rows and reorders
        // the rest in place.
        m_CityNames = getCityNames();
        m_alphaIndexer = new HashMap<String, Integer>();
        m_handler = new Handler();
        m_overlayThread = new OverlayThread();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("选择城市");
        m_CityLit = (ListView) findViewById(R.id.city_list);
        m_letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
        m_letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        initOverlay();
        setM_adapter(m_CityNames);
        m_CityLit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The location row returns the located city, or "全国" when no location is known;
                // any other row returns its own name.
                CityModel cityModel = (CityModel) m_CityLit.getAdapter().getItem(i);
                Intent intent = new Intent();
                if ("当前定位城市".equals(cityModel.getCityName())) {
                    if (cityModel.getCurrentCity() != null) {
                        intent.putExtra("city", cityModel.getCurrentCity());
                    } else {
                        intent.putExtra("city", "全国");
                    }
                } else {
                    intent.putExtra("city", cityModel.getCityName());
                }
                CityListActivity.this.setResult(RESULT_OK, intent);
                CityListActivity.this.finish();
            }
        });

    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }


    private ArrayList<CityModel> getCityNames() {
        // The first two rows are always the location row and the nationwide row. ListAdapter
        // depends on this when it removes indices 1 and 0.
        ArrayList<CityModel> cityModels = new ArrayList<>();
        CityModel cityModel = new CityModel();
        cityModel.setCityName("当前定位城市");
        cityModel.setNameSort("定位");
        if (MyApplication.m_szLocationCity != null) {
            cityModel.setCurrentCity(MyApplication.m_szLocationCity);
        }
        cityModels.add(cityModel);
        CityModel cityModelAll = new CityModel();
        cityModelAll.setCityName("全国");
        cityModelAll.setNameSort("全部");
        cityModels.add(cityModelAll);

        List<String> cities = PoliticalMap.getCityAllList(getResources());
        // Collator for Locale.CHINA gives a locale-aware order of the names. The loop below then
        // moves a few entries by hand.
        Collections.sort(cities, Collator.getInstance(Locale.CHINA));
        int index = -1;
        // When "深圳" is met at index i, "沈阳" is taken out and put back at i, so it lands just
        // before "深圳". The index of "常州" is remembered; each of "长春", "长沙", "长治", "重庆" met after
        // it is moved to the slot right after "常州". For example, with "常州" at 10 and "长沙" at 20,
        // "长沙" moves to 11 and the old 11..19 shift up by one. A row moved into the slot at i is
        // not looked at again in this loop.
        for (int i = 0; i < cities.size(); i++) {
            if ("深圳".equals(cities.get(i))) {
                cities.remove("沈阳");
                cities.add(i, "沈阳");
            }
            if ("常州".equals(cities.get(i))) {
                index = i;
            }
            if ("长春".equals(cities.get(i))) {
                if (index != -1) {
                    cities.remove(i);
                    cities.add(index + 1, "长春");
                }
            } else if ("长沙".equals(cities.get(i))) {
                if (index != -1) {
                    cities.remove(i);
                    cities.add(index + 1, "长沙");
                }
            } else if ("长治".equals(cities.get(i))) {
                if (index != -1) {
                    cities.remove(i);
                    cities.add(index + 1, "长治");
                }
            } else if ("重庆".equals(cities.get(i))) {
                if (index != -1) {
                    cities.remove(i);
                    cities.add(index + 1, "重庆");
                }
            }
        }
        for (int i = 0; i < cities.size(); i++) {
            CityModel cityModel1 = new CityModel();
            cityModel1.setCityName(cities.get(i));
            // The section key is the uppercase first letter from getPinYinHeadChar.
            cityModel1.setNameSort(getPinYinHeadChar(cities.get(i).toString()).toUpperCase());
            cityModels.add(cityModel1);
        }
        return cityModels;
    }

    /**
     * Takes only the first character. "重" and "长" are forced to "C" whatever reading PinyinHelper
     * lists first. Other characters use the first letter of their first listed reading. When
     * PinyinHelper returns null, for example for a non-Chinese character, the character itself is
     * returned. An empty string throws at charAt(0).
     */
    public static String getPinYinHeadChar(String str) {
        char chHanzi = str.charAt(0);
        if ("重".equals("" + chHanzi)) {
            return "C";
        }else if ("长".equals("" + chHanzi)) {
            return "C";
        }
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(chHanzi);
        return pinyin != null ? "" + pinyin[0].charAt(0) : "" + chHanzi;
    }

    private void setM_adapter(List<CityModel> list) {
        // A null list leaves the ListView with no adapter.
        if (list != null) {
            m_adapter = new ListAdapter(this, list);
            m_CityLit.setAdapter(m_adapter);
        }
    }

    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            m_overlay.setVisibility(View.GONE);
        }
    }

    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            // Keys with no recorded section are ignored, so touching an empty letter neither
            // scrolls nor shows the overlay.
            if (m_alphaIndexer.get(s) != null) {
                int position = 0;
                // "C" always scrolls to the fixed position 35, whatever index m_alphaIndexer holds
                // for it.
                if (s.equals("C")) {
                    position = 35;
                    m_overlay.setText("C");
                } else if (s.equals("全部")) {
                    position = 1;
                    m_overlay.setText(m_sections[position]);
                } else if (s.equals("定位")) {
                    position = 0;
                    m_overlay.setText(m_sections[position]);
                } else if (s.equals("Z")) {
                    // "Z" scrolls six rows before its recorded index, but the overlay text still
                    // comes from the recorded slot.
                    position = (m_alphaIndexer.get(s) - 6);
                    m_overlay.setText(m_sections[position + 6]);
                } else if (Integer.valueOf(s.charAt(0)) > Integer.valueOf(67)) {
                    position = m_alphaIndexer.get(s) + 3;
                    m_overlay.setText(m_sections[position - 3]);
                } else {
                    position = m_alphaIndexer.get(s);
                    m_overlay.setText(m_sections[position]);
                }
                m_CityLit.setSelection(position);
                m_overlay.setVisibility(View.VISIBLE);
                // Cancels any pending hide before posting a new one, so the overlay disappears
                // 1500 ms after the last letter change rather than the first.
                m_handler.removeCallbacks(m_overlayThread);
                m_handler.postDelayed(m_overlayThread, 1500);
            }
        }
    }

    private void initOverlay() {
        // Adds the overlay as its own window. It cannot take focus or touches, so it never blocks
        // the list. Any exception is caught and ignored; the overlay then never shows, and
        // onDestroy removes it only if the window manager was obtained.
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            m_overlay = (TextView) inflater.inflate(R.layout.list_item_overlay, null);
            m_overlay.setVisibility(View.INVISIBLE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            m_windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            m_windowManager.addView(m_overlay, lp);
        } catch (Exception e) {
        }
    }

    /**
     * Shows three row types: the location row, the nationwide row and ordinary cities. Every row
     * shows a header above it when its section key differs from the row before.
     */
    private class ListAdapter extends BaseAdapter {
        final int TYPE_1 = 0;
        final int TYPE_2 = 1;
        final int TYPE_3 = 2;

        private LayoutInflater inflater;

        private List<CityModel> list;
        private List<CityModel> listAll;

        public ListAdapter(Context context, List<CityModel> list) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
            // Runs before any row is removed, so the indices stored here count the two fixed rows
            // at 0 and 1.
            m_alphaIndexer = new HashMap<>();
            m_sections = new String[list.size()];
            listAll = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                String currentStr = list.get(i).getNameSort();
                String previewStr = (i - 1) >= 0 ? list.get(i - 1).getNameSort() : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = list.get(i).getNameSort();
                    m_alphaIndexer.put(name, i);
                    m_sections[i] = name;
                }
            }
            // listAll gets new copies of the two fixed rows, built the same way as in
            // getCityNames.
            CityModel cityModel = new CityModel();
            cityModel.setCityName("当前定位城市");
            cityModel.setNameSort("定位");
            if (MyApplication.m_szLocationCity != null) {
                cityModel.setCurrentCity(MyApplication.m_szLocationCity);
            }
            listAll.add(cityModel);

            CityModel cityModelAll = new CityModel();
            cityModelAll.setCityName("全国");
            cityModelAll.setNameSort("全部");
            listAll.add(cityModelAll);

            // Index 1 is removed before index 0; the other order would shift the nationwide row to
            // 0 and remove a city instead.
            list.remove(1);
            list.remove(0);
            // Compares only the char code of the first character of the section key.
            // Collections.sort is stable, so cities with the same initial keep their earlier
            // order.
            Collections.sort(list, new Comparator<CityModel>() {
                @Override
                public int compare(CityModel lhs, CityModel rhs) {
                    int sort1 = Integer.valueOf(lhs.getNameSort().charAt(0));
                    int sort2 = Integer.valueOf(rhs.getNameSort().charAt(0));
                    if (sort1 > sort2) {
                        return 1;
                    } else if (sort1 == sort2) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            listAll.addAll(list);
        }

        @Override
        public int getCount() {
            return listAll.size();
        }

        @Override
        public Object getItem(int position) {
            return listAll.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes from the section key alone, so only rows keyed "定位" and "全部" get
            // the special layouts.
            CityModel mContent = listAll.get(position);
            if (mContent.getNameSort().equals("定位")) {
                return TYPE_1;
            } else if (mContent.getNameSort().equals("全部")) {
                return TYPE_2;
            } else {
                return TYPE_3;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            ViewHolder1 holder1 = null;
            ViewHolder2 holder2 = null;
            ViewHolder3 holder3 = null;
            // Recycled views are only offered for the same view type, so each tag cast matches the
            // holder created for that type.
            if (convertView == null) {
                // 根据自定义的Item布局加载布局
                switch (type) {
                    case TYPE_1:
                        convertView = inflater.inflate(R.layout.list_item_city_location, null);
                        holder1 = new ViewHolder1();
                        holder1.alpha = (TextView) convertView.findViewById(R.id.alpha);
                        holder1.name = (TextView) convertView.findViewById(R.id.name);
                        holder1.m_current_city = (TextView) convertView.findViewById(R.id.m_current_city);
                        convertView.setTag(holder1);
                        break;
                    case TYPE_2:
                        convertView = inflater.inflate(R.layout.list_item_city_hot, null);
                        holder2 = new ViewHolder2();
                        holder2.alpha = (TextView) convertView.findViewById(R.id.alpha);
                        holder2.name = (TextView) convertView.findViewById(R.id.name);
                        holder2.m_hot_city = (MyGridView) convertView.findViewById(R.id.m_hot_city);
                        convertView.setTag(holder2);
                        break;
                    case TYPE_3:
                        convertView = inflater.inflate(R.layout.list_item_city, null);
                        holder3 = new ViewHolder3();
                        holder3.alpha = (TextView) convertView.findViewById(R.id.alpha);
                        holder3.name = (TextView) convertView.findViewById(R.id.name);
                        convertView.setTag(holder3);
                        break;

                    default:
                        break;
                }
            } else {
                switch (type) {
                    case TYPE_1:
                        holder1 = (ViewHolder1) convertView.getTag();
                        break;
                    case TYPE_2:
                        holder2 = (ViewHolder2) convertView.getTag();
                        break;
                    case TYPE_3:
                        holder3 = (ViewHolder3) convertView.getTag();
                        break;
                }
            }

            CityModel mContent = listAll.get(position);
            String currentStr = mContent.getNameSort();
            // Position 0 compares against " ", which never matches a key, so the first row always
            // shows its header.
            String previewStr = (position - 1) >= 0 ? listAll.get(position - 1).getNameSort() : " ";

            switch (type) {
                case TYPE_1:
                    // 进行赋值
                    holder1.name.setText(mContent.getCityName());
                    holder1.m_current_city.setText(mContent.getCurrentCity());
                    if (!previewStr.equals(currentStr)) {
                        // 如果currentStr与前一个previewStr不同，显示该ITEM头部的一个分割栏（显示了一个首字母），否则，相反
                        holder1.alpha.setVisibility(View.VISIBLE);
                        holder1.alpha.setText("当前定位城市");
                    } else {
                        holder1.alpha.setVisibility(View.GONE);
                    }
                    break;
                case TYPE_2:
                    holder2.name.setText(mContent.getCityName());
                    // The grid in the nationwide row layout is always hidden here.
                    holder2.m_hot_city.setVisibility(View.GONE);
                    if (!previewStr.equals(currentStr)) {
                        holder2.alpha.setVisibility(View.VISIBLE);
                        holder2.alpha.setText("全国");
                    } else {
                        holder2.alpha.setVisibility(View.GONE);
                    }
                    break;
                case TYPE_3:
                    holder3.name.setText(mContent.getCityName());
                    if (!previewStr.equals(currentStr)) {
                        holder3.alpha.setVisibility(View.VISIBLE);
                        holder3.alpha.setText(currentStr);
                    } else {
                        holder3.alpha.setVisibility(View.GONE);
                    }
                    break;
            }

            return convertView;
        }

        private class ViewHolder1 {
            TextView alpha;
            TextView name;
            TextView m_current_city;
        }

        private class ViewHolder2 {
            TextView alpha;
            TextView name;
            MyGridView m_hot_city;
        }

        private class ViewHolder3 {
            TextView alpha;
            TextView name;
        }

    }

    @Override
    protected void onDestroy() {
        // The overlay window belongs to the window manager, not to the activity's layout, so it
        // has to be removed here before the activity goes away.
        if (m_windowManager != null) {
            m_windowManager.removeView(m_overlay);
        }
        super.onDestroy();
    }
}
