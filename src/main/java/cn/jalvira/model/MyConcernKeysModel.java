/*
 * Sorts a list of raw packet strings into one user's followed province, department, and rank,
 * office and keyword lists, using each packet's groupid to pick the target.
 */
package cn.jalvira.model;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;

public class MyConcernKeysModel {
    /**
     * Fields start as empty strings and empty lists, so the no-arg constructor, and inputs that
     * lack some groups, still give non-null values.
     */
    public String m_szProvince = "";
    public String m_szDepartment = "";
    public String m_szDepartmentID = "";
    public ArrayList<MyConcernModel> m_listRank = new ArrayList<>();//职级
    public ArrayList<MyConcernModel> m_listOffice = new ArrayList<>();//职务
    public ArrayList<MyConcernModel> m_listKeys = new ArrayList<>();//关键字

    public MyConcernKeysModel(ArrayList arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            String data = (String) arrayList.get(i);
            CmdPacket packet = new CmdPacket();
            packet.SetString(data);
            int ulType = (int) packet.GetAttribUL("groupid");
            // For example, groupid 2 appends to m_listOffice. Values -1 and 0 overwrite their
            // fields, so the last such packet wins, and any other value is skipped.
            switch (ulType) {
                case -1:
                    this.m_szProvince = packet.GetAttrib("name");
                    break;
                case 0:
                    this.m_szDepartment = packet.GetAttrib("name");
                    this.m_szDepartmentID = packet.GetAttrib("id");
                    break;
                case 1:
                    m_listRank.add(new MyConcernModel(packet));
                    break;
                case 2:
                    m_listOffice.add(new MyConcernModel(packet));
                    break;
                case 3:
                    m_listKeys.add(new MyConcernModel(packet));
                    break;
            }
        }
    }

    public MyConcernKeysModel() {

    }
}
