/*
 * Shows a room plan of tables on a SurfaceView, lets the user pan, pinch-zoom and tap tables, and
 * marks occupied tables by polling. A background LoopThread locks the surface canvas frame after
 * frame and calls draw. draw rebuilds an off-screen bitmap through redrawAll when
 * salleBitmapHolder.hasToRedraw is set, then copies it at the holder's x,y offset. Component data
 * and the tap grid tablesMatrix come from DrawingComposant.loadComposantsToDraw, while LoopRefresh
 * asks AKActions_Bridge.getTableOccupe and sets the redraw flag when the occupied set changes.
 * Touch events on the container feed MotionEventHolder, which moves the offset, changes the scale,
 * or turns a tap into a table id for the listener.
 */
package fr.zalritia.airkitchencore.tables;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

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
import fr.zalritia.core.GetResponse;
import fr.zalritia.core.clientServeur.services.ConnexionError;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SalleDrawingViewNew extends SurfaceView implements View.OnTouchListener {
    /**
     * Set while a table selection is being handled and cleared only when the listener runs the
     * release Runnable, so taps in between are dropped.
     */
    boolean actionsLocked;
    private Activity activity;
    /**
     * Component images indexed by id_plan_composant minus one; components without a positive id
     * use index 2, so they need a list of at least three images.
     */
    private List<Bitmap> listBitmaps;
    /**
     * Components of the room last loaded; drawTables compares its idSalle with the room, and
     * refreshSalle nulls it to force a reload.
     */
    private DrawingComposant.DrawingDatas drawingDatas;

    private Paint paintText;
    /**
     * Pixels per grid cell at scale 1; a grid coordinate times cellSize times currentScale gives
     * bitmap pixels, e.g. cell 10 at scale 2 sits at 100 px.
     */
    private final int cellSize = 5;
    private final LoopThread loopThread;
    private LoopRefresh loopRefresh;
    private final boolean showGrids = true;
    /**
     * Guards the bitmap rebuild in draw and the asynchronous component drawing on the UI thread,
     * so the two do not write the shared canvas at the same time.
     */
    private final Object drawingLock;
    /**
     * True while an occupancy request is in flight; LoopRefresh skips new requests until the
     * result or error callback clears it.
     */
    private boolean inLoading = false;
    /**
     * Delay in ms for the next LoopRefresh sleep: the occupancy callbacks set 3000 after success
     * or 1000 after an error, and it starts at 0.
     */
    private long time = 0L;

    private Paint paintGridMinor;

    private SalleBitmapHolder salleBitmapHolder;

    /**
     * Tap grid indexed [i][j] by cell column and row, holding the table id of each cell;
     * getTableAt treats values above 0 as tables.
     */
    private Long[][] tablesMatrix;

    /**
     * View size captured on a rebuild; nativeWidth -1 marks that the scale limits and scale must
     * be recomputed from the view.
     */
    private int nativeHeight = -1;
    private int nativeWidth = -1;
    /**
     * Room size in grid cells, copied from the room by the constructor and by refreshSalle.
     */
    private int largeur;
    private int hauteur;
    private boolean firstLoading = true;
    /**
     * Read once when the view is built; together with isLockActif it blocks panning and pinch zoom
     * while taps still work.
     */
    boolean isLock = ConfigLockTable.isLock();

    private AKSalle salle;
    private List<Long> tablesOccupee;

    /**
     * Zoom parsed from the room's zoom string; it reaches the holder scale only when the scale
     * limits are recomputed.
     */
    private Float currentZoom = 1f;

    /**
     * LIB draws the plain label; COUVERTS passes true to DrawingComposant.getLabel.
     */
    public enum LabelMode {LIB, COUVERTS}

    private LabelMode labelMode = LabelMode.LIB;
    private final MotionEventHolder motionEventHolder = new MotionEventHolder();

    private Paint paintGridMajor;
    private boolean isLockActif;

    /**
     * Creates both loop threads without starting them; salle and the bitmap holder stay unset
     * here, so the longer constructors are the ones that make the view drawable.
     */
    public SalleDrawingViewNew(Activity activity) {
        super(activity);
        drawingLock = new Object();
        loopThread = new LoopThread();
        loopRefresh = new LoopRefresh();
        this.activity = activity;
    }


    /**
     * Delegates with isLockActif true, so the configured table lock applies.
     */
    public SalleDrawingViewNew(Activity activity, ViewGroup container, AKSalle salle) {
        this(activity, container, salle, true);
    }

    /**
     * Copies the room size and zoom, builds the bitmap holder at that zoom, listens for touches on
     * the container rather than on this view, and registers the surface callback that starts the
     * drawing thread. salle is set before the holder is built because the holder constructor reads
     * the room's start position.
     */
    public SalleDrawingViewNew(Activity activity, ViewGroup container, AKSalle salle, boolean isLockActif) {
        this(activity);
        this.salle = salle;
        this.largeur = salle.getLargeur();
        this.hauteur = salle.getHauteur();
        // Float.parseFloat throws NumberFormatException when the zoom string is not a number.
        currentZoom = Float.parseFloat(salle.getZoom());
        salleBitmapHolder = new SalleBitmapHolder(currentZoom);
        this.isLockActif = isLockActif;

        container.setOnTouchListener(this);
        loopThread.start(this);
    }

    /**
     * Runs on LoopThread for each frame: fills white, rebuilds the off-screen bitmap under
     * drawingLock when the redraw flag is set, then copies it at the pan offset. Without the flag
     * only the copy happens, which keeps plain frames cheap.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // ADD with opaque white saturates every channel, so whatever the surface held becomes
        // white before the room bitmap is copied.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.ADD);
        synchronized (drawingLock) {
            if (salleBitmapHolder.hasToRedraw) {
                try {
                    // The zoom is read again from the room on each rebuild, but only reaches the
                    // holder scale when nativeWidth is -1.
                    currentZoom = Float.parseFloat(salle.getZoom());
                    // redrawAll clears the flag first, so if an OutOfMemoryError is caught here no
                    // new rebuild happens until something sets the flag again.
                    redrawAll();
                } catch (OutOfMemoryError e) {
                }
            }
        }
        // bitmap stays null until the first rebuild, so early frames show only the white fill.
        if (salleBitmapHolder.bitmap != null)
            canvas.drawBitmap(salleBitmapHolder.bitmap, salleBitmapHolder.x, salleBitmapHolder.y, null);
    }

    public int getLargeur() {
        return largeur;
    }

    public int getHauteur() {
        return hauteur;
    }

    private onTableSelectedListener listener;

    public void setTableOnListener(onTableSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Writes the pan offset into the outgoing room before switching, so coming back to it restores
     * its position. It neither reloads nor sets the redraw flag; refreshSalle does both.
     */
    public void setSalle(AKSalle salle) {
        if (this.salle != null && this.salleBitmapHolder != null) {
            salleBitmapHolder.saveLocation();
        }
        this.salle = salle;
        this.currentZoom = Float.parseFloat(salle.getZoom());
    }

    public void setLibMode(LabelMode labelMode) {
        this.labelMode = labelMode;
    }


    public void refreshSalle() {
        refreshSalle(false);
    }

    /**
     * Reloads the current room: size and pan offset from the room, cached components dropped,
     * components and tap grid loaded again, redraw flag set and occupancy requested. With
     * resetNativeSize true the next rebuild recomputes the scale limits and resets the scale to
     * the room zoom.
     */
    public void refreshSalle(boolean resetNativeSize) {
        if (resetNativeSize) {
            nativeWidth = -1;
        }
        largeur = salle.getLargeur();
        hauteur = salle.getHauteur();
        salleBitmapHolder.setX(salle.getStartX());
        salleBitmapHolder.setY(salle.getStartY());
        drawingDatas = null;
        // An empty grid until the load answers; a tap meanwhile unboxes a null cell, which
        // getTableAt turns into -1.
        tablesMatrix = new Long[largeur][hauteur];
        // The tap grid is loaded here too, so taps find the tables before the surface loop draws.
        final AKSalle loading = salle;
        DrawingComposant.loadComposantsToDraw(loading, response -> {
            // The room captured in loading is compared with the current one, so a late answer for
            // a room already left does not replace the new room's data.
            if (salle == loading) {
                drawingDatas = response;
                tablesMatrix = response.tableMatrix;
            }
        });
        salleBitmapHolder.hasToRedraw = true;
        loadTableOccupated();
    }

    /**
     * Rebuilds the off-screen bitmap at the current scale: background image or blank bitmap, then
     * grid, then tables. draw is its only caller, inside drawingLock.
     */
    private void redrawAll() {
        // Cleared first so that a flag set by another thread during the rebuild, such as a zoom
        // step, leads to another rebuild.
        salleBitmapHolder.hasToRedraw = false;
        if (nativeWidth == -1) {
            this.nativeWidth = getWidth();
            this.nativeHeight = getHeight();
            // Scale limits follow the view aspect: for a 1200×800 view minScale is 800/1200 ≈ 0.67
            // and maxScale ≈ 10.
            salleBitmapHolder.minScale = nativeHeight / (float) nativeWidth;
            salleBitmapHolder.maxScale = salleBitmapHolder.minScale * 15;
            salleBitmapHolder.currentScale = currentZoom;
        }

        // Room size in pixels at scale 1; e.g. 40×30 cells give 200×150 px.
        int width = largeur * cellSize;
        int height = hauteur * cellSize;

        salleBitmapHolder.canvas = new Canvas();

        Bitmap empty = null;
        // A background image whose path decodes is stretched to the scaled room size; otherwise a
        // blank bitmap 2 dp larger each way is used.
        if (!StringUtils.isBlank(salle.getUri_image())) {
            empty = BitmapFactory.decodeFile(salle.getUri_image());
        }
        if (empty != null) {
            // The decoded image is copied as a mutable ARGB_8888 bitmap before it is scaled.
            Bitmap copy = empty.copy(Bitmap.Config.ARGB_8888, true);
            salleBitmapHolder.bitmap = Bitmap.createScaledBitmap(copy, (int) (width * salleBitmapHolder.currentScale), (int) (height * salleBitmapHolder.currentScale), false);
        } else {
            // With 200×150 px at scale 2, this bitmap is 400×300 px plus 2 dp in each direction.
            salleBitmapHolder.bitmap = Bitmap.createBitmap((int) (width * salleBitmapHolder.currentScale + DisplayUtils.convertDpToPixelInt(2, getContext())), (int) (height * salleBitmapHolder.currentScale + DisplayUtils.convertDpToPixelInt(2, getContext())), Bitmap.Config.ARGB_8888);
            Paint paintRect = new Paint();
            paintRect.setStrokeWidth(1);
            paintRect.setColor(Color.WHITE);
            Rect rect = new Rect(DisplayUtils.convertDpToPixelInt(2, getContext()), DisplayUtils.convertDpToPixelInt(2, getContext()), (int) ((width * salleBitmapHolder.currentScale) + 1), (int) ((height * salleBitmapHolder.currentScale) + 1));

            salleBitmapHolder.canvas.drawColor(Color.BLACK);
            salleBitmapHolder.canvas.drawRect(rect, paintRect);
        }
        // From here, drawGrid and drawComponent both draw into the holder bitmap through this
        // canvas.
        salleBitmapHolder.canvas.setBitmap(salleBitmapHolder.bitmap);
        if (showGrids) {
            drawGrid();
        }
        // Tables need the component images, so without setListBitmaps only the background and grid
        // are drawn.
        if (listBitmaps != null && !listBitmaps.isEmpty()) {
            redrawTables();
        }
    }

    /**
     * Builds the label paint once, on first use, because it needs the context's font and colour,
     * then draws the components.
     */
    private void redrawTables() {
        if (paintText == null) {
            paintText = new Paint();
            paintText.setTextAlign(Paint.Align.CENTER);
            paintText.setTypeface(Typeface.create(AKDisplayUtils.FontsManager.OPENSANS_REGULAR, Typeface.BOLD));
            paintText.setAntiAlias(true);
            paintText.setColor(getContext().getResources().getColor(R.color.ak_red));
        }
        drawTables();
    }

    /**
     * Asks the bridge for the occupied table ids of the current room. inLoading stays true until a
     * callback, so the refresh loop does not stack requests, and the callbacks pick the next
     * polling delay.
     */
    private void loadTableOccupated() {
        inLoading = true;
        AKActions_Bridge.getTableOccupe(salle, new BridgeListener<List<Long>>() {
            @Override
            public void result(List<Long> longs) {
                // A redraw is asked for only when the id sets differ, checked both ways with
                // containsAll: old [3,5] and new [5,3] count as equal, while [3] to [3,7] redraws.
                if (tablesOccupee == null || !tablesOccupee.containsAll(longs) || !longs.containsAll(tablesOccupee)) {
                    tablesOccupee = longs;
                    salleBitmapHolder.hasToRedraw = true;
                }
                inLoading = false;
                time = LOOP_TIME_REFRESH;
            }

            @Override
            public void onError(ConnexionError connexionError, Object o) {
                // firstLoading is cleared only here, so only the first error shows a toast; later
                // errors retry after LOOP_TIME_ERROR.
                if (firstLoading) {
                    RCToast.makeText(getContext(), getContext().getString(connexionError.resid), 0);
                }
                firstLoading = false;
                inLoading = false;
                time= LOOP_TIME_ERROR;
            }
        });
    }

    /**
     * Draws components from the cache when it belongs to the current room; otherwise loads them
     * and draws on the UI thread once they arrive, onto whatever bitmap the holder has at that
     * time.
     */
    private void drawTables() {
        if (drawingDatas != null && salle.getKeyValue() == drawingDatas.idSalle) {
            displayDrawingElements();
        } else {
            final AKSalle loading = salle;
            DrawingComposant.loadComposantsToDraw(loading, new GetResponse<DrawingComposant.DrawingDatas>() {
                @Override
                public void onResponse(DrawingComposant.DrawingDatas response) {
                    if (salle != loading) {
                        return;
                    }
                    drawingDatas = response;
                    tablesMatrix = response.tableMatrix;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (drawingLock) {
                                // Checks again under the lock that neither the room nor the loaded
                                // data changed while the task waited for the UI thread.
                                if (salle == loading && drawingDatas == response) {
                                    displayDrawingElements();
                                }
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * Components are drawn in load order, so later ones paint over earlier ones where they
     * overlap.
     */
    private void displayDrawingElements() {
        for (DrawingComposant drawingComposant : drawingDatas.composants) {
            drawComponent(drawingComposant);
        }
    }

    /**
     * Draws one component image at its grid position with the paint DrawingComposant gives for its
     * occupied state, then its label centred in its bounding box.
     */
    private void drawComponent(DrawingComposant drawingComposant) {
        // Bounding box in pixels from the coordHolder cell range, minus one pixel; e.g. cells 4..7
        // at scale 2 give 4 × 10 − 1 = 39 px.
        int width = (int) (((drawingComposant.coordHolder.maxI - drawingComposant.coordHolder.minI + 1) * (salleBitmapHolder.currentScale * cellSize)) - 1);
        int height = (int) (((drawingComposant.coordHolder.maxJ - drawingComposant.coordHolder.minJ + 1) * (salleBitmapHolder.currentScale * cellSize)) - 1);

        // The dimension string is split on '*' and its first part is the place count used to size
        // non-square shapes; a non-numeric part throws NumberFormatException.
        String[] dim = drawingComposant.composantsParams.getDimension().split("[*]");
        int nbPlaces = Integer.parseInt(dim[0]);
        int orientation = drawingComposant.salleComponentObject.getParameters().getOrientation();

        paintText.setColor(Color.BLACK);
        paintText.setTextSize(cellSize * (salleBitmapHolder.currentScale * 1.6f));
        float computedWidth = width * .5f;
        float computedHeight = height * .5f;
        float size;
        // Square shapes take the component width as size; others divide the longer side by the
        // place count and multiply by cellSize, e.g. width 12, height 6 and 4 places give 12 / 4 ×
        // 5 = 15.
        if (drawingComposant.salleComponentObject.getParameters().getForme().equals(ComponentParams.Forme.carre)) {
            size = drawingComposant.salleComponentObject.getWidth();
        } else {
            int propale = drawingComposant.salleComponentObject.getWidth() >= drawingComposant.salleComponentObject.getHeight() ? drawingComposant.salleComponentObject.getWidth() : drawingComposant.salleComponentObject.getHeight();
            size = (propale / (float) nbPlaces) * cellSize;
        }
        Bitmap bitmap;
        // The image index is id_plan_composant minus one; an id of 0 or below falls back to the
        // third image.
        if (drawingComposant.salleComponentObject.getId_plan_composant() > 0) {
            bitmap = scaleBitmap(listBitmaps.get(drawingComposant.salleComponentObject.getId_plan_composant() - 1), orientation, size * salleBitmapHolder.currentScale);
        } else {
            bitmap = scaleBitmap(listBitmaps.get(2), orientation, size * salleBitmapHolder.currentScale);
        }

        // Only the first position of the component anchors its image.
        ComposantCoordonnes position = drawingComposant.salleComponentObject.getPosition().get(0);
        int x = (int) ((position.getX() - drawingComposant.coordHolder.minI) * (salleBitmapHolder.currentScale * cellSize));
        int y = (int) ((position.getY() - drawingComposant.coordHolder.minJ) * (salleBitmapHolder.currentScale * cellSize));
        Paint paint = drawingComposant.generatePaint(getContext(), tablesOccupee !=null && tablesOccupee.contains(drawingComposant.salleComponentObject.getId_table()));
        String label = drawingComposant.getLabel(labelMode == LabelMode.COUVERTS);
        // Adding minI and minJ back gives room pixels, so together with the lines above the image
        // sits at the position times cellSize times scale.
        x += (drawingComposant.coordHolder.minI * (salleBitmapHolder.currentScale * cellSize));
        y += (drawingComposant.coordHolder.minJ * (salleBitmapHolder.currentScale * cellSize));
        salleBitmapHolder.canvas.drawBitmap(bitmap, x, y, paint);
        if (drawingComposant.refPlanComposant.equals("layout_plan_composant_text")) {
            // Text components use their own colour and a size taken from their dimension
            if (!drawingComposant.salleComponentObject.getParameters().getCouleur().equals("null"))
                paintText.setColor(Integer.parseInt(drawingComposant.salleComponentObject.getParameters().getCouleur()));
            else
                paintText.setColor(getContext().getResources().getColor(R.color.ak_light_grey));
            // Text size is the first dimension part times 3 pixels and does not follow the zoom.
            paintText.setTextSize(Integer.parseInt(drawingComposant.salleComponentObject.getParameters().getDimension().split("\\*")[0]) * 3);
            float xText = (drawingComposant.coordHolder.minI * (salleBitmapHolder.currentScale * cellSize)) + computedWidth;
            float yText = (drawingComposant.coordHolder.minJ * (salleBitmapHolder.currentScale * cellSize)) + computedHeight;
            salleBitmapHolder.canvas.drawText(label, xText, yText, paintText);
        } else {
            // A black copy one pixel right and two down sits under the white label, forming a
            // shadow.
            paintText.setColor(Color.BLACK);
            salleBitmapHolder.canvas.drawText(label, x + computedWidth, y + computedHeight + 1, paintText);
            paintText.setColor(Color.WHITE);
            salleBitmapHolder.canvas.drawText(label, x + computedWidth - 1, y + computedHeight - 1, paintText);
        }
    }

    /**
     * Scales the source so its height becomes cellSize times scale pixels, using the same factor
     * on both axes so the aspect holds, then rotates by orientation degrees about the source
     * centre. E.g. a 100 px high image with scale 30 gets factor 5 / 100 × 30 = 1.5.
     */
    private Bitmap scaleBitmap(Bitmap srcBmp, int orientation, float scale) {
        int width = srcBmp.getWidth();
        int height = srcBmp.getHeight();
        Matrix matrix = new Matrix();

        float scaleX = (float) cellSize / srcBmp.getHeight() * scale;
        float scaleY = (float) cellSize / srcBmp.getHeight() * scale;
        matrix.setScale(scaleX, scaleY);

        if (orientation > 0) {
            matrix.postRotate(orientation, width / 2f, height / 2f);
        }

        return Bitmap.createBitmap(srcBmp, 0, 0, width, height, matrix, true);
    }

    /**
     * Turns a tapped cell into a table and hands it to the listener with its occupied state and a
     * release Runnable; until the listener runs that Runnable, later taps are ignored.
     */
    private void clickOnComponent(int i, int j) {
        if (!actionsLocked) {
            long idTable = getTableAt(i, j);
            if (idTable > 0) {
                actionsLocked = true;
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        actionsLocked = false;
                    }
                };
                Log_User.logClick(Log_User.Element.TABLES_AK_TABLES, idTable);
                listener.onComponentSelected(idTable, tablesOccupee != null && tablesOccupee.contains(idTable), r);
            }
        }

    }

    /**
     * Indices outside the grid, including negative ones from taps left of or above the room, and
     * null cells all come back as -1 through the catch.
     */
    private long getTableAt(int i, int j) {
        try {
            return tablesMatrix[i][j];
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Draws a major line every cellSize cells rather than every cell: with cellSize 5 at scale 2
     * lines fall every 50 px. The loops run up to the room size inclusive, so the far edge lines
     * appear when the size is a multiple of five.
     */
    private void drawGrid() {
        if (paintGridMajor == null) {
            paintGridMajor = new Paint();
            paintGridMajor.setColor(ContextCompat.getColor(getContext(), R.color.gris_clair_fonce_fonce));
            paintGridMajor.setStrokeWidth(1);
        }
        if (paintGridMinor == null) {
            paintGridMinor = new Paint();
            paintGridMinor.setColor(ContextCompat.getColor(getContext(), R.color.gris_clair));
            paintGridMinor.setStrokeWidth(1);
        }
        int size = cellSize;
        for (int i = 0; i < hauteur + 1; i += size) {
            salleBitmapHolder.canvas.drawLine(1, i * (salleBitmapHolder.currentScale * cellSize), largeur * (salleBitmapHolder.currentScale * cellSize), i * (salleBitmapHolder.currentScale * cellSize), paintGridMajor);
        }
        for (int i = 0; i < largeur + 1; i += size) {
            salleBitmapHolder.canvas.drawLine(i * (salleBitmapHolder.currentScale * cellSize), 1, i * (salleBitmapHolder.currentScale * cellSize), hauteur * (salleBitmapHolder.currentScale * cellSize), paintGridMajor);
        }
    }

    /**
     * NONE between gestures, MOVE after the first finger, ZOOM once a second finger lands far
     * enough away.
     */
    public enum MoveMode {NONE, ZOOM, MOVE}

    private MoveMode currentMoveMode;

    /**
     * The first finger starts a pan and a possible tap, a second finger switches to pinch zoom,
     * moves pan or zoom by mode, and lifting any finger ends the gesture. With both lock flags set
     * only taps remain. Returning true consumes the whole event stream.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                currentMoveMode = MoveMode.MOVE;
                motionEventHolder.moved = false;
                motionEventHolder.Click.onActionDown(event);
                if (!isLock || !isLockActif)
                    motionEventHolder.Zoom.onActionDown(event);
                break;
            // A tap fires only if the mode is still MOVE and the finger did not travel far, so
            // lifting a finger at the end of a pinch does not click.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                motionEventHolder.Click.onActionUp();
                motionEventHolder.moved = false;
                currentMoveMode = MoveMode.NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (isLock && isLockActif)
                    break;
                motionEventHolder.Zoom.onActionPointerDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isLock && isLockActif)
                    break;
                switch (currentMoveMode) {
                    case MOVE:
                        motionEventHolder.Click.onActionMove(event);
                        break;
                    case ZOOM:
                        motionEventHolder.Zoom.onActionMove(event);
                        break;
                }
                break;
        }
        return true;
    }

    /**
     * Holds the off-screen bitmap and its canvas, the redraw flag, the scale with its limits, and
     * the pan offset x,y in view pixels where the bitmap's top-left corner is drawn.
     */
    private class SalleBitmapHolder {
        private Bitmap bitmap;
        private Canvas canvas;
        private boolean hasToRedraw = true;
        private float currentScale;
        private float minScale = .1f;
        private float maxScale = 2f;
        private float x, y;

        SalleBitmapHolder(float currentScale) {
            this.currentScale = currentScale;
            // The offset starts at 0,0 when the lock is not configured but isLockActif is true;
            // otherwise it comes from the room.
            if (isLock || !isLockActif) {
                x = salle.getStartX();
                y = salle.getStartY();
            }
        }

        private void setX(float x) {
            this.x = x;
        }

        private void setY(float y) {
            this.y = y;
        }

        /**
         * Writes the pan offset back to the room so setSalle, pause and a later refreshSalle
         * restore it.
         */
        private void saveLocation() {
            salle.setStartX(x);
            salle.setStartY(y);
        }
    }

    /**
     * Per-gesture state shared by the tap/pan and pinch handlers; moved marks a drag long enough
     * to cancel the tap.
     */
    private class MotionEventHolder {
        private final Click Click = new Click();
        private final Zoom Zoom = new Zoom();
        private boolean moved = false;

        private class Click {
            private final PointF start = new PointF();
            private final PointF last = new PointF();

            /**
             * Both points start at the finger so the first move pans by its delta from here.
             */
            private void onActionDown(MotionEvent event) {
                start.set(event.getX(), event.getY());
                last.set(start.x, start.y);
            }

            private void onActionMove(MotionEvent event) {
                // The threshold is three cells on screen, so at scale 2 a drag of 30 px cancels
                // the tap. It is recomputed on each move, so coming back near the start makes it a
                // tap again.
                moved = distance(start.x, start.y, event.getX(), event.getY()) >= ((salleBitmapHolder.currentScale * cellSize) * 3);
                // The offset follows the finger's delta since the last event; no redraw is needed
                // because draw only copies the bitmap at the new offset.
                salleBitmapHolder.setX(salleBitmapHolder.x + event.getX() - last.x);
                salleBitmapHolder.setY(salleBitmapHolder.y + event.getY() - last.y);
                last.set(event.getX(), event.getY());
            }

            private void onActionUp() {
                // The tapped cell comes from the down position relative to the pan offset: down at
                // 250 px with offset 50 at scale 2 gives cell (250 − 50) / 10 = 20.
                int i = (int) ((start.x - salleBitmapHolder.x) / (salleBitmapHolder.currentScale * cellSize));
                int j = (int) ((start.y - salleBitmapHolder.y) / (salleBitmapHolder.currentScale * cellSize));
                if (!moved && currentMoveMode == MoveMode.MOVE)
                    clickOnComponent(i, j);

            }
        }

        /**
         * Keeps the cell under the first finger in place while pinching: it records that cell and
         * its screen position at down, and after each scale change moves the offset so the cell
         * returns there.
         */
        private class Zoom {
            private final PointF start = new PointF();
            private MotionEvent lastEvent;
            private float distance = 1f;
            private int startI, startJ;

            private void onActionDown(MotionEvent event) { //ACTION_DOWN
                startI = (int) ((event.getX() - salleBitmapHolder.x) / (salleBitmapHolder.currentScale * cellSize));
                startJ = (int) ((event.getY() - salleBitmapHolder.y) / (salleBitmapHolder.currentScale * cellSize));
                // start is the screen position of that cell's top-left corner, snapped to the cell
                // grid.
                start.set(salleBitmapHolder.x + startI * (salleBitmapHolder.currentScale * cellSize), salleBitmapHolder.y + startJ * (salleBitmapHolder.currentScale * cellSize));
            }

            private void onActionPointerDown(MotionEvent event) { //ACTION_POINTER_DOWN
                distance = spacing(event);
                // Fingers 5 px apart or closer do not start a zoom, which also keeps the later
                // division by distance away from tiny values.
                if (distance > 5f) {
                    currentMoveMode = MoveMode.ZOOM;
                    lastEvent = null;
                }
            }

            private void onActionMove(MotionEvent event) { //ACTION_MOVE
                float newDistance = spacing(event);
                if (newDistance > 5f) {
                    // The first move after a pinch starts only records the event, so zooming
                    // begins on the next move.
                    if (lastEvent == null) {
                        lastEvent = event;
                        return;
                    }
                    // The scale changes by the relative change in finger distance: scale 1 with
                    // fingers going from 200 to 220 px becomes 1 + 20 / 200 = 1.1.
                    salleBitmapHolder.currentScale = salleBitmapHolder.currentScale + ((newDistance - distance) / distance);
                    distance = newDistance;
                    // The room keeps the new scale as a string, and draw reads it back as
                    // currentZoom on each rebuild.
                    salle.setZoom(salleBitmapHolder.currentScale + "");
                    // At a limit the scale is clamped and neither the offset nor the redraw flag
                    // changes.
                    if (salleBitmapHolder.currentScale > salleBitmapHolder.maxScale) {
                        salleBitmapHolder.currentScale = salleBitmapHolder.maxScale;
                    } else if (salleBitmapHolder.currentScale < salleBitmapHolder.minScale) {
                        salleBitmapHolder.currentScale = salleBitmapHolder.minScale;
                    } else {
                        // end is the anchor cell's position inside the bitmap at the new scale;
                        // cell 20 at scale 1.1 lies at 110 px, so with start 250 the offset
                        // becomes 140 and the cell stays under the finger.
                        PointF end = new PointF(startI * (salleBitmapHolder.currentScale * cellSize), startJ * (salleBitmapHolder.currentScale * cellSize));
                        salleBitmapHolder.setX((int) (start.x - end.x));
                        salleBitmapHolder.setY((int) (start.y - end.y));
                        salleBitmapHolder.hasToRedraw = true;
                        lastEvent = MotionEvent.obtain(event);
                    }
                }
            }
        }

        /**
         * Euclidean distance in pixels between pointers 0 and 1.
         */
        private float spacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

        private float distance(float x1, float y1, float x2, float y2) {
            float x = x1 - x2;
            float y = y1 - y2;
            return (float) Math.sqrt(x * x + y * y);
        }
    }

    /**
     * Sets both loops running again. LoopThread only gets its flag here, since its body starts in
     * surfaceCreated; LoopRefresh starts itself in setRunning when it was stopped.
     */
    public void resume() {
        loopThread.setRunning(true);
        loopRefresh.setRunning(true);
    }

    /**
     * Saves the pan offset into the room, then stops both loops.
     */
    public void pause() {
        salleBitmapHolder.saveLocation();
        destroy();
    }

    /**
     * Stops both loops; the refresh thread is replaced by a new unstarted one because a Thread
     * cannot be started twice. The drawing loop ends after its current frame.
     */
    public void destroy() {
        loopThread.setRunning(false);
        loopRefresh.setRunning(false);
        loopRefresh = new LoopRefresh();
    }

    /**
     * onComponentSelected gets the tapped table, whether it is in the occupied list, and a
     * Runnable that must run before taps are accepted again; onRestartActivity is called when the
     * drawing thread fails to start.
     */
    public interface onTableSelectedListener {
        void onRestartActivity();

        void onComponentSelected(long idTable, boolean occupied, Runnable release);
    }

    /**
     * Drawing thread: start(view) only registers the surface callbacks, the thread itself starts
     * when the surface is created, and its loop stops when the surface is destroyed.
     */
    private class LoopThread extends Thread {
        private boolean running = false;
        private SalleDrawingViewNew view;
        private SurfaceHolder holder;

        public void start(SalleDrawingViewNew view) {
            this.view = view;
            holder = view.getHolder();
            holder.setFormat(PixelFormat.TRANSLUCENT);
            holder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    setRunning(true);
                    try{
                        // Thread.start throws IllegalThreadStateException if this thread was
                        // already started, e.g. when the surface is created a second time; the
                        // listener is then asked to restart the activity.
                        start();
                    }catch (Exception e){
                        listener.onRestartActivity();
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    setRunning(false);
                }
            });
        }

        private void setRunning(boolean run) {
            this.running = run;
        }

        @Override
        public void run() {
            // Each pass locks the surface, draws, posts and sleeps 1 ms; lockCanvas returns null
            // while the surface is not valid, and that pass draws nothing.
            while (running) {
                Canvas canvasJ = holder.lockCanvas();
                if (canvasJ != null) {
                    // The lock is on the holder; draw takes drawingLock itself, as the UI-thread
                    // paints do.
                    synchronized (holder) {
                        view.draw(canvasJ);
                    }
                    holder.unlockCanvasAndPost(canvasJ);
                }
                try {
                    sleep(1);
                } catch (Exception e) {
                    Log_Dev.general.e(SalleDrawingView.class, "LoopThread#run", e);
                }
            }
        }
    }

    /**
     * Images are needed before a rebuild can show tables; setting them does not set the redraw
     * flag.
     */
    public void setListBitmaps(List<Bitmap> listBitmaps) {
        this.listBitmaps = listBitmaps;
    }

    @SuppressWarnings("all")
    public interface OnUpdateComponentListener {
        void getZoom(AKSalle salle);
        void getComponent(AKSalleComponentObject akSalleComponentObject);
    }

    /**
     * Polling delays in ms: 3 s after a successful occupancy fetch, 1 s after an error.
     */
    private static final long LOOP_TIME_REFRESH= 3000;
    private static final long LOOP_TIME_ERROR= 1000;

    /**
     * Polls occupancy: each pass sends a request unless one is in flight, then sleeps for time.
     * Since time starts at 0, passes follow without waiting until the first answer sets a delay.
     */
    private class LoopRefresh extends Thread {
        private boolean running = false;

        private void setRunning(boolean run) {
            // The thread starts only on the first false-to-true change. A stopped thread is
            // replaced in destroy, so a resume starts a fresh one.
            if(!this.running && run){
                this.running = true;
                start();
            }else
                this.running = run;
        }

        @Override
        public void run() {
            while (running) {
                if(!inLoading) {
                    loadTableOccupated();
                }


                try {
                    // time is read on each pass, so a callback's new delay applies from the next
                    // sleep.
                    sleep(SalleDrawingViewNew.this.time);
                } catch (Exception e) {

                }
            }
        }
    }
}
