/*
 * Holds one account's profile fields plus two in-memory lists: the account's gardens and its
 * sub-accounts. CreateByInfo parses a JSON profile string into a UserHttp through the protected
 * setters and copies in the app-wide main host address. Gardens come either from a JSON string,
 * which also asks DeviceHttp for the garden's device, or from separate fields; sub-accounts come
 * only from fields. Both lists are searched by ID with a linear scan that stops at the first
 * match, and the getters hand out the lists themselves.
 */
package com.brilanix.comm;

import com.brilanix.http.HttpComm;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserObject {
	/**
	 * Stays 0 until set; CreateByInfo also stores 0 when the JSON has no integer id, because
	 * SafeGetJsonInt defaults to 0.
	 */
	private int miUserID = 0;
	private String mstrEmail;
	private String mstrPassword;
	private String mstrNickname;
	private String mstrTitle;
	private String mstrPhone;
	private String mstrAddr;
	private String mstrZipCode;
	private int miServiceType;
	private int miUIStyle;
	/**
	 * Holds the count from the profile JSON; the add, remove and empty methods never change it, so
	 * it can differ from mlistGardens.size().
	 */
	private int miGardenNum;
	private String mstrMainHost;
	
	private ArrayList<GardenObject> mlistGardens = new ArrayList<GardenObject>();
	private ArrayList<AuthAccObject> mlistSubAccs = new ArrayList<AuthAccObject>();

	/**
	 * Missing or mistyped keys give 0 or an empty string through the SafeGetJson helpers. If the
	 * string is not JSON at all, the exception is swallowed and a UserHttp with default fields is
	 * returned, never null. The password is not read from the JSON.
	 */
	public static UserHttp CreateByInfo(String strUserInfo) {
		UserHttp userHttp = new UserHttp();
		try {
			JSONObject jsonobjUser = new JSONObject(strUserInfo);
			userHttp.SetUserID(HttpComm.SafeGetJsonInt(jsonobjUser, "id"));
			userHttp.SetEmail(HttpComm.SafeGetJsonString(jsonobjUser, "email"));
			userHttp.SetNickname(HttpComm.SafeGetJsonString(jsonobjUser, "nickname"));
			userHttp.SetTitle(HttpComm.SafeGetJsonString(jsonobjUser, "title"));
			userHttp.SetPhone(HttpComm.SafeGetJsonString(jsonobjUser, "phone"));
			userHttp.SetAddr(HttpComm.SafeGetJsonString(jsonobjUser, "addr"));
			userHttp.SetZipCode(HttpComm.SafeGetJsonString(jsonobjUser, "zipcode"));
			userHttp.SetServiceType(HttpComm.SafeGetJsonInt(jsonobjUser, "servicetype"));
			userHttp.SetUIStyle(HttpComm.SafeGetJsonInt(jsonobjUser, "uistyle"));
			userHttp.SetGardenNum(HttpComm.SafeGetJsonInt(jsonobjUser, "gardennum"));
			// Taken from the app-wide value at parse time rather than from the JSON, so a later
			// change to BrilanixApp.mstrMainHostAddr does not reach this object.
			userHttp.SetMainHost(BrilanixApp.mstrMainHostAddr);
		} catch (Exception e) {
		}

		return userHttp;
	}
	
	/**
	 * Returns false only when GardenObject.CreateByInfo gives null. A garden whose device query
	 * returns null is still added, just without a device.
	 */
	public boolean AddGardenByInfo(String strGardenInfo) {
		boolean bSuccess = false;
		GardenObject gardenObj = GardenObject.CreateByInfo(strGardenInfo);
		if (null != gardenObj) {
			int iGardenID = gardenObj.GetGardenID();
			DeviceObject device = DeviceHttp.QueryDeviceInfobyGarden(null,
					iGardenID);
			if (null != device) {
				gardenObj.AddDevice(device);
			}
			// There is no duplicate check: adding the same garden ID twice keeps both, and
			// FindGardenByID and RemoveGardenByID then act only on the earlier entry.
			mlistGardens.add(gardenObj);
			bSuccess = true;
		}
		
		return bSuccess;
	}

	/**
	 * Links the new garden to this user's ID, which must already be set; on a fresh object the
	 * garden gets user ID 0.
	 */
	public boolean AddGardenByFields(int iGardenID, String strGardenName, String strGardenImage) {
		boolean bSuccess = false;
		
		GardenObject gardenObj = new GardenObject();
		if (null != gardenObj) {
			gardenObj.SetGardenID(iGardenID);
			gardenObj.SetName(strGardenName);
			gardenObj.SetIconType(strGardenImage);
			gardenObj.SetUserID(GetUserID());
			
			mlistGardens.add(gardenObj);
			bSuccess = true;
		}
		
		return bSuccess;
	}
	
	/**
	 * authStatus is stored exactly as given; as with gardens, a repeated ID is kept as a separate
	 * entry.
	 */
	public boolean AddSubAccByFields(int iSubID, String strEmail, String authStatus) {
		boolean bSuccess = false;
		
		AuthAccObject subAccObj = new AuthAccObject();
		if (null != subAccObj) {
			subAccObj.SetID(iSubID);
			subAccObj.SetEmail(strEmail);
			subAccObj.SetAuth(authStatus);
			mlistSubAccs.add(subAccObj);
			bSuccess = true;
		}
		
		return bSuccess;
	}
	
	public boolean RemoveGardenByID(int iGardenID) {
		boolean bSuccess = false;
		
		// The loop is index-based so the match can be removed by position; breaking right after
		// remove(i) avoids visiting the element that shifted into slot i.
		for (int i = 0; i < mlistGardens.size(); i++) {
			GardenObject gardenObj = mlistGardens.get(i);
			if (iGardenID == gardenObj.GetGardenID()) {
				mlistGardens.remove(i);
				bSuccess = true;
				break;
			}
		}
		
		return bSuccess;
	}
	
	public boolean RemoveSubAccByID(int iSubAccID) {
		boolean bSuccess = false;
		
		// Removes only the first sub-account with this ID; returns false and leaves the list
		// unchanged when none matches.
		for (int i = 0; i < mlistSubAccs.size(); i++) {
			AuthAccObject subAccObj = mlistSubAccs.get(i);
			if (iSubAccID == subAccObj.GetID()) {
				mlistSubAccs.remove(i);
				bSuccess = true;
				break;
			}
		}
		
		return bSuccess;
	}
	
	/**
	 * Returns null when no garden has the ID, so callers must check before use.
	 */
	public GardenObject FindGardenByID(int iGardenID) {
		GardenObject objRet = null;
		
		for (int i = 0; i < mlistGardens.size(); i++) {
			GardenObject gardenObj = mlistGardens.get(i);
			if (iGardenID == gardenObj.GetGardenID()) {
				objRet = gardenObj;
				break;
			}
		}

		return objRet;
	}
	
	/**
	 * Clears the list only; miGardenNum keeps the count from the server.
	 */
	public void EmptyGardenList() {
		mlistGardens.clear();
	}
	
	public void EmptySubAccList() {
		mlistSubAccs.clear();
	}
	
	public int GetUserID() {
		return miUserID;
	}

	public String GetEmail() {
		return mstrEmail;
	}

	public String GetPassword() {
		return mstrPassword;
	}

	public String GetNickname() {
		return mstrNickname;
	}
	
	public String GetTitle() {
		return mstrTitle;
	}
	
	public String GetPhone() {
		return mstrPhone;
	}
	
	public String GetAddr() {
		return mstrAddr;
	}
	
	public String GetZipCode() {
		return mstrZipCode;
	}
	
	public int GetServiceType() {
		return miServiceType;
	}
	
	public int GetUIStyle() {
		return miUIStyle;
	}
	
	public int GetGardenNum() {
		return miGardenNum;
	}
	
	public String GetMainHost() {
		return mstrMainHost;
	}

	/**
	 * Returns the live list, not a copy, so any change a caller makes alters this user's gardens.
	 */
	public ArrayList<GardenObject> GetGardenList() {
		return mlistGardens;
	}
	
	public ArrayList<AuthAccObject> GetSubAccList() {
		return mlistSubAccs;
	}
	
	protected void SetUserID(int iUserID) {
		miUserID = iUserID;
	}

	protected void SetEmail(String strEmail) {
		mstrEmail = strEmail;
	}

	protected void SetPassword(String strPassword) {
		mstrPassword = strPassword;
	}

	protected void SetNickname(String strNickname) {
		mstrNickname = strNickname;
	}
	
	protected void SetTitle(String strTitle) {
		mstrTitle = strTitle;
	}
	
	protected void SetPhone(String strPhone) {
		mstrPhone = strPhone;
	}
	
	protected void SetAddr(String strAddr) {
		mstrAddr = strAddr;
	}
	
	protected void SetZipCode(String strZipCode) {
		mstrZipCode = strZipCode;
	}
	
	protected void SetServiceType(int iServiceType) {
		miServiceType = iServiceType;
	}
	
	protected void SetUIStyle(int iUIStyle) {
		miUIStyle = iUIStyle;
	}
	
	protected void SetGardenNum(int iGardenNum) {
		miGardenNum = iGardenNum;
	}
	
	protected void SetMainHost(String strMainHost) {
		mstrMainHost = strMainHost;
	}
}
