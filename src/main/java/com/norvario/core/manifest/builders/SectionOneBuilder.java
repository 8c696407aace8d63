/*
 * Builds the first section of a manifest-driven screen inside a given FrameLayout: a colour,
 * slider or image background, then a menu picked by the manifest's menu type, then a white loading
 * overlay that fades out. getMenu switches on the type string to build card lists, icon lists,
 * circle grids, a digest view, a tabbed multi-menu or rounded-button lists, and buildMultiMenu
 * calls getMenu again for each tab page with that page's MenuObject. Grid rows get their height
 * only after layout, when buildRow reads the section's measured size and calculateRowHeight turns
 * it into pixels. build must run first, since it sets section1, items and multiMenuHeight, which
 * the later steps read.
 */
package com.norvario.core.manifest.builders;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.components.CircleView;
import com.norvario.core.components.DigestView;
import com.norvario.core.components.ListBar;
import com.norvario.core.components.RoundedView;
import com.norvario.core.components.Slider;
import com.norvario.core.error.OCVLog;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.runners.ManifestActionRunner;
import com.norvario.core.manifest.runners.ManifestResourceRunner;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.MainManifestFeed;
import com.norvario.core.models.MenuObject;
import com.norvario.core.models.MultiMenuObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SectionOneBuilder {
    /**
     * Fixed divisor for the row-height arithmetic in calculateRowHeight; it is not the number of
     * rows actually built.
     */
    final int rows = 3;
    /**
     * Reset from the manifest, or from the MenuObject, at the start of every getMenu call, so each
     * tab page of a multi-menu works with its own column count.
     */
    int columns = 3;
    /**
     * A menu with more items than this is treated as scrolling, which makes grid rows a little
     * shorter so part of the next row shows.
     */
    static final int MAX_ITEMS = 9;
    /**
     * Set only when a top-level type "4" menu is built; buildRow then subtracts the tab bar height
     * from the section height.
     */
    boolean hasMultiMenu = false;
    /**
     * Tab bar height in pixels, set from 40 dp in build and used both for the TabLayout and for
     * the height subtraction in buildRow.
     */
    int multiMenuHeight = 0;
    /**
     * Cached section size, filled on the first buildRow call that finds the field still zero;
     * later rows reuse the cached height so every row uses the same base.
     */
    int measuredWidth = 0;
    int measuredHeight = 0;
    /**
     * The section container passed to build; buildRow reads its measured size, so build has to run
     * before any row listener fires.
     */
    FrameLayout section1;

    /**
     * Running sum in milliseconds of the time spent in buildRow, logged after each row.
     */
    long totalTime = 0;
    /**
     * Item ids of the main menu, taken from the manifest's build list; the grid case can replace
     * it with a MenuObject's items.
     */
    List<String> items;

    /**
     * Children are added in drawing order: the background first, the menu above it, and the
     * overlay on top, since a FrameLayout draws later children over earlier ones. The menu view is
     * returned, not the section.
     */
    public View build(final CoordinatorActivity mAct, FrameLayout section, MainManifestFeed mainManifestFeed){
        // Must be set before getMenu, because a type "4" menu sizes its tab bar from this value.
        multiMenuHeight = mAct.getDP(40);
        String menuType = mainManifestFeed.getMenuType();
        section1 = section;
        items = mainManifestFeed.getBuild().getOne();
        //Set Background
        if(!mAct.isNullOrEmpty(mainManifestFeed.getBackgroundHex())){
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so a
            // bad hex here stops the whole build.
            section1.setBackgroundColor(Color.parseColor(mainManifestFeed.getBackgroundHex()));
        }

        // A slider with at least one image takes priority; a single background image is used only
        // when there is no slider or its image list is empty.
        if(mainManifestFeed.getBackgroundSlider() != null && !mainManifestFeed.getBackgroundSlider().getImages().isEmpty()){
            //Slider

            ImageView.ScaleType scaleType = mainManifestFeed.getBackgroundSlider().getScaleType().equals("fill") ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER;
            // The delay is given in seconds and converted to milliseconds, so "3" becomes 3000; a
            // non-numeric delay or alpha throws NumberFormatException.
            Slider slider = new Slider(mAct,
                    new ArrayList<>(mainManifestFeed.getBackgroundSlider().getImages()),
                    scaleType,
                    Integer.parseInt(mainManifestFeed.getBackgroundSlider().getDelay()) * 1000);
            slider.setAlpha(Float.parseFloat(mainManifestFeed.getBackgroundSlider().getAlpha()));
            section1.addView(slider);
            
        }else if(!mAct.isNullOrEmpty(mainManifestFeed.getBackgroundImageLink())){
            ImageView backgroundImage = new ImageView(mAct);
            backgroundImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            section1.addView(backgroundImage);
            // SIZE_ORIGINAL asks Glide to load the image at its full size instead of scaling it
            // down to the view's bounds.
            Glide.with(mAct)
                    .load(mainManifestFeed.getBackgroundImageLink())
                    .apply(new RequestOptions().override(Target.SIZE_ORIGINAL))
                    .into(backgroundImage);

            if(!mAct.isNullOrEmpty(mainManifestFeed.getBackgroundImageAlpha())){
                backgroundImage.setAlpha(Float.parseFloat(mainManifestFeed.getBackgroundImageAlpha()));
            }
            // Only the three listed names, compared in lower case, change the scale type; any
            // other value leaves the ImageView's default, while a missing value falls back to
            // FIT_CENTER.
            if(!mAct.isNullOrEmpty(mainManifestFeed.getAndroidBGScaleType())){
                switch (mainManifestFeed.getAndroidBGScaleType().toLowerCase(Locale.ENGLISH)){
                    case "center_crop":
                        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        break;
                    case "fit_center":
                        backgroundImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        break;
                    case "fit_xy":
                        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                }
            }else{
                backgroundImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
        // A null MenuObject makes getMenu use the main manifest's items and column count.
        View menuView = getMenu(mAct, mainManifestFeed, menuType, null);
        section1.addView(menuView);

        // Loading overlay over the menu
        final ProgressBar progressBar = new ProgressBar(mAct);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The 100 dp padding on every side shrinks the spinner inside the full-size white box.
        progressBar.setPadding(mAct.getDP(100), mAct.getDP(100), mAct.getDP(100), mAct.getDP(100));
        progressBar.setBackgroundColor(Color.WHITE);

        // fade the overlay out after 2 seconds
        new Handler().postDelayed(() ->
                progressBar.animate().alpha(0.0f).start(), 2000);
        // The overlay is added after the menu so it covers it; the fade only lowers its alpha to
        // zero and the view stays in the section.
        section1.addView(progressBar);

        return menuView;
    }

    /**
     * Builds the menu view for the given menu type, using the items of the
     * menu object when one is given and the main manifest's items otherwise.
     */
    public View getMenu(final CoordinatorActivity mAct, final MainManifestFeed mainManifestFeed, String menuType, final MenuObject menuObject){
        // A non-numeric column amount throws NumberFormatException; the MenuObject's own value,
        // when given, replaces the manifest's.
        columns = Integer.parseInt(mainManifestFeed.getMenuColumnAmount());
        if(menuObject != null) {
            columns = Integer.parseInt(menuObject.getMenuColumnAmount());
        }
        // An unknown menu type matches no case and the method returns null.
        switch (menuType) {
            case "shadowList":
            case "transparentList":
            case "14":
            case "15":
            {
                // The four list types share this branch; "14" and "shadowList" get elevated cards,
                // while "15" and "transparentList" get flat cards with a fixed translucent
                // background.
                LinearLayout listLayout;
                // Create container ScrollView
                final ScrollView scrollView = new ScrollView(mAct);
                scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // Create inner linearLayout
                listLayout = new LinearLayout(mAct);
                listLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listLayout.setOrientation(LinearLayout.VERTICAL);
                // Bottom padding with clipping off lets the last card's shadow show below the
                // list.
                listLayout.setPadding(0,0,0, mAct.getDP(20));
                listLayout.setClipToPadding(false);
                scrollView.addView(listLayout);

                // start the loop
                List<String> menuItems = items;
                if(menuObject != null){
                    menuItems = menuObject.getItems();
                }
                for(String item : menuItems){
                    final FeatureObject feature = mainManifestFeed.getFeatures().get(item);
                    // An item with no feature is skipped. Features of type "60" become a centred
                    // title line with no card or click action.
                    if(feature == null) continue;
                    if(feature.getType().equals("60")){
                        TextView textView = new TextView(mAct);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(25,60,0,15);
                        textView.setLayoutParams(lp);
                        textView.setText(feature.getTitle());
                        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                        textView.setTextSize(20);
                        listLayout.addView(textView);
                        continue;
                    }

                    // Decides both the 3 dp elevation and whether the MenuObject's button colour
                    // is used; without a MenuObject even a card list uses the fixed translucent
                    // colour.
                    boolean hasCardview = menuType.equals("14") || menuType.equals("shadowList");

                    final CardView cardView = new CardView(mAct);
                    cardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    cardView.setRadius(mAct.getDP(14));
                    cardView.setCardElevation(mAct.getDP(hasCardview ? 3 : 0));
                    cardView.setCardBackgroundColor(Color.parseColor(hasCardview && menuObject != null ? menuObject.getButtonHex() : "#22ffffff"));
                    cardView.setForeground(mAct.getDrawable(R.drawable.ripple_bg));
                    // Each tap flags the activity to keep its toolbar, then hands the feature to
                    // the shared action runner.
                    cardView.setOnClickListener((view) -> {
                        ((ManifestActivity)mAct).setWidgetDoNotHideToolbar(true);
                        ManifestActionRunner.Companion.getInstance().runFeature(mainManifestFeed, feature);

                    });

                    ConstraintLayout layout = new ConstraintLayout(mAct);
                    layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    TextView textView = new TextView(mAct);
                    textView.setId(View.generateViewId());
                    int padding = mAct.getDP(14);
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                    textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                    textView.setPadding(padding,padding,padding,padding);
                    // The title spans the full card width and centres itself, so the icon,
                    // constrained to the left edge, sits over the left part of the text area.
                    textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    textView.setText(feature.getTitle());
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    // A non-empty MenuObject text colour wins; otherwise the manifest's button
                    // text colour is used.
                    textView.setTextColor(Color.parseColor(menuObject != null && !mAct.isNullOrEmpty(menuObject.getTextHex()) ? menuObject.getTextHex() : mainManifestFeed.getButtonTextHex()));
                    cardView.setUseCompatPadding(true);

                    // Setup button icon
                    ImageView iconImage = new ImageView(mAct);
                    iconImage.setId(View.generateViewId());
                    iconImage.setLayoutParams(new ConstraintLayout.LayoutParams(mAct.getDP(40), mAct.getDP(40)));
                    iconImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ((ViewGroup.MarginLayoutParams)iconImage.getLayoutParams()).leftMargin = mAct.getDP(5);
                    // A remote image URL wins over a named built-in icon, and only the built-in
                    // icon is tinted; with neither, the icon view stays empty but still takes its
                    // 40 dp slot.
                    if(!mAct.isNullOrEmpty(feature.getImageURL())){
                        Glide.with(mAct).load(feature.getImageURL()).into(iconImage);
                    }else if(!mAct.isNullOrEmpty(feature.getImage())){
                        iconImage.setImageDrawable(ManifestResourceRunner.Companion.getInstance().getMenuIcon(feature.getImage()));
                        // With a MenuObject the tint is the feature's own text colour, or the
                        // menu's when the feature has none; without one it is the manifest's
                        // button colour.
                        iconImage.setColorFilter(Color.parseColor(menuObject != null ? (mAct.isNullOrEmpty(feature.getTextHex()) ? menuObject.getTextHex(): feature.getTextHex()) : mainManifestFeed.getButtonHex()), PorterDuff.Mode.SRC_ATOP);
                    }

                    // add everything together
                    cardView.addView(layout);
                    layout.addView(textView);
                    layout.addView(iconImage);

                    // center with constraints
                    ConstraintSet set = new ConstraintSet();
                    set.clone(layout);
                    // Connecting both top and bottom to the parent centres the icon vertically;
                    // the left connection plus the 5 dp margin pins it to the left edge.
                    set.connect(iconImage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                    set.connect(iconImage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                    set.connect(iconImage.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                    set.applyTo(layout);

                    listLayout.addView(cardView);
                }
                return scrollView;
            }

            // Type "0" is a plain list of ListBar rows; the three ListBar forms differ only in the
            // icon they get: a URL, a built-in drawable, or none.
            case "0":
            {
                LinearLayout listLayout;
                // Create container ScrollView
                final ScrollView scrollView = new ScrollView(mAct);
                scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // Create inner linearLayout
                listLayout = new LinearLayout(mAct);
                listLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                listLayout.setOrientation(LinearLayout.VERTICAL);
                scrollView.addView(listLayout);
                // Scrollbars are kept always visible with no fade.
                scrollView.setScrollbarFadingEnabled(false);
                scrollView.setScrollBarFadeDuration(0);

                // start the loop
                List<String> menuItems = items;
                if(menuObject != null){
                    menuItems = menuObject.getItems();
                }
                for(String item : menuItems){
                    final FeatureObject feature = mainManifestFeed.getFeatures().get(item);
                    if(feature == null) continue;
                    // Separators are added only in the no-image branch, so rows with an icon are
                    // stacked with no line between them.
                    View separator;

                    // Start with image url
                    ListBar listBar;
                    if(!mAct.isNullOrEmpty(feature.getImageURL())){
                        listBar = new ListBar(mAct, feature.getTitle(),
                                feature.getImageURL(),
                                menuObject != null ? ( mAct.isNullOrEmpty(feature.getTextHex()) ? menuObject.getTextHex() : feature.getTextHex() ) : mainManifestFeed.getButtonTextHex(),
                                menuObject != null ? ( mAct.isNullOrEmpty(feature.getTextHex()) ? menuObject.getTextHex() : feature.getTextHex() ) : mainManifestFeed.getButtonHex(),
                                () -> {
                                    ((ManifestActivity) mAct).setWidgetDoNotHideToolbar(true);
                                    ManifestActionRunner.Companion.getInstance().runFeature(mainManifestFeed, feature);
                                },
                                mainManifestFeed.getListMenuShowIndicator()
                        );
                        listLayout.addView(listBar);
                    } else if(!mAct.isNullOrEmpty(feature.getImage())){
                        listBar = new ListBar(mAct, feature.getTitle(),
                                ManifestResourceRunner.Companion.getInstance().getMenuIcon(feature.getImage()),
                                menuObject != null ? ( mAct.isNullOrEmpty(feature.getTextHex()) ? menuObject.getTextHex() : feature.getTextHex() ) : mainManifestFeed.getButtonTextHex(),
                                menuObject != null ? ( mAct.isNullOrEmpty(feature.getTextHex()) ? menuObject.getTextHex() : feature.getTextHex() ) : mainManifestFeed.getButtonHex(),
                                () -> {
                                    ((ManifestActivity)mAct).setWidgetDoNotHideToolbar(true);
                                    ManifestActionRunner.Companion.getInstance().runFeature(mainManifestFeed, feature);
                                },
                                mainManifestFeed.getListMenuShowIndicator()
                        );
                        listLayout.addView(listBar);
                    } else{
                        separator = new View(mAct);
                        // A type "60" feature without any image becomes a bold heading; the
                        // leading line breaks and spaces push it down and in, and it is followed
                        // by a 5 dp separator instead of the 2 dp one used under normal rows.
                        if(feature.getType().equals("60")){
                            TextView textView = new TextView(mAct);
                            String emptySpace = "\n\n  ";
                            textView.setText(emptySpace + feature.getTitle());
                            textView.setTextSize(20);
                            textView.setTypeface(Typeface.DEFAULT_BOLD);
                            listLayout.addView(textView);
                            separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(5)));
                        }else{
                            // Create the ListBar
                            listBar = new ListBar(mAct, feature.getTitle(),
                                    menuObject != null ? ( mAct.isNullOrEmpty(feature.getTextHex()) ? menuObject.getTextHex() : feature.getTextHex() ) : mainManifestFeed.getButtonTextHex(),
                                    menuObject != null ? ( mAct.isNullOrEmpty(feature.getTextHex()) ? menuObject.getTextHex() : feature.getTextHex() ) : mainManifestFeed.getButtonHex(),
                                    () -> {
                                        ((ManifestActivity)mAct).setWidgetDoNotHideToolbar(true);
                                        ManifestActionRunner.Companion.getInstance().runFeature(mainManifestFeed, feature);
                                    },
                                    mainManifestFeed.getListMenuShowIndicator()
                            );
                            listLayout.addView(listBar);
                            separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(2)));
                        }
                        // The separator takes the dedicated type 0 colour when set, and the
                        // manifest's primary colour otherwise.
                        if(!mAct.isNullOrEmpty(mainManifestFeed.getType0SeparatorHex())){
                            separator.setBackgroundColor(Color.parseColor(mainManifestFeed.getType0SeparatorHex()));
                        }else{
                            separator.setBackgroundColor(Color.parseColor(mainManifestFeed.getPrimaryHex()));
                        }
                        listLayout.addView(separator);
                    }
                }
                return scrollView;
            }

            // Grid of CircleView cells: items are packed into horizontal rows of `columns` cells,
            // each row getting its height later from a layout listener.
            case "1":
            case "2":
            case "9":
            {
                // Unlike the other cases, this writes the MenuObject's items into the shared items
                // field, so a later call without a MenuObject will read this list.
                if(menuObject != null){
                    items = menuObject.getItems();
                }
                ScrollView scrollView = new ScrollView(mAct);
                LinearLayout listLayout;
                // Create inner linearLayout
                listLayout = new LinearLayout(mAct);
                listLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                listLayout.setOrientation(LinearLayout.VERTICAL);
                scrollView.addView(listLayout);
                scrollView.setScrollbarFadingEnabled(false);
                scrollView.setScrollBarFadeDuration(0);

                // Modify incoming layout and start loops
                LinearLayout currentRow = new LinearLayout(mAct);
                currentRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                currentRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                final LinearLayout finalCurrentRow = currentRow;
                // The height cannot be known yet because the section has not been measured; the
                // listener removes itself first so buildRow runs once per row, after the first
                // layout pass.
                currentRow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        finalCurrentRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        buildRow(finalCurrentRow, mAct, mainManifestFeed, menuObject);
                    }
                });
                // With the weight sum equal to the column count and each cell given weight 1 and
                // width 0, every cell gets an equal share of the width, and a short last row keeps
                // cells at that same width.
                currentRow.setWeightSum(columns);
                int count = 0;
                // Trace with 3 columns and items a to g: a, b, c get counts 1 to 3 in the first
                // row; d raises count to 4, so the first row is added, a new row starts and count
                // becomes 1 for d; g then starts the third row on its own.
                for(String item : items){
                    count++;
                    LinearLayout.LayoutParams layoutParams;
                    if(count > columns){
                        // A row is attached only once it is full, or after the loop for the last
                        // one, so every row except the last holds exactly `columns` cells.
                        listLayout.addView(currentRow);
                        currentRow = new LinearLayout(mAct);
                        currentRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        currentRow.setOrientation(LinearLayout.HORIZONTAL);
                        currentRow.setWeightSum(columns);
                        currentRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                        final LinearLayout finalNewRow = currentRow;
                        currentRow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                finalNewRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                buildRow(finalNewRow, mAct, mainManifestFeed, menuObject);
                            }
                        });

                        // Reset variables
                        count = 1;
                    }

                    // An empty item id, or one with no feature, still takes a cell, as a CircleView
                    // with no title and a no-op click. The grid stays aligned.
                    if(item.isEmpty() || mainManifestFeed.getFeatures().get(item) == null){
                        // Build spacer
                        CircleView circleView = new CircleView(mAct,"", "#ff000000", "#ff000000", "",() -> {}, false, false, "#ff000000");
                        layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                        circleView.setLayoutParams(layoutParams);
                        currentRow.addView(circleView);
                    }else{
                        // Go through and build items, starting with the models
                        FeatureObject feature = mainManifestFeed.getFeatures().get(item);
                        if(count <= columns){
                            CircleView circleView;
                            // Each colour follows the same order: the feature's own value if not
                            // null, then the MenuObject's, then the manifest's. Only null counts
                            // as missing here, so an empty string is passed through.
                            String textHex = feature.getTextHex() == null ? (menuObject != null ? menuObject.getTextHex() : mainManifestFeed.getButtonTextHex()) : feature.getTextHex();
                            String buttonHex = feature.getIconHex() == null ? (menuObject != null ? menuObject.getButtonHex(): mainManifestFeed.getButtonHex()) : feature.getIconHex();
                            String fillHex = feature.getBackgroundHex() == null ? (menuObject != null ? menuObject.getFillHex() : mainManifestFeed.getFillHex()) : feature.getBackgroundHex();
                            // A non-empty image URL wins; otherwise the feature's image name is
                            // resolved to a built-in icon.
                            if(!mAct.isNullOrEmpty(feature.getImageURL())){
                                circleView = new CircleView(mAct,
                                        feature.getTitle(),
                                        buttonHex,
                                        textHex,
                                        feature.getImageURL(),
                                        () -> {
                                            ((ManifestActivity)mAct).setWidgetDoNotHideToolbar(true);
                                            ManifestActionRunner.Companion.getInstance().runFeature(mainManifestFeed, feature);
                                        },
                                        menuType.equals("1") || menuType.equals("9"),
                                        menuType.equals("9"),
                                        fillHex);
                            }else{
                                circleView = new CircleView(mAct,
                                        feature.getTitle(),
                                        buttonHex,
                                        textHex,
                                        ManifestResourceRunner.Companion.getInstance().getMenuIcon(feature.getImage()),
                                        () -> {
                                            ((ManifestActivity)mAct).setWidgetDoNotHideToolbar(true);
                                            ManifestActionRunner.Companion.getInstance().runFeature(mainManifestFeed, feature);
                                        },
                                        menuType.equals("1") || menuType.equals("9"),
                                        menuType.equals("9"),
                                        fillHex);
                            }
                            layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                            circleView.setLayoutParams(layoutParams);
                            currentRow.addView(circleView);
                        }
                    }
                }
                // Adds the last, possibly partial, row; if there are no items this is the empty
                // first row.
                listLayout.addView(currentRow);

                return scrollView;
            }

            // Type "3" returns a single DigestView instead of a menu of buttons; the MenuObject,
            // when present, supplies the separator colour, the secondary id and the form and
            // search settings.
            case "3":
            {
                if(menuObject == null){
                    DigestView digest = new DigestView(mAct,
                            "expanded",
                            mainManifestFeed.getDigestCellType() == null ? "normal" : mainManifestFeed.getDigestCellType(),
                            "#FFFFFF",
                            "1.0",
                            "#000000",
                            "#000000",
                            "",
                            mainManifestFeed.getSecondaryEID(),
                            null);
                    // The tag is "digest" followed by the secondary id, or just "digest" when that
                    // id is null.
                    digest.setTag("digest" + (mainManifestFeed.getSecondaryEID() != null ? mainManifestFeed.getSecondaryEID() : ""));
                    return digest;
                }else{
                    DigestView digest = new DigestView(mAct,
                            "expanded",
                            mainManifestFeed.getDigestCellType() == null ? "normal" : mainManifestFeed.getDigestCellType(),
                            "#FFFFFF",
                            "1.0",
                            "#000000",
                            menuObject.getSeparatorHex(),
                            "",
                            menuObject.getDigestSecondaryEID(),
                            null);
                    digest.setFormDetailID(menuObject.getFormDetailID());
                    digest.setFormAnalyticsID(menuObject.getFormAnalyticsID());
                    digest.setFormAutofillFieldID(menuObject.getFormAutofillFieldID());
                    // Search is on only for the exact string "yes"; a null value here throws
                    // NullPointerException.
                    digest.setSearchEnabled(menuObject.getShowSearch().equals("yes"));
                    digest.setTag("digest" + (menuObject.getDigestSecondaryEID() != null ? menuObject.getDigestSecondaryEID() : ""));

                    return digest;
                }
            }

            case "4":
            {
                // Only a top-level type "4" builds tabs, which keeps the recursion from
                // buildMenuForPosition one level deep.
                if(menuObject == null) {
                    MultiMenuObject multiMenuObject = mainManifestFeed.getMultiMenu();
                    // Set before the tabs are built so the grid rows inside the pages subtract the
                    // tab bar height from the section height.
                    hasMultiMenu = true;
                    return buildMultiMenu(mAct, multiMenuObject, mainManifestFeed);
                }
                // a nested multi menu falls through to the button list
            }

            case "6":
            {
                // Create container ScrollView
                ScrollView scrollView = new ScrollView(mAct);
                scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


                // Create inner linearLayout
                LinearLayout listLayout = new LinearLayout(mAct);
                listLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                listLayout.setOrientation(LinearLayout.VERTICAL);
                scrollView.addView(listLayout);
                scrollView.setScrollbarFadingEnabled(false);
                scrollView.setScrollBarFadeDuration(0);

                // Rounded-button list: type "60" features become bold headings, every other
                // feature becomes a full-width RoundedView.
                List<String> menuItems = items;
                if(menuObject != null){
                    menuItems = menuObject.getItems();
                }

                // Start loop
                for(String item : menuItems) {
                    FeatureObject feature = mainManifestFeed.getFeatures().get(item);
                    if(feature == null) continue;

                    if(feature.getType().equals("60")) {
                        TextView textView = new TextView(mAct);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(25, 60, 0, 15);
                        textView.setLayoutParams(lp);
                        textView.setText(feature.getTitle());
                        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                        textView.setTextSize(18);
                        textView.setTypeface(Typeface.DEFAULT_BOLD);
                        listLayout.addView(textView);
                    }else{
                        // The MenuObject's button colour is used only when it is not empty;
                        // getButtonHex must not return null here or isEmpty throws.
                        String buttonHex = menuObject != null && !menuObject.getButtonHex().isEmpty() ? menuObject.getButtonHex() : mainManifestFeed.getButtonHex();
                        RoundedView roundedView = buildRoundedView(mAct,
                                feature,
                                mainManifestFeed,
                                menuType,
                                menuObject != null ? menuObject.getTextHex() : mainManifestFeed.getButtonTextHex(),
                                buttonHex);
                        roundedView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        listLayout.addView(roundedView);
                    }
                }

                return scrollView;
            }
        }
        return null;
    }

    /**
     * True only for a numeric row height above zero; null and "fit" give false before parsing, and
     * any other non-numeric value throws NumberFormatException.
     */
    private boolean hasRowHeight(MenuObject menuObject) {
        return menuObject != null && menuObject.getRowHeight() != null &&
                !menuObject.getRowHeight().equals("fit") &&
                Integer.parseInt(menuObject.getRowHeight()) > 0;
    }

    /**
     * Runs from a row's global layout listener once the section has been measured. It sets the
     * row's height from calculateRowHeight and logs the total time spent so far.
     */
    private void buildRow(final LinearLayout finalCurrentRow, CoordinatorActivity mAct,
                          MainManifestFeed mainManifestFeed, MenuObject menuObject){
        long startTime = System.currentTimeMillis();
        // Example: with a section 1000 px tall and a 120 px tab bar, 880 px is left for the menu
        // when hasMultiMenu is set.
        int availableHeight = hasMultiMenu ? section1.getMeasuredHeight() - multiMenuHeight : section1.getMeasuredHeight();
        // The first call with a non-zero result fixes the height for all later rows; if the
        // section still measures 0, the next row tries again.
        if(measuredHeight == 0){
            measuredHeight = availableHeight;
        }
        if(measuredWidth == 0){
            measuredWidth = section1.getMeasuredWidth();
        }

        // The cast holds because every grid row is given LinearLayout.LayoutParams before it is
        // added to its parent.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) finalCurrentRow.getLayoutParams();
        params.height = calculateRowHeight(mAct, mainManifestFeed, menuObject);
        finalCurrentRow.setLayoutParams(params);
        long elapsedTime = System.currentTimeMillis() - startTime;
        totalTime += elapsedTime;
        OCVLog.d("OCV - Information", String.valueOf(totalTime));
    }

    /**
     * Returns a row height in pixels, picked from the cached section height, the item count, the
     * manifest's rows-to-show setting and the MenuObject's row height.
     */
    private int calculateRowHeight(CoordinatorActivity mAct,
                                   MainManifestFeed mainManifestFeed,
                                   MenuObject menuObject) {
        List<String> menuItems;
        if(menuObject != null){
            menuItems = menuObject.getItems();
        }else{
            // This reads the manifest's own list instead of the shared items field, so the
            // scrolling test still sees the main menu's items after a grid page has replaced that
            // field.
            menuItems = mainManifestFeed.getBuild().getOne();
        }
        boolean scrolling = menuItems.size() > MAX_ITEMS;
        int minimumRowHeight = mAct.getDP(90);

        // If the user has set the preference for numberOfRowsToShow
        if(mainManifestFeed.getNumberRowsToShow() != null && !mainManifestFeed.getNumberRowsToShow().isEmpty()){
            int rowHeight = (int) (measuredHeight/(Double.parseDouble(mainManifestFeed.getNumberRowsToShow())));

            if(hasRowHeight(menuObject)){
                int menuRowHeight = 50 + Integer.parseInt(menuObject.getRowHeight());
                rowHeight = mAct.getDP(menuRowHeight);
            }
            return rowHeight;
        }

        int calculatedRowHeight;

        //There are only going to be 3 rows to display with the given menu options
        int ROW_HEIGHT_DIVISOR = rows;

        // Example, assuming getDP(90) gives 270 px: a 900 px section gives 300 px per row, or 276
        // px (900 / 3.25) with more than nine items. A 600 px section fails this test and 600 /
        // 2.25 = 266, not above 270, so the last branch gives 600 / 1.25 = 480.
        if(measuredHeight/ROW_HEIGHT_DIVISOR >= minimumRowHeight){
            // Check for scrolling and adjust accordingly
            calculatedRowHeight = measuredHeight/ROW_HEIGHT_DIVISOR;
            if(scrolling) {
                calculatedRowHeight = (int) (measuredHeight / 3.25);
            }

            // A positive MenuObject row height replaces the computed value in this branch only;
            // the two smaller-screen branches ignore it.
            if(hasRowHeight(menuObject)){
                int menuRowHeight = 50 + Integer.parseInt(menuObject.getRowHeight());
                calculatedRowHeight = mAct.getDP(menuRowHeight);
            }
            return calculatedRowHeight;
        }else if((measuredHeight/2.25) > minimumRowHeight){
            calculatedRowHeight = (int) (measuredHeight/2.25);
        }else{
            calculatedRowHeight = (int) (measuredHeight/1.25);

        }
        // The final check raises any result below the minimum up to the 90 dp floor, for the two
        // smaller-screen branches.
        if(calculatedRowHeight > minimumRowHeight){
            return calculatedRowHeight;
        }else{
            return minimumRowHeight;
        }
    }

    /**
     * Builds a vertical layout with a TabLayout above a ViewPager, one page per entry in the
     * multi-menu. With a null object it returns the tab bar and an empty pager with no adapter.
     */
    private View buildMultiMenu(final CoordinatorActivity mAct, final MultiMenuObject object, final MainManifestFeed mainManifestFeed){
        // --- Setup Views --- //
        LinearLayout multiMenuLayout = new LinearLayout(mAct);
        multiMenuLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        multiMenuLayout.setOrientation(LinearLayout.VERTICAL);

        final ViewPager pager = new ViewPager(mAct);

        TabLayout tabLayout = (TabLayout) LayoutInflater.from(mAct).inflate(R.layout.tab_layout, null, false);
        tabLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, multiMenuHeight));
        multiMenuLayout.addView(tabLayout);
        multiMenuLayout.addView(pager);


        if(object != null){
            // Setup controller
            tabLayout.setTabTextColors(Color.parseColor(object.getControllerTextHex()), Color.parseColor(object.getControllerSelectorHex()));
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor(object.getControllerSelectorHex()));
            tabLayout.setBackground(new ColorDrawable(Color.parseColor(object.getControllerBackgroundHex())));

            // Check to see if tab mode needs to be scrollable or not
            if(object.getMenus().size() > 4){
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
            pager.setTag("multiMenu");
            pager.setAdapter(new PagerAdapter() {

                @Override
                public int getCount() {
                    return object.getMenus().size();
                }

                @Override
                public void destroyItem(ViewGroup collection, int position, Object view) {
                    collection.removeView((View) view);
                }

                @Override
                public Object instantiateItem(ViewGroup collection, final int position) {
                    // Each page is built on demand by calling getMenu again with that page's
                    // MenuObject, which also resets the shared columns field for that page.
                    FrameLayout frameLayout = buildMenuForPosition(mAct, object, mainManifestFeed, position);
                    collection.addView(frameLayout);
                    return frameLayout;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return object.getMenus().get(position).getTitle();
                }

                @Override
                public boolean isViewFromObject(View view, Object o) {
                    return view == o;
                }
            });
            // A limit of count minus one keeps every page alive once created, so switching tabs
            // does not rebuild menus; with one menu the limit is 0, which ViewPager raises to its
            // own minimum.
            pager.setOffscreenPageLimit(object.getMenus().size() - 1);

            // Must follow setAdapter, since the tabs are created from the adapter's count and page
            // titles.
            tabLayout.setupWithViewPager(pager);
        }

        return multiMenuLayout;
    }

    private FrameLayout buildMenuForPosition(CoordinatorActivity mAct, MultiMenuObject object, final MainManifestFeed mainManifestFeed, int position){
        FrameLayout frameLayout = new FrameLayout(mAct);
        ImageView backgroundImage = new ImageView(mAct);
        // The colour is set on the frame behind the image and a bad or missing hex is ignored,
        // leaving the frame with no colour.
        try{
            frameLayout.setBackgroundColor(Color.parseColor(object.getMenus().get(position).getBackgroundHex())); // Fallback if image fails to load
        }catch (Exception ignored){}


        // The image load runs even when the link is empty, in which case the colour behind stays
        // visible.
        Glide.with(mAct)
                .load(object.getMenus().get(position).getBackgroundImageLink())
                .into(backgroundImage);

        // Uses the manifest's scale type for every page, with the same three names and the same
        // FIT_CENTER default as the single background image in build.
        if(!mAct.isNullOrEmpty(mainManifestFeed.getAndroidBGScaleType())){
            switch (mainManifestFeed.getAndroidBGScaleType().toLowerCase(Locale.ENGLISH)){
                case "center_crop":
                    backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case "fit_center":
                    backgroundImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                case "fit_xy":
                    backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    break;
            }
        }else{
            backgroundImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // A missing or non-numeric alpha is ignored and the image stays fully opaque.
        try{
            backgroundImage.setAlpha(Float.parseFloat(object.getMenus().get(position).getBackgroundImageAlpha()));
        }catch (Exception ignored){}

        // The image is added first so the menu from getMenu is drawn over it.
        frameLayout.addView(backgroundImage);

        View view = getMenu(mAct, mainManifestFeed, object.getMenus().get(position).getType(), object.getMenus().get(position));
        frameLayout.addView(view);

        return frameLayout;
    }

    /**
     * Returns a RoundedView for one feature, using a built-in icon when the image name is set and
     * the image URL otherwise, even if that URL is empty. The feature's own text colour, when set,
     * replaces the passed one.
     */
    private RoundedView buildRoundedView(final CoordinatorActivity mAct, final FeatureObject feature, final MainManifestFeed mainManifestFeed, String type, String textHex, String buttonHex){
        RoundedView roundedView;
        if(!mAct.isNullOrEmpty(feature.getImage())){
            roundedView = new RoundedView(mAct,
                    feature.getTitle(),
                    buttonHex,
                    mAct.isNullOrEmpty(feature.getTextHex()) ? textHex : feature.getTextHex(),
                    type,
                    ManifestResourceRunner.Companion.getInstance().getMenuIcon(feature.getImage()),
                    () -> {
                        ((ManifestActivity)mAct).setWidgetDoNotHideToolbar(true);
                        ManifestActionRunner.Companion.getInstance().runFeature(mainManifestFeed, feature);
                    });
        }else{
            roundedView = new RoundedView(mAct,
                    feature.getTitle(),
                    buttonHex,
                    mAct.isNullOrEmpty(feature.getTextHex()) ? textHex : feature.getTextHex(),
                    type,
                    feature.getImageURL(),
                    () -> {
                        ((ManifestActivity)mAct).setWidgetDoNotHideToolbar(true);
                        ManifestActionRunner.Companion.getInstance().runFeature(mainManifestFeed, feature);
                    });
        }
        return roundedView;
    }
}
