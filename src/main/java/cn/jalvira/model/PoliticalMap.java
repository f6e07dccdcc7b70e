/*
 * Looks up administrative names in the citys XML resource by walking it with a pull parser. The
 * lookups rely on its layout: one array named "province_item" listing provinces, then one array
 * per province with a "_province_item" suffix listing its cities in province order, then one
 * "_city_item" array per city in the order those cities appear. A province's position selects its
 * city array, and a city's running position across all city arrays selects its county array. Every
 * method except getClassList reopens the resource, keeps no state between calls, and prints and
 * then swallows parse and resource errors.
 */
package cn.jalvira.model;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import cn.jalvira.R;
import cn.jalvira.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PoliticalMap {

    /**
     * Returns the first province item that contains the argument with its spaces removed, or ""
     * for empty input, no match or a parse error. Matching is partial, so a short argument returns
     * whichever containing item comes first.
     */
    public static String getProvinceName(Resources res, String szProvince) {
        if (StringUtils.isEmpty(szProvince)) {
            return "";
        }
        try {
            XmlResourceParser xmlParser = res.getXml(R.xml.citys);
            int event = xmlParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String szNode = xmlParser.getName();
                        // Only the first attribute of string-array is checked, so the array's name
                        // must be its first attribute.
                        if (szNode.equals("string-array") && xmlParser.getAttributeValue(0).equals("province_item")) {
                            // Walks the array until its own closing tag. nextText moves the parser
                            // to the item's end tag but leaves event as START_TAG, so the
                            // following next() steps past that end tag.
                            while (event != XmlPullParser.END_TAG || !xmlParser.getName().equals("string-array")) {
                                if (event == XmlPullParser.START_TAG && xmlParser.getName().equals("item")) {
                                    String t = xmlParser.nextText();
                                    // Example: an argument "ab c" becomes "abc" and matches an
                                    // item such as "abcd".
                                    if (t.contains(szProvince.replace(" ", ""))) {
                                        return t;
                                    }
                                }
                                event = xmlParser.next();
                            }
                        }
                        break;

                    default:
                        break;
                }
                event = xmlParser.next();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when nothing matched and after any caught exception.
        return "";
    }

    //根据省和市的名称获取市全称
    public static String getCityName(Resources res, String szProvince, String szCity) {
        // szProvince must later equal a province item exactly, and szCity may not be null because
        // replace runs before the empty check; a city that is empty once every "市" is removed
        // returns "".
        if (StringUtils.isEmpty(szProvince) || StringUtils.isEmpty(szCity.replace("市", ""))) {
            return "";
        }
        String szCityName = "";
        try {
            XmlResourceParser xmlParser = res.getXml(R.xml.citys);
            int event = xmlParser.getEventType();
            int nIndex = 0;
            // nProvince ends as the 0-based position of szProvince in the province list, or the
            // list length if it is absent; nIndex counts the "_province_item" arrays seen so far.
            int nProvince = 0;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String szNode = xmlParser.getName();
                        if (szNode.equals("string-array") && xmlParser.getAttributeValue(0).equals("province_item")) {
                            while (event != XmlPullParser.END_TAG || !xmlParser.getName().equals("string-array")) {
                                if (event == XmlPullParser.START_TAG && xmlParser.getName().equals("item")) {
                                    String t = xmlParser.nextText();
                                    if (t.equals(szProvince)) {
                                        // This break leaves only the inner while; the outer loop
                                        // then passes over the remaining province items because
                                        // they are not string-array tags.
                                        break;
                                    }
                                    nProvince++;
                                }
                                event = xmlParser.next();
                            }
                        } else if (szNode.equals("string-array") && xmlParser.getAttributeValue(0).endsWith("_province_item")) {
                            // Arrays before the target province's array are read through to their
                            // end tag without looking at the items.
                            if (nIndex < nProvince) {
                                while (event != XmlPullParser.END_TAG || !xmlParser.getName().equals("string-array")) {
                                    if (event == XmlPullParser.START_TAG && xmlParser.getName().equals("item")) {

                                    }
                                    event = xmlParser.next();
                                }
                            } else if (nIndex == nProvince) {
                                while (event != XmlPullParser.END_TAG || !xmlParser.getName().equals("string-array")) {
                                    if (event == XmlPullParser.START_TAG && xmlParser.getName().equals("item")) {
                                        String t = xmlParser.nextText();
                                        // Example: szProvince third in the list gives nProvince 2,
                                        // so only the third city array is searched, returning the
                                        // first item that contains szCity without spaces.
                                        if (t.contains(szCity.replace(" ", ""))) {
                                            szCityName = t;
                                            return szCityName;
                                        }
                                    }
                                    event = xmlParser.next();
                                }
                            }
                            // Arrays after the target have nIndex above nProvince and match
                            // neither branch, so a city not found in its own province's array
                            // yields "".
                            nIndex++;
                        }
                        break;
                    default:
                        break;
                }
                event = xmlParser.next();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return szCityName;
    }

    /**
     * Returns every item of the "province_item" array in order; null if that array is never
     * reached, and a partial list if a parse error stops it midway.
     */
    public static List<String> getProvinceList(Resources res) {
        List<String> list = null;
        try {
            XmlResourceParser xmlParser = res.getXml(R.xml.citys);
            int event = xmlParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (xmlParser.getName().equals("string-array") && xmlParser.getAttributeValue(0).equals("province_item")) {
                            list = new ArrayList<>();
                            while (event != XmlPullParser.END_TAG || !xmlParser.getName().equals("string-array")) {
                                if (event == XmlPullParser.START_TAG && xmlParser.getName().equals("item")) {
                                    list.add(xmlParser.nextText());
                                }
                                event = xmlParser.next();
                            }
                            // Returns right after the array closes, so later content is never
                            // parsed.
                            return list;
                        }

                        break;
                }
                event = xmlParser.next();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns a new mutable list of eight fixed subscription labels on each call, in a fixed
     * order, without touching resources.
     */
    public static List<String> getClassList() {
        List<String> list = new ArrayList<>();
        list.add("订阅省级及中央资讯");
        list.add("订阅市级及省级、中央资讯");
        list.add("订阅区县及市级、省级、中央资讯");
        list.add("只订阅省级资讯");
        list.add("只订阅市级资讯");
        list.add("只订阅区县级资讯");
        list.add("订阅省级及所辖地市、区县级资讯");
        list.add("订阅市级及所辖区县级资讯");
        return list;
    }

    /**
     * Finds the exact position of szProvince in the province list, then returns all items of the
     * city array at that position; null if no array sits at that position, and a partial list on a
     * mid-array parse error.
     */
    public static List<String> getCityList(Resources res, String szProvince) {
        List<String> list = null;
        try {
            XmlResourceParser xmlParser = res.getXml(R.xml.citys);
            int event = xmlParser.getEventType();
            int nIndex = 0;
            int nProvince = 0;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String szNode = xmlParser.getName();
                        if (szNode.equals("string-array") && xmlParser.getAttributeValue(0).equals("province_item")) {
                            while (event != XmlPullParser.END_TAG || !xmlParser.getName().equals("string-array")) {
                                if (event == XmlPullParser.START_TAG && xmlParser.getName().equals("item")) {
                                    String t = xmlParser.nextText();
                                    if (t.equals(szProvince)) {
                                        break;
                                    }
                                    nProvince++;
                                }
                                event = xmlParser.next();
                            }
                        } else if (szNode.equals("string-array") && xmlParser.getAttributeValue(0).endsWith("_province_item")) {
                            // nIndex increments only for arrays before the target, and the method
                            // returns as soon as it reaches the target, so later arrays are never
                            // read.
                            if (nIndex == nProvince) {
                                list = new ArrayList<>();
                                while (event != XmlPullParser.END_TAG || !xmlParser.getName().equals("string-array")) {
                                    if (event == XmlPullParser.START_TAG && xmlParser.getName().equals("item")) {
                                        list.add(xmlParser.nextText());
                                    }
                                    event = xmlParser.next();
                                }
                                return list;
                            }
                            nIndex++;
                        }
                        break;
                }
                event = xmlParser.next();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Resolves szProvince to its city array, counts cities up to szCity to get a running index,
     * then returns the items of the "_city_item" array at that index. Example: province third
     * (nProvince 2), first two city arrays of 5 and 3 items give nCity 8; szCity third in its own
     * array makes nCity 10, so the eleventh county array is returned.
     */
    public static List<String> getCountyList(Resources res, String szProvince, String szCity) {
        List<String> list = null;
        try {
            XmlResourceParser xmlParser = res.getXml(R.xml.citys);
            int event = xmlParser.getEventType();
            int nIndex = 0;
            int nProvince = 0;
            int nCityAll = 0;
            int nCity = 0;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String szNode = xmlParser.getName();
                        if (szNode.equals("string-array") && xmlParser.getAttributeValue(0).equals("province_item")) {
                            while (event != XmlPullParser.END_TAG || !xmlParser.getName().equals("string-array")) {
                                if (event == XmlPullParser.START_TAG && xmlParser.getName().equals("item")) {
                                    String t = xmlParser.nextText();
                                    if (t.equals(szProvince)) {
                                        break;
                                    }
                                    nProvince++;
                                }
                                event = xmlParser.next();
                            }
                        } else if (szNode.equals("string-array") && xmlParser.getAttributeValue(0).endsWith("_province_item")) {
                            // Arrays of earlier provinces add all their items to nCity; the item
                            // texts themselves are not read.
                            if (nCityAll < nProvince) {
                                while (event != XmlPullParser.END_TAG || !xmlParser.getName().equals("string-array")) {
                                    if (event == XmlPullParser.START_TAG && xmlParser.getName().equals("item")) {
                                        nCity++;
                                    }
                                    event = xmlParser.next();
                                }
                            } else if (nCityAll == nProvince) {
                                while (event != XmlPullParser.END_TAG || !xmlParser.getName().equals("string-array")) {
                                    if (event == XmlPullParser.START_TAG && xmlParser.getName().equals("item")) {
                                        String t = xmlParser.nextText();
                                        // szCity matches either as written or with "市" appended,
                                        // so "X" finds "X市".
                                        if (t.equals(szCity) || t.equals(szCity + "市")) {
                                            break;
                                        }
                                        nCity++;
                                    }
                                    event = xmlParser.next();
                                }
                                // The loop ran to the array's end tag without a match: no
                                // counties. Callers add their "全部" row to the list, so it is
                                // empty rather than null.
                                if (event == XmlPullParser.END_TAG) {
                                    return new ArrayList<>();
                                }
                            }
                            nCityAll++;
                        } else if (szNode.equals("string-array") && xmlParser.getAttributeValue(0).endsWith("_city_item")) {
                            // nIndex counts the county arrays passed so far; the match returns at
                            // once, and null comes back if no county array reaches index nCity.
                            if (nCity == nIndex) {
                                list = new ArrayList<>();
                                while (event != XmlPullParser.END_TAG || !xmlParser.getName().equals("string-array")) {
                                    if (event == XmlPullParser.START_TAG && xmlParser.getName().equals("item")) {
                                        list.add(xmlParser.nextText());
                                    }
                                    event = xmlParser.next();
                                }
                                return list;
                            }
                            nIndex++;
                        }
                        break;
                }
                event = xmlParser.next();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Concatenates the items of every "_province_item" array in document order, so the cities of
     * all provinces come out in one list; the list starts non-null, so a failure yields an empty
     * or partial list.
     */
    public static List<String> getCityAllList(Resources res) {
        List<String> list = new ArrayList<>();
        try {
            XmlResourceParser xmlParser = res.getXml(R.xml.citys);
            int event = xmlParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (xmlParser.getName().equals("string-array") && xmlParser.getAttributeValue(0).endsWith("_province_item")) {
                            while (event != XmlPullParser.END_TAG || !xmlParser.getName().equals("string-array")) {
                                if (event == XmlPullParser.START_TAG && xmlParser.getName().equals("item")) {
                                    list.add(xmlParser.nextText());
                                }
                                event = xmlParser.next();
                            }
                        }
                        break;
                }
                event = xmlParser.next();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }
}
