/*
 * Supplies the fragments of a tabbed pager. Positions 0, 1 and 2 give a new PhotosFragment,
 * AlbumFragment and PrivateContainerFragment, and the page count and titles come from the
 * constructor.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.hide.AlbumFragment;
import app.hide.PhotosFragment;
import app.hide.PrivateContainerFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {
    int count;
    CharSequence[] titles = null;

    public TabPagerAdapter(FragmentManager fm, CharSequence[] titles, int count) {
        super(fm);
        this.titles = titles;
        this.count = count;
    }

    @Override
    public int getCount() {
        // count is not checked against titles, so it must not be larger than titles.length, or
        // getPageTitle goes out of bounds.
        return this.count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new PhotosFragment();
        }
        if (position == 1) {
            return new AlbumFragment();
        }
        if (position == 2) {
            return new PrivateContainerFragment();
        }
        // Positions above 2 have no fragment and return null.
        return null;
    }
}
