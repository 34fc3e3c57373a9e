/*
 * Models one garden from the server's JSON record and holds at most one device for it.
 * CreateByInfo fills the fields, AddDeviceByInfo or AddDevice attach a device and replace any
 * previous one, and RemoveDevice clears it. Mutators are protected, so changes come from this
 * package or from subclasses.
 */
package com.brilanix.comm;

import com.brilanix.http.HttpComm;

import org.json.JSONObject;

public class GardenObject {
    
    private int miGardenID;
    private int miUserID;
    private String mstrName;
    /**
     * Keeps the server's raw string; it is never parsed into a boolean.
     */
    private String mIsOnline;
    private String mstrIconType;   //使用的图标名称

    private DeviceObject mDevice = null;// 每个菜地只有一个设备，先只支持一个设备

    
    public GardenObject() {
        
    }
    
    /**
     * Always returns an object. A parse failure is swallowed and leaves the fields not yet set at
     * 0 or null.
     */
    public static GardenObject CreateByInfo(String strGardenInfo) {
		GardenObject gardenObj = new GardenObject();
		try {
		JSONObject jsonData = new JSONObject(strGardenInfo);
		gardenObj.SetGardenID(HttpComm.SafeGetJsonInt(jsonData,"id"));
		gardenObj.SetUserID(HttpComm.SafeGetJsonInt(jsonData,"userid"));
		gardenObj.SetName(HttpComm.SafeGetJsonString(jsonData,"name"));
		gardenObj.SetIconType(HttpComm.SafeGetJsonString(jsonData,"icontype"));
		gardenObj.SetOnline(HttpComm.SafeGetJsonString(jsonData,"isonline"));
		} catch (Exception e) {}
	    return gardenObj;
	}
    
    /**
     * strDeviceInfo must not be null, since length() is called on it directly. An empty string
     * returns false and keeps the current device.
     */
    protected boolean AddDeviceByInfo(String strDeviceInfo) {
    	boolean bSuccess = false;
    	if(strDeviceInfo.length() > 0){
    		DeviceObject device = DeviceObject.CreateByInfo(strDeviceInfo);
    		if(device == null){
    			return false;
    		}
    		mDevice = device;
    		bSuccess = true;
    	}
    	return bSuccess;
    }
    
    protected boolean AddDevice(DeviceObject device) {
    	boolean bSuccess = false;
    	if(device == null){
			return false;
		}
		mDevice = device;
		bSuccess = true;
    	return bSuccess;
    }
    
    protected void RemoveDevice() {
    	 mDevice = null;
    }
    
    public int GetGardenID() {
    	return miGardenID;
    }
    public int GetUserID() {
    	return miUserID;
    }
    
    public String GetName() {
    	return mstrName;
    }
    
    public String GetOnline() {
    	return mIsOnline;
    }

	public String GetIconType() {
    	return mstrIconType;
    }
    
    public DeviceObject GetDevice() {
    	return mDevice;
    }
    
    protected void SetGardenID(int iGardenID) {
    	miGardenID = iGardenID;
    }
    
    protected void SetUserID(int iUserID) {
    	miUserID = iUserID;
    }
        
    protected void SetName(String strName) {
    	mstrName = strName;
    }
    
    protected void SetIconType(String strIconType) {
    	mstrIconType = strIconType;
    }
    
    protected void SetOnline(String isOnline) {
    	mIsOnline = isOnline;
    }

}
