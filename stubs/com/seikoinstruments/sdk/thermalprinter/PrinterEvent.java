// Stand-in for the Seiko SDK discovery event: sent when a search ends.
package com.seikoinstruments.sdk.thermalprinter;

public class PrinterEvent {
}
