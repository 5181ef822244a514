/*
 * Computes the great-circle distance in metres between two fixes. Degrees become radians, each
 * point becomes a unit-sphere vector, and the straight chord between the two vectors is measured.
 * Then asin(c/2) times the earth-diameter constant turns that chord into arc length, and the
 * result is narrowed to float.
 */
package com.priletor.saas.driver.ui.location;

public class GeoDistance {
    // 已知地球赤道半径 km
    private static double earthRadiusKm = 6378.137;

    // 已知经度A,纬度A,经度B,纬度B
    // 求地球哪两个经纬度点之间的距离是多少
    public static double distance(LocationHolder.LocationInfo dot1, LocationHolder.LocationInfo dot2) {

        double x1 = dot1.longitude;
        double y1 = dot1.latitude;

        double x2 = dot2.longitude;
        double y2 = dot2.latitude;

        // A - X Y 弧度
        double xRadA = x1 * 0.01745329251994329;
        double yRadA = y1 * 0.01745329251994329;
        // B - X Y 弧度
        double xRadB = x2 * 0.01745329251994329;
        double yRadB = y2 * 0.01745329251994329;

        // 将极坐标转化为笛卡尔坐标
        double[] A = {Math.cos(xRadA) * Math.cos(yRadA),
                Math.cos(yRadA) * Math.sin(xRadA), Math.sin(yRadA)};

        // Example: two equator points 1° of longitude apart give a chord of about 0.017453,
        // asin(0.0087265) ≈ 0.0087266, and that times 12742001.58 ≈ 111195 m.
        double[] B = {Math.cos(yRadB) * Math.cos(xRadB),
                Math.cos(yRadB) * Math.sin(xRadB), Math.sin(yRadB)};

        // 勾股定理.大地上两点之间的弦长
        double c = Math.sqrt((A[0] - B[0]) * (A[0] - B[0]) + (A[1] - B[1]) * (A[1] - B[1])
                + (A[2] - B[2]) * (A[2] - B[2]));

        // 由弦长求圆心角，再乘以地球直径（米）
        return (float) (Math.asin(c / 2.0) * 1.27420015798544E07);
    }
}
