/*
 * Checks two model behaviours. A SignModel written to a Parcel and read back through CREATOR keeps
 * all ten of its fields, and a RegionListEntity has an empty child list both when it is built
 * directly and when its JSON has no "child" key.
 */
package cn.jalvira.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import cn.jalvira.utils.JsonUtil;

import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A sign record travels as the parcelable "signmodel" from the sign lists to the map screen, and
 * the region popups open on an entry ("全部", or one without a "child" key) whose children they
 * add at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsSignRegionTest {

    @Test
    public void signRecordComesBackWholeFromTheParcel() {
        SignModel sign = new SignModel();
        sign.m_szName = "项目一";
        sign.m_szAddress = "太白楼路1号";
        sign.m_szRemark = "拜访";
        sign.m_szImage = "v1/image/sign/1.jpg";
        sign.m_szCreateTime = "2018-05-02 09:30:00";
        sign.province = "山东省";
        sign.city = "济宁市";
        sign.area = "任城区";
        sign.latitude = "35.41";
        sign.longitude = "116.59";

        Parcel parcel = Parcel.obtain();
        sign.writeToParcel(parcel, 0);
        // The position must be rewound to 0 before reading, or CREATOR reads from the end of the
        // written data.
        parcel.setDataPosition(0);
        // CREATOR must read the fields in the order writeToParcel wrote them, or values land in
        // the wrong fields.
        SignModel back = SignModel.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // Comparing two lists of the ten fields reports every mismatch in a single message.
        assertEquals(Arrays.asList(sign.m_szName, sign.m_szAddress, sign.m_szRemark, sign.m_szImage,
                        sign.m_szCreateTime, sign.province, sign.city, sign.area, sign.latitude, sign.longitude),
                Arrays.asList(back.m_szName, back.m_szAddress, back.m_szRemark, back.m_szImage,
                        back.m_szCreateTime, back.province, back.city, back.area, back.latitude, back.longitude));
    }

    @Test
    public void regionWithoutChildrenHasAnEmptyChildList() {
        // The first entry has no "child" key; the second has two children.
        List<RegionListEntity> list = JsonUtil.convertJsonToList(
                "[{\"title\":\"农业\"},{\"title\":\"制造业\",\"child\":[\"机械\",\"化工\"]}]",
                new TypeToken<List<RegionListEntity>>() {
                }.getType());

        // A new entity's child list is empty, not null.
        assertTrue(new RegionListEntity().getChild().isEmpty());
        assertTrue(list.get(0).getChild().isEmpty());
        // The children keep their JSON order.
        assertEquals(Arrays.asList("机械", "化工"), list.get(1).getChild());
    }
}
