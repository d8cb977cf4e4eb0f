/*
 * Builds a tutorial overlay on top of the app's main screen. onCreate locks the orientation, sets
 * up the toolbar, puts the real tablet list or phone pager into a fixed preset state, and then
 * lays a full-window pager of tutorial pages over it. setView fills that pager and hangs a
 * one-shot layout listener on each page. Each listener calls updateLayout, which reads the
 * on-screen positions of the real controls and pins tutorial copies and tooltips over them,
 * mirroring margins for right-to-left locales. GeqViewTutorial draws a fixed equalizer graph, and
 * EqualizerAdapterT fills a disabled icon grid.
 */
package com.zalsalin.dax2appUI.tutorial;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalsalin.dax.DolbyAudioEffect;
import com.zalsalin.dax2appUI.Assets;
import com.zalsalin.dax2appUI.DAXApplication;
import com.zalsalin.dax2appUI.GeqView;
import com.zalsalin.dax2appUI.IDsFragObserver;
import com.zalsalin.dax2appUI.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Answers the IDsFragObserver calls with fixed values or no-ops, so the copied screen can be shown
 * without a live audio effect behind it.
 */
public class TutorialActivity extends AppCompatActivity implements IDsFragObserver {
    /**
     * Set by onPageSelected to the pager position and written to the saved state under
     * "currentSelectedPage".
     */
    private int mCurrentSelectedPage = 0;
    /**
     * Holds one page indicator per tutorial page: two on tablet, three on phone. Its size must
     * match the number of pages in mViews, or onPageSelected() indexes past the end.
     */
    private List<ImageView> dots;
    /**
     * Index of the dot that currently shows the selected drawable; it starts at 0 to match the
     * pager's first page.
     */
    private int oldPosition = 0;
    /**
     * Tutorial pages in pager order, so a pager position indexes both this list and dots.
     */
    private List<View> mViews = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Held in fields so each page's anonymous layout listener can reach its own page's
     * ViewTreeObserver and remove itself.
     */
    private View  item_view01, item_view02, item_view03;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application's changeScaleFont() runs here, before any layout is inflated for this
        // activity.
        super.onCreate(savedInstanceState);

        ((DAXApplication)getApplication()).changeScaleFont();

        // This resource flag splits the two layouts; updateLayout, setView and
        // GeqViewTutorial.onDraw read it again, so all of them agree on the device type.
        boolean tabletLayout = getResources().getBoolean(R.bool.tabletLayout);
        if (tabletLayout) {
            // lock tablet to landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // lock phone to portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Only its first three characters are compared later, so a version string shorter than
        // three characters makes substring() throw StringIndexOutOfBoundsException.
        String productVersion = ((DAXApplication)getApplication()).getProductVersion();
        Assets.init(this);
        // The main layout holds the real controls whose screen positions updateLayout copies onto
        // the tutorial pages.
        setContentView(R.layout.tutorial_activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // From here on, getSupportActionBar() refers to this toolbar.
        setSupportActionBar(toolbar);

        // Main toolbar (title bar for phone, action bar for tablet)
        // set common initial settings for both the actionbar (table) and a titlebar (phone)
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_sidemenu_titlebar);
        }

        // Inflated with no parent, so the layout's own root params are not applied; the params set
        // just below give it the full window instead.
        View tutorialPage = getLayoutInflater().inflate(R.layout.tutorial_page_dots, null);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        tutorialPage.setLayoutParams(params);
        // addContentView stacks the tutorial layout on top of the main content already set, so the
        // pages cover the real screen rather than replace it.
        addContentView(tutorialPage, params);

        if (tabletLayout) {
            // Main toolbar (action bar for tablet version)
            if (getSupportActionBar() != null) {
                // set action bar background color for tablet version
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#161819")));
            }
            // init profile list view on tablet version
            ListView profileListView = findViewById(R.id.presetsListView);

            // Both branches check list position 5, so under the overlay the presets list shows
            // that entry as selected whatever the product prefix.
            if(productVersion.substring(0, 3).equals("DS1")) {
                profileListView.setItemChecked(5, true);
            } else {
                profileListView.setItemChecked(5, true);
            }

            // The profile panel is filled to match the checked entry: the name reads "custom", the
            // description is removed, and the custom profile panel is shown.
            TextView name = findViewById(R.id.profileName);
            if (name != null)
                name.setText(getResources().getString(R.string.custom));


            TextView profileDescription = findViewById(R.id.profileDescription);
            RelativeLayout music_custom_profile = findViewById(R.id.music_custom_profile);
            if (profileDescription != null)
                profileDescription.setVisibility(View.GONE);

            if (music_custom_profile != null)
                music_custom_profile.setVisibility(View.VISIBLE);

            // show main view
            TextView tv = findViewById(R.id.ieqName);
            if (tv != null)
                tv.setText(getResources().getString(R.string.off));

            // INVISIBLE keeps the description's space in the layout while the feature switches are
            // shown in its place; the description is only touched when featureSwitches was found.
            RelativeLayout featureSwitches = findViewById(R.id.featureSwitches);
            TextView musicProfileDescription = findViewById(R.id.musicProfileDescription);
            if (featureSwitches != null) {
                musicProfileDescription.setVisibility(View.INVISIBLE);
                featureSwitches.setVisibility(View.VISIBLE);
            }
        } else {

            // init profile view pager on phone version
            ViewPager viewPager = findViewById(R.id.profileViewpager);
            // On phone the profile pager is moved to position 5 with a smooth scroll, the
            // counterpart of the tablet list check.
            if (viewPager != null) {
                if(productVersion.substring(0, 3).equals("DS1")) {
                    viewPager.setCurrentItem(5, true);
                } else {
                    viewPager.setCurrentItem(5, true);
                }
            }
        }
        // Must be assigned before setView(), which inflates every tutorial page through this
        // field.
        inflater = getLayoutInflater();

