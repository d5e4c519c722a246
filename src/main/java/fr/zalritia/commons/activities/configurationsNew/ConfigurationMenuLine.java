/*
 * Pairs a configuration window with the log element recorded when its menu line is tapped; the
 * line title is read from the window each time getTitle is called.
 */
package fr.zalritia.commons.activities.configurationsNew;

import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.core.logger.Log_User;

/**
 * One entry of the configuration menu: the window it opens.
 */
public class ConfigurationMenuLine {

    private final ConfigurationWindow window;
    /**
     * The user-log element passed to Log_User.logClick on a tap.
     */
    private final Log_User.Element element;

    public ConfigurationMenuLine(ConfigurationWindow window, Log_User.Element element) {
        this.window = window;
        this.element = element;
    }

    public ConfigurationWindow getWindow() {
        return window;
    }

    public Log_User.Element getElement() {
        return element;
    }

    public String getTitle() {
        return window.getTitle();
    }
}
