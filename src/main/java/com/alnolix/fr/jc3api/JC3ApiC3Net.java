package com.alnolix.fr.jc3api;

import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.ConnectionClosedByPeerException;
import com.alnolix.de.jcomm.ReadTimeoutException;
import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.ByteBuffer;
import com.alnolix.de.jutils.Timer;
import com.alnolix.fr.jc3api.json.JsonCallback;
import com.alnolix.fr.jc3api.plugin.JC3ApiCommsPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.LongBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * JC3ApiC3Net
 * <br><br>
 * Esta clase implementa el protocolo de comunicación de C3 Net por RS232/TCP/IP.
 */
public class JC3ApiC3Net implements JC3ApiGetKeyThread.FrameBuilder, JC3ApiConstants
{
    /**
     * Máquina de estados para la lectura de datos
     */
    enum READ_STATES
    {
        UNSET,

        /**
         * Estado de lectura de los datos de una trama fuera del contexto de un caracter DLE
         * (byte de valor 16 en decimal).
         */
        RX_DATA,

        /**
         * Estado de lectura de datos de una trama en el contexto de un caracter DLE
         * (byte de valor 16 en decimal).
         */
        RX_DATA_DLE,

        /**
         * Trama completa recibida (DLE ETX).
         */
        RX_END
    }

    /**
     * Interfaz para enviar eventos (DISPLAY, GETKEY, GETSTRING, GETSECURITY, etc.) al
     * aplicativo ECR que está usando la API.
     */
    protected JC3ApiInterface.JC3ApiCallbacks callbacks_;

    /**
     * Parámetros de la conexión hacia el puesto C3 (RS232 ó IP/puerto, poll de teclado,
     * plugin de comunicaciones, etc.).
     */
    protected JC3ApiParams params_;

    /**
     * Operación C3 opcional que se procesa tras obtener la conexión al puesto C3
     * (puede ser <i>null</i>).
     */
    protected JC3ApiConstants.C3Operations c3Operation_;
    /**
     * Flag indicativo del tipo de operación C3 que se trata. Si se usa una operación
     * unbreakable, no se aceptan keys provenientes del usuario de la API.
     */
    protected boolean c3OperationUnbreakable_;
    /**
     * Flag indicativo de si el puesto C3 está esperando una input key proveniente del
     * usuario de la API.
     */
    protected boolean c3WaitingForKey_;

    /**
     * Objeto de trazas log
     */
    protected Logger logger_;

    /**
     * Timeout para la conexión en milisegundos.
     */
    protected long connectTo_;
    /**
     * Timeout para recibir el C3NET BEGIN confirm en milisegundos.
     */
    protected long beginTo_;
    /**
     * Timeout de la operación en milisegundos.
     */
    protected long operationTo_;

    /**
     * Código de retorno de la sesión de comunicación.
     */
    protected int sessionRet_;

    /**
     * Número de ECR.
     */
    protected String tpvNumber_;
    /**
     * Temporizador de la sesión de comunicación.
     */
    protected Timer timer_;

    /**
     * Parámetro de salida de datos (tramas tx C3NET).
     */
    protected JC3ApiByteBuffer txFrame_;
    /**
     * Parámetro de entrada de datos (tramas rx C3NET).
     */
    protected JC3ApiByteBuffer rxFrame_;

    /**
     * Buffer de entrada de datos para el último comando de tipo DISPLAY IMAGE.
     */
    protected JC3ApiByteBuffer imageContents_;
    /**
     * Tipo de la imagen en curso (DISPLAY IMAGE extendido).
     */
    protected JC3ApiConstants.C3ImageTypes imageType_;
    /**
     * Modo de compresión de la imagen en curso.
     */
    protected JC3ApiConstants.C3CompressionModes imageEncoding_;
    /**
     * Simbología del código de barras en curso.
     */
    protected JC3ApiConstants.C3BarcodeSymbologies barcodeSymbology_;

    /**
     * Buffer donde se acumula el contenido del ticket.
     */
    protected JC3ApiByteBuffer ticketContents_;

    /**
     * Canal lógico de transporte para la conexión con el puesto C3
     */
    protected JC3ApiC3Connection transportConnection_;
    /**
     * Canal lógico de comunicación C3NET, que usa el transporte dado
     */
    protected JC3ApiC3NetConnection c3NetConnection_;

    /**
     * Objeto de hilo alternativo para la captación de teclado de forma asincrona
     */
    protected JC3ApiGetKeyThread getKeyThread_;

    /**
     * Flag para determinar si se usa o no el hilo alternativo
     */
    protected boolean pollKeyInThread_;
    /**
     * Frecuencia (en ms) con la que se hace el poll de teclado
     */
    protected long pollKeyFrequency_;

    /**
     * Cerrojo para bloquear el hilo principal mientras se lee del callback
     */
    protected ReentrantLock callbacksLock_;

    /**
     * Lista de teclas que el hilo alternativo de teclado ha mandado enviar al puesto C3
     */
    protected List<Integer> sendKeyList_;

    /**
     * JC3ApiC3Net
     * <br><br>
     * Instancia una clase para transacciones en puestos C3.
     *
     * @param callbacks_         Objetos callback para eventos que la librería C3 API lanza (puede ser <i>null</i>).
     * @param params_             Instancia de clase con parámetros para la conexión.
     * @param c3Operation        Operación C3 opcional que se procesa tras obtener la conexión
     *                           al puesto C3 (puede ser <i>null</i>).
     * @param logger_             Instancia logger para volcar mensajes de log.
     * @param connectTo          Timeout de conexión con el puesto C3, en milisegundos.
     * @param beginTo            Timeout para el comando de begin, en milisegundos.
     * @param operationTo        Timeout para la operación, en milisegundos.
     *
     */
    public JC3ApiC3Net(JC3ApiInterface.JC3ApiCallbacks callbacks_,
                       JC3ApiParams params_,
                       JC3ApiConstants.C3Operations c3Operation,
                       Logger logger_,
                       long connectTo,
                       long beginTo,
                       long operationTo)
    {
        this.callbacks_ = callbacks_;
        this.params_ = params_;
        this.c3Operation_ = c3Operation;

        // An unbreakable operation makes writeKey drop user keys until processCallback clears the
        // flag on a DISPLAY mode outside 0, 1, 2, 5, 6 and 7.
        c3OperationUnbreakable_ = false;
        if (c3Operation != null)
        {
            if (c3Operation.isUnbreakableOperation() == true)
            {
                c3OperationUnbreakable_ = true;
            }
        }

        c3WaitingForKey_ = false;

        this.logger_ = logger_;
        connectTo_ = connectTo;
        beginTo_ = beginTo;
        operationTo_ = operationTo;
        // Defaults to 1, the code used for NACK and uninterpretable responses.
        sessionRet_ = 1;
        tpvNumber_ = null;

        //
        // Variables inicializadas en la creación de la conexión
        //
        timer_ = null;
        txFrame_ = null;
        rxFrame_ = null;
        imageContents_ = null;
        imageType_ = null;
        imageEncoding_ = null;
        barcodeSymbology_ = null;
        ticketContents_ = null;
        transportConnection_ = null;
        c3NetConnection_ = null;
        getKeyThread_ = null;

        // The poll frequency is clamped to the range 100..500 ms. For example, a configured "50"
        // becomes 100 and "1000" becomes 500. A non-numeric value throws NumberFormatException
        // from the constructor.
        pollKeyInThread_ = params_.isC3NetPollKeyMethodThread();
        pollKeyFrequency_ = Long.parseLong(params_.getC3NetPollKeyFrequency());
        if (pollKeyFrequency_ < 100)
        {
            pollKeyFrequency_ = 100;
        }
        else if (pollKeyFrequency_ > 500)
        {
            pollKeyFrequency_ = 500;
        }

        // The lock and key queue exist only in thread mode; every use of them elsewhere is guarded
        // by pollKeyInThread_, and would hit a null otherwise.
        if (pollKeyInThread_ == true)
        {
            callbacksLock_ = new ReentrantLock();
            sendKeyList_ = new ArrayList<Integer>();
        }
        else
        {
            callbacksLock_ = null;
            sendKeyList_ = null;
        }
    }

    /**
     * JC3ApiC3Net (Constructor).
     *
     * @param callbacks_         Objetos callback para eventos que la librería C3 API lanza (puede ser <i>null</i>).
     * @param params_             Instancia de clase con parámetros para la conexión.
     * @param c3Operation_       Operación C3 opcional que se procesa tras obtener la conexión
     *                           al puesto C3 (puede ser <i>null</i>).
     * @param logger_             Instancia logger para volcar mensajes de log.
     * @param connectTo_         Timeout de conexión con el puesto C3, en milisegundos.
     * @param operationTo_       Timeout para la operación, en milisegundos.
     */
    public JC3ApiC3Net(JC3ApiInterface.JC3ApiCallbacks callbacks_,
                       JC3ApiParams params_,
                       JC3ApiConstants.C3Operations c3Operation_,
                       Logger logger_,
                       long connectTo_,
                       long operationTo_)
    {
        // Uses a default BEGIN CONFIRM timeout of 10000 ms.
        this(callbacks_, params_, c3Operation_, logger_, connectTo_,
            Long.parseLong("10000"),
            operationTo_);
    }

