/*
 * Lets the user create or edit one script's name and commands, then saves it. The launching intent
 * supplies the starting name, the commands and a new-script flag. Save checks that both fields are
 * non-blank and writes to the scripts database. When the scripts list object exists, Save also
 * updates its in-memory list and adapter, so the list redraws without a reload. Cancel just closes
 * the screen.
 */
package com.valdaza.busybox.installer;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class EditScript extends Activity implements View.OnClickListener {

    private EditText mEtName;
    private EditText mEtCmds;

    /**
     * Read once from the intent. It decides whether Save inserts a new row or updates the row of
     * the script last selected in the list.
     */
    private boolean mIsNewScript;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it; on Honeycomb and later the default theme stays.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) setTheme(android.R.style.Theme_Light);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_script);

        // The extras are required, and name must be non-null because the title line calls equals
        // on it; an empty name leaves the title without the arrow suffix.
        Bundle extras = getIntent().getExtras();
        String name = extras.getString("name");
        String commands = extras.getString("commands");
        mIsNewScript = extras.getBoolean("isNewScript");

        setTitle(getString(R.string.tab_scripter) + (name.equals("") ? "" : " -> " + name));

        TextView tvName = (TextView) findViewById(R.id.ScriptName);
        mEtName = (EditText) findViewById(R.id.ScriptNameEt);
        TextView tvCmds = (TextView) findViewById(R.id.ScriptCommands);
        mEtCmds = (EditText) findViewById(R.id.ScriptCommandsEt);
        Button btnCancel = (Button) findViewById(R.id.Btn_Cancel);
        Button btnSave = (Button) findViewById(R.id.Btn_Save);

        tvName.setTypeface(BusyboxActivity.mTitleFont);
        tvCmds.setTypeface(BusyboxActivity.mTitleFont);
        btnCancel.setTypeface(BusyboxActivity.mMainFont);
        btnSave.setTypeface(BusyboxActivity.mMainFont);

        mEtName.setTypeface(BusyboxActivity.mMainFont);
        mEtCmds.setTypeface(BusyboxActivity.mMainFont);

        mEtName.setText(name);
        mEtCmds.setText(commands);

        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Btn_Cancel:
                finish();
                break;
            case R.id.Btn_Save:
                String commands = mEtCmds.getText().toString();
                String name = mEtName.getText().toString();

                // Blank or whitespace-only input shows a toast and breaks out of the switch
                // without finishing, so the user can correct it and save again.
                if (name.trim().equals("")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.scripter_error_no_name), Toast.LENGTH_LONG).show();
                    break;
                }

                if (commands.trim().equals("")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.scripter_error_no_commands), Toast.LENGTH_LONG).show();
                    break;
                }

                // The value at index 2 is cast to Scripter, so it must be one or null.
                Scripter scripter = (Scripter) BusyboxFragment.getData(2);
                if (scripter == null) {
                    // The scripts page is not built yet; it reads the database when it is.
                    if (mIsNewScript) {
                        // Only a new script is stored in this branch, through a fresh helper; the
                        // activity closes either way.
                        ScripterDB db = new ScripterDB(this).open(false);
                        db.createScript(name, commands, -1, 0);
                        db.close();
                    }
                    finish();
                    break;
                }
                // This is the same helper the list uses; it is opened for these writes and closed
                // again before the adapter is refreshed.
                scripter.mDbHelper.open(false);

                if (mIsNewScript) {
                    scripter.mDbHelper.createScript(name, commands, -1, 0);
                    Script script = new Script();
                    script.setCommands(commands);
                    script.setLastRunTime(-1);
                    script.setName(name);
                    // The row id is read back from the autoincrement sequence right after the
                    // insert, so the in-memory script matches the new row. A last run time of -1
                    // means never run, which hides the date in the list.
                    script.setRowId(scripter.mDbHelper.getLastID());
                    script.setSetOnBoot(false);
                    // This is the very list the adapter shows, so adding to it changes the screen;
                    // sortScripts re-sorts it by name and notifies the adapter.
                    scripter.mScripts.add(script);
                    scripter.sortScripts("ASC");
                } else {
                    // mScript is the item last tapped in the list, so editing relies on the list
                    // having set it before this screen opened; both the row and the object are
                    // updated so they stay in step.
                    Script script = scripter.mScript;
                    scripter.mDbHelper.updateField(script.getRowId(), ScripterDB.KEY_SCRIPT_NAME, name);
                    scripter.mDbHelper.updateField(script.getRowId(), ScripterDB.KEY_COMMANDS, commands);
                    script.setName(name);
                    script.setCommands(commands);
                }
                scripter.mDbHelper.close();
                scripter.mAdapter.notifyDataSetChanged();

                finish();
        }
    }
}
