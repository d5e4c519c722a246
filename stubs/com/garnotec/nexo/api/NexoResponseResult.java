// Stand-in for the GarnoTec Nexo result codes.
package com.garnotec.nexo.api;

public enum NexoResponseResult {
    SUCCESS, FAILURE, PARTIAL
}
