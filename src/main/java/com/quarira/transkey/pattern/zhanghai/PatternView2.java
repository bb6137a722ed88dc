/*
 * Draws and tracks a pattern traced across a grid of dots. A vertical layout of weighted spacers
 * and horizontal rows holds PatternCell views, which are built in onSizeChanged and sized in
 * onLayout by hitFactor. Touches are intercepted from the cells and handled in onTouchEvent: down
 * resets and tries a first hit, each move walks the event's samples, adds hit cells plus any
 * skipped cells on the straight line between them and invalidates only the dirty area, and up ends
 * the gesture and reports the pattern. The ordered pattern list, each cell's isAdded flag and the
 * last touch point are shared between the touch handlers and onDraw, which draws the connecting
 * lines and then every dot, coloured by display mode, progress and stealth mode. The listener
 * hears when a gesture starts, each added cell, detection and clearing.
 */
package com.quarira.transkey.pattern.zhanghai;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Space;

import com.quarira.transkey.CipherStrings;
import com.quarira.transkey.sha.AltStringDecoder;
import com.quarira.transkey.util.Dlog;

import java.util.ArrayList;

public class PatternView2 extends LinearLayout {
    private static final float ZERO = 0.0f;

    /**
     * Extra padding in pixels around a newly hit cell's centre when the dirty area is computed
     * during a move; half goes on each side, so 150 gives 75 px.
     */
    private int strokeExpansion;
    /**
     * Size of one grid box, computed in onSizeChanged and scaled by hitFactor in onLayout to give
     * each cell view's size.
     */
    private float cellWidth;
    private float cellHeight;

    private int rowCount;
    int columnCount;
    private PatternCell[][] cells;
    private PatternListener patternListener;
    private ArrayList<PatternCell> pattern;
    private final Paint dotPaint = new Paint();
    private final Paint linePaint = new Paint();
    /**
     * Fraction of a grid box that a cell view covers; since hits are tested against cell view
     * bounds, this also sets how close a touch must come to a dot.
     */
    private float hitFactor;
    /**
     * Last touch position, updated on down and after each move; onDraw draws the trailing line to
     * it and new cells animate from it. It is -1 until the first touch.
     */
    private float lastX = -1f;
    private float lastY = -1f;
    private final Path currentPath = new Path();
    /**
     * Area invalidated on the previous move; each move invalidates it joined with the new area and
     * then keeps only the new area, so the old trailing line is repainted away.
     */
    private final Rect invalidateRect = new Rect();
    /**
     * Dirty area accumulated over all samples of a single move event.
     */
    private final Rect inProgressRect = new Rect();
    private PatternDisplayMode displayMode;
    private boolean inputEnabled;
    private boolean inStealthMode;
    private boolean patternInProgress;
    public int normalColor;
    public int correctColor;
    public int correctStealthColor;
    public int inProgressColor;
    public int inProgressStealthColor;
    public int wrongColor;
    public int wrongStealthColor;
    private float dotRadius;
    private float dotSize;

    private int lineWidth;
    public boolean accessibilityEnabled;
    private final Interpolator enterInterpolator;
    private final Interpolator exitInterpolator;
    private AccessibilityManager accessibilityManager;
    private AudioManager audioManager;

    public PatternView2(Context context) {
        this(context, null);
    }

