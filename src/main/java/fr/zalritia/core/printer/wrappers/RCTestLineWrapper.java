/*
 * Builds a test ticket from a printer's own settings so its output can be checked by eye. It
 * prints the printer's name, type and brand, then label/value rows for line length, title size,
 * title width and bottom space. Between them it adds samples: a run of 'a' as long as the
 * configured line, accented and currency characters, bold and underlined text, and a repeated
 * WELCOME pattern in black mode. The page ends with a logo when one is available, then a cut. The
 * ticket is linked to no record: its type is DUMMY and its id is -1.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;
import android.graphics.Bitmap;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.ColLine;

import java.util.ArrayList;
import java.util.List;

public class RCTestLineWrapper extends LMBWrapper {
    private LMBAbstractPrinter printer;
    /**
     * Letters that getWelcomStr cycles through to build its sample text.
     */
    private Character[] welcom = new Character[]{'W', 'E', 'L', 'C', 'O', 'M', 'E'};

    public RCTestLineWrapper(LMBAbstractPrinter printer){
        super();
        this.printer = printer;
    }

    @Override
    public void initJsonWrapper(Context ctx) {
        // The -1 id matches getIdObjet, since no stored record is printed.
        jsonWrapper = new JsonWrapper(1, -1, "DisplayTest");

        jsonWrapper.addLine(new ColLine(printer.getDisplayableName()));
        jsonWrapper.addLine(new ColLine(printer.getDisplayableTypeName()));
        jsonWrapper.addLine(new ColLine(printer.getMarque().toString()));
        jsonWrapper.jumpLine();

        int lineLenght = printer.getLineLenght();
        List<ColLine> lineLengthLines = new ArrayList<>();
        // Each settings row pairs a left-aligned label with a right-aligned value, with third
        // arguments of 80 and 20 that add up to 100 across the row.
        lineLengthLines.add(new ColLine(CommonsCore.getResourceString(ctx, R.string.line_length), JsonWrapperReader.TextAlign.LEFT, 80));
        lineLengthLines.add(new ColLine(String.valueOf(lineLenght), JsonWrapperReader.TextAlign.RIGHT, 20));
        jsonWrapper.addLines(lineLengthLines);
        jsonWrapper.jumpLine();

        // Builds exactly lineLenght 'a' characters, e.g. 32 gives 32 letters; zero or a negative
        // length gives an empty string.
        String stringRepeat = "";
        for(int i = 0; i < lineLenght; i++){
            stringRepeat+="a";
        }
        jsonWrapper.addLine(new ColLine(stringRepeat));

        jsonWrapper.jumpLine();
        List<ColLine> titleSizeLines = new ArrayList<>();
        titleSizeLines.add(new ColLine(CommonsCore.getResourceString(ctx, R.string.printing_title_size), JsonWrapperReader.TextAlign.LEFT, 80));
        titleSizeLines.add(new ColLine(String.valueOf(printer.getTitleTextSize()), JsonWrapperReader.TextAlign.RIGHT, 20));
        jsonWrapper.addLines(titleSizeLines);
        List<ColLine> titleWidthLines = new ArrayList<>();
        titleWidthLines.add(new ColLine(CommonsCore.getResourceString(ctx, R.string.printing_title_width), JsonWrapperReader.TextAlign.LEFT, 80));
        titleWidthLines.add(new ColLine(String.valueOf(printer.getTitleWidth()), JsonWrapperReader.TextAlign.RIGHT, 20));
        jsonWrapper.addLines(titleWidthLines);

        // Accented letters and currency signs test how the printer encodes characters outside
        // plain ASCII.
        jsonWrapper.addLine(new ColLine(ctx.getString(R.string.symbole_accent_, "éèàù$£€ç§%"), JsonWrapperReader.TextAlign.LEFT));
        jsonWrapper.addLine(new ColLine(ctx.getString(R.string.txt_style_gras), JsonWrapperReader.TextAlign.LEFT), JsonWrapper.TextStyle.BOLD);
        jsonWrapper.addLine(new ColLine(ctx.getString(R.string.txt_style_souligne), JsonWrapperReader.TextAlign.LEFT), JsonWrapper.TextStyle.UNDERLINE);

        jsonWrapper.addLine(new ColLine(getWelcomStr()), JsonWrapper.PrintModes.MODE_BLACK);
        jsonWrapper.jumpLine();

        List<ColLine> bottomSpaceLines = new ArrayList<>();
        bottomSpaceLines.add(new ColLine(CommonsCore.getResourceString(ctx, R.string.line_bottom_space), JsonWrapperReader.TextAlign.LEFT, 80));
        bottomSpaceLines.add(new ColLine(String.valueOf(printer.getBottomSpace()), JsonWrapperReader.TextAlign.RIGHT, 20));
        jsonWrapper.addLines(bottomSpaceLines);

        // Uses the company logo when there is one, otherwise the bundled GL logo, and only under
        // the GL template; in every other case no image is printed.
        Bitmap bitmap = RoverCashProfiles.getCompanyLogo();
        if(bitmap != null) {
            jsonWrapper.addBitmap(bitmap);
        }else{
            if(ApplicationTemplate.isGL()){
                jsonWrapper.addBitmap(CommonsCore.getResourceBitmap(ctx, R.drawable.logo_gl_optim));
            }
        }

        jsonWrapper.addCut();
        jsonWrapper.end();
    }

    /**
     * Appends the WELCOME letters in a cycle until the length reaches a third of the line length,
     * using integer division. For example, a line of 48 gives a target of 16, so the result is
     * "WELCOMEWELCOMEWE"; a line of 2 gives a target of 0 and an empty string.
     */
    private String getWelcomStr(){
        String retour = "";
        int i = 0;
        while(retour.length() < printer.getLineLenght()/3){
            retour+=welcom[i%welcom.length];
            i++;
        }
        return retour;
    }

    @Override
    public LMBWrapper.WrapperType getTypeObjet() {
        return LMBWrapper.WrapperType.DUMMY;
    }

    @Override
    public long getIdObjet() {
        return -1;
    }
}
