/*
 * Shows the signed-in user's overall and per-subject attendance, preferring a copy cached in the
 * local attendance table for today and otherwise fetching it from the network. onCreateView reads
 * the stored credentials from the user table and the cached rows for today and yesterday. It then
 * renders today's cached JSON, with the change against yesterday when both exist, or calls
 * getDatafromServer. The server response is written back through saveJsonData, which updates or
 * inserts today's row, before it is rendered. Every render path fills the shared attendList that
 * the adapter displays and sets the summary views found in onCreateView, so those views must exist
 * first.
 */
package com.syritra.hajiriapp.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.syritra.hajiriapp.R;
import com.syritra.hajiriapp.data.Attendance;
import com.syritra.hajiriapp.data.AttendanceDbHelper;
import com.syritra.hajiriapp.data.UserContract.AttendanceEntry;
import com.syritra.hajiriapp.data.UserContract.UserEntry;
import com.syritra.hajiriapp.data.UserDbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceFragment extends Fragment {

    FirebaseAuth auth;
    private RecyclerView mList;
    private RecyclerView.Adapter adapter;
    /**
     * Credentials from the last row of the user table, appended to the request URL; they stay null
     * when that table has no rows.
     */
    private String userid, pwd;
    /**
     * The same list instance is handed to the adapter, so render paths change it in place and then
     * call notifyDataSetChanged.
     */
    private List<Attend> attendList;
    private DividerItemDecoration dividerItemDecoration;
    private LinearLayoutManager linearLayoutManager;
    TextView attendance, username, welcome, textView, different_att;
    ImageView refresh;
    ProgressDialog dialog;
    /**
     * attendata and attendataYester hold the cached JSON text for today and yesterday, or null
     * when no row was found for that date.
     */
    String data_attend, attendata, attendataYester;

    SQLiteDatabase mDatabase;
    RequestQueue requestQueue;

    Boolean recordExists, yesterdayRecordExists;

    List<Attendance> attendanceList;

    /**
     * The flags start as false rather than null because they are boxed Booleans.
     */
    public AttendanceFragment() {
        recordExists = false;
        yesterdayRecordExists = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is not attached here because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_attendance, container, false);

        auth = FirebaseAuth.getInstance();
        mList = view.findViewById(R.id.recylerview);
        refresh = view.findViewById(R.id.refresh);
        username = view.findViewById(R.id.username);
        attendance = view.findViewById(R.id.attendance);
        textView = view.findViewById(R.id.textView);
        welcome = view.findViewById(R.id.welcome);
        different_att = view.findViewById(R.id.diff);

        // This needs a signed-in user; a null display name becomes an empty string through
        // Objects.toString.
        welcome.setText("Welcome," + Objects.toString(auth.getCurrentUser().getDisplayName(), ""));

        attendList = new ArrayList<>();

        adapter = new AttendAdapter(getActivity(), attendList);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The list's own size does not depend on how many subjects the adapter holds, which lets
        // RecyclerView skip relayout when items change.
        mList.setHasFixedSize(true);
        mList.setLayoutManager(linearLayoutManager);
        mList.setAdapter(adapter);

        // Refresh always goes to the network, and the result overwrites today's cached row.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDatafromServer();
            }
        });

        UserDbHelper mDbHelper = new UserDbHelper(getActivity());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String[] projection = {
                UserEntry.COLUMN_USER_NAME,
                UserEntry.COLUMN_USER_PASSWORD,
        };

        Cursor cursor = db.query(UserEntry.TABLE_NAME, projection, null,
                null, null, null, null);

        int usernameColumnIndex = cursor.getColumnIndex(UserEntry.COLUMN_USER_NAME);
        int passwordColumnIndex = cursor.getColumnIndex(UserEntry.COLUMN_USER_PASSWORD);
        // Iterate through all the returned rows in the cursor

        try {
            // Each row overwrites the previous values, so with several stored users the last row
            // wins.
            while (cursor.moveToNext()) {
                // Use that index to extract the String value of the user
                // at the current row the cursor is on.
                userid = cursor.getString(usernameColumnIndex);
                pwd = cursor.getString(passwordColumnIndex);
            }
        } finally {
            // Always close the cursor when you're done reading from it. This releases all its
            // resources and makes it invalid.
            cursor.close();
        }
        // The helper is closed only after the cursor, because the cursor reads through the
        // helper's open database.
        mDbHelper.close();


        AttendanceDbHelper attendanceDbHelper = new AttendanceDbHelper(getActivity());

        SQLiteDatabase mDatabase = attendanceDbHelper.getReadableDatabase();

        //current DATE
        Date currentTime = Calendar.getInstance().getTime();
        // The same pattern and default locale are used in saveJsonData and getYesterdayDateString;
        // the Date column is matched by exact string, so all three must format identically.
        String date_n = new SimpleDateFormat("dd-MMM-yyyy").format(currentTime);
        System.out.println("Current time => " + currentTime + " resterday " + getYesterdayDateString());


        // cursor1 holds today's rows and cursor2 yesterday's; cursor3 returns every row and is
        // used only for logging.
        Cursor cursor1 = mDatabase.rawQuery("SELECT * FROM attendance where Date =? ", new String[]{date_n});

        //resterday date
        Cursor cursor2 = mDatabase.rawQuery("SELECT * FROM attendance where Date =? ", new String[]{getYesterdayDateString()});

        Cursor cursor3 = mDatabase.rawQuery("SELECT * FROM attendance", null);

        int jsonColumnIndex = cursor1.getColumnIndex(AttendanceEntry.COLUMN_JSON_STRING);
        int dateColumnIndex = cursor1.getColumnIndex(AttendanceEntry.COLUMN_DATE);

        int allJsonColumnIndex = cursor3.getColumnIndex(AttendanceEntry.COLUMN_JSON_STRING);
        int allDateColumnIndex = cursor3.getColumnIndex(AttendanceEntry.COLUMN_DATE);
        try {
            // If several rows share today's date, attendata ends up with the last one's JSON.
            while (cursor1.moveToNext()) {
                recordExists = true;
                attendata = cursor1.getString(jsonColumnIndex);

                String date2 = cursor1.getString(dateColumnIndex);

                System.out.println("Date:" + date2);
            }
            while (cursor3.moveToNext()) {
                recordExists = true;
                System.out.println("data" + cursor3.getString(allJsonColumnIndex));
                System.out.println(cursor3.getString(allDateColumnIndex));
            }
        } finally {
            // Always close the cursor when you're done reading from it. This releases all its
            // resources and makes it invalid.
            cursor1.close();
            cursor3.close();
        }

        try {
            int yesterdayJsonColumnIndex = cursor2.getColumnIndex(AttendanceEntry.COLUMN_JSON_STRING);
            int yesterdayDateColumnIndex = cursor2.getColumnIndex(AttendanceEntry.COLUMN_DATE);

            // As with today, the last matching row supplies yesterday's JSON.
            while (cursor2.moveToNext()) {
                yesterdayRecordExists = true;
                attendataYester = cursor2.getString(yesterdayJsonColumnIndex);

                String date_data = cursor2.getString(yesterdayDateColumnIndex);

                System.out.println("Date:" + attendataYester);
            }
        } finally {
            // Always close the cursor when you're done reading from it. This releases all its
            // resources and makes it invalid.
            cursor2.close();
        }
        attendanceDbHelper.close();
        System.out.println("cursor" + attendata);
        System.out.println("Cursor yesterday" + attendataYester);


        // Today and yesterday both cached shows today's data with the change; only today cached
        // shows it without a change; no row for today fetches from the server, which still
        // compares against yesterday if attendataYester was found.
        if (cursor1.getCount() > 0) {
            if (cursor2.getCount() > 0) {
                fetchSavedData(attendata, attendataYester);
            }
            else {
                fetchTodaysSavedData(attendata);

            }
        } else {
            getDatafromServer();
        }
        return view;
    }

    /**
     * Shows a modal progress dialog and queues a single request; the response is cached by
     * saveJsonData before it is rendered, and both callbacks dismiss the dialog.
     */
    private void getDatafromServer() {

        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading....");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The base comes from the attendance.server system property or the built-in default,
        // followed by the raw userid, an ampersand and pwd; for userid "ab" and pwd "cd" the tail
        // is "ab&cd", and a null value becomes the text null.
        String url = System.getProperty("attendance.server", "https://attendance-api.example/") + userid + "&" + pwd;
        // This constructor issues a GET, and Volley delivers both callbacks on the main thread, so
        // views can be touched directly.
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    dialog.setMessage("Response arrived!");
                    JSONObject jsonObject = new JSONObject(response);
                    // The response is parsed before saving, so a body that is not JSON throws here
                    // and nothing is cached; the stored and rendered text is the re-serialized
                    // object.
                    String attendanceSavedData = saveJsonData(jsonObject.toString());
                    // With yesterday's data available, the fresh data is rendered through
                    // fetchSavedData so the change is shown; otherwise it is rendered inline
                    // without a change.
                    if (attendataYester != null) {
                        dialog.dismiss();
                        fetchSavedData(attendanceSavedData,attendataYester);
                    }
                    else {
                        JSONObject attenResponse = new JSONObject(attendanceSavedData);

                        attendance.setVisibility(View.VISIBLE);
                        username.setVisibility(View.VISIBLE);
                        refresh.setVisibility(View.VISIBLE);
                        // Clearing before adding keeps repeated refreshes from duplicating subject
                        // rows.
                        attendList.clear();
                        welcome.setVisibility(View.INVISIBLE);
                        Toast.makeText(getActivity(), "Data Received", Toast.LENGTH_SHORT).show();

                        // The attendance value is read as text and parsed: "74.5" is below 75 and
                        // turns red, while "75" stays white.
                        if (Float.parseFloat(attenResponse.get("attendance").toString()) < 75) {
                            attendance.setTextColor(Color.RED);
                            textView.setTextColor(Color.RED);
                            attendance.setText(attenResponse.get("attendance").toString() + "%");
                        } else {
                            attendance.setTextColor(Color.WHITE);
                            textView.setTextColor(Color.WHITE);
                            attendance.setText(attenResponse.get("attendance").toString() + "%");
                        }
                        username.setText(attenResponse.get("user_name").toString());

                        // Each subject must carry the string fields sub_name, sub_attend and
                        // sub_code; a missing key throws JSONException and ends in the catch
                        // below.
                        JSONArray attendArray = attenResponse.getJSONArray("subject");
                        for (int i = 0; i < attendArray.length(); i++) {
                            JSONObject jsonObject1 = attendArray.getJSONObject(i);
                            Attend attend = new Attend();
                            attend.setSubName(jsonObject1.getString("sub_name"));
                            attend.setSubAttend(jsonObject1.getString("sub_attend"));
                            attend.setSubCode(jsonObject1.getString("sub_code"));

                            attendList.add(attend);
                        }
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    refresh.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), "Some error occurred!!", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are logged, and the same retry affordance as a parse
                // failure is offered.
                Log.d(VolleyLog.TAG, error.toString());
                refresh.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), "Some error occurred!!", Toast.LENGTH_SHORT).show();
                dialog.dismiss();

            }
        });
        // Each attempt may wait 50000 ms; retry rethrows the error, so no retry happens and the
        // first failure goes straight to the error listener.
        RetryPolicy retryPolicy = new RetryPolicy() {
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

        };

        request.setRetryPolicy(retryPolicy);

        // One queue is created lazily and reused for every refresh tap in this fragment.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(request);
    }

    /**
     * Stopping the queue halts its dispatchers, so queued requests are no longer processed once
     * the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Renders today's cached JSON without a comparison; it does not clear attendList because its
     * only caller runs right after onCreateView creates a fresh list.
     */
    private void fetchTodaysSavedData(String attendanceSavedData) {
        try {
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Loading....");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
                dialog.setMessage("Response arrived!");
                JSONObject attenResponse = new JSONObject(attendanceSavedData);

                attendance.setVisibility(View.VISIBLE);
                username.setVisibility(View.VISIBLE);
                refresh.setVisibility(View.VISIBLE);
                welcome.setVisibility(View.INVISIBLE);
                Toast.makeText(getActivity(), "Data Received", Toast.LENGTH_SHORT).show();

                // At 75 or above only the text is set, so the colours stay as the layout defines
                // them.
                if (Float.parseFloat(attenResponse.get("attendance").toString()) < 75) {
                    attendance.setTextColor(Color.RED);
                    textView.setTextColor(Color.RED);
                    attendance.setText(attenResponse.get("attendance").toString() + "%");
                } else {
                    attendance.setText(attenResponse.get("attendance").toString() + "%");
                }
                username.setText(attenResponse.get("user_name").toString());

                JSONArray attendArray = attenResponse.getJSONArray("subject");
                for (int i = 0; i < attendArray.length(); i++) {
                    JSONObject jsonObject1 = attendArray.getJSONObject(i);
                    Attend attend = new Attend();
                    attend.setSubName(jsonObject1.getString("sub_name"));
                    attend.setSubAttend(jsonObject1.getString("sub_attend"));
                    attend.setSubCode(jsonObject1.getString("sub_code"));

                    attendList.add(attend);
                }
                adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialog.dismiss();

    }

    /**
     * Renders the first JSON and shows its overall attendance minus the second's, using the same
     * layout as the server path.
     */
    private void fetchSavedData(String attendanceSavedData, String secondAttdata) {
        try {
           JSONObject attenResponse1 = new JSONObject(attendanceSavedData);

           JSONObject previous_attendData = new JSONObject(secondAttdata);

           attendance.setVisibility(View.VISIBLE);
           username.setVisibility(View.VISIBLE);
           refresh.setVisibility(View.VISIBLE);
           attendList.clear();
           welcome.setVisibility(View.INVISIBLE);
           Toast.makeText(getActivity(), "Data Received", Toast.LENGTH_SHORT).show();

           Float attend1 = Float.parseFloat(attenResponse1.get("attendance").toString());
           Float attend2 = Float.parseFloat(previous_attendData.get("attendance").toString());

           Float difference = attend1-attend2;
           // Round the difference to two decimal places
           double actual_diff = Math.round(difference * 100d) / 100d;

           // Zero or more gets an explicit plus sign in white, such as "(+2.17)"; a negative value
           // already carries its minus sign and is shown in red, such as "(-1.0)".
           if (actual_diff >= 0.0) {
               different_att.setVisibility(View.VISIBLE);
               different_att.setText("(+" + actual_diff + ")");
               different_att.setTextColor(Color.WHITE);
           } else {
               different_att.setVisibility(View.VISIBLE);
               different_att.setText("(" + actual_diff + ")");
               different_att.setTextColor(Color.RED);
           }

           if (Float.parseFloat(attenResponse1.get("attendance").toString()) < 75) {
               attendance.setTextColor(Color.RED);
               textView.setTextColor(Color.RED);
               attendance.setText(attenResponse1.get("attendance").toString() + "%");
           } else {
               attendance.setTextColor(Color.WHITE);
               textView.setTextColor(Color.WHITE);
               attendance.setText(attenResponse1.get("attendance").toString() + "%");
           }
           username.setText(attenResponse1.get("user_name").toString());

           JSONArray attendArray = attenResponse1.getJSONArray("subject");
           for (int i = 0; i < attendArray.length(); i++) {
               JSONObject jsonObject1 = attendArray.getJSONObject(i);
               Attend attend = new Attend();
               attend.setSubName(jsonObject1.getString("sub_name"));
               attend.setSubAttend(jsonObject1.getString("sub_attend"));
               attend.setSubCode(jsonObject1.getString("sub_code"));
               attendList.add(attend);
           }
       } catch (JSONException e) {
           e.printStackTrace();
        }
            // Notifying outside the try means subjects added before a parse error are still shown.
            adapter.notifyDataSetChanged();
    }

    /**
     * Writes the response as the single cached value for today's date, updating existing rows or
     * inserting a new one, and returns the input unchanged so callers can chain rendering on it.
     */
    private String saveJsonData(String response) {
        AttendanceDbHelper attendanceDbHelper = new AttendanceDbHelper(getActivity());

        SQLiteDatabase ndatabase = attendanceDbHelper.getReadableDatabase();

        Date currentTime = Calendar.getInstance().getTime();
        System.out.println("Current time => " + currentTime);

        String date = new SimpleDateFormat("dd-MMM-yyyy").format(currentTime);


        // The query only checks whether today already has a row; the values read in the loop are
        // discarded.
        Cursor cursor = ndatabase.rawQuery("SELECT * FROM attendance where Date =? ", new String[]{date});

        int jsonColumnIndex = cursor.getColumnIndex(AttendanceEntry.COLUMN_JSON_STRING);
        int dateColumnIndex = cursor.getColumnIndex(AttendanceEntry.COLUMN_DATE);
        // Iterate through all the returned rows in the cursor

        try {
            while (cursor.moveToNext()) {
                // Use that index to extract the String value
                // at the current row the cursor is on.
                String attenData = cursor.getString(jsonColumnIndex);
                String attendDate = cursor.getString(dateColumnIndex);
            }
        } finally {
            // Always close the cursor when you're done reading from it. This releases all its
            // resources and makes it invalid.
            cursor.close();
        }

        if (cursor.getCount() > 0) {
            // Gets the data repository in write mode
            SQLiteDatabase db = attendanceDbHelper.getWritableDatabase();

            Date currentTime1 = Calendar.getInstance().getTime();
            System.out.println("Current time => " + currentTime1);

            String date1 = new SimpleDateFormat("dd-MMM-yyyy").format(currentTime1);

            // Create a ContentValues object where column names are the keys,
            // and the attendance data and date are the values.


            ContentValues values = new ContentValues();
            values.put(AttendanceEntry.COLUMN_JSON_STRING, response);
            values.put(AttendanceEntry.COLUMN_DATE, date1);

            // Every row whose Date equals today receives the new JSON, so duplicate rows for a
            // date stay identical.
            int count = db.update(AttendanceEntry.TABLE_NAME, values, AttendanceEntry.COLUMN_DATE + " = ?", new String[]{date1});
            if (count == -1) {
                Toast.makeText(getActivity(), "Error in saving user details", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Updated Attendance data saved", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // Gets the data repository in write mode
            SQLiteDatabase db = attendanceDbHelper.getWritableDatabase();

            Date currentTime1 = Calendar.getInstance().getTime();
            System.out.println("Current time => " + currentTime1);

            String date1 = new SimpleDateFormat("dd-MMM-yyyy").format(currentTime1);

            // Create a ContentValues object where column names are the keys,
            // and the attendance data and date are the values.


            ContentValues values = new ContentValues();
            values.put(AttendanceEntry.COLUMN_JSON_STRING, response);
            values.put(AttendanceEntry.COLUMN_DATE, date1);

            // insert returns -1 when the row could not be written.
            long newRowId = db.insert(AttendanceEntry.TABLE_NAME, null, values);
            if (newRowId == -1) {
                // If the row ID is -1, then there was an error with insertion.
                Toast.makeText(getActivity(), "Error in saving user details", Toast.LENGTH_SHORT).show();
            } else {
                // Otherwise, the insertion was successful.
                Toast.makeText(getActivity(), "User Attendance data saved", Toast.LENGTH_SHORT).show();
            }
        }
        // Closing the helper closes both database handles opened above.
        attendanceDbHelper.close();
        return response;
    }

    /**
     * Calendar.add rolls across month and year boundaries, so the first day of a month gives the
     * last day of the previous month.
     */
    private Date yesterday() {
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }


    /**
     * Uses the same pattern as the stored dates so the yesterday query can match them by exact
     * string.
     */
    private String getYesterdayDateString() {
        return new SimpleDateFormat("dd-MMM-yyyy").format(yesterday());
    }


}
