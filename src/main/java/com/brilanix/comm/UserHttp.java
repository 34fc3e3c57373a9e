/*
 * Wraps the account calls of the cloud REST API: user lookup, signup, password reset, sign-in,
 * password and profile updates, feedback tickets and replies, sub-accounts and the feedback read
 * flag. Every method builds a GET URL on BrilanixApp.mstrMainHostAddr, starts it with
 * HttpComm.httpConnGetJson, takes the reply text from HttpComm.WaitforDataBackfromCloud and parses
 * it as JSON, treating an "error" field equal to "200" as success. Results come back as message
 * strings, numeric codes, lists or an updated UserHttp, and many methods also pass their message
 * to BrilanixApp.IhttpInner.Responed under the caller's type. Sign-in and master lookup write
 * shared state in BrilanixApp: the current user and the sub and main account flags that later
 * calls read.
 */
package com.brilanix.comm;

import android.content.Context;

import com.brilanix.R;
import com.brilanix.http.HttpComm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static methods work on a UserHttp they are given or on BrilanixApp's current user, while
 * instance methods use the inherited accessors and setters of UserObject, such as GetUserID and
 * SetPassword.
 */
public class UserHttp extends UserObject {

    /**
     * Builds a user from the "data" field of getuserinfo, then adds that user's gardens and
     * sub-accounts. Returns null when the error is not "200", when CreateByInfo yields null, or
     * when the reply cannot be parsed.
     */
    public static UserHttp FillUserInfoByID(Context context, int iUserID) {
        UserHttp userHttp = null;

        String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getuserinfo?&id=" + iUserID;
        HttpComm.httpConnGetJson(null, strParam, "");// connect to cloud
        // The reply body comes from this call and not from the request call before it, so the two
        // must stay paired in this order; a reply that is not valid JSON makes the JSONObject
        // constructor throw and the method return null.
        String webResStr = HttpComm.WaitforDataBackfromCloud();
        try {
            JSONObject allData = new JSONObject(webResStr);
            String strError = HttpComm.SafeGetJsonString(allData, "error");
            // Only the exact string "200" counts as success; any other code falls through with
            // userHttp still null.
            if (strError.equals("200")) {

                String strData = HttpComm.SafeGetJsonString(allData, "data");
                userHttp = CreateByInfo(strData);
                if (userHttp != null) {
                    // Gardens are filled before sub-accounts. FillSubAccInfo hands back the same
                    // object it is given, so the reassignment keeps the same user.
                    GardenHttp.FillGardenInfoToUser(null, userHttp);
                    userHttp = FillSubAccInfo(null, userHttp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userHttp;
    }

    /**
     * Does the same lookup as FillUserInfoByID but installs the result as the current user and
     * reports a message. On "200" with a fully built user the message becomes getMaster_successed.
     * On "200" where CreateByInfo yields null, the server's msg is kept. Any other code gives
     * getMaster_fail. Responed is always called, even after a parse failure, in which case it gets
     * "" or the server msg.
     */
    public static String GetMasterUserInfoByID(final int type, Context context, String iUserID) {
        String strMsg = "";

        String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getuserinfo?&id=" + iUserID;
        HttpComm.httpConnGetJson(null, strParam, "");// connect to cloud
        String webResStr = HttpComm.WaitforDataBackfromCloud();
        try {
            JSONObject allData = new JSONObject(webResStr);
            String strError = HttpComm.SafeGetJsonString(allData, "error");
            // Read before the error check so that it stays as the fallback text when the success
            // path cannot build a user.
            strMsg = HttpComm.SafeGetJsonString(allData, "msg");
            if (strError.equals("200")) {

                String strData = HttpComm.SafeGetJsonString(allData, "data");
                UserHttp userHttp = UserHttp.CreateByInfo(strData);
                if (userHttp != null) {
                    GardenHttp.FillGardenInfoToUser(null, userHttp);
                    userHttp = UserHttp.FillSubAccInfo(null, userHttp);
                    if (userHttp != null) {
                        strMsg = BrilanixApp.getInstance().getString(R.string.getMaster_successed);
                        // The current user is replaced only after gardens and sub-accounts are
                        // attached, so other code never sees a half-filled user.
                        BrilanixApp.setCurrUser(userHttp);
                    }
                }
            } else {
                strMsg = BrilanixApp.getInstance().getString(R.string.getMaster_fail);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BrilanixApp.IhttpInner.Responed(type, strMsg);
        return strMsg;
    }

    /**
     * Clears the current user's gardens before refilling them from the cloud, so repeated
     * refreshes do not pile up entries. A current user must already be set, or EmptyGardenList is
     * called on null.
     */
    public static void RefreshUserGardenList() {
        UserHttp user = BrilanixApp.getCurrUser();
        user.EmptyGardenList();
        GardenHttp.FillGardenInfoToUser(null, user);
    }

    public static String SignupUser(Context context, String strUserEmail, String strUserPWD, String mstrNikename,
                                    String mstrPhoneNum, String mstrZipCode) {
        // The password is turned into a digest by the MD5 helper, and only the digest is sent.
        String strPassword = new MD5().MD5(strUserPWD);
        String strMsg = "";

        // User-typed fields go through encodeValue, while the hex digest is appended as is.
        String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/register?&email=" + HttpComm.encodeValue(strUserEmail)
                + "&passwd=" + strPassword + "&nickname=" + HttpComm.encodeValue(mstrNikename) + "&phone="
                + HttpComm.encodeValue(mstrPhoneNum) + "&zipcode=" + HttpComm.encodeValue(mstrZipCode);
        HttpComm.httpConnGetJson(null, strParam, "");// connect to cloud
        String webResStr = HttpComm.WaitforDataBackfromCloud();
        try {
            JSONObject allData = new JSONObject(webResStr);
            String strError = HttpComm.SafeGetJsonString(allData, "error");
            // Server codes map to messages: "200" gives signup_successed, "1002" gives
            // signup_email_format, "1003" gives signup_email_exist, and any other code gives
            // comm_tryagainlater. A parse failure returns "".
            if (strError.equals("200")) {
                strMsg = BrilanixApp.getInstance().getString(R.string.signup_successed);
            } else if (strError.equals("1002")) {
                strMsg = BrilanixApp.getInstance().getString(R.string.signup_email_format);
            } else if (strError.equals("1003")) {
                strMsg = BrilanixApp.getInstance().getString(R.string.signup_email_exist);
            } else {
                strMsg = BrilanixApp.getInstance().getString(R.string.comm_tryagainlater);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strMsg;
    }

    /**
     * Maps codes the same way with its own set: "1401" and "1402" pick the resetpw messages.
     * Because strMsg starts as null, a parse failure returns null here, unlike SignupUser's "".
     */
    public static String ForgotPassword(Context context, String strUserEmail) {
        String strMsg = null;

        String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/resetpwd?&email=" + HttpComm.encodeValue(strUserEmail);
        HttpComm.httpConnGetJson(null, strParam, "");// connect to cloud
        String webResStr = HttpComm.WaitforDataBackfromCloud();
        try {
            JSONObject allData = new JSONObject(webResStr);
            String strError = HttpComm.SafeGetJsonString(allData, "error");
            if (strError.equals("200")) {
                strMsg = BrilanixApp.getInstance().getString(R.string.resetpw_successed);
            } else if (strError.equals("1401")) {
                strMsg = BrilanixApp.getInstance().getString(R.string.resetpw_email_format);
            } else if (strError.equals("1402")) {
                strMsg = BrilanixApp.getInstance().getString(R.string.resetpw_email_exist);
            } else {
                strMsg = BrilanixApp.getInstance().getString(R.string.comm_tryagainlater);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strMsg;
    }

    /**
     * Returns the user id on success and a negative code otherwise: -9 for an empty reply or any
     * exception (all are swallowed), -1, -2, -3 or -5 for server codes 1102 to 1105, and -4 for
     * any other code. For example, error "1104" returns -3.
     */
    public static int SigninUser(Context context,String strUserEmail, String strUserPWD) {
        int ireturn = -9;
        String strPassword = new MD5().MD5(strUserPWD);
        String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/login?&email=" + HttpComm.encodeValue(strUserEmail)
                + "&passwd=" + strPassword;
        HttpComm.httpConnGetJson(null, strParam, "");// connect to cloud
        String webResStr = HttpComm.WaitforDataBackfromCloud();
        try {
            // An empty reply skips parsing and leaves the initial -9. Any exception, including one
            // from a null reply, is caught below with the same result.
            if (webResStr.length() > 0) {
                JSONObject allData = new JSONObject(webResStr);
                String strError = HttpComm.SafeGetJsonString(allData, "error");
                if (strError.equals("200")) {
                    String strData = HttpComm.SafeGetJsonString(allData, "data");
                    // "data" arrives as a string and is parsed again to reach the id and account
                    // flags.
                    JSONObject jsonData = new JSONObject(strData);
                    ireturn = HttpComm.SafeGetJsonInt(jsonData, "id");
                    int iIsSubAccount = HttpComm.SafeGetJsonInt(jsonData, "sub_account");
                    // A positive sub_account value is the sub id. For example, 57 turns sub mode
                    // on and stores 57 for UpdateSubuserPassword. A value not above zero turns sub
                    // mode off but leaves any earlier stored sub id in place.
                    if (iIsSubAccount > 0) {
                        // current is sub user
                        BrilanixApp.setCurrIsSub(true);
                        BrilanixApp.setCurrIsSubId(iIsSubAccount);
                    } else {
                        BrilanixApp.setCurrIsSub(false);
                    }
                    // current is main user or not
                    int iIsMainAccountflag = HttpComm.SafeGetJsonInt(jsonData, "main_account");
                    // Only 1 or 0 change the main flag; any other value leaves whatever an earlier
                    // sign-in set.
                    if (iIsMainAccountflag == 1) {
                        BrilanixApp.setCurrIsMain(true);
                    } else if (iIsMainAccountflag == 0) {
                        BrilanixApp.setCurrIsMain(false);
                    }
                } else {
                    if (strError.equals("1102")) {
                        ireturn = -1;
                    } else if (strError.equals("1103")) {
                        ireturn = -2;
                    } else if (strError.equals("1104")) {
                        ireturn = -3;
                    } else if (strError.equals("1105")) {
                        ireturn = -5;
                    } else {
                        ireturn = -4;
                    }
                }
            }
        } catch (Exception e) {
        }
        return ireturn;
    }

    /**
     * Uses this user's id and sends both passwords as digests. On "200" it stores the new digest
     * through SetPassword so the local copy matches the server. Every other code is reported as
     * updatepw_oldpw_error. Responed runs whatever the result.
     */
    public String UpdateUserPassword(final int type, Context context, String strOldPWD, String strNewPWD) {

        String strMsg = "";
        int iUserID = GetUserID();
        try {
            String strOldPassword = new MD5().MD5(strOldPWD);
            String strNewPassword = new MD5().MD5(strNewPWD);
            String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/updatepwd?&userid=" + iUserID + "&oldpwd="
                    + strOldPassword + "&newpwd=" + strNewPassword;
            HttpComm.httpConnGetJson(null, strParam, "");// connect to cloud
            String strResult = HttpComm.WaitforDataBackfromCloud();
            JSONObject allData = new JSONObject(strResult);
            String strError = HttpComm.SafeGetJsonString(allData, "error");
            if (strError.equals("200")) {
                strMsg = BrilanixApp.getInstance().getString(R.string.updatepw_successed);
                SetPassword(strNewPassword);
            } else {
                strMsg = BrilanixApp.getInstance().getString(R.string.updatepw_oldpw_error);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BrilanixApp.IhttpInner.Responed(type, strMsg);
        return strMsg;
    }

    /**
     * Same flow as UpdateUserPassword, but the id comes from the sub id that SigninUser stored,
     * and it uses a different endpoint with oldpsw and newpsw names. The new digest is still saved
     * on this object.
     */
    public String UpdateSubuserPassword(final int type, Context context, String strOldPWD, String strNewPWD) {
        String strMsg = "";
        int iUserID = BrilanixApp.getCurrIsSubId();

        try {
            String strOldPassword = new MD5().MD5(strOldPWD);
            String strNewPassword = new MD5().MD5(strNewPWD);
            String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/updateauthpassword?&userid=" + iUserID + "&oldpsw="
                    + strOldPassword + "&newpsw=" + strNewPassword;
            HttpComm.httpConnGetJson(null, strParam, "");// connect to cloud
            String strResult = HttpComm.WaitforDataBackfromCloud();
            JSONObject allData = new JSONObject(strResult);
            String strError = HttpComm.SafeGetJsonString(allData, "error");
            if (strError.equals("200")) {
                strMsg = BrilanixApp.getInstance().getString(R.string.updatepw_successed);
                SetPassword(strNewPassword);
            } else {
                strMsg = BrilanixApp.getInstance().getString(R.string.updatepw_oldpw_error);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BrilanixApp.IhttpInner.Responed(type, strMsg);
        return strMsg;
    }

    /**
     * Sends the profile fields, with uistyle appended unencoded, and copies them into this object
     * only after "200", so local fields change only when the server accepted them.
     */
    public String UpdateUserInfo(final int type, Context context, String strTitle, String strNickname, String strPhone,
                                 String strAddr, String strZipCode, String uistyle) {
        String strMsg = "";
        int iUserid = GetUserID();
        String strUserEmail = GetEmail();
        try {
            String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/updateinfo?&id=" + iUserid + "&email="
                    + HttpComm.encodeValue(strUserEmail) + "&title=" + HttpComm.encodeValue(strTitle) + "&nickname="
                    + HttpComm.encodeValue(strNickname) + "&phone=" + HttpComm.encodeValue(strPhone) + "&addr="
                    + HttpComm.encodeValue(strAddr) + "&zipcode=" + HttpComm.encodeValue(strZipCode) + "&uistyle=" + uistyle;

            HttpComm.httpConnGetJson(context, strParam, "");// connect to cloud
            String strResult = HttpComm.WaitforDataBackfromCloud();
            JSONObject allData = new JSONObject(strResult);
            String strError = HttpComm.SafeGetJsonString(allData, "error");
            if (strError.equals("200")) {
                strMsg = BrilanixApp.getInstance().getString(R.string.update_info_successed);
                SetTitle(strTitle);
                SetNickname(strNickname);
                SetPhone(strPhone);
                SetAddr(strAddr);
                SetZipCode(strZipCode);
                // If uistyle is not an integer, parseInt throws after the other setters have run.
                // The broad catch below swallows it, and the success message set above is still
                // reported.
                SetUIStyle(Integer.parseInt(uistyle));
            } else {
                strMsg = BrilanixApp.getInstance().getString(R.string.update_info_failed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        BrilanixApp.IhttpInner.Responed(type, strMsg);
        return strMsg;
    }

    /**
     * Phone and call are encoded here, while strMessage, strPriority and iType are appended as
     * given. Any code other than "200" reports comm_tryagainlater.
     */
    public String SubmitNewTicket(final int type, Context context, String iUserID, String strPhone, String strCall,
                                  String strMessage, String strPriority, String iType) {
        String strMsg = "";
        try {
            // strMessage comes URL-encoded already (ChatNewQuestion)
            String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/applyfeedback?&userid=" + iUserID
                    + "&phone=" + HttpComm.encodeValue(strPhone) + "&call=" + HttpComm.encodeValue(strCall) + "&title="
                    + strMessage + "&level=" + strPriority + "&type=" + iType;

            HttpComm.httpConnGetJson(context, strParam, "");// connect to cloud
            String strResult = HttpComm.WaitforDataBackfromCloud();
            JSONObject allData = new JSONObject(strResult);
            String strError = HttpComm.SafeGetJsonString(allData, "error");
            if (strError.equals("200")) {
                strMsg = BrilanixApp.getInstance().getString(R.string.new_qustion_successfully);
            } else {
                strMsg = BrilanixApp.getInstance().getString(R.string.comm_tryagainlater);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BrilanixApp.IhttpInner.Responed(type, strMsg);
        return strMsg;
    }

    /**
     * Returns one "id|title" string per ticket; for example, id 12 and title Pump give "12|Pump".
     * A non-200 reply shows a toast and returns an empty list. A parse error partway through keeps
     * the entries added so far.
     */
    public ArrayList<String> GetTicketList(Context context, int iUserID) {
        ArrayList<String> strTickets = new ArrayList<String>();
        try {
            String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getfeedback?&userid=" + iUserID;

            HttpComm.httpConnGetJson(context, strParam, "");// connect to cloud
            String strResult = HttpComm.WaitforDataBackfromCloud();
            JSONObject allData = new JSONObject(strResult);
            String strError = HttpComm.SafeGetJsonString(allData, "error");
            if (strError.equals("200")) {
                // getJSONArray throws when "data" is missing or not an array, which ends in the
                // catch with the list as built so far.
                JSONArray jsonarrayData = allData.getJSONArray("data");
                for (int i = 0; i < jsonarrayData.length(); i++) {
                    JSONObject objTicket = jsonarrayData.getJSONObject(i);
                    if (objTicket != null) {
                        String strId = HttpComm.SafeGetJsonString(objTicket, "id");
                        String strTitle = HttpComm.SafeGetJsonString(objTicket, "title");
                        String strTicket = strId + "|" + strTitle;
                        strTickets.add(strTicket);
                    }
                }
            } else {
                String strMsg = BrilanixApp.getInstance().getString(R.string.comm_tryagainlater);
                BrilanixApp.ShowToast(strMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strTickets;
    }

    /**
     * Reports only through toasts and returns nothing: a fixed English text on "200" and
     * comm_tryagainlater otherwise.
     */
    public void DeleteTicketByID(Context context, int iTicketId) {
        try {
            String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/deletefeedback?&id=" + iTicketId;
            HttpComm.httpConnGetJson(context, strParam, "");// connect to cloud
            String strResult = HttpComm.WaitforDataBackfromCloud();
            JSONObject allData = new JSONObject(strResult);
            String strError = HttpComm.SafeGetJsonString(allData, "error");
            if (strError.equals("200")) {
                BrilanixApp.ShowToast("This feedback item removed.");
            } else {
                String strMsg = BrilanixApp.getInstance().getString(R.string.comm_tryagainlater);
                BrilanixApp.ShowToast(strMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one "tag|uid|answer|addtime" string per reply in server order. Non-200 and parse
     * handling match GetTicketList.
     */
    public ArrayList<String> GetReplyDetail(Context context, int miTicketID) {
        ArrayList<String> strlistReplys = new ArrayList<String>();
        try {
            String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getdetailfb?&fbid=" + miTicketID;

            HttpComm.httpConnGetJson(context, strParam, "");// connect to cloud
            String strResult = HttpComm.WaitforDataBackfromCloud();
            JSONObject allData = new JSONObject(strResult);
            String strError = HttpComm.SafeGetJsonString(allData, "error");
            if (strError.equals("200")) {
                JSONArray jsonarrayData = allData.getJSONArray("data");
                for (int i = 0; i < jsonarrayData.length(); i++) {
                    JSONObject objReply = jsonarrayData.getJSONObject(i);
                    if (objReply != null) {
                        String strTag = HttpComm.SafeGetJsonString(objReply, "tag");
                        String strUid = HttpComm.SafeGetJsonString(objReply, "uid");
                        String strAns = HttpComm.SafeGetJsonString(objReply, "answer");
                        String strTime = HttpComm.SafeGetJsonString(objReply, "addtime");
                        String strReply = strTag + "|" + strUid + "|" + strAns + "|" + strTime;
                        strlistReplys.add(strReply);
                    }
                }
            } else {
                String strMsg = BrilanixApp.getInstance().getString(R.string.comm_tryagainlater);
                BrilanixApp.ShowToast(strMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strlistReplys;
    }

    /**
     * Returns the raw server error code for the caller to interpret, or "" if the reply could not
     * be parsed. No message or toast is produced here.
     */
    public String AddReply(Context context, int iUserID, int miTicketID, String strReply) {
        String strError = "";
        try {
            // strReply comes URL-encoded already (ChatComment)
            String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/addtofb?&userid=" + iUserID
                    + "&fbid=" + miTicketID + "&answer=" + strReply;
            HttpComm.httpConnGetJson(context, strParam, "");// connect to cloud
            String strResult = HttpComm.WaitforDataBackfromCloud();
            JSONObject allData = new JSONObject(strResult);
            strError = HttpComm.SafeGetJsonString(allData, "error");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strError;
    }

    // sub user
    public static UserHttp FillSubAccInfo(Context context, UserHttp userHttp) {
        // Appends each sub-account's id, email and auth to the given user and returns that same
        // object. Only JSONException is caught, so a non-numeric id makes Integer.valueOf throw
        // NumberFormatException to the caller. A non-200 reply leaves the user unchanged.
        String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getattachuser?userid=" + userHttp.GetUserID();
        HttpComm.httpConnGetJson(context, strParam, "");// connect to cloud
        String webResStr = HttpComm.WaitforDataBackfromCloud();
        try {
            JSONObject allData = new JSONObject(webResStr);
            String strError = HttpComm.SafeGetJsonString(allData, "error");
            if (strError.equals("200")) {
                JSONArray jsonarrayData = allData.getJSONArray("data");
                for (int i = 0; i < jsonarrayData.length(); i++) {
                    JSONObject objSubAcc = jsonarrayData.getJSONObject(i);
                    if (objSubAcc != null) {
                        String strId = HttpComm.SafeGetJsonString(objSubAcc, "id");
                        String strEmail = HttpComm.SafeGetJsonString(objSubAcc, "email");
                        String strAuth = HttpComm.SafeGetJsonString(objSubAcc, "auth");
                        userHttp.AddSubAccByFields(Integer.valueOf(strId), strEmail, strAuth);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userHttp;
    }

    /**
     * Sends an empty psw value. On "200" it reads the new id from "data" and adds the sub-account
     * to the current user, with readonly as its auth value. Otherwise the server's own msg becomes
     * the reported message.
     */
    public static String AddSubAcctoCloud(final int type, Context context, String iUserID, String strEmail, String readonly) {
        String strMsg = "";

        String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/addattachuser?userid=" + iUserID + "&username="
                + HttpComm.encodeValue(strEmail) + "&psw=" + "&readonly=" + readonly;
        HttpComm.httpConnGetJson(context, strParam, "");// connect to cloud
        String webResStr = HttpComm.WaitforDataBackfromCloud();
        try {
            JSONObject allData = new JSONObject(webResStr);
            String strError = HttpComm.SafeGetJsonString(allData, "error");
            if (strError.equals("200")) {
                String strData = HttpComm.SafeGetJsonString(allData, "data");
                JSONObject jsonsub = new JSONObject(strData);
                int iSubid = HttpComm.SafeGetJsonInt(jsonsub, "id");
                BrilanixApp.getCurrUser().AddSubAccByFields(iSubid, strEmail, readonly);
                strMsg = BrilanixApp.getInstance().getString(R.string.add_subacc_successed);
            } else {
                strMsg = HttpComm.SafeGetJsonString(allData, "msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BrilanixApp.IhttpInner.Responed(type, strMsg);
        return strMsg;
    }

    /**
     * Removes the sub-account locally only after the server confirms it with "200". The id string
     * must be numeric, or parseInt throws outside the JSON catch.
     */
    public static String DeleteSubAccfromCloud(final int type, Context context, String iSubAccID, String UserId) {
        String strMsg = "";
        String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/deleteattachuser?id=" + iSubAccID + "&userid=" + UserId;
        HttpComm.httpConnGetJson(context, strParam, "");// connect to cloud
        String webResStr = HttpComm.WaitforDataBackfromCloud();
        try {
            JSONObject allData = new JSONObject(webResStr);
            String strError = HttpComm.SafeGetJsonString(allData, "error");
            if (strError.equals("200")) {
                strMsg = BrilanixApp.getInstance().getString(R.string.delete_subacc_successed);
                BrilanixApp.getCurrUser().RemoveSubAccByID(Integer.parseInt(iSubAccID));
            } else {
                strMsg = BrilanixApp.getInstance().getString(R.string.comm_tryagainlater);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BrilanixApp.IhttpInner.Responed(type, strMsg);
        return strMsg;
    }

    /**
     * Returns true only when the reply is "200" and data.readtag equals 1; every other outcome,
     * including a parse failure, returns false.
     */
    public static boolean HaveChatMsg(Context context,int iUserID){
        boolean bResult=false;
        String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getfbstatus?userid=" + iUserID;
        HttpComm.httpConnGetJson(context, strParam, "");// connect to cloud
        String webResStr = HttpComm.WaitforDataBackfromCloud();
        try {
            JSONObject allData = new JSONObject(webResStr);
            String strError = HttpComm.SafeGetJsonString(allData, "error");
            if (strError.equals("200")) {
                String strData = HttpComm.SafeGetJsonString(allData, "data");
                JSONObject objData = new JSONObject(strData);
                int readtag = HttpComm.SafeGetJsonInt(objData, "readtag");
                if(readtag==1){
                    bResult=true;
                }else{
                    bResult=false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bResult;
    }

}
