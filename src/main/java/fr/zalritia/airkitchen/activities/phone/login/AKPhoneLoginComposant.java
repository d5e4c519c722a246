/*
 * Phone login component that binds a seller spinner and a forgotten-password label from its
 * inflated layout. In badge mode it hides the spinner; otherwise it fills the spinner with the
 * given sellers and reports the selected one to the base LoginScreen. The remaining overrides give
 * the base class the view ids for the password, connection and no-seller message.
 */
package fr.zalritia.airkitchen.activities.phone.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.commons.Appium;
import fr.zalritia.commons.activities.login.LoginScreen;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.core.model.LMBVendeur;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AKPhoneLoginComposant  extends LoginScreen {
    private TextView txtMdpOublie;
    private Spinner spinnerVendeur;

    public AKPhoneLoginComposant(Activity activity, ViewGroup parentView, boolean isByDeepLink) {
        super(activity, parentView, isByDeepLink);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup parent) {
        // Inflates with a null root, so the parent argument is ignored and the layout's root
        // layout parameters are dropped.
        return inflater.inflate(R.layout.ak_phone_login_component, null);
    }

    @Override
    protected void bindView() {
        spinnerVendeur = itemView.findViewById(R.id.portable_vendeur_login);
        txtMdpOublie = itemView.findViewById(R.id.forgotten_pwd);

        // Must follow the lookups above, because it tags txtMdpOublie with an Appium id.
        initAppiumIds();
    }

    @Override
    protected void displayBadgeMode() {
        spinnerVendeur.setVisibility(View.GONE);
        displayIdentificationManuelle(false);
    }

    @Override
    protected void displayVendeurs(List<LMBVendeur> list) {
        // Sorts the caller's list in place by lowercased toString, so "bob" comes before "Carl",
        // where a case-sensitive sort would put "Carl" first.
        Collections.sort(list, (o1, o2) -> StringUtils.lowerCase(o1.toString()).compareTo(StringUtils.lowerCase(o2.toString())));

        spinnerVendeur.setVisibility(View.VISIBLE);
        LMBAdvancedSpinnerAdapter<LMBVendeur> adapter = new LMBAdvancedSpinnerAdapter<>("", list);
        adapter.setBaseLayoutID(R.layout.spinner_base_rounded_grey);

        spinnerVendeur.setAdapter(adapter);
        spinnerVendeur.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                setSelectedVendeur(((LMBVendeur) spinnerVendeur.getSelectedItem()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Reports the initial selection directly instead of waiting for the listener. With an
        // empty list, getSelectedItem returns null, and null is passed on.
        setSelectedVendeur(((LMBVendeur)spinnerVendeur.getSelectedItem()));
    }

    @Override
    protected int getPasswordResId() {
        return R.id.portable_vendeur_password;
    }

    @Override
    protected int getNfcResId() {
        return -1;
    }

    @Override
    protected int getIdentifiantSearchEditTextResId() {
        return -1;
    }

    @Override
    protected int getConnectionResId() {
        return R.id.portable_vendeur_connect;
    }

    @Override
    protected int getMessageNoVendeurResId() {
        return R.id.portable_message_no_vendeur;
    }


    @Override
    public int getLimit() {
        return 5;
    }

    private void initAppiumIds() {
        Appium.setId(txtMdpOublie, Appium.AppiumId.LOGIN_CHAMP_MDP_OUBLIE);
    }

}
