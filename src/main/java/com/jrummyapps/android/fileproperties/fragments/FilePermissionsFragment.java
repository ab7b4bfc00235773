/*
 * Shows a file's mode bits and owner/group as editable checkboxes and labels, and applies changes
 * through root command tasks. onViewCreated reads the file from the arguments and calls
 * restoreState, which either reads the current permission from the file or takes the saved Bundle
 * values. It then binds the views and fills them through setPermissions, setOwner and setGroup.
 * Each checkbox change rebuilds the symbolic string and its converted mode text. The UID list,
 * picker selections and root command results all arrive over EventBus, which stays registered from
 * onCreate to onDestroy.
 */
package com.jrummyapps.android.fileproperties.fragments;

import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core2.AppContext;
import app.res.LayoutIds;
import app.res.StringResources;
import app.res.ViewIds;
import app.common.core.res.dialogs.UidPicker;
import core.framework.app.ui.fragments.BaseFragment;
import app.util.ToastUtil;

import com.google.android.material.snackbar.Snackbar;
import com.jrummyapps.android.fileproperties.models.Uid;
import com.jrummyapps.android.fileproperties.tasks.BaseRootTask;
import com.jrummyapps.android.fileproperties.tasks.RootCommandTask;
import com.jrummyapps.android.fileproperties.tasks.RootCommandWithArgsTask;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.IdResolver;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.materialviewpager.ScrollPagerHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilePermissionsFragment extends BaseFragment
    implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

  // Collects known system UIDs plus the UIDs of installed apps and posts the list on the event bus.
  private static class LoadUidsTask extends AsyncTask<Void, Void, ArrayList<Uid>> {

    /**
     * System UIDs are added first, in the order the SparseArray holds them, and installed apps
     * follow sorted by uid.
     */
    @Override
    protected ArrayList<Uid> doInBackground(Void... voids) {
      ArrayList<Uid> uids = new ArrayList<>();

      SparseArray<String> uidNames = IdResolver.getUidNames();
      for (int i = 0, size = uidNames.size(); i < size; i++) {
        uids.add(new Uid(uidNames.keyAt(i), uidNames.valueAt(i)));
      }

      List<ApplicationInfo> applicationInfoList = AppContext.getApplication().getPackageManager()
          .getInstalledApplications(0);
      // Sorts ascending by uid using explicit comparisons rather than subtraction, so the result
      // cannot overflow.
      Collections.sort(applicationInfoList, new Comparator<ApplicationInfo>() {
        @Override
        public int compare(ApplicationInfo info1, ApplicationInfo info2) {
          if (info1.uid > info2.uid) {
            return 1;
          } else if (info1.uid < info2.uid) {
            return -1;
          }
          return 0;
        }
      });

      for (ApplicationInfo info : applicationInfoList) {
        // Skips apps whose uid already has a system name. The check is only against those names,
        // so several packages sharing one uid each get their own entry.
        if (uidNames.get(info.uid) == null) {
          String name = IdResolver.getName(info.uid);
          String packageName = info.packageName;
          // The icon Uri only carries the package name under a "pkg" scheme; whatever loads icons
          // must understand that form.
          Uri icon = Uri.parse("pkg:" + packageName);
          uids.add(new Uid(info.uid, name, icon));
        }
      }

      return uids;
    }

    @Override
    protected void onPostExecute(ArrayList<Uid> uids) {
      // Runs on the main thread and reaches onEvent(ArrayList<Uid>) of each registered subscriber.
      // A fragment destroyed before the task ends has unregistered and receives nothing.
      EventBus.getDefault().post(uids);
    }
  }

  /**
   * Set from the arguments at the start of onViewCreated; restoreState, setPermissions and the
   * event handlers all read it.
   */
  private LocalFile file;

  private CheckBox ownerSetuidBox;

  private CheckBox ownerReadBox;

  private CheckBox ownerWriteBox;

  private CheckBox ownerExecuteBox;

  private CheckBox groupSetgidBox;

  private CheckBox groupReadBox;

  private CheckBox groupWriteBox;

  private CheckBox groupExecuteBox;

  private CheckBox otherStickyBox;

  private CheckBox otherReadBox;

  private CheckBox otherWriteBox;

  private CheckBox otherExecuteBox;

  private CheckBox recursiveBox;

  private CheckBox recursiveOwnerBox;

  private Button applyButton;

  private Button applyOwnerButton;

  private Button pickUidButton;

  private Button pickGidButton;

  private TextView permissionsText;

  private TextView modeText;

  private TextView ownerText;

  private TextView groupText;

  /**
   * Symbolic string of 9 or 10 characters, used only to fill the checkboxes in onViewCreated.
   */
  private String permissions;

  private String owner;

  private String group;

  /**
   * Stays null until LoadUidsTask delivers the list or a saved Bundle restores it; while null, the
   * pick buttons do nothing.
   */
  private ArrayList<Uid> uids;

  /**
   * Builds the 9-character symbolic mode from the boxes: read, write and execute per class. The
   * execute slot also encodes setuid, setgid or sticky. For example, owner execute plus setuid
   * gives 's', setuid alone gives 'S', and all boxes but the specials checked except group/other
   * write gives "rwxr-xr-x".
   */
  private String getPermissionString() {
    StringBuilder builder = new StringBuilder();

    if (ownerReadBox.isChecked()) {
      builder.append('r');
    } else {
      builder.append('-');
    }

    if (ownerWriteBox.isChecked()) {
      builder.append('w');
    } else {
      builder.append('-');
    }

    if (ownerExecuteBox.isChecked()) {
      if (ownerSetuidBox.isChecked()) {
        builder.append('s');
      } else {
        builder.append('x');
      }
    } else {
      if (ownerSetuidBox.isChecked()) {
        builder.append('S');
      } else {
        builder.append('-');
      }
    }

    if (groupReadBox.isChecked()) {
      builder.append('r');
    } else {
      builder.append('-');
    }

    if (groupWriteBox.isChecked()) {
      builder.append('w');
    } else {
      builder.append('-');
    }

    if (groupExecuteBox.isChecked()) {
      if (groupSetgidBox.isChecked()) {
        builder.append('s');
      } else {
        builder.append('x');
      }
    } else {
      if (groupSetgidBox.isChecked()) {
        builder.append('S');
      } else {
        builder.append('-');
      }
    }

    if (otherReadBox.isChecked()) {
      builder.append('r');
    } else {
      builder.append('-');
    }

    if (otherWriteBox.isChecked()) {
      builder.append('w');
    } else {
      builder.append('-');
    }

    if (otherExecuteBox.isChecked()) {
      if (otherStickyBox.isChecked()) {
        builder.append('t');
      } else {
        builder.append('x');
      }
    } else {
      if (otherStickyBox.isChecked()) {
        builder.append('T');
      } else {
        builder.append('-');
      }
    }

    return builder.toString();
  }

  /**
   * The file is stored under "file", the same key onViewCreated reads back.
   */
  public static FilePermissionsFragment newInstance(LocalFile file) {
    FilePermissionsFragment fragment = new FilePermissionsFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("file", file);
    fragment.setArguments(bundle);
    return fragment;
  }

  private void setPermissions(String permissions) {
    // The pattern also admits file-type characters such as d, l or p. Any of these appearing in
    // the nine permission slots falls through the switch and leaves that box unchanged.
    if (!permissions.matches("[rwxSTstdcb\\-lp?]+")) {
      throw new IllegalArgumentException("Invalid characters in string " + permissions);
    }

    int length = permissions.length();

    // A 10-character string carries a leading type character, which is dropped; for example
    // "drwxr-xr-x" becomes "rwxr-xr-x".
    if (length == 10) {
      permissions = permissions.substring(1);
    } else if (length != 9) {
      throw new IllegalArgumentException(
          "Invalid length. Expected 9 or 10, got " + length + " '" + permissions + "'");
    }

    // The order matches the string positions, so idx selects the box for that character. The
    // special bits sit at positions 2, 5 and 8.
    CheckBox[] views = new CheckBox[]{
        ownerReadBox,
        ownerWriteBox,
        ownerExecuteBox,
        groupReadBox,
        groupWriteBox,
        groupExecuteBox,
        otherReadBox,
        otherWriteBox,
        otherExecuteBox};

    for (int idx = 0; idx < 9; idx++) {
      char mode = permissions.charAt(idx);
      switch (mode) {
        case 'r':
        case 'w':
        case 'x':
          views[idx].setChecked(true);
          break;

        case 's':
        case 't':
        case 'S':
        case 'T':
          // Lowercase special bits also imply the execute bit; the special bit box is set either way.
          views[idx].setChecked(Character.isLowerCase(mode));
          // Special bits are only ever set here, never cleared, so a box already checked keeps its
          // state when the string shows plain 'x' or '-'.
          switch (idx) {
            case 2:
              ownerSetuidBox.setChecked(true);
              break;
            case 5:
              groupSetgidBox.setChecked(true);
              break;
            case 8:
              otherStickyBox.setChecked(true);
              break;
          }
          break;

        case '-':
          views[idx].setChecked(false);
          break;
      }
    }

    // The shown type comes from the file's current permission, not from the leading character that
    // was stripped above.
    char type = file.getPermission().type;
    modeText.setText(type + permissions);
    permissionsText.setText(FilePermission.symbolicToOctal(permissions));
  }

  /**
   * Without a Bundle, the values come from the file and the UID load starts. With one, the saved
   * values are used and no load starts, so uids stays null if it was never loaded before saving.
   */
  public void restoreState(@Nullable Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      new LoadUidsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      FilePermission filePermission = file.getPermission();
      permissions = filePermission.permissions;
      owner = filePermission.getOwnerName();
      group = filePermission.getGroupName();
    } else {
      permissions = savedInstanceState.getString("permissions");
      owner = savedInstanceState.getString("owner");
      group = savedInstanceState.getString("group");
      uids = savedInstanceState.getParcelableArrayList("uids");
    }
  }

  /**
   * Keeps the field and its label in sync. The field is the name later passed to
   * RootCommandWithArgsTask.
   */
  public void setGroup(String group) {
    this.group = group;
    groupText.setText(group);
  }

  public void setOwner(String owner) {
    this.owner = owner;
    ownerText.setText(owner);
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    // Recomputes from every box regardless of which one changed, so the mode and converted texts
    // always reflect the whole set.
    String permissions = getPermissionString();
    String symbolicMode = FilePermission.symbolicToOctal(permissions);
    char type = file.getPermission().type;
    modeText.setText(type + permissions);
    permissionsText.setText(symbolicMode);
  }

  @Override
  public void onClick(View view) {
    // Request codes 117 and 103 tell owner and group picks apart when the selection comes back
    // through onEvent(UidSelectedEvent).
    if (view == pickUidButton) {
      if (uids != null) {
        UidPicker.show(getActivity(), uids, 117);
      }
    } else if (view == pickGidButton) {
      if (uids != null) {
        UidPicker.show(getActivity(), uids, 103);
      }
    } else if (view == applyButton) {
      // Passes the displayed converted text, so the task receives exactly what the user sees.
      String permissions = permissionsText.getText().toString();
      boolean recursive = recursiveBox.isChecked();
      new RootCommandTask(file, permissions, recursive)
          .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else if (view == applyOwnerButton) {
      boolean recursive = recursiveOwnerBox.isChecked();
      // Passes the owner and group names currently held in the fields, whether they came from the
      // file, a restored Bundle or the picker.
      new RootCommandWithArgsTask(file, recursive, owner, group)
          .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered here and unregistered in onDestroy, so events can still arrive after the view is
    // gone.
    EventBus.getDefault().register(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    return inflater.inflate(LayoutIds.fragment_file_permissions, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(UidPicker.UidSelectedEvent event) {
    // Codes other than 117 and 103 are ignored.
    switch (event.requestCode) {
      case 117:
        setOwner(event.uid.name);
        break;

      case 103:
        setGroup(event.uid.name);
        break;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(BaseRootTask.RootCommandResult event) {
    // Every registered fragment receives every result, so results for other files are dropped
    // here.
    if (!file.equals(event.file)) {
      return;
    }

    if (event.success) {
      try {
        // getView() can be null if the view has been destroyed. Any exception from building or
        // styling the snackbar falls back to a toast with the same message.
        Snackbar snackbar = Snackbar.make(getView(), StringResources.message_success, Snackbar.LENGTH_LONG);
        TextView tv = (TextView) snackbar.getView()
            .findViewById(ViewIds.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
      } catch (Exception e) {
        ToastUtil.showToastResId(StringResources.message_success);
      }
    } else {
      try {
        Snackbar snackbar = Snackbar.make(getView(), StringResources.message_failure, Snackbar.LENGTH_LONG);
        TextView tv = (TextView) snackbar.getView()
            .findViewById(ViewIds.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
      } catch (Exception e) {
        ToastUtil.showToastResId(StringResources.message_failure);
      }
    }
  }

  /**
   * EventBus matches by class, so any ArrayList posted on the default bus is delivered here, not
   * only the list from LoadUidsTask.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ArrayList<Uid> uids) {
    this.uids = uids;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the live checkbox state rather than the permissions field, so unapplied edits survive
    // recreation and feed back into setPermissions.
    outState.putString("permissions", getPermissionString());
    outState.putString("owner", owner);
    outState.putString("group", group);
    outState.putParcelableArrayList("uids", uids);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    // Must come before restoreState, which reads the file's permission when there is no saved
    // state.
    file = getArguments().getParcelable("file");

    restoreState(savedInstanceState);

    ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(ViewIds.scroll_view);
    ScrollPagerHelper.registerScrollView(getActivity(), scrollView, null);

    ownerSetuidBox = (CheckBox) view.findViewById(ViewIds.checkbox_owner_setuid);
    ownerReadBox = (CheckBox) view.findViewById(ViewIds.checkbox_owner_read);
    ownerWriteBox = (CheckBox) view.findViewById(ViewIds.checkbox_owner_write);
    ownerExecuteBox = (CheckBox) view.findViewById(ViewIds.checkbox_owner_execute);
    groupSetgidBox = (CheckBox) view.findViewById(ViewIds.checkbox_group_setgid);
    groupReadBox = (CheckBox) view.findViewById(ViewIds.checkbox_group_read);
    groupWriteBox = (CheckBox) view.findViewById(ViewIds.checkbox_group_write);
    groupExecuteBox = (CheckBox) view.findViewById(ViewIds.checkbox_group_execute);
    otherStickyBox = (CheckBox) view.findViewById(ViewIds.checkbox_other_sticky);
    otherReadBox = (CheckBox) view.findViewById(ViewIds.checkbox_other_read);
    otherWriteBox = (CheckBox) view.findViewById(ViewIds.checkbox_other_write);
    otherExecuteBox = (CheckBox) view.findViewById(ViewIds.checkbox_other_execute);

    recursiveBox = (CheckBox) view.findViewById(ViewIds.checkbox_recursive_permissions);
    recursiveOwnerBox = (CheckBox) view.findViewById(ViewIds.checkbox_recursive_owner);

    applyButton = (Button) view.findViewById(ViewIds.button_apply_permissions);
    applyOwnerButton = (Button) view.findViewById(ViewIds.button_apply_owner);
    pickUidButton = (Button) view.findViewById(ViewIds.button_choose_owner);
    pickGidButton = (Button) view.findViewById(ViewIds.button_choose_group);

    permissionsText = (TextView) view.findViewById(ViewIds.text_permissions);
    modeText = (TextView) view.findViewById(ViewIds.text_mode);
    ownerText = (TextView) view.findViewById(ViewIds.text_owner);
    groupText = (TextView) view.findViewById(ViewIds.text_group);

    // Recursive application only makes sense for directories, so both options are hidden for plain
    // files.
    recursiveBox.setVisibility(file.isDirectory() ? View.VISIBLE : View.GONE);
    recursiveOwnerBox.setVisibility(file.isDirectory() ? View.VISIBLE : View.GONE);

    // Listeners are attached before setPermissions runs, so each box it checks triggers
    // onCheckedChanged. setPermissions then writes the same texts itself at its end.
    ownerSetuidBox.setOnCheckedChangeListener(this);
    ownerReadBox.setOnCheckedChangeListener(this);
    ownerWriteBox.setOnCheckedChangeListener(this);
    ownerExecuteBox.setOnCheckedChangeListener(this);
    groupSetgidBox.setOnCheckedChangeListener(this);
    groupReadBox.setOnCheckedChangeListener(this);
    groupWriteBox.setOnCheckedChangeListener(this);
    groupExecuteBox.setOnCheckedChangeListener(this);
    otherStickyBox.setOnCheckedChangeListener(this);
    otherReadBox.setOnCheckedChangeListener(this);
    otherWriteBox.setOnCheckedChangeListener(this);
    otherExecuteBox.setOnCheckedChangeListener(this);

    pickUidButton.setOnClickListener(this);
    pickGidButton.setOnClickListener(this);
    applyButton.setOnClickListener(this);
    applyOwnerButton.setOnClickListener(this);

    modeText.setTypeface(Typeface.MONOSPACE);
    permissionsText.setTypeface(Typeface.MONOSPACE);

    // Runs last because it needs every box and text view bound and the permissions field filled by
    // restoreState.
    setPermissions(permissions);
    setOwner(owner);
    setGroup(group);
  }
}
