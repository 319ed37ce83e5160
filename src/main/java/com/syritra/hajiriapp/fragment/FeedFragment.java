/*
 * Shows a user's attendance as a vertical list of per-subject rows for one day and a horizontal
 * strip of up to seven saved days with their overall attendance. On creation it reads stored
 * credentials from the local user table, then looks up today's and yesterday's cached attendance
 * JSON in the local attendance table. If today's JSON is cached, it renders from the cache;
 * otherwise it fetches from the server, and saveJsonData stores the response as today's row. The
 * shared lists attendList and data back the two adapters, and attendata and attendataYester hold
 * the last JSON read, which several methods overwrite in turn. Tapping a day in the strip reloads
 * that day's cached JSON into the subject list.
 */
package com.syritra.hajiriapp.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.auth.FirebaseAuth;
import com.syritra.hajiriapp.Attend;
import com.syritra.hajiriapp.AttendAdapter;
import com.syritra.hajiriapp.DateAdapter;
import com.syritra.hajiriapp.DateData;
import com.syritra.hajiriapp.GlobalAccess;
import com.syritra.hajiriapp.R;
import com.syritra.hajiriapp.ViewDialog;
import com.syritra.hajiriapp.data.AttendanceDbHelper;
import com.syritra.hajiriapp.data.UserDbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedFragment extends Fragment implements DateAdapter.OnDateInteractionListener {
    /**
     * Backs AttendAdapter; the fetch methods clear or append to it and then notify the adapter, so
     * the list and the adapter must stay the same instance.
     */
    private List<Attend> attendList;
    /**
     * Backs DateAdapter and is rebuilt from scratch by fetchSavedDateList each time it runs.
     */
    private List<DateData> data;
    private RecyclerView mList;
    private RecyclerView mlistDate;
    /**
     * Copied from the last row of the local user table in onCreateView and appended to request
     * URLs.
     */
    private String userid;
    private String pwd;
    private RecyclerView.Adapter adapter;
    private RecyclerView.Adapter dateAdapter;
    ProgressDialog dialog;
    FirebaseAuth auth;
    public SwipeRefreshLayout refreshLayout;
    ViewDialog viewDialog;
    ImageView refresh;
    TextView username;
    TextView attendance;
    TextView different_att;
    SQLiteDatabase mDatabase;
    RequestQueue requestQueue;
    /**
     * attendata holds the JSON last read for a chosen date (today in onCreateView, the tapped date
     * in onDateInteraction, the newest strip date in getDiff); attendataYester holds the JSON of
     * the day it is compared against. Once attendataYester is set it stays non-null, and that
     * decides which branch getDatafromServer's response handler takes.
     */
    String attendata,attendataYester,date_attend,date_list;
    /**
     * Set by fetchSavedData to today's attendance minus yesterday's, rounded to two decimals.
     */
    Double diff;
    Boolean recordExists=false;
    Boolean yesterdayRecordExists=false;
    private LinearLayoutManager llm;
    private LinearLayoutManager linearLayoutManager;
    TextView welcome;
    TextView textView;
    private DividerItemDecoration dividerItemDecoration;
    /**
     * Parallel lists filled row by row, so index i in sqlData and index i in sql_date come from
     * the same database row; getDiff relies on the order of sql_date to find the previous entry.
     */
    private List<String> sqlData;
    List<String> sql_date;
    public FeedFragment() {
        // Required empty public constructor
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        auth = FirebaseAuth.getInstance();
        viewDialog = new ViewDialog(getActivity());
        mList = view.findViewById(R.id.recylerview);
        mlistDate = view.findViewById(R.id.daterecyclerview);
        attendList = new ArrayList<>();
        sqlData = new ArrayList<>();
        sql_date = new ArrayList<>();
        data = new ArrayList<>();
        adapter = new AttendAdapter(getActivity(), attendList);
        dateAdapter = new DateAdapter(getActivity() , data,this);
        // Each RecyclerView needs its own layout manager: a vertical one for subjects and a
        // horizontal one for the date strip.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        llm = new LinearLayoutManager(this.getActivity());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mlistDate.setHasFixedSize(true);
        mlistDate.setLayoutManager(llm);
        mlistDate.setAdapter(dateAdapter);
        mList.setHasFixedSize(true);
        mList.setLayoutManager(linearLayoutManager);
        mList.setAdapter(adapter);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh always goes to the server, even when today's data is cached.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDatafromServer();
            }
        });
        UserDbHelper mDbHelper = new UserDbHelper(getActivity());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String[] projection = {
                "username",
                "Password"

        };

        // Unfiltered query; if the table has several rows, the loop below keeps the last one, and
        // the values are also copied into GlobalAccess for other screens.
        Cursor cursor = db.query(
                "user",   // The table to query
                projection,            // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                null);
        try {
            int userColumnIndex = cursor.getColumnIndex("username");
            int passColumnIndex = cursor.getColumnIndex("Password");
            while (cursor.moveToNext()) {
                userid = cursor.getString(userColumnIndex);
                pwd = cursor.getString(passColumnIndex);
                GlobalAccess.user_id = userid;
                GlobalAccess.pass = pwd;

            }
        } finally {
            cursor.close();
        }
        mDbHelper.close();
        AttendanceDbHelper helper = new AttendanceDbHelper(getActivity());
        SQLiteDatabase mDatabase = helper.getReadableDatabase();
        // Dates are stored and matched as text in the day-month-year pattern below, so the same
        // pattern must be used everywhere a Date column is written or queried; the month
        // abbreviation follows the device's default locale.
        Date currentTime = Calendar.getInstance().getTime();
        System.out.println("Current time => " + currentTime + " resterday " + getYesterdayDateString());
        String str = new SimpleDateFormat("dd-MMM-yyyy").format(currentTime);
        Cursor cursor1 = mDatabase.rawQuery("SELECT * FROM attendance where Date =? ", new String[]{str});
        Cursor cursor2 = mDatabase.rawQuery("SELECT * FROM attendance where Date =? ", new String[]{getYesterdayDateString()});
        // These seven rows are ordered by the Date text, but sqlData and sql_date are cleared and
        // refilled by fetchSavedDateList, ordered by _ID, before anything reads them.
        Cursor cursor3 = mDatabase.rawQuery("SELECT * FROM attendance ORDER BY DATE DESC LIMIT 7", null);
        try {
            int JsonColumnIndex = cursor1.getColumnIndex("jsonString");
            int dateColumnIndex = cursor1.getColumnIndex("Date");

            int JsonColumnIndex7 = cursor3.getColumnIndex("jsonString");
            int dateColumnIndex7 = cursor3.getColumnIndex("Date");

            // If today has more than one row, the last row's JSON is the one kept.
            while (cursor1.moveToNext()) {
                recordExists = true;
                attendata = cursor1.getString(JsonColumnIndex);
                String date = cursor1.getString(dateColumnIndex);
                System.out.println("Date:" + date);
            }
            while (cursor3.moveToNext()) {
                recordExists = true;
                String data1 = cursor3.getString(JsonColumnIndex7);
                String data2 = cursor3.getString(dateColumnIndex7);
                sqlData.add(data1);
                sql_date.add(data2);

                System.out.println("data" + data1 + " date " + data2);
            }
        } finally {
            cursor1.close();
        }
        try {
            int JsonColumnIndex = cursor2.getColumnIndex("jsonString");
            int dateColumnIndex = cursor2.getColumnIndex("Date");

            while (cursor2.moveToNext()) {
                yesterdayRecordExists = true;
                attendataYester = cursor2.getString(JsonColumnIndex);
                String date = cursor2.getString(dateColumnIndex);
                System.out.println("Date:" + attendataYester);
            }
        } finally {
            // cursor3 is closed here rather than with cursor1, so both finally blocks together
            // close all three cursors.
            cursor3.close();
            cursor2.close();
        }
        helper.close();
        System.out.println("cursor" + attendata);
        System.out.println("Cursor yesterday" + attendataYester);

        // Three cases: today and yesterday both cached means render with a day-over-day
        // difference; only today cached means render subjects without a difference; nothing for
        // today means fetch from the server. Every case fills the date strip, and in the server
        // case the strip is filled again once the response is saved.
        if(cursor1.getCount() > 0){
            if(cursor2.getCount() > 0){
                fetchSavedData(attendata,attendataYester);
                fetchSavedDateList();

            } else {
                fetchTodaysSavedData(attendata);
                fetchSavedDateList();
            }
        } else {
            getDatafromServer();
            fetchSavedDateList();

        }


        return view;
    }

    /**
     * The queue is created lazily by the request methods, so it may still be null here; stopping
     * it keeps queued requests from being dispatched after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }


    /**
     * The refresh spinner is turned off at the start, so from here on only the ViewDialog signals
     * loading, and every path out of the response or error listener hides it.
     */
    private void getDatafromServer() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        viewDialog.showDialog();
        // The URL is a base (the attendance.server system property, or the default) followed by
        // userid, an ampersand and pwd; for example, userid abc and pwd xyz add abc&xyz to the
        // base.
        String url = System.getProperty("attendance.server", "https://attendance.example/") + userid + "&" + pwd;
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                            // The response is parsed first so that text that is not a JSON object
                            // throws before anything is saved; saveJsonData then writes it as
                            // today's row and returns the same string.
                            JSONObject obj = new JSONObject(response);
                            String json = saveJsonData(obj.toString());
                            // With yesterday's JSON loaded, the difference is computed as well;
                            // otherwise only the subject rows are parsed.
                            if(attendataYester!=null){
                                viewDialog.hideDialog();
                                refreshLayout.setRefreshing(false);
                                fetchSavedData(json,attendataYester);
                                fetchSavedDateList();
                            }else {
                                JSONObject obj2 = new JSONObject(json);
                                attendList.clear();
                                // A response that parses but has no "subject" array fails here,
                                // after it has already been saved as today's row.
                                JSONArray jsonArray = obj2.getJSONArray("subject");

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jObj1 = jsonArray.getJSONObject(i);
                                    Attend a = new Attend();
                                    a.setSubName(jObj1.getString("sub_name"));
                                    a.setSubAttend(jObj1.getString("sub_attend"));
                                    a.setSubCode(jObj1.getString("sub_code"));
                                    attendList.add(a);
                                }
                                adapter.notifyDataSetChanged();
                                viewDialog.hideDialog();
                                fetchSavedDateList();
                            }
                        } catch (JSONException e) {
                            refreshLayout.setRefreshing(false);
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Some error occurred!!", Toast.LENGTH_SHORT).show();
                            viewDialog.hideDialog();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(VolleyLog.TAG, error.toString());
                Toast.makeText(getActivity(), "Some error occurred!!", Toast.LENGTH_SHORT).show();
                viewDialog.hideDialog();
            }
        });


        // Each attempt may take up to 50000 milliseconds; retry rethrows the error, so there is no
        // second attempt and the first failure goes straight to the error listener.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // retry is called from Volley's network thread, so the spinner change is posted to
                // the view's thread.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
                throw error;
            }
        });
        // One queue per fragment, shared with fetchdetail and stopped in onDestroy.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(stringRequest);
    }



    /**
     * Appends subject rows parsed from json to attendList without clearing it; callers that reuse
     * the list clear it first. The progress dialog is shown and dismissed within this one call on
     * the UI thread. A non-numeric "attendance" value throws NumberFormatException, which this
     * catch does not handle.
     */
    private void fetchTodaysSavedData(String json) {
        try {
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Loading....");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setMessage("Response arrived!");
            JSONObject detailObj = new JSONObject(json);
            float attend = Float.parseFloat(detailObj.get("attendance").toString());
            JSONArray jsonArray = detailObj.getJSONArray("subject");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObj = jsonArray.getJSONObject(i);
                Attend a = new Attend();
                a.setSubName(jObj.getString("sub_name"));
                a.setSubAttend(jObj.getString("sub_attend"));
                a.setSubCode(jObj.getString("sub_code"));
                attendList.add(a);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }


    /**
     * Clears attendList, refills it from today's JSON and stores the rounded difference between
     * the two days' attendance in diff; the adapter is notified even when parsing fails, so the
     * view matches the cleared list.
     */
    private void fetchSavedData(String json,String json2){
        try {
            refreshLayout.setRefreshing(false);
            JSONObject detailObj1 = new JSONObject(json);
            JSONObject detailObj2 = new JSONObject(json2);
            attendList.clear();
            float attend1 = Float.parseFloat(detailObj1.get("attendance").toString());
            float attend2 = Float.parseFloat(detailObj2.get("attendance").toString());
            // Rounds to two decimals: 87.456 and 85.1 give about 2.356, times 100 is 235.6,
            // rounded to 236, divided by 100 is 2.36.
            diff = Math.round((attend1 - attend2) * 100d) / 100d;
            JSONArray jsonArray = detailObj1.getJSONArray("subject");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObj = jsonArray.getJSONObject(i);
                Attend a = new Attend();
                a.setSubName(jObj.getString("sub_name"));
                a.setSubAttend(jObj.getString("sub_attend"));
                a.setSubCode(jObj.getString("sub_code"));
                attendList.add(a);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
       adapter.notifyDataSetChanged();


    }

    /**
     * Calendar.add handles rollover, so on the first day of a month this returns the last day of
     * the previous month.
     */
    private Date yesterday() {
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    private String getYesterdayDateString() {
        return new SimpleDateFormat("dd-MMM-yyyy").format(yesterday());
    }
    /**
     * Stores attendJson as today's row: if a row for today's date exists, every row with that date
     * is updated; otherwise a new row is inserted. It returns attendJson unchanged so callers can
     * keep using the saved text.
     */
    private String saveJsonData(String attendJson) {
        AttendanceDbHelper attendanceDbHelper = new AttendanceDbHelper(getActivity());
        SQLiteDatabase db = attendanceDbHelper.getReadableDatabase();
        Date currentTime = Calendar.getInstance().getTime();
        System.out.println("Current time => " + currentTime);
        String str = new SimpleDateFormat("dd-MMM-yyyy").format(currentTime);
        // Only the row count matters here; it decides update versus insert below.
        Cursor cursor = db.rawQuery("SELECT * FROM attendance where Date =? ", new String[]{str});
        try {
            int JsonColumnIndex = cursor.getColumnIndex("jsonString");
            int dateColumnIndex = cursor.getColumnIndex("Date");

            while (cursor.moveToNext()) {
                String Json = cursor.getString(JsonColumnIndex);
                String date = cursor.getString(dateColumnIndex);
            }
        } finally {
            cursor.close();
        }
        if (cursor.getCount() > 0) {
            SQLiteDatabase Update_db = attendanceDbHelper.getWritableDatabase();
            Date currentTime1 = Calendar.getInstance().getTime();
            System.out.println("Current time => " + currentTime1);
            String str1 = new SimpleDateFormat("dd-MMM-yyyy").format(currentTime1);
            ContentValues values = new ContentValues();
            values.put("jsonString", attendJson);
            values.put("Date", str1);
            String selection = "Date = ?";
            String[] selectionArgs = {str1};
            int count = Update_db.update(
                    "attendance",
                    values,
                    selection,
                    selectionArgs);
            if (count == -1) {
                Toast.makeText(getActivity(), "Error in saving user details", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getActivity(), "Updated Attendance data saved", Toast.LENGTH_SHORT).show();

            }
        } else {
            SQLiteDatabase data_db = attendanceDbHelper.getWritableDatabase();
            Date currentTime2 = Calendar.getInstance().getTime();
            System.out.println("Current time => " + currentTime2);
            String str2 = new SimpleDateFormat("dd-MMM-yyyy").format(currentTime2);
            ContentValues values = new ContentValues();
            values.put("jsonString", attendJson);
            values.put("Date", str2);
            // SQLiteDatabase.insert returns -1 when the row could not be written.
            long id = data_db.insert("attendance", null, values);
            if (id == -1) {
                Toast.makeText(getActivity(), "Error in saving user details", Toast.LENGTH_SHORT).show();

            }
        }
        attendanceDbHelper.close();
        return attendJson;
    }

    /**
     * Finds the ViewHolder of the tapped child, reads the date text it shows, loads that date's
     * cached JSON into attendata, clears attendList and renders it. Today and other dates go
     * through the same steps.
     */
    @Override
    public void onDateInteraction(View view, final View childview) {
            final DateAdapter.ViewHolder holder;
            String dateHolder;
            holder = (DateAdapter.ViewHolder) mlistDate.getChildViewHolder(childview);
            dateHolder=holder.getdate().getText().toString();
            Date currentTime = Calendar.getInstance().getTime();
            String str = new SimpleDateFormat("dd-MMM-yyyy").format(currentTime);
            if(dateHolder.equals(str)){
                AttendanceDbHelper helper = new AttendanceDbHelper(getActivity());
                SQLiteDatabase mDatabase = helper.getReadableDatabase();
                Cursor cursor = mDatabase.rawQuery("SELECT * FROM attendance where Date =? ", new String[]{dateHolder});
                try {
                    int JsonColumnIndex = cursor.getColumnIndex("jsonString");
                    int dateColumnIndex = cursor.getColumnIndex("Date");
                    // If no row matches the tapped date, attendata keeps its previous value, so
                    // the previously loaded day is rendered again.
                    while (cursor.moveToNext()) {
                        recordExists = true;
                        attendata = cursor.getString(JsonColumnIndex);
                        String date = cursor.getString(dateColumnIndex);
                        System.out.println("Date:" + date);
                    }
                } finally {
                    cursor.close();
                }
                helper.close();
                attendList.clear();
                fetchTodaysSavedData(attendata);
            }else {
                AttendanceDbHelper helper = new AttendanceDbHelper(getActivity());
                SQLiteDatabase mDatabase = helper.getReadableDatabase();
                Cursor cursor = mDatabase.rawQuery("SELECT * FROM attendance where Date =? ", new String[]{dateHolder});
                try {
                    int JsonColumnIndex = cursor.getColumnIndex("jsonString");
                    int dateColumnIndex = cursor.getColumnIndex("Date");
                    while (cursor.moveToNext()) {
                        recordExists = true;
                        attendata = cursor.getString(JsonColumnIndex);
                        String date = cursor.getString(dateColumnIndex);
                        System.out.println("Date:" + date);
                    }
                } finally {
                    cursor.close();
                }
                helper.close();
                attendList.clear();
                fetchTodaysSavedData(attendata);
            }
    }

    /**
     * Requests the attendlist endpoint with credentials and the index i appended, saves the
     * response as today's row through saveJsonData, and does not refresh any list.
     */
    private void fetchdetail(int i) {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading....");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        String url = "https://attendance.example/attendlist/" + userid + "&" + pwd + "&" + i;
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            dialog.setMessage("Response arrived!");
                            Log.d(VolleyLog.TAG, "onResponse: " + response);
                            JSONObject obj = new JSONObject(response);
                            saveJsonData(obj.toString());
                            dialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(VolleyLog.TAG, error.toString());
                Toast.makeText(getActivity(), "Some error occurred!!", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        // Same timeout and no-retry behaviour as in getDatafromServer, without touching the
        // refresh spinner.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the JSON for dateHolder and for the entry after it in sql_date (the next older row,
     * since sql_date is filled newest first by _ID), and returns the first attendance minus the
     * second, rounded to two decimals. It returns 0.0 when the older row has no JSON or parsing
     * fails. It overwrites attendata and attendataYester, which getDatafromServer reads later.
     */
    public double getDiff(String dateHolder) {
        AttendanceDbHelper helper = new AttendanceDbHelper(getActivity());
        SQLiteDatabase mDatabase = helper.getReadableDatabase();
        Date currentTime = Calendar.getInstance().getTime();
        System.out.println("Current time => " + currentTime + " resterday " + getYesterdayDateString());
        String str = new SimpleDateFormat("dd-MMM-yyyy").format(currentTime);
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM attendance where Date =? ", new String[]{dateHolder});
        // Precondition: dateHolder must be in sql_date and must not be its last element. For
        // example, with sql_date holding entries A, B and C and dateHolder A, index 0 plus 1
        // selects B.
        Cursor cursor2 = mDatabase.rawQuery("SELECT * FROM attendance where Date =? ", new String[]{sql_date.get(sql_date.indexOf(dateHolder) + 1)});
        try {
            int JsonColumnIndex = cursor.getColumnIndex("jsonString");
            int dateColumnIndex = cursor.getColumnIndex("Date");

            while (cursor.moveToNext()) {
                recordExists = true;
                attendata = cursor.getString(JsonColumnIndex);
                String date = cursor.getString(dateColumnIndex);
                System.out.println("Date:" + date);
            }
        } finally {
            cursor.close();
        }

        try {
            int JsonColumnIndex = cursor2.getColumnIndex("jsonString");
            int dateColumnIndex = cursor2.getColumnIndex("Date");

            while (cursor2.moveToNext()) {
                yesterdayRecordExists = true;
                attendataYester = cursor2.getString(JsonColumnIndex);
                String date = cursor2.getString(dateColumnIndex);
                System.out.println("Date:" + attendataYester);
            }
        } finally {
            cursor2.close();
        }
        helper.close();
        try {
            JSONObject detailObj1 = new JSONObject(attendata);

            if(attendataYester!=null){
                JSONObject detailObj2 = new JSONObject(attendataYester);
                float attend1 = Float.parseFloat(detailObj1.get("attendance").toString());
                float attend2 = Float.parseFloat(detailObj2.get("attendance").toString());
                return Math.round((attend1 - attend2) * 100d) / 100d;
            }else {
                return 0.0;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0.0;
    }

    /**
     * Rebuilds the date strip from the seven newest rows by _ID (newest first): the parallel
     * sqlData and sql_date lists are cleared and refilled, then one DateData entry is built per
     * row and the strip adapter is notified.
     */
    public void fetchSavedDateList() {
        AttendanceDbHelper helper = new AttendanceDbHelper(getActivity());
        SQLiteDatabase mDatabase = helper.getReadableDatabase();
        Cursor cursor3 = mDatabase.rawQuery("SELECT * FROM attendance ORDER BY _ID DESC LIMIT 7", null);
        sql_date.clear();
        sqlData.clear();
        try {
            int JsonColumnIndex = cursor3.getColumnIndex("jsonString");
            int dateColumnIndex = cursor3.getColumnIndex("Date");
            while (cursor3.moveToNext()) {
                recordExists = true;
                String data1 = cursor3.getString(JsonColumnIndex);
                String data2 = cursor3.getString(dateColumnIndex);
                sqlData.add(data1);
                sql_date.add(data2);

                System.out.println("data" + data1 + " date " + data2);
            }
        }
        finally {
            cursor3.close();
        }
        helper.close();
        try {
            data.clear();
            // Both bounds are checked so the parallel lists are never read past the shorter one.
            for(int i =0 ; i<sqlData.size() && i<sql_date.size();i++) {
                DateData dateData = new DateData();
                JSONObject detailObj = new JSONObject(sqlData.get(i));
                dateData.setAttendance(detailObj.get("attendance").toString());
                dateData.setDate(sql_date.get(i));
                // With a single saved day there is nothing to compare against, so its difference
                // is 0.0.
                if(sql_date.size()==1){
                    dateData.setDiff(0.0);
                }
                // Only the newest entry gets a computed difference, and only when an older row
                // exists, which keeps getDiff's index plus 1 inside sql_date; the other entries
                // keep DateData's default.
                if (i==0 && sqlData.size()>1){
                    dateData.setDiff(getDiff(sql_date.get(i)));
                }
                Log.d("error",sql_date.get(i));
                data.add(dateData);
            }

            dateAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
