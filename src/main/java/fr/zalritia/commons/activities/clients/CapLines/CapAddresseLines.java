/*
 * Builds the address lines of a client form: a country selector, a postal code or city line, a
 * street line, a street number line, two complement lines and a hidden line that stores a quality
 * code. Every line except the country selector and the hidden line is a CapAddresseFillFieldLine
 * that starts a search through one shared CapAddresseProcess. The process reports back through
 * capAddressProcessListener, which sends each callback to the line marked as current. Picking a
 * suggestion refreshes all those lines from it. On save, each line writes to the client only when
 * its value differs from the loaded one, and it flags the address as changed.
 */
package fr.zalritia.commons.activities.clients.CapLines;

import android.content.Context;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.fillField.AutocompleteFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.AutocompleteFillFileldLineStateInfo;
import fr.zalritia.commons.graphics.view.fillField.CountrySelectorFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.DummyField;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.capIntegration.CapAddressStep;
import fr.zalritia.core.capIntegration.CapAddresseProcess;
import fr.zalritia.core.capIntegration.CapObjectAddress;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CapAddresseLines extends CapLineHelper {

    /**
     * Created anew in getLines and shared by all lines; save and checkValue read its selected
     * suggestion, and the hidden line reads its quality code.
     */
    private CapAddresseProcess process;
    private List<FillFieldLine> addressLines;
    /**
     * Must exist before any CapAddresseFillFieldLine is built, because their constructor calls
     * setCurrent on it; getLines creates it first.
     */
    private capAddressProcessListener listener;
    private CapAddresseFillFieldLine city;
    private CapAddresseFillFieldLine address;

    public CapAddresseLines(Context context, GLClient client, PostPopupListener listener) {
        super(context, client, listener);
    }

    /**
     * Needs getLines to have run, since city and address are only assigned there; true as soon as
     * either the city or the street text is non-blank.
     */
    public boolean isOk() {
        return StringUtils.isNotBlank(city.getValue()) || StringUtils.isNotBlank(address.getValue());
    }

    /**
     * Each call rebuilds the listener, the process and the list, so lines from an earlier call no
     * longer receive process callbacks.
     */
    public List<FillFieldLine> getLines() {
        listener = new capAddressProcessListener();
        process = new CapAddresseProcess(context, listener ,client);
        addressLines = new ArrayList<>();

        List<LMBPays> pays_list = UIFront.getListOf(new LMBSimpleSelect(LMBPays.class));
        pays = client.getPays();
        // With no country on the client, the configured default country id is looked up and used
        // instead.
        if(pays == null){
            LMBPays pays_default = (LMBPays) UIFront.getById(LMBPays.class, MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ID_COUNTRY).longValue());
            pays = pays_default;
        }

        // Captures the starting country so that save writes only when the user picked a different
        // one.
        final LMBPays defaultPays = pays;
        CountrySelectorFillFieldLine f = new CountrySelectorFillFieldLine(CommonsCore.getResourceString(context, R.string.country), LINE_STYLE.CLIENT_DATA, pays_list, pays, Log_User.Element.FICHE_CLIENT_PAYS) {
            @Override
            public void save(LMBPays value) {
                if(!defaultPays.equals(value)){
                    client.setAdressChange(true);
                    client.setId_pays(value.getKeyValue());
                }
            }

            @Override
            public void onSelectedItem(LMBPays pays) {
                // Updates the class-level pays field, which later searches from onTrigger and
                // onValidated pass to the process.
                CapAddresseLines.pays = pays;
            }

            @Override
            public boolean checkValue(LMBPays pays) {
                return true;
            }
        };
        addressLines.add(f);

        final String cp = client.getDataAsString("cp");
        // The loaded text joins postal code and city with a space only when the code is not blank:
        // "75001" and "Paris" give "75001 Paris", while "" and "Paris" give "Paris".
        final String finalCpVilleValue = cp+(StringUtils.isBlank(cp) ? client.getDataAsString("ville") : " "+client.getDataAsString("ville")) ;

        (city = new CapAddresseFillFieldLine(CapAddressStep.SearchLocality, context.getString(R.string.cp_ou_ville), finalCpVilleValue, new String[]{"postalCode", "locality"}, Log_User.Element.FICHE_CLIENT_CP_VILLE) {
            @Override
            public void save(String value) {
                // Example: with loaded "75001 Paris" and a chosen suggestion of 69001 and Lyon,
                // the client gets cp 69001 and ville Lyon; with no suggestion and typed "Lyon", it
                // gets an empty cp and ville Lyon.
                CapObjectAddress addresse = process.getSuggestion();
                String cpCap = GetterUtil.getString(addresse.getContent(), "postalCode");
                String villeCap = GetterUtil.getString(addresse.getContent(), "locality");

                // The suggestion's postal code and locality are used only when both are non-blank
                // and differ from the loaded text. Otherwise, non-blank typed text that differs from
                // the loaded text is saved as the city with the postal code emptied.
                if (StringUtils.isNoneBlank(cpCap, villeCap) && !StringUtils.equals(finalCpVilleValue, cpCap+" "+villeCap)) {
                    client.setAdressChange(true);
                    client.setCp(cpCap);
                    client.setVille(villeCap);
                }else if(StringUtils.isNotBlank(value) && !StringUtils.equals(finalCpVilleValue, value)){
                    client.setAdressChange(true);
                    client.setCp("");
                    client.setVille(value);
                }
            }

            @Override
            public boolean checkValue(String value) {
                // While the process is not locked, the value fails only when the client had a
                // postal code or a city and the current suggestion lacks that part. When locked,
                // any non-blank text passes.
                if(!process.isLocked()){
                    CapObjectAddress addresse = process.getSuggestion();
                    String cpCap = GetterUtil.getString(addresse.getContent(), "postalCode");
                    String villeCap = GetterUtil.getString(addresse.getContent(), "locality");
                    return !(StringUtils.isNotBlank(client.getDataAsString("cp")) && StringUtils.isBlank(cpCap))
                            && !(StringUtils.isNotBlank(client.getDataAsString("ville")) && StringUtils.isBlank(villeCap));
                }

                return StringUtils.isNotBlank(value);
            }
        }).setResetOnClear();
        addressLines.add(city);

        final String voieValue = client.getVoie();
        (address = new CapAddresseFillFieldLine(CapAddressStep.SearchStreet, context.getString(R.string.adresse_voie), voieValue, new String[]{"streetName"}, Log_User.Element.FICHE_CLIENT_ADRESSE_VOIE) {
            @Override
            public void save(String value) {
                // The street is compared with the value loaded from the client, so leaving it
                // unchanged does not flag an address change.
                if(!StringUtils.equals(voieValue, value)) {
                    client.setAdressChange(true);
                    client.setVoie(value);
                }
            }

            @Override
            public boolean checkValue(String value) {
                return true;
            }
        }).setResetOnClear();
        addressLines.add(address);

        final String numValue = client.getNum();
        addressLines.add(new CapAddresseFillFieldLine(CapAddressStep.SearchStreetNumber, context.getString(R.string.adresse_numero), numValue, new String[]{"streetNumber", "streetNumberExt"}, Log_User.Element.FICHE_CLIENT_ADRESSE_NUMERO) {
            @Override
            public void save(String value) {
                if(!StringUtils.equals(numValue, value)) {
                    client.setAdressChange(true);
                    client.setNum(value);
                }
            }

            @Override
            protected void onValidated() {
                // When the number is not already marked OK, a CheckStreetNumber search is run with
                // the current country and the typed number.
                if(!isOK()) {
                    process.search(pays, CapAddressStep.CheckStreetNumber, getValue());
                }
            }

            @Override
            public boolean checkValue(String value) {
                return true;
            }
        });

        // Both complement lines start empty and have no suggestion keys, so refreshWith never
        // fills them; a non-blank value is appended to address1 with a space, e.g. "Bat A" plus
        // "Esc 2" gives "Bat A Esc 2".
        addressLines.add(new CapAddresseFillFieldLine(CapAddressStep.SearchBuilding, context.getString(R.string.adresse_complement_, 1), "", new String[]{}, Log_User.Element.FICHE_CLIENT_COMPLETMENT_UN) {
            @Override
            public void save(String value) {
                if (StringUtils.isNotBlank(value)) {
                    String address1 = client.getAddress1();
                    client.setAddress1(StringUtils.isNotBlank(address1) ? address1 +" "+ value : value);
                }
            }

            @Override
            public boolean checkValue(String value) {
                return true;
            }
        });

        addressLines.add(new CapAddresseFillFieldLine(CapAddressStep.SearchBuilding, context.getString(R.string.adresse_complement_, 2), "", new String[]{}, Log_User.Element.FICHE_CLIENT_COMPLEMENT_DEUX) {
            @Override
            public void save(String value) {
                if (StringUtils.isNotBlank(value)) {
                    String address1 = client.getAddress1();
                    client.setAddress1(StringUtils.isNotBlank(address1) ? address1 +" "+ value : value);
                }
            }

            @Override
            public boolean checkValue(String value) {
                return true;
            }
        });

        // Not a CapAddresseFillFieldLine, so notifyBloc and validate skip it; its only role is to
        // copy the process quality code onto the client's address when the form is saved.
        addressLines.add(new DummyField(null) {
            @Override
            public void save(Object o) {
                client.getGlAddres().setCapQuality(process.getCodeQualite());
            }
        });



        return addressLines;
    }

    /**
     * Pushes one suggestion into every search line; the country selector and the hidden line are
     * not refreshed.
     */
    private void notifyBloc(CapObjectAddress capObjectAddress){
        for (FillFieldLine f : addressLines){
            if(f instanceof CapAddresseFillFieldLine){
                ((CapAddresseFillFieldLine)f).refreshWith(capObjectAddress);
            }
        }
    }

    /**
     * Text line bound to one search step, with a list of keys that are read from a suggestion to
     * fill it.
     */
    private abstract class CapAddresseFillFieldLine extends AutocompleteFillFileldLineStateInfo{

        CapAddressStep step;
        /**
         * Keys read from a suggestion's content, in order; their non-blank values are joined by
         * spaces.
         */
        String[] capKeys;

        public CapAddresseFillFieldLine(CapAddressStep step, String title, String defaultValue, String[] capKeys, Log_User.Element elem, Object... params) {
            // By default a search is triggered while editing.
            this(AutocompleteFillFieldLine.When.edition, step, title, defaultValue, capKeys, elem, params );
        }

        public CapAddresseFillFieldLine(AutocompleteFillFieldLine.When when_declenchement, CapAddressStep step, String title, String defaultValue, String[] capKeys, Log_User.Element elem, Object... params) {
            this(Arrays.asList(when_declenchement), step, title, defaultValue, capKeys, elem, params);
        }

        public CapAddresseFillFieldLine(List<AutocompleteFillFieldLine.When> when_declenchement, CapAddressStep step, String title, String defaultValue, String[] capKeys, Log_User.Element elem, Object... params) {
            super(when_declenchement, title, LINE_STYLE.CLIENT_DATA, defaultValue, elem, params);
            this.step = step;
            this.capKeys = capKeys;
            // Each new line becomes current, so after getLines the last complement line is current
            // until a line triggers a search.
            if(listener != null){
                listener.setCurrent(this);
            }
        }

        /**
         * Example: keys streetNumber and streetNumberExt with values "12" and "bis" give "12 bis"
         * and mark the line OK. Blank values are skipped. If none remain, the line is still marked
         * OK when the suggestion is already past this line's step, and otherwise its state is
         * cleared.
         */
        public void refreshWith(CapObjectAddress content) {
            List<String> refresh = new ArrayList<>();
            for (String s : capKeys){
                String cap_value = GetterUtil.getString(content.getContent(), s);
                if(StringUtils.isNotBlank(cap_value)){
                    refresh.add(cap_value);
                }
            }
            if(!refresh.isEmpty()){
                setValue(StringUtils.join(refresh, " "));
                fieldStateInfos.setState(true);
            }else if (step.isUpper(content)){
                //Si il n'y a pas de valeur mais que l'étape de recherche est inférieur donc "réussie"
                fieldStateInfos.clear();
                fieldStateInfos.setState(true);
            }else{
                fieldStateInfos.clear();
            }
        }

        @Override
        public void onTrigger() {
            // Marking this line current first routes the waiting state, suggestions and lock
            // messages of this search back to it.
            listener.setCurrent(this);
            process.search(pays, step, getValue());
        }

        public void display(List<CapObjectAddress> addresses) {
            displaySuggestions(context, addresses);
        }

        @Override
        public <T> void onSelectedItem(T item) {
            // The process is told of the choice before the refresh, so later save and checkValue
            // calls read this suggestion.
            process.selectSuggestion((CapObjectAddress) item);
            notifyBloc((CapObjectAddress) item);
            setWaiting(false);
            setState(true);
        }
    }

    /**
     * Forwards process callbacks to the current line, except validate, which marks every search
     * line OK.
     */
    private class capAddressProcessListener implements CapAddresseProcess.ProcessListener{
        private CapAddresseFillFieldLine current;

        void setCurrent(CapAddresseFillFieldLine current){
            this.current = current;
        }

        @Override
        public void beginSearch() {
            current.setWaiting(true);
        }

        @Override
        public void endingSearch() {
            current.setWaiting(false);
        }

        @Override
        public void askSuggestions(List<CapObjectAddress> objectAddresses) {
            current.display(objectAddresses);
        }

        @Override
        public void validate() {
            for (FillFieldLine f : addressLines){
                if(f instanceof CapAddresseFillFieldLine){
                    ((CapAddresseFillFieldLine)f).setState(true);
                }
            }
        }

        @Override
        public void displayLockMessage(String message) {
            current.addInfos(message);
        }

        @Override
        public void setStateOK() {
            current.setState(true);
        }

    }
}
