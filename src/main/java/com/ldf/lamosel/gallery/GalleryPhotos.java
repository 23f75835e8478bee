/*
 * Full-screen activity that shows the images of DataManager's article list in a FlingGallery,
 * starting at the position passed in the intent. onCreate builds a list of each article's main
 * image in the same order as the article list and resets DataManager's per-image view counts, so
 * one index addresses all three lists. FlingAdapter posts to refreshHandler after each row bind;
 * the handler then updates the title, the "n / total" page text, the description area and the view
 * count for the gallery's current position. A single tap fades the header, center and footer
 * overlays in or out, and the two animation listeners show the overlays when a fade-in starts and
 * hide them when a fade-out ends.
 */
package com.ldf.lamosel.gallery;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ldf.lamosel.R;
import com.ldf.lamosel.manager.DataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity which displays the photo gallery
 */
public class GalleryPhotos extends Activity {

    private FlingGallery mGallery;

    private List<Image> mListImage;

    private List<ImageArticle> mListImageDescription;

    /**
     * Last position read from the gallery; updated by refreshHandler and onConfigurationChanged,
     * and -1 before the first refresh.
     */
    private int mCurrentPosition = -1;

    /**
     * Position most recently passed to xitiTag, -1 until the first call.
     */
    private int lastTaggedPos = -1;

    /**
     * Position whose view was counted most recently; starting at -1 ensures the first refresh is
     * counted.
     */
    private int position_changed = -1;

    /**
     * Set to true in onCreate only when none of the five intent strings below equals the empty
     * string.
     */
    private boolean useXiti = false;

    private String xitiServer, xitiID, xitiLevel, xitiName, xitiSousChapitre;

    private Bundle capptainBundle = null;

    /**
     * Set the visibility of the children of the {@link ViewGroup}
     * 
     * @param view
     *            the {@link ViewGroup}
     * @param visibility
     *            the visibility {@link View#GONE} or {@link View#VISIBLE}
     */
    private void setChildVisibility(ViewGroup view, int visibility) {

        // Only direct children are changed; views nested deeper keep their own visibility.
        int lChildCount = view.getChildCount();

        for (int i = 0; i < lChildCount; i++) {
            view.getChildAt(i).setVisibility(visibility);
        }
    }

    /**
     * Runs when a fade-in begins, so the overlays are already visible while their alpha rises. The
     * center area is shown only when descriptions exist and the current image's big comment is not
     * empty; otherwise it is set to GONE so an empty area does not fade in.
     */
    private AnimationListener animationInListener = new AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