    public PatternView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public PatternView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.VERTICAL);
        displayMode = PatternDisplayMode.CORRECT;
        inputEnabled = true;
        inStealthMode = false;
        accessibilityEnabled = true;
        patternInProgress = false;

        hitFactor = 0.6f;

        strokeExpansion = 150;

        rowCount = 3;
        columnCount = 3;

        cells = new PatternCell[3][3];

        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        normalColor = Color.BLACK;
        correctColor = Color.BLUE;
        correctStealthColor = Color.BLUE;
        inProgressColor = Color.BLUE;
        inProgressStealthColor = Color.BLUE;
        wrongColor = Color.RED;
        wrongStealthColor = Color.RED;

        // Dimensions are converted from dp to pixels and truncated to whole pixels; at a density
        // of 2, line width is 6 px, dot radius 24 px and dot size 56 px.
        lineWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        linePaint.setStrokeWidth(lineWidth);

        dotRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
        dotPaint.setAntiAlias(true);
        dotPaint.setDither(true);

        // Capacity is rows times columns, the most cells one pattern can hold, since each cell
        // enters at most once.
        createPatternList();

        enterInterpolator = new f0.b_2();
        exitInterpolator = new f0.c_2();

        accessibilityManager = (AccessibilityManager) getContext().getSystemService(CipherStrings.decode(""));
        audioManager = (AudioManager) getContext().getSystemService(AltStringDecoder.decode(""));

        // LinearLayout is a ViewGroup, which skips onDraw unless this flag is cleared, so without
        // it no lines or dots would appear.
        setWillNotDraw(false);
        invalidate();
    }

    // Pattern listener
    private void notifyPatternDetected() {
        if (patternListener != null) {
            patternListener.onPatternDetected(pattern);
        }
    }

    private void notifyPatternCleared() {
        if (patternListener != null) {
            patternListener.onPatternCleared();
        }
    }

    /**
     * Stops each cell's stored position animator and resets its animated coordinates to the
     * Float.MIN_VALUE sentinel, which onDraw reads as "use the cell centre". Radius animators are
     * not stored on the cell and keep running.
     */
    private void cancelAnimations() {
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                PatternCell cell = cells[i][j];
                ValueAnimator animator = cell.animator;
                if (animator != null) {
                    animator.cancel();
                    cell.animatedX = Float.MIN_VALUE;
                    cell.animatedY = Float.MIN_VALUE;
                }
            }
        }
    }

    /**
     * Matches y against the vertical bounds of each row's first cell view; returns -1 above, below
     * or in the spacer gap between rows, so only touches inside a cell view count.
     */
    private int findRow(float y) {
        for (int row = 0; row < rowCount; row++) {
            if (y >= cells[row][0].getCellTop() && y <= cells[row][0].getCellBottom()) {
                return row;
            }
        }
        return -1;
    }

    // Binary greatest common divisor
    private static int gcd(int u, int v) {
        // Negative input is rejected; handleCellHit only passes absolute values.
        if (u < 0) {
            throw new IllegalArgumentException(new StringBuilder().insert(0, AltStringDecoder.decode("")).append(u).append(CipherStrings.decode("")).toString());
        } else if (v < 0) {
            throw new IllegalArgumentException(new StringBuilder().insert(0, AltStringDecoder.decode("")).append(v).append(CipherStrings.decode("")).toString());
        } else if (u == 0) {
            return v;
        } else if (v == 0) {
            return u;
        } else {
            // Both values are made odd by stripping trailing zero bits; the smaller shift is
            // restored at the end because that is the power of two they share.
            int uShift = Integer.numberOfTrailingZeros(u);
            u >>= uShift;
            int vShift = Integer.numberOfTrailingZeros(v);
            v >>= vShift;
            while (u != v) {
                // Branch-free step: delta >> 31 is -1 when delta is negative and 0 otherwise, so v
                // becomes min(u, v) and u becomes |u - v|, then u is made odd again. For gcd(6,
                // 4), 6 becomes 3 (shift 1) and 4 becomes 1 (shift 2); delta 2 leaves v at 1 and u
                // at 2, shifted to 1; they match and 1 << 1 gives 2.
                int delta = u - v;
                v += delta & (delta >> 31);
                u = (delta - (delta & (delta >> 31))) - (delta & (delta >> 31));
                u >>= Integer.numberOfTrailingZeros(u);
            }
            return u << Math.min(uShift, vShift);
        }
    }

    private int getPaintColor(boolean activated, PaintType type) {
        // Set the paint color depending on the stealth mode and the pattern state.
        if (activated && !inStealthMode) {
            // For an activated cell outside stealth mode, a running gesture picks correctColor for
            // dots and correctStealthColor for lines; otherwise the display mode picks the wrong
            // or in-progress colours, and a mode other than WRONG, CORRECT or IN_PROGRESS throws.
            if (patternInProgress) {
                return type == PaintType.DOT ? correctColor : correctStealthColor;
            }
            if (displayMode == PatternDisplayMode.WRONG) {
                return type == PaintType.DOT ? wrongColor : wrongStealthColor;
            } else if (displayMode == PatternDisplayMode.CORRECT || displayMode == PatternDisplayMode.IN_PROGRESS) {
                return type == PaintType.DOT ? inProgressColor : inProgressStealthColor;
            } else {
                throw new IllegalStateException(new StringBuilder().insert(0, CipherStrings.decode("")).append(displayMode).toString());
            }
        } else if (displayMode == PatternDisplayMode.WRONG && inStealthMode) {
            return type == PaintType.DOT ? wrongColor : wrongStealthColor;
        } else {
            return normalColor;
        }
    }

    /**
     * Returns the newly hit cell, or null when the touch is outside every cell view or on a cell
     * already added. Before adding it, any cells lying exactly on the straight line from the
     * previous cell are added first, in order.
     */
    private PatternCell handleCellHit(float x, float y) {
        PatternCell cell = findCellAt(x, y);
        if (cell == null) {
            return null;
        }
        if (!pattern.isEmpty()) {
            // Find adjacent cells
            final PatternCell lastCell = pattern.get(pattern.size() - 1);
            int dRow = cell.row - lastCell.row;
            int dColumn = cell.column - lastCell.column;

            int fillInRow = lastCell.row;
            int fillInColumn = lastCell.column;


            // Fill in gaps in the map.
            // Determine which cells are between the two points.
            // Pick the largest possible common divisor.
            int gcd = gcd(Math.abs(dRow), Math.abs(dColumn));
            // Dividing the offset by its gcd gives the smallest whole-cell step along the line,
            // and gcd - 1 cells lie strictly between. From (0,0) to (2,2): gcd 2, step (1,1),
            // fills (1,1). From (0,0) to (0,2): gcd(0, 2) is 2, fills (0,1). From (0,0) to (1,2):
            // gcd 1, nothing is filled.
            if (gcd > 0) {
                final int dPart2 = dRow / gcd;
                final int dInc2 = dColumn / gcd;

                for (int i = 1; i < gcd; i++) {
                    fillInRow += dPart2;
                    fillInColumn += dInc2;
                    PatternCell fillInCell = cells[fillInRow][fillInColumn];
                    // only add it to the path if we didn't add it before.
                    if (!fillInCell.isAdded) {
                        // Each filled cell goes through addCellToPattern, so it animates and fires
                        // onPatternCellAdded just like a touched cell.
                        addCellToPattern(fillInCell);
                    }
                }
            }
        }
        addCellToPattern(cell);
        return cell;
    }

    private void createPatternList()
    {
        pattern = new ArrayList<>(this.rowCount * this.columnCount);
    }

    // Draw a circle
    private void drawCell(Canvas canvas, float left, float top, float radius, boolean cellActivated)
    {
        dotPaint.setColor(getPaintColor(cellActivated, PaintType.DOT));
        canvas.drawCircle(left, top, radius, dotPaint);
    }

    /**
     * Processes every batched historical sample of the move plus the current position, so a fast
     * swipe that crosses a cell between two events still hits it.
     */
    private void handleHistoricalMove(MotionEvent event) {
        final float radius = lineWidth;
        boolean invalidate = false;

        int historySize = event.getHistorySize();

        inProgressRect.setEmpty();

        for (int i = 0; i < historySize + 1; i++) {
            float x = i < historySize ? event.getHistoricalX(i) : event.getX();
            float y = i < historySize ? event.getHistoricalY(i) : event.getY();
            PatternCell hitCell = handleCellHit(x, y);
            final int patternSize = pattern.size();

            //if pattern already began to exist and this is the first 'hit', notify that someone started tapping around
            if (hitCell != null && patternSize == 1) {
                setInProgress(true);
                notifyPatternStarted();
            }
            // check for new invalid area.

            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            if (dx > 0 || dy > 0) {
                invalidate = true;
            }

            // only draw does actually make any sense, if we already drew at least one dot
            if (patternInProgress && patternSize > 0) {
                final PatternCell lastCell = pattern.get(patternSize - 1);
                float startX = lastCell.getCenterX();
                float startY = lastCell.getCenterY();

                // area covered by the line from the last point
                float left = Math.min(startX, x) - radius;
                float right = Math.max(startX, x) + radius;
                float top = Math.min(startY, y) - radius;
                float bottom = Math.max(startY, y) + radius;

                //calculate potential dirty area
                // extend the dirty region by the 'strokessExpansion'
                if (hitCell != null) {
                    float widthOffset = strokeExpansion * 0.5f;
                    float heightOffset = strokeExpansion * 0.5f;

                    left = Math.min(hitCell.getCenterX() - widthOffset, left);
                    right = Math.max(hitCell.getCenterX() + widthOffset, right);
                    top = Math.min(hitCell.getCenterY() - heightOffset, top);
                    bottom = Math.max(hitCell.getCenterY() + heightOffset, bottom);
                }

                inProgressRect.union(Math.round(left), Math.round(top),  Math.round(right), Math.round(bottom));
            }
        }
        // Stored only after all samples, so onDraw's trailing line and later activation animations
        // start from the newest point.
        lastX = event.getX();
        lastY = event.getY();

        if (invalidate) {
            // Invalidates the old area joined with the new one so the previous trailing segment is
            // repainted, then remembers the new area for the next move.
            invalidateRect.union(inProgressRect);
            invalidate(invalidateRect);
            invalidateRect.set(inProgressRect);
        }
    }

    /**
     * Adds a zero-size view with weight 1; with one before each row or cell and one after the
     * last, leftover space is split evenly around the cells.
     */
    private void addSpacer(LinearLayout parent) {
        Space firstSpace = new Space(getContext());

        LayoutParams layoutParams = new LayoutParams(0, 0);
        layoutParams.weight = 1;

        firstSpace.setLayoutParams(layoutParams);
        parent.addView(firstSpace);
    }

    /**
     * The dot radius animates from dotRadius/2 to dotSize/2 over 96 ms, with shrinkCell, which
     * animates it back over 192 ms, handed over as the finish action; at density 2 that is 12 px
     * to 28 px and back. Meanwhile the line end for this cell slides from the last touch point to
     * its centre.
     */
    private void animateCellActivation(final PatternCell cell) {
        animateCell(cell, dotRadius / 2f, dotSize / 2, 96L, exitInterpolator,
                () -> shrinkCell(cell));
        animateCellPosition(cell, lastX, lastY, cell.getCenterX(), cell.getCenterY());
    }

    private void animateCellPosition(PatternCell cell, float x, float y, float centerX, float centerY) {
        // Drives t from 0 to 1 over 100 ms; the animator is stored on the cell so cancelAnimations
        // can stop it when the gesture ends.
        ValueAnimator animator = ValueAnimator.ofFloat(ZERO, 1f);
        animator.addUpdateListener(valueAnimator -> updateCellPosition(cell, x, centerX, y, centerY, valueAnimator));
        animator.addListener(new PatternCellAnimatorListener(this, cell));
        animator.setInterpolator(enterInterpolator);
        animator.setDuration(100L);
        animator.start();
        cell.animator = animator;
    }

    /**
     * Linear blend between the start point and the cell centre: with x 40, centerX 100 and t 0.5,
     * animatedX is 70. onDraw ends the segment leading into this cell at that point.
     */
    private void updateCellPosition(PatternCell cell, float x, float centerX, float y, float centerY, ValueAnimator valueAnimator) {
        float t = (Float)valueAnimator.getAnimatedValue();
        float oneMinusT = 1f - t;
        cell.animatedX = oneMinusT * x + t * centerX;
        cell.animatedY = oneMinusT * y + t * centerY;

        invalidate();
    }

    /**
     * Animates cell.radius between the two values; this animator is not kept on the cell, so
     * cancelAnimations does not stop it.
     */
    private void animateCell(PatternCell cell, float startRad, float endRad, long durationMs, Interpolator interpolator, Runnable onFinished) {
        ValueAnimator animator = ValueAnimator.ofFloat(startRad, endRad);
        animator.addUpdateListener(valueAnimator -> updateCellRadius(cell, valueAnimator));
        // The finish action is optional; shrinkCell passes null, so the shrink ends the sequence.
        if (onFinished != null) {
            animator.addListener(new PackageVerifier(this, onFinished));
        }
        animator.setInterpolator(interpolator);
        animator.setDuration(durationMs);
        animator.start();
    }

    private void updateCellRadius(PatternCell cell, ValueAnimator valueAnimator) {
        cell.radius = (Float)valueAnimator.getAnimatedValue();
        invalidate();
    }

    private void setInProgress(boolean progress) {
        this.patternInProgress = progress;
    }

    private void notifyCellAdded() {
        if (patternListener != null) {
            patternListener.onPatternCellAdded(pattern);
        }
    }

    /**
     * Clears isAdded on every cell so findCellAt accepts them again.
     */
    private void resetCellStates() {
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {
                PatternCell cell = cells[row][col];
                cell.isAdded = false;
            }
        }
    }

    /**
     * Same test as findRow along x, using the first row's cell bounds.
     */
    private int findColumn(float x) {
        for (int column = 0; column < columnCount; column++) {
            if (x >= cells[0][column].getCellLeft() && x <= cells[0][column].getCellRight()) {
                return column;
            }
        }
        return -1;
    }

    /**
     * Null for gaps, touches outside the grid and cells already in the pattern, so a hit never
     * adds a cell twice.
     */
    private PatternCell findCellAt(float x, float y) {
        int row = findRow(y);
        if (row < 0) {
            return null;
        }
        int column = findColumn(x);
        if (column < 0) {
            return null;
        }
        PatternCell cell = cells[row][column];
        if (cell.isAdded) {
            return null;
        }
        return cell;
    }

    /**
     * Empties the list, clears all isAdded flags and returns the mode to CORRECT;
     * patternInProgress and running animators are left as they are.
     */
    private void resetPattern()
    {
        pattern.clear();
        resetCellStates();
        displayMode = PatternDisplayMode.CORRECT;
        invalidate();
    }

    /**
     * Each touch-down starts from an empty pattern. A hit on a cell starts a gesture and repaints
     * only that cell's box; a miss ends any gesture still in progress and reports it cleared.
     */
    private void handleTouchDown(MotionEvent event)
    {
        resetPattern();

        float x = event.getX();
        float y = event.getY();
        PatternCell hitCell = handleCellHit(x, y);
        if (hitCell != null) {
            setInProgress(true);
            displayMode = PatternDisplayMode.CORRECT;
            notifyPatternStarted();
            invalidate(hitCell.getCellLeft(), hitCell.getCellTop(), hitCell.getCellRight(), hitCell.getCellBottom());
        }
        else if (patternInProgress) {
            setInProgress(false);
            notifyPatternCleared();
        }
        // Stored even on a miss, so the first move's dirty check and trailing line start from
        // here.
        lastX = x;
        lastY = y;
    }

    private void shrinkCell(PatternCell cell) {
        animateCell(cell, dotSize / 2f, dotRadius / 2f, 192L, enterInterpolator, null);
    }

    private void notifyPatternStarted() {
        if (patternListener != null) {
            patternListener.onPatternStart();
        }
    }

    /**
     * Marks the cell, appends it and notifies; in stealth mode no activation animation runs, so
     * the dot keeps its resting radius.
     */
    public void addCellToPattern(PatternCell newCell) {
        newCell.isAdded = true;
        pattern.add(newCell);
        if (!inStealthMode) {
            animateCellActivation(newCell);
        }
        notifyCellAdded();
    }

    public void clearPattern() {
        resetPattern();
    }

    public PatternDisplayMode getDisplayMode() {
        return displayMode;
    }

    public int getPatternColumnCount() {
        return columnCount;
    }

    public int getPatternRowCount() {
        return rowCount;
    }

    /**
     * An empty pattern is ignored, so lifting after touching no cell reports nothing. Otherwise
     * the gesture ends, position animators are cancelled so lines snap to cell centres, and the
     * listener receives the pattern.
     */
    public void handleActionUp() {
        if (pattern.isEmpty()) {
            return;
        }
        setInProgress(false);
        cancelAnimations();
        notifyPatternDetected();
        invalidate();
    }

    public boolean isInStealthMode() {
        return inStealthMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Local copies shadow the fields; inside the line block lastX and lastY mean the previous
        // cell's centre, while this.lastX and this.lastY are the touch point.
        final ArrayList<PatternCell> pattern = this.pattern;
        final int count = pattern.size();
        final Path currentPath = this.currentPath;

        currentPath.rewind();

        if (!inStealthMode) { // render connections if we are not in stealth mode
            linePaint.setColor(getPaintColor(true, PaintType.LINE));
            float lastX = ZERO;
            float lastY = ZERO;
            boolean anyCircle = false;


            for (int i = 0; i < count; i++) {
                PatternCell cell = pattern.get(i);

                // only draw the lines for cells connected together
                if (!cell.isAdded) {
                    break;
                }

                // The first cell only sets the start point; each later cell gets its own path from
                // the previous centre to its animated end, or to its centre once the sentinel
                // shows no animation.
                if (i != 0) {
                    currentPath.rewind();
                    currentPath.moveTo(lastX, lastY);

                    float animatedX = cell.animatedX;
                    float animatedY = cell.animatedY;
                    if (animatedX != Float.MIN_VALUE && animatedY != Float.MIN_VALUE) {
                        currentPath.lineTo(animatedX, animatedY);
                    }
                    else {
                        currentPath.lineTo(cell.getCenterX(), cell.getCenterY());
                    }
                    canvas.drawPath(currentPath, linePaint);
                }

                lastX = cell.getCenterX();
                lastY = cell.getCenterY();
                anyCircle = true;
            }

            // draw last in progress section
            if ((patternInProgress || displayMode == PatternDisplayMode.IN_PROGRESS) && anyCircle) {
                currentPath.rewind();
                currentPath.moveTo(lastX, lastY);
                currentPath.lineTo(this.lastX, this.lastY);
                canvas.drawPath(currentPath, linePaint);
            }
        }

        // draw the circles
        for (int row = 0; row < rowCount; row++) {
            for (int column = 0; column < columnCount; column++) {
                PatternCell cell = cells[row][column];
                float centerX = cell.getCenterX();
                float centerY = cell.getCenterY();
                drawCell(canvas, centerX, centerY, cell.radius, cell.isAdded);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes every touch from the child cell views, so this view's onTouchEvent
        // handles the whole gesture.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // When the bounds change, each cell view is resized to hitFactor of its grid box, so a 300
        // px box at 0.6 gives 180 px. The cells come from onSizeChanged, which the framework calls
        // before onLayout on a size change.
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            Dlog.d(AltStringDecoder.decode(""));
            for (int row = 0; row < rowCount; row++) {
                for (int column = 0; column < columnCount; column++) {
                    PatternCell cell = cells[row][column];
                    ViewGroup.LayoutParams params = cell.getLayoutParams();
                    params.width = (int) (cellWidth * hitFactor);
                    params.height = (int) (cellHeight * hitFactor);
                    cell.setLayoutParams(params);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // make it square
        int width = widthMeasureSpec;
        // The smaller of the two incoming measure specs is passed for both dimensions.
        int height = heightMeasureSpec;
        int squareDimen = Math.min(width, height); // it's always a square

        super.onMeasure(squareDimen, squareDimen);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Box size is the padded width over rowCount and the padded height over columnCount; with
        // 3 by 3 and 900 px inside the padding, each box is 300 px.
        cellWidth = (float) (w - getPaddingLeft() - getPaddingRight()) / rowCount;
        cellHeight = (float) (h - getPaddingTop() - getPaddingBottom()) / columnCount;

        // A fresh cell array is filled each time; each row is added after a spacer, and each row
        // holds spacers around its cells.
        cells = new PatternCell[rowCount][columnCount];
        for (int row = 0; row < rowCount; row++) {
            addSpacer(this);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            LinearLayout horizontalContainer = new LinearLayout(getContext());
            horizontalContainer.setLayoutParams(params);
            horizontalContainer.setOrientation(LinearLayout.HORIZONTAL);

            addView(horizontalContainer);

            if (row == rowCount - 1) {
                addSpacer(this);
            }

            for (int column = 0; column < columnCount; column++) {
                addSpacer(horizontalContainer);
                // Cells start at 100 by 100 px until onLayout applies the hitFactor sizes.
                LayoutParams paramsVertical = new LinearLayout.LayoutParams(100, 100);

                PatternCell newCell = new PatternCell(this, getContext(), row, column);
                newCell.setLayoutParams(paramsVertical);
                // Resting radius is half of dotRadius, the value the activation animation starts
                // from and shrinks back to.
                newCell.radius = dotRadius / 2;

                // The cell's own description and a suffix are appended only when
                // accessibilityEnabled is set.
                String contentDescription = AltStringDecoder.decode("");
                if (accessibilityEnabled) {
                    contentDescription += newCell.contentDescription + CipherStrings.decode("");
                }
                newCell.setContentDescription(contentDescription);

                horizontalContainer.addView(newCell);
                cells[row][column] = newCell;
                if (column == columnCount - 1) {
                    addSpacer(horizontalContainer);
                }
            }
        }
    }

    // Handle touch
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The raw action is compared, so the pointer-down and pointer-up actions of extra fingers
        // fall through and return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleTouchDown(event);
                return true;
            case MotionEvent.ACTION_UP:
                handleActionUp();
                return true;
            case MotionEvent.ACTION_MOVE:
                handleHistoricalMove(event);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel resets only when a gesture was running, and the listener then hears
                // onPatternCleared.
                if (patternInProgress) {
                    setInProgress(false);
                    resetPattern();
                    notifyPatternCleared();
                }
                return true;
        }
        return false;
    }

    public void setDisplayMode(PatternDisplayMode displayMode) {
        // The mode decides line and dot colours in getPaintColor, so the redraw requested here
        // shows the new state.
        this.displayMode = displayMode;
        invalidate();
    }

    // Scales the dot sizes by the given ratio.
    public void setDotSizeRatio(float sizeRatio) {
        // Affects cells built later and later activation animations; with ratio 1.5, 24 and 56 px
        // become 36 and 84. The pattern list is also replaced with an empty one.
        dotRadius *= sizeRatio;
        dotSize *= sizeRatio;
        createPatternList();
    }

    /**
     * Sets the fraction of each grid box that a cell view occupies.
     * @param factor values of 0 or less result in 0.6f, else the fraction of the box used by the cell
     */
    public void setHitFactor(float factor) {
        // Takes effect at the next layout that changes the view's bounds, since only onLayout
        // reads it.
        if (factor > ZERO) {
            hitFactor = factor;
        } else {
            hitFactor = 0.6f;
        }
    }

    /**
     * Enable or disable stealth mode. When enabled, connecting lines and cell animations are not drawn.
     *
     * @param inStealthMode the inStealthMode to set
     */
    public void setInStealthMode(boolean inStealthMode) {
        // Read by addCellToPattern and onDraw, so it applies to cells added and frames drawn
        // afterwards.
        this.inStealthMode = inStealthMode;
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    // Scales the line width by the given ratio.
    public void setLineSizeRatio(float sizeRatio) {
        // The width is truncated to whole pixels and scaling compounds across calls: 6 px at 1.5
        // gives 9, and again gives 13.
        this.lineWidth = (int)((float) this.lineWidth * sizeRatio);
        linePaint.setStrokeWidth(this.lineWidth);
        invalidate();
    }

    public void setOnPatternListener(PatternListener patternListener) {
        this.patternListener = patternListener;
    }

    /**
     * Set's the pattern size (grid size) to use. Defaults to 3x3.
     */
    public void setPatternSize(int rowCount, int columnCount) {
        // The same size does nothing and keeps the current pattern. Otherwise the counts are
        // stored and the pattern list is replaced by an empty one with the new capacity; the cell
        // views are rebuilt from these counts in onSizeChanged.
        if (this.rowCount == rowCount && this.columnCount == columnCount) {
            return;
        }

        this.rowCount = rowCount;
        this.columnCount = columnCount;

        createPatternList();
    }
}
