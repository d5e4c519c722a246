package com.alnolix.fr.jc3api.c3uk;

import com.alnolix.fr.jc3api.JC3ApiC3Cmde;
import com.alnolix.fr.jc3api.JC3ApiC3Connection;
import com.alnolix.fr.jc3api.JC3ApiC3Net;
import com.alnolix.fr.jc3api.JC3ApiC3Rspn;
import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiInterfaceNet;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.JC3ApiUtils;
import com.alnolix.fr.jc3api.c3net.C3NetInterface;
import com.alnolix.fr.jc3api.pclapi.PclApiInterface;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterface;

import org.apache.log4j.Logger;

/**
 * JC3ApiInterfaceNetUK - implémentation d'une interface "-Net" en UK.
 * <p>
 * Les interfaces "-NetUK" utilisent uniquement l'interface "-Net".
 * </p>
 */
public class JC3ApiInterfaceNetUK extends JC3ApiInterfaceUK
{
    /**
     * This starts at 1, so before any command has run getC3NetError reports a non-zero code.
     */
    protected int c3NetError_ = 1;

    public JC3ApiInterfaceNetUK(JC3ApiInterface.JC3ApiCallbacks callbacks,
            JC3ApiParams params)
    {
        super(callbacks, params);
    }

    public JC3ApiInterfaceNetUK(JC3ApiInterface.JC3ApiCallbacks callbacks,
            JC3ApiParams params, Logger logger)
    {
        super(callbacks, params, logger);
    }

    /**
     * Récupération de l'erreur C3NET.
     * 
     * @return le code d'erreur C3NET.
     */
    public int getC3NetError()
    {
        return c3NetError_;
    }

    /**
     * Demande d'arrêt du traitement en cours.
     * <p>
     * Une nouvelle instance de "JC3ApiC3Net" est créée de manière à ne pas
     * interférer <br>
     * avec l'instance en cours de traitement.
     * </p>
     * 
     * @return le résultat de l'arrêt renvoyé par "JC3ApiC3Net".
     */
    @Override
    public boolean halt()
    {
        // Halt uses a fresh JC3ApiC3Net instead of the one serving the current command, so
        // stopping does not disturb that exchange. The connect timeout comes from params as a
        // decimal string and a bad value throws NumberFormatException. The second timeout is fixed
        // at 10000 ms.
        long timeoutCnx = Long.parseLong(params_.getC3NetTimeoutConnect());
        JC3ApiC3Net c3Net = new JC3ApiC3Net(null, params_, null, logger_,
                timeoutCnx, 10000L); // !!! doit
                                     // être
                                     // instancié
                                     // !!!
        return c3Net.halt();
    }

    /**
     * Récupération de l'interface PclApi.
     * 
     * @return l'interface PclApi.
     */
    @Override
    public PclApiInterface getPclApiInterface()
    {
        return JC3ApiUtils.getPclApiInterface(callbacks_, params_, logger_);
    }

    /**
     * Récupération de l'interface PclUtils.
     * 
     * @return l'interface PclUtils.
     */
    @Override
    public PclUtilsInterface getPclUtilsInterface()
    {
        return JC3ApiUtils.getPclUtilsInterface(callbacks_, params_, logger_);
    }

    /**
     * Récupération de l'interface C3Net.
     * 
     * @return l'interface C3Net.
     */
    @Override
    public C3NetInterface getC3NetInterface()
    {
        return JC3ApiUtils.getC3NetInterface(callbacks_, params_, logger_);
    }

    /**
     * Traitement d'une commande C3A.
     * 
     * @param pCmd la commande C3A.
     * @return l'instance de la réponse.
     */
    @Override
    public JC3ApiC3Rspn doProcessC3Cmde(JC3ApiC3Cmde pCmd)
    {
        JC3ApiC3Rspn rspn;
        int exch;

        // The extended UK response type is used only when extended C3Api mode is on. Otherwise a
        // plain JC3ApiC3Rspn is filled.
        if (!params_.isC3ApiExtended())
        {
            rspn = new JC3ApiC3Rspn();
        }
        else
        {
            rspn = new JC3ApiC3RspnExtUK();
        }
        // The exchange status is kept in c3NetError_ for every command, so getC3NetError reports
        // the last call, and 0 after a success.
        exch = JC3ApiInterfaceNet.c3NetProcessC3Cmde(callbacks_, params_,
                c3Operation_, pCmd, rspn, logger_);
        c3NetError_ = exch;
        // Any non-zero status overwrites the response with an internal C3A error mapped from that
        // status, so callers never see a partly filled response.
        if (exch != 0)
            rspn.fillWithInternalError(JC3ApiC3Connection
                    .intStatusToC3AError(exch));

        // Renvoi de la réponse
        return rspn;
    }

    /**
     * Acces au nom de l'interface utilisée.
     * 
     * @return "C3NET-UK".
     */
    @Override
    public String getInterfaceName()
    {
        // This fixed name identifies the Net UK variant of the interface.
        return "C3NET-UK";
    }
}