    /**
     * JC3ApiC3Net (Constructor).
     *
     * @param callbacks_         Objetos callback para eventos que la librería C3 API lanza (puede ser <i>null</i>).
     * @param params_             Instancia de clase con parámetros para la conexión.
     * @param c3Operation_       Operación C3 opcional que se procesa tras obtener la conexión
     *                           al puesto C3 (puede ser <i>null</i>).
     * @param logger_             Instancia logger para volcar mensajes de log.
     * @param operationTo_       Timeout para la operación, en milisegundos.
     */
    public JC3ApiC3Net(JC3ApiInterface.JC3ApiCallbacks callbacks_,
                       JC3ApiParams params_,
                       JC3ApiConstants.C3Operations c3Operation_,
                       Logger logger_,
                       long operationTo_)
    {
        // Uses default timeouts of 20000 ms to connect and 10000 ms for BEGIN CONFIRM.
        this(callbacks_, params_, c3Operation_, logger_,
            Long.parseLong("20000"),
            Long.parseLong("10000"),
            operationTo_);
    }

    /**
     * Implementación de JC3ApiGetKeyThread.FrameBuilder.sendKeyToC3().
     * Encola la tecla para enviarla al puesto C3 desde readFrame().
     */
    @Override
    public void sendKeyToC3(int key)
    {
        // Keys that arrive before the connection exists, or outside thread mode, are silently
        // discarded.
        if ((pollKeyInThread_ == true) && (c3NetConnection_ != null))
        {
            // Same monitor that readFrame holds while draining the queue.
            synchronized (this)
            {
                sendKeyList_.add(key);
            }
        }
    }

    /**
     * createC3NetConnection()
     * <br><br>
     * Crea la conexión al puesto C3.
     *
     * @throws CommException
     */
    protected void createC3NetConnection()
        throws CommException
    {
        // Idempotent: a second call while connected does nothing and does not restart the timer or
        // the key thread.
        if (transportConnection_ != null)   // Ya está la conexión creada
        {
            return;
        }

        //
        // Creamos la conexión de transporte al puesto C3 :
        //
        String profileInfo = params_.getC3NetAddress();

        // Without RS232 the address is prefixed with "tcpa:" to form the transport profile string;
        // the same profile string is used for plugin connections too.
        if (params_.isC3NetRs232() == false)
        {
            profileInfo = "tcpa:" + profileInfo;
        }
        String pluginClassName = params_.getC3NetCommsPlugin();

        if (pluginClassName != null)
        {
            logger_.info("Loading C3NET communications plugin : " + pluginClassName + " ...");

            // The plugin class is loaded by name and must extend JC3ApiCommsPlugin; any loading or
            // instantiation failure is rethrown as CommException carrying the profile.
            try
            {
                Class<? extends JC3ApiCommsPlugin> pluginClass =
                    Class.forName(pluginClassName).asSubclass(JC3ApiCommsPlugin.class);

                JC3ApiCommsPlugin plugin = pluginClass.newInstance();
                transportConnection_ = new JC3ApiC3ConnectionPlugin(profileInfo, connectTo_, operationTo_,
                                                                    plugin, params_, logger_);
            }
            catch (Exception ex)
            {
                throw new CommException(ex, profileInfo);
            }
        }
        else
        {
            transportConnection_ = new JC3ApiC3Connection(profileInfo,
                                                          connectTo_,
                                                          operationTo_,
                                                          logger_);
        }
        transportConnection_.createC3Connection();

        //
        // A partir de esta conexión de transporte, creamos la conexión C3NET :
        //
        if ((params_.isC3NetRs232() == true) || (params_.isC3NetEnqAck() == true))
        {
            int blockSize = Integer.parseInt(params_.getC3NetRs232BlockSize());
            c3NetConnection_ = JC3ApiC3NetConnection.getRs232Connection(transportConnection_.getConnection(),
                                                                        blockSize,
                                                                        logger_);
        }
        else
        {
            c3NetConnection_ = JC3ApiC3NetConnection.getTcpIpConnection(transportConnection_.getConnection(),
                                                                        logger_);
        }
        // clear() runs right after establish() so bytes left over on the link are not taken as
        // part of the first frame.
        c3NetConnection_.establish();
        c3NetConnection_.clear();

        String logStr2 = c3NetConnection_.getName() + " established !";

        if (callbacks_ != null)
        {
            logStr2 += (" (poll key method `" + params_.getC3NetPollKeyMethod() + "'");
            logStr2 += (", frequency " + pollKeyFrequency_ + " ms)");
        }
        logger_.info(logStr2);

        //
        // Arrancamos el hilo polling de teclado :
        //
        if ((pollKeyInThread_ == true) && (callbacks_ != null))
        {
            getKeyThread_ = new JC3ApiGetKeyThread(callbacks_, callbacksLock_, this, logger_);
            getKeyThread_.start();
        }

        //
        // Arrancamos el temporizador general de la operación :
        //
        timer_ = new Timer("C3NetOperation", operationTo_);
    }

    /**
     * destroyC3NetConnection()
     * <br><br>
     * Destruye la conexión al puesto C3.
     *
     * @throws CommException
     */
    protected void destroyC3NetConnection()
        throws CommException
    {
        // The key thread is stopped before the connection is destroyed; it may still be inside a
        // callback when interrupted.
        if (pollKeyInThread_ == true)
        {
            if (getKeyThread_ != null)
            {
                getKeyThread_.interrupt();
                getKeyThread_ = null;
            }
        }
        if (c3NetConnection_ != null)
        {
            c3NetConnection_.destroy();
            c3NetConnection_ = null;
        }
        if (transportConnection_ != null)
        {
            transportConnection_.destroyC3Connection();
            transportConnection_ = null;
        }
    }

    /**
     * halt()
     * <br><br>
     * Envía una petición C3NET HALT al puesto y espera su respuesta.
     * Retorna <i>false</i> si ha habido una excepción en la comunicación,
     * <i>true</i> en otro caso.
     *
     * @return boolean
     */
    public boolean halt()
    {
        boolean ret = true;

        try
        {
            //
            // Creación de la conexión al puesto :
            //
            createC3NetConnection();

            //
            // Enviar comando de HALT :
            //
            logger_.info("Sending C3NET halt request ...");

            writeHalt();

            //
            // Recepción de respuesta C3NET frame :
            //
            try
            {
                //
                // Si el puesto cierra directamente la sesión salta ConnectionClosedByPeerException,
                // que aceptamos como válida.
                //
                byte[] data = new byte[1];
                // One byte is enough to see whether the terminal acknowledged the HALT; the byte
                // itself is only logged.
                int nBytes = c3NetConnection_.read(data, 1, timer_.getTimeRemaining());
                if (nBytes == 1)
                {
                    logger_.info("Received C3NET halt response 0x" + LogUtil.getByteToHexStr(data[0]));
                }
                else
                {
                    logger_.warn("C3NET did not acknowledge halt request (timeout)");
                }
            }
            catch (ConnectionClosedByPeerException ex)
            {
                logger_.info("Ok, C3NET closed connection");
            }
            catch (CommException ex)
            {
                logger_.debug("Unexpected CommException : " + ex);
            }
        }
        catch (Exception ex)
        {
            ret = false;

            logger_.error("C3NET Exception: " + ex);
        }
        finally
        {
            //
            // Liberamos la conexión al puesto :
            //
            try
            {
                destroyC3NetConnection();
            }
            catch (Exception ex)
            {
            }
        }

        return (ret);
    }


