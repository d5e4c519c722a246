/*
 * Runs payment commands through the PCL service instead of the C3 network: getC3NetInterface
 * returns null, and the PCL api and utils interfaces come from JC3ApiUtils. A C3 command is
 * converted to a PclApiTransactionIn and sent to the PCL service under pclInterfaceLock_. The
 * PclApiTransactionOut that comes back is converted to a C3 response. processPclPaymentCmde offers
 * the same PCL path to callers that already hold a PCL request, wrapped in the parent's pre- and
 * post-processing.
 */
package com.alnolix.fr.jc3api.pclpay;

import com.alnolix.fr.jc3api.JC3ApiC3Cmde;
import com.alnolix.fr.jc3api.JC3ApiC3Rspn;
import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiInterface2;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.JC3ApiUtils;
import com.alnolix.fr.jc3api.c3net.C3NetInterface;
import com.alnolix.fr.jc3api.pclapi.PclApiInterface;
import com.alnolix.fr.jc3api.pclapi.PclApiTransactionIn;
import com.alnolix.fr.jc3api.pclapi.PclApiTransactionOut;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterface;

import org.apache.log4j.Logger;

/*
 * Interface used to connect with PCL application (PCL payment mode)
 */
public class JC3ApiInterfacePclPayment extends JC3ApiInterface2 {

    /*
     * Constructors
     */
    public JC3ApiInterfacePclPayment(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams apiParams) {
        super(callbacks, apiParams);
    }
    public JC3ApiInterfacePclPayment(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams apiParams, Logger logger) {
        super(callbacks, apiParams, logger);
    }

    @Override
    public String getInterfaceName() {
        return "PCL PAYMENT";
    }

    @Override
    public C3NetInterface getC3NetInterface() {
        return null; // unused in PCL payment mode
    }

    @Override
    public PclApiInterface getPclApiInterface() {
        return JC3ApiUtils.getPclApiInterface(callbacks_, params_, logger_);
    }

    @Override
    public PclUtilsInterface getPclUtilsInterface() {
        return JC3ApiUtils.getPclUtilsInterface(callbacks_, params_, logger_);
    }

    @Override
    public JC3ApiC3Rspn doProcessC3Cmde(JC3ApiC3Cmde c3Cmde) {

        // IllegalArgumentException from fromC3Cmde, for an unsupported operation or an amount over
        // 99999999, is not caught here and reaches the caller.
        PclApiTransactionIn pclCmde = PclApiTransactionIn.fromC3Cmde(c3Cmde, logger_);

        PclApiTransactionOut pclRspn = doProcessPclPaymentCmde(pclCmde);
        // Null means PCL was not started or the transaction failed; it is passed up as a null C3
        // response.
        if (pclRspn == null) {
            return null;
        }

        boolean C3_API_MODE_EXTENDED = params_.isC3ApiExtended();
        // The response's terminal number comes from the C3 command, and the parameters choose
        // between the plain and the extended response.
        return pclRspn.toC3Rspn(C3_API_MODE_EXTENDED, c3Cmde.getcTermNum(), logger_);
    }

    public PclApiTransactionOut processPclPaymentCmde(PclApiTransactionIn pclCmde) {
        PclApiTransactionOut pclRspn = null;
        try {
            // When pre-processing refuses, null is returned at once, but the finally block still
            // runs post-processing, so each started call is paired with a post-processing call.
            if (processC3CmdePreProcessing(null) == false) {
                return null;
            }
            pclRspn = doProcessPclPaymentCmde(pclCmde);
        } finally {
            processC3CmdePostProcessing(null);
        }
        return pclRspn;
    }

    private PclApiTransactionOut doProcessPclPaymentCmde(PclApiTransactionIn pclCmde) {

        PclApiTransactionOut pclRspn;

        // Holding pclInterfaceLock_ serialises payment calls made through this method, and it
        // keeps the null check and the transaction under the same lock.
        synchronized(pclInterfaceLock_) {
            if (pclApiInterface_ != null) {

                logger_.info("PCL payment command : " + pclCmde.toString());

                /*
                 * PclApiTransactionOut to hold PCL response
                 */
                pclRspn = new PclApiTransactionOut();

                // API called here !
                JC3ApiUtils.displayInfoOnPos(callbacks_, params_.getPclPaymentPosDisplay(), false);
                // The service fills pclRspn in place and returns true on success; on false,
                // whatever it wrote is dropped and null is returned.
                boolean pclRc = pclApiInterface_.pclServiceDoTransaction(pclCmde, pclRspn);
                if (pclRc) {
                    logger_.info("PCL payment response : " + pclRspn.toString());
                } else {
                    pclRspn = null; // failure to process command
                }
            } else {
                logger_.error("PCL not started !");
                pclRspn = null; // failure to process command
            }
        }
        return pclRspn;
    }
}