        setView();


    }


    /**
     * Copies the position of each real control in the main layout onto its tutorial copy on page
     * 1, 2 or 3; any other number matches no case and changes nothing. It runs from a page's
     * global layout listener, after that page has been laid out. Screen coordinates from
     * getLocationOnScreen are used directly as margins, so the copies line up only while the
     * tutorial layout begins at the screen's top-left corner.
     */
    private void updateLayout(int pageNumber) {

        // A zero-size UNSPECIFIED spec lets each copy measure itself at its natural size before
        // its params are changed.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // One buffer is reused: each getLocationOnScreen call overwrites it, so every block uses
        // the position of the view read most recently (x in index 0, y in index 1).
        int location[] = new int[2];
        int text_tooltip_spacing = this.getResources().getDimensionPixelSize(R.dimen.tutorial_text_and_tooltip_spacing);
        int tooltip_tooltip_spacing = this.getResources().getDimensionPixelSize(R.dimen.tutorial_tooltip_and_tooltip_spacing);

        // Direction comes from the default locale rather than from a view, matching how
        // GeqViewTutorial chooses its mirroring.
        int layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        // The full display size is used to mirror x positions for RTL and to turn a y position
        // into a bottom margin.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        boolean tabletLayout = this.getResources().getBoolean(R.bool.tabletLayout);
        String productVersion =  DAXApplication.getInstance().getProductVersion();
        RelativeLayout.LayoutParams params;

        switch (pageNumber) {
            case 1:
                TextView ieqText = findViewById(R.id.ieqText);

                ieqText.getLocationOnScreen(location);
                TextView ieqTextT = findViewById(R.id.ieqText_tutorial);
                ieqTextT.measure(w,h);

                params = (RelativeLayout.LayoutParams) ieqTextT.getLayoutParams();
                // In RTL the end side is the left edge, so aligning to the parent end with an end
                // margin of x puts the copy's left edge at the original's x, just as marginStart
                // does in LTR.
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_END);
                    params.setMarginEnd(location[0]);
                } else {
                    params.setMarginStart(location[0]);
                }
                params.topMargin = location[1];
                ieqTextT.setLayoutParams(params);

                TextView ieqTooltip = findViewById(R.id.ieq_tooltip);
                ieqTooltip.measure(w,h);

                params = (RelativeLayout.LayoutParams) ieqTooltip.getLayoutParams();
                // The tooltip hangs from the parent bottom; a bottom margin of height - y +
                // spacing puts its bottom edge spacing pixels above the top of ieqText. Example:
                // height 1920, y 400 and spacing 24 give a margin of 1544, so the tooltip's bottom
                // edge sits at 376.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                params.bottomMargin = height - location[1] + text_tooltip_spacing;
                ieqTooltip.setLayoutParams(params);

                // The buffer now holds the name label's position, not the title's.
                TextView ieqName = findViewById(R.id.ieqName);
                ieqName.getLocationOnScreen(location);
                TextView ieqNameT = findViewById(R.id.ieqName_tutorial);
                ieqNameT.measure(w,h);
                params = (RelativeLayout.LayoutParams) ieqNameT.getLayoutParams();
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_END);
                    params.setMarginEnd(location[0]);
                } else {
                    params.setMarginStart(location[0]);
                }
                params.topMargin = location[1];
                ieqNameT.setLayoutParams(params);


                GridView gridView = findViewById(R.id.equalizerListView);
                gridView.getLocationOnScreen(location);
                GridView gridViewT = findViewById(R.id.equalizerListView_tutorial);
                gridViewT.measure(w,h);

                params = (RelativeLayout.LayoutParams) gridViewT.getLayoutParams();
                // The copy takes the real grid's width, so its cells divide the same space the
                // original's do.
                params.width = gridView.getWidth();
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    // In RTL the start margin counts from the right edge, so it is the gap between
                    // the original's right side and the screen's right side. Example: width 1080,
                    // x 100 and grid width 300 give 1080 - 100 - 300 = 680.
                    params.setMarginStart(width - location[0]-gridView.getWidth());
                } else {
                    params.setMarginStart(location[0]);
                }
                params.topMargin = location[1];
                gridViewT.setLayoutParams(params);

                // The copy grid shows three fixed cells from EqualizerAdapterT and is disabled, so
                // the cells cannot be tapped.
                EqualizerAdapterT equalizerAdapter = new EqualizerAdapterT(this);
                gridViewT.setAdapter(equalizerAdapter);
                gridViewT.setEnabled(false);

                LinearLayout equalizerListOff  = findViewById(R.id.equalizerListOff) ;
                equalizerListOff.getLocationOnScreen(location);
                LinearLayout equalizerListOffT  = findViewById(R.id.equalizerListOff_tutorial) ;
                equalizerListOffT.measure(w,h);

                params = (RelativeLayout.LayoutParams) equalizerListOffT.getLayoutParams();
                // Same width-copy and start-aligned placement as the grid, this time for the "off"
                // row.
                params.width = equalizerListOff.getWidth();
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_END);
                    params.setMarginEnd(location[0]);
                } else {
                    params.setMarginStart(location[0]);
                }
                params.topMargin = location[1];
                equalizerListOffT.setLayoutParams(params);

                // GEQ
                TextView geqText = findViewById(R.id.geqText);
                geqText.getLocationOnScreen(location);
                TextView geqTextT = findViewById(R.id.geqText_tutorial);
                geqTextT.measure(w,h);

                params = (RelativeLayout.LayoutParams) geqTextT.getLayoutParams();
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_END);
                    params.setMarginEnd(location[0]);
                } else {
                    params.setMarginStart(location[0]);
                }
                params.topMargin = location[1];
                geqTextT.setLayoutParams(params);


                GeqView geqView = findViewById(R.id.geqView);
                geqView.getLocationOnScreen(location);
                GeqViewTutorial geqViewT = findViewById(R.id.geqView_tutorial);
                // EXACTLY with size 0 is used for the custom view; its real size comes from
                // geqViewParams, built from the original's width and height.
                int w1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
                int h1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
                geqViewT.measure(w1,h1);

                // Fresh params built from the real graph's width and height replace whatever the
                // page layout set, so the copy is drawn at the original's size and offset.
                RelativeLayout.LayoutParams geqViewParams = new RelativeLayout.LayoutParams(geqView.getWidth(), geqView.getHeight());
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    geqViewParams.setMarginStart(width - location[0]-geqView.getWidth());
                } else {
                    geqViewParams.setMarginStart(location[0]);
                }
                geqViewParams.topMargin = location[1];
                geqViewT.setLayoutParams(geqViewParams);

                TextView geqTooltip = findViewById(R.id.geq_tooltip);
                geqTooltip.measure(w,h);

                // The buffer still holds the graph's position, so the tooltip starts at the
                // graph's left (or mirrored) edge and its top sits on the graph's bottom edge.
                params = (RelativeLayout.LayoutParams) geqTooltip.getLayoutParams();
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    params.setMarginStart(width - location[0]-geqView.getWidth());
                } else {
                    params.setMarginStart(location[0]);
                }
                params.topMargin = location[1]+geqView.getHeight();
                geqTooltip.setLayoutParams(params);

                // The reset button in the main layout is hidden while page 1 is being laid out.
                ImageView imageView = findViewById(R.id.globalSettingsResetButton);
                imageView.setVisibility(View.INVISIBLE);
                break;

            case 2:
                TextView svText = findViewById(R.id.svText);
                svText.getLocationOnScreen(location);
                TextView svTextT = findViewById(R.id.svText_tutorial);
                svTextT.measure(w,h);
                // The cast applies to the returned width before doubling, so a fractional width is
                // truncated and then multiplied by 2.
                svTextT.setMaxWidth((int) DAXApplication.getInstance().getIeqViewWidth() *2);

                params = (RelativeLayout.LayoutParams) svTextT.getLayoutParams();
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_END);
                    params.setMarginEnd(location[0]);
                } else {
                    params.setMarginStart(location[0]);
                }
                params.topMargin = location[1];
                svTextT.setLayoutParams(params);

                Switch svButton = findViewById(R.id.svButton);
                svButton.getLocationOnScreen(location);
                Switch svButtonT = findViewById(R.id.svButton_tutorial);
                svButtonT.measure(w,h);

                params = (RelativeLayout.LayoutParams) svButtonT.getLayoutParams();
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_END);
                    params.setMarginEnd(location[0]);
                } else {
                    params.setMarginStart(location[0]);
                }
                params.topMargin = location[1];
                svButtonT.setLayoutParams(params);

                TextView svTooltip = findViewById(R.id.sv_tooltip);
                svTooltip.measure(w,h);
                params = (RelativeLayout.LayoutParams) svTooltip.getLayoutParams();
                // The buffer holds svButton's position here, so the tooltip starts spacing pixels
                // below the switch's bottom edge.
                params.topMargin = location[1] + text_tooltip_spacing + svButton.getHeight();
                svTooltip.setLayoutParams(params);

                TextView deTooltip = findViewById(R.id.de_tooltip);
                deTooltip.measure(w,h);
                params = (RelativeLayout.LayoutParams) deTooltip.getLayoutParams();
                // Anchored BELOW the sv tooltip with a fixed gap, so it moves whenever that
                // tooltip's top margin changes.
                params.addRule(RelativeLayout.BELOW, svTooltip.getId());
                params.topMargin = tooltip_tooltip_spacing;
                deTooltip.setLayoutParams(params);

                TextView deText = findViewById(R.id.deText);
                deText.getLocationOnScreen(location);
                TextView deTextT = findViewById(R.id.deText_tutorial);
                deTextT.measure(w,h);

                params = (RelativeLayout.LayoutParams) deTextT.getLayoutParams();
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_END);
                    params.setMarginEnd(location[0]);
                } else {
                    params.setMarginStart(location[0]);
                }
                params.topMargin = location[1];
                deTextT.setLayoutParams(params);

                Switch deButton = findViewById(R.id.deButton);
                deButton.getLocationOnScreen(location);
                Switch deButtonT = findViewById(R.id.deButton_tutorial);
                deButtonT.measure(w,h);

                params = (RelativeLayout.LayoutParams) deButtonT.getLayoutParams();
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_END);
                    params.setMarginEnd(location[0]);
                } else {
                    params.setMarginStart(location[0]);
                }
                params.topMargin = location[1];
                deButtonT.setLayoutParams(params);
                // The copy switch is shown in the on state, unlike the unchanged copies on the
                // same page.
                deButtonT.setChecked(true);

                // Tablet has only two pages, so its page 2 also covers the vl and be controls that
                // the phone shows on page 3.
                if (tabletLayout) {
                    TextView beText = findViewById(R.id.beText);
                    TextView vlText = findViewById(R.id.vlText);
                    vlText.getLocationOnScreen(location);
                    TextView vlTextT = findViewById(R.id.vlText_tutorial);
                    vlTextT.measure(w,h);

                    params = (RelativeLayout.LayoutParams) vlTextT.getLayoutParams();
                    if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                        params.setMarginStart(width - location[0] - vlText.getWidth());
                    } else {
                        params.setMarginStart(location[0]);
                    }
                    params.topMargin = location[1];
                    vlTextT.setLayoutParams(params);

                    Switch vlButton = findViewById(R.id.vlButton);
                    vlButton.getLocationOnScreen(location);
                    Switch vlButtonT = findViewById(R.id.vlButton_tutorial);
                    vlButtonT.measure(w, h);
                    params = (RelativeLayout.LayoutParams) vlButtonT.getLayoutParams();
                    if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                        params.setMarginStart(width - location[0] - vlButton.getWidth());
                    } else {
                        params.setMarginStart(location[0]);
                    }
                    params.topMargin = location[1];
                    vlButtonT.setLayoutParams(params);

                    // calc zone
                    beText.getLocationOnScreen(location);
                    TextView beTextT = findViewById(R.id.beText_tutorial);
                    beTextT.measure(w,h);

                    params = (RelativeLayout.LayoutParams) beTextT.getLayoutParams();
                    if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                        params.setMarginStart(width - location[0] - beText.getWidth());
                    } else {
                        params.setMarginStart(location[0]);
                    }
                    params.topMargin = location[1];
                    beTextT.setLayoutParams(params);

                    Switch beButton = findViewById(R.id.beButton);
                    beButton.getLocationOnScreen(location);
                    Switch beButtonT = findViewById(R.id.beButton_tutorial);
                    beButtonT.measure(w,h);

                    params = (RelativeLayout.LayoutParams) beButtonT.getLayoutParams();
                    if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                        params.setMarginStart(width - location[0] - beButton.getWidth());
                    } else {
                        params.setMarginStart(location[0]);
                    }
                    params.topMargin = location[1];
                    beButtonT.setLayoutParams(params);

                    TextView vlTooltip = findViewById(R.id.vl_tooltip);
                    vlTooltip.measure(w,h);
                    params = (RelativeLayout.LayoutParams) vlTooltip.getLayoutParams();
                    // The vl tooltip hangs above whichever of vlText and beButton is higher on
                    // screen (the smaller y); the buffer holds beButton's position at this point.
                    // Example: vlText at y 900 and beButton at y 860 give 860 as the reference.
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    int location_vlText[] = new int[2];
                    vlText.getLocationOnScreen(location_vlText);
                    int location_height_vl_tooltip;
                    if (location_vlText[1] < location[1]) {
                        location_height_vl_tooltip = location_vlText[1];
                    }else {
                        location_height_vl_tooltip = location[1];
                    }
                    params.bottomMargin = height - location_height_vl_tooltip + text_tooltip_spacing;
                    vlTooltip.setLayoutParams(params);

                    TextView beTooltip = findViewById(R.id.be_tooltip);
                    beTooltip.measure(w,h);
                    params = (RelativeLayout.LayoutParams) beTooltip.getLayoutParams();
                    // Stacked above the vl tooltip with a fixed gap, so the pair moves together.
                    params.addRule(RelativeLayout.ABOVE, vlTooltip.getId());
                    params.bottomMargin = tooltip_tooltip_spacing;
                    beTooltip.setLayoutParams(params);


                    // For a "DS1" product prefix the be copy, its switch and its tooltip are
                    // hidden; INVISIBLE keeps their layout space, so the vl tooltip anchoring is
                    // unchanged.
                    if (productVersion.substring(0, 3).equals("DS1")) {

                        beTextT.setVisibility(View.INVISIBLE);
                        beButtonT.setVisibility(View.INVISIBLE);
                        beTooltip.setVisibility(View.INVISIBLE);


                    }
                }
                break;

            // The phone's third page repeats the vl and be placement that the tablet does on page
            // 2, including the "DS1" hiding.
            case 3:
                TextView beText = findViewById(R.id.beText);
                TextView vlText = findViewById(R.id.vlText);
                vlText.getLocationOnScreen(location);
                TextView vlTextT = findViewById(R.id.vlText_tutorial);
                vlTextT.measure(w,h);

                params = (RelativeLayout.LayoutParams) vlTextT.getLayoutParams();
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    params.setMarginStart(width - location[0] - vlText.getWidth());
                } else {
                    params.setMarginStart(location[0]);
                }
                params.topMargin = location[1];
                vlTextT.setLayoutParams(params);

                Switch vlButton = findViewById(R.id.vlButton);
                vlButton.getLocationOnScreen(location);
                Switch vlButtonT = findViewById(R.id.vlButton_tutorial);
                vlButtonT.measure(w, h);
                params = (RelativeLayout.LayoutParams) vlButtonT.getLayoutParams();
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    params.setMarginStart(width - location[0] - vlButton.getWidth());
                } else {
                    params.setMarginStart(location[0]);
                }
                params.topMargin = location[1];
                vlButtonT.setLayoutParams(params);

                // calc zone
                beText.getLocationOnScreen(location);
                TextView beTextT = findViewById(R.id.beText_tutorial);
                beTextT.measure(w,h);

                params = (RelativeLayout.LayoutParams) beTextT.getLayoutParams();
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    params.setMarginStart(width - location[0] - beText.getWidth());
                } else {
                    params.setMarginStart(location[0]);
                }
                params.topMargin = location[1];
                beTextT.setLayoutParams(params);

                Switch beButton = findViewById(R.id.beButton);
                beButton.getLocationOnScreen(location);
                Switch beButtonT = findViewById(R.id.beButton_tutorial);
                beButtonT.measure(w,h);

                params = (RelativeLayout.LayoutParams) beButtonT.getLayoutParams();
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    params.setMarginStart(width - location[0] - beButton.getWidth());
                } else {
                    params.setMarginStart(location[0]);
                }
                params.topMargin = location[1];
                beButtonT.setLayoutParams(params);

                TextView vlTooltip = findViewById(R.id.vl_tooltip);
                vlTooltip.measure(w,h);
                params = (RelativeLayout.LayoutParams) vlTooltip.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                int location_vlText[] = new int[2];
                vlText.getLocationOnScreen(location_vlText);
                int location_height_vl_tooltip;
                if (location_vlText[1] < location[1]) {
                    location_height_vl_tooltip = location_vlText[1];
                }else {
                    location_height_vl_tooltip = location[1];
                }
                params.bottomMargin = height - location_height_vl_tooltip + text_tooltip_spacing;
                vlTooltip.setLayoutParams(params);

                TextView beTooltip = findViewById(R.id.be_tooltip);
                beTooltip.measure(w,h);
                params = (RelativeLayout.LayoutParams) beTooltip.getLayoutParams();
                params.addRule(RelativeLayout.ABOVE, vlTooltip.getId());
                params.bottomMargin = tooltip_tooltip_spacing;
                beTooltip.setLayoutParams(params);

                if (productVersion.substring(0, 3).equals("DS1")) {

                    beTextT.setVisibility(View.INVISIBLE);
                    beButtonT.setVisibility(View.INVISIBLE);
                    beTooltip.setVisibility(View.INVISIBLE);

                }
                break;
        }
    }


    /**
     * Draws a still image of the equalizer graph from mGeqData: gain labels, ten background slots,
     * ten bars, and extra marks for the bar at index 3. It has no input handling; its size is set
     * from outside through layout params.
     */
    public static class GeqViewTutorial extends View {
        /**
         * Drawn from top to bottom as the upper limit, zero line and lower limit of the graph.
         */
        private final String[] yTitlesStrings = {"+12dB", "0dB", "-12dB"};
        private Paint mTitlePaint,  mRecPaint, mHLinePaint , mStrokeLinePaint ;
        private Rect mRect;
        /**
         * Ten band values on the graph's ±12 scale; a bar's height above the zero line is value /
         * 12 of half the plotting height. Index 3 is drawn as the selected bar.
         */
        private float[] mGeqData = new float[]{0, 0, 0, 5, 0, 0, 0, 0, 0, 0};
        private Path mStrokeLinePath;
        /**
         * Kept for its theme, which every getColor and getDrawable call in onDraw uses.
         */
        private Context mContext;

        public GeqViewTutorial(Context context) {
            super(context);
            mContext = context;
            init();
        }

        public GeqViewTutorial(Context context, AttributeSet attrs) {
            super(context, attrs);
            mContext = context;
            init();
        }

        /**
         * Creates the paints, rectangle and path once so that each onDraw reuses them.
         */
        private void init() {
            mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mTitlePaint.setTextAlign(Paint.Align.RIGHT);
            mRecPaint = new Paint();
            mHLinePaint = new Paint();
            mRect = new Rect();
            mStrokeLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Dashes of 5 pixels on and 5 off, shifted by a phase of 1; used for the dashed line
            // drawn to the selected bar.
            PathEffect effects = new DashPathEffect(new float[]{5.0f, 5.0f, 5.0f, 5.0f}, 1);
            mStrokeLinePaint.setPathEffect(effects);
            mStrokeLinePath = new Path();

            // Queues a first draw.
            this.postInvalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width;
            int step;
            float per_of_height;


            int zero_height;
            int rh;

            final boolean tabletLayout = getResources().getBoolean(R.bool.tabletLayout);
            float scale = getContext().getResources().getDisplayMetrics().density;

            // On tablet a fixed end padding is removed from the width that the bars share.
            if (tabletLayout)
                width = (this.getWidth() - getResources().getDimensionPixelSize(R.dimen.geq_bar_end_padding));
            else
                width = (this.getWidth());

            // Plotting height excludes the top and bottom margins; per_of_height is half of it,
            // the distance from the zero line to either ±12 line.
            int height = this.getHeight() - getResources().getDimensionPixelSize(R.dimen.geq_border_vertical_margin) * 2;
            per_of_height = (float) (height / 2.0);
            float bar_width;
            float space_width; // barWidth and spaceWidth are consumed per geq bar.

            int layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL)
                mTitlePaint.setTextAlign(Paint.Align.LEFT);
            else
                mTitlePaint.setTextAlign(Paint.Align.RIGHT);
            mTitlePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.geq_text_size));
            mTitlePaint.setColor(getResources().getColor(R.color.colorGeqGainText, mContext.getTheme()));

            Paint.FontMetrics fm = mTitlePaint.getFontMetrics();
            int descent = (int) fm.descent;
            float fontHeight = fm.bottom - fm.top;
            // With right alignment, all labels end at the width of the widest label, "+12dB",
            // which forms a column at the left; in RTL they are left-aligned from that same
            // distance inside the right edge.
            float TextBaseX = mTitlePaint.measureText(yTitlesStrings[0]);
            float TextBaseY;
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL)
                TextBaseX = getWidth() - TextBaseX;

            // Label 0's baseline sits one font height below the top margin, label 1 is centred on
            // the zero line, and label 2 rests on the bottom of the plotting area.
            for (int i = 0; i < yTitlesStrings.length; i++) {
                if (i == 0) {
                    TextBaseY = fontHeight - descent + getResources().getDimensionPixelSize(R.dimen.geq_border_vertical_margin);
                } else if (i == 1) {
                    TextBaseY = fontHeight / 2 + per_of_height - descent + getResources().getDimensionPixelSize(R.dimen.geq_border_vertical_margin);
                } else {
                    TextBaseY = per_of_height * 2 - descent + getResources().getDimensionPixelSize(R.dimen.geq_border_vertical_margin);
                }
                canvas.drawText(yTitlesStrings[i], TextBaseX, TextBaseY, mTitlePaint);
            }

            // Bars share the width left after the text margin, in integer-pixel steps. Example:
            // width 1000 and margin 100 give init_x 900 and step 90; on phone that is bar 82.8 and
            // gap 7.2, and on tablet 72 and 18.
            float init_x = width - getResources().getDimensionPixelSize(R.dimen.geq_text_and_bar_margin);
            step = (int) (init_x / mGeqData.length);

            if (tabletLayout) {
                bar_width = step * 0.8f;
                space_width = step * 0.2f;
            }
            else {
                bar_width = step * 0.92f;
                space_width = step * 0.08f;
            }
            // Bars start after the label margin in LTR; in RTL the origin mirrors to the right
            // edge and bars grow leftward.
            int back_init_x = getResources().getDimensionPixelSize(R.dimen.geq_text_and_bar_margin);

            if (layoutDirection == View.LAYOUT_DIRECTION_RTL)
                back_init_x = this.getWidth() -  getResources().getDimensionPixelSize(R.dimen.geq_text_and_bar_margin);


            // Slot i spans from (i + 1) * step - bar_width to (i + 1) * step past the origin, so
            // each gap sits on the slot's leading side. Example with step 90 and bar 82.8: slot 1
            // spans 97 to 180, and slot 0 spans 7 to 90 (origin + gap).
            for (int i = 0; i < mGeqData.length; i++) {
                mRecPaint.setColor(getResources().getColor(R.color.colorGeqBackgroundBar, mContext.getTheme()));
                canvas.getClipBounds(mRect);
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    mRect.left = back_init_x - ((i + 1) * step);
                    if (i == 0) // for first bar, consider space_width
                        mRect.right = (int) (back_init_x - space_width);
                    else // From the second bar, cut out both ends.
                        mRect.right = back_init_x - (int) ((((i + 1) * step) - bar_width));
                } else {
                    if (i == 0) // for first bar, consider space_width
                        mRect.left = (int) (back_init_x + space_width);
                    else // From the second bar, cut out both ends.
                        mRect.left = (int) (((i + 1) * step) - bar_width) + back_init_x;
                    mRect.right = ((i + 1) * step) + back_init_x;
                }
                mRect.top = getResources().getDimensionPixelSize(R.dimen.geq_border_vertical_margin);
                mRect.bottom = getResources().getDimensionPixelSize(R.dimen.geq_border_vertical_margin) + height;

                // Slot 3 instead gets the selected background, spanning 3 * step to 4 * step +
                // gap, which runs one gap wider than the bar. It fills only from the top margin
                // down to the bar's top, so the bar drawn later covers the rest.
                if (3 != i) {// General background
                    canvas.drawRect(mRect, mRecPaint);
                } else { // Draw background for 4th selected bar
                    mRecPaint.setColor(getResources().getColor(R.color.colorSelectedGeqBackgroundBar, mContext.getTheme()));
                    canvas.getClipBounds(mRect);
                    if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                        mRect.right = back_init_x - step * 3;
                        mRect.left = back_init_x - (int) ((step * 4) + space_width);
                    } else {
                        mRect.left = step * 3 + back_init_x;
                        mRect.right = (int) ((step * 4) + space_width) + back_init_x;
                    }
                    zero_height = getResources().getDimensionPixelSize(R.dimen.geq_border_vertical_margin) + (height / 2);
                    // 0.41666666f equals 5/12, the factor the bar loop computes for mGeqData[3] =
                    // 5, so this background ends where that bar's top begins.
                    rh = zero_height - (int) ((height / 2) * 0.41666666f);
                    mRect.top = getResources().getDimensionPixelSize(R.dimen.geq_border_vertical_margin);
                    mRect.bottom = rh;
                    canvas.drawRect(mRect, mRecPaint);
                }
            }

            // Bars are drawn after every background slot, so they paint over the backgrounds.
            for (int i = 0; i < mGeqData.length; i++) {
                float value = mGeqData[i];
                canvas.getClipBounds(mRect);
                if (3 == i) {
                    if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                        mRect.right = back_init_x - step * 3;
                        mRect.left = back_init_x - (int) ((step * 4) + space_width);
                    } else {
                        mRect.left = step * 3 + back_init_x;
                        mRect.right = (int) ((step * 4) + space_width) + back_init_x;
                    }
                    mRecPaint.setColor(getResources().getColor(R.color.colorSelectedGeqBar, mContext.getTheme()));
                } else {
                    if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                        if (i == 0) // for first bar, consider space_width
                            mRect.right = (int) (back_init_x - space_width);
                        else // From the second bar, cut out both ends.
                            mRect.right = back_init_x - (int) ((((i + 1) * step) - bar_width));
                        mRect.left = back_init_x - ((i + 1) * step);
                    } else {
                        if (i == 0) // for first bar, consider space_width
                            mRect.left = (int) (back_init_x + space_width);
                        else // From the second bar, cut out both ends.
                            mRect.left = (int) (((i + 1) * step) - bar_width) + back_init_x;
                        mRect.right = ((i + 1) * step) + back_init_x;
                    }
                    mRecPaint.setColor(getResources().getColor(R.color.colorGeqBar, mContext.getTheme()));
                }
                zero_height = getResources().getDimensionPixelSize(R.dimen.geq_border_vertical_margin) + (height / 2);
                // A bar's top is value / 12 of half the height above the zero line, and its bottom
                // is always the bottom of the plotting area. Example: height 400 and value 5 give
                // 200 * 5 / 12 = 83 (truncated), so the top is 83 px above the zero line; a value
                // of 0 puts the top on the zero line.
                rh = zero_height - (int) ((height / 2) * (value / 12f));
                mRect.top = rh;
                mRect.bottom = getResources().getDimensionPixelSize(R.dimen.geq_border_vertical_margin) + height;
                canvas.drawRect(mRect, mRecPaint);
                // The selected bar gets three extra marks: a top line in the selected colour, a
                // dashed line leading to it, and an image centred on its top edge.
                if (3 == i) {
                    mHLinePaint.setColor(getResources().getColor(R.color.colorSelectedGeqBarTopLine, mContext.getTheme()));
                    mHLinePaint.setStrokeWidth(2 * scale);

                    canvas.drawLine(mRect.left + getResources().getDimensionPixelOffset(R.dimen.geq_top_line_margin), mRect.top,
                            mRect.right - getResources().getDimensionPixelOffset(R.dimen.geq_top_line_margin), mRect.top, mHLinePaint);

                    mStrokeLinePaint.setAntiAlias(true);
                    mStrokeLinePaint.setStyle(Paint.Style.STROKE);
                    mStrokeLinePaint.setColor(getResources().getColor(R.color.colorGeqBarTopLine, mContext.getTheme()));
                    // This stroke width is in raw pixels, while the top lines above scale by
                    // display density.
                    mStrokeLinePaint.setStrokeWidth(5);

                    mStrokeLinePath.reset();

                    // The dashed path runs at the selected bar's top height, from the first slot's
                    // leading edge (origin + gap) to the selected bar's near edge.
                    if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                        mStrokeLinePath.moveTo(back_init_x - step + bar_width, mRect.top);
                        mStrokeLinePath.lineTo(mRect.right, mRect.top);
                    } else {
                        mStrokeLinePath.moveTo(back_init_x + (step) - bar_width, mRect.top);
                        mStrokeLinePath.lineTo(mRect.left, mRect.top);
                    }

                    canvas.drawPath(mStrokeLinePath, mStrokeLinePaint);

                    Drawable d = getResources().getDrawable(R.drawable.image_on_top_geqbar,
                            mContext.getTheme());
                    if (null != d) {
                        // The image is centred across the selected bar's span of step + gap and
                        // vertically on its top edge. Example: step 90, gap 7 and size 40 give
                        // left = rect.left + 28 and right = rect.left + 68.
                        int left = mRect.left + (step - getResources().getDimensionPixelSize(R.dimen.geq_top_image_size) + (int) space_width) / 2;
                        int right = mRect.left + (getResources().getDimensionPixelSize(R.dimen.geq_top_image_size) + step + (int) space_width) / 2;
                        int top = mRect.top - getResources().getDimensionPixelSize(R.dimen.geq_top_image_size) / 2;
                        int bottom = mRect.top + getResources().getDimensionPixelSize(R.dimen.geq_top_image_size) / 2;

                        d.setBounds(left, top, right, bottom);
                        d.draw(canvas);
                    }
                } else {
                    // Other bars get only a top line, inset by the same margin at both ends.
                    mHLinePaint.setColor(  getResources().getColor(R.color.colorGeqBarTopLine, mContext.getTheme()));
                    mHLinePaint.setStrokeWidth(2 * scale);
                    canvas.drawLine(mRect.left + getResources().getDimensionPixelOffset(R.dimen.geq_top_line_margin), mRect.top,
                            mRect.right - getResources().getDimensionPixelOffset(R.dimen.geq_top_line_margin), mRect.top, mHLinePaint);
                }
            }

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The size comes from the layout params set in updateLayout().
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }

    }

    /**
     * Builds the dots and the pages (two on tablet, three on phone), then wires the dots and hands
     * the pages to the pager. Each page's listener removes itself before calling updateLayout, so
     * the param changes that updateLayout makes trigger no second run.
     */
    private void setView(){
        ViewPager tutorialViewPager = findViewById(R.id.tutorialViewPager);
        boolean tabletLayout = getResources().getBoolean(R.bool.tabletLayout);

        dots = new ArrayList<>();
        dots.add(findViewById(R.id.dot_1));
        dots.add(findViewById(R.id.dot_2));


        // Pages are inflated with no parent; they are attached when the pager's adapter adds them.
        item_view01= inflater.inflate(R.layout.tutorial_page_1, null);
        item_view02= inflater.inflate(R.layout.tutorial_page_2, null);

        mViews.add(item_view01);
        mViews.add(item_view02);

        item_view01.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                item_view01.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateLayout(1);
            }
        });

        item_view02.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                item_view02.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateLayout(2);
            }
        });


        if(!tabletLayout){
            dots.add(findViewById(R.id.dot_3));
            item_view03= inflater.inflate(R.layout.tutorial_page_3, null);
            mViews.add(item_view03);


            item_view03.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    item_view03.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    updateLayout(3);
                }
            });

        }


        // Only page selection matters here; scroll offset and scroll state are ignored.
        tutorialViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The old dot is cleared before the new one is set, so if both positions are the
                // same, the selected drawable wins.
                dots.get(oldPosition).setImageDrawable(getDrawable(R.drawable.tutorial_dot_unselected));
                dots.get(position).setImageDrawable(getDrawable(R.drawable.tutorial_dot));
                oldPosition = position;
                mCurrentSelectedPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        // The adapter is given the same list that dots mirrors, so page positions and dot indexes
        // stay aligned.
        ViewPagerAdapter adapter = new ViewPagerAdapter(mViews);
        tutorialViewPager.setAdapter(adapter);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The views' state, the pager's page among them, and the page index under
        // "currentSelectedPage".
        super.onSaveInstanceState(outState);
        outState.putInt("currentSelectedPage", mCurrentSelectedPage);
    }

    /**
     * No audio effect is behind the tutorial, so callers of this observer method get null.
     */
    @Override
    public DolbyAudioEffect getDolbyAudioEffect() {
        return null;
    }

    /**
     * Supplies the copy grid's cells: each position picks its icon from two parallel arrays of
     * per-mode icons.
     */
    private class EqualizerAdapterT extends BaseAdapter {
        private int[] imgIdForIeqOn = {R.drawable.ic_open_on_ieq, R.drawable.ic_rich_on_ieq, R.drawable.ic_focus_on_ieq};
        private int[] imgIdForIeqOff = {R.drawable.ic_open_off_ieq, R.drawable.ic_rich_off_ieq, R.drawable.ic_focus_off_ieq};
        private Context mContext;
        EqualizerAdapterT(Context context) {
            mContext = context;
        }

        /**
         * The cell count follows the on array, so both arrays need at least this many entries.
         */
        public int getCount() {
            return imgIdForIeqOn.length;
        }

        /**
         * The position serves both as the item id and as the item itself, since the cells carry no
         * other data.
         */
        public long getItemId(int position) {
            return position;
        }

        public Object getItem(int position) {
            return position;
        }


        /**
         * The view to show grid cells
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled cell is reused as is; a new cell is inflated only when the grid supplies
            // none.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.equalizer_list_item, null);
            }
            // Load images.
            ImageView icon = convertView.findViewById(R.id.icon);
            LinearLayout layout = convertView.findViewById(R.id.equalizerListViewLayout);
            if (position == 3) {
                layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_with_blue_shadow));
                icon.setImageResource(imgIdForIeqOn[position]);
            } else {
                layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_with_shadow));
                icon.setImageResource(imgIdForIeqOff[position]);
            }
            return convertView;
        }

    }


    /**
     * Always reports a mono speaker to whatever queries the observer.
     */
    @Override
    public boolean isMonoSpeaker() {
        return true;
    }

    /**
     * Profile choices are ignored, so the tutorial screen stays in the fixed state set in
     * onCreate.
     */
    public void chooseProfile(int profile) {
    }

    /**
     * Profile resets are ignored for the same reason.
     */
    public void resetProfile(int profile) {
    }


}
