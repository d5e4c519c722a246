/*
 * Holds one set of serial line settings as plain ints: baud rate, data bits, parity, stop bits and
 * flow control. The constructor stores all five values and then checks each against its allowed
 * set, so a bad value ends construction with a CommException. The nested classes supply the int
 * codes that the constructor and toString switch on. The class has no setters, so changing
 * settings means building a new object, which Rs232Connection.setParameters then swaps in whole.
 */
package com.alnolix.de.jcomm;

import com.alnolix.de.jbase.InvalidValueException;

public class Rs232Parameters {
        /** Set all parameters.
            @param speed Baudrate in 1/s. Must be one of 
            300,600,1200,2400,4800,9600,19200,38400,57600,115200,230400;
            otherwise an exception is thrown.
            @param dataBits Must be 5, 6, 7 or 8, 
            otherwise an exception is thrown.
            @param stopBits Must be in the map Rs232StopBits (no decimal places!),
            otherwise an exception is thrown.
            @param parity Must be in the map Rs232Parity (n,e,o), 
            otherwise an exception is thrown.
            @param flowControl Must be in the map Rs232FlowControl (n,x,r), 
            otherwise an exception is thrown. */
        public Rs232Parameters(int speed, int dataBits, int parity, int stopBits, int flowControl) 
            throws CommException {
            // The values are stored before validation because the checks below read them back
            // through the getters. The constructor takes parity before stop bits, unlike the order
            // in its doc comment.
            speed_ = speed;
            dataBits_ = dataBits;
            parity_ = parity;
            stopBits_ = stopBits;
            flowControl_ = flowControl;

            // Only these eleven standard rates pass. Any other value, for example 14400, falls to
            // the default branch and is rejected.
            switch (getSpeed()) {
            case 300        : // firstbit
            case 600:
            case 1200:
            case 2400:
            case 4800:
            case 9600:
            case 19200:
            case 38400:
            case 57600:
            case 115200:
            case 230400:    // lastbit
                break;
            default:
                InvalidValueException ve = new InvalidValueException("RS232 baud rate", Integer.toString(getSpeed()));
                // The empty string is the info start of the outer exception. The wrapped
                // InvalidValueException names the field and carries the rejected value as text.
                throw new CommException(ve, "");
            }
            switch (getDataBits()) {
            case 5:
            case 6:
            case 7:
            case 8:
                break;
            default:
                InvalidValueException ve = new InvalidValueException("RS232 data bits/byte", Integer.toString(getDataBits()));
                throw new CommException(ve, "");
            }
            switch (getParity()) {
            // These cases are the nested-class constants, which works because they are
            // compile-time constants. Rs232Connection.useParameters maps the same numbers 0, 1 and
            // 2 to the serial port parity modes.
            case Rs232Parity.RS232_NO_PARITY:
            case Rs232Parity.RS232_EVEN_PARITY:
            case Rs232Parity.RS232_ODD_PARITY:
                break;
            default:
                InvalidValueException ve = new InvalidValueException("RS232 parity", Integer.toString(getParity()));
                throw new CommException(ve, "");
            }
            switch (getStopBits()) {
            case Rs232StopBits.RS232_STOP1:
            case Rs232StopBits.RS232_STOP2:
                break;
            default:
                InvalidValueException ve = new InvalidValueException("RS232 stop bits", Integer.toString(getStopBits()));
                throw new CommException(ve, "");
            }
            switch (getFlowControl()) {
            case Rs232FlowControl.RS232_RTSCTS:
            case Rs232FlowControl.RS232_XONXOFF:
            case Rs232FlowControl.RS232_NO_FLOWCONTROL:
                break;
            default:
                InvalidValueException ve = new InvalidValueException("RS232 flow control", Integer.toString(getFlowControl()));
                throw new CommException(ve, "");
            }
        }
        
        /**
         * Renders the settings compactly. For example, (9600, 8, 0, 1, 0) gives "Rs232Parameters:
         * 9600 8 N 1 no flow control". The "unknown" texts appear only if the protected fields are
         * changed after construction, since the constructor rejects every other value.
         */
        public String toString() {
            String buf = new String("Rs232Parameters: ");
            buf += Integer.toString(getSpeed());
            buf += " ";
            buf += Integer.toString(getDataBits());
            buf += " ";
            switch (getParity()) {
            case Rs232Parity.RS232_ODD_PARITY : buf += "O"; break;
            case Rs232Parity.RS232_EVEN_PARITY: buf += "E"; break;
            case Rs232Parity.RS232_NO_PARITY  : buf += "N"; break;
            default:buf += "unknown parity"; break;
            }
            buf += " ";
            switch (getStopBits()) {
            case Rs232StopBits.RS232_STOP1:   buf += "1"; break;
            case Rs232StopBits.RS232_STOP2:   buf += "2"; break;
            default:buf += "unknown stop bits"; break;
            }
            buf += " ";
            switch (getFlowControl()) {
            case Rs232FlowControl.RS232_NO_FLOWCONTROL: buf += "no flow control"; break;
            case Rs232FlowControl.RS232_XONXOFF:        buf += "XON/XOFF"; break;
            case Rs232FlowControl.RS232_RTSCTS:         buf += "RTS/CTS"; break;
            default:buf += "unknown flow control"; break;
            }
            return buf;
        }
        
        public int getSpeed()         { return speed_; }
        public int getDataBits()      { return dataBits_; }
        public int getParity()        { return parity_; }
        public int getStopBits()      { return stopBits_; }
        public int getFlowControl()   { return flowControl_; }
        
        /**
         * The fields are protected with no setters, so only subclasses can alter them after the
         * constructor has validated them.
         */
        protected int speed_;
        protected int dataBits_;
        protected int parity_;
        protected int stopBits_;
        protected int flowControl_;
        
        /** Possible parity modes. */
        public class Rs232Parity {
            /**
             * Parity codes. Rs232Connection maps any other value to no parity.
             */
            public static final int RS232_NO_PARITY   = 0;
            public static final int RS232_EVEN_PARITY = 1;
            public static final int RS232_ODD_PARITY  = 2;
        }
        
        /** Possible stop bits (<i>not the decimal places!</i>) */
        public class Rs232StopBits {                            
            /**
             * Stop bit codes equal the actual count, so 1 means one stop bit.
             */
            public static final int RS232_STOP1       = 1;
            public static final int RS232_STOP2       = 2;
        }
        
        /** Possible RS232 flow control modes. */
        public class Rs232FlowControl {
            /**
             * Flow control codes. Rs232Connection.setRts refuses manual RTS changes while
             * RS232_RTSCTS is selected.
             */
            public static final int RS232_NO_FLOWCONTROL = 0;
            public static final int RS232_XONXOFF        = 1;
            public static final int RS232_RTSCTS         = 2;
        }
}
