/*
 * Shows the files in the directory at AppConfig.hiddenPath as a three-column grid. onCreateView
 * inflates the layout, and initViews wires the grid to an adapter built on the shared items list
 * and then starts LoadPhotosTask. That task fills the list on a worker thread and hands it to the
 * adapter on the UI thread, toggling the progress bar and the empty-state views. Each file is
 * tagged "0" if its name guesses to an image MIME type and "1" otherwise. onResume starts
 * HidePhotosService every time the view exists and shows the empty state while the adapter holds
 * nothing.
 */
package app.hide;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.PhotoGridAdapter2;

import com.example.utils.AppConfig;
import com.example.utils.FragmentChangeListener;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import mobi.rallerel.photo.video.photogallery.photography.hdgallery.R;
import model.MediaItem;
import service.HidePhotosService;

public class HiddenPhotosFragment extends Fragment {

    protected RecyclerView recyclerView;
    PhotoGridAdapter2 adapter;
    ProgressBar progressBar;
    ImageView emptyImage;
    TextView emptyText;
    /**
     * Shared between the adapter and LoadPhotosTask: the task appends to this same list and then
     * passes it to the adapter.
     */
    ArrayList<MediaItem> items;
    GridLayoutManager layoutManager;

    /**
     * Decides by file name alone: guessContentTypeFromName maps the extension to a MIME type or
     * returns null, and only a type beginning with "image" counts. For "a.jpg" the guess is
     * "image/jpeg", so the result is true; an unknown extension gives null, so the result is
     * false.
     */
    public static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.indexOf("image") == 0;
    }

    private void initViews(View view) {
        List<MediaItem> mediaItems = new ArrayList<>();

        emptyImage = (ImageView) view.findViewById(R.id.img_nomedia);
        emptyText = (TextView) view.findViewById(R.id.txt_msg);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_displayhidephotos);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, not density-scaled values.
        params.leftMargin = 4;
        params.rightMargin = 4;
        params.topMargin = 4;

        recyclerView.setLayoutParams(params);

        layoutManager = new GridLayoutManager(getActivity(), 3);

        items = new ArrayList<>();
        adapter = new PhotoGridAdapter2(getActivity(), items);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        Log.e("TAG", "initView: ");
        // Started last so that onPreExecute finds the progress bar already looked up.
        new LoadPhotosTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e("TAG", "onResume:isRefreshPrivate " + AppConfig.isRefreshPrivate);
        // A null adapter means onCreateView has not run yet, so the views used below would also be
        // null.
        if (adapter!=null) {
            Intent intent = new Intent(getActivity(), HidePhotosService.class);
            getActivity().startService(intent);


            // On the first resume the load may still be running, so this can show the empty state
            // briefly until onPostExecute hides it again.
            if (adapter.getItemCount() == 0) {
                emptyImage.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.hide_photolist_fragment, viewGroup, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initViews(view);


        return view;
    }

    public void setFragmentListener(FragmentChangeListener changeListener) {

    }

    public class LoadPhotosTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Void doInBackground(Void... voids) {

            File hiddenDir = new File(AppConfig.hiddenPath);
            // listFiles returns null when the path is missing, is not a directory or cannot be
            // read; the list then stays empty and onPostExecute shows the empty state.
            File[] files = hiddenDir.listFiles();

            if (files != null) {
                for (File hiddenFile : files) {
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.setPath(hiddenFile.getPath());
                    Log.d("333", hiddenFile.getPath());
                    String albumType = "0";
                    if (isImageFile(hiddenFile.getPath())) {
                        albumType = "0";
                    } else {
                        albumType = "1";
                        Log.e("album type", albumType);
                    }
                    mediaItem.setType(albumType);
                    // Runs off the UI thread and appends to the same list the adapter was built
                    // on.
                    items.add(mediaItem);
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressBar.setVisibility(View.GONE);
            int visibility = View.GONE;
            // Any item found hides the empty views and none shows them; the progress bar is hidden
            // in both cases.
            if (items != null && items.size() > 0) {
                adapter.setItems(items);
                visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }

            emptyImage.setVisibility(visibility);
            emptyText.setVisibility(visibility);
        }
    }


}
