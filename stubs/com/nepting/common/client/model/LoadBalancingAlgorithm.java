// Stand-in for the Nepting NepClient SDK: how the NepWeb server list is used.
package com.nepting.common.client.model;

public enum LoadBalancingAlgorithm {
    FIRST_ALIVE, ROUND_ROBIN
}
