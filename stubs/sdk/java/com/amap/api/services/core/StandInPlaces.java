// Stand-in for AMap's search SDK (com.amap.api.services), whose answers come from AMap's servers.
// Not an AMap class: the small table of places the stand-in's geocoding and place search answer
// from (a few places in Chengdu, where runs and tests put the device, and in the cities the
// location stand-in knows). Coordinates are approximate.
package com.amap.api.services.core;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lookups scan a fixed list of 20 places filled once in the static block, where AMap's real search
 * SDK asks its servers. all gives a read-only view of that list. nearest measures every place with
 * Location.distanceBetween in metres and keeps the earlier place on a tie. It returns null when
 * even the closest place is more than NEAR_METERS away, so callers must handle a point with no
 * place.
 */
public final class StandInPlaces {

    /**
     * Beyond this no place counts as near a point (the sea, another province...).
     */
    public static final float NEAR_METERS = 50000;

    public static final class Place {
        public final String id;
        public final String name;
        /**
         * Street and number.
         */
        public final String street;
        public final String province;
        public final String city;
        public final String cityCode;
        public final String adCode;
        public final String district;
        public final String township;
        public final double latitude;
        public final double longitude;

        Place(String id, String name, String street, String province, String city, String cityCode,
              String adCode, String district, String township, double latitude, double longitude) {
            this.id = id;
            this.name = name;
            this.street = street;
            this.province = province;
            this.city = city;
            this.cityCode = cityCode;
            this.adCode = adCode;
            this.district = district;
            this.township = township;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /**
         * Province, city, district, township, street and name, as AMap formats an address.
         */
        public String formatAddress() {
            return province + city + district + township + street + name;
        }

        public float distanceTo(double lat, double lng) {
            float[] result = new float[1];
            Location.distanceBetween(latitude, longitude, lat, lng, result);
            return result[0];
        }
    }

    private static final List<Place> PLACES = new ArrayList<>();

    static {
        String[] sc = {"四川省", "成都市", "028", "510100"};
        add("B0CD01", "天府国际金融中心", "天府大道北段966号", sc, "高新区", "桂溪街道", 30.5740, 104.0660);
        add("B0CD02", "成都环球中心", "天府大道北段1700号", sc, "高新区", "桂溪街道", 30.5710, 104.0620);
        add("B0CD03", "世纪城国际会展中心", "世纪城路198号", sc, "高新区", "石羊街道", 30.5565, 104.0730);
        add("B0CD04", "天府广场", "人民南路一段86号", sc, "青羊区", "督院街街道", 30.6574, 104.0659);
        add("B0CD05", "春熙路", "春熙路北段", sc, "锦江区", "春熙路街道", 30.6546, 104.0777);
        add("B0CD06", "宽窄巷子", "长顺上街127号", sc, "青羊区", "少城街道", 30.6637, 104.0535);
        add("B0CD07", "成都东站", "邛崃山路333号", sc, "成华区", "保和街道", 30.6298, 104.1397);
        add("B0CD08", "成都双流国际机场", "机场东四路", sc, "双流区", "西航港街道", 30.5785, 103.9471);
        add("B0CD09", "四川大学望江校区", "一环路南一段24号", sc, "武侯区", "望江路街道", 30.6300, 104.0830);
        add("B0CD10", "锦里", "武侯祠大街231号", sc, "武侯区", "浆洗街街道", 30.6452, 104.0483);
        String[] cq = {"重庆市", "重庆市", "023", "500000"};
        add("B0CQ01", "重庆北站", "昆仑大道51号", cq, "渝北区", "龙头寺街道", 29.6090, 106.5510);
        add("B0CQ02", "解放碑", "民族路", cq, "渝中区", "解放碑街道", 29.5577, 106.5770);
        String[] bj = {"北京市", "北京市", "010", "110000"};
        add("B0BJ01", "天安门", "长安街", bj, "东城区", "东华门街道", 39.9087, 116.3975);
        add("B0BJ02", "北京南站", "永外大街车站路12号", bj, "丰台区", "大红门街道", 39.8652, 116.3786);
        String[] sh = {"上海市", "上海市", "021", "310000"};
        add("B0SH01", "人民广场", "人民大道", sh, "黄浦区", "南京东路街道", 31.2304, 121.4737);
        add("B0SH02", "上海虹桥站", "申贵路1500号", sh, "闵行区", "新虹街道", 31.1942, 121.3202);
        String[] gz = {"广东省", "广州市", "020", "440100"};
        add("B0GZ01", "广州塔", "阅江西路222号", gz, "海珠区", "赤岗街道", 23.1064, 113.3245);
        add("B0GZ02", "广州南站", "南站北路", gz, "番禺区", "钟村街道", 22.9888, 113.2687);
        String[] sz = {"广东省", "深圳市", "0755", "440300"};
        add("B0SZ01", "深圳北站", "致远中路28号", sz, "龙华区", "民治街道", 22.6094, 114.0292);
        add("B0SZ02", "世界之窗", "深南大道9037号", sz, "南山区", "沙河街道", 22.5369, 113.9738);
    }

    private static void add(String id, String name, String street, String[] city, String district,
                            String township, double lat, double lng) {
        PLACES.add(new Place(id, name, street, city[0], city[1], city[2], city[3], district, township,
                lat, lng));
    }

    private StandInPlaces() {
    }

    public static List<Place> all() {
        return Collections.unmodifiableList(PLACES);
    }

    /**
     * The place nearest to the point, or null when none is within NEAR_METERS.
     */
    public static Place nearest(double lat, double lng) {
        Place best = null;
        for (Place place : PLACES) {
            if (best == null || place.distanceTo(lat, lng) < best.distanceTo(lat, lng)) {
                best = place;
            }
        }
        return best == null || best.distanceTo(lat, lng) > NEAR_METERS ? null : best;
    }
}
