/*
 * Sorts TVAResume entries through one shared, stateless INSTANCE that defers to
 * SyntheseVentesWrapper.compareTvaResume, so any sort order matches that wrapper.
 */
package fr.zalritia.core.printer.wrappers;

import fr.zalritia.core.compta.TVAResume;

import java.util.Comparator;

/**
 * Compare deux TVAResume selon l'ordre défini par SyntheseVentesWrapper
 */
public final class TVAResumeComparator implements Comparator<TVAResume>{
    public static final TVAResumeComparator INSTANCE = new TVAResumeComparator();

    private TVAResumeComparator() {}

    @Override
    public int compare(TVAResume first, TVAResume second) {
        return SyntheseVentesWrapper.compareTvaResume(first, second);
    }
}
