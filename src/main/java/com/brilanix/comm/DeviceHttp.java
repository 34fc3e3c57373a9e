/*
 * Turns each cloud call of a watering controller service into a static method that builds a GET
 * query, sends it with HttpComm.httpConnGetJson, reads the reply text with
 * WaitforDataBackfromCloud and unpacks the JSON envelope. SendMessage is the entry point for UI
 * writes. It splits a delimited argument string on a new thread and routes it by BasicCommand type
 * to a method here or in GardenHttp and UserHttp, and results come back through
 * BrilanixApp.IhttpInner.Responed. Read queries return the "data" field as an array, object,
 * string or flag, and some show a toast on failure. Shared state comes from BrilanixApp (host
 * address, current user); a few methods call HttpComm.SetJsonValue with an empty string before
 * sending.
 */
package com.brilanix.comm;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import com.brilanix.R;
import com.brilanix.http.AsyncHttp;
import com.brilanix.http.HttpComm;
import com.brilanix.http.ihttplocal.BasicCommand;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for the cloud REST API. Each builds a GET URL on BrilanixApp.mstrMainHostAddr, or on
 * a caller-supplied sub host, and sends it through HttpComm.httpConnGetJson. It reads the reply
 * text from HttpComm.WaitforDataBackfromCloud, then the JSON envelope: "error" as a string where
 * "200" means success, plus "msg" and "data". An unparsable reply is caught as JSONException and
 * the method returns its initial value. Values not passed through encodeParam or URLEncoder go
 * into the query raw, so they must not contain '&', '=', '#', spaces or non-ASCII text. The write
 * methods report through BrilanixApp.IhttpInner.Responed, but the second argument has a different
 * shape per method, as noted at each call.
 */
public class DeviceHttp extends DeviceObject
{
	
