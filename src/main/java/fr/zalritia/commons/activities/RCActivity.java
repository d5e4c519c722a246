package fr.zalritia.commons.activities;

import fr.zalritia.commons.ui.RCFragmentActivity;

/**
 * A full screen of the library that does its own layout (no tablet header).
 */
public abstract class RCActivity extends RCFragmentActivity {
}
