/*
 * Holds a latitude and longitude, both 0 until set, under the type tag GeoPoint; the static fields
 * give Earth's radius in kilometres and miles.
 */
package model;

import java.io.Serializable;

/**
 * Bmob地理位置
 */
public class GeoPoint implements Serializable {

	// 地球半径（KM）
	public static double earthRadiusKm = 6371.0;
	public static double earthRadiusMi = 3958.8;
	
	private Double latitude = 0d; 		// 纬度
	private Double longitude = 0d; 		// 经度
	private String type = "GeoPoint";
	
	public GeoPoint(){
	}
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
	
}
