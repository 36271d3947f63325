package brinovex.com.prime.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows one of four states of a screen: its content, an error, an empty state or loading. The
 * layout gives the views as children, marked with android:tag "error", "empty" or "loading";
 * children without such a tag are the content. A state the layout leaves out gets a plain default.
 * Java, so that callers may write both viewState = x and setViewState(x).
 */
public class MultiStateView extends FrameLayout {

    public static final int VIEW_STATE_CONTENT = 0;
    public static final int VIEW_STATE_ERROR = 1;
    public static final int VIEW_STATE_EMPTY = 2;
    public static final int VIEW_STATE_LOADING = 3;

    private static final String[] TAGS = {null, "error", "empty", "loading"};

    private int viewState = VIEW_STATE_CONTENT;

    public MultiStateView(Context context) {
        super(context);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getViewState() {
        return viewState;
    }

    public void setViewState(int state) {
        viewState = state;
        if (state != VIEW_STATE_CONTENT && findViewWithTag(TAGS[state]) == null) {
            addView(defaultView(state), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Object tag = child.getTag();
            boolean shown = state == VIEW_STATE_CONTENT ? !isStateTag(tag) : TAGS[state].equals(tag);
            child.setVisibility(shown ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setViewState(viewState);
    }

    private static boolean isStateTag(Object tag) {
        return "error".equals(tag) || "empty".equals(tag) || "loading".equals(tag);
    }

    private View defaultView(int state) {
        View view;
        if (state == VIEW_STATE_LOADING) {
            ProgressBar progress = new ProgressBar(getContext());
            progress.setIndeterminate(true);
            FrameLayout holder = new FrameLayout(getContext());
            holder.addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            view = holder;
        } else {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setText(state == VIEW_STATE_ERROR ? "Something went wrong." : "Nothing to show yet.");
            view = text;
        }
        view.setTag(TAGS[state]);
        return view;
    }
}
