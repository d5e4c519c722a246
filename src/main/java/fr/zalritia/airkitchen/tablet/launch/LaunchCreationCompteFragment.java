/*
 * Collects company, last name, first name and email for a new account, checks that none is blank,
 * and runs the account-creation task. The host activity must implement OnCompteValidation:
 * onAttach casts it, the create button hands it the validation result, and it decides whether to
 * call launchCreationCompte. The task's outcomes come back through the LMBCreateAccountTask
 * listener methods and are passed on to the host with the entered CompteInfos, which can be given
 * to the second constructor to refill the form when it is rebuilt.
 */
package fr.zalritia.airkitchen.tablet.launch;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import fr.zalritia.airkitchen.R;
import fr.zalritia.commons.graphics.typeface.EditTextHintTopCompoundView;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.account.LMBCreateAccountTask;

import org.apache.commons.lang3.StringUtils;

public class LaunchCreationCompteFragment extends Fragment implements LMBCreateAccountTask.OnCreateAccountResultListener {

    private EditTextHintTopCompoundView entreprise, nom, prenom, mail;
    private OnCompteValidation onCompteValidation;
    private Context context;
    private CompteInfos compteInfos;

    public LaunchCreationCompteFragment() {
    }

    /**
     * Keeps the infos to restore; onCreateView copies them into the fields once the views exist.
     */
    public LaunchCreationCompteFragment(CompteInfos compteInfosRestores) {
        this.compteInfos = compteInfosRestores;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Prefers the container's context, then the activity, then getContext; the chosen context
        // is later handed to the account task.
        if(container!=null){
            context = container.getContext();
        } else {
            if(getActivity()!=null){
                context = getActivity();
            } else {
                context = getContext();
            }
        }

        View rootView;
        if (CommonsCore.isTabMode()) {
            rootView = inflater.inflate(R.layout.tab_creation_compte_fragment, container, false);
        } else {
            rootView = inflater.inflate(R.layout.pad_creation_compte_fragment, container, false);
        }
        initContent(rootView);
        if(compteInfos!=null){
            setCompteInfos(compteInfos);
        }
        return rootView;
    }

    private void initContent(View rootView) {
        entreprise = rootView.findViewById(R.id.champ_entreprise_creation_compte);
        nom = rootView.findViewById(R.id.champ_nom_creation_compte);
        prenom = rootView.findViewById(R.id.champ_prenom_creation_compte);
        mail = rootView.findViewById(R.id.champ_mail_creation_compte);
        // The button does not create the account; it only tells the host whether every field is
        // filled.
        rootView.findViewById(R.id.btn_creer_compte).setOnClickListener(view -> onCompteValidation.onLaunchValidation(checkChamps()));
        rootView.findViewById(R.id.txt_connecter).setOnClickListener(view -> onCompteValidation.onGoToConnexion());
    }

    /**
     * Each field is checked with no early return, so all blank fields are flagged at once and
     * fields filled since the last try lose their error state. Whitespace-only text counts as
     * blank.
     */
    public boolean checkChamps() {
        boolean validState = true;
        if (StringUtils.isBlank(entreprise.getText())) {
            entreprise.setErrorState(true);
            validState = false;
        } else {
            entreprise.setErrorState(false);
        }

        if (StringUtils.isBlank(nom.getText())) {
            nom.setErrorState(true);
            validState = false;
        } else {
            nom.setErrorState(false);
        }

        if (StringUtils.isBlank(prenom.getText())) {
            prenom.setErrorState(true);
            validState = false;
        } else {
            prenom.setErrorState(false);
        }

        if (StringUtils.isBlank(mail.getText())) {
            mail.setErrorState(true);
            validState = false;
        } else {
            mail.setErrorState(false);
        }

        return validState;
    }


    public void launchCreationCompte() {
        // A new snapshot of the current field text; the three result callbacks pass this same
        // object on to the host.
        compteInfos = new CompteInfos();
        compteInfos.setEntreprise(entreprise.getText());
        compteInfos.setNom(nom.getText());
        compteInfos.setPrenom(prenom.getText());
        compteInfos.setMail(mail.getText());

        // The task starts 500 ms later on a Handler tied to the calling thread's looper. Inside
        // the lambda, nom and mail are local copies read from compteInfos and hide the view fields
        // of the same name.
        new Handler().postDelayed(() -> {
            String pren = compteInfos.prenom;
            String nom = compteInfos.nom;
            String mail = compteInfos.mail;
            String mdp = compteInfos.mdp;
            new LMBCreateAccountTask(context, nom, pren, mail, mdp, LaunchCreationCompteFragment.this).execute();
        }, 500);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context does not implement OnCompteValidation.
        onCompteValidation = (OnCompteValidation) context;
    }

    @Override
    public void onFailNoConnection() {
        onCompteValidation.onFailNoConnection(compteInfos);
    }

    @Override
    public void onFailEmailExisting() {
        onCompteValidation.onFailEmailExisting(compteInfos);
    }

    @Override
    public void onAccountCreated() {
        onCompteValidation.onCompteCreationSuccessful(compteInfos);
    }

    private void setCompteInfos(CompteInfos compteInfosRestores){
        entreprise.setText(compteInfosRestores.entreprise);
        nom.setText(compteInfosRestores.nom);
        prenom.setText(compteInfosRestores.prenom);
        mail.setText(compteInfosRestores.mail);
    }

    /**
     * Every field starts as an empty string, so an instance holds null only if a setter stored it.
     */
    public static class CompteInfos {
        String entreprise = "";
        public String nom = "";
        String prenom = "";
        public String mail = "";
        String mdp = "";

        CompteInfos() {
        }


        void setEntreprise(String entreprise) {
            this.entreprise = entreprise;
        }

        void setNom(String nom) {
            this.nom = nom;
        }

        void setPrenom(String prenom) {
            this.prenom = prenom;
        }

        void setMail(String mail) {
            this.mail = mail;
        }

    }

    public interface OnCompteValidation {
        void onLaunchValidation(boolean validState);
        void onFailNoConnection(CompteInfos compteInfos);
        void onFailEmailExisting(CompteInfos infos);
        void onCompteCreationSuccessful(CompteInfos infos);
        void onGoToConnexion();
    }
}
