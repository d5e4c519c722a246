/*
 * Wraps a RetourArticle in the popup layout. The title comes from it, the close button finishes
 * the activity, and its content view is added to the container.
 */
package fr.zalritia.commons.activities.popup;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCPopupActivity;
import fr.zalritia.commons.activities.retour.RetourArticle;

/**
 * Tablet popup of the article return (see RetourArticle).
 */
public class RetourActivity extends RCPopupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_retour);
        RetourArticle retourArticle = new RetourArticle(this);
        ((TextView) findViewById(R.id.popup_retour_titre)).setText(retourArticle.getTitle());
        findViewById(R.id.popup_retour_close).setOnClickListener(v -> finish());
        LinearLayout container = findViewById(R.id.popup_retour_container);
        // The container is passed so the content can be inflated against it, and the result is
        // then added explicitly.
        container.addView(retourArticle.getContentLayout(container));
    }
}
