/*
 * Lays out a horizontal bar of three equal-width icon-and-label buttons for share, home and
 * bookmark. The constructor builds them and adds them, and the getters hand them out so callers
 * can attach their own click handling. All three buttons share one LayoutParams object and the
 * button style passed to the constructor.
 */
package com.dallero.sdk.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.dallero.sdk.storage.ResourceExtractor;

public class ShareBarLayout extends LinearLayout {
    /**
     * Labels by index: 0 goes to the share button, 1 to home and 2 to bookmark, as bindButtons
     * reads them.
     */
    String[] labels = {"بقیه هم اینو ببینند", "خانه", "بعدا هم اینو ببینم"};
    private Context context;
    private IconLabelView shareButton;
    private IconLabelView homeButton;
    private IconLabelView bookmarkButton;
    private int buttonStyle;

    /**
     * One instance is set on all three buttons, so changing it later changes every button.
     */
    LinearLayout.LayoutParams buttonParams;

    public ShareBarLayout(Context context , int buttonStyle) {
        this(context, null , buttonStyle);
    }

    public ShareBarLayout(Context context, AttributeSet attrs, int buttonStyle) {
        this(context, attrs, 0 , buttonStyle);
    }

    public ShareBarLayout(Context context, AttributeSet attrs, int defStyleAttr , int buttonStyle) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Stored before createButtons runs, since each button is created with this style.
        this.buttonStyle = buttonStyle;
        setOrientation(HORIZONTAL);
        setWeightSum(3.0f);

        // Three buttons share the row equally by weight
        buttonParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        buttonParams.weight = 1.0f;
        buttonParams.gravity = Gravity.CENTER;
        createButtons();
    }


    private void createButtons() {
        shareButton = new IconLabelView(context , buttonStyle);
        homeButton = new IconLabelView(context , buttonStyle);
        bookmarkButton = new IconLabelView(context , buttonStyle);
        shareButton.setGravity(Gravity.CENTER);
        bookmarkButton.setGravity(Gravity.CENTER);
        homeButton.setGravity(Gravity.CENTER);
        shareButton.setLayoutParams(buttonParams);
        homeButton.setLayoutParams(buttonParams);
        bookmarkButton.setLayoutParams(buttonParams);

        bindButtons();
        // Add order sets the position in the row: share first, then home, then bookmark.
        addButtons();
    }

    private void bindButtons() {
        shareButton.setText(labels[0]);
        shareButton.setImageFile(ResourceExtractor.shareIconName);
        homeButton.setText(labels[1]);
        homeButton.setImageFile(ResourceExtractor.homeIconName);
        bookmarkButton.setText(labels[2]);
        bookmarkButton.setImageFile(ResourceExtractor.bookmarkIconName);
    }

    private void addButtons() {
        addView(shareButton);
        addView(homeButton);
        addView(bookmarkButton);
    }

    public IconLabelView getBookmark() {
        return bookmarkButton;
    }

    public IconLabelView getHome() {
        return homeButton;
    }

    public IconLabelView getShare() {
        return shareButton;
    }
}