	// dispatch a request by type on a worker thread; msg holds the '+'-separated arguments (',' for 1003)
	public static void SendMessage(final Context mContext, final int type, final String msg) {
		// A new Thread is made on every call, so two SendMessage calls in a row run side by side;
		// nothing here orders their requests or their Responed callbacks.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives this worker thread a Looper, which Android requires before a Handler or
				// Toast is created on it; handlers such as copySchedule call BrilanixApp.ShowToast
				// from this thread.
				Looper.prepare();
				if (type == BasicCommand.__WATERING_OPEN) { // send command
					// Needs at least four '+'-separated parts: sub host, device id, command,
					// params. The limit -1 keeps a trailing empty part, so "h+5+run+" gives an
					// empty params part. A '+' inside any value shifts every later argument.
					String[] msgstr = msg.split("\\+", -1);
					SendDeviceCmds(type, mContext, msgstr[0],
							msgstr[1], msgstr[2], msgstr[3]);
				} else if (type == BasicCommand.__WATERING_CLOSE) {
					// Same four-part layout as the open command. Both go to SendDeviceCmds, which
					// passes type on to Responed, so the listener can tell an open reply from a
					// close reply.
					String[] msgstr = msg.split("\\+", -1);
					SendDeviceCmds(type, mContext, msgstr[0],
							msgstr[1], msgstr[2], msgstr[3]);
				} else if (type == BasicCommand.__SETTING_APPLY_UPDATA_DEV_CONFIG) {
					// Uses ',' rather than '+', and plain split drops trailing empty parts. Seven
					// parts are read: device code, time zone, sensor flag, master flag, smart
					// flag, mwspray and the seconds flag. "a,b,c,d,e,f," yields only six elements
					// and throws ArrayIndexOutOfBoundsException on this thread, so the last field
					// must be non-empty.
					String[] msgstr = msg.split("\\,");
					UpdateDevConfigure(type, mContext, msgstr[0],
							msgstr[1], msgstr[2], msgstr[3], msgstr[4], msgstr[5], msgstr[6]);
				} else if (type == BasicCommand.__SCHEDULE_UPDATA_ZONENANE) {
					// Two parts: zone id, then the new name, which UpdateDevZoneName encodes
					// itself; -1 keeps an emptied name as "".
					String[] msgstr = msg.split("\\+", -1);
					// Argument order here is zone id first, then name, matching
					// UpdateDevZoneName's devzoneid then strZoneName.
					UpdateDevZoneName(type, mContext, msgstr[0],
							msgstr[1]);
				} else if (type == BasicCommand.__SCHEDULE_UPDATA_PLAN) {
					// Eight parts, in order: schedule id, weeks, times, plant id, program id, tag,
					// weather and time limit. Plain split drops trailing empties, so an empty time
					// limit leaves seven parts and the eighth index throws.
					String[] msgstr = msg.split("\\+");
					UpdateSchedule(type, mContext, msgstr[0], msgstr[1],
							msgstr[2], msgstr[3], msgstr[4], msgstr[5], msgstr[6], msgstr[7]);
				} else if (type == BasicCommand.__SCHEDULE_ADD_PLAN) {
					// Nine parts: device id, zones, weeks, times, plant id, program id, tag,
					// weather and time limit. Zone, week and time lists may use ',' but not '+',
					// because '+' is the separator.
					String[] msgstr = msg.split("\\+");
					AddSchedule(type, mContext, msgstr[0], msgstr[1],
							msgstr[2], msgstr[3], msgstr[4], msgstr[5], msgstr[6], msgstr[7],msgstr[8]);
				} else if (type == BasicCommand.__SCHEDULE_DELET_PLAN) {
					// Two parts: schedule id, then program id (sent as modeid).
					String[] msgstr = msg.split("\\+");
					DeleteSchedule(type, mContext,
							msgstr[0], msgstr[1]);
				} else if (type == BasicCommand.__SCHEDULE_UPDATE_PROGRAM_NAME) {
					// The name comes first and the program id second, matching UpdateProgramName's
					// parameter order. A name containing '+' therefore splits wrongly before it
					// ever reaches encodeParam.
					String[] msgstr = msg.split("\\+");
					UpdateProgramName(type, mContext, msgstr[0],
							msgstr[1]);
				} else if (type == BasicCommand.__RAINDELAY_TIME) {
					// Two parts: device id, then the delay value sent as interv.
					String[] msgstr = msg.split("\\+");
					UpdateRainDelay(type, mContext, msgstr[0], msgstr[1]);
				} else if (type == BasicCommand.__REMOVE_PLANT_FAVORITE_OR_USED) {
					String[] msgstr = msg.split("\\+");
					// Three parts: user id, plant id and tag, in the order the remove endpoint
					// takes them.
					RemovePlantFavoriteOrUsed(type, mContext,
							msgstr[0], msgstr[1], msgstr[2]);
				} else if (type == BasicCommand.__ADD_PLANT_FAVORITE_OR_USED) {
					String[] msgstr = msg.split("\\+");
					// Same three-part layout as the remove branch; both report the server's error
					// code through Responed.
					AddPlantFavoriteOrUsed(type, mContext, msgstr[0],
							msgstr[1], msgstr[2]);
				} else if (type == BasicCommand.__UPDATE_FINETUNE) {
					String[] msgstr = msg.split("\\+");
					// Three parts: device id, the day value (named iWateringID) and the fine-tune
					// value.
					UpdateFineTune(type, mContext, msgstr[0],
							msgstr[1], msgstr[2]);
				} else if (type == BasicCommand.__MANUAL_DEVICE_LINK) {
					String[] msgstr = msg.split("\\+");
					// Four parts: user id, garden id, device code and serial code.
					// ManualDeviceLink encodes each of them itself.
					ManualDeviceLink(type, mContext, msgstr[0],
							msgstr[1], msgstr[2], msgstr[3]);
				} else if (type == BasicCommand.__REMOVE_DEVICE_LINK) {
					String[] msgstr = msg.split("\\+");
					// Two parts: user id, then device code.
					DeviceSeparate(type, mContext, msgstr[0],
							msgstr[1]);
				} else if (type == BasicCommand.__ADD_GARDENTO_CLOUD) {
					String[] msgstr = msg.split("\\+");
					// Three parts are passed in order to GardenHttp.AddGardentoCloud.
					GardenHttp.AddGardentoCloud(type, mContext, msgstr[0], msgstr[1], msgstr[2]);
				} else if (type == BasicCommand.__UPDATE_USER_INFO) {
					String[] msgstr = msg.split("\\+");
					// For the current-user requests, nothing is sent when getCurrUser returns
					// null. In that case no code on this path calls Responed, so a waiting screen
					// gets no reply.
					UserHttp userHttp = BrilanixApp.getCurrUser();
					if (userHttp!=null)
					userHttp.UpdateUserInfo(type, mContext, msgstr[0],
							msgstr[1], msgstr[2], msgstr[3], msgstr[4], msgstr[5]);
				} else if (type == BasicCommand.__UPDATE_USER_PASSWORD) {
					String[] msgstr = msg.split("\\+");
					UserHttp userHttp = BrilanixApp.getCurrUser();
					if (userHttp!=null)
						userHttp.UpdateUserPassword(type, mContext, msgstr[0],
								msgstr[1]);
				} else if (type == BasicCommand.__UPDATE_SUBUSER_PASSWORD) {
					String[] msgstr = msg.split("\\+");
					UserHttp userHttp = BrilanixApp.getCurrUser();
					if (userHttp!=null)
						userHttp.UpdateSubuserPassword(type, mContext, msgstr[0],
								msgstr[1]);
				} else if (type == BasicCommand.__ADD_SUBACCUTO_CLOUD) {
					String[] msgstr = msg.split("\\+");
					// Unlike the user-info branches, this is a static call and needs no current
					// user.
					UserHttp.AddSubAcctoCloud(type, mContext, msgstr[0], msgstr[1], msgstr[2]);
				} else if (type == BasicCommand.__DELETE_SUBACC_FROM_CLOUD) {
					String[] msgstr = msg.split("\\+");
					UserHttp.DeleteSubAccfromCloud(type, mContext, msgstr[0], msgstr[1]);
				}  else if (type == BasicCommand.__SUBMIT_NEW_TICKET) {
					String[] msgstr = msg.split("\\+");
					UserHttp userHttp = BrilanixApp.getCurrUser();
					if (userHttp!=null)
					userHttp.SubmitNewTicket(type, mContext, msgstr[0], msgstr[1], msgstr[2],
							msgstr[3],msgstr[4],msgstr[5]);
				} else if (type == BasicCommand.__FILL_USER_INFO_BYTD) {
					// msg is passed whole, without splitting.
					UserHttp.GetMasterUserInfoByID(type, mContext, msg);
				} else if (type == BasicCommand.__MESSAGE_DEV) {
					String[] msgstr = msg.split("\\+");
					// Two parts: message id, then user id.
					DeviceHttp.MessageStatus(type, mContext, msgstr[0],
							msgstr[1]);
				}  else if (type == BasicCommand.__COPY_DEV_SCHEDULE) {
					String[] msgstr = msg.split("\\+");
					// Three parts: device id, source zone and target zones. The target list may
					// hold ',' but not '+'.
					DeviceHttp.copySchedule(type, mContext, msgstr[0],
							msgstr[1],msgstr[2]);
				}
			}
		});
		// Starts the worker and returns at once; callers learn the outcome only through Responed
		// or toasts raised by the handlers.
		if (thread.isAlive() == false)
			thread.start();
	}
	
	/**
	 * Returns the "data" array on "200". On "9100" it shows the server's own msg text as a toast,
	 * and for any other code it returns null silently.
	 */
	public static JSONArray GetMasterUserInfo (Context context, int UserId) {
		JSONArray jsonarray = null;
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getuserlist?userid=" + UserId;
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			String strError = HttpComm.SafeGetJsonString(allData, "error");
			String strMsg = HttpComm.SafeGetJsonString(allData, "msg");
			if (strError.equals("200")) {
				jsonarray = allData.getJSONArray("data");	
			} else if (strError.equals("9100")) {
				BrilanixApp.ShowToast(strMsg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return jsonarray;
		
	}
	
	
	/**
	 * Responed gets the bare error code, for example "200", or "" when the reply does not parse,
	 * because strError starts empty and the callback runs after the try.
	 */
	public static String DeviceSeparate (int type,
			Context context, String iUserID, String strDevCode) {
		String strError = "";
		String strMsg = BrilanixApp.getInstance().getString(
				R.string.comm_tryagainlater);
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/devsepuser?&userid=" + iUserID + "&dno="
				+ strDevCode;

		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			strError = HttpComm.SafeGetJsonString(allData, "error");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BrilanixApp.IhttpInner.Responed(type, strError);
		return strError;
	}
	
	// query the device bound to a garden
	public static DeviceObject QueryDeviceInfobyGarden (Context context, int iGardenID) {
		
		// The query uses the id of the currently signed-in user from BrilanixApp.getUserID.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getdevbygid?&userid="
				+ BrilanixApp.getUserID() + "&gardenid=" + iGardenID;
		
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		// device starts as an empty DeviceObject. A reply that does not parse returns that empty
		// object, while a parsed non-"200" reply returns null, so callers must handle both
		// outcomes.
		DeviceObject device = new DeviceObject();
		try {
			JSONObject allData = new JSONObject(webResStr);
			String strError = HttpComm.SafeGetJsonString(allData, "error");
			
			if (strError.equals("200")) {
				
				// "data" is read as text and handed to DeviceObject.CreateByInfo to build the
				// device.
				String strDeviceInfo = HttpComm.SafeGetJsonString(allData,"data");
				device = DeviceObject.CreateByInfo(strDeviceInfo);
				
			} else {
				device = null;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			
		}
		
		return device;
	}

	/**
	 * Returns a fixed literal on "200", the server's msg on any other code, and "" when the reply
	 * does not parse. delay and devcode go into the query unencoded. It sends no Responed.
	 */
	public static String setdevparam(Context context, String delay, String devcode ) {

		String strMsg = "";
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/updatedevparam?on_delay="+ delay+ "&devcode="+ devcode+ "";
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			if (HttpComm.SafeGetJsonString(allData, "error").equals("200")) {
				strMsg= "\u6210\u529f";

			} else {
				strMsg = HttpComm.SafeGetJsonString(allData, "msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strMsg;

	}
	
	/**
	 * The caller supplies strSubHost as the base address, including scheme, instead of the main
	 * host.
	 */
	public static String SendDeviceCmds(int type, Context context, String strSubHost, String iDevID,
			String strCmd, String strParams) {
		String strMsg = "";
		String strParam = strSubHost + "/api/rest/client/sendcommand?&devid=" + iDevID + "&command=" + strCmd + "&params=" + strParams + "";
		
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		
		// Responed receives the raw reply text before any parsing, so the listener hears back even
		// when the reply is not JSON. The localized string returned below is only for direct
		// callers.
		BrilanixApp.IhttpInner.Responed(type, webResStr);
		
		try {
			JSONObject allData = new JSONObject(webResStr);
			
			String strError = HttpComm.SafeGetJsonString(allData,"error");
			
		    // Maps "200" to the sent text and "3305" to the too-many-commands text; every other
		    // code gives the try-again text. Unparsable replies return "".
		    if (strError.equals("200")) {
					strMsg = BrilanixApp.getInstance().getString(
							R.string.comm_commandsentsuccessed);
				} else if (strError.equals("3305")) {
					strMsg = BrilanixApp.getInstance().getString(
							R.string.comm_commandtoomany);
				} else {
					strMsg = BrilanixApp.getInstance().getString(
							R.string.comm_tryagainlater);
				}
		} catch (JSONException e) {
			e.printStackTrace();		
		}	
		
		return strMsg;
	}
	/**
	 * Responed is called inside the try, so when the reply does not parse no callback fires and a
	 * screen waiting on this type gets no answer.
	 */
	public static void UpdateRainDelay(int type, Context context, String iDevID,
			String iDelayTime) {
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/updateraindelay?&devid=" + iDevID + "&interv="
				+ iDelayTime;
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			String strError = HttpComm.SafeGetJsonString(allData, "error");
			BrilanixApp.IhttpInner.Responed(type, strError);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	// query the remaining rain delay time
	public static String GetRainDelayTime (Context context, int iDevID) {
		// Returns "" unless the reply is "200" and carries a remaintime value.
		String strTime = "";
		
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getraindelay?&devid=" + iDevID + "";
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		
		try {
			JSONObject allData = new JSONObject(webResStr);
			if (HttpComm.SafeGetJsonString(allData, "error").equals("200")) {
				
				// "data" is read as text and parsed again as an object, so it must hold an object.
				// Otherwise the JSONException is caught and "" is returned.
				String strData = HttpComm.SafeGetJsonString(allData,"data");
				JSONObject jsonDelay = new JSONObject(strData);
				 strTime = HttpComm.SafeGetJsonString(jsonDelay, "remaintime");
			} else {
				// Any non-"200" code shows the rain-delay error toast and returns "".
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
				R.string.raindelay_gettime_error));
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}

		return strTime;
	}
	
	public static String GetCloudTime (Context context, int iUserID) {
		String strMsg = "";
		
		// On "200" returns data.time. On any other code it returns the raindelay_gettime_error
		// text in the same string, so callers cannot tell a time from an error by type. An
		// unparsable reply returns "".
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getdatetime?&userid=" +iUserID + "";	
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		
		try {
			JSONObject allData = new JSONObject(webResStr);
			if (HttpComm.SafeGetJsonString(allData, "error").equals("200")) {
				String strData = HttpComm.SafeGetJsonString(allData,"data");
				JSONObject jsonDelay = new JSONObject(strData);
				 strMsg = HttpComm.SafeGetJsonString(jsonDelay, "time");
				 
			} else {
					
				strMsg = BrilanixApp.getInstance().getString(
					R.string.raindelay_gettime_error);
			}
		}catch (JSONException e) {
				e.printStackTrace();
		}	
		
		return strMsg;
	}
	
	/*
	 * get (finetune)
	 */
	public static JSONObject QueryFineTune(Context context,
			int iDevID) {
		JSONObject jsonobj = null;
		// Returns the "data" object on "200" and null otherwise.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getfinetune?&devid=" + iDevID;
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			String strError = HttpComm.SafeGetJsonString(allData, "error");
			if (strError.equals("200")) {
				jsonobj = allData.getJSONObject("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobj;
	}

	// change(finetune)
	public static String UpdateFineTune(int type, Context context,
			String iDevID, String iWateringID, String iFineTune) {
		String strMsg = "";
		// iWateringID is sent as the day parameter. All three values go in unencoded.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/updatefinetune?&devid=" + iDevID + "&day="
				+ iWateringID + "&finetune=" + iFineTune;
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			String strError = HttpComm.SafeGetJsonString(allData, "error");
			if (strError.equals("200")) {
				strMsg = BrilanixApp.getInstance().getString(R.string.finetune_successed);
			} else {
				strMsg = BrilanixApp.getInstance().getString(
						R.string.comm_tryagainlater);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Responed gets the localized message, not the error code: finetune_successed on "200",
		// try-again otherwise, and "" when the reply does not parse.
		BrilanixApp.IhttpInner.Responed(type, strMsg);
		return strMsg;
	}
	// query the zones of a device
	public static JSONArray QueryDeviceZones(Context context, int iDeviceID) {
		JSONArray jsonarray = null;
		// Returns the zone array on "200" and null otherwise; the raw reply is also printed to
		// standard output.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getzone?&devid=" + iDeviceID;
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		System.out.println("webResStr------" + webResStr);
		try {
			JSONObject allData = new JSONObject(webResStr);
			
			String strError =  HttpComm.SafeGetJsonString(allData, "error");
			if (strError.equals("200")) {
				jsonarray = allData.getJSONArray("data");
			} else {
				jsonarray = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonarray;
	}
	// get the message list
	public static JSONArray QueryDeviceZonesMessage(Context context, int  UserId) {
		JSONArray jsonarray = null;
		// Fetches the message list of the given user; returns the "data" array on "200", null
		// otherwise.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/msglist?&userid=" + UserId + "";
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			String strError =  HttpComm.SafeGetJsonString(allData, "error");
			if (strError.equals("200")) {
				jsonarray = allData.getJSONArray("data");
			} else {
				jsonarray = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonarray;
	}
	// update the status of a message
	public static String MessageStatus(int type, Context context, String id, String UserId) {
		
		String msgStatus = "";
		// Both ids go in unencoded.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/updatemsgstatus?&msgid=" + id + "&userid=" + UserId;
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			String strError =  HttpComm.SafeGetJsonString(allData, "error");
			if (strError.equals("200")) {
				msgStatus = "true";
			} else {
				msgStatus = "false";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Responed gets "true" on "200", "false" on any other parsed code, and "" when the reply
		// does not parse.
		BrilanixApp.IhttpInner.Responed(type, msgStatus);
		return msgStatus;
		
	}
	// query the last watering state of the zones
	public static JSONArray QueryWaterZonesStates(Context context, int iDeviceID) {
		JSONArray jsonarray = null;
		// Returns the "data" array from the lastspary endpoint on "200", null otherwise.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/lastspary?&devid=" + iDeviceID;
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			String strError =  HttpComm.SafeGetJsonString(allData, "error");
			if (strError.equals("200")) {
				jsonarray = allData.getJSONArray("data");
			} else {
				jsonarray = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonarray;
	}
	public static JSONArray getDevicePreSetZones (Context context, int iDeviceID) {
		JSONArray jsonarray = null;
		// Returns the preset array for the device on "200", null otherwise.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getpreset?&devid=" + iDeviceID;
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			String strError =  HttpComm.SafeGetJsonString(allData, "error");
			if (strError.equals("200")) {
				jsonarray = allData.getJSONArray("data");
			} else {
				jsonarray = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonarray;	
	}
	public static JSONArray QueryPipelinesAll(Context context, String iPipelineName) {
		JSONArray jsonarray = null;
		// A null name becomes the text "null" in the query, because encodeParam passes null
		// through and string concatenation prints it. Example: encodeParam(null) + "" gives
		// "null".
		String strParam =BrilanixApp.mstrMainHostAddr + "/api/rest/client/getzonetype?&prefix=" + encodeParam(iPipelineName);
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
				String strError =  HttpComm.SafeGetJsonString(allData, "error");
				if (strError.equals("200")) {
					jsonarray = allData.getJSONArray("data");
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonarray;
	}	
	// rename a zone
	public static boolean UpdateDevZoneName(int type, Context context, String devzoneid, String strZoneName) {
		// The name is encoded, but the zone id is not. Example: "Front Lawn" is sent as
		// "Front+Lawn", and a '+' typed in the name becomes %2B.
		String strZoneNameUrl = URLEncoder.encode(strZoneName);
		boolean pass = false;
		HttpComm.SetJsonValue("");
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/updatezone?" + "&id=" + devzoneid
				+ "&name=" + strZoneNameUrl;
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		// Responed receives the raw reply text, not a parsed code, so the listener must parse the
		// envelope itself.
		BrilanixApp.IhttpInner.Responed(type, webResStr);
		return pass;
	}
	/**
	 * True only on error "200"; iPipelineID is sent as the pipelineid number.
	 */
	public static boolean SetDevPipeline(Context context, int devzoneid, int iPipelineID) {
		boolean pass = false;
		// Both ids are ints, so no encoding is needed.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/updatepipelinedevid?&devzoneid=" + devzoneid
				+ "&pipelineid=" + iPipelineID;
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			String strError =  HttpComm.SafeGetJsonString(allData, "error");
			if (strError.equals("200")) {
				pass = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pass;
	}
	/*
	 *  get zone pipelines
	 */
	public static JSONObject QueryZonePipeline(Context context, int zoneid) {
		JSONObject jsonobj = null;
		// Returns the zone type object for one zone on "200", null otherwise.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getzonetypebyid?&zoneid=" + zoneid + "";
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			String strError = HttpComm.SafeGetJsonString(allData,"error");
			if (strError.equals("200")) {
					jsonobj = allData
							.getJSONObject("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobj;
	}
	
	public static JSONArray QueryPipelines(Context context) {
		JSONArray jsonarr = null;
		// Takes no arguments and lists every zone type; null unless "200".
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getallzonetype";
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			String strError = HttpComm.SafeGetJsonString(allData,"error");
			if (strError.equals("200")) {
				jsonarr = allData.getJSONArray("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonarr;
	}
	// device sensor info
	public static JSONObject QuerySensor(Context context, int devid) {
		JSONObject jsonobj = null;
		// Same endpoint as getSensor. This version returns the whole "data" object with no toast,
		// while getSensor reads only hassensor and toasts on "5800".
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getsensor?&devid=" + devid + "";
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			String strError =  HttpComm.SafeGetJsonString(allData, "error");
			if (strError.equals("200")) {
				jsonobj = allData
						.getJSONObject("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobj;
	}
	
	public static JSONArray QueryWaterLogDay(Context context, int iDeviceID) {
		JSONArray jsonarr = null;
		// Daily watering log of the device as an array, null unless "200".
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getwaterlogday?&devid=" + iDeviceID + "";
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			String strError =  HttpComm.SafeGetJsonString(allData, "error");
			if (strError.equals("200")) {
				jsonarr = allData.getJSONArray("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonarr;
	}
	
	
	
	public static JSONArray QueryWaterLogMonth(Context context, int iDeviceID) {
		JSONArray jsonarr = null;
		// Monthly counterpart of QueryWaterLogDay, with the same null rule.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getwaterlogmonth?&devid=" + iDeviceID + "";
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			String strError = HttpComm.SafeGetJsonString(allData, "error");
			if (strError.equals("200")) {
				jsonarr = allData.getJSONArray("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonarr;
	}
	
	/*
	 * query device's configuration
	 */
	public static JSONObject QueryDevConfig (Context context, String devcode) {
		JSONObject jsonObj = null;
		
		// Returns the "data" object or null. QueryCountry and QueryMasterStatus read
		// data.params.location and data.params.mastertag from it, and rely on their catch-all when
		// this returns null.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getdevparam?&devcode=" + devcode + "";
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			String strError =  HttpComm.SafeGetJsonString(allData, "error");
			if (strError.equals("200")) {
				jsonObj = allData.getJSONObject("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
	
	
	public static String UpdateDevConfigure(int type, Context context,
			String strDevCode, String strTimeZone, String iSensorStatus, String iMasterStatus, String smart ,String mwspray,String mSecOrMins) {
		
		String strMsg = "";
		
		// Only the time zone is encoded; for example "GMT+8" is sent as GMT%2B8, so the '+' is not
		// read as a space. sensorinterv, interv and state are always sent empty. The other values
		// go in raw.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/updatedevparam?&devcode=" + strDevCode + "&hassensor=" + iSensorStatus + "&sensorinterv=&interv=&state=&timezone=" + URLEncoder.encode(strTimeZone) + "&mwspray=" + mwspray + "&mastertag=" + iMasterStatus  + "&weather_status=" + smart + "&is_second="
				+ mSecOrMins;
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		// Responed receives the raw reply text, as in SendDeviceCmds and UpdateDevZoneName.
		BrilanixApp.IhttpInner.Responed(type, webResStr);
		
		return strMsg;
		
	}
	
	
	
	public static JSONObject QueryWateringDay(Context context, int iDevID) {
		JSONObject jsonObj = null;
		// Returns the watering-day settings object on "200", null otherwise.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getwaterday?&devid=" + iDevID + "";
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			String strError =  HttpComm.SafeGetJsonString(allData, "error");
			if (strError.equals("200")) {
				jsonObj = allData.getJSONObject("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return jsonObj;
	}
	public static String UpdateWateringDay(Context context, int iDevID, String strWateringdays, String strStreetNo, 
			int iMaxTime, String strProhibit) {
		
	    String strError = "";
		
		// Only the street number is encoded. The water-day list and prohibit time go in raw, so
		// they must be pre-formatted without '&', '=' or spaces.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/updatewaterday?&devid=" + iDevID +
								"&waterday=" + strWateringdays +
								"&streetno=" + encodeParam(strStreetNo) +
								"&waterlong=" + iMaxTime +
								"&prohibit_time=" + strProhibit;
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			strError =  HttpComm.SafeGetJsonString(allData, "error");
			// Any parsed non-"200" code shows the command-failed toast. The return value is the
			// error code, or "" when the reply does not parse.
			if (!strError.equals("200")) {
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
					R.string.comm_commandsentfailed));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return strError;
	}
	
	
	public static JSONArray QueryPlantList(Context context, int iUserID, String strOrderBy, int iLimitNum) {

		JSONArray jsonarray = null;
		
		// Sort order is fixed to DESC. strOrderBy goes in raw and names the field to sort by.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getexpertiselist?&userid=" + iUserID 
				+ "&orderby=" + strOrderBy + "&limit=" + iLimitNum + "&sort=DESC";
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			String strError =  HttpComm.SafeGetJsonString(allData, "error");
			if (strError.equals("200")) {
				jsonarray = allData.getJSONArray("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonarray;
	}

	/*
	 * query most used allowed or favorite
	 */
	public static JSONArray QueryPlantListFavoriteOrUsed(Context context, int iUserID, int tag, String month) {
		JSONArray jsonarray = null;
		// Returns the favourite or most-used list for the tag and month values on "200", null
		// otherwise.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getusedorfavlist?" + "&userid=" + iUserID
				+ "&tag=" + tag +"&monthtag=" + month;
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			String strError =  HttpComm.SafeGetJsonString(allData, "error");
			if (strError.equals("200")) {
				jsonarray = allData.getJSONArray("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonarray;
	}
	
	public static String AddPlantFavoriteOrUsed (int type, Context context, String iUserID,
				String iPlantID, String iTag) {
		String strMsg = "";
		
		// Responed receives the bare error code, but only when the reply parses. An unparsable
		// reply produces no callback.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/addusedorfav?" + 
							"&userid=" + iUserID + 
							"&pid=" + iPlantID +
							"&tag=" + iTag;
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		
		try {
			JSONObject allData = new JSONObject(webResStr);
			String strError =  HttpComm.SafeGetJsonString(allData, "error");
			BrilanixApp.IhttpInner.Responed(type, strError);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		return strMsg;
	}
	
	public static String RemovePlantFavoriteOrUsed (int type, Context context, String iUserID, 
										String iPlantID, String iTag) {
		String strMsg = "";
		
		// Same callback rule as AddPlantFavoriteOrUsed: the error code through Responed only when
		// the reply parses.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/deleteusedorfav?" +  
							"&userid=" + iUserID + 
							"&pid=" + iPlantID + 
							"&tag=" + iTag;
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			String strError =  HttpComm.SafeGetJsonString(allData, "error");
			BrilanixApp.IhttpInner.Responed(type, strError);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return strMsg;
	}
	
		public static String AsyncPlantUpdate (Context context,
				int iUserID, int iPlantID, int iTag) {
			
			// Hits the same endpoint as AddPlantFavoriteOrUsed, but through an AsyncHttp task. The
			// call returns before the request ends, no Responed is sent from here, and reply
			// handling is left to AsyncHttp.
			String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/addusedorfav?" + 
					"&userid=" + iUserID + 
					"&pid=" + iPlantID +
					"&tag=" + iTag;
	
			AsyncHttp updateTask = new AsyncHttp(context, BrilanixApp.getInstance(), strParam);
			updateTask.execute();
			
			return "";
		}

	/*
	 * look up a region by zip code
	 */

	public static String SearchCitybyZipCode(Context context,
			String strZipCode, String strCountry) {
		String strMsg = "";
		// Both zip and country are encoded. On "200" it returns "data" as text; otherwise it shows
		// a fixed English toast and returns "".
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getregionbyzip?&zip=" + encodeParam(strZipCode)
				+ "&country=" + encodeParam(strCountry);
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			String strError =  HttpComm.SafeGetJsonString(allData, "error");
			if (strError.equals("200")) {
				strMsg = HttpComm.SafeGetJsonString(allData, "data");
			} else {
				BrilanixApp.ShowToast("Sorry, no found this zipcode!");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		

		return strMsg;
	}
	
	
		public static String UpdateRegionbyZipCode(Context context,
				String strZipCode, int iDevID, String strCountry) {
				String strError = "";
				// Same encoding as SearchCitybyZipCode, plus the numeric device id. Returns the
				// error code, and shows the try-again toast when that code is not "200".
				String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/updateregionbyzip?&zip="
						+ encodeParam(strZipCode) + "&devid=" + iDevID + "&country="+encodeParam(strCountry);
				HttpComm.httpConnGetJson(context, strParam, "");
				String webResStr = HttpComm.WaitforDataBackfromCloud();
				try {
					JSONObject allData = new JSONObject(webResStr);
					strError =  HttpComm.SafeGetJsonString(allData, "error");
					
					if (!strError.equals("200")) {
							BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
								R.string.comm_tryagainlater));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				return strError;
			}
	/*
	 * query the weather of a device
	 */
	public static JSONObject QueryWeather(Context context, int devID)
	{
		JSONObject jsonobj = null;
		// Returns the device's weather object on "200", null otherwise.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getweatherbydevid?&devid=" + devID + "";
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			String strError = HttpComm.SafeGetJsonString(allData, "error");
			if (strError.equals("200")) 
			{
				jsonobj = allData.getJSONObject("data");
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return jsonobj;
	}
	
	public static JSONArray GetDevProgramName (Context context, int icurDeviceID) {
		JSONArray jsProgramName = null;

		ArrayList<String> arrSchedules = new ArrayList<String>();
		
		
		try {
			HttpComm.SetJsonValue("");
			// On "200" returns the program list under "data". Other codes toast try-again and
			// return null; no request error escapes as an exception.
			String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getmode?devid=" + icurDeviceID + "";
			HttpComm.httpConnGetJson(context, strParam, "");
			String strResult = HttpComm.WaitforDataBackfromCloud();
			
			JSONObject allData = new JSONObject(strResult);
			
			String strError =  HttpComm.SafeGetJsonString(allData, "error");
			
			if (strError.equals("200")) {

				jsProgramName = allData.getJSONArray("data");
			
				
			} else {
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
						R.string.comm_tryagainlater));
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return jsProgramName;
	}
	
	public static String copySchedule (int type, Context context, String icurDeviceID, String copyZone,String zones) {
		String msg = "";
		
		
		try {
			// copyZone and zones go in raw, so the zone list may use ',' but not '&' or '#'.
			String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/copyschedule?devid=" + icurDeviceID + "&copyzone=" + copyZone + "&zones=" + zones;
			System.out.println("LXX--s---"+strParam);
			HttpComm.httpConnGetJson(context, strParam, "");
			String strResult = HttpComm.WaitforDataBackfromCloud();
			
			JSONObject allData = new JSONObject(strResult);
			String strError =  HttpComm.SafeGetJsonString(allData, "error");
			// For the three known codes, msg becomes code and server text joined by '|'. Example:
			// a reply with error "404002" and msg "busy" gives "404002|busy". The receiver should
			// split at the first '|' only, since the server text may contain one.
			if (strError.equals("200")) {
				
				msg = strError + '|' + HttpComm.SafeGetJsonString(allData, "msg");
				
			}else if (strError.equals("404002")) {
				msg = strError + '|' + HttpComm.SafeGetJsonString(allData, "msg");
			}else if (strError.equals("100003")) {
				msg = strError + '|' + HttpComm.SafeGetJsonString(allData, "msg");
			}else {
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
						R.string.comm_tryagainlater));
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		BrilanixApp.IhttpInner.Responed(type, msg);
		return "|";	
	}
	
	
	public static void UpdateProgramName (int type, Context context,
			String strProgramName, String iProgramId) {
		// Both values are encoded, so a program name with spaces or '&' reaches the server intact.
		// Responed gets the error code only when the reply parses.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/updatemode?id=" + encodeParam(iProgramId) + "&name=" +
			encodeParam(strProgramName);

		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			String strError = HttpComm.SafeGetJsonString(allData, "error");
			BrilanixApp.IhttpInner.Responed(type, strError);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	/*
	 * query schedules
	 */	
	public static JSONObject GetDevSchedules (Context context, int icurDeviceID) {
		JSONObject allData = null;

		ArrayList<String> arrSchedules = new ArrayList<String>();
		
		
		try {
			HttpComm.SetJsonValue("");
			// Returns the whole parsed envelope, not just "data", even on a non-"200" code after
			// the toast. Callers must check "error" themselves; null means the reply did not
			// parse.
			String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getschedule?&devid="
					+ icurDeviceID + "";
			System.out.println("TAG====" + strParam);
			HttpComm.httpConnGetJson(context, strParam, "");
			String strResult = HttpComm.WaitforDataBackfromCloud();
			System.out.println("TAG=="+"esult=="+strResult);
			allData = new JSONObject(strResult);
			
			String strError =  HttpComm.SafeGetJsonString(allData, "error");
			
			if (strError.equals("200")) {
			} else {
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
						R.string.comm_tryagainlater));
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return allData;
	}
	
	/*
	 * query schedules
	 */	
	public static String GetDevUpdateSchedules (Context context, int icurDeviceID) {
		
		String strSchedules = "";
		JSONObject allData = null;

		ArrayList<String> arrSchedules = new ArrayList<String>();
		
		
		try {
			HttpComm.SetJsonValue("");
			// Same endpoint as GetDevSchedules, but flattened to text.
			String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getschedule?&devid="
					+ icurDeviceID + "";
			HttpComm.httpConnGetJson(context, strParam, "");
			String strResult = HttpComm.WaitforDataBackfromCloud();
			
			allData = new JSONObject(strResult);
			
			String strError =  HttpComm.SafeGetJsonString(allData, "error");
			
			if (strError.equals("200")) {
				
				JSONArray jsSchedules = allData.getJSONArray("data");
				String  strProgram = HttpComm.SafeGetJsonString(allData, "mode");
				
				// Joins the mode and the schedule array text with '|'. Example: mode "2" with data
				// [{"id":5}] gives 2|[{"id":5}]. Split at the first '|', because the JSON text may
				// itself contain '|'. Failure returns "".
				strSchedules = strProgram + "|" + jsSchedules.toString();
			
			} else {
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
						R.string.comm_tryagainlater));
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return strSchedules;
		
	}
	
	/*
	 * query data based on program 
	 */	
	public static JSONObject GetDevSchedulesbyProgram (Context context, int icurDeviceID, int iProgramID) {
		JSONObject allData = null;
		
	

		ArrayList<String> arrSchedules = new ArrayList<String>();
		
		
		try {
			// Adds modeid to filter by program. Like GetDevSchedules, it returns the whole
			// envelope, and null only when the reply does not parse.
			String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getschedule?&devid=" + icurDeviceID + "&modeid=" + iProgramID + "";
			System.out.println("TAG------" + strParam);
			HttpComm.httpConnGetJson(context, strParam, "");
			String strResult = HttpComm.WaitforDataBackfromCloud();
			allData = new JSONObject(strResult);
			String strError =  HttpComm.SafeGetJsonString(allData, "error");
			
			if (strError.equals("200")) {
			} else {
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
						R.string.comm_tryagainlater));
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return allData;
	}
	
	/*
	 * query data based on program Detail
	 */	
	public static JSONArray GetDevSchedulesbyProgramDetail (Context context, String icurDeviceID) {
		
		
		JSONObject allData = null;
		JSONArray jsSchedules = null;
		
		try {
			// The device id arrives as a String and goes in raw. Only the "data" array is
			// returned; it is null on any non-"200" code.
			String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getschedule?&devid=" + icurDeviceID;
			HttpComm.httpConnGetJson(context, strParam, "");
			String strResult = HttpComm.WaitforDataBackfromCloud();
			allData = new JSONObject(strResult);
			String strError =  HttpComm.SafeGetJsonString(allData, "error");
			
			if (strError.equals("200")) {
				
				jsSchedules = allData.getJSONArray("data");
				
			} else {
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
						R.string.comm_tryagainlater));
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return jsSchedules;
	}
	
	
	
	public static String  DeleteSchedule(int type, Context context, String ischeduleid,String iprogramid) {
		
		String strError = "";
		
		try {
			// Both ids go in raw; the program id is sent as modeid.
			String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/deleteschedule?&id="
					+ ischeduleid + "&modeid=" + iprogramid;
			HttpComm.httpConnGetJson(context, strParam, "");
			
			
			String strResult = HttpComm.WaitforDataBackfromCloud();
			
			JSONObject allData = new JSONObject(strResult);

			strError = HttpComm.SafeGetJsonString(allData, "error");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Responed runs after the try, so it fires with the error code, or "" when the reply does
		// not parse.
		BrilanixApp.IhttpInner.Responed(type, strError);
		
		return strError;
	}
	
	
	public static String  AddSchedule(int type, Context context, String iDeviceID, String strZones, String strWeeks,
								String strTimes, String iPlantID, String iProgramID, String tag, String weather, String limitTme) {
		String strError = "";
		
		String strMsg = BrilanixApp.getInstance().getString(
				R.string.comm_tryagainlater);
		
		// All nine values go in raw, so the zone, week and time lists must already be in the
		// server's format and free of '&', '=', '#' and spaces.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/setschedule?&devid=" 
							+ iDeviceID
							+ "&zones="
							+ strZones
							+ "&weeks="
							+ strWeeks
							+ "&times="
							+ strTimes
							+ "&pid=" + iPlantID
							+ "&modeid=" + iProgramID
							+ "&tag=" + tag
			                + "&weather=" + weather 
			                + "&timelimit=" + limitTme;		
		
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			strError = HttpComm.SafeGetJsonString(allData, "error");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Like DeleteSchedule, Responed gets the error code, or "" when the reply does not parse.
		BrilanixApp.IhttpInner.Responed(type, strError);
		return strError;
	}
	
	
	public static String UpdateSchedule(int type, Context context, String iSchID, String strWeeks,
					String strTimes, String iPlantID, String iProgramID, String tag, String weather, String limitTme) {
		String strError = "";
		
		String strMsg = BrilanixApp.getInstance().getString(R.string.comm_tryagainlater);
		
		// Keyed by schedule id rather than device and zones; the other fields mirror AddSchedule,
		// also unencoded.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/updateschedule?&id="
						+ iSchID
						+ "&weeks="
						+ strWeeks
						+ "&times="
						+ strTimes
						+"&pid="+iPlantID
						+ "&modeid=" + iProgramID
						+ "&tag=" + tag
						+ "&weather=" + weather
		                + "&timelimit=" +limitTme;
		
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			strError = HttpComm.SafeGetJsonString(allData, "error");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BrilanixApp.IhttpInner.Responed(type, strError);
		
		return strError;
	}
	
	
	/*
	 * query zone status
	 */
	public static JSONObject QueryZoneStatus(Context context, String strSubHost, int devID) {
		JSONObject objData = null;
		
		// Uses the caller's sub host rather than the main host; returns the valve status object on
		// "200", null otherwise.
		String strParam = strSubHost + "/api/rest/client/getvalvestatus?&devid=" + devID + "";		
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		
		try {
			JSONObject allData = new JSONObject(webResStr);
			if (HttpComm.SafeGetJsonString(allData, "error").equals("200")) {
				objData = allData.getJSONObject("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return objData;
	}
	
	public static JSONObject QueryZoneTime(Context context, String strSubHost, int devID) {
		JSONObject objData = null;
		
		// Uses the same sub-host pattern as QueryZoneStatus, with the same null rule.
		String strParam = strSubHost + "/api/rest/client/getzonetime?&devid=" + devID + "";		
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		
		try {
			JSONObject allData = new JSONObject(webResStr);
			if (HttpComm.SafeGetJsonString(allData, "error").equals("200")) {
				objData = allData.getJSONObject("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return objData;
	}
	
	public static boolean QueryOnlineStatus(Context context, String strSubHost, String devCode) {
		boolean bOnline = false;
		
		// The device code goes in raw.
		String strParam = strSubHost + "/api/rest/client/isonline?&dno=" + devCode + "";
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			if (HttpComm.SafeGetJsonString(allData, "error").equals("200")) {
				JSONObject objStatus = allData.getJSONObject("data");
				// Online unless data.status equals "0" ignoring case. Example: "1" gives true, "0"
				// gives false. A non-"200" reply or a missing data object gives false.
				if (!HttpComm.SafeGetJsonString(objStatus, "status").equalsIgnoreCase("0")) {
					bOnline = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return bOnline;
	}
	
	public static String ManualDeviceLink (int type, Context context, String iUserID, 
							String iGardenID, String strDevCode, String strSerialCode) {
		String strError = "";
		String strMsg = BrilanixApp.getInstance().getString(R.string.comm_tryagainlater);
		
		// All four values are encoded, so a serial code with '&' or spaces still reaches the psw
		// field intact.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/userlinkdev?&dno="
				+ encodeParam(strDevCode) + "&psw=" + encodeParam(strSerialCode) + "&userid=" + encodeParam(iUserID)
				+ "&gardenid=" + encodeParam(iGardenID);

		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			strError = HttpComm.SafeGetJsonString(allData, "error");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Responed gets the bare error code, or "" when the reply does not parse.
		BrilanixApp.IhttpInner.Responed(type, strError);
		
		return strError;
	
	}
	
	// check whether there is a device on this ip
		public static JSONObject CheckIPLiveDevice(Context context, int userID) {
			JSONObject jsonobj = null;
			// Returns the "data" object on "200", null otherwise.
			String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/checkiplivedevice?&userid=" + userID + "";
			HttpComm.httpConnGetJson(context, strParam, "");
			String webResStr = HttpComm.WaitforDataBackfromCloud();
			try {
				JSONObject allData = new JSONObject(webResStr);
				String strError =  HttpComm.SafeGetJsonString(allData, "error");
				if (strError.equals("200")) {
					jsonobj = allData.getJSONObject("data");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonobj;		
		}
	
	
	public static boolean AutoLinkDevice (Context context, String strDevCode, int iGardenID) {
		
		boolean bSuccess = false;
		
		// Call only while BrilanixApp.getCurrUser() is non-null; its id is read directly into the
		// URL. The device code is encoded, the garden id is numeric.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/autolinkdevice?&userid="
							+ BrilanixApp.getCurrUser().GetUserID() + "&devcode=" + encodeParam(strDevCode) + "&gardenid=" + iGardenID;
		
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			String strError = HttpComm.SafeGetJsonString(allData, "error");
			String strMsg = HttpComm.SafeGetJsonString(allData, "msg");
			// Returns true only when the reply parses and error is "200". It shows no toast and
			// sends no callback.
			if (strError.equals("200")) {
				bSuccess = true;
			} else {
				bSuccess = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return bSuccess;
	}
	
	
	/**
	 * Runs without a network call: it walks the current user's gardens in list order and returns
	 * the code of the first device whose id matches. It returns null when there is no user, no
	 * garden list or no match.
	 */
	public static String GetDevCodeByID(int iDevID) {
		String strRet = null;
		
		UserHttp user = BrilanixApp.getCurrUser();
		if (user != null) {
			ArrayList<GardenObject> gList = user.GetGardenList();
			if (gList != null) {
				for (int i=0; i<gList.size(); i++) {
					GardenObject garden = gList.get(i);
					if (garden != null) {
						DeviceObject dev = garden.GetDevice();
						if (dev!=null && dev.GetDeviceID() == iDevID) {
							strRet = dev.GetDevCode();
							break;
						}
					}
				}
			}
		}
		
		return strRet;
	}
	/**
	 * Null passes through unchanged, and string concatenation then writes it as "null". URLEncoder
	 * turns a space into '+' and a '+' into %2B.
	 */
	private static String encodeParam(String value) {
		return value == null ? null : URLEncoder.encode(value);
	}

	/**
	 * A dialog needs a screen's window, so context is an activity, not the application.
	 */
	public static ProgressDialog WaittingShow(Context context) {
		
		// Title and message are empty. The returned dialog is already showing, and the caller must
		// dismiss it.
		return ProgressDialog.show(context, "", "");
	}
	
	/**
	 * get daily report subscription status
	 * 
	 */
	public static int GetSubscribe(Context context, int iUserID) {
		
		// Starts at 1, so a reply that does not parse or a non-"200" code reads as 1.
		int iStatus = 1;
		
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getsubscribe?&userid=" + iUserID + "";
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		
		try {
			JSONObject allData = new JSONObject(webResStr);
			if (HttpComm.SafeGetJsonString(allData, "error").equals("200")) {
				iStatus = HttpComm.SafeGetJsonInt(allData, "data");
			} else {
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
						R.string.comm_tryagainlater));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return iStatus;

	}
	
	/*
	 * set daily report subscription
	 * */
	public static void UpdateSubscribe(Context context, int iUserID, int iStatus) {
		// iStatus goes into the tag parameter.
		String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/subscribe?&userid=" + iUserID + "&tag="
							+ iStatus;
		HttpComm.httpConnGetJson(context, strParam, "");
		String webResStr = HttpComm.WaitforDataBackfromCloud();
		try {
			JSONObject allData = new JSONObject(webResStr);
			if (HttpComm.SafeGetJsonString(allData, "error").equals("200")) {
				// After "200", only 1 shows the subscribed text; 0 or any other value shows the
				// unsubscribed text.
				if (iStatus == 1)
				{
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
							R.string.dailyreport_subscribe));
				}
				else
				{
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
							R.string.dailyreport_unsubscribe));
				}
			}
			else
			{
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
						R.string.comm_tryagainlater));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	/*
	 * country taken from the device location
	 * */
	public static String QueryCountry(Context context, String strDevCode) {
		// Default country is "USA". It stays when the code is null, the config is null, params or
		// location is missing, or location is empty, since the catch-all swallows those
		// exceptions.
		String strCountry = "USA";
		
		if (strDevCode!=null) {
			try {
				String strLocation = QueryDevConfig(context, strDevCode).getJSONObject("params").get("location").toString();
				if (strLocation.length()>0) {
					// The first space-separated word is taken as the country. Example: "Canada
					// Ontario" gives "Canada". A location that starts with a space gives "",
					// because split keeps a leading empty part.
					String[] strList = strLocation.split(" ");
					if (strList!=null) {
						strCountry = strList[0];
					}
				}
			} catch (Exception e) {
				
			}
		}
		
		return strCountry;
	}
	
	/*
	 * check whether master is active
	 */
	public static Boolean QueryMasterStatus(Context context, String strDevCode) {
		Boolean bMaster = false;
		
		if (strDevCode!=null) {
			try {
				String strMaster = QueryDevConfig(context, strDevCode).getJSONObject("params").get("mastertag").toString();
				// True only when mastertag parses as an int greater than 0. "0", negatives and
				// non-numeric text give false, the last through the catch-all.
				bMaster = (Integer.parseInt(strMaster)>0)?true:false;
			} catch (Exception e) {
				
			}
		}
		
		return bMaster;
	}
	
	/*
	 *get the country information	
	 */
	public static JSONArray GetCountryInfo(Context context, int UserId) {
		JSONArray jsCountryInfo = null;

		try {
			// Returns the "data" array on "200". Otherwise it shows a fixed English toast about
			// the user id and returns null.
			String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getcountry?userid=" + UserId + "";
			HttpComm.httpConnGetJson(context, strParam, "");
			String strResult = HttpComm.WaitforDataBackfromCloud();
			
			JSONObject allData = new JSONObject(strResult);
			
			String strError =  HttpComm.SafeGetJsonString(allData, "error");
			
			if (strError.equals("200")) {
				jsCountryInfo = allData.getJSONArray("data");
			} else {
				BrilanixApp.ShowToast("User ID is incorrect.");
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return jsCountryInfo;
	}
	
	/*
 *get the device version	
 */
public static JSONObject getVersion(Context context, int UserId, int devID) {
	JSONObject objData = null;

	// Returns the version object on "200". Codes "3850" and "3851" toast the server's msg; other
	// codes return null with no toast.
	String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getdeversion?&userid=" + UserId + "&devid=" + devID + "";
	System.out.println("TAG-----" + strParam);
	HttpComm.httpConnGetJson(context, strParam, "");
	String webResStr = HttpComm.WaitforDataBackfromCloud();
	try {
		JSONObject allData = new JSONObject(webResStr);
		String strError = HttpComm.SafeGetJsonString(allData, "error");
		String strMsg = HttpComm.SafeGetJsonString(allData, "msg");
		if (strError.equals("200")) {
			objData = allData.getJSONObject("data");	
		} else if (strError.equals("3850")) {
			BrilanixApp.ShowToast(strMsg);
		} else if (strError.equals("3851")) {
			BrilanixApp.ShowToast(strMsg);
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}		
	return objData;
}


/*
*get the sensor setting of a device	
*/
public static String getSensor(Context context, int devID) {
	String strHasSensor = "";

	// Reads only data.hassensor on "200". "5800" toasts the server's msg; other codes return ""
	// silently.
	String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getsensor?&devid=" + devID + "";
	HttpComm.httpConnGetJson(context, strParam, "");
	String webResStr = HttpComm.WaitforDataBackfromCloud();
	try {
		JSONObject allData = new JSONObject(webResStr);
		String strError = HttpComm.SafeGetJsonString(allData, "error");
		String strMsg = HttpComm.SafeGetJsonString(allData, "msg");
		if (strError.equals("200")) {
			strHasSensor = HttpComm.SafeGetJsonString(allData.getJSONObject("data"), "hassensor");
		} else if (strError.equals("5800")) {
			BrilanixApp.ShowToast(strMsg);
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return strHasSensor;
}

/*
*get the device status	
*/
public static String getCurrentGrade(Context context, int devID) {
	String strDevStatus = "";

	// Reads data.devstatus on "200". "5100" toasts the server's msg, and other codes return "".
	String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getstatus?&devid=" + devID + "";
	HttpComm.httpConnGetJson(context, strParam, "");
	String webResStr = HttpComm.WaitforDataBackfromCloud();
	try {
		JSONObject allData = new JSONObject(webResStr);
		String strError = HttpComm.SafeGetJsonString(allData, "error");
		String strMsg = HttpComm.SafeGetJsonString(allData, "msg");
		if (strError.equals("200")) {
			strDevStatus = HttpComm.SafeGetJsonString(allData.getJSONObject("data"), "devstatus");
		} else if (strError.equals("5100")) {
			BrilanixApp.ShowToast(strMsg);
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return strDevStatus;
}
}
