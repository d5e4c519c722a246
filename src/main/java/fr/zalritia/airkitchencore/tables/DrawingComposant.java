/*
 * Loads a room plan's components from the local database on a background thread and turns each
 * into a drawable entry. Each entry holds its grid bounding box, its component metadata, the plan
 * component's parameters, its reference and the linked table's cover count. While looping, a width
 * by height matrix is filled with the table id occupying each cell, and the matrix and list reach
 * the callback wrapped in DrawingDatas. Each instance also supplies the tint Paint and the label
 * used when drawing it.
 */
package fr.zalritia.airkitchencore.tables;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import fr.zalritia.airkitchencore.R;
import fr.zalritia.airkitchencore.modele.AKSalle;
import fr.zalritia.airkitchencore.modele.AKSalleComponentObject;
import fr.zalritia.airkitchencore.modele.ComponentParams;
import fr.zalritia.airkitchencore.modele.ComposantCoordonnes;
import fr.zalritia.airkitchencore.modele.SalleComponentParams;
import fr.zalritia.core.GetResponse;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DrawingComposant {

    /**
     * Inclusive bounding box of the component in grid cells, computed by computeCoordComposant.
     */
    public CoordHolder coordHolder;
    public AKSalleComponentObject salleComponentObject;
    public ComponentParams composantsParams;
    public String refPlanComposant;
    public int nbCouvert;


    /**
     * Private: instances are only built from query rows inside loadComposantsToDraw.
     */
    private DrawingComposant(CoordHolder coordHolder, AKSalleComponentObject salleComponentObject, ComponentParams composantsParams, String refPlanComposant, int nbCouvert) {
        this.coordHolder = coordHolder;
        this.salleComponentObject = salleComponentObject;
        this.composantsParams = composantsParams;
        this.refPlanComposant = refPlanComposant;
        this.nbCouvert = nbCouvert;
    }

    public SalleComponentParams getSalleComposantsParameters() {
        return salleComponentObject.getParameters();
    }

    /**
     * An event in progress forces red; otherwise the color is the integer parsed from the stored
     * parameter, and null is returned when that value is the string "null", so callers must handle
     * a missing Paint. SRC_IN recolors the drawn shape's opaque pixels with that color.
     */
    public Paint generatePaint(Context context, boolean eventInProgress){
        Paint paint = new Paint();
        int color;

        if(eventInProgress) {
            color = context.getResources().getColor(R.color.ak_red);
        }else{
            String couleur = salleComponentObject.getParameters().getCouleur();
            if (couleur.equals("null"))
                return null;
            else
                color = GetterUtil.getInt(salleComponentObject.getParameters().getCouleur());
        }
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

        return paint;
    }

    public String getLabel(boolean mayBeCouverts){
        // Shows the cover count only when asked and the component is linked to a table (id above
        // 0); e.g. id_table 12 with 4 covers gives "4", while a decoration with id 0 keeps its
        // configured label.
        return mayBeCouverts && salleComponentObject.getId_table() > 0 ? String.valueOf(nbCouvert) : salleComponentObject.getParameters().getLabel();
    }

    public static void loadComposantsToDraw(AKSalle aksalle, GetResponse<DrawingDatas> getDrawingDatas) {
        // The callback is invoked on this background thread, not the UI thread, so receivers must
        // post any view work themselves.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // LEFT JOIN keeps components with no table (their nb_couverts is null), the plain
                // JOIN drops rows with no plan component, and GROUP BY yields one row per placed
                // component; the room key is concatenated into the SQL.
                String query = "" +
                        "SELECT " +
                        "c.* , " +
                        "t.nb_couverts, " +
                        "p.parameters AS compoParams, " +
                        "p.ref_plan_composant" +
                        " FROM plans_salles_composants c" +
                        " LEFT JOIN tables t ON c.id_table = t.id_table";
                query += " " +
                        "JOIN plans_composants p ON c.id_plan_composant = p.id_plan_composant";
                query += " " +
                        "WHERE id_table_salle = " + aksalle.getKeyValue();
                query += " " +
                        "GROUP BY c.id_plan_salle_composant";

                List<HashMap<String, Object>> rawSelect = QueryExecutor.rawSelect(query);
                // Indexed [x][y] over the room's size; cells no component covers stay null.
                Long[][] tableMatrix = new Long[aksalle.getLargeur()][aksalle.getHauteur()];
                List<DrawingComposant> composantsToDraw = new ArrayList<>();

                for (HashMap<String, Object> composantDatas : rawSelect) {
                    AKSalleComponentObject metaSalleComposant = new AKSalleComponentObject();
                    metaSalleComposant.setDatas(composantDatas);
                    metaSalleComposant.loadMetaObject();

                    String refPlanComposant = GetterUtil.getString(composantDatas, "ref_plan_composant");
                    ComponentParams compParams = ComponentParams.getParams(GetterUtil.getJson(composantDatas, "compoParams"));
                    List<ComposantCoordonnes> composantCoords = ComposantCoordonnes.getListOfCoord(GetterUtil.getJsonArray(composantDatas, "position"));
                    // Computes this component's box and, as a side effect, writes its table id
                    // into every in-range cell it occupies.
                    CoordHolder coordHolder = computeCoordComposant(metaSalleComposant.getId_table(), composantCoords, aksalle.getLargeur(), aksalle.getHauteur(), tableMatrix);
                    composantsToDraw.add(new DrawingComposant(
                            coordHolder,
                            metaSalleComposant,
                            compParams,
                            refPlanComposant,
                            GetterUtil.getInt(composantDatas, "nb_couverts")));


                }
                getDrawingDatas.onResponse(new DrawingDatas(aksalle.getKeyValue(), tableMatrix, composantsToDraw));
            }
        }).start();
    }

    private static CoordHolder computeCoordComposant(Long idTable, List<ComposantCoordonnes> coordPlanComposant, int salleWidth, int salleHeight, Long[][] tableMatrix) {
        // Min starts at the room size and max at 0 so the first coordinate sets both; e.g. cells
        // (2,3) and (4,3) give minI 2, minJ 3, maxI 4, maxJ 3, and an empty list returns width,
        // height, 0, 0.
        int minI = salleWidth, minJ = salleHeight;  //Valeur de départ pour les comparaisons
        int maxI = 0, maxJ = 0;
        for (ComposantCoordonnes composantCoord : coordPlanComposant) {
            int i = composantCoord.getX();
            int j = composantCoord.getY();

            //Calcule de la zone de dessin du composant
            minI = Math.min(i, minI);
            minJ = Math.min(j, minJ);
            maxI = Math.max(i, maxI);
            maxJ = Math.max(j, maxJ);
            // A coordinate outside the matrix still widens the bounding box but is skipped in the
            // matrix; the exception is swallowed so one bad cell does not abort the load.
            try {
                //Ajoute le composant dans la matrice
                tableMatrix[i][j] = idTable;
            } catch (IndexOutOfBoundsException e) {
                //Out of bound capturé ici.
            }
        }
        return new CoordHolder(minI, minJ, maxI, maxJ);
    }

    /**
     * Result handed to the loadComposantsToDraw callback: room key, occupancy matrix and
     * components, in package-private fields.
     */
    public static class DrawingDatas {
        long idSalle;
        Long[][] tableMatrix;
        List<DrawingComposant> composants;

        public DrawingDatas(long idSalle, Long[][] tableMatrix, List<DrawingComposant> composants) {
            this.idSalle = idSalle;
            this.tableMatrix = tableMatrix;
            this.composants = composants;
        }
    }

    static class CoordHolder {
        public int minI, minJ, maxI, maxJ;

        public CoordHolder(int minI, int minJ, int maxI, int maxJ) {
            this.minI = minI;
            this.minJ = minJ;
            this.maxI = maxI;
            this.maxJ = maxJ;
        }
    }
}
