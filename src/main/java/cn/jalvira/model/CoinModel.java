/*
 * Plain holder of an int image value and four strings, with a full constructor and a default one.
 */
package cn.jalvira.model;

public class CoinModel {
    public int m_imge;
    public String m_notes;  //标签
    public String m_flagSource;//标签来源
    public String m_flagGoto;//标签跳转线
    public String m_add;//add+ 积分值

    public CoinModel(int m_imge, String m_flagSource, String m_notes, String m_flagGoto, String m_add) {
        this.m_imge = m_imge;
        this.m_flagSource = m_flagSource;
        this.m_notes = m_notes;
        this.m_flagGoto = m_flagGoto;
        this.m_add = m_add;
    }

    /**
     * Defaults use -1 for the image and empty strings elsewhere, so no field is null after this
     * constructor.
     */
    public CoinModel() {
        this.m_imge = -1;
        this.m_notes = "";
        this.m_flagSource = "";
        this.m_flagGoto = "";
        this.m_add = "";
    }
}
