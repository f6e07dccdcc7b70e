/*
 * Holds a command packet as a map of named string attributes plus one optional ByteBuffer, with
 * typed put/get pairs that convert values to and from decimal strings. GetString serialises the
 * attributes as a run of <name=value> fields and SetString parses such text back into the map; the
 * byte buffer is not part of this text. PutAttrib escapes '>' in string values so a value cannot
 * close its field early and GetAttrib reverses it, while SetString keeps values in their stored
 * escaped form, so a GetString then SetString round trip preserves them.
 */
package cn.jalvira.utils.cmdpacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CmdPacket {

        /**
         * Every value is kept as text; string values stay in their escaped form here.
         */
        private Map<String, String>  m_mapNameToValue = new HashMap<String, String>();
        /**
         * The packet's only data attribute; null until PutAttribDT receives a non-null buffer.
         */
        private ByteBuffer           m_bfAttribData;

        public CmdPacket() {

            m_bfAttribData          = null;

        }

        /**
         * Fills the four header attributes xns, cmd, fromuid and touid; a null sXns or sCmd leaves
         * that key absent, and GetXns or GetCmd then returns an empty string.
         */
        public CmdPacket(String sXns, String sCmd, long xFromUid, long xToUid) {

            SetXns(sXns);
            SetCmd(sCmd);
            SetFromUID(xFromUid);
            SetToUID(xToUid);
        }

        public void SetXns(String sXns){

            PutAttrib("xns", sXns);
        }

        public String GetXns(){

            return GetAttrib("xns");
        }

        public void SetCmd(String sCmd) {

            PutAttrib("cmd", sCmd);
        }

        public String GetCmd() {

            return GetAttrib("cmd");
        }

        public void SetFromUID(long xFromUID) {

            PutAttribUL("fromuid", xFromUID);
        }

        public long GetFromUID() {

            return GetAttribUL("fromuid");
        }

        public void SetToUID(long xToUID) {

            PutAttribUL("touid", xToUID);
        }

        public long GetToUID(){

            return GetAttribUL("touid");
        }

        public void PutAttrib(String strName, String strValue) {

            if (strValue != null){

                // Example: a>b is stored as a/:}b, which GetAttrib turns back into a>b. A null
                // value is ignored, so an earlier value under the same name stays.
                strValue = strValue.replace(">", "/:}");
                m_mapNameToValue.put(strName, strValue);
            }
        }

        public String GetAttrib(String strName) {

             String strValue;

             strValue = m_mapNameToValue.get(strName);

             // A missing name reads as an empty string rather than null.
             if(strValue == null)
                 strValue = "";
             else
                strValue = strValue.replace("/:}",">");

             return (strValue);
         }

        public void PutAttribUL(String strName, long ulValue) {

            m_mapNameToValue.put(strName, Long.toString(ulValue));
        }

        public long GetAttribUL(String strName) {

            long ulValue = 0;
            String sValue;

            sValue = m_mapNameToValue.get(strName);
            // A missing name or an empty string yields 0; any other text goes to Long.parseLong,
            // which throws NumberFormatException when it is not a decimal long.
            if (sValue != null) {

                if (sValue.equals("")) {
                    ulValue = 0;
                }
                else{
                    ulValue = Long.parseLong(sValue);
                }
            }

            return ulValue;
        }

        public void PutAttribDB(String strName, double dbValue) {

             m_mapNameToValue.put(strName, Double.toString(dbValue));
         }

        public double GetAttribDB(String strName) {

            double dbValue = 0.0;
            String sValue;

            sValue = m_mapNameToValue.get(strName);
            if (sValue != null) {
                dbValue = Double.parseDouble(sValue);
            }

            return dbValue;
        }

        public void PutAttribBL(String strName, boolean blValue) {

            if (blValue) {
                m_mapNameToValue.put(strName, "1");
            }
            else {
                m_mapNameToValue.put(strName, "0");
            }
        }

        public boolean GetAttribBL(String strName) {

            boolean blValue = false;
            String sValue;

            sValue = m_mapNameToValue.get(strName);
            // Besides the 1 written by PutAttribBL, the text true in any letter case also reads as
            // true; everything else, including a missing name, is false.
            if (sValue != null) {
                //PutAttribBL 写入 "1"/"0"
                blValue = sValue.equals("1") || Boolean.parseBoolean(sValue);
            }

            return blValue;
        }

        public void PutAttribUS(String strName, short shValue) {

            m_mapNameToValue.put(strName, Short.toString(shValue));
        }

        public short GetAttribUS(String strName) {

            short ushValue = 0;
            String sValue;

            sValue = m_mapNameToValue.get(strName);
            if (sValue != null) {
                ushValue = Short.parseShort(sValue);
            }

            return ushValue;
        }

        public void PutAttribUC(String strName, char chValue) {

            m_mapNameToValue.put(strName, Character.toString(chValue));
        }

        public char GetAttribUC(String strName) {

            char uchValue = '\0';
            String sValue;

            sValue = m_mapNameToValue.get(strName);
            // Returns only the first character; a missing name yields the NUL character.
            if (sValue != null) {
                uchValue = sValue.charAt(0);
            }

            return uchValue;
        }

        //数据包只允许有一个data。
        public void PutAttribDT(ByteBuffer bfData) {

            // The buffer is kept by reference and flipped once, so it should be handed over right
            // after writing: position 12 before the call becomes limit 12 and position 0. A null
            // buffer leaves the previous data in place.
            if (bfData != null) {
                m_bfAttribData = bfData;
                ((Buffer) m_bfAttribData).flip();
            }
        }

        public ByteBuffer GetAttribDT() {

            return (m_bfAttribData);
        }

        /**
         * Parsed fields are added to the existing map, and a name already present is overwritten.
         */
        public void SetString(String strString) {

            int iStart = 0;
            int iLen = 0;
            String strName = "";
            String strValue;
            char chTmp;
            boolean blEqual = false;

            //格式: <name=value><name=value>...
            for (int iPos = 0; iPos < strString.length(); ++iPos) {
                chTmp = strString.charAt(iPos);
                // A '<' starts a field only at the start of the text or right after a '>', so a
                // '<' inside a value stays part of it.
                if (chTmp == '<' && (iPos == 0 || strString.charAt(iPos - 1) == '>')) {
                    iStart = iPos + 1;
                    iLen = 0;
                }
                else if (chTmp == '=' && !blEqual) {
                    // iLen also counts the delimiter that opened the current name or value, hence
                    // the -1: for <a=1>, '=' at index 2 gives substring(1, 2) = a, and '>' at
                    // index 4 gives substring(3, 4) = 1.
                    strName = strString.substring(iStart, iStart + iLen - 1);
                    iStart = iPos + 1;
                    iLen = 0;
                    blEqual = true;
                }
                else if (chTmp == '>') {
                    strValue = strString.substring(iStart, iStart + iLen - 1);
                    m_mapNameToValue.put(strName, strValue);
                    blEqual = false;
                }

                ++iLen;
            }
        }

        /**
         * Field order follows HashMap iteration and is not fixed; names are written unescaped and
         * values in their stored escaped form.
         */
        public String GetString() {

             StringBuffer sbContent = new StringBuffer();

            Set<String> setKeys = m_mapNameToValue.keySet();
            Iterator<String> iterItem = setKeys.iterator();
            while (iterItem.hasNext()) {
                String key = iterItem.next();
                sbContent.append("<");
                sbContent.append(key);
                sbContent.append("=");
                sbContent.append(m_mapNameToValue.get(key));
                sbContent.append(">");
            }

            return sbContent.toString();
        }
}
