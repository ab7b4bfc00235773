/*
 * Bottom-sheet content that lists the activities able to open or share one file, switching between
 * an open mode (0) and a share mode (1). The constructor inflates the layout, wraps an
 * AppListAdapter in a sectioned adapter and wires the buttons. Attaching to a window calls
 * setSheetView, which either fills the list for the current mode or animates out, flips
 * config.mode and calls itself again to fill it. updateAppList merges query results with the
 * builder's per-mode suggestion list, and clicks hand the chosen ResolveInfo and the matching
 * intent to the builder's PickerListener. The builder doubles as shared mutable state, since its
 * mode and app lists change while the view lives.
 */
package com.jrummyapps.android.filepicker;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import app.anim.Animations;
import app.ui.holder.CachedViewFinder;
import app.ui.holder.ViewFinder;
import app.theme.ActivityHolder;
import app.util.ColorUtils2;
import app.util.ContextUtil;
import app.common.base.util.PackageLabels;

import com.jrummyapps.android.widget.astickyheader.PinnedSectionListView;
import com.jrummyapps.android.widget.astickyheader.SimpleSectionedListAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ViewConstructor")
public class FileIntentPickerSheetView extends FrameLayout {

  /**
   * Lets a caller veto individual query results; queryActivities drops each ResolveInfo for which
   * accept returns false.
   */
  public interface ActivityFilter {
    boolean accept(ResolveInfo resolveInfo);
  }

  /**
   * Receives the user's choice. onAppChosen serves share mode and onAppChosenAndSaved open mode;
   * setDefault is true only when the pick comes through the confirm button.
   */
  public interface PickerListener {
    void onAppChosen(Intent intent, ResolveInfo resolveInfo);
    void onOpenAsDialog();
    void onShowProperties();
    void onBeamShare();
    void onAppChosenAndSaved(Intent intent, ResolveInfo resolveInfo, boolean setDefault);
    void onCancel();
  }

  /**
   * Optional; while null, queryActivities keeps every result.
   */
  private ActivityFilter filter;

  /**
   * Called once from the constructor after inflation, so each findViewById here expects the
   * inflated layout and an assigned adapter field. Handlers read config.mode at click time, not at
   * setup, so they follow later mode switches.
   */
  protected void setupViews() {
    final PinnedSectionListView listView = findViewById(android.R.id.list);
    final ImageButton openButton = findViewById(FilePickerIds.ID_ACTION_BUTTON);
    final ImageButton toggleButton = findViewById(FilePickerIds.ID_TOGGLE_BUTTON);
    final ImageButton propertiesButton = findViewById(FilePickerIds.ID_PROPERTIES_BUTTON);
    // NFC push needs API 16 and the hardware feature; this flag later decides whether the action
    // button beams, gets an icon and is zoomed back in.
    nfcAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
        && getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);

    listView.setAdapter(adapter);

