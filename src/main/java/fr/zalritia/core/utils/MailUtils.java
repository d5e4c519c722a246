/*
 * Builds a mail intent from a MailContent and opens the system chooser so the user picks a mail
 * app. With no attachments the intent is a single send; otherwise it is a multiple send carrying
 * the attachment URIs.
 */
package fr.zalritia.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Envoi d'un courriel par l'application de messagerie de l'appareil.
 */
public class MailUtils {

    public static class MailContent {
        public String[] to = new String[0];
        public String objet = "";
        public String message = "";
        public ArrayList<Uri> attachments = new ArrayList<>();
    }

    public static void sendMail(Activity activity, MailContent mail) {
        Intent intent = new Intent(mail.attachments.isEmpty() ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        // message/rfc822 limits the chooser to apps that handle mail.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, mail.to);
        intent.putExtra(Intent.EXTRA_SUBJECT, mail.objet);
        intent.putExtra(Intent.EXTRA_TEXT, mail.message);
        if (!mail.attachments.isEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mail.attachments);
            // Grants the chosen app read access to the attached content URIs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(Intent.createChooser(intent, mail.objet));
    }
}