    /**
     * process()
     * <br><br>
     * Método ejecutor de transacciones C3. Retorna un código de retorno de la sesión:
     * <ul>
     * <li>0 : Respuesta correcta, con info de respuesta aportada.</li>
     * <li>1 : NACK, trama errónea o respuesta no interpretable.</li>
     * <li>El código derivado de la excepción de comunicación, en caso de excepción.</li>
     * <li>8 : La conexión fue aceptada pero no se recibió el C3NET BEGIN CONFIRM.</li>
     * </ul>
     *
     * @param c3cmde Trama de Comando C3.
     * @param c3rspn Trama de Respuesta C3.
     * @return Código de retorno : <i>int</i>
     */
    public int process(JC3ApiC3Cmde c3cmde,
                       JC3ApiC3Rspn c3rspn)
    {
        boolean beginConfirmed = true;

        try
        {
            //
            // Creación de la conexión al puesto :
            //
            createC3NetConnection();

            //
            // A partir de aquí se espera el C3NET BEGIN CONFIRM :
            //
            beginConfirmed = false;

            //
            // Enviar comando de operación :
            //
            tpvNumber_ = c3cmde.getcTermNum();

            byte[] c3frame = c3cmde.getBuffer();
            byte[] addData = null;

            if (c3Operation_ == C3Operations.C3_OPERATION_TRANSPARENT_MODE_EXEC)
            {
                if (c3cmde.getApdu() != null)
                {
                    addData = c3cmde.getApdu();
                }
            }
            else if (c3Operation_ == C3Operations.C3_OPERATION_TRANSPARENT_MODE_JSON)
            {
                if (c3cmde.getJson()!= null)
                {
                    addData = JC3ApiUtils.string2Bytes(c3cmde.getJson());
                }
            }
            else if ((c3Operation_ == C3Operations.C3_OPERATION_TRANSPARENT_MODE_PRINT_TEXT) ||
                (c3Operation_ == C3Operations.C3_OPERATION_TRANSPARENT_MODE_PRINT_BITMAP))
            {
                if (c3cmde.getTicket() != null)
                {
                    addData = c3cmde.getTicket();
                }
            }

            // For transparent exec, JSON and print operations, the extra payload is appended after
            // the C3 command as a 4-digit length followed by the data. For example, a 3-byte APDU
            // adds "0003" and then the 3 bytes.
            if (addData != null)
            {
                ByteBuffer cmdWithData = new ByteBuffer(c3frame);
                cmdWithData.append(JC3ApiUtils.formatN4(addData.length));
                cmdWithData.append(addData);

                writeC3Command(cmdWithData.getArray(), c3cmde instanceof JC3ApiC3CmdeExt);
            }
            else
            {
                writeC3Command(c3frame, c3cmde instanceof JC3ApiC3CmdeExt);
            }

            //
            // Bucle de espera de respuesta C3 :
            //
            boolean forceExit = false;
            // Callback frames (D, C, S, R, P, G) keep the loop going and each one restarts the
            // operation timer. Only END, NACK, an unknown identifier or an exception ends the
            // session.
            while (forceExit == false)
            {
                //
                // No olvidar controlar error en tiempo de operación :
                //
                long tmO = timer_.getTimeRemaining();

                // Until BEGIN CONFIRM arrives, each wait is capped at beginTo_. For example, with
                // 10000 ms begin and 120000 ms remaining, the terminal gets 10 s to confirm.
                if (beginConfirmed == false)
                {
                    if (tmO > beginTo_)
                    {
                        tmO = beginTo_;
                    }
                    logger_.debug("Wait for C3NET BEGIN CONFIRM for " + (tmO / 1000) + " secs");
                }

                readFrame(tmO); // Leemos la trama completa

                // Any first frame other than 'B' aborts with an exception, and the status is then
                // forced to 8 below because beginConfirmed stays false.
                if (!beginConfirmed)
                {
                    //
                    // La primera trama siempre debe ser BEGIN CONFIRM :
                    //
                    if (rxFrame_.getBuffer()[0] != 'B')
                    {
                        throw new IllegalStateException("Received `" +
                            LogUtil.getBinaryToHexStr(rxFrame_.getData()) + "' while expecting C3NET BEGIN CONFIRM");
                    }
                }

                //
                // Vemos el tipo de trama y la procesamos :
                //
                switch (rxFrame_.getBuffer()[0])
                {
                    case 'B':   // BEGIN CONFIRM

                        beginConfirmed = true;
                        logger_.info("C3NET BEGIN CONFIRM");
                        break;

                    case 'N':   // NACK

                        logger_.warn("C3NET NACK");
                        sessionRet_ = 1;
                        forceExit = true;
                        break;

                    case 'E':   // END

                        //
                        // Procesar la respuesta C3 :
                        //
                        if (processResponse(c3cmde, c3rspn) == true)
                        {
                            logger_.info("C3NET END - " + c3rspn.getStrError());
                            sessionRet_ = 0;
                        }
                        else
                        {
                            sessionRet_ = 1;
                        }
                        forceExit = true;
                        break;

                    case 'D':   // DISPLAY
                    case 'C':   // GETSALESCONFIRM
                    case 'S':   // GETSTRING
                    case 'R':   // GETSECURITY
                    case 'P':   // PRINTTICKET
                    case 'G':   // GENERIC

                        //
                        // Procesar el callback C3 :
                        //
                        processCallbackWithLock();

                        //
                        // Reseteo del temporizador de la operación tras cada callback :
                        //
                        timer_.restart(operationTo_);
                        break;

                    default:

                        logger_.warn(String.format("C3NET BAD FRAME 0x%02X", rxFrame_.getBuffer()[0]));

                        sessionRet_ = 1;
                        forceExit = true;
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception, including a framing or begin-confirm violation, replaces sessionRet_
            // with the status mapped from that exception.
            sessionRet_ = JC3ApiC3Connection.exceptionToIntStatus(ex);

            logger_.error("C3NET Exception: " + ex);
        }
        finally
        {
            //
            // Liberamos la conexión al puesto :
            //
            try
            {
                // The connection is torn down after every process() or halt() call, and teardown
                // errors are swallowed, so each call opens a fresh connection.
                destroyC3NetConnection();
            }
            catch (Exception ex)
            {
            }
        }

        // Overrides any earlier status, including an exception-derived one: if the BEGIN CONFIRM
        // never came after connecting, the result is always 8.
        if (beginConfirmed == false)
        {
            logger_.warn("C3NET connection was accepted but not confirmed !");
            sessionRet_ = 8;
        }

        return (sessionRet_);
    }


    /* ***************************************************************************************** */
    /*                                                                                           */
    /* MÉTODOS DE ENVÍO/RECEPCIÓN DE MENSAJES C3NET (paquetes de datos).                         */
    /*                                                                                           */
    /* ***************************************************************************************** */

    /**
     * writeKey()
     * <br><br>
     * Función de envío del código @param key como una trama C3NET KEY.
     *
     * @param key Código a enviar
     */
    protected void writeKey(int key)
    {
        logger_.info("C3NET GETKEY (" + C3Keys.getInfo(key) + ")");

        // Key 67 is never sent to the terminal.
        if (key == 67)  // C3KEY_NOKEY
        {
            logger_.warn("C3NET GETKEY : skipping C3KEY_NOKEY !");

            return;
        }
        // While the operation is unbreakable, every key is dropped, including the automatic 65
        // that readFrame sends on timeout.
        if (c3OperationUnbreakable_ == true)
        {
            logger_.warn("C3NET GETKEY : skipping (" + C3Keys.getInfo(key) +
                ") ! Operation `" + c3Operation_.getLabel() + "' is unbreakable");

            return;
        }
        byte[] c3NetKeyFrame = new byte[2];
        c3NetKeyFrame[0] = 'K';
        // A KEY frame is 'K' followed by the low byte of the key code.
        c3NetKeyFrame[1] = (byte)(key & 0xFF);

        try
        {
            writeFrame(c3NetKeyFrame, false, false);
        }
        catch (CommException e)
        {
            logger_.warn("Failed to send Key (" + C3Keys.getInfo(key)
                +") to C3NET ! " + e);
        }
    }

    /**
     * writeHalt()
     * <br><br>
     * Función de envío de una trama HALT
     *
     * @throws CommException
     */
    protected void writeHalt()
        throws CommException
    {
        byte[] halt = new byte[1];
        halt[0] = 'H';

        writeFrame(halt, false, false);
    }

    /**
     * writeCallbackRspn()
     * <br><br>
     * Función de envío de una respuesta a un CallBack.
     *
     * @param data Trama de datos de Petición C3NET.
     * @throws CommException
     */
    protected void writeCallbackRspn(byte[] data)
        throws CommException
    {
        writeFrame(data, false, false);
    }

    /**
     * writeC3Command()
     * <br><br>
     * Función de envío de una trama BEGIN con una determinada trama de comando C3.
     *
     * @param data Trama de Comando C3.
     * @param isExtended Flag indicativo de si la trama C3 a enviar es extendida
     * @throws CommException
     */
    protected void writeC3Command(byte[] data, boolean isExtended)
        throws CommException
    {
        writeFrame(data, true, isExtended);
    }

    /**
     * writeFrame()
     * <br><br>
     * Orden primaria de @param data con protocolo de comunicación C3NET.
     * Si @param transparent está seteado a <i>true</i>, se enviará un byte 'B' (0x42) antes
     * de los datos.
     *
     * @param data        Datos a enviar : <i>byte[]</i>
     * @param transparent Flag transparente : <i>boolean</i>
     * @param isExtended Flag indicativo de si la trama C3 a enviar es extendida
     * @throws CommException
     */
    protected void writeFrame(byte[] data,
                              boolean transparent,
                              boolean isExtended)
        throws CommException
    {
        // txFrame_ is reused and cleared, so writeFrame is not reentrant; the key thread never
        // calls it directly, since keys are queued and sent from readFrame on the reading thread.
        if (txFrame_ == null)
        {
            txFrame_ = JC3ApiByteBuffer.get4k();
        }
        else
        {
            txFrame_.clear();
        }
        // Only the command frame carries the leading 'B'; KEY, HALT and callback responses pass
        // their own leading identifier in data.
        if (transparent == true)
        {
            txFrame_.append('B'); // 0x42 = BEGIN (C3NET)
        }

        /*
         * Cada byte DLE (0x10) de los datos se duplica; la trama termina con DLE ETX :
         */
        for (int i = 0; i < data.length; i++)
        {
            txFrame_.append(data[i]);
            if (data[i] == 16)
            {
                txFrame_.append((byte) 16); // En caso de datos = DLE, añade otro DLE.
            }
        }

        byte[] endOfFrame = new byte [2];
        endOfFrame[0] = 16;    // DLE
        endOfFrame[1] = 3;     // ETX

        txFrame_.append(endOfFrame);

        c3NetConnection_.pedanticWrite(txFrame_.getData());

        // The hex dump is built only at debug level, because building and masking it costs a copy
        // of the whole frame.
        if (logger_.isDebugEnabled() == true)
        {
            ByteBuffer dataDbg = new ByteBuffer(txFrame_.getBuffer(), 0, txFrame_.getDataLength());

            // The C3 command header after the 'B' is replaced in the debug dump by its masked
            // form. 384 bytes are masked for a standard command and 1024 for an extended one. The
            // slice comes from the already stuffed buffer, so the length is taken as it stands.
            if (transparent == true)
            {
                //
                // Enmascaramos la trama de comando C3 en la traza :
                //
                int headerLength = 384;
                if (isExtended)
                {
                    headerLength = 1024;
                }
                byte[] headerData = txFrame_.slice(1, headerLength);

                JC3ApiC3Cmde headerCmde;
                if (isExtended)
                {
                    headerCmde = new JC3ApiC3CmdeExt(headerData);
                }
                else
                {
                    headerCmde = new JC3ApiC3Cmde(headerData);
                }

                dataDbg.remove(1, headerLength);
                dataDbg.insert(JC3ApiUtils.pciMaskC3Cmde(headerCmde), 1);
            }
            logger_.debug("Tx C3NET frame (" + dataDbg.getLength() + " bytes):" +
                LogUtil.getBinaryToHexDump(dataDbg.getArray(), 0, dataDbg.getLength()));
        }
    }

    /**
     * readFrame()
     * <br><br>
     * Función de lectura con protocolo de comunicación C3NET.
     * En caso de error de entrada/salida, lanza una excepción de tipo CommException
     * (CommException, ConnectionClosedException, ReadTimeoutException).
     *
     * @param timeoutMillis Timeout en milisegundos para el temporizador de la operación.
     * @throws CommException
     */
    protected void readFrame(long timeoutMillis)
        throws CommException
    {
        // timeoutMillis bounds the whole frame, not a single byte; process() passes the remaining
        // operation time, capped at beginTo_ until BEGIN CONFIRM arrives.
        Timer totalTimer = new Timer("C3NetFrame", timeoutMillis);

        //
        // Cuanto tiempo esperamos para el polling de teclado :
        //
        long remainingMillis;
        if (callbacks_ != null)
        {
            remainingMillis = pollKeyFrequency_;
        }
        else
        {
            remainingMillis = totalTimer.getTimeRemaining();
        }

        //
        // Buffer para la lectura byte a byte :
        //
        byte[] frameByte = new byte [1];

        // rxFrame_ is reused across frames and cleared here, so a caller must consume the previous
        // frame before calling again.
        if (rxFrame_ == null)
        {
            rxFrame_ = JC3ApiByteBuffer.get8k();
        }
        else
        {
            rxFrame_.clear();
        }

        //
        // Bucle de espera, lee byte a byte para las transacciones C3NET :
        //
        READ_STATES readState = READ_STATES.RX_DATA;
        int readBytes;

        do
        {
            //
            // Chequeamos el tiempo :
            //
            long tmO = totalTimer.getTimeRemaining();
            // While nothing of the frame has arrived yet, each read waits at most the poll period
            // (100..500 ms when callbacks exist), so queued keys get sent between reads. Once the
            // first byte is in, the read may wait for the full remaining frame time.
            if (rxFrame_.getDataLength() == 0)
            {   // Posible situación de polling (GetKey)
                if (tmO > remainingMillis)
                {
                    tmO = remainingMillis;
                }
            }
            // Timeouts are only pushed to the connection when they change, to avoid resetting them
            // on every single-byte read.
            if ((tmO != c3NetConnection_.getTotalReadTimeout()) || (tmO != c3NetConnection_.getByteReadTimeout()))
            {
                c3NetConnection_.setReadTimeouts(tmO, tmO);
            }

            //
            // Operación de lectura en si :
            //
            readBytes = c3NetConnection_.read(frameByte, 1);

            //
            // Vemos si hay tecla del usuario disponible. Si hay una tecla puesta
            // en cola se la pasamos al puesto C3 :
            //
            if ((readBytes == 0) && (rxFrame_.getDataLength() == 0))
            {
                if (callbacks_ != null)
                {
                    //
                    // Vemos si hemos usado el hilo por separado o no :
                    //
                    if (pollKeyInThread_ == true)
                    {
                        // Synchronizes with sendKeyToC3(), which the key-polling thread calls to
                        // fill sendKeyList_; the whole queue is drained in arrival order.
                        synchronized (this)
                        {
                            while (sendKeyList_.isEmpty() == false)
                            {
                                int key = sendKeyList_.remove(0);
                                writeKey(key);

                                c3WaitingForKey_ = false;
                            }
                        }
                    }
                    else
                    {
                        if (callbacks_.keyAvailable() == true)
                        {
                            writeKey(callbacks_.getKey());

                            c3WaitingForKey_ = false;
                        }
                    }
                }
            }

            //
            // Parseamos dentro de la máquina de estados y añadimos los datos
            // leídos al parámetro de entrada de datos :
            //
            if (readBytes > 0)
            {
                // Frame decoding state machine: a DLE (0x10) is never stored on first sight; the
                // next byte decides. DLE ETX ends the frame, DLE DLE stores one literal 0x10, and
                // any other byte after DLE aborts the read with IllegalStateException. For
                // example, the wire bytes 'D' 10 10 41 10 03 leave "D 10 41" in rxFrame_.
                switch (readState)
                {
                    case RX_DATA:
                    {
                        if (frameByte[0] != 16)
                        {
                            rxFrame_.append(frameByte[0]);
                        }
                        else
                        {
                            readState = READ_STATES.RX_DATA_DLE;
                        }
                        break;
                    }

                    case RX_DATA_DLE:
                    {
                        if (frameByte[0] == 3)
                        {
                            readState = READ_STATES.RX_END;

                            //
                            // La información de debug de la recepción del frame solo se muestra
                            // en caso de que el frame no sea de tipo END (que se traza
                            // enmascarado en processResponse()).
                            //
                            if ((logger_.isDebugEnabled() == true) && (rxFrame_.getBuffer()[0] != 'E'))
                            {
                                logger_.debug("Rx C3NET frame (" + rxFrame_.getDataLength() + " bytes):" +
                                    LogUtil.getBinaryToHexDump(rxFrame_.getBuffer(), 0, rxFrame_.getDataLength()));
                            }
                        }
                        else if (frameByte[0] == 16)
                        {
                            rxFrame_.append(frameByte[0]);

                            readState = READ_STATES.RX_DATA;
                        }
                        else
                        {
                            // A lone DLE followed by anything other than ETX or DLE is a framing
                            // error; it propagates out of process() and is turned into a session
                            // status there.
                            throw new IllegalStateException("Rx byte " + String.format("0x%02X", frameByte[0]) +
                                " after 0x10");
                        }
                        break;
                    }

                    default:
                        break;
                }
            }

            //
            // Si ha expirado el temporizador mientras el puesto espera una tecla :
            //
            if ((rxFrame_.getDataLength() == 0) && totalTimer.isExpired() &&
                (callbacks_ != null) && (c3WaitingForKey_ == true))
            {
                //
                // Reiniciamos el temporizador y enviamos la tecla 65 al puesto :
                //
                totalTimer.restart(timeoutMillis);

                logger_.warn("C3 operation timeout (" + timeoutMillis + " ms) expired ! Restarting timer " +
                    "as C3 Agent is still waiting for a key from ECR !");

                writeKey(65);
            }
        }
        while ((readState != READ_STATES.RX_END) && (totalTimer.isExpired() == false));

        //
        // Comprobamos error en lectura :
        //
        if (readState != READ_STATES.RX_END)
        {   // timeout expirado !!!
            throw new ReadTimeoutException(c3NetConnection_.getName());
        }
    }


    /* ***************************************************************************************** */
    /*                                                                                           */
    /* MÉTODOS DE PROCESAMIENTO DE CALLBACKS Y RESPUESTAS C3NET.                                 */
    /*                                                                                           */
    /* ***************************************************************************************** */

    /**
     * processCallback()
     * <br><br>
     * Función de procesamiento de callbacks C3 via C3NET (DISPLAY, GETSTRING, GETSECURITY,
     * GETSALESCONFIRM, PRINTTICKET y GENERIC, este último no soportado).
     * Estructura :
     * <ul>
     * <li>
     * rxFrame_.getBuffer()[0] : Id de callback.
     * </li>
     * <li>
     * rxFrame_.getBuffer()[1] : MODO | TIPO de la callback.
     * </li>
     * <li>
     * rxFrame_.getBuffer()[2].. : Datos de la callback.
     * </li>
     * </ul>
     * Tras procesar la callback se envía la respuesta al puesto C3.
     *
     * @throws CommException, UnsupportedEncodingException
     */
    protected void processCallback()
        throws CommException, UnsupportedEncodingException
    {
        // Every callback type gets a response frame; a DISPLAY is acknowledged even when the frame
        // is too short.
        JC3ApiByteBuffer responseFrame = JC3ApiByteBuffer.get128();

        //
        // Análisis y procesado C3NET frame recibido :
        //
        switch (rxFrame_.getBuffer()[0])
        {
            case 'D':   // DISPLAY

                String display = null;
                int displayMode;

                if ((rxFrame_.getDataLength() >= 2))    // Trama mínima válida
                {
                    displayMode = (rxFrame_.getBuffer()[1] & 0xFF);
                    byte[] displayData = rxFrame_.slice(2, (rxFrame_.getDataLength() - 2));

                    // Image modes: 7 carries the image description as text, 6 carries a partial
                    // image chunk, and 5 carries the final chunk. Chunks are gathered in
                    // imageContents_ and the whole image is passed Base64-encoded only on mode 5.
                    // A mode 5 with no data clears the screen and is passed on as an empty string.
                    if ((displayMode == 7) || (displayMode == 6) || (displayMode == 5))
                    {
                        if (displayMode == 7)
                        {
                            //
                            // Se envía la descripción de la imagen como texto :
                            //
                            display = JC3ApiUtils.bytes2String(displayData);

                            logger_.info("C3NET DISPLAY IMAGE, MODE (" + C3DisplayModes.getInfo(displayMode) +
                                ") : " + display);
                        }
                        else    // MODE = 5 ó 6
                        {
                            if ((displayMode == 5) && (displayData.length == 0))
                            {
                                //
                                // Se debe limpiar el display :
                                //
                                logger_.info("C3NET DISPLAY IMAGE, CLEAR SCREEN");

                                display = "";
                            }
                            else
                            {
                                //
                                // Se envía la imagen como stream de bytes (en Base64) :
                                //
                                logger_.info("C3NET DISPLAY IMAGE, MODE (" + C3DisplayModes.getInfo(displayMode) + ")");

                                if (imageContents_ == null)
                                {
                                    imageContents_ = JC3ApiByteBuffer.get8k();
                                }
                                imageContents_.append(displayData);

                                // For mode 6, display stays null, so no callback runs for partial
                                // chunks.
                                if (displayMode == 5)
                                {
                                    display = Base64.encodeBase64String(imageContents_.getData());

                                    imageContents_.clear();
                                }
                            }
                        }
                    }
                    else
                    {
                        display = JC3ApiUtils.bytes2String(displayData);

                        logger_.info("C3NET DISPLAY `" + JC3ApiUtils.pciMaskString(display) +
                            "', MODE (" + C3DisplayModes.getInfo(displayMode) + ")");
                    }

                    if ((callbacks_ != null) && (display != null))
                    {
                        callbacks_.display(display, displayMode);

                        // The flag set here is cleared only when a key is actually written, and it
                        // is what makes readFrame keep restarting its timer instead of timing out.
                        switch (displayMode)
                        {   // Modos en los que el puesto espera una tecla
                            case 129:
                            case 130:
                            case 131:
                            case 132:
                            case 133:
                            case 135:
                            case 136:

                                c3WaitingForKey_ = true;
                                break;

                            default:
                                break;
                        }
                    }

                    // Text and image modes (0, 1, 2, 5, 6, 7) keep the operation unbreakable; any
                    // other display mode, including key-waiting ones, lets user keys through from
                    // then on.
                    if (c3OperationUnbreakable_ == true)
                    {
                        switch (displayMode)
                        {   // Cualquier otro modo deja de considerar la operación como unbreakable
                            case 0:
                            case 1:
                            case 2:
                            case 5:
                            case 6:
                            case 7:
                                break;

                            default:
                                c3OperationUnbreakable_ = false;
                        }
                    }
                }
                else
                {
                    logger_.warn("C3NET DISPLAY BAD FRAME");
                }

                responseFrame.append('D');

                break;

            case 'R':   // GETSECURITY

                logger_.info("C3NET GETSECURITY");

                responseFrame.append('R');
                // Without callbacks, the answer defaults to key code 65.
                int retSecurity = 65;
                if (callbacks_ != null)
                {
                    retSecurity = callbacks_.getSecurity();

                    logger_.info("C3NET GETSECURITY RET (" + C3Keys.getInfo(retSecurity) + ")");
                }

                responseFrame.append(retSecurity);

                break;

            case 'C':   // GETSALESCONFIRM

                logger_.info("C3NET GETSALESCONFIRM");

                responseFrame.append('C');
                int retConfirm = 65;
                if (callbacks_ != null)
                {
                    retConfirm = callbacks_.getSalesConfirmation();

                    logger_.info("C3NET GETSALESCONFIRM RET (" + C3Keys.getInfo(retConfirm) + ")");
                }

                responseFrame.append(retConfirm);

                break;

            case 'S':   // GETSTRING

                StringBuffer str = new StringBuffer();

                // A GETSTRING frame that is too short, or one with no callbacks, is answered with
                // code 65 and no string.
                int getStringRet = 65;
                if ((rxFrame_.getDataLength() >= 2))    // Trama mínima válida
                {
                    int strMax = (rxFrame_.getBuffer()[1] & 0xFF);
                    String msg = JC3ApiUtils.bytes2String(
                        rxFrame_.slice(2, rxFrame_.getDataLength() - 2));

                    logger_.info("C3NET GETSTRING MSG `" + JC3ApiUtils.pciMaskString(msg) +
                        "', MAX (" + strMax + ")");

                    if (callbacks_ != null)
                    {
                        int[] jsonResult = new int[1];

                        // The JSON handler is tried first; only when it does not take the message
                        // is the plain getString callback asked.
                        if (JsonCallback.processJsonGetString(str, strMax, msg, jsonResult, callbacks_, logger_) == true)
                        {
                            getStringRet = jsonResult[0];
                        }
                        else
                        {
                            getStringRet = callbacks_.getString(str, strMax, msg);
                        }

                        logger_.info("C3NET GETSTRING STR `" + str.toString() + "', RET (" +
                            C3Keys.getInfo(getStringRet) + ")");

                        // The string from the callback is truncated to the maximum length the
                        // terminal allows, taken from byte 1.
                        if (str.length() > strMax)
                        {
                            str.delete(strMax, str.length());
                        }
                    }
                }
                else
                {
                    logger_.warn("C3NET GETSTRING BAD FRAME");
                }

                responseFrame.append('S');
                responseFrame.append(getStringRet);

                // A string is sent only with code 18. An empty string is sent as a single 0 byte,
                // so the STR field is never absent.
                if (getStringRet == 18)
                {
                    if (str.length() > 0)
                    {
                        responseFrame.append(str.toString());
                    }
                    else
                    {
                        responseFrame.append(0);    // Campo STR vacío
                    }
                }

                break;

            case 'P':   // PRINTTICKET

                // A PRINTTICKET frame is laid out as type (byte 1), flag (byte 2), a 4-digit
                // length (bytes 3..6) and then the data, so the frame must be exactly length + 7
                // bytes. For example, "0012" requires a 19-byte frame.
                if ((rxFrame_.getDataLength() >= 7))    // Trama mínima válida
                {
                    int type = (rxFrame_.getBuffer()[1] & 0xFF);
                    String strType;
                    switch (type)
                    {
                        case 0:
                        case 48:
                        {
                            strType = "Text on Merchant receipt";
                            break;
                        }
                        case 1:
                        case 49:
                        {
                            strType = "Text on Cardholder receipt";
                            break;
                        }
                        case 2:
                        case 50:
                        {
                            strType = "Text on Audit receipt";
                            break;
                        }
                        case 8:
                        case 56:
                        {
                            strType = "Image on Merchant receipt";
                            break;
                        }
                        case 9:
                        case 57:
                        {
                            strType = "Image on Cardholder receipt";
                            break;
                        }
                        default:
                        {
                            strType = "Unknown type 0x" + String.format("%02X", type);
                            break;
                        }
                    }
                    logger_.info("C3NET PRINTTICKET TYPE `" + strType + "'");

                    int flag = (rxFrame_.getBuffer()[2] & 0xFF);
                    String strFlag;
                    boolean lastBlock = false;
                    // Flags 0/48 and 1/49 both end a ticket and trigger printing; 2/50 keeps
                    // gathering. Unknown flags also keep gathering. Both the binary and ASCII
                    // digit forms are accepted for type and flag.
                    switch (flag)
                    {
                        case 0:
                        case 48:
                        {
                            strFlag = "Last block, print requests will follow";
                            lastBlock = true;
                            break;
                        }
                        case 1:
                        case 49:
                        {
                            strFlag = "Last block, receipt is complete";
                            lastBlock = true;
                            break;
                        }
                        case 2:
                        case 50:
                        {
                            strFlag = "Not last block, print requests will follow";
                            break;
                        }
                        default :
                        {
                            strFlag = "Unknown flag 0x" + String.format("%02X", flag);
                            break;
                        }
                    }
                    logger_.info("C3NET PRINTTICKET FLAG `" + strFlag + "'");

                    //
                    // Obtenemos el largo de datos correspondiente (N4) :
                    //
                    String strDataLength = JC3ApiUtils.bytes2String(
                        rxFrame_.slice(3, 4));
                    if (!JC3ApiUtils.isN(strDataLength))
                    {
                        logger_.warn("Ticket length not numeric !");
                    }
                    else
                    {
                        //
                        // Comprobamos que el largo coincide con el de la trama :
                        //
                        int dataLength = Integer.parseInt(strDataLength);
                        if (rxFrame_.getDataLength() != (dataLength + 7))
                        {
                            logger_.warn("Frame length error ! (" + rxFrame_.getDataLength() +
                                " bytes)");
                        }
                        else
                        {
                            // Blocks are gathered only when callbacks exist; a last block with
                            // zero length does not flush what was gathered before.
                            if (dataLength > 0)
                            {
                                if (callbacks_ != null)
                                {
                                    //
                                    // Acumulamos los datos hasta tener el ticket completo :
                                    //
                                    byte[] tmpLine = rxFrame_.slice(7, dataLength);
                                    if (ticketContents_ == null)
                                    {
                                        ticketContents_ = JC3ApiByteBuffer.get8k();
                                    }
                                    ticketContents_.append(tmpLine);

                                    if (lastBlock)
                                    {
                                        //
                                        // Ticket completo :
                                        //
                                        int ticketLength = ticketContents_.getDataLength();
                                        String ticketData = JC3ApiUtils.bytes2String(ticketContents_.getData());
                                        // The buffer is cleared before printing, so a failure
                                        // while printing does not carry old content into the next
                                        // ticket.
                                        ticketContents_.clear();

                                        if (params_.isC3NetPrintTicketFile())
                                        {
                                            String fileId = "c3cb_tkt";
                                            OutputStreamWriter ticketWriter = null;
                                            // The file is written in the working directory, named
                                            // after the terminal number when one is set. It is
                                            // deleted after printTicket returns, so the callback
                                            // must finish with the file before returning.
                                            if ((tpvNumber_ != null) && (tpvNumber_.length() > 0))
                                            {
                                                fileId = "c3cb_tkt_" + tpvNumber_;    // Nombre de fichero con el nº de TPV
                                            }

                                            logger_.info("C3NET PRINTTICKET BY FILE `" + fileId + "' (" + ticketLength + " bytes)");

                                            try
                                            {
                                                FileOutputStream fos = new FileOutputStream(fileId);
                                                ticketWriter = new OutputStreamWriter(fos, JC3ApiConstants.CHARSET_JC3API);

                                                ticketWriter.write(ticketData);
                                                ticketWriter.close();

                                                // Setting the writer to null keeps the finally block
                                                // from closing it a second time.
                                                ticketWriter = null;    // Ya cerrado

                                                File file = new File(fileId);
                                                callbacks_.printTicket(file.getAbsolutePath());

                                                if (file.exists() == true)
                                                {
                                                    if (file.delete() == false)
                                                    {
                                                        logger_.warn("Failed to delete ticket file `" + fileId + "'");
                                                    }
                                                }
                                            }
                                            catch (IOException ex)
                                            {
                                                logger_.warn("C3NET PRINTTICKET EXCEPTION : " + ex);
                                            }
                                            finally
                                            {
                                                if (ticketWriter != null)
                                                {   // Cierre tras una excepción
                                                    try
                                                    {
                                                        ticketWriter.close();
                                                    }
                                                    catch (IOException ex)
                                                    {
                                                    }
                                                }
                                            }
                                        }
                                        else
                                        {
                                            logger_.info("C3NET PRINTTICKET BY BUFFER (" + ticketLength + " bytes)");
                                            callbacks_.printTicket(ticketData);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    logger_.warn("C3NET PRINTTICKET BAD FRAME");
                }

                responseFrame.append('P');

                break;

            case 'G':   // GENERIC

                logger_.warn("C3NET GENERIC CALLBACK NOT SUPPORTED !");

                // GENERIC is rejected here with 'N'; only processCallbackExt handles the
                // final-amount action.
                responseFrame.append('N');
                break;
        }

        //
        // Envío de la respuesta del callback :
        //
        if (responseFrame.getDataLength() > 0)
        {
            writeCallbackRspn(responseFrame.getData());
        }
    }

    /**
     * processCallbackExt()
     * <br><br>
     * Función de tratamiento de callbacks extendidos: display image, barcode, GETSTRING de
     * cash-back o JSON y la callback genérica de importe final.
     * Se usa cuando se pasa como callback una instancia de la interfaz
     * JC3ApiInterface.JC3ApiCallbacksExt; si la callback no se trata aquí, se procesa
     * con processCallback().
     *
     * @return <i>true</i> si la callback se ha tratado (y respondido).
     * @throws CommException, UnsupportedEncodingException
     */
    protected boolean processCallbackExt()
        throws CommException, UnsupportedEncodingException
    {
        boolean ret = false;

        // Returns false so the caller falls back to processCallback, which then handles and
        // answers the frame.
        if (JC3ApiUtils.isCallbacksExtended(callbacks_) == false)
        {
            return (ret);
        }
        JC3ApiInterface.JC3ApiCallbacksExt callbacks = (JC3ApiInterface.JC3ApiCallbacksExt)callbacks_;

        JC3ApiByteBuffer responseFrame = JC3ApiByteBuffer.get128();

        //
        // Análisis y procesado C3NET frame recibido :
        //
        switch (rxFrame_.getBuffer()[0])
        {
            case 'D':   // DISPLAY

                String display = null;
                int displayMode;

                if ((rxFrame_.getDataLength() >= 2))    // Trama mínima válida
                {
                    displayMode = (rxFrame_.getBuffer()[1] & 0xFF);
                    byte[] displayData = rxFrame_.slice(2, (rxFrame_.getDataLength() - 2));

                    if ((displayMode == 7) || (displayMode == 6) || (displayMode == 5))
                    {
                        if (displayMode == 7)
                        {
                            //
                            // Se envía la descripción de la imagen como XML :
                            //
                            display = JC3ApiUtils.bytes2String(displayData);

                            logger_.info("C3NET EXT DISPLAY IMAGE, MODE (" + C3DisplayModes.getInfo(displayMode) + ") : " + display);

                            // Single-element arrays act as output parameters for the parser. The
                            // parsed type, encoding and symbology are kept for the mode 5 chunk
                            // that follows.
                            C3ImageTypes[] imageType = new C3ImageTypes[1];
                            C3CompressionModes[] imageEncoding = new C3CompressionModes[1];
                            C3BarcodeSymbologies[] symbology = new C3BarcodeSymbologies[1];
                            if (JC3ApiUtils.parseImageInfosFromXmlPosDisplay(display, imageType, imageEncoding, symbology, logger_) == false)
                            {
                                logger_.warn("Failed to parse <DISPLAY IMAGE TYPE> !");
                            }
                            else
                            {
                                imageType_ = imageType[0];
                                imageEncoding_ = imageEncoding[0];
                                barcodeSymbology_ = symbology[0];

                                // If the description fails to parse, ret stays false and
                                // processCallback answers the frame instead.
                                ret = true;
                            }
                        }
                        else    // MODE = 5 ó 6
                        {
                            if ((displayMode == 5) && (displayData.length == 0))
                            {
                                //
                                // Se debe limpiar el display :
                                //
                                logger_.info("C3NET EXT DISPLAY IMAGE, CLEAR SCREEN");

                                JC3ApiUtils.invokeCallbacksExtended(callbacks,
                                    JC3ApiInterface.JC3ApiCallbacksExtMethods.clearScreen(), null, logger_);
                            }
                            else
                            {
                                //
                                // Se envía la imagen como stream de bytes :
                                //
                                logger_.info("C3NET EXT DISPLAY IMAGE, MODE (" + C3DisplayModes.getInfo(displayMode) +
                                    ") : " + displayData.length + " bytes ...");

                                if (imageContents_ == null)
                                {
                                    imageContents_ = JC3ApiByteBuffer.get8k();
                                }
                                imageContents_.append(displayData);

                                if (displayMode == 5)
                                {
                                    byte[] imageBytes = imageContents_.getData();

                                    // Decompression applies only when the description named an
                                    // encoding. A null result skips the image callback, but the
                                    // image state is still reset below.
                                    if (imageEncoding_ != null)
                                    {
                                        imageBytes = JC3ApiUtils.decompressData(imageBytes, imageEncoding_, logger_);
                                        if (imageBytes == null)
                                        {
                                            logger_.warn("C3NET EXT DISPLAY IMAGE DECOMPRESSION FAILED !");
                                        }
                                    }
                                    if (imageBytes != null)
                                    {
                                        if (imageType_ == null)
                                        {
                                            logger_.warn("C3NET EXT DISPLAY IMAGE TYPE UNKNOWN !");

                                            JC3ApiUtils.invokeCallbacksExtended(callbacks,
                                                JC3ApiInterface.JC3ApiCallbacksExtMethods.displayImage(),
                                                new Object[] {imageBytes, "bin"}, logger_);
                                        }
                                        else
                                        {
                                            switch (imageType_)
                                            {
                                                case C3_IMAGETYPE_BMP:
                                                case C3_IMAGETYPE_PNG:
                                                {
                                                    logger_.info("C3NET EXT DISPLAY IMAGE, TYPE " + imageType_.getType() + " SIZE " + imageBytes.length + " bytes ...");

                                                    JC3ApiUtils.invokeCallbacksExtended(callbacks,
                                                        JC3ApiInterface.JC3ApiCallbacksExtMethods.displayImage(),
                                                        new Object[] {imageBytes, imageType_.getType()}, logger_);
                                                    break;
                                                }
                                                case C3_IMAGETYPE_BARCODE:
                                                {
                                                    String barcode = JC3ApiUtils.bytes2String(imageBytes);

                                                    if (barcodeSymbology_ == null)
                                                    {
                                                        barcodeSymbology_ = C3BarcodeSymbologies.C3_BARCODESYMBOLOGY_UNKNOWN;
                                                    }

                                                    logger_.info("C3NET EXT BARCODE EVENT `" + barcode +
                                                        "' (" + barcodeSymbology_.getSymbology() + ")");

                                                    JC3ApiUtils.invokeCallbacksExtended((JC3ApiInterface.JC3ApiCallbacksExt)callbacks_,
                                                        JC3ApiInterface.JC3ApiCallbacksExtMethods.barcodeEvent(),
                                                        new Object[] {barcode, barcodeSymbology_}, logger_);
                                                    break;
                                                }
                                                default:
                                                    break;
                                            }
                                        }
                                    }

                                    //
                                    // Imagen completa : reiniciamos los datos de la imagen
                                    //
                                    imageContents_.clear();
                                    imageType_ = null;
                                    imageEncoding_ = null;
                                    barcodeSymbology_ = null;
                                }
                            }

                            ret = true;
                        }
                    }

                    // The 'D' acknowledgement is sent here only when this method handled the
                    // frame. Otherwise processCallback sends it, so it is never sent twice.
                    if (ret == true)
                    {
                        responseFrame.append('D');
                    }
                }
                break;

            case 'S':   // GETSTRING

                String msg = null;
                int strMax = 0;

                if ((rxFrame_.getDataLength() >= 2))    // Trama mínima válida
                {
                    strMax = (rxFrame_.getBuffer()[1] & 0xFF);
                    msg = JC3ApiUtils.bytes2String(
                        rxFrame_.slice(2, rxFrame_.getDataLength() - 2));

                    StringBuffer str = new StringBuffer();
                    int[] jsonResult = new int[1];

                    // Cash-back takes priority over JSON. If neither handles the message, no
                    // response is written here and processCallback answers the GETSTRING.
                    ret = processCashbackGetString(str, strMax, msg, jsonResult, callbacks_, logger_);
                    if (ret == false)
                    {
                        ret = JsonCallback.processJsonGetString(str, strMax, msg, jsonResult, callbacks_, logger_);
                    }
                    if (ret == true)
                    {
                        int retStr = jsonResult[0];

                        logger_.info("C3NET EXT GETSTRING STR `" + str.toString() + "', RET (" +
                            C3Keys.getInfo(retStr) + ")");

                        if (str.length() > strMax)
                        {   // Normalizamos el largo
                            str.delete(strMax, str.length());
                        }

                        responseFrame.append('S');
                        responseFrame.append(retStr);

                        if (retStr == 18)
                        {
                            if (str.length() > 0)
                            {
                                responseFrame.append(str.toString());
                            }
                            else
                            {
                                responseFrame.append(0);    // Campo STR vacío
                            }
                        }
                    }
                }
                break;

            case 'G':   // GENERIC

                // GENERIC frames shorter than 2 bytes leave ret false and fall through to
                // processCallback, which answers 'N'.
                if (rxFrame_.getDataLength() >= 2)
                {
                    //
                    // Solo se soporta la acción 'M' con el tag 'm' (importe final) :
                    //
                    ret = true;

                    if (rxFrame_.getBuffer()[1] != 'M')
                    {
                        logger_.warn("C3NET EXT GENERIC CALLBACK - ACTION TYPE NOT SUPPORTED !");

                        responseFrame.append('N');
                    }
                    else
                    {
                        boolean parsingError = false;
                        String strDataLength;

                        // Expected layout: action 'M' at byte 1, transaction type at byte 2, a
                        // 4-digit length at bytes 3..6, tag 'm' at byte 7, a 4-digit amount length
                        // at bytes 8..11 and the amount from byte 12. The total must be length + 7
                        // bytes and the length at least 5.
                        if (rxFrame_.getDataLength() >= 7)
                        {
                            strDataLength = JC3ApiUtils.bytes2String(rxFrame_.slice(3, 4));
                            if (JC3ApiUtils.isN(strDataLength))
                            {
                                int dataLength = Integer.parseInt(strDataLength);
                                if ((dataLength < 5) || (rxFrame_.getDataLength() != (dataLength + 7)))
                                {
                                    parsingError = true;    // Longitud errónea !
                                }
                                else if (rxFrame_.getBuffer()[7] != 'm')
                                {
                                    logger_.warn("C3NET EXT GENERIC CALLBACK - GET FINAL AMOUNT - TAG NOT SUPPORTED !");

                                    responseFrame.append('N');
                                }
                                else
                                {
                                    String strFinalAmountLength = JC3ApiUtils.bytes2String(rxFrame_.slice(8, 4));
                                    if (JC3ApiUtils.isN(strFinalAmountLength))
                                    {
                                        int finalAmountLength = Integer.parseInt(strFinalAmountLength);
                                        if (rxFrame_.getDataLength() >= (finalAmountLength + 12))
                                        {
                                            String typeTrans = JC3ApiUtils.bytes2String(rxFrame_.slice(2, 1));
                                            String finalOrTotalAmountStr = JC3ApiUtils.bytes2String(rxFrame_.slice(12, finalAmountLength));

                                            logger_.info("C3NET EXT GENERIC CALLBACK - GET FINAL AMOUNT");

                                            // The amount buffer is preset to -1 so a callback that
                                            // does not set it produces no amount field.
                                            LongBuffer finalAmountBuffer = LongBuffer.allocate(1);
                                            finalAmountBuffer.put(0, -1L);
                                            Object retFuncObj = JC3ApiUtils.invokeCallbacksExtended(callbacks,
                                                JC3ApiInterface.JC3ApiCallbacksExtMethods.getFinalAmount(),
                                                new Object[] {finalAmountBuffer, typeTrans, finalOrTotalAmountStr}, logger_);

                                            responseFrame.append('G');

                                            int retFunc = 65;
                                            if ((retFuncObj != null) && retFuncObj.getClass().isAssignableFrom(Integer.class))
                                            {
                                                retFunc = ((Integer)retFuncObj).intValue();
                                            }

                                            String strRetFunc;
                                            // Callback code 18 maps to status "0000"; anything
                                            // else, including a missing or non-Integer return,
                                            // maps to "3003".
                                            if (retFunc == 18)
                                            {
                                                strRetFunc = "0000";    // OK
                                            }
                                            else
                                            {
                                                strRetFunc = "3003";    // KO
                                            }
                                            responseFrame.append(strRetFunc);
                                            // Response tail: a 4-digit TLV length, then tag 'b', a
                                            // 4-digit length and the amount as formatted by
                                            // formatN12l. For a 12-character amount this is "0017"
                                            // + 'b' + "0012" + the digits. Without an amount,
                                            // "0000" is sent.
                                            if ((retFunc == 18) && (finalAmountBuffer.get(0) >= 0L))
                                            {
                                                String finalAmount = JC3ApiUtils.formatN12l(finalAmountBuffer.get(0));
                                                responseFrame.append(JC3ApiUtils.formatN4(finalAmount.length() + 5));

                                                responseFrame.append('b');
                                                responseFrame.append(JC3ApiUtils.formatN4(finalAmount.length()));
                                                responseFrame.append(finalAmount);
                                            }
                                            else
                                            {
                                                responseFrame.append(JC3ApiUtils.formatN4(0));
                                            }
                                        }
                                        else
                                        {
                                            parsingError = true;    // Longitud errónea !
                                        }
                                    }
                                    else
                                    {
                                        parsingError = true;    // Longitud no numérica !
                                    }
                                }
                            }
                            else
                            {
                                parsingError = true;    // Longitud no numérica !
                            }
                        }
                        else
                        {
                            parsingError = true;    // Longitud errónea !
                        }

                        if (parsingError == true)
                        {
                            logger_.warn("C3NET EXT GENERIC CALLBACK PARSING ERROR " + rxFrame_.getDataLength() + " bytes:" +
                                LogUtil.getBinaryToHexDump(rxFrame_.getBuffer(), 0, rxFrame_.getDataLength()));

                            responseFrame.append('N');
                        }
                    }
                }

                break;
        }

        if (responseFrame.getDataLength() > 0)
        {
            writeCallbackRspn(responseFrame.getData());
        }

        return (ret);
     }

    /**
     * processCashbackGetString()
     * <br><br>
     * Función de tratamiento del GET STR para obtener una cantidad para el cash-back.
     * Si el callback es extendido, se invoca el callback getCashback.
     * Se espera una cadena tipo "\x06NNNN", donde NNNN es la cantidad.
     *
     * @param out buffer de escritura donde guardamos el importe obtenido
     * @param strMax longitud máxima del GET STR (tiene que ser 12)
     * @param msg cadena de parámetros del GET STR (tiene que ser tipo "\x06NNNN")
     * @param jsonResult entero que guarda el código de retorno del callback
     * @param callbacks interfaz de callbacks para poder invocar el getCashback
     * @param logger para las trazas de debug
     *
     * @return cierto si ya se ha tratado el GET STR, falso en otro caso
     *
     * @see #processCallbackExt()
     */
    public static boolean processCashbackGetString(StringBuffer out, int strMax, String msg, int[] jsonResult, JC3ApiInterface.JC3ApiCallbacks callbacks, Logger logger)
    {
        // Returns false on any unusable input so the caller tries the JSON handler next.
        // jsonResult is preset to 65 before the later checks.
        if (out == null || msg == null || jsonResult == null || jsonResult.length != 1 || callbacks == null) return false;

        jsonResult[0] = 65;    // respuesta por defecto

        // Only a GETSTRING with a maximum of 12 and a message starting with byte 6 followed by up
        // to 12 digits (trailing spaces trimmed) counts as a cash-back request.
        if (strMax != 12) return false;

        try
        {
            byte[] msgBytes = JC3ApiUtils.string2Bytes(msg);
            if (msgBytes.length == 0 || msgBytes[0] != 6) return false;
        }
        catch (UnsupportedEncodingException e)
        {
            return false;
        }

        String amount = msg.substring(1);    // quitamos el caracter 0x06
        amount = JC3ApiUtils.trimRight(amount);    // quitamos los espacios finales
        // An amount left empty after trimming is only accepted if isN accepts an empty string.
        if (amount.length() > 12 || !JC3ApiUtils.isN(amount)) return false;

        if (!JC3ApiUtils.isCallbacksExtended(callbacks)) return false;

        LongBuffer finalAmountBuffer = LongBuffer.allocate(1);
        finalAmountBuffer.put(0, -1L);
        JC3ApiInterface.JC3ApiCallbacksExt cbackExt = (JC3ApiInterface.JC3ApiCallbacksExt)callbacks;
        Object retObj = JC3ApiUtils.invokeCallbacksExtended(cbackExt,
            JC3ApiInterface.JC3ApiCallbacksExtMethods.getCashback(),
            new Object[] {finalAmountBuffer, Long.parseLong(amount)}, logger);

        // A non-Integer or null return from the callback keeps the default 65.
        if (retObj != null && retObj.getClass().isAssignableFrom(Integer.class)) jsonResult[0] = ((Integer)(retObj)).intValue();

        // The amount is written only with code 18 and a non-negative amount; otherwise the output
        // stays empty, and the caller then sends a single 0 byte if the code is 18.
        if (jsonResult[0] == 18 && finalAmountBuffer.get(0) >= 0L) out.append(JC3ApiUtils.formatN12l(finalAmountBuffer.get(0)));

        return true;
    }

    /**
     * processCallbackWithLock()
     * <br><br>
     * Función de procesamiento de callbacks genéricos C3 via C3NET.
     * Bloquea el callback (si es con hilo) mientras se está ejecutando la callback en si.
     *
     * @throws CommException, UnsupportedEncodingException
     */
    protected void processCallbackWithLock()
        throws CommException, UnsupportedEncodingException
    {
        // In thread mode, the lock keeps the key thread from touching the callbacks while a
        // callback is running. The unlock sits in finally so an exception cannot leave the key
        // thread blocked.
        if (pollKeyInThread_ == true)
        {
            callbacksLock_.lock();
        }

        boolean callbackImg = false;

        try
        {
            if (JC3ApiUtils.isCallbacksExtended(callbacks_))
            {
                callbackImg = processCallbackExt();
            }

            if (callbackImg == false)
            {
                processCallback();
            }
        }
        finally
        {
            if (pollKeyInThread_ == true)
            {
                callbacksLock_.unlock();
            }
        }
    }

    /**
     * processResponse()
     * <br><br>
     * Función de procesamiento del C3NET END con protocolo de comunicación C3NET.
     * Estructura:
     * <ul>
     * <li>
     * (1) rxFrame_.getBuffer()[0] = 'E' (69 decimal).
     * </li>
     * <li>
     * (2) rxFrame_.getBuffer()[1]..[c3FrameLength] : Datos de respuesta C3 (512 bytes, ó 1024
     * en modo extendido), seguidos de una zona hasta completar 1024 bytes.
     * </li>
     * <li>
     * (3) Según la operación : N4 + APDU (transparent open/exec), N4 + JSON (transparent JSON),
     * o N4 + ticket de cliente seguido de N4 + ticket de comercio.
     * </li>
     * </ul>
     *
     * @param c3cmde Trama de Comando C3.
     * @param c3rspn Trama de Respuesta C3.
     * @return <i>true</i> si la trama es correcta.
     * @throws UnsupportedEncodingException
     */
    protected boolean processResponse(JC3ApiC3Cmde c3cmde, JC3ApiC3Rspn c3rspn)
        throws UnsupportedEncodingException
    {
        List<JC3ApiUtils.IndexLength> hideAreas = null;
        int c3FrameLength;
        int tagsLen;
        boolean frameError = false;

        if (logger_.isDebugEnabled() == true)
        {
            hideAreas = new LinkedList<JC3ApiUtils.IndexLength>();
            for (JC3ApiUtils.IndexLength x : JC3ApiUtils.C3RSPN_HIDE_AREAS)
            {
                hideAreas.add(x);
            }
        }

        //
        // En las extendidas la respuesta C3 es más larga; el resto hasta 1024 bytes es la zona siguiente :
        //
        if (params_.isC3ApiExtended())
        {
            c3FrameLength = 1024;
        }
        else
        {
            c3FrameLength = 512;
        }
        tagsLen = 1024 - c3FrameLength;

        //
        // Estamos en una respuesta C3 con C3NET :
        //
        int expectedLength = 1 + c3FrameLength + tagsLen + 4 + 4;

        //
        // Las operaciones transparentes solo llevan un campo N4 tras la respuesta C3 :
        //
        if ((c3Operation_ == C3Operations.C3_OPERATION_TRANSPARENT_MODE_OPEN) ||
            (c3Operation_ == C3Operations.C3_OPERATION_TRANSPARENT_MODE_EXEC) ||
            (c3Operation_ == C3Operations.C3_OPERATION_TRANSPARENT_MODE_JSON))
        {
            expectedLength -= 4;
        }

        if (rxFrame_.getDataLength() < expectedLength)    // Respuesta muy corta !
        {
            frameError = true;
            logger_.warn("C3NET response too short (overall) ! (" + rxFrame_.getDataLength() + " bytes)");
        }
        else
        {
            byte[] c3FrameData = rxFrame_.slice(1, c3FrameLength);
            c3rspn.setBuffer(c3FrameData);
            int currentPos = 1 + c3FrameLength + tagsLen;

            if ((c3Operation_ == C3Operations.C3_OPERATION_TRANSPARENT_MODE_OPEN) ||
                (c3Operation_ == C3Operations.C3_OPERATION_TRANSPARENT_MODE_EXEC))
            {
                String strDataLength = JC3ApiUtils.bytes2String(rxFrame_.slice(currentPos, 4));
                if (!JC3ApiUtils.isN(strDataLength))
                {
                    frameError = true;
                    logger_.warn("APDU length not numeric !");
                }
                else
                {
                    int apduLength = Integer.parseInt(strDataLength);
                    // APDU and JSON sections need at least the declared bytes; trailing extra
                    // bytes are tolerated.
                    if (rxFrame_.getDataLength() < (currentPos + 4 + apduLength))
                    {
                        frameError = true;
                        logger_.warn("C3NET response too short (APDU) ! (" + rxFrame_.getDataLength() + " bytes)");
                    }
                    else
                    {
                        if (apduLength > 0)
                        {
                            byte[] apduData = rxFrame_.slice(currentPos + 4, apduLength);
                            c3rspn.setApdu(apduData);
                        }
                    }
                }
            }
            else if (c3Operation_ == C3Operations.C3_OPERATION_TRANSPARENT_MODE_JSON)
            {
                String strDataLength = JC3ApiUtils.bytes2String(rxFrame_.slice(currentPos, 4));
                if (!JC3ApiUtils.isN(strDataLength))
                {
                    frameError = true;
                    logger_.warn("JSON length not numeric !");
                }
                else
                {
                    int jsonLength = Integer.parseInt(strDataLength);
                    if (rxFrame_.getDataLength() < (currentPos + 4 + jsonLength))
                    {
                        frameError = true;
                        logger_.warn("C3NET response too short (JSON) ! (" + rxFrame_.getDataLength() + " bytes)");
                    }
                    else
                    {
                        if (jsonLength > 0)
                        {
                            byte[] jsonData = rxFrame_.slice(currentPos + 4, jsonLength);
                            c3rspn.setJson(JC3ApiUtils.bytes2String(jsonData));
                        }
                    }
                }
            }
            else
            {
                //
                // Tratamiento del ticket de cliente :
                //
                String strDataLength = JC3ApiUtils.bytes2String(rxFrame_.slice(currentPos, 4));
                if (!JC3ApiUtils.isN(strDataLength))
                {
                    frameError = true;
                    logger_.warn("Customer ticket length not numeric !");
                }
                else
                {
                    int customerTicketLength = Integer.parseInt(strDataLength);
                    // The customer check also reserves the 4 bytes of the merchant length field
                    // that follows.
                    if (rxFrame_.getDataLength() < (currentPos + 4 + customerTicketLength + 4))
                    {
                        frameError = true;
                        logger_.warn("C3NET response too short (customer ticket) ! (" + rxFrame_.getDataLength() + " bytes)");
                    }
                    else
                    {
                        if (customerTicketLength > 0)
                        {
                            byte[] customerTicketData = rxFrame_.slice(currentPos + 4, customerTicketLength);
                            c3rspn.setCustomerTicket(JC3ApiUtils.bytes2String(customerTicketData));
                        }

                        //
                        // Tratamiento del ticket de comercio :
                        //
                        currentPos += (customerTicketLength + 4);
                        strDataLength = JC3ApiUtils.bytes2String(rxFrame_.slice(currentPos, 4));
                        if (!JC3ApiUtils.isN(strDataLength))
                        {
                            frameError = true;
                            logger_.warn("Merchant ticket length not numeric !");
                        }
                        else
                        {
                            int merchantTicketLength = Integer.parseInt(strDataLength);
                            // The merchant ticket must end the frame exactly; any extra or missing
                            // byte is a frame error, even though the message logged says "too
                            // short".
                            if (rxFrame_.getDataLength() == (currentPos + 4 + merchantTicketLength))
                            {
                                if (merchantTicketLength > 0)
                                {
                                    byte[] merchantTicketData = rxFrame_.slice(currentPos + 4, merchantTicketLength);
                                    c3rspn.setMerchantTicket(JC3ApiUtils.bytes2String(merchantTicketData));

                                    if (logger_.isDebugEnabled() == true)
                                    {
                                        // The mask index is taken relative to the data after the
                                        // leading 'E', matching the offset 1 given to
                                        // pciMaskBuffer. hideAreas is non-null here only because
                                        // it was built under the same debug check.
                                        hideAreas.add(new JC3ApiUtils.IndexLength(currentPos - 1 + 4, merchantTicketLength));
                                    }
                                }
                            }
                            else
                            {
                                frameError = true;
                                logger_.warn("C3NET response too short (merchant ticket) ! (" + rxFrame_.getDataLength() + " bytes)");
                            }
                        }
                    }
                }
            }
        }

        if (frameError == true)
        {
            logger_.warn("Frame error ! Read " + rxFrame_.getDataLength() + " bytes:" +
                LogUtil.getBinaryToHexDump(rxFrame_.getBuffer(), 0, rxFrame_.getDataLength()));
        }
        else if (logger_.isDebugEnabled() == true)
        {
            // The debug dump of an END frame is masked here, which is why readFrame skips its own
            // dump for 'E' frames.
            if ((params_.isC3ApiExtended() == true) && (c3rspn instanceof JC3ApiC3RspnExt))
            {
                ((JC3ApiC3RspnExt)c3rspn).addcExtensionHideAreas(hideAreas);
            }

            byte[] dataDbg = JC3ApiUtils.pciMaskBuffer(rxFrame_.getData(), hideAreas, 1);

            logger_.debug("Rx C3NET frame (" + dataDbg.length + " bytes):" +
                LogUtil.getBinaryToHexDump(dataDbg, 0, dataDbg.length));
        }

        return (frameError == false);
    }
}
