/*
 * Renders a room floor plan on a SurfaceView and lets the user pan, pinch-zoom, tap and, in edit
 * mode, drag components on a grid of cells. A LoopThread keeps locking the surface and calling
 * draw, which rebuilds the room bitmap (background image or plain bitmap, then grid, then
 * components) whenever salleBitmapHolder.hasToRedraw is set. Component painting is queued from a
 * background thread to the UI thread, and it also fills componentMatrix, the cell-to-component
 * lookup that touch handling reads. A LoopRefresh thread polls occupied tables through the bridge
 * and asks for a redraw when that set changes. onTouch dispatches events to the Click, Zoom and
 * Drag helpers according to the mode field; drops update component coordinates and notify
 * OnUpdateComponentListener, taps notify onTableSelectedListener, and pan offset and zoom are
 * written back into the AKSalle.
 */
package fr.zalritia.airkitchencore.tables;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import fr.zalritia.airkitchencore.AKActions_Bridge;
import fr.zalritia.airkitchencore.R;
import fr.zalritia.airkitchencore.config.ConfigLockTable;
import fr.zalritia.airkitchencore.modele.AKSalle;
import fr.zalritia.airkitchencore.modele.AKSalleComponentObject;
import fr.zalritia.airkitchencore.modele.ComponentParams;
import fr.zalritia.airkitchencore.modele.ComposantCoordonnes;
import fr.zalritia.airkitchencore.util.AKDisplayUtils;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.BridgeListener;
import fr.zalritia.core.clientServeur.services.ConnexionError;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.utils.DisplayUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SalleDrawingView extends SurfaceView implements View.OnTouchListener {
    private static final String TAG = "SalleDrawingViewTest";

    /**
     * Wait between occupied-table polls after a successful load, in milliseconds; LoopRefresh
     * sleeps for it through the time field.
     */
    private static final long LOOP_TIME_REFRESH = 3000;
    /**
     * Shorter wait used after a failed load, so a retry comes sooner.
     */
    private static final long LOOP_TIME_ERROR = 1000;

    /**
     * Gesture states kept in mode: NONE between gestures, MOVE for one-finger pan or tap, ZOOM for
     * a two-finger pinch, DRAG once a long press on a component in edit mode has fired.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int MOVE = 3;

    /**
     * Label modes for tables: with MODE_COUVERT a table shows its cover count instead of its
     * label; MODE_LIB keeps the label.
     */
    public static final int MODE_COUVERT = 1;
    public static final int MODE_LIB = 2;

    /**
     * Inclusive bounding box, in grid cells, of the positions a component occupies.
     */
    final class CoordinateHolder{
        final int minI;
        final int minJ;
        final int maxI;
        final int maxJ;

        CoordinateHolder(int minI, int minJ, int maxI, int maxJ){
            this.minI = minI;
            this.minJ = minJ;
            this.maxI = maxI;
            this.maxJ = maxJ;
        }
    }

    /**
     * Per-gesture state shared by the three helpers; moved tells whether the finger went far
     * enough from the down point that the release must not count as a tap.
     */
    private class MotionEventHolder {
        private final Click Click = new Click();
        private final Zoom Zoom = new Zoom();
        private final Drag Drag = new Drag();
        private boolean moved = false;

        private class Click {
            private final PointF start = new PointF();
            private final PointF last = new PointF();

            private void onActionDown(MotionEvent event) {
                start.set(event.getX(), event.getY());
                last.set(start.x, start.y);
            }

            private void onActionMove(MotionEvent event) {
                double dist = distance(start.x, start.y, event.getX(), event.getY());
                // The threshold is three cells at the current scale, e.g. 15 pixels at scale 1
                // with cellSize 5. moved is recomputed on every move, so coming back near the
                // start makes it false again.
                moved = dist >= SalleDrawingView.this.salleBitmapHolder.currentScale * cellSize * 3;
                // Pans by the delta since the previous event; the setters also store the new
                // offset in salle.
                salleBitmapHolder.setX(salleBitmapHolder.x + event.getX() - last.x);
                salleBitmapHolder.setY(salleBitmapHolder.y + event.getY() - last.y);
                last.set(event.getX(), event.getY());
            }

            private void onActionUp() {
                // Screen to cell: subtract the bitmap origin, then divide by the cell size in
                // pixels. E.g. start.x 130, origin 30, scale 2: 100 / 10 gives cell 10.
                int i = (int) ((start.x - salleBitmapHolder.x) / (salleBitmapHolder.currentScale * cellSize));
                int j = (int) ((start.y - salleBitmapHolder.y) / (salleBitmapHolder.currentScale * cellSize));
                // A pinch or a long-press drag changes mode away from MOVE, so only a still,
                // one-finger press reaches clickOnComponent.
                if (!moved && SalleDrawingView.this.mode == MOVE) {
                    clickOnComponent(i, j);
                }
            }

        }

        /**
         * Holds the component being dragged, its floating bitmap and its on-screen position, which
         * eases towards targetX/targetY one step per frame.
         */
        private class Drag {
            private AKSalleComponentObject salleComponent;
            private Bitmap bitmap;
            private int startI;
            private int startJ;
            /**
             * Offsets, in cells, of the touched cell from the component's top-left cell, so the
             * component keeps the point where it was grabbed.
             */
            private int offsetI;
            private int offsetJ;
            private float targetX;
            private float targetY;
            public float x;
            private float y;
            /**
             * Pixels moved per frame while easing; raised to 50 when a drop is rejected for a
             * quick return, and reset to 5 once the bitmap has arrived.
             */
            private float speed = 5;
            private Timer t;
            /**
             * Press duration in milliseconds before a component becomes draggable.
             */
            private final long longClickTime = 350;

            private void onActionDown(MotionEvent event) {
                // Cleared on every down, even outside edit mode, so draw and drawComponent never
                // keep a component from a previous gesture.
                salleComponent = null;
                bitmap = null;
                if (!editMode) return;

                startI = (int) ((event.getX() - salleBitmapHolder.x) / (salleBitmapHolder.currentScale * cellSize));
                startJ = (int) ((event.getY() - salleBitmapHolder.y) / (salleBitmapHolder.currentScale * cellSize));
                salleComponent = getComponentAt(startI, startJ);
                if (salleComponent != null) {
                    // E.g. a component on cells (4,6),(5,6),(4,7),(5,7) touched at (5,7): min is
                    // (4,6), offsets are (1,1) and startI/startJ become 4 and 6.
                    Point minCoords = getMinCoords(salleComponent, salle);
                    offsetI = startI - minCoords.x;
                    offsetJ = startJ - minCoords.y;
                    startI = minCoords.x;
                    startJ = minCoords.y;
                    // Screen position of the component's top-left cell, from which the floating
                    // bitmap starts.
                    targetX = event.getX() - offsetI * (salleBitmapHolder.currentScale * cellSize);
                    targetY = event.getY() - offsetJ * (salleBitmapHolder.currentScale * cellSize);
                    x = targetX;
                    y = targetY;
                    // Dragging starts only when this timer fires; until then the gesture stays in
                    // MOVE.
                    startLongClick();
                }
            }

            private void onActionMove(MotionEvent event) {
                if (!editMode) return;

                // Subtracting half a cell puts the finger at the centre of the grabbed cell rather
                // than at its corner.
                targetX = event.getX() - offsetI * (salleBitmapHolder.currentScale * cellSize) - (salleBitmapHolder.currentScale * cellSize) / 2;
                targetY = event.getY() - offsetJ * (salleBitmapHolder.currentScale * cellSize) - (salleBitmapHolder.currentScale * cellSize) / 2;
                // Position is set directly, not eased, so the floating bitmap follows the finger
                // without lag.
                x = targetX;
                y = targetY;
            }

            private void onActionUp(MotionEvent event) {
                if (editMode && salleComponent != null) {
                    // Drop cell under the finger; removing the grip offsets gives the cell for the
                    // component's top-left corner.
                    int i = (int) ((event.getX() - salleBitmapHolder.x) / (salleBitmapHolder.currentScale * cellSize));
                    int j = (int) ((event.getY() - salleBitmapHolder.y) / (salleBitmapHolder.currentScale * cellSize));
                    manageDropTable(salleComponent, i - offsetI, j - offsetJ,false);
                }
            }

            private void startLongClick() {
                if (!editMode) return;

                // The task runs on the timer's own thread and only sets mode and the redraw flag,
                // which the drawing loop picks up.
                t = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        stopLongClick();
                        // Compares the start cell with the floating position converted to cells,
                        // within three cells per axis. While mode is MOVE the finger pans the
                        // room, so panning more than about three cells during the press stops the
                        // drag from starting.
                        if (Math.abs(startI - (x - salleBitmapHolder.x) / (salleBitmapHolder.currentScale * cellSize)) <= 3
                                && Math.abs(startJ - (y - salleBitmapHolder.y) / (salleBitmapHolder.currentScale * cellSize)) <= 3) {
                            // Redrawing with a dragged component set makes drawComponent paint it
                            // into Drag.bitmap instead of the room bitmap.
                            salleBitmapHolder.hasToRedraw = true;
                            mode = DRAG;
                        }
                    }
                };
                t.schedule(timerTask, longClickTime);

            }

            private void stopLongClick() {
                if (!editMode) return;

                if (t != null) {
                    t.cancel();
                    t = null;
                }
            }

            /**
             * Called once per frame from draw. When the gesture is no longer DRAG and the bitmap
             * has reached its target, the drag state is dropped and a redraw paints the component
             * back into the room bitmap.
             */
            private void update() {
                if (x != targetX || y != targetY) {
                    PointF newPos = getNewPosition(x, y, targetX, targetY, speed);
                    x = newPos.x;
                    y = newPos.y;
                }
                if (mode != SalleDrawingView.DRAG && x == targetX && y == targetY) {
                    speed = 5;
                    bitmap = null;
                    salleComponent = null;
                    salleBitmapHolder.hasToRedraw = true;
                }
            }

            private void setTarget(int i, int j) {
                // Cell to screen pixels, the reverse of the conversions above.
                targetX = i * (salleBitmapHolder.currentScale * cellSize) + salleBitmapHolder.x;
                targetY = j * (salleBitmapHolder.currentScale * cellSize) + salleBitmapHolder.y;
            }
        }

        /**
         * Pinch zoom anchored on the cell under the first finger, so that cell stays fixed on
         * screen while the scale changes.
         */
        private class Zoom {
            private int startI;
            private int startJ;
            private float distance = 1f;
            private final PointF start = new PointF();
            private MotionEvent lastEvent;

            private void onActionDown(MotionEvent event) {
                startI = (int) ((event.getX() - salleBitmapHolder.x) / (salleBitmapHolder.currentScale * cellSize));
                startJ = (int) ((event.getY() - salleBitmapHolder.y) / (salleBitmapHolder.currentScale * cellSize));
                // Screen position of the anchor cell's top-left corner at the scale in effect when
                // the gesture began.
                start.set(salleBitmapHolder.x + startI * (salleBitmapHolder.currentScale * cellSize),
                        salleBitmapHolder.y + startJ * (salleBitmapHolder.currentScale * cellSize));
            }

            private void onActionPointerDown(MotionEvent event) {
                // Baseline finger spacing; each move compares against it and then replaces it.
                distance = spacing(event);
                // If the distance is greater than 5 pixels, assume a zooming action
                if (distance > 5f) {
                    mode = ZOOM;
                    lastEvent = null;
                }
            }

            private void onActionMove(MotionEvent event) {
                float newDist = spacing(event);
                // zoom
                if (newDist > 5f) {
                    // The first move after the second finger lands only records the event and does
                    // not change the scale.
                    if (lastEvent == null) {
                        lastEvent = event;
                        return;
                    }

                    // pinch zooming
                    float scale = (newDist - distance) / distance; // setup the zoom increment relative to the gesture length
                    // The relative change is added, not multiplied: spacing going from 100 to 110
                    // adds 0.1, e.g. scale 1.5 becomes 1.6.
                    salleBitmapHolder.currentScale += scale;
                    distance = newDist;
                    // The zoom is stored in salle as text, and reported in edit mode, before the
                    // bounds check below.
                    salle.setZoom(salleBitmapHolder.currentScale + "");
                    if (editMode) {
                        mListener.getZoom(salle);
                    }

                    // Don't zoom too much
                    if (salleBitmapHolder.currentScale > salleBitmapHolder.maxScale) {
                        salleBitmapHolder.currentScale = salleBitmapHolder.maxScale;
                        return;

                    } else if (salleBitmapHolder.currentScale < salleBitmapHolder.minScale) {
                        salleBitmapHolder.currentScale = salleBitmapHolder.minScale;
                        return;
                    }

                    // Keeps the anchor cell at start: e.g. start.x 200, startI 10, new scale 2 and
                    // cellSize 5 give 100, so the origin becomes 100.
                    PointF newPos = new PointF(startI * (salleBitmapHolder.currentScale * cellSize), startJ * (salleBitmapHolder.currentScale * cellSize));
                    salleBitmapHolder.setX((int) (start.x - newPos.x));
                    salleBitmapHolder.setY((int) (start.y - newPos.y));

                    salleBitmapHolder.hasToRedraw = true;
                    // The copy is kept because the framework reuses MotionEvent objects; only
                    // whether lastEvent is null is read.
                    lastEvent = MotionEvent.obtain(event);
                }
            }
        }

        /** Determine the space between the first two fingers */
        private float spacing(MotionEvent event) {
            return distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        }

        private float distance(float x1, float y1, float x2, float y2) {
            float x = x1 - x2;
            float y = y1 - y2;
            return (float) Math.sqrt(x * x + y * y);
        }

    }

    /**
     * The room bitmap with its canvas, screen offset, redraw flag and zoom bounds; the offset
     * setters mirror the value into salle.
     */
    private class SalleBitmapHolder {
        private Bitmap bitmap;
        private Canvas canvas;
        private float x;
        private float y;
        /**
         * Set from the touch, timer, refresh and drawing threads; draw consumes it.
         */
        private boolean hasToRedraw = true;
        /**
         * Defaults until redrawAll derives both bounds from the view size on the first measured
         * draw.
         */
        private float minScale = 0.1f;
        private float maxScale = 2f;
        private float currentScale;

        SalleBitmapHolder(float currentScale){
            this.currentScale = currentScale;
            // The saved offset is restored only when the lock config is set or locking is
            // inactive; otherwise the room starts at 0,0.
            if(SalleDrawingView.this.isLock || !isLockActif){
                x = salle.getStartX();
                y = salle.getStartY();
            }
        }

        private void setX(float x){
            this.x = x;
            salle.setStartX(x);
        }

        private void setY(float y){
            this.y = y;
            salle.setStartY(y);
        }
    }

    private final MotionEventHolder motionEventHolder = new MotionEventHolder();
    private final LoopThread loopThread = new LoopThread();
    /**
     * Not final: a terminated thread cannot be restarted, so resume replaces it.
     */
    private LoopRefresh loopRefresh = new LoopRefresh();
    private AKSalle salle;
    private int largeur;

	private int hauteur;

    /**
     * Read once when the view is built.
     */
    boolean isLock = ConfigLockTable.isLock();
    /**
     * -1 means not measured yet; redrawAll then captures the view size and zoom bounds, and
     * refreshSalle(true) resets it.
     */
    private int nativeWidth = -1;
    private int nativeHeight = -1;

    /**
     * Side of a grid cell in bitmap pixels at scale 1; every cell/pixel conversion multiplies by
     * currentScale * cellSize.
     */
    private final int cellSize = 5;

    private boolean editMode = false;
    private int libMode = MODE_LIB;
    private onTableSelectedListener listener;
    /**
     * Ids of occupied tables from the last successful poll; null before the first one.
     */
    private List<Long> tablesOccupee;
    private SalleBitmapHolder salleBitmapHolder;
    /**
     * Components left out of drawing; matched with contains, so through equals.
     */
    private List<AKSalleComponentObject> listComponentDeleted = new ArrayList<>();
    private OnUpdateComponentListener mListener;
    private Float currentZoom = 1f;
	/**
	 * Component images, indexed by id_plan_composant - 1, with index 2 for components without one;
	 * components are not drawn while this is null or empty.
	 */
	private List<Bitmap> listBitmaps;
    private boolean firstLoading = true;

	/**
	 * componentMatrix[i][j] is the component at column i, row j, or null; rebuilt on each redraw.
	 */
	private AKSalleComponentObject[][] componentMatrix;

	private boolean isLockActif;
	private Activity activity;

    /**
     * Stops the refresh loop from starting a new request while one is pending.
     */
    private boolean inLoading = false;
    private volatile boolean inDrawingTables = false;
    /**
     * Sleep of the refresh loop; it starts at 0, so the loop does not wait until the first
     * response sets it.
     */
    private long time = 0;

    int mode;
	private final boolean showGrids = true;
	/**
	 * A new ColorMatrix is the identity matrix.
	 */
	private static final ColorMatrix colorMatrix = new ColorMatrix();

	private Paint paintGridMinor;
	private Paint paintGridMajor;
	private Paint paintText;

	/**
	 * Blocks further taps until the listener runs the unlock runnable passed to it.
	 */
	boolean actionsLocked = false;

    /**
     * Bare constructor: no room, touch listener or drawing loop is set up.
     */
    public SalleDrawingView(Activity activity) {
        super(activity);
        this.activity = activity;
    }

	public SalleDrawingView(Activity activity, ViewGroup container, AKSalle salle)
	{
        // Lock is treated as active by default.
        this(activity, container, salle,true );
    }

	public SalleDrawingView(Activity activity, ViewGroup container, AKSalle salle, boolean isLockActif) {
		this(activity);
        this.salle = salle;
        this.largeur = salle.getLargeur();
        this.hauteur = salle.getHauteur();
        componentMatrix = new AKSalleComponentObject[largeur][hauteur];
        // Zoom is stored as text in salle; a non-numeric value makes parseFloat throw.
        this.currentZoom = Float.parseFloat(salle.getZoom());
        // salle must be assigned first because the holder reads its start position. isLockActif
        // still holds false here, so the holder always restores the saved offset.
        salleBitmapHolder = new SalleBitmapHolder(currentZoom);
        this.isLockActif = isLockActif;
        // Touches are taken from the container, not from this view.
        container.setOnTouchListener(this);
        // Only registers the surface callback; the thread itself starts when the surface is
        // created.
        loopThread.start(this);
    }

    /**
     * Shifts every position by the same delta so the top-left corner lands on (endI, endJ); e.g.
     * min (4,6) moved to (10,2) adds (6,-4) to each cell.
     */
    public static List<ComposantCoordonnes> getNewCoords(AKSalleComponentObject composant, int endI, int endJ, AKSalle salle) {
        Point minCoords = getMinCoords(composant, salle);
        int deltaI = endI - minCoords.x;
        int deltaJ = endJ - minCoords.y;
        List<ComposantCoordonnes> newPosition = new ArrayList<>();
        for (ComposantCoordonnes coo : composant.getPosition()) {
            int x = coo.getX() + deltaI;
            int y = coo.getY() + deltaJ;
            newPosition.add(new ComposantCoordonnes(x, y));
        }
        return newPosition;
    }

    /**
     * Uses the first position as reference instead of the minimum, so the result matches the other
     * overload only when that position is the top-left corner.
     */
    public static List<ComposantCoordonnes> getNewCoords(AKSalleComponentObject composant, int endI, int endJ) {
        int deltaI = endI - composant.getPosition().get(0).getX();
        int deltaJ = endJ - composant.getPosition().get(0).getY();
        List<ComposantCoordonnes> newPosition = new ArrayList<>();
        for (ComposantCoordonnes coo : composant.getPosition()) {
            int x = coo.getX() + deltaI;
            int y = coo.getY() + deltaJ;
            newPosition.add(new ComposantCoordonnes(x, y));
        }
        return newPosition;
    }

    /**
     * Une table peut être sur plusieurs coordonnées, donc calcule la coordonnée minimal d'une table pour pouvoir positionner la table
     * sur la grille par rapport à ces coordonnées.
     * Exemple table sur 4 x 4, on cherche la coordonnées la plus petite de X et Y,
     * soit [0,0] et on bouge toutes les coordonnées de la table par rapport à cette origine.
     */
    private static Point getMinCoords(AKSalleComponentObject composant, AKSalle salle) {
        // Starts from the room size, so a component with no positions yields (largeur, hauteur).
        int minI = salle.getLargeur();
        int minJ = salle.getHauteur();
        for (ComposantCoordonnes coo : composant.getPosition()) {
            int x = coo.getX();
            int y = coo.getY();
            minI = Math.min(x, minI);
            minJ = Math.min(y, minJ);
        }
        return new Point(minI, minJ);
    }

    /**
     * Steps at most speed pixels along the straight line to the target and snaps each axis that
     * would overshoot. E.g. from (0,0) to (30,40) at speed 5: distance 50, step (3,4).
     */
    private static PointF getNewPosition(float currentX, float currentY, float targetX, float targetY, float speed) {
        PointF newPosition = new PointF();
        double deltaX = targetX - currentX;
        double deltaY = targetY - currentY;
        double absDeltaX = Math.abs(deltaX);
        double absDeltaY = Math.abs(deltaY);

        double dist = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        if (dist != 0) {
            deltaX = deltaX * speed / dist;
            deltaY = deltaY * speed / dist;
        }
        if (Math.abs(deltaX) >= absDeltaX) {
            newPosition.x = targetX;
        } else {
            newPosition.x = (float) (currentX + deltaX);
        }
        if (Math.abs(deltaY) >= absDeltaY) {
            newPosition.y = targetY;
        } else {
            newPosition.y = (float) (currentY + deltaY);
        }
        return newPosition;
    }

    public static Bitmap createBitmap(View v) {
        // measure(0, 0) passes UNSPECIFIED specs, so the view takes its natural size before its
        // drawing cache is read.
        v.measure(0, 0);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();
        return v.getDrawingCache(false);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // ADD with white blends the frame towards white before the room bitmap is drawn on it.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.ADD);

		// A redraw waits until the tables of the previous one are painted, so that they are not
		// painted into the new bitmap and the component matrix is rebuilt by one thread at a time.
		if (salleBitmapHolder.hasToRedraw && !inDrawingTables)
		{
			try
			{
				// The zoom is re-read on each redraw, but redrawAll applies it to currentScale
				// only when the native size is remeasured.
				currentZoom = Float.parseFloat(salle.getZoom());
				redrawAll();
			}
			catch (OutOfMemoryError e)
			{
			}
		}
		if (salleBitmapHolder.bitmap != null)
        	canvas.drawBitmap(salleBitmapHolder.bitmap, salleBitmapHolder.x, salleBitmapHolder.y, null);
		// The dragged component is drawn over the room, then update moves it one easing step for
		// the next frame.
		if (motionEventHolder.Drag.bitmap != null) {
            canvas.drawBitmap(motionEventHolder.Drag.bitmap, motionEventHolder.Drag.x, motionEventHolder.Drag.y, null);
            motionEventHolder.Drag.update();
        }
    }

    public int getLargeur() {
        return largeur;
    }

    public int getHauteur() {
        return hauteur;
    }

	public void setTableOnListener(onTableSelectedListener listener)
	{
        this.listener = listener;
    }

	public void setOnEdition(boolean editMode)
	{
        this.editMode = editMode;
    }

    public void setSalle(AKSalle salle) {
        this.salle = salle;
        currentZoom = Float.parseFloat(salle.getZoom());
    }

    public void setLibMode(int mode) {
        this.libMode = mode;
    }

    public AKSalleComponentObject[][] getComponentMatrix() {
        return componentMatrix;
    }

    public void refreshSalle(List<AKSalleComponentObject> listComponentDeleted) {
        this.listComponentDeleted = listComponentDeleted;
        refreshSalle(false);
    }

    public void refreshSalle(List<AKSalleComponentObject> listComponentDeleted, Boolean updateSalle) {
        this.listComponentDeleted = listComponentDeleted;
        refreshSalle(updateSalle);
    }

    public void refreshSalle() {
        refreshSalle(false);
    }

    public void refreshSalle(boolean updateSalle) {
        // Force le recalcul des dimensions natives au prochain dessin
        if (updateSalle)
            nativeWidth = -1;

        // Rebuilds the empty matrix for the current room size, re-applies the saved offset,
        // schedules a redraw and polls occupancy.
        largeur = salle.getLargeur();
        hauteur = salle.getHauteur();
        componentMatrix = new AKSalleComponentObject[largeur][hauteur];
        salleBitmapHolder.setX(salle.getStartX());
        salleBitmapHolder.setY(salle.getStartY());
        salleBitmapHolder.hasToRedraw = true;
        loadTableOccupated();
    }

    private void redrawAll() {
        // Cleared first, so a request made while this redraw runs triggers another one.
        salleBitmapHolder.hasToRedraw = false;
        if (nativeWidth == -1) {
            nativeWidth = getWidth();
            nativeHeight = getHeight();
            // minScale is height over width, e.g. 800 / 1280 = 0.625, giving maxScale 9.375;
            // currentScale is reset to the saved zoom only here.
            salleBitmapHolder.minScale = (float) nativeHeight / nativeWidth;
            salleBitmapHolder.maxScale = salleBitmapHolder.minScale * 15f;
            salleBitmapHolder.currentScale = currentZoom;
        }
        int w = largeur * cellSize;
        int h = hauteur * cellSize;
        salleBitmapHolder.canvas = new Canvas();

        String uri = salle.getUri_image();
        // A blank path or an image that fails to decode falls back to a plain bitmap slightly
        // larger than the grid.
        Bitmap finalImage = StringUtils.isBlank(uri) ? null : BitmapFactory.decodeFile(uri);
        if (finalImage != null) {
            finalImage = finalImage.copy(Bitmap.Config.ARGB_8888, true);
            salleBitmapHolder.bitmap = Bitmap.createScaledBitmap(finalImage, (int) (w * salleBitmapHolder.currentScale), (int) (h * salleBitmapHolder.currentScale), false);
        } else {
            salleBitmapHolder.bitmap = Bitmap.createBitmap((int) (w * salleBitmapHolder.currentScale + DisplayUtils.convertDpToPixelInt(2, getContext())), (int) (h * salleBitmapHolder.currentScale + DisplayUtils.convertDpToPixelInt(2, getContext())), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setStrokeWidth(1);
            paint.setColor(Color.WHITE);
            Rect rect = new Rect(DisplayUtils.convertDpToPixelInt(2, getContext()), DisplayUtils.convertDpToPixelInt(2, getContext()), (int) (w * salleBitmapHolder.currentScale) + 1, (int) (h * salleBitmapHolder.currentScale) + 1);
            salleBitmapHolder.canvas.drawColor(Color.BLACK);
            salleBitmapHolder.canvas.drawRect(rect, paint);
        }
        // From here the canvas draws into the room bitmap.
        salleBitmapHolder.canvas.setBitmap(salleBitmapHolder.bitmap);

        drawGrid();

        // The grid is drawn even when no component images are available.
        if (listBitmaps == null || listBitmaps.isEmpty())
            return;


        redrawTables();
    }

    /**
     * With fromEdition, tableX/tableY are screen pixels turned into a cell minus one (pixel 130,
     * origin 30, cell 10 pixels gives 9; intValue truncates); otherwise they are cell indices of
     * the top-left corner. Returns whether the drop was accepted.
     */
    public Boolean manageDropTable(AKSalleComponentObject composantDraw, int tableX, int tableY, Boolean fromEdition) {
        Boolean isOk = false;
        // Ending the gesture here lets Drag.update finish and clear the drag once the bitmap
        // arrives.
        mode = NONE;
        // Position de la table souhaitée
		List<ComposantCoordonnes> listCoordtmp;
        if(fromEdition){
			listCoordtmp = getNewCoords(composantDraw,
					(new BigDecimal((float)( tableX - salleBitmapHolder.x) / (salleBitmapHolder.currentScale * cellSize)-1)).intValue(),
					(new BigDecimal((float)(  tableY - salleBitmapHolder.y)/ (salleBitmapHolder.currentScale * cellSize)-1)).intValue(),
					salle);
		}
		else
		{
			listCoordtmp = getNewCoords(composantDraw, tableX, tableY, salle);
		}

        for (ComposantCoordonnes coord : listCoordtmp
        ) {
            try {
                // Any cell outside the grid rejects the whole drop: the bitmap flies back to its
                // start cell at speed 50, the positions stay unchanged and false is returned.
                if (coord.getX() > largeur - 1 || coord.getY() > hauteur - 1 || coord.getX() < 0 || coord.getY() < 0) {
                    motionEventHolder.Drag.speed = 50;
                    motionEventHolder.Drag.setTarget(motionEventHolder.Drag.startI, motionEventHolder.Drag.startJ);

                    return isOk;
                }
            } catch (IndexOutOfBoundsException ignored) {
            }
        }

        motionEventHolder.Drag.setTarget(tableX, tableY);

		// Positions are replaced in place; only drops made by touch are sent to the listener.
		composantDraw.setPosition(listCoordtmp);
		if(!fromEdition)
			saveComponent(composantDraw);
        salleBitmapHolder.hasToRedraw = true;
        isOk = true;

        return isOk;
    }

    private void saveComponent(AKSalleComponentObject composantDraw){

        mListener.getComponent(composantDraw);
	}

	/**
	 * Indices outside the matrix, negatives included, give null instead of throwing.
	 */
	private AKSalleComponentObject getComponentAt(int i, int j) {
        try {
            return componentMatrix[i][j];
        } catch (IndexOutOfBoundsException e) {
            return null;
        }

    }






    private void redrawTables() {
        // A fresh empty matrix, refilled by computeCoordComposant as each component is processed.
        componentMatrix = new AKSalleComponentObject[largeur][hauteur];
        if (paintText == null) {
            // Created once; drawComponent later changes its colour and size for each component.
            paintText = new Paint();
            paintText.setTextAlign(Paint.Align.CENTER);
            paintText.setTypeface(Typeface.create(AKDisplayUtils.FontsManager.OPENSANS_REGULAR, Typeface.BOLD));
            paintText.setAntiAlias(true);
            int color = getContext().getResources().getColor(R.color.ak_red);
            paintText.setColor(color);
        }
		// Table drawing runs on a background thread because it runs database queries; each
		// component is then painted on the UI thread, so the room bitmap fills in over several
		// frames after hasToRedraw is consumed. The next redraw waits until the UI thread has
		// painted them all.
		inDrawingTables = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					drawTables();
				} finally {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							inDrawingTables = false;
						}
					});
				}
			}
		}).start();
    }

    private void loadTableOccupated() {


		if(editMode){
		    //en mode edition, les tables occupees ne sont pas chargees
			return;
		}
        inLoading = true;
        // The new list is compared as a set both ways, so [3,5] and [5,3] count as equal and do
        // not trigger a redraw.
        AKActions_Bridge.getTableOccupe(salle, new BridgeListener<List<Long>>() {
            @Override
            public void result(List<Long> value) {
                if (tablesOccupee == null || !tablesOccupee.containsAll(value) || !value.containsAll(tablesOccupee)) {
                    tablesOccupee = value;
                    salleBitmapHolder.hasToRedraw = true;
                }
                inLoading = false;
                time = LOOP_TIME_REFRESH;
            }

            @Override
            public void onError(ConnexionError error, Object object) {
                // firstLoading is cleared only here, so the toast appears for the first error
                // only.
                if (firstLoading){
                    RCToast.makeText(getContext(), getContext().getString(error.resid), Toast.LENGTH_SHORT);
                }
                firstLoading = false;
                inLoading = false;
                time = LOOP_TIME_ERROR;
            }
        });
    }

    /**
     * Runs on the background thread from redrawTables: reads the room's components, skips deleted
     * ones, fills the matrix here, reads table rows for cover counts, and posts the painting of
     * each component to the UI thread.
     */
    private void drawTables() {

		String s = "id_table_salle = " + salle.getKeyValue();
		List<AKSalleComponentObject> listSalleComponent =  UIFront.getListOf(new LMBSimpleSelect(AKSalleComponentObject.class, s));

		for (final AKSalleComponentObject salleComponent: listSalleComponent
			 ) {
			if (listComponentDeleted.contains(salleComponent)) {
				continue;
			}

			final CoordinateHolder coordinateHolder = computeCoordComposant(salleComponent);
			// Tables need their row from the tables table; when it is missing a warning is logged
			// and nothing is painted, though the matrix already holds the component.
			if (salleComponent.getParameters().isTable()) {
				long id_table = salleComponent.getId_table();
				String sql = "SELECT t.id_table, t.nb_couverts FROM tables t WHERE t.id_table=" + id_table;
				final List<HashMap<String, Object>> listInfo = QueryExecutor.rawSelect(sql);
				if(!listInfo.isEmpty()){
					HashMap<String, Object> infos = listInfo.get(0);
					// Occupancy comes from the last polled list, so it can lag by up to one poll.
					boolean occupee = tablesOccupee != null && tablesOccupee.contains(id_table);
					final TableMiniInfoHolder tableMiniInfoHolder = new TableMiniInfoHolder(infos, occupee);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							generateViewForTable(salleComponent, tableMiniInfoHolder, coordinateHolder);
						}
					});
				} else {
					Log_Dev.general.w(SalleDrawingView.class, "redrawTables", "Erreur de récupération des données de la table " + id_table + ", la requête (" + sql + ") n'a renvoyé aucun résultat");
				}

			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						generateViewForComposant(salleComponent, coordinateHolder);
					}
				});
			}

			}

    }

    private CoordinateHolder computeCoordComposant(AKSalleComponentObject salleComponent) {
        // Bounds start inverted so the first position sets them; positions outside the grid still
        // count for the bounds but are not put in the matrix.
        int finalMinI = largeur;
        int finalMinJ = hauteur;
        int finalMaxI = 0;
        int finalMaxJ = 0;

        for(ComposantCoordonnes coord : salleComponent.getPosition()) {
            int i = coord.getX();
            int j = coord.getY();
            finalMinI = Math.min(i, finalMinI);
            finalMinJ = Math.min(j, finalMinJ);
            finalMaxI = Math.max(i, finalMaxI);
            finalMaxJ = Math.max(j, finalMaxJ);
            try {
                componentMatrix[i][j] = salleComponent;
            } catch (IndexOutOfBoundsException e) {}
        }

        return new CoordinateHolder(finalMinI, finalMinJ, finalMaxI, finalMaxJ);
    }

	private void generateViewForComposant(AKSalleComponentObject salleComponent, CoordinateHolder coord) {

		ColorMatrixColorFilter cm = new ColorMatrixColorFilter(colorMatrix);
		Paint p = new Paint();
		p.setColorFilter(cm);

		Paint paintCouleur = null;
		// The text "null" means no colour; otherwise the value is a packed colour int, and SRC_IN
		// tints the image while keeping its alpha.
		String couleur = salleComponent.getParameters().getCouleur();
		if (!couleur.equals("null")) {
			int tableColor = Integer.parseInt(couleur);
			paintCouleur = new Paint();
			ColorFilter filter = new PorterDuffColorFilter(tableColor, PorterDuff.Mode.SRC_IN);
			paintCouleur.setColorFilter(filter);
		}

		String name = salleComponent.getParameters().getLabel();
		drawComponent(salleComponent, coord, paintCouleur, name);

	}

    private void generateViewForTable(AKSalleComponentObject salleComponent, TableMiniInfoHolder tableMiniInfoHolder, CoordinateHolder coord) {
        long id_table = salleComponent.getId_table();
        Paint paintCouleur = null;

        Paint p = new Paint();
        ColorMatrixColorFilter cm = new ColorMatrixColorFilter(colorMatrix);

		p.setColorFilter(cm);

        /*定义table occupe颜色*/
        if (!editMode && id_table > 0 && tableMiniInfoHolder.isOccupee()) {
            if (!editMode) {
                int color = getContext().getResources().getColor(R.color.ak_red);
                paintCouleur = new Paint();
                ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
                paintCouleur.setColorFilter(filter);
            }
        }
        /*其他情况table颜色*/
        else {
            /*获取数据库table颜色*/
            AKSalleComponentObject composantTable = salleComponent;
            if (!composantTable.getParameters().getCouleur().equals("null")) {
                int color = Integer.parseInt(composantTable.getParameters().getCouleur());
                paintCouleur = new Paint();
                ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
                paintCouleur.setColorFilter(filter);
            }
        }
        String name = salleComponent.getParameters().getLabel();
        // In cover mode only real tables, with id_table above zero, show their cover count instead
        // of the label.
        if (libMode == MODE_COUVERT) {
            if (id_table > 0) {
                name = String.valueOf(tableMiniInfoHolder.getNbCouverts());
            }
        }

        drawComponent(salleComponent, coord, paintCouleur, name);
    }

    private void drawComponent(AKSalleComponentObject salleComponent, CoordinateHolder coord, Paint paintCouleur, String name) {
        // Box size in pixels minus one, e.g. 2 cells at scale 1 with cellSize 5 gives 9; the text
        // is centred in it.
        float deltaX = (int) ((coord.maxI - coord.minI + 1) * (salleBitmapHolder.currentScale * cellSize) - 1);
        float deltaY = (int) ((coord.maxJ - coord.minJ + 1) * (salleBitmapHolder.currentScale * cellSize) - 1);

		long id_plan_composant = salleComponent.getId_plan_composant();
		HashMap<String, Object> composants;

		// The catalog row gives the component's parameters, whose dimension text "W*H" supplies
		// the reference width, and its layout reference, which marks text components.
		String sql = "SELECT parameters, ref_plan_composant FROM plans_composants WHERE id_plan_composant=" + "'" + id_plan_composant + "'";
		composants = QueryExecutor.rawSelectById(sql);

        int largeur_cm_table = 0;
        try {
            JSONObject str = new JSONObject(String.valueOf(composants.get("parameters")));
            ComponentParams params = ComponentParams.getParams(str);
            String[] split = params.getDimension().split("[*]");
            largeur_cm_table = Integer.parseInt(split[0]);
            Integer.parseInt(split[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int orientation = salleComponent.getParameters().getOrientation();

        paintText.setColor(Color.BLACK);
        paintText.setTextSize(salleBitmapHolder.currentScale * 8);
		float itextPosition = deltaX * 0.5f;
		float jtextPosition = deltaY * 0.5f;

		float itextPosition2;
		float jtextPosition2;

		// Square forms scale by their width; others by their larger side over the catalog width,
		// times cellSize. E.g. width 160, height 80, catalog 80: 2 * 5 = 10, then 15 at scale 1.5.
		float sizeFactor = salleComponent.getParameters().getForme().equals(ComponentParams.Forme.carre)
				? salleComponent.getWidth()
				: (float)(salleComponent.getWidth()>=salleComponent.getHeight() ? salleComponent.getWidth() : salleComponent.getHeight())/largeur_cm_table*cellSize;
		sizeFactor *= salleBitmapHolder.currentScale;
		Bitmap preRotalateBitmap;

		if (id_plan_composant > 0) {
			// Image chosen by catalog id: id 1 uses index 0.
			preRotalateBitmap = scaleBitmap(listBitmaps.get((int) id_plan_composant - 1), orientation, sizeFactor);
        } else {
			preRotalateBitmap = scaleBitmap(listBitmaps.get(2), orientation, sizeFactor);
        }

        float i = salleComponent.getPosition().get(0).getX();
        float j = salleComponent.getPosition().get(0).getY();

		// Offset of the first position within the bounding box, in pixels.
		int x = (int) ((i - coord.minI) * (salleBitmapHolder.currentScale * cellSize));
		int y = (int) ((j - coord.minJ) * (salleBitmapHolder.currentScale * cellSize));
        // The dragged component, matched by key, goes into its own bitmap so it can float over the
        // room; every other component is painted onto the room bitmap at its absolute position.
        if (motionEventHolder.Drag.salleComponent != null && salleComponent.getKeyValue() == motionEventHolder.Drag.salleComponent.getKeyValue()) {
            /*deplace component  元素*/
            motionEventHolder.Drag.bitmap = Bitmap.createBitmap(preRotalateBitmap.getWidth() + 2, preRotalateBitmap.getHeight() + 2, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(motionEventHolder.Drag.bitmap);

            Paint couleur = null;
            if (salleComponent.getParameters().getCouleur().equals("null")) {
                couleur = null; //no color
            } else {
                int tableColor = Integer.parseInt(salleComponent.getParameters().getCouleur());
                couleur = new Paint();
                ColorFilter filter = new PorterDuffColorFilter(tableColor, PorterDuff.Mode.SRC_IN);
                couleur.setColorFilter(filter);
            }
            c.drawBitmap(preRotalateBitmap, x , y , couleur);

            if (!String.valueOf(composants.get("ref_plan_composant")).equals("layout_plan_composant_text")) {
                // Black text one pixel lower, then white text over it, gives a shadow; paintText
                // is left white, and the next call resets it to black.
                c.drawText(name, itextPosition, jtextPosition + 1, paintText);
                paintText.setColor(Color.WHITE);
                c.drawText(name, itextPosition - 1, jtextPosition, paintText);
            } else {
                if (!salleComponent.getParameters().getCouleur().equals("null")) {
                    int color = Integer.parseInt(salleComponent.getParameters().getCouleur());
                    paintText.setColor(color);
                } else {
                    paintText.setColor(getContext().getResources().getColor(R.color.ak_light_grey));
                }
                c.drawText(name, itextPosition, jtextPosition, paintText);
            }
        } else {
            /*ajoute component 初始化component*/
			x = (int) (x + coord.minI * (salleBitmapHolder.currentScale * cellSize));
			y = (int) (y + coord.minJ * (salleBitmapHolder.currentScale * cellSize));

			salleBitmapHolder.canvas.drawBitmap(preRotalateBitmap, x, y, paintCouleur);


			if (!String.valueOf(composants.get("ref_plan_composant")).equals("layout_plan_composant_text")) {
				itextPosition2 = x+itextPosition;
				jtextPosition2 = y+jtextPosition + 1;
				salleBitmapHolder.canvas.drawText(name, itextPosition2, jtextPosition2, paintText);
				paintText.setColor(Color.WHITE);
				salleBitmapHolder.canvas.drawText(name, itextPosition2 - 1, jtextPosition2-1, paintText);
			} else {
				if (!salleComponent.getParameters().getCouleur().equals("null")) {
					int color = Integer.parseInt(salleComponent.getParameters().getCouleur());
					paintText.setColor(color);
				} else {
					paintText.setColor(getContext().getResources().getColor(R.color.ak_light_grey));
				}
				// Text components take their font size from the width part of their dimension
				// times 3.
				paintText.setTextSize(Integer.parseInt(salleComponent.getParameters().getDimension().split("\\*")[0].toString()) * 3);
				itextPosition2 = coord.minI * (salleBitmapHolder.currentScale * cellSize) + itextPosition;
				jtextPosition2 = coord.minJ * (salleBitmapHolder.currentScale * cellSize) + jtextPosition;
				salleBitmapHolder.canvas.drawText(name, itextPosition2, jtextPosition2, paintText);
			}
        }
    }

    private void clickOnComponent(int i, int j){
        if(!actionsLocked) {
        	boolean occupee = false;
            // Taps stay blocked until the listener calls unlock.
            actionsLocked = true;
            Runnable unlock = new Runnable() {
                @Override
                public void run() {
                    actionsLocked = false;
                }
            };
            AKSalleComponentObject composant = getComponentAt(i,j);
            if (composant != null) {
                Log_User.logClick(Log_User.Element.TABLES_AK_TABLES, composant.getId_table());
                if (tablesOccupee != null && tablesOccupee.contains(composant.getId_table())) {
                    occupee = true;
                }
                listener.onComponentSelected(composant, occupee, unlock);
            } else {
                // A tap on an empty cell sends null and refreshes the room.
                listener.onComponentSelected(null, occupee, unlock);
                refreshSalle();
            }
        }
    }

    private void drawGrid() {

		if(paintGridMajor == null){
			paintGridMajor = new Paint();
			paintGridMajor.setColor(ContextCompat.getColor(getContext(), R.color.gris_clair_fonce_fonce));
			paintGridMajor.setStrokeWidth(1);
		}

		if(paintGridMinor == null){
			paintGridMinor = new Paint();
			paintGridMinor.setColor(ContextCompat.getColor(getContext(), R.color.gris_clair));
			paintGridMinor.setStrokeWidth(1);
		}


        //grid

		if(editMode)
		{
			// Minor lines, drawn only in edit mode, sit on every cell boundary except multiples of
			// 5, which the major lines below cover in all modes; e.g. largeur 12 gives major
			// columns at 0, 5 and 10.
			for (int i = 0; i < hauteur+1 ; i++)
			{
				if (i%5 == 0)
					continue;
				salleBitmapHolder.canvas.drawLine(1, i * salleBitmapHolder.currentScale * cellSize, largeur * salleBitmapHolder.currentScale * cellSize, i * salleBitmapHolder.currentScale * cellSize, paintGridMinor);
			}

			for (int i = 0; i < largeur+1 ; i++)
			{
				if (i%5 == 0)
					continue;
				salleBitmapHolder.canvas.drawLine(i * salleBitmapHolder.currentScale * cellSize, 1, i * salleBitmapHolder.currentScale * cellSize, hauteur * salleBitmapHolder.currentScale * cellSize, paintGridMinor);
			}
		}
		for (int i = 0; i < hauteur+1 ; i+=5)
		{
			salleBitmapHolder.canvas.drawLine(1, i * salleBitmapHolder.currentScale * cellSize, largeur * salleBitmapHolder.currentScale * cellSize, i * salleBitmapHolder.currentScale * cellSize, paintGridMajor);
		}

		for (int i = 0; i < largeur+1 ; i+=5)
		{
			salleBitmapHolder.canvas.drawLine(i * salleBitmapHolder.currentScale * cellSize, 1, i * salleBitmapHolder.currentScale * cellSize, hauteur * salleBitmapHolder.currentScale * cellSize, paintGridMajor);
		}

    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Masking strips the pointer index so second-finger events match ACTION_POINTER_DOWN and
		// ACTION_POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mode = MOVE;
				motionEventHolder.moved = false;
				motionEventHolder.Click.onActionDown(event);
				// When the config lock and lock activation are both on, only the tap path runs:
				// moves and pinches return early below.
				if (!isLock || !isLockActif) {
					motionEventHolder.Zoom.onActionDown(event);
					motionEventHolder.Drag.onActionDown(event);
				}
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				if (isLock && isLockActif) return true;
				motionEventHolder.Zoom.onActionPointerDown(event);
				break;

			case MotionEvent.ACTION_MOVE:
				if (isLock && isLockActif) return true;
				switch (mode) {
					case DRAG:
						motionEventHolder.Drag.onActionMove(event);
						break;

					case ZOOM:
						motionEventHolder.Zoom.onActionMove(event);
						break;

					case MOVE:
						motionEventHolder.Click.onActionMove(event);
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				motionEventHolder.Drag.stopLongClick();
				// Without a drag, the release may be a tap; with a drag, it drops the component.
				if (mode != DRAG) {
					motionEventHolder.Click.onActionUp();
				} else if (!isLock || !isLockActif) {
					motionEventHolder.Drag.onActionUp(event);
				}
				// Every release, including a second finger lifting, ends the gesture.
				mode = NONE;
				motionEventHolder.moved = false;
				break;
		}
		return true;
	}

    public void resume() {
        loopThread.setRunning(true);
        // A finished refresh thread is replaced because a Thread cannot be started twice.
        if (loopRefresh.getState() == Thread.State.TERMINATED) {
            loopRefresh = new LoopRefresh();
        }
        loopRefresh.setRunning(true);
    }

    public void pause() {
        destroy();

    }

    public void destroy() {

        loopThread.setRunning(false);
        loopRefresh.setRunning(false);
    }

    private class LoopThread extends Thread {
        private SurfaceHolder holder;
        private SalleDrawingView view;
        private boolean running = false;

        /**
         * Overload that only binds the surface; Thread.start is called from surfaceCreated. A
         * second surface creation throws because a thread starts once, and that is routed to
         * onRestartActivity.
         */
        public void start(SalleDrawingView view) {
            this.view = view;
            holder = view.getHolder();
            holder.setFormat(PixelFormat.TRANSLUCENT);
            holder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {

                    setRunning(true);
                    try {
                        start();
                    } catch (Exception e) {
                        listener.onRestartActivity();
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    setRunning(false);
                }
            });

        }

        private void setRunning(boolean running) {
            this.running = running;
        }

		@Override
		public void run() {
			while(running){
				// lockCanvas returns null while the surface is unavailable; the loop then just
				// sleeps and retries.
				Canvas canvas = holder.lockCanvas();
				if(canvas != null){
					synchronized (holder){
						view.draw(canvas);
					}
					holder.unlockCanvasAndPost(canvas);

				}

				try {
					// One-millisecond pause between frames; the loop otherwise draws as fast as it
					// can.
					Thread.sleep(1);
				}
				catch (Exception e)
				{
					Log_Dev.general.e(SalleDrawingView.class, "LoopThread#run", e);
				}
			}
		}
	}

    private class LoopRefresh extends Thread {

        private boolean running = false;

        private void setRunning(boolean running) {
            // A Thread can be started only once, so start() is called only while the thread is
            // still new; otherwise IllegalThreadStateException would be thrown.
            if (!this.running && running) {
                this.running = true;
                if (getState() == Thread.State.NEW) {
                    start();
                }
            } else {
                this.running = running;
            }
        }

        @Override
        public void run() {
            // Polls only when no request is pending, then waits time milliseconds as set by the
            // last response.
            while (running) {
                if(!inLoading) {
                    loadTableOccupated();
                }
                try {
                    Thread.sleep(time);
                }
                catch (Exception e) {}
            }
        }
    }

    private Bitmap scaleBitmap(Bitmap bm, int k, float sizeFactor) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        Matrix matrix = new Matrix();
        //resize bitmap avec rotalation:
        float scale = ((float) cellSize / (bm.getHeight())) * sizeFactor;
        matrix.setScale(scale, scale);
        if(k > 0)
            matrix.postRotate(k, ((float) width / 2),((float) height / 2));

		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}

    public void setOnUpdateComponentListener(OnUpdateComponentListener listener) {
        this.mListener = listener;
    }

	public void setListBitmaps(List<Bitmap> listBitmaps) {
		this.listBitmaps = listBitmaps;
	}

    /**
     * getZoom receives the room after a pinch in edit mode; getComponent receives a component
     * after a touch drop.
     */
    public interface OnUpdateComponentListener {
        void getZoom(AKSalle salle);
        void getComponent(AKSalleComponentObject composant);
    }

    public interface onTableSelectedListener {
        /**
         * Composant sélectionné sur le plan de salle
		 */
        void onComponentSelected(AKSalleComponentObject composant, boolean occupee, Runnable unlock);

        /**
         * Called when the drawing thread cannot be started on surface creation.
         */
        void onRestartActivity();
    }

}
