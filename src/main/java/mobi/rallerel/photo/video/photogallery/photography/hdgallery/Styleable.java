package mobi.rallerel.photo.video.photogallery.photography.hdgallery;

/**
 * The app's declare-styleables, for the custom views.
 */
public class Styleable {
    public static final int[] CustomTextView = R.styleable.CustomTextView;
}
