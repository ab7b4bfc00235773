/*
 * Builds and shows the list of stored shell scripts for one page. The constructor starts a
 * background thread. On first run that thread seeds the database, either with promoted scripts
 * fetched from a remote JSON index or with six built-in commands; it then reads every row into
 * Script objects. A Handler bound to the constructing thread swaps the loading view for the list,
 * sorts it by name and wires item taps to the manage dialog. The list, the adapter and the
 * selected script are shared with other classes, which edit them and call notifyDataSetChanged.
 */
package com.valdaza.busybox.installer;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdaza.busybox.installer.util.Helpers;
import com.valdaza.busybox.installer.util.UpdateHelper;
import com.valdaza.busybox.installer.util.VersionParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Scripter {

    private static final String TAG = "Scripter";
    private static final String SCRIPTS_JSON_URL = "http://scripts.example/misc/scripts/scripts.js";

    private LinearLayout mLoadingProgress;
    /**
     * Shared with EditScript, which opens and closes it around its own writes; each method here
     * opens it before use and closes it after.
     */
    protected ScripterDB mDbHelper;
    private Activity mActivity;
    /**
     * This one list instance is handed to the adapter, so sorting it or adding to it in place
     * changes what the list shows.
     */
    protected List<Script> mScripts;
    /**
     * Set by an item click; other screens read it as the script to manage or edit.
     */
    protected Script mScript;
    private ListView mListView;
    protected ScripterListAdapter mAdapter;
    /**
     * Each entry has the keys name, url and promoted; this field is filled only when no database
     * file existed.
     */
    protected List<HashMap<String, Object>> mScriptsFromServer;
    private static final int MSG_LOAD_SCRIPTS = 0;

    private Animation mAppear;
    private Animation mDisappear;

    public Scripter(Activity activity, ViewGroup root) {
        mActivity = activity;
        mDbHelper = new ScripterDB(mActivity);
        mScripts = new ArrayList<Script>();
        mLoadingProgress = (LinearLayout)root.findViewById(R.id.loading_progress);
        mListView = (ListView)root.findViewById(R.id.List);
        mAdapter = new ScripterListAdapter(mActivity);

        mAppear = AnimationUtils.loadAnimation(mActivity, R.anim.appear);
        mDisappear = AnimationUtils.loadAnimation(mActivity, R.anim.disappear);

        // The constructor returns at once; the list appears only when the loader thread posts its
        // message.
        loadScripts();
    }

    /**
     * Must be checked before any open, because opening the helper creates the file.
     */
    private boolean databaseExists() {
        File file = mActivity.getDatabasePath(ScripterDB.DATABASE_NAME);
        return file.exists();
    }

    private void createDatabase() {
        mDbHelper.open(false);
        // With a connection and a non-empty index, only promoted entries are inserted, each with
        // commands downloaded from its url; if none is promoted, the table starts empty. Otherwise
        // six built-in scripts are inserted.
        if (UpdateHelper.isConnectedToNetwork(mActivity) && !mScriptsFromServer.isEmpty()) {
            for(HashMap<String, Object> s : mScriptsFromServer) {
                boolean promoted = (Boolean) s.get("promoted");
                if (promoted) {
                    String name = (String) s.get("name");
                    String url = (String) s.get("url");
                    String commands = VersionParser.readFromUrl(url);
                    // Last run time -1 marks a script as never run, and 0 means not set on boot;
                    // EditScript uses the same defaults.
                    mDbHelper.createScript(name, commands, -1, 0);
                }
            }
        } else {
            mDbHelper.createScript("Mount Read/Write", Helpers.getMountCommand("/system", "rw"), -1, 0);
            mDbHelper.createScript("Mount Read-Only", Helpers.getMountCommand("/system", "ro"), -1, 0);
            mDbHelper.createScript("Reboot", "reboot", -1, 0);
            mDbHelper.createScript("Reboot Recovery", "reboot recovery", -1, 0);
            mDbHelper.createScript("Power Off", "reboot -p", -1, 0);
            mDbHelper.createScript("View CPU Info", "cat /proc/cpuinfo", -1, 0);
        }
        mDbHelper.close();
    }

    private void loadScripts() {
        new Thread() {
            @Override
            public void run() {
                // Gives this worker thread its own message queue; mHandler, created with the
                // object, still delivers on the thread that built the Scripter.
                Looper.prepare();
                if (!databaseExists()) {
                    // The server fetch and the seeding run only on first launch, when no database
                    // file exists yet.
                    mScriptsFromServer = getScriptsFromServer();
                    createDatabase();
                }
                // mScripts is replaced before the message is sent, so the handler hands the
                // freshly read list to the adapter.
                mScripts = getScripts();
                mHandler.sendEmptyMessage(MSG_LOAD_SCRIPTS);
            }
        }.start();
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_SCRIPTS:

                    mLoadingProgress.startAnimation(mDisappear);
                    mLoadingProgress.setVisibility(View.GONE);

                    mListView.setVisibility(View.VISIBLE);
                    mListView.startAnimation(mAppear);

                    mListView.setDivider(mActivity.getResources().getDrawable(R.drawable.guide_line));
                    mListView.setSelector(R.drawable.home_bg);
                    mListView.setFastScrollEnabled(true);
                    // setListItems keeps a reference to mScripts rather than a copy, so later
                    // in-place changes reach the adapter.
                    mAdapter.setListItems(mScripts);
                    mListView.setAdapter(mAdapter);
                    // Sorting after setAdapter reorders the shared list and notifies the adapter,
                    // so the first draw is alphabetical.
                    sortScripts("ASC");
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The position indexes mScripts directly, which works because the
                            // adapter shows that exact list.
                            mScript = mScripts.get(position);
                            BusyboxActivity.getActivity().showDialog(BusyboxActivity.DIALOG_MANAGE_SCRIPT);
                        }
                    });
                    break;
            }
        }
    };

    private List<Script> getScripts() {
        List<Script> scripts = new ArrayList<Script>();
        mDbHelper.open(false);
        Cursor c = mDbHelper.fetchAllScripts();
        // On an empty table moveToFirst fails and the first read throws
        // CursorIndexOutOfBoundsException, which is logged. moveToNext is then false, and an empty
        // list is returned.
        c.moveToFirst();
        do {
            try {
                Script s = new Script();
                int rowId = c.getInt(ScripterDB.INDEX_ROWID);
                String name = c.getString(ScripterDB.INDEX_SCRIPT_NAME);
                String commands = c.getString(ScripterDB.INDEX_COMMANDS);
                long lastRunTime = c.getLong(ScripterDB.INDEX_LAST_RUNTIME);
                int setOnBoot = c.getInt(ScripterDB.INDEX_SET_ON_BOOT);
                s.setName(name);
                s.setCommands(commands);
                s.setLastRunTime(lastRunTime);
                s.setRowId(rowId);
                // The column stores 1 for true; any other value reads as false.
                s.setSetOnBoot(setOnBoot == 1);
                scripts.add(s);
            } catch (CursorIndexOutOfBoundsException e) {
                Log.i(TAG, "Failed getting script", e);
            }
        } while (c.moveToNext());
        c.close();
        mDbHelper.close();
        return scripts;
    }

    /**
     * Entries parsed before a JSONException are kept, so a malformed index yields a partial or
     * empty list instead of an error.
     */
    public static List<HashMap<String, Object>> getScriptsFromServer() {
        List<HashMap<String, Object>> scripts = new ArrayList<HashMap<String, Object>>();
        String jsonUrl = SCRIPTS_JSON_URL;
        String result = VersionParser.readFromUrl(jsonUrl);
        try {
            JSONObject json = new JSONObject(result);
            JSONArray jsonArray = json.getJSONArray("scripts");
            // Each entry needs name, url and promoted; a missing key throws, which stops parsing
            // at that entry.
            for(int i=0;i<jsonArray.length();i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                String url = jsonObject.getString("url");
                boolean promoted = jsonObject.getBoolean("promoted");
                HashMap<String, Object> obj = new HashMap<String, Object>();
                obj.put("name", name);
                obj.put("url", url);
                obj.put("promoted", promoted);
                scripts.add(obj);
            }
        } catch (JSONException e) {
            Log.d(TAG, "Failed parsing " + SCRIPTS_JSON_URL, e);
        }
        return scripts;
    }

    /**
     * Sorts in place, so the adapter, which holds the same list, sees the new order once notified.
     */
    protected void sortScripts(String direction) {
        Collections.sort(mScripts, new NameComparator(direction));
        mAdapter.notifyDataSetChanged();
    }

    class ScripterListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<Script> mScripts;

        public ScripterListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // Reports zero items until setListItems is called.
            return mScripts == null ? 0 : mScripts.size();
        }

        public Script getItem(int position) {
            return mScripts.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the id; row ids stay on the Script objects.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A row is inflated only when no recycled view is offered; recycled rows reuse the
            // holder stored in their tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.script_item, null);
                holder = new ViewHolder();
                holder.mName = (TextView) convertView.findViewById((R.id.ScriptName));
                holder.mDate = (TextView) convertView.findViewById((R.id.ScriptDate));
                holder.mImg = (ImageView) convertView.findViewById((R.id.setAtBoot));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.setScript(mScripts.get(position));

            return convertView;
        }

        public void setListItems(List<Script> scripts) {
            mScripts = scripts;
        }

        public class ViewHolder {

            private TextView mName;
            private TextView mDate;
            private ImageView mImg;

            public void setScript(Script script) {
                mName.setText(script.getName());
                mName.setTypeface(BusyboxActivity.mMainFont);
                mDate.setTypeface(BusyboxActivity.mMainFont);
                // -1 means never run and hides the date. Otherwise the epoch milliseconds are
                // formatted as month/day/year with 12-hour time and an AM/PM marker.
                if (script.getLastRunTime() != -1) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
                    String date = sdf.format(script.getLastRunTime());
                    mDate.setText(mActivity.getString(R.string.last_run, date));
                    mDate.setVisibility(View.VISIBLE);
                } else {
                    mDate.setVisibility(View.GONE);
                }

                // The icon shows only for scripts flagged to run at boot.
                if (script.isSetOnBoot()) {
                    mImg.setVisibility(View.VISIBLE);
                } else {
                    mImg.setVisibility(View.GONE);
                }

            }
        }
    }

    class NameComparator implements Comparator<Script> {

        String direction;

        public NameComparator(String direction) {
            this.direction = direction;
        }

        public int compare(Script script1, Script script2) {
            String result1 = script1.getName().toLowerCase();
            String result2 = script2.getName().toLowerCase();
            // Compares lower-cased names, so case is ignored: ascending puts "power off" before
            // "reboot". Only the exact string DESC reverses the order; any other value, including
            // null, sorts ascending.
            return "DESC".equals(direction) ? result2.compareTo(result1) : result1.compareTo(result2);
        }
    }
}
