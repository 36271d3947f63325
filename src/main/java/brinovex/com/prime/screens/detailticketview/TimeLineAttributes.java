/*
 * A plain value holder. The constructor fixes every marker and line value, and orientation is the
 * only field that can change later, starting as VERTICAL. Because one instance is shared, a
 * setOrientation call changes what every later reader of it gets.
 */
package brinovex.com.prime.screens.detailticketview;

/**
 * Marker and line styling shared by the timeline lists; each row copies it onto its TimelineView.
 * Sizes and paddings are pixels. Java, so that callers may write both orientation = x and
 * setOrientation(x).
 */
public class TimeLineAttributes {

    private float markerSize;
    private int markerColor;
    private boolean markerInCenter;
    private int markerLeftPadding;
    /**
     * The four marker paddings, one per side, follow the constructor's left, top, right, bottom
     * order.
     */
    private int markerTopPadding;
    private int markerRightPadding;
    private int markerBottomPadding;
    private int linePadding;
    private int lineWidth;
    /**
     * Start and end line colours are stored separately; nothing here ties one to the other.
     */
    private int startLineColor;
    private int endLineColor;
    private int lineStyle;
    private int lineDashWidth;
    /**
     * Dash width and gap are stored whatever lineStyle holds.
     */
    private int lineDashGap;
    /**
     * Not a constructor argument; only setOrientation replaces it.
     */
    private Orientation orientation = Orientation.VERTICAL;

    /**
     * Fourteen positional values, thirteen of them int or boolean. Swapping two ints, such as
     * linePadding and lineWidth, still compiles, so keep the argument order exactly as declared.
     */
    public TimeLineAttributes(float markerSize, int markerColor, boolean markerInCenter,
                              int markerLeftPadding, int markerTopPadding, int markerRightPadding,
                              int markerBottomPadding, int linePadding, int lineWidth,
                              int startLineColor, int endLineColor, int lineStyle,
                              int lineDashWidth, int lineDashGap) {
        this.markerSize = markerSize;
        this.markerColor = markerColor;
        this.markerInCenter = markerInCenter;
        this.markerLeftPadding = markerLeftPadding;
        this.markerTopPadding = markerTopPadding;
        this.markerRightPadding = markerRightPadding;
        this.markerBottomPadding = markerBottomPadding;
        this.linePadding = linePadding;
        this.lineWidth = lineWidth;
        this.startLineColor = startLineColor;
        this.endLineColor = endLineColor;
        this.lineStyle = lineStyle;
        this.lineDashWidth = lineDashWidth;
        this.lineDashGap = lineDashGap;
    }

    public float getMarkerSize() {
        return markerSize;
    }

    public int getMarkerColor() {
        return markerColor;
    }

    public boolean getMarkerInCenter() {
        return markerInCenter;
    }

    public int getMarkerLeftPadding() {
        return markerLeftPadding;
    }

    public int getMarkerTopPadding() {
        return markerTopPadding;
    }

    public int getMarkerRightPadding() {
        return markerRightPadding;
    }

    public int getMarkerBottomPadding() {
        return markerBottomPadding;
    }

    public int getLinePadding() {
        return linePadding;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public int getStartLineColor() {
        return startLineColor;
    }

    public int getEndLineColor() {
        return endLineColor;
    }

    /** 0 is a solid line, any other value a dashed one. */
    public int getLineStyle() {
        return lineStyle;
    }

    public int getLineDashWidth() {
        return lineDashWidth;
    }

    public int getLineDashGap() {
        return lineDashGap;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    /**
     * No null check: a null orientation is stored and then returned by getOrientation.
     */
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }
}