    // Pinned headers and button icons take their colours from the current theme holder.
    ActivityHolder holder = ActivityHolder.of(getContext());
    listView.setPinnedBackgroundColor(holder.getBackgroundColor());
    openButton.setColorFilter(holder.getIconColor());
    propertiesButton.setColorFilter(holder.getIconColor());
    toggleButton.setColorFilter(holder.getIconColor());

    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        String text;
        // The open and toggle buttons change meaning with the mode, so their hints are chosen per
        // mode; the toggle hint names the mode it would switch to, e.g. in open mode (0) it shows
        // the share string.
        if (v == openButton) {
          text = config.mode == 0
              ? getContext().getString(FilePickerStrings.STRING_OPEN_AS_HINT)
              : getContext().getString(FilePickerStrings.STRING_BEAM_HINT);
        } else if (v == propertiesButton) {
          text = getContext().getString(FilePickerStrings.STRING_PROPERTIES_HINT);
        } else if (v == toggleButton) {
          text = config.mode == 0
              ? getContext().getString(FilePickerStrings.STRING_SHARE)
              : getContext().getString(FilePickerStrings.STRING_OPEN_WITH);
        } else {
          // Other views get no tooltip, but the long press is still consumed.
          return true;
        }
        showTooltip(v, text);
        return true;
      }
    };

    openButton.setOnLongClickListener(longClickListener);
    propertiesButton.setOnLongClickListener(longClickListener);
    toggleButton.setOnLongClickListener(longClickListener);

    openButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Mode 1 beams only when NFC exists; in mode 1 without NFC the tap does nothing.
        if (config.mode == 1 && nfcAvailable) {
          config.listener.onBeamShare();
        } else if (config.mode == 0) {
          config.listener.onOpenAsDialog();
        }
      }
    });

    propertiesButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        config.listener.onShowProperties();
      }
    });

    toggleButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Any mode other than 0 maps to 0, so the toggle always lands on 0 or 1.
        int mode = config.mode == 0 ? 1 : 0;
        setSheetView(mode);
      }
    });

    findViewById(FilePickerIds.ID_CANCEL_BUTTON).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        config.listener.onCancel();
      }
    });

    findViewById(FilePickerIds.ID_CONFIRM_BUTTON).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The wrapped adapter is the AppListAdapter created in the constructor; its selected field
        // holds the highlighted row.
        AppListAdapter listAdapter = (AppListAdapter) adapter.getWrappedAdapter();
        // Confirm does nothing until a row has been highlighted. It then launches that app and
        // stores it as the default; in share mode it shares with it.
        if (listAdapter.selected != null && config.mode == 1) {
          config.listener.onAppChosen(config.shareIntent, listAdapter.selected);
        } else if (listAdapter.selected != null) {
          config.listener.onAppChosenAndSaved(config.openIntent, listAdapter.selected, true);
        }
      }
    });

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ResolveInfo info = (ResolveInfo) adapter.getItem(position);
        AppListAdapter appListAdapter = (AppListAdapter) adapter.getWrappedAdapter();
        SparseArray<SimpleSectionedListAdapter.Section> sections = adapter.getSections();
        // A row launches at once when it is already highlighted (a second tap, compared by
        // reference) or lies before the first section key; launches from here never save a
        // default. Any other row is only highlighted, which repaints the list and enables the
        // confirm button. Example: with one section keyed at 2, rows 0 and 1 launch on the first
        // tap, while row 4 needs two taps or the confirm button.
        if (appListAdapter.selected == info || (sections.size() >= 1 && sections.keyAt(0) > position)) {
          if (config.mode == 0) {
            config.listener.onAppChosenAndSaved(config.openIntent, info, false);
          } else if (config.mode == 1) {
            config.listener.onAppChosen(config.shareIntent, info);
          }
        } else {
          appListAdapter.selected = info;
          adapter.notifyDataSetChanged();
          findViewById(FilePickerIds.ID_CONFIRM_BUTTON).setEnabled(true);
        }
      }
    });
  }

  /**
   * Returns the package manager's matches for the intent, removing rejected entries in place from
   * that same list when a filter is set.
   */
  protected List<ResolveInfo> queryActivities(Intent intent) {
    List<ResolveInfo> activities =
        getContext().getPackageManager().queryIntentActivities(intent, 0);

    if (this.filter != null) {
      Iterator<ResolveInfo> iterator = activities.iterator();
      while (iterator.hasNext()) {
        ResolveInfo info = iterator.next();
        if (!filter.accept(info)) {
          iterator.remove();
        }
      }
    }
    return activities;
  }

  /**
   * specialItems is the builder's persistent per-mode list and is extended in place, so it keeps
   * suggestions across mode switches; matching by package and class name keeps repeated calls from
   * adding the same activity twice.
   */
  protected void updateAppList(Intent intent, List<ResolveInfo> specialItems) {
    List<ResolveInfo> generalItems = queryActivities(intent);
    // Remembered component for the current mode; stays null for modes other than 0 and 1 or when
    // nothing was remembered.
    ComponentName componentName = null;
    if (config.mode == 0) {
      componentName = config.openWithComponent;
    } else if (config.mode == 1) {
      componentName = config.shareComponent;
    }
    String ourAppsPackageName = getContext().getPackageName();

    // Promotes activities from this app's own package, and the remembered component, into the
    // suggestions.
    for (ResolveInfo info : generalItems) {
      if (info.activityInfo.packageName.equals(ourAppsPackageName)
          || (componentName != null
          && info.activityInfo.packageName.equals(componentName.getPackageName())
          && info.activityInfo.name.equals(componentName.getClassName()))) {
        boolean add = true;
        for (ResolveInfo spec : specialItems) {
          if (spec.activityInfo.packageName.equals(info.activityInfo.packageName)
              && spec.activityInfo.name.equals(info.activityInfo.name)) {
            add = false;
            break;
          }
        }
        if (add) {
          specialItems.add(info);
        }
      }
    }

    // Drops from the general list anything already suggested, so no activity appears in both
    // parts.
    Iterator<ResolveInfo> generalIterator = generalItems.iterator();
    while (generalIterator.hasNext()) {
      ResolveInfo info = generalIterator.next();
      boolean remove = false;
      for (ResolveInfo spec : specialItems) {
        if (spec.activityInfo.packageName.equals(info.activityInfo.packageName)
            && spec.activityInfo.name.equals(info.activityInfo.name)) {
          remove = true;
          break;
        }
      }
      if (remove) {
        generalIterator.remove();
      }
    }

    // Each part is sorted on its own, case-insensitively by label, so suggestions stay on top
    // whatever their names.
    Collections.sort(specialItems, labelComparator);
    Collections.sort(generalItems, labelComparator);

    List<ResolveInfo> allApps = new ArrayList<>(specialItems.size() + generalItems.size());

    // The single section is created at specialItems.size(): with 2 suggestions and 5 others,
    // allApps holds 7 entries and the section is built with 2. Without suggestions the sections
    // are cleared so a header from the other mode does not remain.
    if (!specialItems.isEmpty()) {
      allApps.addAll(specialItems);
      String defaultSection = getContext().getString(FilePickerStrings.STRING_SUGGESTED_SECTION);
      SimpleSectionedListAdapter.Section section = new SimpleSectionedListAdapter.Section(specialItems.size(), defaultSection);
      adapter.setSections(section);
    } else {
      adapter.getSections().clear();
    }
    allApps.addAll(generalItems);
    AppListAdapter listAdapter = (AppListAdapter) adapter.getWrappedAdapter();
    listAdapter.setItems(allApps);

    // The empty view depends on the whole list. It shows only when neither suggestions nor any
    // other app matched.
    findViewById(FilePickerIds.ID_EMPTY_VIEW).setVisibility(allApps.isEmpty() ? VISIBLE : GONE);
  }

  /**
   * Shows the hint as a short toast positioned near the anchor view instead of the toast's default
   * place.
   */
  void showTooltip(View anchor, String text) {
    final int[] screenPos = new int[2];
    final Rect displayFrame = new Rect();
    anchor.getLocationOnScreen(screenPos);
    anchor.getWindowVisibleDisplayFrame(displayFrame);
    final Context context = getContext();
    final int width = anchor.getWidth();
    final int height = anchor.getHeight();
    final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    final int midy = screenPos[1] + height / 2;
    // Horizontal centre of the anchor on screen. Under left-to-right layout, END gravity measures
    // the x offset from the right edge, so the centre is mirrored: on a 1080 px screen an anchor
    // at x 900 with width 100 gives 950, then 130.
    int referenceX = screenPos[0] + width / 2;
    if (ViewCompat.getLayoutDirection(anchor) == ViewCompat.LAYOUT_DIRECTION_LTR) {
      referenceX = screenWidth - referenceX; // mirror
    }
    Toast cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);
    // When the anchor's vertical centre lies within the visible frame height, the toast goes just
    // below the anchor, with y measured from the frame top; otherwise it is centred at the bottom,
    // raised by the anchor height.
    if (midy < displayFrame.height()) {
      // Show along the top
      cheatSheet.setGravity(Gravity.TOP | Gravity.END, referenceX,
          screenPos[1] + height - displayFrame.top);
    } else {
      // Show along the bottom center
      cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
          height);
    }
    cheatSheet.show();
  }

  /**
   * Collects settings for build(). The built view keeps this object as its config and changes
   * mode, openApps and shareApps, so a builder reused for a second view carries that state over.
   */
  public static class SheetViewBuilder {

    private final Context context;
    /**
     * 0 for open, 1 for share; defaults to 0.
     */
    int mode;
    ComponentName shareComponent;
    ComponentName openWithComponent;
    Intent openIntent;
    Intent shareIntent;
    /**
     * Start empty and gain suggestions through updateAppList.
     */
    final List<ResolveInfo> openApps = new ArrayList<>();
    final List<ResolveInfo> shareApps = new ArrayList<>();
    private PickerListener listener;

    public SheetViewBuilder(Context context) {
      this.context = context;
    }

    public FileIntentPickerSheetView build() {
      return new FileIntentPickerSheetView(this);
    }

    public SheetViewBuilder setListener(PickerListener listener) {
      this.listener = listener;
      return this;
    }

    public SheetViewBuilder setOpenWithComponent(ComponentName openWithComponent) {
      this.openWithComponent = openWithComponent;
      return this;
    }

    public SheetViewBuilder setShareComponent(ComponentName shareComponent) {
      this.shareComponent = shareComponent;
      return this;
    }

    public SheetViewBuilder setOpenIntent(Intent openIntent) {
      this.openIntent = openIntent;
      return this;
    }

    public SheetViewBuilder setShareIntent(Intent shareIntent) {
      this.shareIntent = shareIntent;
      return this;
    }

    public SheetViewBuilder setMode(int mode) {
      this.mode = mode;
      return this;
    }
  }

  /**
   * Orders by the label from the shared labeler, ignoring case.
   */
  private static class LabelComparator implements Comparator<ResolveInfo> {

    private final PackageLabels.Labeler labeler = PackageLabels.Labeler.getInstance();

    @Override
    public int compare(ResolveInfo o1, ResolveInfo o2) {
      return labeler.getLabel(o1).compareToIgnoreCase(labeler.getLabel(o2));
    }
  }

  /**
   * Plain list of ResolveInfo rows with single-row highlighting; the sectioned adapter wraps it to
   * add the section header.
   */
  private static class AppListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Picasso picasso;
    private final ArrayList<ResolveInfo> items = new ArrayList<>();
    /**
     * Highlighted row, compared by reference; cleared on a mode switch and set by item clicks.
     */
    private ResolveInfo selected;

    AppListAdapter(Context context) {
      inflater = LayoutInflater.from(context);
      picasso = AppIconRequestHandler.picasso(context);
    }

    @Override
    public ResolveInfo getItem(int i) {
      return items.get(i);
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the rows until the
     * next call.
     */
    public void setItems(List<ResolveInfo> items) {
      this.items.clear();
      this.items.addAll(items);
      notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
      // Ids are positions, so they do not stay with an item across setItems.
      return i;
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
      ViewFinder holder;
      // A fresh row gets a new view holder; a recycled row reuses the holder kept in its tag.
      if (view == null) {
        view = inflater.inflate(FilePickerLayouts.LAYOUT_CHOOSER_ITEM, null, false);
        holder = new CachedViewFinder(view);
      } else {
        holder = (CachedViewFinder) view.getTag();
      }

      final ResolveInfo item = getItem(i);

      // The selected row gets the theme accent at 60% alpha; others are reset to transparent
      // because a recycled view may still carry an old highlight.
      if (item == selected) {
        view.setBackgroundColor(ColorUtils2.withAlpha(ContextUtil.getCurrentActivityHolder().getAccentColor(), .60f));
      } else {
        view.setBackgroundColor(Color.TRANSPARENT);
      }

      String name = PackageLabels.Labeler.getInstance().getLabel(item);
      // The icon is requested as a cmp: URI built from package and activity name, which the
      // Picasso instance from AppIconRequestHandler loads into the row.
      Uri icon = Uri.parse("cmp:" + item.activityInfo.packageName + '/' + item.activityInfo.name);
      picasso.load(icon).into(holder.findImageView(FilePickerIds.ID_ICON));
      holder.setText(FilePickerIds.ID_TITLE, name);
      return view;
    }
  }

  /**
   * The builder, kept as live state: its mode changes on every switch.
   */
  final SheetViewBuilder config;
  /**
   * Wraps the AppListAdapter; handlers cast getWrappedAdapter back to reach its selection.
   */
  final SimpleSectionedListAdapter adapter;
  private Comparator<ResolveInfo> labelComparator = new LabelComparator();
  /**
   * Set in setupViews from API level and hardware feature.
   */
  boolean nfcAvailable;

  /**
   * Order matters: the layout is inflated and the adapter created before setupViews, which looks
   * up views and binds the adapter.
   */
  public FileIntentPickerSheetView(SheetViewBuilder builder) {
    super(builder.context);
    this.config = builder;

    View.inflate(getContext(), FilePickerLayouts.LAYOUT_FILE_PICKER, this);

    adapter = new SimpleSectionedListAdapter(
        getContext(),
        new AppListAdapter(getContext()),
        FilePickerLayouts.LAYOUT_PICKER_LIST,
        FilePickerIds.ID_SECTION_TEXT);

    setupViews();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // On this call mode equals config.mode, so the list for the current mode is filled directly
    // without animation.
    setSheetView(config.mode);
  }

  /**
   * With a new mode, animates the list, title and buttons out over 500 ms, stores the mode and
   * clears the selection; when the confirm button's zoom-out ends, everything animates back in and
   * the method recurses with the now-equal mode to fill the list. With an unchanged mode 0 or 1 it
   * loads that mode's apps and labels; other values do nothing.
   */
  protected void setSheetView(int mode) {
    if (mode != config.mode) {
      config.mode = mode;
      ((AppListAdapter) adapter.getWrappedAdapter()).selected = null;
      Animations.OnEndListener halfWayListener = new Animations.OnEndListener() {
        @Override
        public void onEnd(Animations.Player animation) {
          Animations.FADE_IN_UP.builder().duration(500)
              .playOn(findViewById(android.R.id.list));
          Animations.FADE_IN.builder().duration(500)
              .playOn(findViewById(FilePickerIds.ID_TITLE));
          Animations.ZOOM_IN.builder().duration(500)
              .playOn(findViewById(FilePickerIds.ID_CONFIRM_BUTTON));
          // The action button returns only where it has a use: open mode, or share mode with NFC.
          if (nfcAvailable || config.mode == 0) {
            Animations.ZOOM_IN.builder().duration(500)
                .playOn(findViewById(FilePickerIds.ID_ACTION_BUTTON));
          }
          Animations.ZOOM_IN.builder().duration(500)
              .onEnd(new Animations.OnEndListener() {
                @Override
                public void onEnd(Animations.Player animation) {
                  // Re-enabling the toggle only here blocks a second switch while the transition
                  // runs.
                  findViewById(FilePickerIds.ID_TOGGLE_BUTTON).setEnabled(true);
                }
              })
              .playOn(findViewById(FilePickerIds.ID_TOGGLE_BUTTON));

          setSheetView(config.mode);
        }
      };

      Animations.FADE_OUT_DOWN.builder().duration(500)
          .playOn(findViewById(android.R.id.list));
      Animations.FADE_OUT.builder().duration(500)
          .playOn(findViewById(FilePickerIds.ID_TITLE));
      Animations.ZOOM_OUT.builder().duration(500)
          .onEnd(halfWayListener)
          .playOn(findViewById(FilePickerIds.ID_CONFIRM_BUTTON));
      Animations.ZOOM_OUT.builder().duration(500)
          .playOn(findViewById(FilePickerIds.ID_TOGGLE_BUTTON));
      Animations.ZOOM_OUT.builder().duration(500)
          .playOn(findViewById(FilePickerIds.ID_ACTION_BUTTON));

      findViewById(FilePickerIds.ID_TOGGLE_BUTTON).setEnabled(false);

    } else if (mode == 0) {
      updateAppList(config.openIntent, config.openApps);
      ((TextView) findViewById(FilePickerIds.ID_TITLE)).setText(FilePickerStrings.STRING_OPEN_WITH);
      ((Button) findViewById(FilePickerIds.ID_CONFIRM_BUTTON)).setText(FilePickerStrings.STRING_ALWAYS);
      ((ImageButton) findViewById(FilePickerIds.ID_TOGGLE_BUTTON)).setImageResource(FilePickerIcons.ICON_CHOOSER);
      // Without NFC the action button keeps the icon from the layout.
      if (nfcAvailable) {
        ((ImageButton) findViewById(FilePickerIds.ID_ACTION_BUTTON)).setImageResource(FilePickerIcons.ICON_EDIT);
      }
    } else if (mode == 1) {
      updateAppList(config.shareIntent, config.shareApps);
      ((TextView) findViewById(FilePickerIds.ID_TITLE)).setText(FilePickerStrings.STRING_SHARE_WITH);
      ((Button) findViewById(FilePickerIds.ID_CONFIRM_BUTTON)).setText(FilePickerStrings.STRING_SHARE);
      ((ImageButton) findViewById(FilePickerIds.ID_TOGGLE_BUTTON)).setImageResource(FilePickerIcons.ICON_SHARE);
      if (nfcAvailable) {
        ((ImageButton) findViewById(FilePickerIds.ID_ACTION_BUTTON)).setImageResource(FilePickerIcons.ICON_OPEN);
      }
    }
  }
}
