/*
 * Declares the empty ILog_User interface, which has no members.
 */
package fr.zalritia.tpe.utils.logging;

/** Journal des actions de l'utilisateur, fourni par l'application. */
public class Log_User {

    public interface ILog_User {
    }
}