            GalleryPhotos.this.findViewById(R.id.LinearLayoutHeader).setVisibility(View.VISIBLE);
            GalleryPhotos.this.setChildVisibility((LinearLayout) GalleryPhotos.this.findViewById(R.id.LinearLayoutHeader),
                    View.VISIBLE);
            if (mListImageDescription != null
                    && !"".equals(mListImageDescription.get(mGallery.getmCurrentPosition()).getBigComment())) {

                GalleryPhotos.this.findViewById(R.id.LinearLayoutCenter).setVisibility(View.VISIBLE);
                GalleryPhotos.this.setChildVisibility((LinearLayout) GalleryPhotos.this.findViewById(R.id.LinearLayoutCenter),
                        View.VISIBLE);
            } else {
                GalleryPhotos.this.findViewById(R.id.LinearLayoutCenter).setVisibility(View.GONE);
                GalleryPhotos.this.setChildVisibility((LinearLayout) GalleryPhotos.this.findViewById(R.id.LinearLayoutCenter),
                        View.GONE);
            }
            GalleryPhotos.this.findViewById(R.id.LinearLayoutFooter).setVisibility(View.VISIBLE);
            GalleryPhotos.this.setChildVisibility((LinearLayout) GalleryPhotos.this.findViewById(R.id.LinearLayoutFooter),
                    View.VISIBLE);

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }
    };

    /**
     * Waits for the fade-out to end before setting the overlays to GONE, so the fade stays visible
     * until it finishes.
     */
    private AnimationListener animationOutListener = new AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            findViewById(R.id.LinearLayoutHeader).setVisibility(View.GONE);
            findViewById(R.id.LinearLayoutCenter).setVisibility(View.GONE);
            findViewById(R.id.LinearLayoutFooter).setVisibility(View.GONE);

            setChildVisibility((LinearLayout) GalleryPhotos.this.findViewById(R.id.LinearLayoutHeader), View.GONE);
            setChildVisibility((LinearLayout) GalleryPhotos.this.findViewById(R.id.LinearLayoutCenter), View.GONE);
            setChildVisibility((LinearLayout) GalleryPhotos.this.findViewById(R.id.LinearLayoutFooter), View.GONE);
        }
    };

    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            GalleryPhotos.this.finish();

        }
    };

    private OnClickListener onRightClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            mGallery.moveNext();

        }

    };

    private OnClickListener onLeftClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            mGallery.movePrevious();

        }

    };

    /**
     * Handler created on the thread that builds the activity, so handleMessage runs there and may
     * touch views; the message content is ignored. Because FlingAdapter posts after every bind,
     * this can run several times for one position.
     */
    private Handler refreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            ((TextView) findViewById(R.id.textview_titre)).setText(mListImageDescription.get(mGallery.getmCurrentPosition()).getComment());

            setDescription(mGallery.getmCurrentPosition());
            if (useXiti) {

                xitiTag(mGallery.getmCurrentPosition());

            }
            ((TextView) findViewById(R.id.textview_page)).setText((mGallery.getmCurrentPosition() + 1) + " / " + mListImage.size());

            // This index also addresses DataManager's listVues, which onCreate sized to the number
            // of descriptions.
            mCurrentPosition = mGallery.getmCurrentPosition();

            // mise à jour nombre de vues consultation
            if (position_changed != mCurrentPosition) {
                DataManager.getInstance().listVues.set(mCurrentPosition, DataManager.getInstance().listVues.get(mCurrentPosition) + 1);
                position_changed = mCurrentPosition;
            }
        }
    };

    /**
     * Set the description
     * 
     * @param position
     *            the position of the photo
     */
    @SuppressWarnings("javadoc")
    public void setDescription(int position) {

        // Reads the gallery's current position, and shows the description only for a non-empty big
        // comment; ImageArticle turns a null comment into the empty string, so a null comment
        // counts as empty.
        if (mListImageDescription != null
                && !"".equals(mListImageDescription.get(mGallery.getmCurrentPosition()).getBigComment())) {

            ((TextView) findViewById(R.id.textview_description))
                    .setText(mListImageDescription.get(mGallery.getmCurrentPosition()).getBigComment());
            ((ScrollView) this.findViewById(R.id.ScrollViewDesc)).scrollTo(0, 0);
            // With the overlays shown, an area collapsed for an empty comment shows again.
            if (this.findViewById(R.id.LinearLayoutHeader).getVisibility() == View.VISIBLE) {
                this.findViewById(R.id.LinearLayoutCenter).setVisibility(View.VISIBLE);
                this.setChildVisibility((LinearLayout) this.findViewById(R.id.LinearLayoutCenter), View.VISIBLE);
            }
        } else {
            // With no description, the center area collapses whether or not the overlays are
            // shown.
            this.findViewById(R.id.LinearLayoutCenter).setVisibility(View.GONE);
            this.setChildVisibility((LinearLayout) this.findViewById(R.id.LinearLayoutCenter), View.GONE);
        }

    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lamosel_gallery);

        // Starting index given to setAdapter; 0 when the intent carries no position.
        int position = getIntent().getIntExtra("position", 0);
        xitiServer = getIntent().getStringExtra("xitiServer");
        xitiID = getIntent().getStringExtra("xitiID");
        xitiLevel = getIntent().getStringExtra("xitiLevel");
        xitiName = getIntent().getStringExtra("xitiName");
        xitiSousChapitre = getIntent().getStringExtra("xitiSousChapitre");

        // Defaults are black text on white with alpha 136 of 255 (semi-transparent); each is
        // replaced only if its extra is present.
        int color = Color.BLACK;
        int colorBg = Color.argb(136, 255, 255, 255);

        if(getIntent().hasExtra("color")){
            color = getIntent().getIntExtra("color", Color.WHITE);
        }
        
        if(getIntent().hasExtra("colorBg")){
            colorBg = getIntent().getIntExtra("colorBg", Color.WHITE);
        }
        
        if (!"".equals(xitiServer) && !"".equals(xitiID) && !"".equals(xitiLevel) && !"".equals(xitiName)
                && !"".equals(xitiSousChapitre)) {
            useXiti = true;
        }

        // recuperation des bundles capptain provenant de l'application grace a
        // l'activity
        capptainBundle = getIntent().getBundleExtra("capptainParam");

        // Built in the same order as the descriptions, so position i addresses the image, its
        // description and its view count alike.
        mListImage = new ArrayList<Image>();
        mListImageDescription = DataManager.getInstance().getListImageArticle();

        // A new list replaces any earlier one, so view counts start again at zero each time the
        // gallery opens, with one zero per article.
        DataManager.getInstance().listVues = new ArrayList<Integer>();
        for (int i = 0; i < mListImageDescription.size(); i++) {
            mListImage.add(mListImageDescription.get(i).getImage());
            // tableau de vues remis a 0
            DataManager.getInstance().listVues.add(0);
        }

        mGallery = (FlingGallery) findViewById(R.id.GalleryContent);
        FlingAdapter flingAdapter = new FlingAdapter(this, mListImage, refreshHandler, color, colorBg);

        mGallery.setAdapter(flingAdapter, position);

        // Single taps toggle the overlays. Whether the header is shown decides both the fade
        // direction and the listener, so a shown header fades out and is hidden at the end. One
        // Animation object is started on all three layouts so they fade together, and setFillAfter
        // keeps the final alpha once it ends.
        mGallery.getmGestureDetector().setOnDoubleTapListener(new OnDoubleTapListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                LinearLayout lHeader = ((LinearLayout) findViewById(R.id.LinearLayoutHeader));
                LinearLayout lDesc = ((LinearLayout) findViewById(R.id.LinearLayoutCenter));
                LinearLayout lFooter = ((LinearLayout) findViewById(R.id.LinearLayoutFooter));

                Animation lAnimation = null;
                if (lHeader.isShown()) {
                    lAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
                } else {
                    lAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
                }
                lAnimation.setFillAfter(true);
                lAnimation.setAnimationListener(lHeader.isShown() ? animationOutListener : animationInListener);
                lHeader.startAnimation(lAnimation);
                lDesc.startAnimation(lAnimation);
                lFooter.startAnimation(lAnimation);
                // Returning false leaves the tap unconsumed for other handlers.
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {

                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {

                return false;
            }
        });

        findViewById(R.id.button_back).setOnClickListener(onClickListener);
        findViewById(R.id.ImageButtonDroite).setOnClickListener(onRightClickListener);
        findViewById(R.id.ImageButtonGauche).setOnClickListener(onLeftClickListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Records the gallery position before the framework handles the new configuration.
        mCurrentPosition = mGallery.getmCurrentPosition();
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touch events that reach the activity go to the gallery, so swipes work even outside the
        // gallery view.
        return mGallery.onGalleryTouchEvent(event);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // si la touche retour est appuyee
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key's down event keeps the default handling from running; the
            // activity closes on the key's release in onKeyUp instead.
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // si la touche retour est appuyee
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            this.finish();

            return true;
        }
        return super.onKeyUp(keyCode, event);

    }

    /**
     * Stores the position when it differs from the last one stored; refreshHandler calls it only
     * when useXiti is true.
     */
    public void xitiTag(int position) {

        if (lastTaggedPos != position) {

            lastTaggedPos = position;
        }
    }
}
