/*
 * Draws a 3x3 grid of dots and turns finger movement into an ordered list of distinct cells.
 * onTouchEvent passes each touch point, including the batched history of a move, to addCellAt.
 * addCellAt maps the point to a grid cell and keeps it only if it lands near that cell's centre
 * and is not already chosen, then notifies the listener. onDraw walks the same list to paint the
 * chosen dots, the lines between them and, while drawing, a trailing line to the finger. A
 * listener has to be set before the first touch, because every handled touch phase calls it.
 */
package com.allevo.apps.lockscreenzip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots; the finger joins dots into a pattern, reported through OnPatternListener.
 */
public class LockPatternView extends View {

    /** One dot of the grid; plain fields so that Gson stores and reads it back. */
    public static class Cell {
        /**
         * Cells made by addCellAt always have row and column in 0 to 2.
         */
        int row;
        int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    /** Colour of the path and of the chosen dots. */
    public enum DrawingColor {
        RED(0xFFE53935), ORANGE(0xFFFB8C00), YELLOW(0xFFFDD835), GREEN(0xFF43A047);

        final int argb;

        DrawingColor(int argb) {
            this.argb = argb;
        }
    }

    /**
     * Called from touch handling: onPatternStart on each down, onPatternCleared when an earlier
     * pattern is dropped or the gesture is cancelled, onPatternCellAdded after each new cell, and
     * onPatternDetected on lift.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        /**
         * Receives the view's live list, which the next touch clears, so a listener that keeps the
         * pattern must copy it.
         */
        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Cells in the order they were joined; addCellAt never adds the same cell twice, so it holds
     * at most 9.
     */
    private final List<Cell> pattern = new ArrayList<Cell>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    /**
     * When true, each newly added cell triggers a haptic tick.
     */
    private boolean tactileFeedback;
    /**
     * Hides the chosen dots and path while the pattern is still recorded.
     */
    private boolean stealthMode;
    /**
     * True from down until up or cancel; only then does onDraw add the trailing line to the
     * finger.
     */
    private boolean drawing;
    /**
     * Last touch point seen, kept even when it hit no dot, as the end of the trailing line.
     */
    private float lastX;
    private float lastY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.LTGRAY);
        // The path is 12 dp wide, converted to pixels.
        pathPaint.setStrokeWidth(12 * getResources().getDisplayMetrics().density);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        // The path stays red until a caller picks another colour.
        setDrawingColor(DrawingColor.RED);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /** The view's own list: it is cleared and refilled in place for each new pattern. */
    public List<Cell> getPattern() {
        return pattern;
    }

    public void setDrawingColor(DrawingColor color) {
        pathPaint.setColor(color.argb);
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    public void setInStealthMode(boolean stealth) {
        stealthMode = stealth;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch starts a new pattern, so old cells are dropped first; the listener
                // hears onPatternCleared only if there were cells to drop.
                if (!pattern.isEmpty()) {
                    pattern.clear();
                    listener.onPatternCleared();
                }
                drawing = true;
                listener.onPatternStart();
                // The down point itself can select the first dot.
                addCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // A move event carries batched earlier points; walking them first, in order, keeps
                // a quick swipe from skipping a dot it crossed between two reported events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // The lift point can still add a final dot before the pattern is reported.
                addCellAt(event.getX(), event.getY());
                drawing = false;
                listener.onPatternDetected(pattern);
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                pattern.clear();
                listener.onPatternCleared();
                break;
            default:
                // Other actions, such as a second pointer, are not consumed and cause no redraw.
                return false;
        }
        // Redraws after each handled event so the trailing line follows the finger.
        invalidate();
        return true;
    }

    private void addCellAt(float x, float y) {
        // Stored before any rejection, so the trailing line tracks the finger even between dots.
        lastX = x;
        lastY = y;
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // Truncation picks the cell: in a 300 px wide view each column is 100 px, so x = 250 gives
        // column 2 and x = 310 gives 3, which is rejected. A small negative x such as -10
        // truncates to 0, passes the range check and is rejected by the distance test instead.
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return;
        }
        // Only the inner part of a cell counts as its dot, so a diagonal can pass between dots.
        float dx = x - (column + 0.5f) * cellWidth;
        float dy = y - (row + 0.5f) * cellHeight;
        // The hit radius is 35% of the smaller cell side. With 100x100 cells, (180,150) lies 30 px
        // from the centre (150,150) of row 1, column 1 and is taken, while (190,190) is about 57
        // px away and is not.
        float hit = Math.min(cellWidth, cellHeight) * 0.35f;
        // Comparing squared distances avoids a square root.
        if (dx * dx + dy * dy > hit * hit) {
            return;
        }
        // A cell already in the pattern is ignored, so the finger can cross it again without
        // adding it twice.
        for (Cell cell : pattern) {
            if (cell.row == row && cell.column == column) {
                return;
            }
        }
        pattern.add(new Cell(row, column));
        if (tactileFeedback) {
            // FLAG_IGNORE_VIEW_SETTING makes the tick play even when haptics are turned off for
            // this view.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
        listener.onPatternCellAdded(pattern);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // Dots are one-eighth of the smaller cell side in radius; chosen dots are drawn over them
        // at 1.5 times that size.
        float radius = Math.min(cellWidth, cellHeight) / 8f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                canvas.drawCircle((column + 0.5f) * cellWidth, (row + 0.5f) * cellHeight, radius, dotPaint);
            }
        }
        // In stealth mode only the grey grid shows, so an onlooker cannot see which dots were
        // chosen.
        if (stealthMode) {
            return;
        }
        for (int i = 0; i < pattern.size(); i++) {
            float x = (pattern.get(i).column + 0.5f) * cellWidth;
            float y = (pattern.get(i).row + 0.5f) * cellHeight;
            canvas.drawCircle(x, y, radius * 1.5f, pathPaint);
            // Each cell but the last is joined to the next one; the last gets a line to the finger
            // only while a gesture is in progress.
            if (i + 1 < pattern.size()) {
                canvas.drawLine(x, y, (pattern.get(i + 1).column + 0.5f) * cellWidth,
                        (pattern.get(i + 1).row + 0.5f) * cellHeight, pathPaint);
            } else if (drawing) {
                canvas.drawLine(x, y, lastX, lastY, pathPaint);
            }
        }
    }
}
