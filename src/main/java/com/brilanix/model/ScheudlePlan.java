/*
 * Copies the three fields of a schedule item, and the text of the whole item, at construction; the
 * class has getters but no setters.
 */
package com.brilanix.model;

import com.brilanix.http.HttpComm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One zone's schedule, from a schedule item: num (zone number), use_weather ("0"/"1") and xishu
 * (the fine-tune factor, e.g. "1.0"), and the item itself, as the schedule editor takes it.
 */
public class ScheudlePlan {

    private String num;
    private String use_weather;
    private String xishu;
    private String json;

    public ScheudlePlan(JSONObject objPlan) {
        num = HttpComm.SafeGetJsonString(objPlan, "num");
        use_weather = HttpComm.SafeGetJsonString(objPlan, "use_weather");
        xishu = HttpComm.SafeGetJsonString(objPlan, "xishu");
        // String.valueOf gives the item's JSON text, so the editor gets every field, including
        // those not copied above; later changes to objPlan do not show up here.
        json = String.valueOf(objPlan);
    }

    /** One per item of a getschedule list. */
    public static List<ScheudlePlan> list(JSONArray arrPlans) {
        List<ScheudlePlan> plans = new ArrayList<ScheudlePlan>();
        for (int i = 0; i < arrPlans.length(); i++) {
            plans.add(new ScheudlePlan(arrPlans.optJSONObject(i)));
        }
        return plans;
    }

    public String getNum() {
        return num;
    }

    public String getUse_weather() {
        return use_weather;
    }

    public String getXishu() {
        return xishu;
    }

    public String getJson() {
        return json;
    }
}
