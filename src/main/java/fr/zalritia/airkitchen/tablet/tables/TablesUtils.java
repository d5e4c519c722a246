/*
 * Keeps a room's components on its grid of integer cells. It finds cells beyond the room's width
 * or height, moves misplaced components back inside, and resizes or rotates one component. Resize
 * and rotate check every new cell against the drawing view's bounds first, and on rejection they
 * show a toast and return false. On success they sort the cells into row-then-column order, write
 * the dimension string, save, and redraw from the cached list.
 */
package fr.zalritia.airkitchen.tablet.tables;

import android.content.Context;
import android.widget.Toast;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.modele.AKSalle;
import fr.zalritia.airkitchencore.modele.AKSalleComponentObject;
import fr.zalritia.airkitchencore.modele.ComposantCoordonnes;
import fr.zalritia.airkitchencore.tables.SalleDrawingView;
import fr.zalritia.core.CommonsCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TablesUtils {

    /**
     * Only cells past the last column or row trigger a move. A piece with more cells than half the
     * height, facing 90 or 270, is centred horizontally against the top or bottom wall. One with
     * more cells than half the width, facing 0 or 180, is centred vertically against the left or
     * right wall. Anything else goes to the centre. Returns null as soon as a moved piece still
     * overflows, and pieces moved before it stay saved and sent.
     */
    public static List<AKSalleComponentObject> fixCoordonneTables(AKSalle cSalle) {
        List<AKSalleComponentObject> components = new ArrayList<>();
        // Centre cell index: for a width of 30, (30 - 1) / 2 = 14.
        int xCentre = (cSalle.getLargeur() - 1) / 2;
        int yCentre = (cSalle.getHauteur() - 1) / 2;

        for(AKSalleComponentObject component : cSalle.getComponents()){
            for(ComposantCoordonnes pair : component.getPosition()){
                int x = pair.getX();
                int y = pair.getY();
                if (x > (cSalle.getLargeur() - 1) || y > (cSalle.getHauteur() - 1)) {
                    if(component.getPosition().size() > (cSalle.getHauteur() / 2) && component.getParameters().getOrientation() == 90){
                        component.setPosition(SalleDrawingView.getNewCoords(component, xCentre, 0));
                    }else if(component.getPosition().size() > (cSalle.getHauteur() / 2) && component.getParameters().getOrientation() == 270){
                        component.setPosition(SalleDrawingView.getNewCoords(component, xCentre, cSalle.getHauteur() - component.getHeight()));

                    }else if(component.getPosition().size() > (cSalle.getLargeur() / 2) && component.getParameters().getOrientation() == 0){
                        component.setPosition(SalleDrawingView.getNewCoords(component, 0, yCentre));
                    }else if(component.getPosition().size() > (cSalle.getLargeur() / 2) && component.getParameters().getOrientation() == 180){
                        component.setPosition(SalleDrawingView.getNewCoords(component, cSalle.getLargeur() - component.getWidth(), yCentre));
                    }else{
                        component.setPosition(SalleDrawingView.getNewCoords(component, xCentre, yCentre ));
                    }
                    // Measured from the first cell: with width 30, a 4-wide piece starting at x =
                    // 27 reaches 31 > 30 and aborts.
                    if(component.getPosition().get(0).getX() + component.getWidth() > cSalle.getLargeur() || component.getPosition().get(0).getY() + component.getHeight() > cSalle.getHauteur()) {
                        return null;
                    }else{
                        components.add(component);
                        component.saveAndSend();
                    }
                    // setPosition has replaced the list being iterated, so each component is moved
                    // and sent at most once.
                    break;

                }
            }
        }
        return components;
    }

    /**
     * Uses the proposed width and height, not the room's own: with largeur 30, a cell at x = 30
     * returns true since 30 > 29.
     */
    public static boolean verificationPositionComponents(AKSalle cSalle, int largeur, int hauteur) {
        for(AKSalleComponentObject component : cSalle.getComponents()){
            for(ComposantCoordonnes pair : component.getPosition()){
                int x = pair.getX();
                int y = pair.getY();
                if (x > largeur - 1 || y > hauteur - 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The longer side changes by the integer ratio of the sides and the shorter side by one, so a
     * 6x2 piece grows to 9x3 or shrinks to 3x1, and a square changes by one each way. The first
     * cell is kept as the top-left corner of the new rectangle.
     */
    static boolean resizeComponent(Context mContext, AKSalleComponentObject clickedComponent, Boolean resizingLess, SalleDrawingView salleDrawingView, List<AKSalleComponentObject> cachedComponents) {
        AKSalleComponentObject[][] matrix = salleDrawingView.getComponentMatrix();
        int initialPositionX = clickedComponent.getPosition().get(0).getX();
        int initialPositionY = clickedComponent.getPosition().get(0).getY();
        int initialWidth = clickedComponent.getWidth();
        int initialHeight = clickedComponent.getHeight();
        int newWidth = initialWidth;
        int newHeight = initialHeight;
        if (initialWidth > initialHeight) {
            if (resizingLess) {
                newWidth -= (initialWidth / initialHeight);
                newHeight -= 1;
            } else {
                newWidth += (initialWidth / initialHeight);
                newHeight += 1;
            }
        } else {
            if (resizingLess) {
                newHeight =  newHeight - (initialHeight / initialWidth);
                newWidth -= 1;
            } else {
                newHeight = newHeight + (initialHeight / initialWidth);
                newWidth += 1;
            }
        }

        if(newHeight > 0 && newWidth > 0){
            List<ComposantCoordonnes> pairs = new ArrayList<>();
            for (int i = initialPositionX; i < initialPositionX + newWidth; i++) {
                for (int j = initialPositionY; j < initialPositionY + newHeight; j++) {
                    // Any cell off the grid rejects the whole resize before the matrix or the
                    // position is touched.
                    if(i >= 0 && i < salleDrawingView.getLargeur()  && j >= 0 && j < salleDrawingView.getHauteur()  ) {
                        pairs.add(new ComposantCoordonnes(i, j));
                    }else{
                        Toast.makeText(mContext, CommonsCore.getResourceString(mContext, R.string.resizing_error), Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            }

            // Effacer l'ancienne disposition
            for (ComposantCoordonnes pair : clickedComponent.getPosition()) {
                // Old cells are cleared before new ones are filled, so cells shared by both shapes
                // end up owned by the component again.
                matrix[pair.getX()][pair.getY()] = null;
            }

            //Trier l'ordre des numéro des tables pour les avoir dans l'ordre de lecture (de gauche à droite)
            Collections.sort(pairs, (o1, o2) -> {
                return sortPositionComponent(o1, o2);
            });

            // Modifer la position du composant
            clickedComponent.setPosition(pairs);

            // Occuper la nouvelle position
            for (ComposantCoordonnes pair : clickedComponent.getPosition()) {
                matrix[pair.getX()][pair.getY()] = clickedComponent;
            }
            clickedComponent.getParameters().setDimension(String.valueOf(newWidth) + "*" + String.valueOf(newHeight));
            clickedComponent.save();
            salleDrawingView.refreshSalle(cachedComponents);
            return true;
        }else{
            Toast.makeText(mContext, CommonsCore.getResourceString(mContext, R.string.resizing_error_size_min), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    static boolean rotateElement(Context mContext, AKSalleComponentObject clickedComponent, SalleDrawingView salleDrawingView, List<AKSalleComponentObject> cachedComponents) {
        int orientation = clickedComponent.getParameters().getOrientation();
        List<ComposantCoordonnes> positions = clickedComponent.getPosition();

        float centerX;
        float centerY;
        // With cells in row-then-column order, the middle cell, or the midpoint of the two middle
        // ones, is the shape's centre: for a 2x2 block, (1,0) and (0,1) give (0.5, 0.5).
        if(positions.size() % 2 == 0){
            centerX = (positions.get((positions.size() / 2) - 1).getX() + positions.get((positions.size() / 2)).getX()) / 2f;
            centerY = (positions.get((positions.size() / 2) - 1).getY() + positions.get((positions.size() / 2)).getY()) / 2f;
        }else{
            centerX = positions.get((positions.size() / 2)).getX();
            centerY = positions.get((positions.size() / 2)).getY();
        }

        // Row-major 2x2 matrix mapping an offset (dx, dy) to (-dy, dx), a quarter turn.
        float[] rotationMatrix = {0, -1, 1, 0};

        // Effectuer la rotation pour chaque point du meuble
        List<float[]> rotatedPositions = new ArrayList<>();
        for (ComposantCoordonnes position : positions) {
            // Cells (0,5),(1,5),(2,5) with centre (1,5) turn to (1,4),(1,5),(1,6).
            float[] rotatedPoint = multiplyByMatrix(position.getX() - centerX, position.getY() - centerY, rotationMatrix);

            float newX = rotatedPoint[0] + centerX;
            float newY = rotatedPoint[1] + centerY;

            // The upper bounds exclude a value equal to the width or height, as the check in
            // resizeComponent does.
            if (newX < 0 || newX >= salleDrawingView.getLargeur() || newY < 0 || newY >= salleDrawingView.getHauteur()) {
                Toast.makeText(mContext, CommonsCore.getResourceString(mContext, R.string.rotation_error), Toast.LENGTH_LONG).show();
                return false;
            }

            // Every rotated cell is checked before any cell is changed, so a rejection leaves
            // the component as it was.
            rotatedPositions.add(new float[]{newX, newY});
        }
        for (int i = 0; i < positions.size(); i++) {
            // Half-cell results are truncated: (0,5),(1,5) with centre (0.5,5) turn to
            // (0.5,4.5),(0.5,5.5) and land on (0,4),(0,5). Negative values were rejected above.
            positions.get(i).setX((int) rotatedPositions.get(i)[0]);
            positions.get(i).setY((int) rotatedPositions.get(i)[1]);
        }
        Collections.sort(positions, (o1, o2) -> {
            return sortPositionComponent(o1, o2);
        });

        // Steps 0, 90, 180, 270, then wraps to 0.
        if(orientation >= 270){
            clickedComponent.getParameters().setOrientation(0);
        }else{
            clickedComponent.getParameters().setOrientation(orientation + 90);
        }

        // Written as height*width, the reverse of resizeComponent's width*height order.
        clickedComponent.getParameters().setDimension(String.valueOf(clickedComponent.getHeight()) + "*" + String.valueOf(clickedComponent.getWidth()));
        clickedComponent.save();
        salleDrawingView.refreshSalle(cachedComponents);

        return true;

    }

    /**
     * Orders cells by row, then by column within a row.
     */
    private static int sortPositionComponent(ComposantCoordonnes o1, ComposantCoordonnes o2) {
        if (o1.getY() < o2.getY()) {
            return -1;
        } else if (o1.getY() > o2.getY()) {
            return 1;
        } else {
            if (o1.getY() == o2.getY()) {
                return o1.getX() < o2.getX() ? -1 : (o1.getX() >= o2.getX()) ? 1 : 0;
            } else {
                return 0;
            }
        }
    }

    /**
     * Row-major matrix times column vector (x, y): with the rotation matrix, (1, 0) becomes (0,
     * 1).
     */
    private static float[] multiplyByMatrix(float x, float y, float[] matrix) {
        float[] result = new float[2];
        result[0] = matrix[0] * x + matrix[1] * y;
        result[1] = matrix[2] * x + matrix[3] * y;
        return result;
    }

    /**
     * Width and height share the same fixed limits, 30 to 300.
     */
    public static int getMaxHauteur() {
        return 300;
    }

    public static int getMaxLargeur() {
        return 300;
    }

    public static int getMinLargeur() {
        return 30;
    }
    public static int getMinHauteur() {
        return 30;
    }

}
