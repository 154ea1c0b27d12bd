/*
 * Builds a title bar by inflating R.layout.titleview and adding it as the only child of this
 * LinearLayout. The XML attributes in R.styleable.attrsTitleView choose the title text, whether
 * the back button shows, and whether the right slot is a text button, an image button or empty.
 * The child views are then exposed through getters and setters.
 */
package com.jd.mrd.villagemgr.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mrd.villagemgr.R;

/**
 * The fields are set only by init, so they stay null when the one-argument constructor is used.
 */
public class TitleView extends LinearLayout {
    private TextView tvTitleName, tvRight;
    private ImageView imgRight;
    private View imgBack;
    private RelativeLayout relaMain;

    /**
     * Reads all attributes first, then wires the inflated children, and only then attaches the
     * layout and recycles the TypedArray, which must not be read after recycle().
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray typeArray = context.obtainStyledAttributes(attrs,
                R.styleable.attrsTitleView);
        int backColor = typeArray.getColor(R.styleable.attrsTitleView_bg_color, Color.WHITE);
        String titleName = typeArray
                .getString(R.styleable.attrsTitleView_title_name);
        // 0 shows the text button, 1 shows the image button, and any other value hides both; the
        // hidden button is INVISIBLE rather than GONE, so it keeps its space.
        int rightButtonType = typeArray.getInteger(R.styleable.attrsTitleView_right_button_type, 0);
        String right_text = typeArray
                .getString(R.styleable.attrsTitleView_right_text);
        int rightImgResid = typeArray.getResourceId(R.styleable.attrsTitleView_rightImgResid, -1);

        // Defaults to true, so the back button shows unless the XML sets this attribute to false.
        boolean leftButonVisible = typeArray.getBoolean(R.styleable.attrsTitleView_leftButonVisible, true);
        LinearLayout linear = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.titleview, null);
        relaMain = (RelativeLayout) linear.findViewById(R.id.relaMain);
        imgBack = linear.findViewById(R.id.img_back_layout);
        tvTitleName = (TextView) linear.findViewById(R.id.tvTitleName);
        tvRight = (TextView) linear.findViewById(R.id.tvRight);
        imgRight = (ImageView) linear.findViewById(R.id.imgRight);
        if (leftButonVisible) {
            imgBack.setVisibility(View.VISIBLE);
        }else {
            imgBack.setVisibility(View.GONE);
        }

        if (rightButtonType == 0) {
            imgRight.setVisibility(View.INVISIBLE);
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(right_text);
        } else if (rightButtonType == 1) {
            imgRight.setVisibility(View.VISIBLE);
            tvRight.setVisibility(View.INVISIBLE);
            imgRight.setBackgroundResource(rightImgResid);
        } else {
            imgRight.setVisibility(View.INVISIBLE);
            tvRight.setVisibility(View.INVISIBLE);
        }
        if (tvTitleName != null) {
            tvTitleName.setText(titleName);
        }
        // bg_color defaults to white, so only an explicit value of 0 (fully transparent) skips
        // painting the back button area.
        if (backColor != 0) {
            imgBack.setBackgroundColor(backColor);
        }
        this.addView(linear);
        typeArray.recycle();
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Does not call init, so the getters return null and the setters throw.
     */
    public TitleView(Context context) {
        super(context);
    }

    @SuppressLint("NewApi")
    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ImageView getRightImgButton() {
        return imgRight;
    }

    public TextView getRightTextButton() {
        return tvRight;
    }

    public View getBackImage() {
        return imgBack;
    }

    /**
     * Colours the inner RelativeLayout, unlike bg_color, which init applies to the back button
     * view.
     */
    public void setMainBackColor(int color) {
        relaMain.setBackgroundColor(color);
    }

    public void setTitleName(String title) {
        tvTitleName.setText(title);
    }
}
