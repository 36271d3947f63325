// Stand-in for the TimelineView library's TimelineView (not served by the registries here): only
// the members this app calls. A plain vertical timeline row: a marker with a line above and below.
// Java, so that isMarkerInCenter()/getMarkerInCenter() share one setter and both Kotlin property
// forms (isMarkerInCenter and markerInCenter) compile, and setters can also be called as methods.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {

    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_START = 1;
    private static final int TYPE_END = 2;
    private static final int TYPE_ONLY_ONE = 3;

    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Drawable marker;
    private int markerSize;
    private int markerColor = Color.DKGRAY;
    private boolean markerInCenter = true;
    private int markerPaddingLeft;
    private int markerPaddingTop;
    private int markerPaddingRight;
    private int markerPaddingBottom;
    private int startLineColor = Color.GRAY;
    private int endLineColor = Color.GRAY;
    private boolean showStartLine = true;
    private boolean showEndLine = true;
    private int linePadding;
    private int lineWidth;
    private int lineStyle;
    private int lineStyleDashLength;
    private int lineStyleDashGap;

    public TimelineView(Context context) {
        this(context, null);
    }

    /**
     * Timeline attributes set in XML are not read, unlike the library, which takes the marker, its
     * size, colours, paddings and line style from them; only the defaults set here and later
     * setter calls apply.
     */
    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        markerSize = Math.round(20 * density);
        lineWidth = Math.round(2 * density);
        lineStyleDashLength = Math.round(8 * density);
        lineStyleDashGap = Math.round(4 * density);
    }

    /** The row's place in a list: first, last, the only one, or in between. */
    public static int getTimeLineViewType(int position, int totalSize) {
        if (totalSize == 1) {
            return TYPE_ONLY_ONE;
        } else if (position == 0) {
            return TYPE_START;
        } else if (position == totalSize - 1) {
            return TYPE_END;
        }
        return TYPE_NORMAL;
    }

    /** The first row has no line above its marker and the last none below. */
    public void initLine(int viewType) {
        showStartLine = viewType == TYPE_NORMAL || viewType == TYPE_END;
        showEndLine = viewType == TYPE_NORMAL || viewType == TYPE_START;
        invalidate();
    }

    public void setStartLineColor(int color, int viewType) {
        startLineColor = color;
        initLine(viewType);
    }

    public void setEndLineColor(int color, int viewType) {
        endLineColor = color;
        initLine(viewType);
    }

    public Drawable getMarker() {
        return marker;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    public int getMarkerSize() {
        return markerSize;
    }

    public void setMarkerSize(int markerSize) {
        this.markerSize = markerSize;
        requestLayout();
        invalidate();
    }

    public int getMarkerColor() {
        return markerColor;
    }

    public void setMarkerColor(int markerColor) {
        this.markerColor = markerColor;
        invalidate();
    }

    public boolean isMarkerInCenter() {
        return markerInCenter;
    }

    public boolean getMarkerInCenter() {
        return markerInCenter;
    }

    public void setMarkerInCenter(boolean markerInCenter) {
        this.markerInCenter = markerInCenter;
        invalidate();
    }

    public int getMarkerPaddingLeft() {
        return markerPaddingLeft;
    }

    public void setMarkerPaddingLeft(int markerPaddingLeft) {
        this.markerPaddingLeft = markerPaddingLeft;
        invalidate();
    }

    public int getMarkerPaddingTop() {
        return markerPaddingTop;
    }

    public void setMarkerPaddingTop(int markerPaddingTop) {
        this.markerPaddingTop = markerPaddingTop;
        invalidate();
    }

    public int getMarkerPaddingRight() {
        return markerPaddingRight;
    }

    public void setMarkerPaddingRight(int markerPaddingRight) {
        this.markerPaddingRight = markerPaddingRight;
        invalidate();
    }

    public int getMarkerPaddingBottom() {
        return markerPaddingBottom;
    }

    public void setMarkerPaddingBottom(int markerPaddingBottom) {
        this.markerPaddingBottom = markerPaddingBottom;
        invalidate();
    }

    public int getLinePadding() {
        return linePadding;
    }

    public void setLinePadding(int linePadding) {
        this.linePadding = linePadding;
        invalidate();
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    /** 0 draws solid lines; any other value draws dashed ones. */
    public int getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
        invalidate();
    }

    public int getLineStyleDashLength() {
        return lineStyleDashLength;
    }

    public void setLineStyleDashLength(int lineStyleDashLength) {
        this.lineStyleDashLength = lineStyleDashLength;
        invalidate();
    }

    public int getLineStyleDashGap() {
        return lineStyleDashGap;
    }

    public void setLineStyleDashGap(int lineStyleDashGap) {
        this.lineStyleDashGap = lineStyleDashGap;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = markerSize + getPaddingLeft() + getPaddingRight();
        int height = markerSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Lines always run vertically above and below the marker, while the library can also lay them
     * out horizontally through its line orientation.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        int size = Math.max(0, Math.min(markerSize, Math.min(right - left, bottom - top)));
        int centerX = (left + right) / 2;
        int markerTop = markerInCenter ? (top + bottom - size) / 2 : top;
        int markerLeft = centerX - size / 2;

        linePaint.setStrokeWidth(lineWidth);
        if (lineStyle != 0 && lineStyleDashLength > 0) {
            linePaint.setPathEffect(new DashPathEffect(
                    new float[]{lineStyleDashLength, Math.max(1, lineStyleDashGap)}, 0));
        } else {
            linePaint.setPathEffect(null);
        }
        if (showStartLine && markerTop - linePadding > top) {
            linePaint.setColor(startLineColor);
            canvas.drawLine(centerX, top, centerX, markerTop - linePadding, linePaint);
        }
        if (showEndLine && markerTop + size + linePadding < bottom) {
            linePaint.setColor(endLineColor);
            canvas.drawLine(centerX, markerTop + size + linePadding, centerX, bottom, linePaint);
        }

        int innerLeft = markerLeft + markerPaddingLeft;
        int innerTop = markerTop + markerPaddingTop;
        int innerRight = markerLeft + size - markerPaddingRight;
        int innerBottom = markerTop + size - markerPaddingBottom;
        if (innerRight <= innerLeft || innerBottom <= innerTop) {
            return;
        }
        if (marker != null) {
            marker.setBounds(innerLeft, innerTop, innerRight, innerBottom);
            marker.draw(canvas);
        } else {
            markerPaint.setColor(markerColor);
            float radius = Math.min(innerRight - innerLeft, innerBottom - innerTop) / 2f;
            canvas.drawCircle((innerLeft + innerRight) / 2f, (innerTop + innerBottom) / 2f, radius, markerPaint);
        }
    }
}
