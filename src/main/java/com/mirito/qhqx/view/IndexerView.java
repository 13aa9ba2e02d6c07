/*
 * Row or column of indicator images, one per page, where chosen indexes can use a special
 * drawable. initIndexer rebuilds the images and resets the position to 0. select moves the
 * selected state from the previous image to the new one.
 */
package com.mirito.qhqx.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirito.qhqx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 指示器（这里只支持直线排列）
 * 
 */
public class IndexerView extends LinearLayout {

    public static final String TAG              = IndexerView.class.getSimpleName();

    /**
     * Index of the image last marked selected; after initIndexer no image is selected until select
     * is called, even though this reads 0.
     */
    private int                mPosition        = 0;
    private int                mDrawableId      = 0;
    private int                mDrawableSpecialId = 0;
    private int                mIndexerSpacing;

    private List<ImageView>    mIndexerList    = new ArrayList<ImageView>();

    public IndexerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The normal drawable is required, the special drawable optional, and the spacing
        // defaults to 12px.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndexerView);
        mDrawableId = a.getResourceId(R.styleable.IndexerView_indexerDrawable, 0);
        if (mDrawableId == 0) {
            throw new IllegalArgumentException("Must refer to an drawable resource for the indexer");
        }
        mDrawableSpecialId = a.getResourceId(R.styleable.IndexerView_indexerDrawableSpecial, 0);
        mIndexerSpacing = a.getDimensionPixelSize(R.styleable.IndexerView_indexerSpacing, 12);
        a.recycle();

        // The dots are centred across the orientation's axis.
        if (getOrientation() == HORIZONTAL) {
            setGravity(Gravity.CENTER_VERTICAL);
        } else if (getOrientation() == VERTICAL) {
            setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    public void initIndexer(int count) {
        initIndexer(count, (int[])null);
    }
    
    public void initIndexer(int count, int specialIndex) {
        initIndexer(count, new int[]{specialIndex});
    }
    
    /**
     * specialIndexes must be ascending, because one pointer walks them and advances only on a
     * match. For count 5 and {1, 3}, images 1 and 3 get the special drawable; with {3, 1} only
     * image 3 does. Without a special drawable, every image uses the normal one.
     */
    public void initIndexer(int count, int[] specialIndexes) {
        mPosition = 0;
        removeAllViews();
        mIndexerList.clear();

        int j = 0;
        int specialIndex = -1;
        if (specialIndexes != null && specialIndexes.length > 0) {
            specialIndex = specialIndexes[j];
        }
        for (int i = 0; i < count; i++) {
            ImageView image = new ImageView(getContext());
            image.setSelected(false);
            if (i == specialIndex && mDrawableSpecialId != 0) {
                Drawable d = getContext().getResources().getDrawable(mDrawableSpecialId);
                image.setImageDrawable(d);
                j++;
                if (j < specialIndexes.length) {
                    specialIndex = specialIndexes[j];
                }
            } else {
                Drawable d = getContext().getResources().getDrawable(mDrawableId);
                image.setImageDrawable(d);
            }
            mIndexerList.add(image);

            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Spacing goes before each image except the first, on the left in a row or on top in a
            // column, so n images have n-1 gaps.
            if (i != 0) {
                if (getOrientation() == HORIZONTAL) {
                    lp.setMargins(mIndexerSpacing, 0, 0, 0);
                } else if (getOrientation() == VERTICAL) {
                    lp.setMargins(0, mIndexerSpacing, 0, 0);
                }
            }

            addView(image, lp);
        }
    }

    /**
     * Out-of-range positions are ignored. The previous image is cleared before the new one is set,
     * so selecting the current position keeps it selected.
     */
    public void select(int position) {
        if (position < 0 || position >= mIndexerList.size())
            return;

        if (mPosition < mIndexerList.size()) {
            ImageView pre_index = mIndexerList.get(mPosition);
            ImageView current_index = mIndexerList.get(position);

            pre_index.setSelected(false);
            current_index.setSelected(true);

            mPosition = position;
        }
    }

    public int getCurrentPosition() {
        return mPosition;
    }
}
