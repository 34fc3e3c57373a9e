/*
 * Shows one ticket's conversation and lets the user post a reply to it. The ticket comes from the
 * "ticket" extra, an "id|title" string. GetReplyDetail fetches the reply strings for miTicketID
 * into listReplys, and ShowReplys turns them into rows of author, text and formatted time.
 * AddReply URL-encodes the typed text and sends it. Only a "200" result leads it to fetch and
 * redraw the replies, using the same GetReplyDetail and ShowReplys pair as onCreate.
 */
package com.brilanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilanix.R;
import com.brilanix.adapter.FeedbackReplySimpleAdapter;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.comm.TimeDateTransform;
import com.brilanix.comm.UserHttp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class ChatComment extends BaseActivity {
    /**
     * 0 means no ticket; GetReplyDetail and AddReply both refuse to send when it is 0 or less.
     */
    private int miTicketID = 0;
    private String strTicketTitle = "";
    public ArrayList<HashMap<String, Object>> mlistItem;
    /**
     * Starts empty, so the size checks before ShowReplys are false until a fetch returns replies.
     */
    private ArrayList<String> listReplys = new ArrayList<String>();

    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_dialog);

        Intent intent = super.getIntent();
        String strTicket = intent.getStringExtra("ticket");
        // miTicketID stays 0 unless the extra holds both an id and a title (an empty extra has
        // neither). An id that is not a number throws NumberFormatException.
        String[] fields = strTicket.split("\\|");
        if (fields.length > 1) {
            miTicketID = Integer.parseInt(fields[0]);
            strTicketTitle = fields[1];
        }

        TextView tvSticketTitle = (TextView) findViewById(R.id.tvquestion);
        // The title view keeps its layout text when the extra gave no title.
        if (strTicketTitle != null && strTicketTitle.length() > 0)
            tvSticketTitle.setText(strTicketTitle);

        GetReplyDetail();

        // A ticket with no replies leaves lv_ReplyList without an adapter.
        if (listReplys.size() > 0)
            ShowReplys(listReplys);

        Button btnReply = (Button) findViewById(R.id.btnReply);
        btnReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (BrilanixApp.FrequencyControl.isFastDoubleClick()) {
                    BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
                            R.string.comm_commandtoomany));
                } else {
                    AddReply();
                }
            }
        });

        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * No current user means no fetch and no toast. A ticket id of 0 or less shows "try again
     * later" and keeps the old listReplys.
     */
    private void GetReplyDetail() {
        UserHttp currUser = BrilanixApp.getCurrUser();
        if (currUser != null) {
            if (miTicketID > 0) {
                listReplys = currUser.GetReplyDetail(ChatComment.this, miTicketID);
            } else {
                BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
                        R.string.comm_tryagainlater));
            }
        }
    }

    /**
     * Each reply splits on "|". Field 0 picks the author ("0" gives "Administrator:", anything
     * else "Your:"), field 2 is the text and field 3 is the raw time. The time goes through
     * TimeDateTransform.getStrTime, and the result is split on commas into month code, day and
     * year. For example, parts 03, 7 and year Y give "Mar. 7, Y".
     */
    private void ShowReplys(ArrayList<String> strlistReplys) {
        final ListView list = (ListView) findViewById(R.id.lv_ReplyList);
        // Keys are two-digit month codes. A code not in the map returns null, which is then joined
        // into the text as "null".
        HashMap<String, String> strMonth = new HashMap<String, String>();
        strMonth.put("01", "Jan.");
        strMonth.put("02", "Feb.");
        strMonth.put("03", "Mar.");
        strMonth.put("04", "Apr.");
        strMonth.put("05", "May");
        strMonth.put("06", "Jun.");
        strMonth.put("07", "Jul.");
        strMonth.put("08", "Aug.");
        strMonth.put("09", "Sep.");
        strMonth.put("10", "Oct.");
        strMonth.put("11", "Nov.");
        strMonth.put("12", "Dec.");

        // A new row list is built on each call and replaces the one the adapter used before.
        mlistItem = new ArrayList<HashMap<String, Object>>();
        int nCount = strlistReplys.size();
        for (int i = 0; i < nCount; i++) {
            String strUser = "";
            String strAnswer = "";
            String strTime = "";
            String strReply = strlistReplys.get(i);
            String[] fields = strReply.split("\\|");
            if (fields.length > 0) {
                String strIsAdmin = fields[0];
                if (strIsAdmin.equals("0")) {
                    strUser = "Administrator:";
                } else {
                    strUser = "Your:";
                }
                strAnswer = fields[2];
                String strtime = fields[3];


                // formatted time is "MM,day,year"
                String strFormattedTime = new TimeDateTransform().getStrTime(strtime);
                String[] dateParts = strFormattedTime.split(",");
                String strMonthName = strMonth.get(dateParts[0]);

                strTime = strMonthName + " " + dateParts[1] + ", " + dateParts[2];
            }
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("User", strUser);
            map.put("Answer", strAnswer);
            map.put("Time", strTime);
            mlistItem.add(map);
        }

        FeedbackReplySimpleAdapter listItemAdapter = new FeedbackReplySimpleAdapter(
                this, mlistItem, R.layout.chat_reply_item, new String[] {
                "User", "Answer", "Time" }, new int[] {
                R.id.tvUser, R.id.tvAnswer, R.id.tvTime });

        list.setAdapter(listItemAdapter);

    }

    /**
     * Reads the reply box, URL-encodes it as UTF-8 (spaces become '+'), and sends it with the user
     * id and miTicketID. It checks in this order: current user, non-empty encoded text, then
     * positive user and ticket ids. Each failed check shows its own toast and sends nothing.
     */
    protected void AddReply() {
        String strReply = "";

        UserHttp currUser = BrilanixApp.getCurrUser();
        if (currUser != null) {
            int iUserID = currUser.GetUserID();

            EditText etReply = (EditText) findViewById(R.id.etaddquestion);
            String strInput = etReply.getText().toString();
            try {
                // 编码
                strReply = URLEncoder.encode(strInput, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // On failure strReply stays "", so the empty-input toast follows.
                e.printStackTrace();
            }
            if (strReply != null && strReply.length() > 0) {
                if (iUserID > 0 && miTicketID > 0) {
                    String strResult = "";
                    strResult = currUser.AddReply(this, iUserID, miTicketID,
                            strReply);
                    // Only the exact text "200" counts as success. Then the reply box is cleared,
                    // the replies are fetched again and a success toast is shown.
                    if (strResult.equals("200")) {
                        GetReplyDetail();
                        etReply.setText("");
                        // If the fresh fetch returns no replies, the old rows stay on screen.
                        if (listReplys.size() > 0)
                            ShowReplys(listReplys);
                        BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
                                R.string.add_qustion_successfully));
                    } else {
                        BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
                                R.string.comm_tryagainlater));
                    }
                } else {
                    BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
                            R.string.comm_tryagainlater));
                }
            } else {
                BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
                        R.string.input_qustion_again));
            }

        }

    }
}
