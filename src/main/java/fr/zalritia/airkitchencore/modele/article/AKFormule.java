/*
 * Models a menu formula as a list of sections with an optional price, and builds every distinct
 * set of n sections from a section list. findAllCombinations grows index paths breadth first,
 * turns each full-length path into a formula, and then drops formulas that equal an earlier one.
 * Equality ignores order and price and compares only the sorted section numbers, which is what
 * lets the dedup collapse permutations into one combination.
 */
package fr.zalritia.airkitchencore.modele.article;

import fr.zalritia.commons.objects.MenuObject.AKMenuSection;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class AKFormule {

    private BigDecimal price;
    private final List<AKMenuSection> sections;

    /**
     * Keeps the given list itself, and the price stays null until setPrice is called.
     */
    public AKFormule(List<AKMenuSection> sections) {
        this.sections = sections;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        AKFormule otherComposition = (AKFormule)obj;
        // Sorting both number lists makes [2,1] equal [1,2]; duplicate numbers still count, so
        // [1,1] differs from [1].
        List<Integer> ids1 = getListIdsSection(this.sections);
        List<Integer> ids2 = getListIdsSection(otherComposition.sections);
        Collections.sort(ids1);
        Collections.sort(ids2);
        return ids1.equals(ids2);
    }

    private static List<Integer> getListIdsSection(List<AKMenuSection> sectionsObject) {
        List<Integer> res = new ArrayList<>();
        for (AKMenuSection section : sectionsObject) {
            res.add(section.getNumero());
        }
        return res;
    }

    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < sections.size(); i++) {
            // Trimmed labels are joined with " + ", so labels " Plat " and "Dessert" give "Plat +
            // Dessert".
            res.append(sections.get(i).libelle.trim());
            if (i < sections.size() - 1) {
                res.append(" + ");
            }
        }
        return res.toString();
    }

    public static List<AKFormule> findAllCombinations(List<AKMenuSection> sections, int n) {
        List<AKFormule> allCombinations = new ArrayList<>();
        // Works on positions 0..size-1 rather than on section numbers; an empty list yields no
        // paths and an empty result.
        int[] sectionsElements = getNumerosSections(sections);
        Queue<List<Integer>> paths = new LinkedList<>();
        for (int element : sectionsElements) {
            List<Integer> l = new LinkedList<>();
            l.add(element);
            paths.add(l);
        }
        // Paths grow one index at a time. A path that reaches n elements is recorded once and is
        // not extended further.
        while (!paths.isEmpty()) {
            List<Integer> path = paths.remove();
            if (path.size() == n) {
                // Example: three sections and n=2 give the paths [0,1],[0,2],[1,0]... each
                // recorded once; dedup then leaves {0,1},{0,2},{1,2}.
                allCombinations.add(convertPathToAssociation(sections, path));
                continue;
            }
            // A path stops growing once it holds every index, so if n exceeds the section count or
            // is below 1, no path ever has size n and the result is empty.
            for (int element : sectionsElements) {
                if (!path.contains(element)) {
                    List<Integer> newPath = new LinkedList<>(path);
                    newPath.add(element);
                    paths.add(newPath);
                }
            }
        }
        return getAssociationsWithoutDoublons(allCombinations);
    }

    private static AKFormule convertPathToAssociation(List<AKMenuSection> sections, List<Integer> path) {
        List<AKMenuSection> res = new ArrayList<>();
        for(int i = 0; i < path.size(); i++) {
            res.add(sections.get(path.get(i)));
        }
        return new AKFormule(res);
    }

    private static int[] getNumerosSections(List<AKMenuSection> sections) {
        int[] res = new int[sections.size()];
        for(int i = 0; i < sections.size(); i++) {
            res[i] = i;
        }
        return res;
    }

    private static List<AKFormule> getAssociationsWithoutDoublons(List<AKFormule> allCombinationsAssociation) {
        List<AKFormule> res = new ArrayList<>();
        for(int i = 0; i < allCombinationsAssociation.size(); i++) {
            // contains uses equals, so the first formula for each set of section numbers is kept,
            // in the order the formulas were queued.
            if(!res.contains(allCombinationsAssociation.get(i))) {
                res.add(allCombinationsAssociation.get(i));
            }
        }
        return res;
    }
}
