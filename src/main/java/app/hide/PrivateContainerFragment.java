/*
 * Hosts the private area's child fragments in R.id.container and chooses which one to show. At
 * creation, and again when the page becomes visible while AppConfig.isRefreshPrivate is set, it
 * shows PinLockFragment if the pin-lock flag is on and a "passwordpin" value exists, or
 * PinInstructionFragment otherwise. The listener built in initChangeListener reacts to the tags
 * "Pinlock" and "HideList" by replacing the child. It is handed to each PinLockFragment, so a
 * correct PIN opens HiddenPhotosFragment. When AppConfig.showHiddenPhotos is set, a visible
 * hidden-photos list is replaced with a fresh one, which reloads its files.
 */
package app.hide;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.utils.AppConfig;
import com.example.utils.FragmentChangeListener;
import com.example.utils.PreferenceUtils;

import mobi.rallerel.photo.video.photogallery.photography.hdgallery.R;

public class PrivateContainerFragment extends Fragment {

    /**
     * Static, so the last tag reported to the listener is shared by all instances and outlives
     * this fragment. Here it is only read for logging.
     */
    private static String currentFragmentTag = "Pinlock";
    protected FrameLayout container;
    FragmentChangeListener changeListener;
    /**
     * Holds the most recently created hidden-photos child and is replaced each time a new one is
     * shown.
     */
    HiddenPhotosFragment hiddenPhotosFragment = null;

    static String setCurrentTag(String tag) {
        currentFragmentTag = tag;
        return tag;
    }

    private void initViews(View view) {
        container = (FrameLayout) view.findViewById(R.id.container);
        // Same check as PinInstructionFragment.onResume, so that screen can later skip straight to
        // the hidden list.
        boolean isPinLock = PreferenceUtils.getBoolean(getActivity(), AppConfig.pinLockKey);
        String password = PreferenceUtils.getString(getActivity(), "passwordpin");

        if (isPinLock && password != null) {
            PinLockFragment pinLockFragment = new PinLockFragment();
            // Relies on changeListener already being set. onCreateView calls initChangeListener
            // before initViews; otherwise this would pass null and a correct PIN would fail in
            // addDigit.
            pinLockFragment.setChangeListener(changeListener);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.container, pinLockFragment);
            transaction.commit();
        } else {
            Fragment fragment = new PinInstructionFragment();

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment);
            transaction.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View view = layoutInflater.inflate(R.layout.activity_privatefragment, viewGroup, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        initChangeListener();
        Log.e("TAG", "onCreateView:===> ");
        initChangeListener();
        initViews(view);

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the selection, album, share and sort actions while the private area is shown,
        // leaving only settings and add-folder visible.
        MenuItem hideItem = menu.findItem(R.id.menu_hide);
        hideItem.setVisible(false);

        MenuItem delete = menu.findItem(R.id.menu_delete);
        delete.setVisible(false);

        MenuItem addAlbum = menu.findItem(R.id.menu_album);
        addAlbum.setVisible(false);

        MenuItem selectAll = menu.findItem(R.id.menu_selectall);
        selectAll.setVisible(false);

        MenuItem shareItem = menu.findItem(R.id.menu_share);
        shareItem.setVisible(false);

        MenuItem sortItem = menu.findItem(R.id.menu_sort);
        sortItem.setVisible(false);

        MenuItem setting= menu.findItem(R.id.menu_setting);
        setting.setVisible(true);


        MenuItem addFolderItem= menu.findItem(R.id.action_add_folder);
        addFolderItem.setVisible(true);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("TAG", "setUserVisibleHint: " + isVisibleToUser + " >>> " + isResumed() + " >>> " + AppConfig.isRefreshPrivate);
        // Acts only when the page is shown and already resumed, so the child manager and container
        // are ready. The flag is cleared first, so one refresh request rebuilds the child once.
        if (isVisibleToUser && isResumed() && AppConfig.isRefreshPrivate) {
            AppConfig.isRefreshPrivate = false;

            boolean isPinLock = PreferenceUtils.getBoolean(getActivity(), AppConfig.pinLockKey);
            String password = PreferenceUtils.getString(getActivity(), "passwordpin");

            if (isPinLock && password != null) {
                PinLockFragment pinLockFragment = new PinLockFragment();
                pinLockFragment.setChangeListener(changeListener);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.container, pinLockFragment);
                transaction.commit();
            } else {
                Fragment fragment = new PinInstructionFragment();

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.container, fragment);
                transaction.commit();
            }
        }

        try {
            if (AppConfig.showHiddenPhotos) {
                Log.d("TAG", "setUserVisibleHint: " + currentFragmentTag);

                try {
                    HiddenPhotosFragment fragment;
                    // If the current child is not a HiddenPhotosFragment, the cast throws and is
                    // caught below, leaving showHiddenPhotos set for a later call. With no child
                    // at all, nothing happens.
                    fragment = (HiddenPhotosFragment) getChildFragmentManager().findFragmentById(R.id.container);
                    if (fragment != null) {
                        // Cleared only when the list is actually replaced.
                        AppConfig.showHiddenPhotos = false;
                        hiddenPhotosFragment = new HiddenPhotosFragment();
                        hiddenPhotosFragment.setFragmentListener(changeListener);

                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, hiddenPhotosFragment);

                        transaction.commit();
                    }

                } catch (ClassCastException e) {

                }
            }
        } catch (Exception e) {
        }
    }

    public void initChangeListener() {
        // Creates a new listener object on each call. onCreateView must call this before
        // initViews, so the first PinLockFragment receives it.
        changeListener = new FragmentChangeListener() {
            @Override

            public void onFragmentChange(String tag) {
                Log.e("TAG", "FragmentChangeListner: " + tag);
                // Any tag is recorded, but only the two below change the child, and the matching
                // ignores case.
                setCurrentTag(tag);
                if (tag.equalsIgnoreCase("Pinlock")) {

                    PinLockFragment pinLockFragment = new PinLockFragment();
                    // Inside the anonymous class this reads the outer field, which by then refers
                    // to this same listener.
                    pinLockFragment.setChangeListener(changeListener);
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, pinLockFragment);
                    transaction.commit();
                } else if (tag.equalsIgnoreCase("HideList")) {
                    hiddenPhotosFragment = new HiddenPhotosFragment();
                    hiddenPhotosFragment.setFragmentListener(changeListener);
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, hiddenPhotosFragment);
                    transaction.commit();
                }
            }
        };
    }
}
