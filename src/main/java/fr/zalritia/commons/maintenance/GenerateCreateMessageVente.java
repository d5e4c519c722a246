/*
 * Maintenance screen that builds the JSON message for creating a chosen sale and records it in a
 * scratch queue table. getView makes sure that table exists, fills a spinner with every sale's
 * ticket reference and wires three buttons: generate for the selected ticket, empty the table, and
 * export it. Generation loads the sale, wraps it in a CREATE event that names the scratch table,
 * shows the message text and inserts the event. Export writes the table as CSV to external storage
 * and opens a mail with the file attached.
 */
package fr.zalritia.commons.maintenance;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.MailUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class GenerateCreateMessageVente extends TestWindow {

    private Spinner spinnerVentes;

    public GenerateCreateMessageVente(Activity activity) {
        super(activity);
    }

    @Override
    public View getView() {
        // IF NOT EXISTS lets getView run again without losing earlier rows; columns hold message
        // type, object id, message text and creation and send dates.
        DatabaseMaster.getInstance().execSQL("CREATE TABLE IF NOT EXISTS 'esb_emission_queue_temp' (" +
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT," +
                "'ref_msg_type' TEXT," +
                "'id_objet_rc' INTEGER," +
                "'message' TEXT," +
                "'date_creation' TEXT," +
                "'date_envoi' TEXT)");
        View testLayout = activity.getLayoutInflater().inflate(R.layout.generate_create_vente_test_window, null, false);
        spinnerVentes = (Spinner)testLayout.findViewById(R.id.spinner_vente_to_create);
        final EditText txtMessage = (EditText)testLayout.findViewById(R.id.txt_message_generated);
        
        // Every ref_ticket in ventes, in the order the query returns them.
        List<String> ventesIds = QueryExecutor.rawSelectValues("SELECT ref_ticket from ventes");
        LMBAdvancedSpinnerAdapter<String> adapter = new LMBAdvancedSpinnerAdapter<String>("Ticket", ventesIds);
        spinnerVentes.setAdapter(adapter);

        testLayout.findViewById(R.id.btn_generer_message).setOnClickListener(view -> {
            final String refTicket = GetterUtil.getString(spinnerVentes.getSelectedItem());
            // A null, empty or whitespace-only selection shows a prompt instead of querying.
            if(StringUtils.isNotBlank(refTicket)){
                // Single quotes are doubled so the ticket reference stays inside the SQL literal
                LMBVente vente = UIFront.get(LMBVente.class, "ref_ticket = '"+refTicket.replace("'", "''")+"'",true);

                if(vente != null) {
                    vente.onLoadedFromDatabase();

                    // Anonymous subclass whose only change is getSQLTable, so the event handed to
                    // QueryExecutor.insert names esb_emission_queue_temp.
                    LMBEvent event = new LMBEvent(LMBEvent.Type.CREATE, vente){
                        @Override
                        public String getSQLTable() {
                            return "esb_emission_queue_temp";
                        }
                    };

                    // If JSON building throws, the trace is printed and the text box keeps its old
                    // content, but the event is still inserted below.
                    try {
                        String msg = event.generateJSONMessage();
                        txtMessage.setText(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    QueryExecutor.insert(event);
                }else {
                    RCToast.makeText(activity, "Vente nulle", Toast.LENGTH_SHORT);
                }
            }else{
                RCToast.makeText(activity, "Veuillez sélectionner une vente", Toast.LENGTH_SHORT);
            }
        });
        testLayout.findViewById(R.id.clear_table).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes every row but keeps the table.
                DatabaseMaster.getInstance().execSQL("DELETE FROM 'esb_emission_queue_temp'");
            }
        });
        testLayout.findViewById(R.id.btn_send_mail).setOnClickListener(view -> exportTempsMessage());

        return testLayout;
    }

    /**
     * Writes the scratch table as esb_emission_queue.csv in the app's external folder, then hands
     * MailUtils a mail with that file attached as a file Uri.
     */
    public void exportTempsMessage(){
        File exportFile = FileUtils.createFile(AppFileStorage.getAppExternalFolderPath() + File.separator + "esb_emission_queue.csv", true);
        String content = LMBDatabase.exportToCSV("esb_emission_queue_temp");
        FileUtils.putContent(exportFile, content);

        ArrayList<Uri> files = new ArrayList<>();
        files.add(Uri.fromFile(exportFile));
        MailUtils.MailContent mail = new MailUtils.MailContent();
        mail.objet = RCCommons.getAppName(activity) + " - Fichiers esb_emission_queue_temp.csv de sauvegarde";
        mail.attachments = files;
        mail.to = new String[]{"dev@example.com"};
        MailUtils.sendMail(activity, mail);
    }
}
