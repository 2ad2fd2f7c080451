/*
 * Builds one ViewPager page for each MediaItem in a full-screen viewer. instantiateItem inflates
 * the page, adds it to the pager and loads the image along one of four paths, chosen by the item's
 * rotation and the stored "param_valid_brightness" setting. Items whose type is not "0" get a play
 * icon, and tapping them opens the file in an external video app. Tapping a type "0" item shows or
 * hides ImageSlidingActivity's static top and bottom bars. destroyItem and isViewFromObject work
 * because the page view itself is the key object returned to the pager.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.utils.BrightnessTransformation;
import com.example.utils.SettingsHelper;

import java.io.File;
import java.util.ArrayList;

import imageloader.ImageRequestManager;
import mobi.rallerel.photo.video.photogallery.photography.hdgallery.ImageSlidingActivity;
import mobi.rallerel.photo.video.photogallery.photography.hdgallery.R;
import model.MediaItem;
import target.BitmapTarget;
import transform.Transformation;

public class ImagePagerAdapter extends PagerAdapter {
    /**
     * Static, and reassigned by every instantiateItem call, so it refers to the play icon of the
     * most recently built page; the pager also builds pages next to the visible one.
     */
    public static ImageView videoPlayView;
    Context context;
    /**
     * Holds the caller's list itself rather than a copy.
     */
    ArrayList<MediaItem> items;
    LayoutInflater inflater;

    public ImagePagerAdapter(Activity activity, ArrayList<MediaItem> images) {
        this.context = activity;
        this.items = images;
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero pages.
        if (this.items == null || this.items.size() <= 0) {
            return 0;
        }
        return this.items.size();
    }

    /**
     * Decodes the file again from disk and returns it scaled to 512 wide and rotated by
     * rotationAngle degrees.
     */
    public Bitmap loadRotatedBitmap(String imagePath, int rotationAngle, ImageView showImageView) {
        int orientation = rotationAngle;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        Bitmap resizedBitmap = null;
        Bitmap rotatedBitmap = null;
        // Integer division keeps the aspect ratio: 4000x3000 gives 512 wide and 3000*512/4000 =
        // 384 high.
        int scaledHeight = (bitmap.getHeight() * 512) / bitmap.getWidth();
        resizedBitmap = Bitmap.createScaledBitmap(bitmap, 512, scaledHeight, true);
        Matrix matrix = new Matrix();
        matrix.postRotate((float) orientation);
        // The matrix rotates the pixels and the bounds together, so a 90 degree turn swaps width
        // and height.
        rotatedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, true);
        return rotatedBitmap;
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        // The inflater is fetched again on every call and stored in the field; attachToRoot is
        // false because the page is added to the pager explicitly on the next line.
        View pageView = (this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.list_item_pagerimage, view, false);
        final ProgressBar imageProgressBar = (ProgressBar) pageView.findViewById(R.id.pb_loading_vpp);
        final ImageView iv = (ImageView) pageView.findViewById(R.id.ivPhoto);
        videoPlayView = (ImageView) pageView.findViewById(R.id.ivVideoPlay);
        ((ViewPager) view).addView(pageView);
        try {
            // Rotation 0 with brightness 0 takes the plain load at the end. Nonzero rotation with
            // brightness 0 takes the rotated target. Rotation 0 with brightness 1 takes the
            // brightness transform. Any other pair takes the rotated target without brightness,
            // which for rotation 0 only scales the image.
            if (this.items.get(position).getRotation() != 0 || SettingsHelper.getInt(this.context, "param_valid_brightness") != 0) {
                if (this.items.get(position).getRotation() != 0 && SettingsHelper.getInt(this.context, "param_valid_brightness") == 0) {
                    ImageRequestManager.with(this.context).load("file://" + this.items.get(position).getPath()).asBitmap().into(new BitmapTarget(iv) {
                        @Override
                        public void setResource(Bitmap resource) {
                            super.setResource(loadRotatedBitmap(items.get(position).getPath(), items.get(position).getRotation(), iv));
                            // Here the spinner is hidden only after the rebuilt bitmap has been
                            // handed to the view.
                            imageProgressBar.setVisibility(View.GONE);
                        }
                    });
                } else if (this.items.get(position).getRotation() == 0 && SettingsHelper.getInt(this.context, "param_valid_brightness") == 1) {
                    ImageRequestManager.with(this.context).load("file://" + this.items.get(position).getPath()).bitmapTransform(new Transformation[]{new BrightnessTransformation(this.context, 0.1f)}).into(iv);
                    // The spinner is hidden as soon as the request is queued, before the image
                    // arrives; the plain load below does the same.
                    imageProgressBar.setVisibility(View.GONE);
                } else {
                    ImageRequestManager.with(this.context).load("file://" + this.items.get(position).getPath()).asBitmap().into(new BitmapTarget(iv) {
                        @Override
                        public void setResource(Bitmap resource) {
                            super.setResource(loadRotatedBitmap(items.get(position).getPath(), items.get(position).getRotation(), iv));
                            imageProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                ImageRequestManager.with(this.context).load("file://" + this.items.get(position).getPath()).into(iv);
                imageProgressBar.setVisibility(View.GONE);
            }
            // Type "0" means a still image, and any other value is treated as a video that gets
            // the play icon.
            if (this.items.get(position).getType().equals("0")) {
                videoPlayView.setVisibility(View.GONE);
            } else {
                videoPlayView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        iv.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                // The URI given to the constructor is replaced by the one from setDataAndType on
                // the next line.
                if (!items.get(position).getType().equals("0")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(position).getPath()));
                    intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(items.get(position).getPath())) : Uri.fromFile(new File(items.get(position).getPath())), "video/*");
                    // Lets the receiving app read the content URI without holding storage
                    // permission itself.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                } else if (ImageSlidingActivity.bottomLayout.getVisibility() == View.VISIBLE) {

                    // The top bar slides up by its own height over 500 ms, and the bottom bar
                    // plays bottom_down; fillAfter keeps the top bar at the end position.
                    Animation slideDown = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
                    TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) (-ImageSlidingActivity.backLayout.getHeight()));
                    translateAnimation.setDuration(500);
                    translateAnimation.setFillAfter(true);
                    ImageSlidingActivity.backLayout.startAnimation(translateAnimation);
                    // Visibility changes right after each animation starts, so the next tap reads
                    // the new state.
                    ImageSlidingActivity.backLayout.setVisibility(View.GONE);
                    ImageSlidingActivity.bottomLayout.startAnimation(slideDown);
                    ImageSlidingActivity.bottomLayout.setVisibility(View.GONE);
                } else {
                    // The reverse of the hide branch: the top bar slides down from one bar height
                    // above its place, and the bottom bar plays bottom_up.
                    Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
                    TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, (float) (-ImageSlidingActivity.backLayout.getHeight()), 0.0f);
                    translateAnimation.setDuration(500);
                    translateAnimation.setFillAfter(true);
                    ImageSlidingActivity.backLayout.startAnimation(translateAnimation);
                    ImageSlidingActivity.backLayout.setVisibility(View.VISIBLE);
                    ImageSlidingActivity.bottomLayout.startAnimation(slideUp);
                    ImageSlidingActivity.bottomLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view that instantiateItem returned, so removing it detaches that
        // page.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check, matching how instantiateItem returns the page view as its key object.
        return view == object;
    }
}
