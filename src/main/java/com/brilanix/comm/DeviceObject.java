/*
 * Models the single device attached to a garden, built from the server's JSON device record.
 * CreateByInfo parses the record and fills the fields through the protected setters, and the
 * public getters expose them. Time zone, weather and max spray count are not read from the JSON,
 * so they keep their defaults until something sets them.
 */
package com.brilanix.comm;

import com.brilanix.http.HttpComm;

import org.json.JSONObject;

public class DeviceObject {

	private String mstrDevCode;
	/**
	 * Starts as "USA" and no JSON field overrides it; only SetCountry changes it.
	 */
	private String mstrCountry = "USA"; // 国家信息
	private int miDeviceID;
	private int miGardenID;
	private int miHasSensor;
    private int miSensorInterv;
    private int miMinAdjust;
    private int miInterv;
    private int miWeather;
    private int miMaxSprayNum;

    private int miStatus;
    private int miOnline;
    
    private String mstrTimeZone;
    private String mstrSubHost;
    
    public DeviceObject() {
    }
    
    /**
     * Returns null only for null input. Any other input yields a device, even when the text is not
     * valid JSON, because the exception is swallowed. Fields set before the failure keep their
     * values, the rest stay 0 or null, and the country stays "USA".
     */
    public static DeviceObject CreateByInfo(String strDeviceInfo) {
    	DeviceObject device = null;
		if (strDeviceInfo != null) {
			device = new DeviceObject();
			JSONObject jsonobj;
			try {
				jsonobj = new JSONObject(strDeviceInfo);
				device.SetDeviceID(HttpComm.SafeGetJsonInt(jsonobj, "id"));
				device.SetDevCode(HttpComm
						.SafeGetJsonString(jsonobj, "devcode"));
				device.SetGardenID(HttpComm
						.SafeGetJsonInt(jsonobj, "gardenid"));
				device.SetSubHost(BrilanixApp.mstrMainHostAddr); // 默认使用主机地址
				
				device.SetHasSensor(
						HttpComm.SafeGetJsonInt(jsonobj, "hassensor"));
				device.SetSensorInterv(HttpComm.SafeGetJsonInt(jsonobj,
		    			"sensorinterv"));
				device.SetMinAdjust(
						HttpComm.SafeGetJsonInt(jsonobj, "minadjust"));
				device.SetInterv(
						HttpComm.SafeGetJsonInt(jsonobj, "interv"));
				device.SetOnline(
						HttpComm.SafeGetJsonInt(jsonobj, "online"));
				device.SetStatus(
						HttpComm.SafeGetJsonInt(jsonobj, "status"));
				
			} catch (Exception e) {
			}
		}
		return device;
    }

	public String GetDevCode() {
		return mstrDevCode;
	}
	
	public int GetDeviceID() {
		return miDeviceID;
	}	
    
	public int GetGardenID() {
		return miGardenID;
	}
	
	public String GetSubHost() {
		return mstrSubHost;	
	}

	public int GetHasSensor(){
		return miHasSensor;
	}
	
	public int GetSensorInterv() {
		return miSensorInterv;
	}
	
	public int GetMinAdjust() {
		return miMinAdjust;
	}
	
	public int GetInterv() {
		return miInterv;
	}
	
	public String GetTimeZone() {
		return mstrTimeZone;
	}

	public int GetWeather(){
		return miWeather;
	}
	
	public int MaxSprayNum(){
		return miMaxSprayNum;
	}
	
	
	public int GetStatus() {
		return miStatus;
	}

	public int GetOnline() {
		return miOnline;
	}

	public String GetCountry() {
		return mstrCountry;
	}
	
	/**
	 * Setters are protected, so outside this package only subclasses can change a device.
	 */
	protected void SetDevCode(String strDevCode) {
		mstrDevCode = strDevCode;
	}
	
	protected void SetDeviceID(int iDeviceID) {
		miDeviceID = iDeviceID;
	}	
	    
	protected void SetGardenID(int iGardenID) {
		miGardenID = iGardenID;
	}
		
	protected void SetHasSensor(int iHasSensor) {
		miHasSensor = iHasSensor;
	}
    
	protected void SetSubHost(String strSubHost) {
		mstrSubHost = strSubHost;
	}
	
	protected void SetSensorInterv(int iSensorInterv) {
		miSensorInterv = iSensorInterv;
	}

	protected void SetMinAdjust(int iMinAdjust) {
		miMinAdjust = iMinAdjust;
	}

	protected void SetInterv(int iInterv) {
		miInterv = iInterv;
	}

	protected void SetTimeZone(String strTimeZone) {
		mstrTimeZone = strTimeZone;
	}
	
	protected void SetWeather(int iWeather) {
    	miWeather = iWeather;
    }
	
	protected void SetMaxSprayNum(int iMaxSprayNum) {
    	miMaxSprayNum = iMaxSprayNum;
    }

	protected void SetOnline(int iOnline) {
		miOnline = iOnline;
	}
	
	protected void SetStatus(int iStatus) {
		miStatus = iStatus;
	}
	
	/**
	 * Public, unlike the other setters, so callers outside the package can change the country.
	 */
	public void SetCountry(String strCountry) {
		this.mstrCountry = strCountry;
	}
}
