package com.priretec.onepass.pattern.patternlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.priretec.onepass.pattern.view.PatternAuthView;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 pattern lock grid: the user draws a pattern by dragging over the dots. Cells are reported
 * to the {@link PatternListener} as they are added and when the finger is lifted.
 */
public class PatternView extends View {
    /**
     * Grid side; selected is indexed [row][column].
     */
    private static final int SIZE = 3;

    private final List<PatternCell> pattern = new ArrayList<>();
    private final boolean[][] selected = new boolean[SIZE][SIZE];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private PatternListener listener;
    private PatternAuthView patternTimer;
    private PatternDisplayMode displayMode = PatternDisplayMode.DEFAULT;
    private boolean inputEnabled = true;
    private boolean inProgress;
    /**
     * Last finger position, drawn only while a pattern is in progress.
     */
    private float lastX = -1f;
    private float lastY = -1f;

    /**
     * -1 means not set; initPattern replaces it with the dp default.
     */
    private int dotSize = -1;
    private int dotSizeActivated = -1;
    private int pathWidth = -1;
    private int dotColor = Color.GRAY;
    private int circleColor = Color.DKGRAY;
    private int pathColor = Color.DKGRAY;
    private int errorColor = Color.RED;
    private int dotAlpha = 255;
    private int lineAlpha = 255;

    public PatternView(Context context) {
        super(context);
        initPattern();
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPattern();
    }

    public PatternView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPattern();
    }

    /** Applies the sizes set so far (-1 keeps the default) and clears the grid. */
    public void initPattern() {
        if (dotSize < 0) {
            dotSize = dp(12);
        }
        if (dotSizeActivated < 0) {
            dotSizeActivated = dp(28);
        }
        if (pathWidth < 0) {
            pathWidth = dp(3);
        }
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeWidth(pathWidth);
        dotPaint.setStyle(Paint.Style.FILL);
        resetPattern();
    }

    private int dp(int value) {
        // Truncated to whole pixels; for example, 12 dp at density 2 gives 24 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    /** The view whose standby timer restarts whenever the grid is touched. */
    public void setPatternTimer(PatternAuthView patternTimer) {
        this.patternTimer = patternTimer;
    }

    public void setDotSize(int dotSize) {
        this.dotSize = dotSize;
    }

    public void setDotSizeActivated(int dotSizeActivated) {
        this.dotSizeActivated = dotSizeActivated;
    }

    public void setPathWidth(int pathWidth) {
        this.pathWidth = pathWidth;
        // A negative width is stored but not applied to the paint; initPattern then swaps it for
        // the default.
        if (pathWidth >= 0) {
            pathPaint.setStrokeWidth(pathWidth);
        }
    }

    public void setDotColor(int color) {
        dotColor = color;
        invalidate();
    }

    public void setCircleColor(int color) {
        circleColor = color;
        invalidate();
    }

    public void setPathColor(int color) {
        pathColor = color;
        invalidate();
    }

    public void setErrorColor(int color) {
        errorColor = color;
        invalidate();
    }

    public void setDotAplha(int alpha) {
        dotAlpha = alpha;
        invalidate();
    }

    public void setLineAlpha(int alpha) {
        lineAlpha = alpha;
        invalidate();
    }

    public void setDisplayMode(PatternDisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    /** Clears the grid and tells the listener. */
    public void clearPattern() {
        resetPattern();
        if (listener != null) {
            listener.onPatternReset();
        }
    }

    private void resetPattern() {
        // This does not call the listener; only clearPattern sends onPatternReset.
        pattern.clear();
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
        displayMode = PatternDisplayMode.DEFAULT;
        inProgress = false;
        invalidate();
    }

    private float cellWidth() {
        // Content width split in three. At a width of 300 px with no padding each cell is 100 px,
        // and the centre of column 1 is at 150.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /** The cell under (x, y), within the activated dot radius of its centre, or null. */
    private PatternCell hitCell(float x, float y) {
        // With dots of 24 and 56 px and 100 px cells, radius = 28 + 16.67 = 44.67 px. The first
        // cell in row order that matches wins.
        float radius = Math.max(dotSizeActivated, dotSize) / 2f + Math.min(cellWidth(), cellHeight()) / 6f;
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius) {
                    return new PatternCell(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(PatternCell cell) {
        if (!pattern.isEmpty()) {
            // a dot passed over on the way (e.g. the middle one between two corners) is taken as well
            PatternCell last = pattern.get(pattern.size() - 1);
            int dRow = cell.getRow() - last.getRow();
            int dColumn = cell.getColumn() - last.getColumn();
            // Both steps are 0 or ±2, so the jump passes one cell. (0,0) to (2,2) takes (1,1), and
            // (0,0) to (0,2) takes (0,1). Knight-like jumps have a step of 1 and take nothing.
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                int row = last.getRow() + dRow / 2;
                int column = last.getColumn() + dColumn / 2;
                // A middle cell already in the pattern is not added twice.
                if (!selected[row][column]) {
                    addOne(new PatternCell(row, column));
                }
            }
        }
        addOne(cell);
    }

    private void addOne(PatternCell cell) {
        // selected and pattern must stay in step: selected stops a cell entering twice, and onDraw
        // reads both.
        selected[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        if (listener != null) {
            // Each listener gets a copy, so it cannot change the internal list.
            listener.onPatternFailed(new ArrayList<>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false refuses the gesture, so no move or up events follow.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (patternTimer != null) {
                    patternTimer.setTimer();
                }
                // This clears the previous pattern and the WRONG mode without sending
                // onPatternReset; only onPatternStart is sent.
                resetPattern();
                inProgress = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                touch(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                touch(x, y);
                return true;
            case MotionEvent.ACTION_UP:
                inProgress = false;
                invalidate();
                // Calling performClick keeps click and accessibility handling in step with this
                // touch handling.
                performClick();
                // A lift with no cell reached is not reported. The entered pattern stays drawn
                // until the next touch or clearPattern.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                // A cancelled gesture is dropped and reported as a reset, not as detected.
                clearPattern();
                return true;
            default:
                return false;
        }
    }

    private void touch(float x, float y) {
        lastX = x;
        lastY = y;
        PatternCell cell = hitCell(x, y);
        // Each dot is taken once; moving over a selected dot again does nothing.
        if (cell != null && !selected[cell.getRow()][cell.getColumn()]) {
            addCell(cell);
        }
        invalidate();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean wrong = displayMode == PatternDisplayMode.WRONG;

        pathPaint.setColor(wrong ? errorColor : pathColor);
        // setColor replaces the alpha too, so the alpha must be set after it.
        pathPaint.setAlpha(lineAlpha);
        for (int i = 1; i < pattern.size(); i++) {
            PatternCell a = pattern.get(i - 1);
            PatternCell b = pattern.get(i);
            canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()), centerY(b.getRow()), pathPaint);
        }
        // The trailing line to the finger shows only while drawing, not after the lift.
        if (inProgress && !pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), lastX, lastY, pathPaint);
        }

        // Dots are drawn after the lines so they cover the line ends.
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                if (selected[row][column]) {
                    dotPaint.setColor(wrong ? errorColor : circleColor);
                    dotPaint.setAlpha(dotAlpha);
                    canvas.drawCircle(centerX(column), centerY(row), dotSizeActivated / 2f, dotPaint);
                } else {
                    dotPaint.setColor(dotColor);
                    dotPaint.setAlpha(dotAlpha);
                    canvas.drawCircle(centerX(column), centerY(row), dotSize / 2f, dotPaint);
                }
            }
        }
    }
}
