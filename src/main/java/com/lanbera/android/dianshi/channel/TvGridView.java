/*
 * Grid of channel cells that sizes itself from its width and column count and draws the selected
 * child last so it sits above its neighbours. Each measure stores the cell size in CellWidth and
 * CellHeight and the padded grid size in the static HackGridWidth and HackGridHeight, which all
 * instances share and the latest measure overwrites.
 */
package com.lanbera.android.dianshi.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.lanbera.util.GenericException;
import com.lanbera.util.Log;

public class TvGridView extends GridView {
    /**
     * Stays -1 until an instance is measured.
     */
    public static int HackGridWidth = -1;
    public static int HackGridHeight = -1;
    public int CellWidth;
    public int CellHeight;

    public int HeaderHeight;
    public int FooterHeight;
    public int BodyHeight;

    public TvGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected void setChildrenDrawingOrderEnabled(boolean enabled) {
        super.setChildrenDrawingOrderEnabled(enabled);
    }

    @Override
    protected int getChildDrawingOrder(final int childCount, final int i) {
        int lastIndex = i;
        // Negative when nothing is selected or the selection lies above the first visible child,
        // which keeps the default order.
        int selectedPos = getSelectedItemPosition() - getFirstVisiblePosition();
        if (selectedPos >= 0) {
            // Swaps the selected child with the last draw slot so it is drawn on top; 5 children
            // with selection at 1 draw in order 0,4,2,3,1.
            if (i == childCount - 1) {
                // Move focused item to 'last' element for rendering
                if (selectedPos > i) {
                    // A selection past the child count clamps here, leaving the order unchanged.
                    selectedPos = i;
                }
                lastIndex = selectedPos;
            } else if (i == selectedPos) {
                // Substitute focused position to be rendered earlier
                lastIndex = childCount - 1;
            }
        }
        return lastIndex;
    }

    public boolean onKeyDownBackup(int keyCode, KeyEvent event) {
        // Not an override, so it runs only when called directly, and it needs an adapter to be
        // set.
        ListAdapter adapter = this.getAdapter();
        Log.debug("On GV with items: " + adapter.getCount());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = View.MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        int rows = 2;
        int columns = this.getNumColumns();
        if (columns == 5) {
            rows = 3;
        }

        // Example: 1000 px and 5 columns give 3 rows, cells 200 wide, body 150, header and footer
        // 37 each, cells 224 high and a grid 672 high plus padding, whatever height the spec
        // allowed.
        int cellWidth = width / columns;

        // Body is 3/4 of the cell width; header and footer are each 1/4 of the body
        int body4_3 = cellWidth / 4 * 3;
        FooterHeight = body4_3 / 4;
        HeaderHeight = FooterHeight;
        BodyHeight = body4_3;

        int cellHeight = FooterHeight + HeaderHeight + BodyHeight;
        int totalHeight = cellHeight * rows;
        height = totalHeight;

        this.CellWidth = cellWidth;
        this.CellHeight = cellHeight;

        HackGridWidth = getPaddingLeft() + width + getPaddingRight();
        HackGridHeight = getPaddingTop() + height + getPaddingBottom();

        setMeasuredDimension(HackGridWidth, HackGridHeight);
    }

    /**
     * Alternative 16:9 measure that skips the GridView pass; 1000x400 inside padding with 5
     * columns needs 448 for four 112-high rows, so cells shrink to 100 high and 177 wide and the
     * grid to 885x400.
     */
    protected void onMeasure16By9(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = View.MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        int rows = 3;
        int columns = this.getNumColumns();
        if (columns == 5) {
            rows = 4;
        }

        // 16:9 cell
        int width16 = width / columns;
        int height16 = (int) (width16 / 16.0f * 9);
        if (height16 * rows > height) {
            // Fit rows into the available height
            height16 = height / rows;
            width16 = (int) (height16 / 9.0f * 16);

            int measured_width = width16 * columns;
            if (measured_width > width) {
                throw new GenericException("Unable to layout: " + width + "x" + height);
            }

            width = measured_width;
            height = height;
        } else {
            width = width;
            height = height16 * rows;
        }

        this.CellWidth = width16;
        this.CellHeight = height16;

        HackGridWidth = getPaddingLeft() + width + getPaddingRight();
        HackGridHeight = getPaddingTop() + height + getPaddingBottom();

        setMeasuredDimension(HackGridWidth, HackGridHeight);
    }
}
