/*
 * Builds a printer test ticket as a JsonWrapper. It first prints a fixed header describing the
 * printer: its name, address, line length, and whether it supports styles and symbols. It then
 * appends each optional section named in the constructor's list, always in the fixed order coded
 * here. The ticket ends with a cut and an end marker. The list only decides which sections are
 * included, not their order, and a value that appears twice in the list still prints its section
 * once.
 */
package fr.zalritia.core.printer.wrappers.test;

import android.content.Context;

import fr.zalritia.core.R;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TicketRecetteWrapper extends LMBWrapper {

    /**
     * Imprimante concernée par l'impression de test
     */
    private LMBAbstractPrinter printer;
    /**
     * Liste des sections que l'on veut afficher
     */
    private List<SectionTicketRecette> lstSectionTicketRecette;

    /**
     * Keeps the given printer and list as they are and does not copy the list. initJsonWrapper
     * reads both on every call, so a null printer or a null list only fails when the ticket is
     * built.
     */
    public TicketRecetteWrapper(LMBAbstractPrinter printer, List<SectionTicketRecette> lstSectionTicketRecette) {
        this.printer = printer;
        this.lstSectionTicketRecette = lstSectionTicketRecette;
    }

    @Override
    public void initJsonWrapper(Context ctx) {
        // Replaces the inherited jsonWrapper with a new one, so each call rebuilds the ticket from
        // scratch instead of appending to an earlier build.
        jsonWrapper = new JsonWrapper(0, 0, null);

        /**
         * Entête
         */
        jsonWrapper.addLine(new ColLine(ctx.getString(R.string.ticket_recette)), JsonWrapper.TextStyle.TAILLE2);
        jsonWrapper.jumpLine();
        jsonWrapper.addLine(new ColLine(ctx.getString(R.string.infos_imprimante)));
        jsonWrapper.jumpLine();
        // printer_name is a format resource that takes the displayable name as its argument, while
        // the address and flag lines below join a label and " : " by concatenation.
        jsonWrapper.addLine(new ColLine(ctx.getString(R.string.printer_name, printer.getDisplayableName()), JsonWrapperReader.TextAlign.LEFT));
        jsonWrapper.addLine(new ColLine(ctx.getString(R.string.address) + " : " + printer.getAddress(), JsonWrapperReader.TextAlign.LEFT));
        // The line length goes in as the format argument of taille_une_ligne_.
        jsonWrapper.addLine(new ColLine(ctx.getString(R.string.taille_une_ligne_, printer.getLineLenght()), JsonWrapperReader.TextAlign.LEFT));
        // The two capability flags are printed as "true" or "false" through string concatenation,
        // so the reader can compare them with how the style and symbol sections below actually
        // render.
        jsonWrapper.addLine(new ColLine(ctx.getString(R.string.styles) + " : " + printer.isStyleDisplayable(), JsonWrapperReader.TextAlign.LEFT));
        jsonWrapper.addLine(new ColLine(ctx.getString(R.string.symboles) + " : " + printer.isSymbolDisplayable(), JsonWrapperReader.TextAlign.LEFT));
        jsonWrapper.jumpLine();

        /**
         * IMAGE
         */
        if (lstSectionTicketRecette.contains(SectionTicketRecette.IMAGE)) {
            // Each of the first four sections opens with a dashed separator and a blank line
            // before its title.
            jsonWrapper.addDashLines();
            jsonWrapper.jumpLine();
            jsonWrapper.addLine(new ColLine(ctx.getString(R.string.image)));
            jsonWrapper.jumpLine();
            // The image test prints the inherited company header.
            addCompanyHeader(ctx);
            jsonWrapper.jumpLine();
        }

        /**
         * CODE A BARRE
         */
        if (lstSectionTicketRecette.contains(SectionTicketRecette.CODE_BARRE)) {
            jsonWrapper.addDashLines();
            jsonWrapper.jumpLine();
            jsonWrapper.addLine(new ColLine(ctx.getString(R.string.code_barre)));
            jsonWrapper.jumpLine();
            // The same fixed value is printed as a barcode and then as plain text under it, so the
            // scanned result can be checked against the readable characters.
            jsonWrapper.addBarCode("01005216000000210");
            jsonWrapper.addLine(new ColLine("01005216000000210"));
            jsonWrapper.jumpLine();
        }

        /**
         * ALIGNEMENTS
         */
        if (lstSectionTicketRecette.contains(SectionTicketRecette.ALIGNEMENTS)) {
            jsonWrapper.addDashLines();
            jsonWrapper.jumpLine();
            jsonWrapper.addLine(new ColLine(ctx.getString(R.string.alignements)));
            jsonWrapper.jumpLine();
            // The first two lines test single-column left and right alignment.
            jsonWrapper.addLine(new ColLine(ctx.getString(R.string.txt_aligne_gauche), JsonWrapperReader.TextAlign.LEFT));
            jsonWrapper.addLine(new ColLine(ctx.getString(R.string.txt_aligne_droite), JsonWrapperReader.TextAlign.RIGHT));
            List<ColLine> lst = new ArrayList<>();
            // These two columns are built with 50 each and opposite alignments, then passed
            // together to addLines, unlike the single ColLine lines above.
            lst.add(new ColLine(ctx.getString(R.string.txt_gauche), JsonWrapperReader.TextAlign.LEFT, 50));
            lst.add(new ColLine(ctx.getString(R.string.txt_droit), JsonWrapperReader.TextAlign.RIGHT, 50));
            jsonWrapper.addLines(lst);
            jsonWrapper.jumpLine();
            // These three texts are longer than a typical printed line and, as their wording says,
            // are not marked truncatable, to show how long lines behave under each alignment.
            jsonWrapper.addLine(new ColLine("Texte aligné à gauche non troncable Texte aligné à gauche non troncable Texte aligné à gauche non troncable", JsonWrapperReader.TextAlign.LEFT));
            jsonWrapper.addLine(new ColLine("Texte centré non troncable Texte centré non troncable Texte centré non troncable Texte centré non troncable"));
            jsonWrapper.addLine(new ColLine("Texte aligné à droite non troncable Texte aligné à droite non troncable Texte aligné à droite non troncable", JsonWrapperReader.TextAlign.RIGHT));

            // The next line passes true to ColLine, the flag the text itself calls truncatable, to
            // contrast with the three long lines above.
            jsonWrapper.jumpLine();
            /**
             * Texte troncable
             */
            jsonWrapper.addLine(new ColLine("Texte troncable Texte troncable Texte troncable troncable Texte troncable Texte troncable troncable Texte troncable Texte troncable", true));

            jsonWrapper.jumpLine();
        }


        /**
         * SAUTS LIGNES
         */
        if (lstSectionTicketRecette.contains(SectionTicketRecette.SAUTS_LIGNES)) {
            jsonWrapper.addDashLines();
            jsonWrapper.jumpLine();
            jsonWrapper.addLine(new ColLine("Sauts de ligne"));
            jsonWrapper.jumpLine();
            jsonWrapper.addLine(new ColLine("Début 3 sauts de ligne"));
            // jumpLine(3) sits between the start and end markers so the printed gap can be checked
            // against the requested count.
            jsonWrapper.jumpLine(3);
            jsonWrapper.addLine(new ColLine("Fin 3 sauts de ligne"));
            jsonWrapper.jumpLine();
            // This section also closes with its own separator.
            jsonWrapper.addDashLines();
            jsonWrapper.jumpLine();
        }

        /**
         * STYLES
         */
        if (lstSectionTicketRecette.contains(SectionTicketRecette.STYLES)) {
            // Unlike the earlier sections, styles and symbols open with no separator of their own.
            // When line breaks or styles precede them, the dashes that section prints come right
            // before.
            jsonWrapper.addLine(new ColLine("Styles"));
            jsonWrapper.jumpLine();
            jsonWrapper.addLine(new ColLine("AUCUN STYLE - aucun style"));
            // Each line is printed in the style its own label names, which makes unsupported
            // styles easy to spot.
            jsonWrapper.addLine(new ColLine("GRAS - gras"), JsonWrapper.TextStyle.BOLD);
            jsonWrapper.addLine(new ColLine("SOULIGNE - souligné"), JsonWrapper.TextStyle.UNDERLINE);
            jsonWrapper.addLine(new ColLine("TAILLE2 - taille2"), JsonWrapper.TextStyle.TAILLE2);
            jsonWrapper.addLine(new ColLine("TAILLE3 - taille3"), JsonWrapper.TextStyle.TAILLE3);
            jsonWrapper.addLine(new ColLine("TAILLE4 - taille4"), JsonWrapper.TextStyle.TAILLE4);
            jsonWrapper.addLine(new ColLine("LARGE - large"), JsonWrapper.TextStyle.LARGE);
            jsonWrapper.jumpLine();
            jsonWrapper.addDashLines();
            jsonWrapper.jumpLine();
        }

        /**
         * CARACTERES SPECIAUX
         */
        if (lstSectionTicketRecette.contains(SectionTicketRecette.SYMBOLES)) {
            jsonWrapper.addLine(new ColLine("Accents et symboles"));
            jsonWrapper.jumpLine();
            // These lines are printed whatever isSymbolDisplayable reports, so the header flag can
            // be checked against what actually comes out.
            jsonWrapper.addLine(new ColLine("accent : '"));
            jsonWrapper.addLine(new ColLine("e accent aigu : é"));
            jsonWrapper.addLine(new ColLine("e accent grave : è"));
            jsonWrapper.addLine(new ColLine("a accent grave : à"));
            jsonWrapper.addLine(new ColLine("e accent circonflexe : ê"));
            jsonWrapper.addLine(new ColLine("o accent circonflexe : ô"));
            jsonWrapper.addLine(new ColLine("dollar : $"));
            jsonWrapper.addLine(new ColLine("euro : €"));
            jsonWrapper.addLine(new ColLine("pourcent : %"));
            jsonWrapper.addLine(new ColLine("arobase : @"));
            jsonWrapper.addLine(new ColLine("dièse : #"));
            jsonWrapper.addLine(new ColLine("slash : /"));
            jsonWrapper.addLine(new ColLine("underscore : _"));
            jsonWrapper.addLine(new ColLine("parenthèse ouvrante : ("));
            jsonWrapper.addLine(new ColLine("parenthèse fermante : )"));
            jsonWrapper.jumpLine();
        }

        // The cut and end marker come after every optional section, so even an empty list produces
        // a ticket that has the header, a cut and an end.
        jsonWrapper.addCut();

        //Fin du document
        jsonWrapper.end();
    }

    @Override
    public WrapperType getTypeObjet() {
        // Returns the fixed DUMMY type.
        return WrapperType.DUMMY;
    }

    @Override
    public long getIdObjet() {
        // Returns 0 as the object id.
        return 0;
    }

    /**
     * Each constant stores a string resource id that getLibelle resolves into a display label. The
     * constants are also what initJsonWrapper tests for with contains.
     */
    public enum SectionTicketRecette {

        IMAGE(R.string.image),
        CODE_BARRE(R.string.code_barre),
        ALIGNEMENTS(R.string.alignements),
        SAUTS_LIGNES(R.string.saut_ligne),
        STYLES(R.string.styles),
        SYMBOLES(R.string.symboles);

        private int resLibelle;

        SectionTicketRecette(int resLibelle) {
            this.resLibelle = resLibelle;
        }

        public String getLibelle(Context context) {
            return context.getString(resLibelle);
        }

        /**
         * Arrays.asList over values() gives a fixed-size list, so add or remove on it throws
         * UnsupportedOperationException. Passing it to the constructor prints every section.
         */
        public static List<SectionTicketRecette> getAllSectionTicketRecette(){return Arrays.asList(SectionTicketRecette.values());}
    }
}
