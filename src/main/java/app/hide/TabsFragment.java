/*
 * Hosts a three-page ViewPager with tabs and forwards the host's menu actions to the pages, with
 * page 0 cast as a PhotosFragment and page 1 as an AlbumFragment. Each forwarding method reaches
 * its page through the adapter's instantiateItem, so the casts depend on that page order. A page
 * change ends any selection mode and applies a pending refresh signalled by the static
 * AppConfig.needsRefresh flag. setupViewPager, run from onCreateView, must finish before the other
 * methods, since they all use viewPager.
 */
package app.hide;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import adapter.TabPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.example.utils.AppConfig;
import com.google.android.material.tabs.TabLayout;

import mobi.rallerel.photo.video.photogallery.photography.hdgallery.MainActivity;
import mobi.rallerel.photo.video.photogallery.photography.hdgallery.R;

public class TabsFragment extends Fragment {
    /**
     * Passed to TabPagerAdapter together with the titles, one title per page.
     */
    int pageCount = 3;
    CharSequence[] tabTitles = {
            "PHOTOS",
            "ALBUM",
            "PRIVATE"
    };
    TabPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public View rootView;
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_foto, container, false);
        setHasOptionsMenu(true);
        setupViewPager();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires an Activity host.
        activity = (Activity) context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This override only logs, and a change of visibility triggers no reload.
        Log.e("TAG", "setUserVisibleHint:>>>Photofragment " + isVisibleToUser + " >>> " + isResumed() + " >>> " + AppConfig.needsRefresh);
    }

    /**
     * Reloads only the photos page; unlike refreshPhotos and hideSelected, it leaves albums as
     * they are.
     */
    public void onPhotoDeleted() {
        ((PhotosFragment) viewPager.getAdapter().instantiateItem(viewPager, 0)).reloadPhotos();
        Log.e("TAG", "PhotoAfterDelete:===> ");
    }

    public void setupViewPager() {
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        // The pages are managed by the activity's fragment manager, not this fragment's child
        // manager.
        pagerAdapter = new TabPagerAdapter(getActivity().getSupportFragmentManager(), tabTitles,
                pageCount);
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every page attached off screen, so the photos and
        // albums pages stay loaded while another tab shows.
        viewPager.setOffscreenPageLimit(3);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int
                    positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Leaving a page ends selection mode and applies pending refreshes.
                if (PhotosFragment.selectMode) {
                    ((MainActivity) getActivity()).exitSelectionMode();
                    // The static flag is cleared after the host leaves selection mode and before
                    // the photos page reloads.
                    PhotosFragment.selectMode = false;
                    ((PhotosFragment) viewPager.getAdapter().instantiateItem(viewPager, 0)).reloadPhotos();
                }
                // Clearing the flag first means one pending request reloads photos and albums
                // once, not again on every later page switch.
                if (AppConfig.needsRefresh) {
                    AppConfig.needsRefresh = false;
                    ((PhotosFragment) viewPager.getAdapter().instantiateItem(viewPager, 0)).reloadPhotos();
                    ((AlbumFragment) viewPager.getAdapter().instantiateItem(viewPager, 1)).refreshAlbums();
                }
            }
        });
    }

    public void moveSelected() {
        // Acts only while the photos page is current and ignores the call on other pages;
        // deleteSelected, toggleSelectAll and shareSelected follow the same rule.
        if (viewPager.getCurrentItem() == 0) {
            ((PhotosFragment) viewPager.getAdapter().instantiateItem(viewPager, 0)).moveSelected();
        }
    }

    public void deleteSelected() {
        if (viewPager.getCurrentItem() == 0) {
            ((PhotosFragment) viewPager.getAdapter().instantiateItem(viewPager, 0)).deleteSelected();
        }
    }

    /**
     * Unlike the other selection actions, this one runs on any page, and the albums page reloads
     * after the photos page acts.
     */
    public void hideSelected() {

        ((PhotosFragment) viewPager.getAdapter().instantiateItem(viewPager, 0)).hideSelected();
        ((AlbumFragment) viewPager.getAdapter().instantiateItem(viewPager, 1)).refreshAlbums();

    }

    public void refreshPhotos() {
        // The pager is looked up again from rootView, so this needs onCreateView to have run and
        // an adapter already set on the pager.
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        Log.e("TAG", "refreshPhotoFragment: FotoFragment ");
        ((PhotosFragment) viewPager.getAdapter().instantiateItem(viewPager, 0)).reloadPhotos();
        ((AlbumFragment) viewPager.getAdapter().instantiateItem(viewPager, 1)).refreshAlbums();

    }

    public void toggleSelectAll() {
        if (viewPager.getCurrentItem() == 0) {
            ((PhotosFragment) viewPager.getAdapter().instantiateItem(viewPager, 0)).toggleSelectAll();
        }
    }

    public void shareSelected() {
        if (viewPager.getCurrentItem() == 0) {
            ((PhotosFragment) viewPager.getAdapter().instantiateItem(viewPager, 0)).shareSelected();
        }
    }

    /**
     * Reloads only the albums page, whichever page is showing.
     */
    public void refreshAlbumsPage() {
        ((AlbumFragment) viewPager.getAdapter().instantiateItem(viewPager, 1)).refreshAlbums();
    }


}
