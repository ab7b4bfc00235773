/*
 * Backs a ViewPager of file-property pages. The key at each position picks a fragment, and every
 * fragment is built for the same LocalFile. The same key is also the string resource id read for
 * the tab title. The key list and the file are fixed at construction. Only the description can
 * change, and it reaches only the general properties page.
 */
package app.res.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.core2.AppContext;
import app.res.StringResources;

import com.jrummyapps.android.fileproperties.fragments.AppDetailsFragment;
import com.jrummyapps.android.fileproperties.fragments.ChecksumFragment;
import com.jrummyapps.android.fileproperties.fragments.FileGroupFragment;
import com.jrummyapps.android.fileproperties.fragments.FilePermissionsFragment;
import com.jrummyapps.android.fileproperties.fragments.FilePropertiesFragment;
import com.jrummyapps.android.fileproperties.fragments.LargeFilesFragment;
import com.jrummyapps.android.files.LocalFile;

import java.util.List;

/**
 * The file-properties pages, one for each key of the list (StringResources.ROW_*), in its order;
 * a key is also its page's title.
 */
public class FileInfoPagerAdapter extends FragmentPagerAdapter {

  private final List<Integer> rowIds;
  private final LocalFile file;
  /**
   * Read only when the general page is created. FragmentPagerAdapter calls getItem only for pages
   * it has not made yet, so set this before the pager first builds that page.
   */
  private String description;

  public FileInfoPagerAdapter(FragmentManager fm, List<Integer> rowIds, LocalFile file) {
    super(fm);
    this.rowIds = rowIds;
    this.file = file;
  }

  /** A text shown first among the general page's type rows. */
  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public Fragment getItem(int position) {
    // A key that matches none of the branches below gets the general properties page.
    int key = rowIds.get(position);
    if (key == StringResources.ROW_APK_INFO) {
      return AppDetailsFragment.newInstance(file);
    } else if (key == StringResources.ROW_STORAGE) {
      return FilePermissionsFragment.newInstance(file);
    } else if (key == StringResources.ROW_FILE_SIZE) {
      return ChecksumFragment.newInstance(file);
    } else if (key == StringResources.ROW_ITEM_COUNT) {
      return FileGroupFragment.newInstance(file);
    } else if (key == StringResources.ROW_SUBFOLDER_COUNT) {
      return LargeFilesFragment.newInstance(file);
    }
    return FilePropertiesFragment.newInstance(file, description);
  }

  @Override
  public int getCount() {
    return rowIds.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return AppContext.getApplication().getString(rowIds.get(position));
  }
}
