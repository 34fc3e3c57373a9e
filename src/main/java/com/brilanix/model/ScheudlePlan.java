package com.brilanix.model;

import com.brilanix.http.HttpComm;

import org.json.JSONObject;

/**
 * One zone's schedule, from a schedule item: num (zone number), use_weather ("0"/"1") and xishu
 * (the fine-tune factor, e.g. "1.0").
 */
public class ScheudlePlan {

    private String num;
    private String use_weather;
    private String xishu;

    public ScheudlePlan(JSONObject objPlan) {
        num = HttpComm.SafeGetJsonString(objPlan, "num");
        use_weather = HttpComm.SafeGetJsonString(objPlan, "use_weather");
        xishu = HttpComm.SafeGetJsonString(objPlan, "xishu");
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
}
