/*
 * Static helpers that sync gardens with the server's REST API and mirror the results into the
 * current user's in-memory gardens. Each network method builds a GET URL, calls httpConnGetJson,
 * then reads the reply from WaitforDataBackfromCloud, and treats an "error" of "200" as success.
 * On success it adds, removes or renames gardens in BrilanixApp.getCurrUser(). The lookup helpers
 * read only that local model.
 */
package com.brilanix.comm;

import android.content.Context;

import com.brilanix.R;
import com.brilanix.http.HttpComm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GardenHttp extends GardenObject {
	
	public GardenHttp() {
	
	}
	
	// 从服务器获得特定用户下的菜地信息
	public static void FillGardenInfoToUser(Context context, UserHttp user) {
		if (user == null) {
			return;
		}

		String strUserID = String.valueOf(user.GetUserID());
		System.out.println("strUserID===== " + strUserID);
		// The host comes from the user object here, while the other calls use
		// BrilanixApp.mstrMainHostAddr.
		String strParam = user.GetMainHost() + "/api/rest/client/getgardeninfo?&userid=" + strUserID;

		HttpComm.httpConnGetJson(context, strParam, "");
		// A reply that is not valid JSON throws JSONException, which is only printed. Any gardens
		// added before a failure inside the loop remain.
		String webResStr = HttpComm.WaitforDataBackfromCloud();

		JSONObject allData = null;

		try {
			allData = new JSONObject(webResStr);
			// getString throws when "error" is missing, which ends in the catch. Only the exact
			// string "200" counts as success.
			String strError = allData.getString("error");
			if (strError.equals("200")) {
				JSONArray jsonarrayData = allData.getJSONArray("data");
				for (int i = 0; i < jsonarrayData.length(); i++) {
					JSONObject objGardenInfo = jsonarrayData.getJSONObject(i);
					if (objGardenInfo != null) {
						user.AddGardenByInfo(objGardenInfo.toString());
					}
				}
			} else {
				HttpComm.SafeGetJsonString(allData, "msg");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Local lookup only, with no network call; it assumes a current user is set.
	 */
	public static GardenObject QueryGardenInfobyID(int iGardenID) {
		return BrilanixApp.getCurrUser().FindGardenByID(iGardenID);
	}

	/**
	 * On success, "data" is parsed again as a JSON object and its id is parsed as an int. The
	 * garden is then added locally, and the message becomes the localized success text. A
	 * non-numeric id throws NumberFormatException, which this catch does not handle.
	 */
	public static String AddGardentoCloud(int type, Context context, String strUserID,
			String strGardenName, String strGardenImage) {
		String strMsg = "";
		JSONObject allData = null;
		String strParam = BrilanixApp.mstrMainHostAddr
				+ "/api/rest/client/addgarden?&userid=" + strUserID + "&name="
				+ HttpComm.encodeValue(strGardenName) + "&icontype=" + strGardenImage;


		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();

		try {
			allData = new JSONObject(webResStr);
			String strError = HttpComm.SafeGetJsonString(allData, "error");
			
			if (strError.equals("200")) {
				String strData = HttpComm.SafeGetJsonString(allData, "data");
				JSONObject jsonData = new JSONObject(strData);
				strMsg = HttpComm.SafeGetJsonString(jsonData, "id");
				BrilanixApp.getCurrUser().AddGardenByFields(Integer.parseInt(strMsg),
						strGardenName, strGardenImage);
				strMsg = BrilanixApp.getInstance().getString(R.string.add_garden_successed);
			} else {
				strMsg = HttpComm.SafeGetJsonString(allData, "msg");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The listener gets the message on success, on a server error and on a JSON failure, where
		// the message is still empty.
		BrilanixApp.IhttpInner.Responed(type, strMsg);
		return strMsg;
	}

	/**
	 * Maps the reply to a localized message: "200" also removes the garden locally, "1801" gets
	 * its own message, and any other code gets the try-again text. Unlike AddGardentoCloud, it
	 * does not notify the listener.
	 */
	public static String DeleteGardenfromCloud(Context context, int iGardenID) {
		String strMsg = "";
		JSONObject allData = null;

		String strParam = BrilanixApp.mstrMainHostAddr
				+ "/api/rest/client/deletegarden?&id=" + iGardenID;

		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();

		try {
			allData = new JSONObject(webResStr);
			String strError = HttpComm.SafeGetJsonString(allData, "error");

			if (strError.equals("200")) {
				strMsg = BrilanixApp.getInstance().getString(R.string.delete_garden_successed);
				BrilanixApp.getCurrUser().RemoveGardenByID(iGardenID);
			} else {
				if(strError.equals("1801")) {
					strMsg = BrilanixApp.getInstance().getString(R.string.delete_deviceingarden_successed);
				}else {
					strMsg = BrilanixApp.getInstance().getString(R.string.comm_tryagainlater);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return strMsg;
	}

	/**
	 * Success returns the literal "Success", not a localized string. The local garden is renamed
	 * only if it can still be found.
	 */
	public static String UpdateGardenToCloud(Context context, int iGardenID,
			String strGardenName, String strGardenImage) {
		String strMsg = "";
		JSONObject allData = null;
		String strParam = BrilanixApp.mstrMainHostAddr
				+ "/api/rest/client/updategarden?&id=" + iGardenID + "&name="
				+ HttpComm.encodeValue(strGardenName) + "&icontype=" + strGardenImage;

		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();

		try {
			allData = new JSONObject(webResStr);
			String strError = HttpComm.SafeGetJsonString(allData, "error");
			if (strError.equals("200")) {
				strMsg = "Success";
				GardenObject garden = BrilanixApp.getCurrUser().FindGardenByID(
						iGardenID);
				if (garden != null) {
					garden.SetName(strGardenName);
					garden.SetIconType(strGardenImage);
				}
			} else {
				strMsg = HttpComm.SafeGetJsonString(allData, "msg");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return strMsg;
	}

	/**
	 * Returns 0 when there is no current user, no such garden, or the garden has no device.
	 * GetDeviceCodeByGardenId returns null in the same cases.
	 */
	public static int GetDeviceIdByGardenId(int iGardenID) {
		int iRet = 0;
		DeviceObject dev = GetDevObjByGardenId(iGardenID);
		if(dev != null) {
			iRet = dev.GetDeviceID();
		}
		return iRet;
	}

	public static String GetDeviceCodeByGardenId(int iGardenID) {
		String strCode = null;
		DeviceObject dev = GetDevObjByGardenId(iGardenID);
		if(dev != null) {
			strCode = dev.GetDevCode();
		}
		return strCode;
	}

	public static DeviceObject GetDevObjByGardenId(int iGardenID) {
		DeviceObject devRet = null;
		UserHttp user = BrilanixApp.getCurrUser();
		if(user != null){
			GardenObject currGarden = user.FindGardenByID(iGardenID);
			if (currGarden != null) {
				devRet = currGarden.GetDevice();
			}
		}
		return devRet;
	}
	
}
