package com.meldaro.kids.journal.viewer.page.dragndrop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.meldaro.kids.journal.viewer.page.CustomAbsoluteLayout;

/**
 * The floating copy of a dragged piece, placed over it in the page layout.
 */
public class DragView extends ImageView {

    public DragView(Context context, View view) {
        super(context);
        // The piece must hold a BitmapDrawable.
        setImageBitmap(((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap());
        setScaleType(ScaleType.FIT_XY);
        // Same size and left/top as the piece, so it starts exactly over it. After that it moves
        // only by translation.
        setLayoutParams(new CustomAbsoluteLayout.LayoutParams(view.getWidth(), view.getHeight(), view.getLeft(), view.getTop()));
    }
}
